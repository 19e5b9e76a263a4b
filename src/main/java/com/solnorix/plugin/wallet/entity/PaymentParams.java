/*
 * Parses the host's JSON into the fields the cashier needs and, through toString, turns them back
 * into JSON with JsonUtils. Several fields accept alternate keys: the order number comes from
 * outOrderNo, orderNo or voucherId, the coupons from couponList or coupons, and the scene from
 * paymentScene or counterPaymentScene. couponProductList has a setter, and getFirstCouponProduct
 * is the only way to read it.
 */
package com.solnorix.plugin.wallet.entity;

import com.google.gson.annotations.SerializedName;
import com.zalvonix.wallet.http.util.JsonUtils;

import java.util.List;

/**
 * 支付参数 that a host hands to the cashier as JSON: the host's order number and source, and
 * optionally the coupons with their QR id, payment scene and product prices.
 */
public class PaymentParams {
    /**
     * When the JSON carries more than one of these keys, Gson keeps the last one it reads.
     */
    @SerializedName(value = "outOrderNo", alternate = {"orderNo", "voucherId"})
    private String outOrderNo;
    private String source;
    @SerializedName(value = "couponList", alternate = {"coupons"})
    private List<Coupon> couponList;
    private String qrId;
    @SerializedName(value = "paymentScene", alternate = {"counterPaymentScene"})
    private int paymentScene;
    private List<CouponProduct> couponProductList;

    public String getOutOrderNo() {
        return outOrderNo;
    }

    public void setOutOrderNo(String outOrderNo) {
        this.outOrderNo = outOrderNo;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<Coupon> couponList) {
        this.couponList = couponList;
    }

    public String getQrId() {
        return qrId;
    }

    public void setQrId(String qrId) {
        this.qrId = qrId;
    }

    public int getPaymentScene() {
        return paymentScene;
    }

    public void setPaymentScene(int paymentScene) {
        this.paymentScene = paymentScene;
    }

    public void setCouponProductList(List<CouponProduct> couponProductList) {
        this.couponProductList = couponProductList;
    }

    /**
     * The first product price, or null when there is none.
     */
    public CouponProduct getFirstCouponProduct() {
        // Example: [a, b] gives a, while null or [] gives null, so callers must handle null.
        return couponProductList == null || couponProductList.isEmpty() ? null : couponProductList.get(0);
    }

    /**
     * The cashier receives the params as this JSON string.
     */
    @Override
    public String toString() {
        // Renaming a field here changes the JSON the cashier receives.
        return JsonUtils.toJson(this);
    }
}
