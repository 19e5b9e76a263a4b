/*
 * Two interest modes, matched by case-insensitive name; is(null) is false.
 */
package com.solnorix.plugin.wallet.type;

/**
 * 计息方式 of an IOU product: by month or by day.
 */
public enum InterestType {
    MONTH, DAY;

    /**
     * Compares with the name, ignoring case.
     */
    public boolean is(String type) {
        return name().equalsIgnoreCase(type);
    }
}
