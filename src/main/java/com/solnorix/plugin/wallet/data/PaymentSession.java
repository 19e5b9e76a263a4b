/*
 * Holds the state of one payment flow in memory and mirrors it in the "wallet_payment" preferences
 * so it can be rebuilt after the process restarts. resetInstance starts a new flow from
 * PaymentParams, wiping the old preferences and writing the order data. getInstance returns the
 * current object or, when there is none, restores one from the stored values. setSelectedCoupon
 * and updatePayInfo change both the fields and the stored copy. A new flow needs resetInstance
 * first, or getInstance hands back the previous flow's state.
 */
package com.solnorix.plugin.wallet.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.zalvonix.wallet.http.util.JsonUtils;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.entity.Coupon;
import com.solnorix.plugin.wallet.entity.CouponProduct;
import com.solnorix.plugin.wallet.entity.PayWay;
import com.solnorix.plugin.wallet.entity.PaymentParams;
import com.solnorix.plugin.wallet.entity.SubmitInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明: 支付状态封装
 */
@SuppressWarnings("unchecked")
public class PaymentSession {
    /**
     * Replaced wholesale by resetInstance; callers that kept the old object keep seeing the old
     * flow.
     */
    private static PaymentSession instance;
    private PreferencesHelper preferences;

    private int scene;
    private SubmitInfo submitInfo;
    private String outOrderNo;
    private String qrid;
    private String source;
    private String voucherNo;
    private String buzNo;
    private double payAmount;
    private boolean couponEnabled;
    private PayWay couponPayWay;
    private Coupon selectedCoupon;
    private CouponProduct product;
    private List<Coupon> coupons;

    /**
     * The context is used only when no instance exists yet.
     */
    public static PaymentSession getInstance(Context context) {
        if (instance == null) {
            synchronized (PaymentSession.class) {
                if (instance == null) {
                    instance = new PaymentSession(context);
                }
            }
        }
        return instance;
    }

    public static void resetInstance(@NonNull Context context, @NonNull PaymentParams params) {
        synchronized (PaymentSession.class) {
            instance = new PaymentSession(context, params);
        }
    }

    private PaymentSession(Context context) {
        preferences = new PreferencesHelper(context, "wallet_payment");
        outOrderNo = preferences.getString("out_order_no", "");
        source = preferences.getString("source", "");
        // -1 means no scene was stored.
        scene = preferences.getInt("scene", -1);
        qrid = preferences.getString("qrid", "");
        product = preferences.getObject("product", CouponProduct.class);
        // A TypeToken carries the generic list type for the JSON read.
        coupons = preferences.getObject("coupons", new TypeToken<List<Coupon>>() {
        }.getType());
        selectedCoupon = preferences.getObject("selected_coupon", Coupon.class);
        voucherNo = preferences.getString("voucher_no", "");
        buzNo = preferences.getString("buz_no", "");
        payAmount = preferences.getDouble("pay_amount", 0);
        couponEnabled = preferences.getBoolean("coupon_enable", false);
        submitInfo = preferences.getObject("submit_info", SubmitInfo.class);
        couponPayWay = preferences.getObject("coupon_pay_way", PayWay.class);
    }

    private PaymentSession(Context context, PaymentParams params) {
        preferences = new PreferencesHelper(context, "wallet_payment");
        outOrderNo = params.getOutOrderNo();
        source = params.getSource();
        scene = params.getPaymentScene();
        // When the params list is null, coupons stays null. Otherwise it is replaced below by a
        // new list holding only coupons with status 1.
        coupons = params.getCouponList();

        List<Coupon> couponList = params.getCouponList();
        if (couponList != null) {
            coupons = new ArrayList<>();
            // 只保留状态为 1 的优惠券
            for (int i = 0; i < couponList.size(); i++) {
                Coupon coupon = couponList.get(i);
                if (coupon.getStatus() == 1) {
                    coupons.add(coupon);
                }
            }
        }
        qrid = params.getQrId();
        product = params.getFirstCouponProduct();

        SharedPreferences.Editor editor = preferences.edit();
        // Clears every key of the previous flow, including the selected coupon and the pay info
        // written by updatePayInfo.
        editor.clear();
        editor.putString("out_order_no", outOrderNo);
        editor.putString("source", source);

        // Scene, coupons, QR id and product are stored only when at least one coupon survives the
        // filter. Example: three coupons all with status 0 leave an empty list, so only
        // out_order_no and source are saved, and a restore after restart gives scene -1 and no
        // stored coupons.
        if (coupons != null && coupons.size() > 0) {
            editor.putInt("scene", scene);
            editor.putString("coupons", JsonUtils.toJson(coupons));
            // qrid is written only when it is non-empty.
            if (StringUtils.isNotEmpty(qrid)) {
                editor.putString("qrid", qrid);
            }
            if (product != null) {
                editor.putString("product", JsonUtils.toJson(product));
            }
        }
        editor.apply();
    }

    public void setSelectedCoupon(Coupon coupon) {
        this.selectedCoupon = coupon;
        preferences.putObject("selected_coupon", coupon);
    }

    public void updatePayInfo(String voucherNo, String buzNo, double payAmount, SubmitInfo submitInfo,
                              boolean couponEnabled, PayWay couponPayWay) {
        this.voucherNo = voucherNo;
        this.buzNo = buzNo;
        this.submitInfo = submitInfo;
        this.payAmount = payAmount;
        this.couponEnabled = couponEnabled;
        this.couponPayWay = couponPayWay;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("voucher_no", this.voucherNo);
        editor.putString("buz_no", this.buzNo);
        // Objects are stored as JSON and read back with getObject in the restoring constructor.
        editor.putString("submit_info", JsonUtils.toJson(this.submitInfo));
        // Written as a string because PreferencesHelper.getDouble reads it back by parsing a
        // string.
        editor.putString("pay_amount", String.valueOf(this.payAmount));
        editor.putBoolean("coupon_enable", this.couponEnabled);
        editor.putString("coupon_pay_way", JsonUtils.toJson(this.couponPayWay));
        editor.apply();
    }

    public String getOutOrderNo() {
        return outOrderNo;
    }

    public String getSource() {
        return source;
    }

    public int getScene() {
        return scene;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public String getQrid() {
        return qrid;
    }

    public CouponProduct getProduct() {
        return product;
    }

    public Coupon getSelectedCoupon() {
        return selectedCoupon;
    }

    public PayWay getCouponPayWay() {
        return couponPayWay;
    }

    public boolean isCouponEnabled() {
        return couponEnabled;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public SubmitInfo getSubmitInfo() {
        return submitInfo;
    }

    public String getBuzNo() {
        return buzNo;
    }

    public String getVoucherNo() {
        return voucherNo;
    }
}
