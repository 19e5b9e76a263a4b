/*
 * Opens payment for the current order and turns the reply into a PaymentOrder ready for the pay
 * screen. The constructor reads the order number, source and any chosen coupons from the shared
 * PaymentSession, and the session ids from SessionManager. The parser reads the trade info,
 * decides whether a coupon applies and how much it takes off, then filters the offered pay ways by
 * device and account checks. It writes the outcome back into PaymentSession through
 * setSelectedCoupon and updatePayInfo. Later steps can then use the voucher number, the amount due
 * and the coupon choice.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.zalvonix.wallet.http.util.JsonUtils;
import com.solnorix.plugin.wallet.data.PaymentSession;
import com.solnorix.plugin.wallet.data.SessionManager;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.entity.Coupon;
import com.solnorix.plugin.wallet.entity.CouponProduct;
import com.solnorix.plugin.wallet.entity.PayWay;
import com.solnorix.plugin.wallet.entity.PaymentOrder;
import com.solnorix.plugin.wallet.entity.Session;
import com.solnorix.plugin.wallet.entity.SubmitCoupon;
import com.solnorix.plugin.wallet.entity.SubmitInfo;
import com.solnorix.plugin.wallet.http.request.ApiRequest;
import com.solnorix.plugin.wallet.payways.BankPayHelper;
import com.solnorix.plugin.wallet.payways.SelderixPosHelper;
import com.solnorix.plugin.wallet.payways.VerifonePosHelper;
import com.solnorix.plugin.wallet.payways.WeiXin;
import com.solnorix.plugin.wallet.type.PayWayType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 订单支付
 */
public class PaymentOrderTask extends ApiRequest<PaymentOrder> {

    public PaymentOrderTask(Context context, HttpCallback<PaymentOrder> callback) {
        super(context, "/my/applyPayV2.htm", null, callback);
        PaymentSession paymentSession = PaymentSession.getInstance(context);
        Session session = SessionManager.getInstance().getSession();
        putParam("outerTradeNo", paymentSession.getOutOrderNo());
        putParam("source", paymentSession.getSource());
        putParam("sid", session.getSid());
        putParam("st", session.getSt());

        // selderixVersion is added only on that device type, so other devices send no such field.
        if (SelderixPosHelper.isSelderixDevice()) {
            putParam("selderixVersion", SelderixPosHelper.getSelderixVersionName(context));
        }

        List<Coupon> selectedCoupons = paymentSession.getCoupons();
        // Coupon fields are sent only when at least one coupon is chosen; with none, the server
        // gets no coupons, qrId or paymentScene.
        if (selectedCoupons != null && !selectedCoupons.isEmpty()) {
            String qrId = paymentSession.getQrid();
            int paymentScene = paymentSession.getScene();
            CouponProduct product = paymentSession.getProduct();
            // useProductId stays null without a product, and every SubmitCoupon then carries a
            // null product id.
            String useProductId = null;
            if (product != null) {
                useProductId = product.getId();
                putParam("couponProduct", JsonUtils.toJson(product));
            }

            List<SubmitCoupon> coupons = new ArrayList<SubmitCoupon>();
            // Each chosen coupon is wrapped with the same product id, qrId and scene, then the
            // whole list is sent as one JSON string.
            for (int i = 0, len = selectedCoupons.size(); i < len; i++) {
                coupons.add(new SubmitCoupon(selectedCoupons.get(i), useProductId, qrId, paymentScene));
            }

            putParam("coupons", JsonUtils.toJson(coupons));
            putParam("qrId", qrId);
            putParam("paymentScene", paymentScene);
        }
    }

