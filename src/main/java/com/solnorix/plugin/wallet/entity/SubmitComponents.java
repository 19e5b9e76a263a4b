/*
 * Wraps one SubmitInfo so that it is serialized under the key submitInfo, and gives that JSON
 * through toString for use as a request param.
 */
package com.solnorix.plugin.wallet.entity;

import com.zalvonix.wallet.http.util.JsonUtils;

/**
 * The order's submit info as it is sent with a payment ("submitComponents").
 */
public class SubmitComponents {
    private SubmitInfo submitInfo;

    public SubmitComponents(SubmitInfo submitInfo) {
        this.submitInfo = submitInfo;
    }

    /**
     * Sent as a request param, so the string form is the JSON.
     */
    @Override
    public String toString() {
        // The SubmitInfo adapter writes its raw object, so a coupon set on it beforehand appears
        // in this JSON.
        return JsonUtils.toJson(this);
    }
}
