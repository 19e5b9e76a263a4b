/*
 * A single constant; getHostType ignores its context and returns UNKNOWN.
 */
package com.solnorix.plugin.wallet.type;

import android.content.Context;

/**
 * The kind of host app the plug-in runs in, sent as the "hostType" header. No host is named
 * anywhere in the plug-in, so every host reads as UNKNOWN.
 */
public enum PluginHostType {
    UNKNOWN;

    /**
     * Never null.
     */
    public static PluginHostType getHostType(Context context) {
        return UNKNOWN;
    }
}