    @Override
    public ResponseParser<PaymentOrder> getParser() {
        return new ResponseParser<PaymentOrder>() {
            @Override
            public PaymentOrder parse(Context context, String data, Type type) throws Exception {

                PaymentOrder order = new PaymentOrder();
                final PaymentSession paymentSession = PaymentSession.getInstance(context);
                UserSession userSession = UserSession.getInstance(context);
                // Auth state is read once here and later decides whether the BALANCE pay way is
                // offered at all.
                boolean authPassed = userSession.isAuthPassed();
                JSONObject jo = new JSONObject(data);
                JSONObject tradeInfo = jo.getJSONObject("tradeInfo");
                String tradeVoucherNo = tradeInfo.getString("tradeVoucherNo");
                // payAmount is the full price before any coupon and is used as the base for all
                // coupon maths below.
                double payAmount = tradeInfo.getJSONObject("price").getDouble("amount");
                String desc = tradeInfo.getString("description");
                String businessType = tradeInfo.getString("businessType");
                SubmitInfo submitInfo = JsonUtils.fromJson(
                        jo.getString("submitInfo"), SubmitInfo.class);

                order.setDescription(desc);
                order.setPayAmount(payAmount);

                JSONObject payWayList = jo.getJSONObject("payWayList");
                List<PayWay> payWays = JsonUtils.fromJson(payWayList.getString("items"),
                        new TypeToken<List<PayWay>>() {
                        }.getType());
                if (payWays == null) {
                    payWays = new ArrayList<PayWay>();
                }

                // Coupons count as enabled only if the server lists a COUPON pay way; only the
                // first such entry is kept.
                for (int i = 0; i < payWays.size(); i++) {
                    PayWay payWay = payWays.get(i);
                    if (payWay.getType() == PayWayType.COUPON) {
                        order.setCouponPayWay(payWay);
                        order.setCouponEnabled(true);
                        break;
                    }
                }

                List<Coupon> selectedCoupons = paymentSession.getCoupons();
                // A coupon is applied only when the user chose coupons and the server allows them;
                // otherwise couponEnabled is reset to false even if a COUPON pay way was found.
                if (selectedCoupons != null && selectedCoupons.size() > 0 && order.isCouponEnabled()) {
                    // A coupon already picked earlier in this PaymentSession is reused, so the
                    // auto-pick below runs only the first time.
                    Coupon coupon = paymentSession.getSelectedCoupon();
                    if (coupon == null) {
                        // The first coupon is the starting pick, then it is replaced by any later
                        // one whose face value is not above payAmount and is larger than the
                        // current pick. Example: payAmount 50, face values 10, 30, 60 gives 10,
                        // then 30, and 60 is skipped, so 30 is chosen.
                        for (int i = 0; i < selectedCoupons.size(); i++) {
                            Coupon item = selectedCoupons.get(i);
                            if (coupon == null) {
                                coupon = item;
                            }
                            if (item.getFaceValue() <= payAmount && item.getFaceValue() > coupon.getFaceValue()) {
                                coupon = item;
                            }
                        }
                        paymentSession.setSelectedCoupon(coupon);
                    }

                    order.setCoupon(coupon);
                    double couponAmount = coupon.getFaceValue();
                    // Continuing the example, coupon 30 against 50 leaves payAmount 20 with
                    // discount 30. A coupon of 50 or more sets payAmount 0, fully covered, with
                    // discount 50.
                    if (couponAmount >= payAmount) {
                        order.setCouponFullyCovered(true);
                        order.setPayAmount(0.0);
                        order.setDiscountAmount(payAmount);
                    } else {
                        order.setCouponFullyCovered(false);
                        order.setPayAmount(payAmount - couponAmount);
                        order.setDiscountAmount(couponAmount);
                    }
                } else {
                    order.setCouponEnabled(false);
                }

                List<PayWay> usablePayWays = new ArrayList<PayWay>();
                List<PayWay> disabledPayWays = new ArrayList<PayWay>();

                // When a coupon fully covers the price, this whole filter is skipped and both
                // lists stay empty.
                if (!order.isCouponEnabled() || !order.isCouponFullyCovered()) {
                    if (!payWays.isEmpty()) {
                        for (int i = 0; i < payWays.size(); i++) {
                            PayWay payWay = payWays.get(i);
                            PayWayType payWayType = payWay.getType();
                            switch (payWayType) {
                                case BALANCE:
                                    // Without passed auth, BALANCE is dropped from both lists, not
                                    // shown as disabled.
                                    if (authPassed) {
                                        // Balance and BAITIAO are enabled only if the account's
                                        // available amount reaches the amount due after the
                                        // coupon.
                                        payWay.setEnabled(payWay.getAccount().getAvailable() >= order.getPayAmount());
                                        if (payWay.isEnabled()) {
                                            usablePayWays.add(payWay);
                                        } else {
                                            disabledPayWays.add(payWay);
                                        }
                                    }
                                    break;
                                case BAITIAO:
                                    payWay.setEnabled(payWay.getAccount().getAvailable() >= order.getPayAmount());
                                    if (payWay.isEnabled()) {
                                        usablePayWays.add(payWay);
                                    } else {
                                        disabledPayWays.add(payWay);
                                    }
                                    break;
                                case WXPAY:
                                    // WXPAY, TESTBANK and UROVOPOS are dropped outright when
                                    // unsupported here; unlike balance, they never go to the
                                    // disabled list.
                                    if (WeiXin.isWxPaySupported(context)) {
                                        usablePayWays.add(payWay);
                                    }
                                    break;
                                case TESTBANK:
                                    if (BankPayHelper.isBankPayEnabled()) {
                                        usablePayWays.add(payWay);
                                    }
                                    break;
                                case UROVOPOS:
                                    if (SelderixPosHelper.isSelderixPosAvailable(context) || VerifonePosHelper.isVerifoneDevice()) {
                                        usablePayWays.add(payWay);
                                    }
                                    break;
                                // UNKNOWN and COUPON never appear as selectable pay ways; the
                                // coupon is already reflected in payAmount.
                                case UNKNOWN:
                                case COUPON:
                                    //ignore
                                    break;
                                // Any other type is offered without checks.
                                default:
                                    usablePayWays.add(payWay);
                                    break;
                            }
                        }
                    }
                }

                // With nothing to pay by and no full coupon cover, the order is flagged and the
                // session is left without updated pay info.
                if (!order.isCouponFullyCovered() && usablePayWays.isEmpty()) {
                    order.setNoPayWayAvailable(true);
                } else {
                    // The parsed list is reused: usable ways come first, then disabled ones. For a
                    // fully covered order both are empty, so payWays ends up empty.
                    payWays.clear();
                    payWays.addAll(usablePayWays);
                    payWays.addAll(disabledPayWays);
                    order.setPayWays(payWays);
                    // updatePayInfo records the amount due after the coupon, not the original
                    // price.
                    paymentSession.updatePayInfo(tradeVoucherNo, businessType, order.getPayAmount(),
                            submitInfo, order.isCouponEnabled(), order.getCouponPayWay());
                }

                return order;
            }
        };
    }

    @Override
    public Type getResultType() {
        return PaymentOrder.class;
    }
}
