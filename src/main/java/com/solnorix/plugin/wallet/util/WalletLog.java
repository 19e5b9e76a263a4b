/*
 * A static logger gated by one static flag. The flag starts false, so nothing is written until
 * setDebugEnabled(true) is called.
 */
package com.solnorix.plugin.wallet.util;

import android.util.Log;

/**
 * The plug-in's log. It writes only while debug is enabled, and splits long messages so that
 * logcat keeps them whole.
 */
public final class WalletLog {

    private static final String TAG = "Wallet";
    private static final int CHUNK = 4000;

    /**
     * Separate from EnvironmentUtils.isDebugMode; nothing here links the two.
     */
    private static boolean debugEnabled;

    private WalletLog() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void logInfo(String msg) {
        logChunked(TAG, msg);
    }

    public static void logChunked(String tag, String msg) {
        if (!debugEnabled) {
            return;
        }
        // String.valueOf turns a null message into the text "null".
        String text = String.valueOf(msg);
        // The start == 0 clause makes an empty message log once. Example: a 9000-character message
        // logs as pieces of 4000, 4000 and 1000 characters.
        for (int start = 0; start < text.length() || start == 0; start += CHUNK) {
            Log.d(tag, text.substring(start, Math.min(text.length(), start + CHUNK)));
        }
    }
}
