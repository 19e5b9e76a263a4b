/*
 * A coupon as Gson reads it, Serializable for passing between screens; title also accepts name and
 * faceValue also accepts amount, so two reply shapes fill the same fields.
 */
package com.solnorix.plugin.wallet.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 优惠券. status: 1 usable, 2 used, 3 expired. type picks the corner mark colour.
 */
public class Coupon implements Serializable {
    private String id;
    @SerializedName(value = "title", alternate = {"name"})
    private String title;
    private String description;
    /** Milliseconds. */
    private long expireTime;
    @SerializedName(value = "faceValue", alternate = {"amount"})
    private double faceValue;
    /**
     * Stays 0 when the key is missing, which matches none of the three states.
     */
    private int status;
    private int type;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public double getFaceValue() {
        return faceValue;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }
}
