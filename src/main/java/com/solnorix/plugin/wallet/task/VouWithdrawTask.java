/*
 * Builds a voucher withdrawal request returning a VouResult, with institution and ticket as plain
 * parameters and the amount plus trade request through the encrypted helpers.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.entity.VouResult;
import com.solnorix.plugin.wallet.http.request.ApiRequest;
import com.solnorix.plugin.wallet.http.request.trade.TradeRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class VouWithdrawTask extends ApiRequest<VouResult> {

    public VouWithdrawTask(Context context, String instid, String encryptTicket, double amount, TradeRequest request, HttpCallback<VouResult> httpCallback) {
        super(context, "/my/vouWithdraw.htm", null, httpCallback);

        putParam("instid", instid);
        putParam("encryptTicket", encryptTicket);

        // Unlike ApplyWithdrawTask, the map holds only bankMoney with no pay password, and no
        // tradeType parameter is set.
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("bankMoney", amount);
        putEncryptedMap(requestParams);
        putEncryptedBean(request);
    }

    @Override
    public Type getResultType() {
        return VouResult.class;
    }
}
