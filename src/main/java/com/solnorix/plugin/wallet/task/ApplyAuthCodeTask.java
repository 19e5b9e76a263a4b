/*
 * Requests an authentication code for the given business type, to be delivered to the given mobile
 * number; the call reports only success or failure, so its result type is Void.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

public class ApplyAuthCodeTask extends ApiRequest<Void> {

    public ApplyAuthCodeTask(Context context, String bizType, String receiveMobile, HttpCallback<Void> httpCallback) {
        super(context, "/authCode/apply.htm", null, httpCallback);
        putParam("bizType", bizType);
        putParam("receiveMobile", receiveMobile);
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }
}
