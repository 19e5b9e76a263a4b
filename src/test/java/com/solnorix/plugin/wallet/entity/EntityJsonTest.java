/*
 * Parses literal JSON through JsonUtils and the enum parsers into wallet entities and checks the
 * values callers act on. It covers the fallbacks for unknown codes, the enabled default of pay
 * ways, the password flag of a submitted pay way, and how submit info is written back with or
 * without a coupon. No server or Android runtime is involved.
 */
package com.solnorix.plugin.wallet.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solnorix.plugin.wallet.type.AuthStatus;
import com.solnorix.plugin.wallet.type.BillTradeType;
import com.solnorix.plugin.wallet.type.PayWayType;
import com.solnorix.plugin.wallet.type.WalletOrderStatus;
import com.zalvonix.wallet.http.util.JsonUtils;

import org.junit.Test;

import java.util.List;

/**
 * How server and host JSON becomes entities, where the screens and tasks switch or decide on the
 * result.
 */
public class EntityJsonTest {

    @Test
    public void authStatusParsesNamesAndFallsBackToNone() {
        // Matching ignores case, as init gives INIT; empty, null and any unlisted name all give
        // NONE.
        assertEquals(AuthStatus.PASS, AuthStatus.parseStatus("PASS"));
        assertEquals(AuthStatus.INIT, AuthStatus.parseStatus("init"));
        assertEquals(AuthStatus.NONE, AuthStatus.parseStatus(""));
        assertEquals(AuthStatus.NONE, AuthStatus.parseStatus(null));
        assertEquals(AuthStatus.NONE, AuthStatus.parseStatus("CHECKING"));
    }

    @Test
    public void unknownCodesReadAsUnknownAndPayWaysStartEnabled() {
        // Three ways: one with an account, one whose type is no known PayWayType, and one naming
        // its type by payWayCode instead of type, with enabled set false.
        List<PayWay> ways = JsonUtils.fromJson("[{\"type\":\"BALANCE\",\"account\":{\"available\":12.5}},"
                + "{\"type\":\"NEW_WAY\"},{\"payWayCode\":\"WXPAY\",\"enabled\":false}]",
                new TypeToken<List<PayWay>>() {
                }.getType());
        assertEquals(PayWayType.BALANCE, ways.get(0).getType());
        // enabled is absent here yet reads true, so a way is enabled unless its JSON says
        // otherwise.
        assertTrue(ways.get(0).isEnabled());
        assertEquals(12.5, ways.get(0).getAccount().getAvailable(), 0);
        assertEquals(PayWayType.UNKNOWN, ways.get(1).getType());
        // The payWayCode key alone is enough to set the type.
        assertEquals(PayWayType.WXPAY, ways.get(2).getType());
        assertFalse(ways.get(2).isEnabled());

        // Unknown status and tradeType codes become UNKNOWN instead of failing the parse.
        BillItem bill = JsonUtils.fromJson("{\"status\":\"LOST\",\"tradeType\":\"GIFT\"}", BillItem.class);
        assertEquals(WalletOrderStatus.UNKNOWN, bill.getStatus());
        assertEquals(BillTradeType.UNKNOWN, bill.getTradeType());
    }

    @Test
    public void passwordFromTheCardDialogIsNotAskedForAgain() {
        PayWay qpay = JsonUtils.fromJson("{\"id\":\"q1\",\"type\":\"BANKCARD_QPAY\",\"needPassword\":true,"
                + "\"needIdentifyCode\":true}", PayWay.class);
        SubmitPayWay submitPayWay = new SubmitPayWay(qpay);
        assertTrue(submitPayWay.isNeedPassword());
        // Once a password is set, isNeedPassword turns false while the identify code is still
        // required.
        submitPayWay.setPassword("123456");
        assertFalse(submitPayWay.isNeedPassword());
        assertTrue(submitPayWay.isNeedIdentifyCode());
        assertEquals(PayWayType.BANKCARD_QPAY, submitPayWay.getPayWayType());
    }

    @Test
    public void submitInfoGoesBackAsItCameWithTheSelectedCoupon() {
        SubmitInfo info = JsonUtils.fromJson("{\"orderId\":7,\"extra\":{\"a\":[1,2]}}", SubmitInfo.class);
        Coupon coupon = JsonUtils.fromJson("{\"id\":\"c9\",\"amount\":30}", Coupon.class);
        // The coupon is wrapped with the product id p1 and two more arguments; the sent JSON names
        // its id couponId and carries p1 as useProductId.
        info.setSelectedCoupon(new SubmitCoupon(coupon, "p1", "qr", 2));
        JsonObject sent = JsonParser.parseString(new SubmitComponents(info).toString()).getAsJsonObject()
                .getAsJsonObject("submitInfo");
        // orderId stays the number 7 and extra the same nested object, neither turned into a
        // string.
        assertEquals("7", sent.get("orderId").toString());
        assertEquals("{\"a\":[1,2]}", sent.get("extra").toString());
        assertEquals("c9", sent.getAsJsonObject("selectedCoupon").get("couponId").getAsString());
        assertEquals("p1", sent.getAsJsonObject("selectedCoupon").get("useProductId").getAsString());

        info.setSelectedCoupon(null);
        // A null coupon leaves the key out of the JSON entirely.
        assertFalse(JsonUtils.toJson(info).contains("selectedCoupon"));
    }
}
