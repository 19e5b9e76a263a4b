/*
 * Read-only location values as parsed; the coordinates default to 0 and code to null when the host
 * leaves them out.
 */
package com.solnorix.plugin.wallet.entity;

/**
 * The device location that the host supplies; code is its area code.
 */
public class Location {
    private double latitude;
    private double longitude;
    private String code;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCode() {
        return code;
    }
}
