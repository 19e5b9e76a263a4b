package com.solnorix.log;

import android.util.Log;

/**
 * Stand-in for the host's log library: it writes to the Android log.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
