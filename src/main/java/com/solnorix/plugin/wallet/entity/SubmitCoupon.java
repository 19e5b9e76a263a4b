/*
 * A value object that SubmitInfo.setSelectedCoupon turns into JSON; it has no getters and is built
 * once per coupon choice.
 */
package com.solnorix.plugin.wallet.entity;

/**
 * A coupon as it is submitted: its id with the product it is used on, the QR id and the payment
 * scene.
 */
public class SubmitCoupon {
    private String couponId;
    private String useProductId;
    private String qrId;
    private int paymentScene;

    public SubmitCoupon(Coupon coupon, String useProductId, String qrId, int paymentScene) {
        // A null coupon gives a null couponId rather than an exception; the other values are kept
        // as given.
        this.couponId = coupon == null ? null : coupon.getId();
        this.useProductId = useProductId;
        this.qrId = qrId;
        this.paymentScene = paymentScene;
    }
}
