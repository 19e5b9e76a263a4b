/*
 * Submits a payment and expects a PaymentResult. Unlike the other tasks here it extends ApiRequest
 * rather than IouBaseTask, so it gets neither the loan host nor the wallet parameters and
 * requestId that IouBaseTask adds.
 */
package com.solnorix.plugin.iou.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.entity.PaymentResult;
import com.solnorix.plugin.wallet.entity.SubmitComponents;
import com.solnorix.plugin.wallet.entity.SubmitInfo;
import com.solnorix.plugin.wallet.entity.SubmitPayWay;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

public class IouPayTask extends ApiRequest<PaymentResult> {

    public IouPayTask(Context context,
                      SubmitInfo submitInfo,
                      SubmitPayWay submitPayWay,
                      HttpCallback<PaymentResult> callback) {
        super(context, "/my/payV2.htm", null, callback);
        // SubmitInfo is wrapped in SubmitComponents before it is sent, while the pay-way object
        // goes in unchanged.
        putParam("submitComponents", new SubmitComponents(submitInfo));
        putParam("payWay", submitPayWay);
    }

    @Override
    public Type getResultType() {
        return PaymentResult.class;
    }
}
