package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the crash-report SDK: it records what the plug-in reports and sends nothing.
 */
public final class CrashReport {

    private static final List<Throwable> caught = new ArrayList<>();
    private static String userId;
    private static boolean enabled;

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        enabled = true;
    }

    public static void closeBugly() {
        enabled = false;
    }

    public static void setUserId(Context context, String uid) {
        userId = uid;
    }

    public static void postCatchedException(Throwable throwable) {
        if (enabled) {
            caught.add(throwable);
        }
    }

    public static class UserStrategy {

        public UserStrategy(Context context) {
        }

        /**
         * Bugly reports the channel, version and package name set on UserStrategy; these stub
         * setters drop them.
         */
        public void setAppChannel(String channel) {
        }

        public void setAppVersion(String version) {
        }

        public void setAppPackageName(String packageName) {
        }
    }
}
