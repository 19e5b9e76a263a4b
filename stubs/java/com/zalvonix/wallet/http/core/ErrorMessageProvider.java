package com.zalvonix.wallet.http.core;

import android.content.Context;

/**
 * Stand-in for the wallet HTTP library: the display text for an error code.
 */
public interface ErrorMessageProvider {

    String getErrorMessage(Context context, String errorCode, String errorMsg);
}
