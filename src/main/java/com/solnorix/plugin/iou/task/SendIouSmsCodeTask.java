/*
 * Asks the credit service to send an SMS captcha for a payment, passing the product code, amount
 * and business code. The reply, an IouPayNeedIdentifyCode, gives the phone number and whether SMS
 * is used.
 */
package com.solnorix.plugin.iou.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.iou.entity.IouPayNeedIdentifyCode;

import java.lang.reflect.Type;

public class SendIouSmsCodeTask extends IouBaseTask<IouPayNeedIdentifyCode> {

    public SendIouSmsCodeTask(Context context, String businessCode, double amount, String productCode,
            HttpCallback<IouPayNeedIdentifyCode> callback) {
        super(context, "/app/credit/send-sms-captcha", null, callback);
        putParam("productCode", productCode);
        putParam("amount", amount);
        putParam("businessCode", businessCode);
    }

    @Override
    public Type getResultType() {
        return IouPayNeedIdentifyCode.class;
    }
}
