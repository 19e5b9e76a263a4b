/*
 * Feeds a fixed cashier answer to PaymentOrderTask's parser and checks how the order comes out:
 * the coupon picked, the amount left to pay and the discount, and which pay ways are listed and
 * enabled. order() first resets HostRun and PaymentSession with the given coupons, since the
 * parser reads that session and writes the voucher number and pay amount back into it. The price
 * is 50 in every case.
 */
package com.solnorix.plugin.wallet.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solnorix.plugin.wallet.HostRun;
import com.solnorix.plugin.wallet.data.PaymentSession;
import com.solnorix.plugin.wallet.entity.PaymentOrder;
import com.solnorix.plugin.wallet.entity.PaymentParams;
import com.solnorix.plugin.wallet.type.PayWayType;
import com.zalvonix.wallet.http.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cashier's order: which coupon applies, what is left to pay and which pay ways are offered.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentOrderTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one order priced 50 from the given coupon list and pay way items by parsing the data
     * string with the task's parser directly; no request is made, so the task's callback can be
     * null.
     */
    private PaymentOrder order(String coupons, String payWays) throws Exception {
        // a member whose auth has not passed, whatever an earlier test logged in
        HostRun.reset();
        // The coupons arrive in the payment params of the fresh PaymentSession, not in the server
        // data.
        PaymentSession.resetInstance(context, JsonUtils.fromJson(
                "{\"outOrderNo\":\"o1\",\"source\":\"s\",\"couponList\":" + coupons + "}", PaymentParams.class));
        String data = "{\"tradeInfo\":{\"tradeVoucherNo\":\"v1\",\"price\":{\"amount\":50},"
                + "\"description\":\"order\",\"businessType\":\"B1\"},\"submitInfo\":{\"k\":1},"
                + "\"payWayList\":{\"items\":" + payWays + "}}";
        return new PaymentOrderTask(context, null).getParser().parse(context, data, PaymentOrder.class);
    }

    @Test
    public void largestCouponWithinThePriceIsTakenAndOnlyUsableWaysComeFirst() throws Exception {
        // Coupons a 10, b 30, c 60 and d 40, d with status 2: c exceeds the price of 50 and d's
        // status keeps it out, so b is the largest that fits, leaving 50 − 30 = 20 to pay and 30
        // off.
        PaymentOrder order = order("[{\"id\":\"a\",\"faceValue\":10,\"status\":1},{\"id\":\"b\",\"faceValue\":30,\"status\":1},"
                        + "{\"id\":\"c\",\"faceValue\":60,\"status\":1},{\"id\":\"d\",\"faceValue\":40,\"status\":2}]",
                "[{\"type\":\"BAITIAO\",\"account\":{\"available\":10}},{\"type\":\"COUPON\"},"
                        + "{\"type\":\"BALANCE\",\"account\":{\"available\":99}},{\"type\":\"ALIPAY\"}]");
        assertTrue(order.isCouponEnabled());
        assertEquals("b", order.getCoupon().getId());
        assertEquals(20, order.getPayAmount(), 0);
        assertEquals(30, order.getDiscountAmount(), 0);
        // Balance is dropped for a user whose auth has not passed; IOU credit below the amount
        // due is listed last, disabled.
        assertEquals(2, order.getPayWays().size());
        assertEquals(PayWayType.ALIPAY, order.getPayWays().get(0).getType());
        assertEquals(PayWayType.BAITIAO, order.getPayWays().get(1).getType());
        assertFalse(order.getPayWays().get(1).isEnabled());
        // The parse also writes the voucher number and the 20 still due into PaymentSession.
        assertEquals("v1", PaymentSession.getInstance(context).getVoucherNo());
        assertEquals(20, PaymentSession.getInstance(context).getPayAmount(), 0);
    }

    @Test
    public void couponWorthMoreThanThePriceCoversItAndWithoutACouponWayNothingIsOff() throws Exception {
        // With only the 60 coupon, it covers the whole 50: nothing is left to pay, the discount is
        // capped at the price, and no way is offered, not even ALIPAY.
        PaymentOrder covered = order("[{\"id\":\"c\",\"faceValue\":60,\"status\":1}]", "[{\"type\":\"COUPON\"},{\"type\":\"ALIPAY\"}]");
        assertTrue(covered.isCouponFullyCovered());
        assertEquals(0, covered.getPayAmount(), 0);
        assertEquals(50, covered.getDiscountAmount(), 0);
        assertTrue(covered.getPayWays().isEmpty());

        // Without a COUPON way the same coupon is not applied and all 50 is due; NEW_WAY reads as
        // an unknown type and is not offered, giving no available way and a null list rather than
        // an empty one.
        PaymentOrder noCouponWay = order("[{\"id\":\"c\",\"faceValue\":60,\"status\":1}]", "[{\"type\":\"NEW_WAY\"}]");
        assertFalse(noCouponWay.isCouponEnabled());
        assertEquals(50, noCouponWay.getPayAmount(), 0);
        assertTrue(noCouponWay.isNoPayWayAvailable());
        assertNull(noCouponWay.getPayWays());
    }
}
