/*
 * Sends the given password to the check endpoint as a single parameter; the verdict comes back
 * only as success or failure, hence the Void result type.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

public class CheckPwdTask extends ApiRequest<Void> {

    public CheckPwdTask(Context context, String password, HttpCallback<Void> httpCallback) {
        super(context, "/my/checkPwd.htm", null, httpCallback);

        putParam("password", password);
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }
}
