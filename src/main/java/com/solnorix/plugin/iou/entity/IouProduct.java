/*
 * Describes one credit product offered for a payment, as listed by QueryIouProductsTask:
 * identifiers and name, coupon type and number, current and original interest with their rate
 * strings, interest cycle, term, discount amount and an SMS flag. Only some of these fields have
 * getters.
 */
package com.solnorix.plugin.iou.entity;

import com.zalvonix.wallet.http.util.JsonUtils;

import java.io.Serializable;

public class IouProduct implements Serializable {
    private String productId;
    private String productName;
    private String productCode;
    private int couponType;
    private String couponNo;
    private String interestType;
    private double interest;
    private String interestRate;
    private double originalInterest;
    private String originalInterestRate;
    private String interestCycle;
    private int term;
    private double discountAmount;
    private int isSms;

    /**
     * The int flag maps to a boolean by equality with 1, so any other stored value reads as false.
     */
    public boolean isSms() {
        return isSms == 1;
    }

    public double getInterest() {
        return interest;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public String getInterestType() {
        return interestType;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * toString returns the JSON text built by JsonUtils.toJson instead of the default
     * class-and-hash form.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
