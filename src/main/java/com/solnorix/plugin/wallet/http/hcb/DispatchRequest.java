/*
 * A subclass of ApiRequest that changes only two hooks: whether the params are encrypted and which
 * error interceptor applies. The constructor passes the context, host, path, params and callback
 * to ApiRequest and keeps encrypt and handleErrors; dispatch, common, flag4 and flag5 are not
 * stored.
 */
package com.solnorix.plugin.wallet.http.hcb;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.core.ErrorInterceptor;
import com.solnorix.plugin.wallet.http.ApiHost;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.util.Map;

/**
 * A request to one of ApiHost's other hosts (loan, coupon), sent with the same headers, session
 * values and response handling as ApiRequest. encrypt sends the params through
 * buildEncryptedParams; handleErrors routes session codes through the SessionErrorHandler. The
 * first, fourth and fifth flags are the same for every caller and change nothing here.
 */
public abstract class DispatchRequest<T> extends ApiRequest<T> {

    private final boolean encrypt;
    private final boolean handleErrors;

    public DispatchRequest(Context context, ApiHost host, String path, Dispatch dispatch, Map<String, Object> params,
                           boolean common, boolean encrypt, boolean handleErrors, boolean flag4, boolean flag5,
                           HttpCallback<T> callback) {
        // ApiRequest receives no dispatch value and no flag, so two requests that differ only in
        // those are built the same way.
        super(context, host, path, params, callback);
        this.encrypt = encrypt;
        this.handleErrors = handleErrors;
    }

    @Override
    public boolean shouldEncrypt() {
        return encrypt;
    }

    @Override
    public ErrorInterceptor getErrorInterceptor() {
        // When handleErrors is false this returns null instead of ApiRequest's interceptor; when
        // it is true, ApiRequest's interceptor applies unchanged.
        return handleErrors ? super.getErrorInterceptor() : null;
    }
}
