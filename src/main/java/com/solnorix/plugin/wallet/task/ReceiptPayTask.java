/*
 * Creates a receipt payment from an amount, memo and pay-way code and returns a PaymentResult,
 * parsed by the inherited parser since this class does not override getParser.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.entity.PaymentResult;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

public class ReceiptPayTask extends ApiRequest<PaymentResult> {

    public ReceiptPayTask(
            Context context,
            double amount,
            String tradeMemo,
            String payWayCode,
            HttpCallback<PaymentResult> httpCallback
    ) {
        super(context, "/my/receiptPay.htm", null, httpCallback);
        // The amount is passed as a double with no rounding or unit conversion here.
        putParam("amount", amount);
        putParam("tradeMemo", tradeMemo);
        putParam("payWayCode", payWayCode);
    }

    @Override
    public Type getResultType() {
        return PaymentResult.class;
    }
}
