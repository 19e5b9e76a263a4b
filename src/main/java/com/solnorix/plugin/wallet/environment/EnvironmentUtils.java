/*
 * Static answers to what the host supplies: two switches read from JVM system properties on every
 * call, and fixed values for the session, version, location and domain. getSession and getLocation
 * return null, so callers must handle null.
 */
package com.solnorix.plugin.wallet.environment;

import com.solnorix.plugin.wallet.entity.Location;
import com.solnorix.plugin.wallet.entity.Session;

/**
 * The values the host app supplies to the plug-in. A run may set the switches as system
 * properties wallet.test.environment and wallet.debug ("true"); unset, the plug-in talks to the
 * production hosts with debug off.
 */
public final class EnvironmentUtils {

    private EnvironmentUtils() {
    }

    /**
     * Read on every call, so a change takes effect on the next request.
     */
    public static boolean isTestEnvironment() {
        // Boolean.getBoolean is true only when the property text is "true", ignoring case; any
        // other text, or no property at all, gives false.
        return Boolean.getBoolean("wallet.test.environment");
    }

    public static boolean isDebugMode() {
        return Boolean.getBoolean("wallet.debug");
    }

    /**
     * The session the host holds for its own services; this host keeps none, so it is null and
     * the plug-in uses the session it was started with or asks the host to sign in.
     */
    public static Session getSession() {
        return null;
    }

    /**
     * This host names no version.
     */
    public static String getHostVersion() {
        // Empty, not null.
        return "";
    }

    /**
     * The device location; this host supplies none.
     */
    public static Location getLocation() {
        return null;
    }

    /**
     * The host's domain id; this host has none, so it is empty.
     */
    public static String getDomainId() {
        return "";
    }
}
