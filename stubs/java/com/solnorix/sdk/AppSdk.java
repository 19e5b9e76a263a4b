package com.solnorix.sdk;

import android.content.Context;

/**
 * Stand-in for the host's shared SDK. The host initialises its device, account and environment
 * services here; this stand-in only keeps the application context.
 */
public final class AppSdk {

    private static Context context;

    private AppSdk() {
    }

    public static void init(Context context) {
        AppSdk.context = context.getApplicationContext();
    }
}
