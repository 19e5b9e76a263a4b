/*
 * Requests an SMS code for validating a bank card; the card mobile passes through decrypt before
 * being sent as mobile, and only success or failure comes back.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

public class SendBankcardSmsTask extends ApiRequest<Void> {

    public SendBankcardSmsTask(Context context, String cardMobile, HttpCallback<Void> httpCallback) {
        super(context, "/my/sendSmsCode4ValidateBankCard.htm", null, httpCallback);

        putParam("mobile", decrypt(cardMobile));
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }
}
