/*
 * Mutable holder that the cashier fills and reads. Every field has a getter and a setter and
 * nothing is computed here, so whoever sets payAmount, discountAmount and the coupon flags must
 * keep them consistent. couponPayWay is a PayWay for the coupon itself, held apart from payWays.
 */
package com.solnorix.plugin.wallet.entity;

import java.util.List;

/**
 * An order as the cashier shows it: the amount still to pay after the coupon, the coupon and the
 * pay ways, usable ones first.
 */
public class PaymentOrder {
    private String description;
    private double payAmount;
    private double discountAmount;
    private Coupon coupon;
    private PayWay couponPayWay;
    /**
     * Whether the coupon may be used on this order; it is set independently of whether coupon is
     * non-null.
     */
    private boolean couponEnabled;
    /**
     * Nothing here derives it from payAmount or discountAmount; the caller of the setter decides.
     */
    private boolean couponFullyCovered;
    /**
     * Set on its own and not tied here to payWays being null.
     */
    private boolean noPayWayAvailable;
    private List<PayWay> payWays;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public PayWay getCouponPayWay() {
        return couponPayWay;
    }

    public void setCouponPayWay(PayWay couponPayWay) {
        this.couponPayWay = couponPayWay;
    }

    public boolean isCouponEnabled() {
        return couponEnabled;
    }

    public void setCouponEnabled(boolean couponEnabled) {
        this.couponEnabled = couponEnabled;
    }

    public boolean isCouponFullyCovered() {
        return couponFullyCovered;
    }

    public void setCouponFullyCovered(boolean couponFullyCovered) {
        this.couponFullyCovered = couponFullyCovered;
    }

    public boolean isNoPayWayAvailable() {
        return noPayWayAvailable;
    }

    public void setNoPayWayAvailable(boolean noPayWayAvailable) {
        this.noPayWayAvailable = noPayWayAvailable;
    }

    /**
     * null when no pay way is available.
     */
    public List<PayWay> getPayWays() {
        return payWays;
    }

    public void setPayWays(List<PayWay> payWays) {
        this.payWays = payWays;
    }
}
