/*
 * Holds a context and an optional callback, and forwards failure and error notifications to that
 * callback. Both notify methods do nothing when no callback was given.
 */
package com.solnorix.plugin.wallet.http.request;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;

public abstract class BaseRequest<T> {

    private HttpCallback<T> callback;
    private Context context;

    public BaseRequest(Context context, HttpCallback<T> callback) {
        this.context = context;
        this.callback = callback;
    }

    protected void onFailure(String errorMsg) {
        if(null != callback){
            callback.onFailure(errorMsg);
        }
    }

    protected void onError(String errorCode, String errorMsg) {
        if(null != callback){
            callback.onError(errorCode, errorMsg);
        }
    }

    protected HttpCallback<T> getCallback() {
        return callback;
    }

    public Context getContext() {
        return context;
    }
}
