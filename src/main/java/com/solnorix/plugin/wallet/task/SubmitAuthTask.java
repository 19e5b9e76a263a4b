/*
 * Submits the auth code for an auth order; the order number goes as given while the code passes
 * through decrypt first, and the result is Void.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

public class SubmitAuthTask extends ApiRequest<Void> {

    public SubmitAuthTask(Context context, String authOrderNo, String authCode, HttpCallback<Void> httpCallback) {
        super(context, "/my/submitAuth.htm", null, httpCallback);
        putParam("authOrderNo", authOrderNo);
        putParam("authCode", decrypt(authCode));
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }
}
