package com.zalvonix.wallet.http.callback;

/**
 * Stand-in for the wallet HTTP library's callback. Every method is called on the main thread.
 */
public interface HttpCallback<T> {

    void onSuccess(T data);

    /**
     * The server or the response pipeline answered with an error; errorMsg is display text.
     */
    void onError(String errorCode, String errorMsg);

    /**
     * Nothing to show: a transport failure, or a session error that was already handled.
     */
    void onFailure(String errorMsg);
}
