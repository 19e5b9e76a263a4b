package com.zalvonix.wallet.http.core;

import android.content.Context;

/**
 * Stand-in for the wallet HTTP library: handles error codes itself (on the main thread) instead of
 * handing them to the callback as errors.
 */
public interface ErrorInterceptor {

    boolean shouldIntercept(Context context, String errorCode);

    void intercept(Context context, String errorCode);
}
