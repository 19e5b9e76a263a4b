/*
 * Builds a withdrawal request: institution, voucher and ticket go as ordinary parameters, while
 * the amount, pay password and trade request go through the encrypted helpers; the result is Void.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.http.request.ApiRequest;
import com.solnorix.plugin.wallet.http.request.trade.TradeRequest;
import com.solnorix.plugin.wallet.type.WalletTradeType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ApplyWithdrawTask extends ApiRequest<Void> {

    public ApplyWithdrawTask(final Context context,
                             final String instId,
                             final String voucherId,
                             final String encryptTicket,
                             final String password,
                             final double amount,
                             final TradeRequest request,
                             final HttpCallback<Void> httpCallback) {
        super(context, "/my/applyWithdraw.htm", null, httpCallback);

        putParam("instid", instId);
        // The voucher id and the ticket travel in plain form.
        putParam("voucherid", voucherId);
        putParam("encryptTicket", encryptTicket);
        // Trade type is fixed to the withdrawal code, so this request cannot carry any other trade
        // type.
        putParam("tradeType", WalletTradeType.WITHDRAW.getCode());

        // Amount and password go into one map handed to putEncryptedMap together, apart from the
        // putParam values; the double amount is boxed to a Double in the map.
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("bankMoney", amount);
        requestParams.put("payPassword", password);
        putEncryptedMap(requestParams);
        putEncryptedBean(request);
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }
}
