/*
 * Pays host order HO202403010003 (66.00) from the cashier, either with the member's IOU credit or
 * through an outside channel, and checks the order and credit on the server. The host rule drives
 * the screens: cashier opens the order for user 10001, choose picks a pay way by its position in
 * the order's list, and the other helpers click, type, read texts or answer the outside activity
 * that was started. The IOU tests cover the SMS and password flow, a wrong code and a network
 * failure, each ending either paid, with the credit reduced, or back on the IOU page with the
 * credit unchanged. The channel tests cover SDK ways answering unpaid, the bank form whose notify
 * URL pays the order, and the POS app's success.
 */
package com.solnorix.plugin.wallet.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.solnorix.plugin.wallet.HostRun;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.payment.iou.IouPayActivity;
import com.solnorix.plugin.wallet.activity.payment.iou.IouPayIdentifyCodeActivity;
import com.solnorix.plugin.wallet.activity.payment.payways.TestBankPayActivity;
import com.solnorix.plugin.wallet.entity.PayWay;
import com.solnorix.plugin.wallet.entity.SubmitPayWay;
import com.solnorix.plugin.wallet.server.WalletServer;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;
import com.zalvonix.wallet.http.util.JsonUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Member M10001 (pay password 135790, IOU credit 32000.00) pays order HO202403010003
 * (66.00) with IOU credit, or hands it to an outside channel: the payment SDKs (their stand-ins
 * answer unpaid), the bank's form page, or the POS app (answered here as the POS would).
 */
@RunWith(RobolectricTestRunner.class)
public class IouAndChannelPayTest {

    /** 66.00; ways: IOU, quick-pay card, Alipay, Payeco, e-bank (FORM), POS, WeChat. */
    private static final String ORDER = "{\"outOrderNo\":\"HO202403010003\",\"source\":\"HOST\"}";

    @Rule
    public final HostRun host = HostRun.serving();

    /**
     * Reads the member's remaining IOU credit from the server state, which is how the tests tell a
     * paid IOU from a refused one.
     */
    private double credit() {
        return host.server().state().section("iou").getAsJsonObject("M10001").get("residueCredit").getAsDouble();
    }

