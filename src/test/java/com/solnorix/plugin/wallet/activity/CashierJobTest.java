/*
 * Starts the cashier the way the host would, then follows it through method choice, coupon choice
 * and password entry to the result handed back to the host, checking both the screens and the
 * HostRun server's state afterward. Each test opens the cashier with host.cashier for a session
 * and a payment-params JSON and acts with choose, password and click. It then checks the result
 * with assertOkToTheHost and reads the server's members, trades, coupons and request log. Expected
 * balances follow from the class comment's data: 500.00 less 88.00 leaves 412.00.
 */
package com.solnorix.plugin.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnorix.plugin.wallet.HostRun;
import com.solnorix.plugin.wallet.PluginBridgeActivity;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.payment.CashierConsoleActivity;
import com.solnorix.plugin.wallet.activity.payment.SelectCouponActivity;
import com.solnorix.plugin.wallet.activity.payment.SetPasswordActivity;
import com.solnorix.plugin.wallet.dialog.ProgressDialog;
import com.solnorix.plugin.wallet.entity.PaymentParams;
import com.zalvonix.wallet.http.util.JsonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * The host opens the cashier through PluginBridgeActivity for order HO202403010001
 * (88.00); member M10005 has 500.00, pay password 246802, coupons CP5001 (10.00) and CP5002
 * (25.00) and one saved card; member M10006 (300.00) has no pay password yet.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierJobTest {

    /**
     * The smallest valid params; tests splice extra fields in by replacing its closing brace.
     */
    private static final String ORDER = "{\"outOrderNo\":\"HO202403010001\",\"source\":\"HOST\"}";

    /**
     * A new rule for every test, since JUnit builds a new instance per test method.
     */
    @Rule
    public final HostRun host = HostRun.serving();

    /**
     * A member's record in the server state, read after a payment to check its balance or pay
     * password.
     */
    private JsonObject member(String id) {
        return host.server().state().member(id);
    }

    /**
     * The bridge starts the cashier with request code 1001, and the result it passes back must
     * carry that code as origin_request_code.
     */
    private void assertOkToTheHost(String channel) {
        host.assertPaid(channel);
        assertEquals(1001, host.result().getIntExtra("origin_request_code", 0));
    }

    @Test
    public void theHostsOrderIsPaidWithTheBalanceAndThePassword() throws Exception {
        Activity cashier = host.cashier("10005", ORDER);
        assertTrue(cashier instanceof CashierConsoleActivity);
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("88.00元", "同城配送运费 杭州-宁波",
                "余额支付", "可用余额500.00元", "银行卡快捷支付")));
        // Three payment method rows for M10005; choose(0) picks the first, the balance.
        assertEquals(3, ((ListView) cashier.findViewById(R.id.lv_list)).getCount());

        host.choose(0);
        host.password("246802");

        assertOkToTheHost("BALANCE");
        // 500.00 - 88.00 = 412.00.
        assertEquals(412.0, member("M10005").get("balance").getAsDouble(), 0.001);
        // A payment appends a trade, so the newest one is the last in the list.
        JsonObject trade = host.server().state().list("trades").get(host.server().state().list("trades").size() - 1).getAsJsonObject();
        assertEquals("M10005", trade.get("member").getAsString());
        assertEquals("PAYMENT", trade.get("tradeType").getAsString());
        assertEquals(88.0, trade.get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void theLargestCouponComesFirstAndAnotherOneCanBeChosen() throws Exception {
        // Replacing "}" turns ORDER into the same object plus a couponList field; both coupons
        // have status 1.
        String coupons = ",\"couponList\":[{\"id\":\"CP5001\",\"faceValue\":10,\"status\":1},"
                + "{\"id\":\"CP5002\",\"faceValue\":25,\"status\":1}]}";
        host.cashier("10005", ORDER.replace("}", coupons));
        // The larger coupon is applied first: 88.00 - 25.00 = 63.00.
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("63.00元(已优惠25.00元)", "25.00元")));

        host.click(R.id.ll_coupon);
        assertTrue(host.top() instanceof SelectCouponActivity);
        // The first listed coupon is picked, and back on the cashier 10.00 is applied: 88.00 -
        // 10.00 = 78.00.
        host.choose(0);
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("78.00元(已优惠10.00元)", "10.00元")));

        // Back on the cashier, choose(0) picks the balance row.
        host.choose(0);
        host.password("246802");

        assertOkToTheHost("BALANCE");
        // 500.00 - 78.00 = 422.00.
        assertEquals(422.0, member("M10005").get("balance").getAsDouble(), 0.001);
        for (JsonElement coupon : host.server().state().list("coupons")) {
            String id = coupon.getAsJsonObject().get("id").getAsString();
            // Only the two coupons offered here are checked: CP5001 was spent and must be 2,
            // CP5002 stays 1.
            if (id.startsWith("CP500")) {
                assertEquals(id, id.equals("CP5001") ? 2 : 1, coupon.getAsJsonObject().get("status").getAsInt());
            }
        }
    }

    @Test
    public void paramsWithoutOrderNumberOrSourceAreRefused() {
        // The outOrderNo is left out.
        host.cashier("10005", "{\"source\":\"HOST\"}");
        assertTrue(host.texts().contains("订单号不能为空"));
        // Confirming the error closes the cashier; after 600 ms nothing is on top and the host
        // gets RESULT_CANCELED.
        host.click(R.id.btn_confirm);
        host.runFor(600);
        assertNull(host.top());
        assertEquals(Activity.RESULT_CANCELED, host.resultCode());

        // The source is left out this time.
        host.cashier("10005", "{\"outOrderNo\":\"HO202403010001\"}");
        assertTrue(host.texts().contains("订单来源不能为空"));
        host.close();

        // No params at all.
        host.cashier("10005", null);
        assertTrue(host.texts().contains("支付参数错误"));
    }

    @Test
    public void aParamBundleFromTheHostBecomesTheCashiersParams() {
        // Each extra maps to a PaymentParams field: couponJson to couponList, qrId, paymentScene,
        // and productPriceJson to the first coupon product.
        Bundle extras = new Bundle();
        extras.putString("couponJson", "[{\"id\":\"CP5001\",\"faceValue\":10,\"status\":1}]");
        extras.putString("qrId", "QR9");
        extras.putInt("paymentScene", 3);
        extras.putString("productPriceJson", "[{\"id\":\"G1\",\"price\":88}]");
        // voucherId becomes the outOrderNo checked below.
        Bundle param = new Bundle();
        param.putString("voucherId", "HO202403010001");
        param.putString("source", "HOST");
        param.putBundle("extras", extras);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginBridgeActivity.class)
                .putExtra("sid", "10005").putExtra("st", "st-10005")
                .putExtra("start_mode", "start_payment").putExtra("param", param)
                .putExtra("pay_params", "{}");
        // The pay_params extra is only "{}", so every field checked below comes from the param
        // bundle.
        PluginBridgeActivity bridge = host.open(PluginBridgeActivity.class, intent);

        // The bridge forwards to the cashier for a result with code 1001; its params are read back
        // from the started intent without running the cashier.
        ShadowActivity.IntentForResult cashier = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals(1001, cashier.requestCode);
        PaymentParams params = JsonUtils.fromJson(cashier.intent.getStringExtra("pay_params"), PaymentParams.class);
        assertEquals("HO202403010001", params.getOutOrderNo());
        assertEquals("HOST", params.getSource());
        assertEquals("CP5001", params.getCouponList().get(0).getId());
        assertEquals("QR9", params.getQrId());
        assertEquals(3, params.getPaymentScene());
        assertEquals("G1", params.getFirstCouponProduct().getId());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageThenTheRightOnePays() throws Exception {
        host.cashier("10005", ORDER);
        host.choose(0);
        // A wrong password for M10005.
        host.password("111111");

        assertTrue(host.top() instanceof CashierConsoleActivity);
        // The server's message is shown after the method name, and the cashier stays on top.
        assertTrue(host.texts().toString(), host.texts().contains("余额支付：支付密码错误，请重新输入"));
        // No progress dialog is left showing after the error.
        assertTrue(HostRun.shownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog));
        // The refused payment leaves the balance unchanged.
        assertEquals(500.0, member("M10005").get("balance").getAsDouble(), 0.001);

        host.choose(0);
        host.password("246802");
        assertOkToTheHost("BALANCE");
        assertEquals(412.0, member("M10005").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void aSavedCardPaymentIsProcessedThenPolledUntilSuccess() throws Exception {
        host.cashier("10005", ORDER);
        // choose(1) picks the saved card row.
        host.choose(1);
        assertTrue(host.texts().toString(), host.texts().contains("招商银行 储蓄卡(5678)"));
        host.password("246802");
        // DoPayActivity polls the order status 1 s after PROCESS
        host.runFor(1500);

        assertOkToTheHost("QPAY");
        // The request log shows the pay call answered PROCESS and a later trade query answered
        // SUCCESS.
        assertTrue(host.server().logLines().stream().anyMatch(line -> line.startsWith("/mwallet/my/payV2.htm -> 200")
                && line.contains("\"actionType\":\"PROCESS\"")));
        assertTrue(host.server().logLines().stream().anyMatch(line -> line.startsWith("/mwallet/my/tradeQueryV2.htm -> 200")
                && line.contains("\"status\":\"SUCCESS\"")));
        // A card payment leaves the balance untouched.
        assertEquals(500.0, member("M10005").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void aMemberWithoutPasswordSetsOneThenPays() throws Exception {
        host.cashier("10006", ORDER);
        host.choose(0);
        assertTrue(host.texts().contains("使用该支付方式需要先设置支付密码"));
        // The prompt's right button leads on to setting a password.
        host.click(R.id.btn_right);
        host.runFor(600);
        assertTrue(host.top() instanceof SetPasswordActivity);
        // The new password is entered twice; after the second entry the server holds it.
        host.password("135246");
        assertTrue(host.texts().contains("请再次输入支付密码"));
        host.password("135246");
        assertEquals("135246", member("M10006").get("payPassword").getAsString());

        // The third entry pays the pending balance payment with the new password.
        host.password("135246");
        assertOkToTheHost("BALANCE");
        // 300.00 - 88.00 = 212.00.
        assertEquals(212.0, member("M10006").get("balance").getAsDouble(), 0.001);
    }
}
