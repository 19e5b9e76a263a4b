/*
 * Takes a receipt (gathering) from the host's entry point through a Verifone POS and checks that
 * it joins the receipts list. Setup registers the AnyPay activity with a filter for its call
 * action, so under the activity checks its intent resolves only as the test allows. Each test
 * opens GatheringActivity, waits for the third-party login to be logged by the server, and types
 * the amount on the on-screen keypad. The started activities are followed by hand: the POS pay
 * activity is opened from the gathering's result request, the POS answer is injected, and the
 * result is passed back to the gathering, which then starts the success page and, from its title
 * bar, the bills.
 */
package com.solnorix.plugin.wallet.activity.gathering;

import static com.solnorix.plugin.wallet.HostRun.await;
import static com.solnorix.plugin.wallet.HostRun.text;
import static com.solnorix.plugin.wallet.HostRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorix.plugin.wallet.HostRun;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.payment.payways.VerifonePosPayActivity;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The host opens GatheringActivity; the amount goes to /my/receiptPay.htm, the Verifone POS
 * (the UMS AnyPay app, answered here as a POS would) takes it, and the receipts list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class GatheringTest {

    /**
     * The component the Verifone pay activity must address, as the first test asserts.
     */
    private static final ComponentName ANY_PAY =
            new ComponentName("com.ums.tss.mastercontrol", "com.ums.anypay.AnyPay");

    @Rule
    public final HostRun host = HostRun.serving();

    @Before
    public void setUp() throws Exception {
        // With activity checks on, only registered activities can be started, so the AnyPay
        // activity and its action must be added here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(ANY_PAY);
        IntentFilter filter = new IntentFilter("com.ums.transcontroller.call");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(ANY_PAY, filter);
    }

    @Test
    public void aQrCodeReceiptPaidOnThePosShowsSuccessAndJoinsTheReceipts() throws Exception {
        // The X990 model makes the device count as a Verifone POS; the second test leaves the
        // model unset and is refused for it.
        ShadowBuild.setModel("X990");
        GatheringActivity gathering = openGathering();
        // Keys 6, 6, dot and 6 build the amount 66.6, and confirm then reveals the receipt-way
        // choices.
        type(gathering, R.id.btn_keyboard_6, R.id.btn_keyboard_6, R.id.btn_keyboard_dot,
                R.id.btn_keyboard_6, R.id.btn_keyboard_confirm);
        assertEquals("66.6", text(gathering, R.id.tv_amount));
        assertEquals(View.VISIBLE, gathering.findViewById(R.id.layout_receipt_way).getVisibility());

        gathering.findViewById(R.id.layout_receipt_by_qr_code).performClick();
        // The POS activity is started after the amount has been sent to the server, so the test
        // waits for it instead of reading it at once.
        await(() -> shadowOf(gathering).peekNextStartedActivityForResult() != null);
        IntentForResult pos = shadowOf(gathering).getNextStartedActivityForResult();
        assertEquals(1000, pos.requestCode);
        // Request code 1000 is the one under which the gathering later receives the POS result.
        VerifonePosPayActivity verifone = host.open(VerifonePosPayActivity.class, pos.intent);
        Intent anyPay = shadowOf(verifone).getNextStartedActivityForResult().intent;
        assertEquals(ANY_PAY, anyPay.getComponent());
        assertEquals("星河贸易收款", anyPay.getStringExtra("appName"));
        // transData is a JSON string whose expressNo comes from the server's answer to the amount,
        // and whose payWay is 1 for the QR-code receipt chosen here.
        JSONObject transData = new JSONObject(anyPay.getStringExtra("transData"));
        assertEquals("UMS8981001", transData.getString("expressNo"));
        assertEquals(1, transData.getInt("payWay"));

        // The POS app answers: paid.
        shadowOf(verifone).receiveResult(anyPay, Activity.RESULT_OK, new Intent().putExtra("result",
                "{\"transId\":\"派件签收\",\"transData\":{\"resCode\":\"00\",\"resDesc\":\"交易成功\"}}"));
        assertEquals(Activity.RESULT_OK, shadowOf(verifone).getResultCode());
        // The POS answer has resCode 00, so the Verifone activity returns RESULT_OK, and that
        // result is given to the gathering under its request intent.
        shadowOf(gathering).receiveResult(pos.intent, Activity.RESULT_OK, shadowOf(verifone).getResultIntent());

        GatheringSuccessActivity success = host.open(GatheringSuccessActivity.class,
                shadowOf(gathering).getNextStartedActivity());
        assertEquals("成功收款 66.60 元", text(success, R.id.tv_desc));
        // After a successful receipt the amount, shown as 66.60 on the success page, is reset to
        // 0.00.
        assertEquals("0.00", text(gathering, R.id.tv_amount));

        // The bills entry is found in the title bar by its text, as a view id is not used for it.
        findText(gathering.findViewById(R.id.title_bar), gathering.getString(R.string.gathering_bills)).performClick();
        GatheringBillsActivity bills = host.open(GatheringBillsActivity.class, shadowOf(gathering).getNextStartedActivity());
        // Three receipts means the new one joined the list; the total 222.10 leaves 155.50 for the
        // other two.
        await(() -> adapterCount(bills) == 3);
        assertEquals("累计收款 222.10 元", text(bills, R.id.tv_gathering_summary));
        // The newest receipt is the first row after the header, with a signed amount, the QR-code
        // remark and a success status.
        View newest = firstRow(bills);
        assertEquals("+66.60", ((TextView) newest.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("备注：扫码收款", ((TextView) newest.findViewById(R.id.tv_remarks)).getText().toString());
        assertEquals("收款成功", ((TextView) newest.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void aZeroAmountOrADeviceThatIsNoVerifonePosIsRefusedWithItsMessage() throws Exception {
        GatheringActivity gathering = openGathering();
        // A zero amount is refused with a toast and the receipt-way choices stay hidden.
        type(gathering, R.id.btn_keyboard_0, R.id.btn_keyboard_confirm);
        assertEquals(gathering.getString(R.string.please_input_amount_of_gathering), toast(gathering));
        assertEquals(View.GONE, gathering.findViewById(R.id.layout_receipt_way).getVisibility());

        type(gathering, R.id.btn_keyboard_1, R.id.btn_keyboard_2, R.id.btn_keyboard_confirm);
        // On a device that is not a Verifone POS, choosing the bank-card way only shows the
        // disabled toast and starts no activity.
        gathering.findViewById(R.id.layout_receipt_by_bank_card).performClick();
        await(() -> gathering.getString(R.string.verifone_pos_is_disable).equals(toast(gathering)));
        assertTrue(shadowOf(gathering).peekNextStartedActivityForResult() == null);
    }

    private GatheringActivity openGathering() {
        GatheringActivity gathering = host.open(GatheringActivity.class, "10001");
        // Waits until the server log shows the third-party login answered 200, so later requests
        // run with a logged-in session.
        await(() -> host.server().logLines().stream().anyMatch(line -> line.contains("loginByThirdPartyAllInOne.htm -> 200")));
        return gathering;
    }

    /**
     * Clicks each keypad button by id in the given order.
     */
    private static void type(Activity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    private static int adapterCount(GatheringBillsActivity bills) {
        ListView list = listOf(bills);
        // Counts only receipt rows: with one header and no footer, an adapter count of 4 means 3
        // receipts.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View firstRow(GatheringBillsActivity bills) {
        ListView list = listOf(bills);
        // Asks the adapter for the first position after the headers, which is the newest receipt's
        // row.
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    private static ListView listOf(GatheringBillsActivity bills) {
        return ((PullToRefreshListView) bills.findViewById(R.id.ptr_list)).getRefreshableView();
    }

    private static View findText(View view, String text) {
        // Searches depth first and returns the first TextView whose whole text equals the given
        // string, checking a view before its children.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // No match anywhere in the tree gives null.
        return null;
    }
}