    @Test
    public void anIouProductIsPaidWithThePasswordAndTheSmsCode() throws Exception {
        host.cashier("10001", ORDER);
        host.choose(0);
        host.assertOn(IouPayActivity.class);
        // The interest lines follow from the 66.00 amount: 66 × 0.05% = 0.033 shown as 0.03 a day,
        // and 66 × 1.50% = 0.99 a month.
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of(
                "白条30天", "日利率", "0.05%", "每日应还利息0.03元", "白条分3期", "月利率", "1.50%", "每月应还利息0.99元")));

        host.click(R.id.btn_pay);
        // The pay password comes before the SMS step for this product; the code page opens only
        // after it.
        host.password("135790");
        host.assertOn(IouPayIdentifyCodeActivity.class);
        assertTrue(host.shows("验证码已通过短信发送至138****8000"));
        // Types the SMS code logged for the iou request to the member's phone.
        host.enter(R.id.et_identify_code, host.code("iou 13800138000"));
        host.click(R.id.btn_pay);

        host.assertPaid("BAITIAO");
        // Paying the order takes its amount from the credit: 32000.00 - 66.00 = 31934.00.
        assertEquals(31934.0, credit(), 0.001);
        assertEquals("SUCCESS", host.order("HO202403010003").get("status").getAsString());
    }

    @Test
    public void aWrongIouCodeIsRefusedAndAProductWithoutSmsPaysWithThePasswordAlone() throws Exception {
        host.cashier("10001", ORDER);
        host.choose(0);
        host.click(R.id.btn_pay);
        host.password("135790");
        String code = host.code("iou 13800138000");
        // Types a code that always differs from the real one: 000000, or 111111 when 000000
        // happens to be the real code.
        host.enter(R.id.et_identify_code, code.equals("000000") ? "111111" : "000000");
        host.click(R.id.btn_pay);
        host.assertOn(IouPayActivity.class);
        assertTrue(host.texts().toString(), host.shows("白条支付：短信验证码错误"));
        assertEquals(32000.0, credit(), 0.001);

        // the list's first row is its pull-to-refresh header
        ListView products = ((PullToRefreshListView) host.top().findViewById(R.id.ptr_list)).getRefreshableView();
        // Position 0 is the pull-to-refresh header, so position 2 is the second product, the one
        // paid with the password alone.
        products.performItemClick(null, 2, 2);
        host.runFor(1000);
        host.click(R.id.btn_pay);
        host.password("135790");

        host.assertPaid("BAITIAO");
        assertEquals(31934.0, credit(), 0.001);
    }

    @Test
    public void aNetworkFailureAtTheSmsCheckOrAtTheSubmissionComesBackToTheIouPage() throws Exception {
        host.cashier("10001", ORDER);
        host.choose(0);
        String server = System.getProperty(WalletServer.SERVER_PROPERTY);
        // Points the app's server at port 1 on the local host, where the connection fails, so both
        // the SMS check and the submission hit a network error.
        System.setProperty(WalletServer.SERVER_PROPERTY, "http://127.0.0.1:1");
        host.click(R.id.btn_pay);
        host.password("135790");
        host.assertOn(IouPayActivity.class);
        assertTrue(host.texts().toString(), host.shows("白条支付：网络连接失败，请检查网络设置"));

        // the product without SMS submits the payment at once
        ListView products = ((PullToRefreshListView) host.top().findViewById(R.id.ptr_list)).getRefreshableView();
        products.performItemClick(null, 2, 2);
        host.runFor(1000);
        host.click(R.id.btn_pay);
        host.password("135790");
        host.assertOn(IouPayActivity.class);
        assertTrue(host.texts().toString(), host.shows("白条支付：网络连接失败，请检查网络设置"));
        // Restores the server address before the credit check, which reads the server state
        // directly.
        System.setProperty(WalletServer.SERVER_PROPERTY, server);
        // Neither failed attempt reached the server, so the credit is still the full 32000.00.
        assertEquals(32000.0, credit(), 0.001);
    }

    @Test
    public void alipayPayecoAndWeChatAnswerUnpaidAndTheCashierShowsTheFailure() throws Exception {
        Activity cashier = host.cashier("10001", ORDER);
        // Positions follow the order's list of ways: 2 is Alipay, 3 Payeco, 4 the e-bank form, 5
        // the POS.
        host.choose(2);
        assertTrue(host.texts().toString(), host.shows("支付宝：订单支付失败"));
        host.runFor(1000);
        host.choose(3);
        assertTrue(host.texts().toString(), host.shows("易联支付：交易失败"));

        // WeChat is offered only where the host app has a WeChat app id, which none has here; the
        // cashier hands such a way to DoPay like this.
        SubmitPayWay weiXin = new SubmitPayWay(JsonUtils.fromJson(
                "{\"id\":\"PW_WXPAY\",\"type\":\"WXPAY\",\"name\":\"微信支付\",\"channel\":\"WXPAY\"}", PayWay.class));
        // Starts the pay activity directly with a WXPAY way, with the request code the cashier's
        // result handling uses.
        DoPayActivity.start(cashier, weiXin, 1000);
        host.settle();
        assertTrue(host.texts().toString(), host.shows("微信支付：微信支付失败"));

        host.assertOn(CashierConsoleActivity.class);
        // After all three failures the cashier is still shown and the order is still unpaid.
        assertEquals("WAIT_PAY", host.order("HO202403010003").get("status").getAsString());
    }

    @Test
    public void theBankFormIsLoadedAndItsNotifyUrlPaysTheOrder() throws Exception {
        host.cashier("10001", ORDER);
        host.choose(4);
        host.assertOn(TestBankPayActivity.class);
        WebView web = (WebView) ((ViewGroup) host.top().findViewById(R.id.ll_main)).getChildAt(0);
        // The bank page is loaded as data into the WebView that is the first child of ll_main, and
        // it holds the form with id frmBankID.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<form id=\"frmBankID\""));

        // The page submits the form, as its script does on load; the bank then opens the notify URL.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(action.find());
        StringBuilder form = new StringBuilder();
        Matcher field = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page);
        while (field.find()) {
            // Joins the form's name and value pairs in page order: fields a=1 and b=2 give
            // a=1&b=2.
            form.append(form.length() == 0 ? "" : "&").append(field.group(1)).append('=').append(field.group(2));
        }
        // Posting the form to its action stands for the bank's notify call, and the server must
        // answer OK.
        assertEquals("OK", post(action.group(1), form.toString()));
        // Loading the action URL in the WebView is what makes the pay activity check the order and
        // report it paid.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, action.group(1));
        host.runFor(1500);

        host.assertPaid("EBANK");
        assertEquals("SUCCESS", host.order("HO202403010003").get("status").getAsString());
    }

    @Test
    public void onAVerifonePosThePosAppTakesTheOrderAndItsSuccessPays() throws Exception {
        ShadowBuild.setModel("X990");
        host.cashier("10001", ORDER);
        host.choose(5);
        // The first outside activity started is the AnyPay one, since the X990 model makes the
        // device a Verifone POS.
        IntentForResult pos = host.outside().get(0);
        assertEquals("com.ums.anypay.AnyPay", pos.intent.getComponent().getClassName());
        String voucherNo = host.order("HO202403010003").get("tradeVoucherNo").getAsString();
        // The POS is sent the order's trade voucher number as expressNo, so its answer can be
        // matched to this order.
        assertEquals(voucherNo, new JSONObject(pos.intent.getStringExtra("transData")).getString("expressNo"));

        host.answer(Activity.RESULT_OK, new Intent().putExtra("result",
                "{\"transId\":\"派件签收\",\"transData\":{\"resCode\":\"00\",\"resDesc\":\"交易成功\"}}"));
        host.runFor(1500);
        // the bank has not confirmed the POS payment yet: DoPay says it is being processed
        assertTrue(host.texts().toString(), host.shows("支付结果确认中，请稍后在账单中查看"));
        // Even while the result shows as being confirmed, confirming the dialog ends in the paid
        // state for the POS channel.
        host.click(R.id.btn_confirm);

        host.assertPaid("UROVOPOS");
    }

    /**
     * Sends the form body as a UTF-8 POST and returns the whole response body as text.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, so a failed notify fails the test instead of
        // returning a body.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
