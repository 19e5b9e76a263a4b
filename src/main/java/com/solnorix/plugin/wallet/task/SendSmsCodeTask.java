/*
 * Asks for an SMS code on the pay-password change path using a ticket, with a Void result;
 * CheckSmsCodeTask posts to the same path with a ticket and the code.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

public class SendSmsCodeTask extends ApiRequest<Void> {
    public SendSmsCodeTask(@NonNull Context context, @NonNull String ticket, @Nullable HttpCallback<Void> httpCallback) {
        super(context, "/change-pay-pwd/send-sms-code.htm", null, httpCallback);
        putParam("ticket", ticket);
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }
}
