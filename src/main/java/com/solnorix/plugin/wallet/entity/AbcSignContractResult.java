/*
 * Gson result of the contract-signing request; authId also accepts the key authOrderNo, so either
 * reply shape fills it.
 */
package com.solnorix.plugin.wallet.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 农行签约申请结果: the auth id that later calls send as "authOrderNo", and the phone the SMS
 * code went to.
 */
public class AbcSignContractResult {
    @SerializedName(value = "authId", alternate = {"authOrderNo"})
    private String authId;
    private String phone;

    public String getAuthId() {
        return authId;
    }

    public String getPhone() {
        return phone;
    }
}
