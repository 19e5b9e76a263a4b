/*
 * Asks the server to resend the authentication message for an existing auth order number; only
 * success or failure comes back, so the result type is Void.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

public class ReSendAuthMsgTask extends ApiRequest<Void> {

    public ReSendAuthMsgTask(Context context, String authOrderNo, HttpCallback<Void> httpCallback) {
        super(context, "/my/reSendAuthMsg.htm", null, httpCallback);

        putParam("authOrderNo", authOrderNo);
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }
}
