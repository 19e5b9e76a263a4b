package com.zalvonix.wallet.http.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the wallet HTTP library's thread helper: a background executor and the main thread.
 */
public final class ThreadHelper {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "wallet-http-bg");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadHelper() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void post(Runnable runnable) {
        mainHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler().postDelayed(runnable, delayMillis);
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
