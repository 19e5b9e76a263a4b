/*
 * Drives the backlog of POS payments saved on the device: the home's count of pending ones, the
 * list it opens, and the re-notify of each through the POS app. Setup fakes a Selderix POS: the
 * device model, the installed POS package, and a database on external storage seeded with two
 * payments. Each test then plays the results along the chain of activities started for result:
 * home to list with request 1002, list to pay activity with request 1000, and pay activity to the
 * POS app's sale intent. The POS answer is injected on the pay activity, and its result is then
 * passed back to the list, and the list's result to the home, by hand in that order.
 */
package com.solnorix.plugin.wallet.activity;

import static com.solnorix.plugin.wallet.HostRun.await;
import static com.solnorix.plugin.wallet.HostRun.text;
import static com.solnorix.plugin.wallet.HostRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.solnorix.plugin.wallet.HostRun;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.payment.payways.SelderixPosPayActivity;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.payways.SelderixPosDb;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * On a Selderix POS (model SQ27 with the dahuaPos app installed) the home counts the payments
 * saved in SelderixPosDb; its row opens their list, and each is re-notified through the POS app's "dahuaPos.sale" intent, answered
 * here as the POS would.
 */
@RunWith(RobolectricTestRunner.class)
public class PosNotifyTest {

    /**
     * Package name under which the POS app is installed, also used to build the sale activity's
     * component.
     */
    private static final String POS_APP = "com.selderix.dahuapos";

    @Rule
    public final HostRun host = new HostRun();

    @Before
    public void setUp() {
        // The model and an installed POS package with version 30 make the device count as a
        // Selderix POS for the code under test.
        ShadowBuild.setModel("SQ27");
        PackageInfo pos = new PackageInfo();
        pos.packageName = POS_APP;
        pos.versionCode = 30;
        pos.versionName = "3.0";
        pos.applicationInfo = new ApplicationInfo();
        pos.applicationInfo.packageName = POS_APP;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pos);
        // With activity checks on, starting an intent that no installed activity resolves fails,
        // which the no-app test relies on and which is why installSaleApp must register the sale
        // activity first.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // The database file lies on external storage, as on the device (whose Android/data exists).
        File db = new File((String) ReflectionHelpers.getStaticField(SelderixPosDb.class, "dbPath"));
        // Creates the directories above the database's folder, as they exist on a device, and
        // deletes any database left by an earlier test, so each test starts with exactly the two
        // payments saved here.
        db.getParentFile().getParentFile().mkdirs();
        db.delete();
        SelderixPosDb.getInstance(RuntimeEnvironment.getApplication()).save("W2024030100001", "FI0001", 88.5);
        // Moves the clock five minutes between the saves so the two payments get different times;
        // the list shows the later one, W2024030100002, first, which is why row 1 holds
        // W2024030100001.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        SelderixPosDb.getInstance(RuntimeEnvironment.getApplication()).save("W2024030100002", "FI0002", 20);
    }

    /**
     * Registers an activity of the POS package with a default-category filter for the
     * "dahuaPos.sale" action, so the pay activity's sale intent resolves under the activity
     * checks.
     */
    private static void installSaleApp() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName sale = new ComponentName(POS_APP, POS_APP + ".SaleActivity");
        packages.addActivityIfNotPresent(sale);
        IntentFilter filter = new IntentFilter("dahuaPos.sale");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(sale, filter);
    }

    @Test
    public void aPaymentThePosConfirmsLeavesTheBacklog() throws Exception {
        installSaleApp();
        // Only this test needs the server, for the login that sets the session uid that the sale
        // intent carries.
        host.serve();
        WalletMainActivity home = host.open(WalletMainActivity.class, "10001");
        // The count comes from the two saved payments, so it reads 2 before anything is notified.
        assertEquals("您有2笔POS支付待通知", text(home.getWindow().getDecorView(), R.id.tv_pos_notify));
        // The employee number in the sale intent is the session uid, so the test waits for the
        // login to store M10001 before opening the list.
        await(() -> "M10001".equals(UserSession.getInstance(home).getUid()));
        home.findViewById(R.id.fl_pos_notify).performClick();
        IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        // Request code 1002 is the one the home later receives the list's result under, to refresh
        // its count.
        assertEquals(1002, open.requestCode);

        PosNotifyListActivity list = host.open(PosNotifyListActivity.class, open.intent);
        ListView rows = list.findViewById(R.id.lv_list);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("W2024030100001", text(row, R.id.tv_title));
        assertEquals("FI0001", text(row, R.id.tv_desc));
        // The amount 88.5 saved in setUp is shown with two decimals and the currency suffix, as
        // 88.50元.
        assertEquals("88.50元", text(row, R.id.tv_amount));

        IntentForResult pay = tap(list, 1);
        SelderixPosPayActivity payActivity = host.open(SelderixPosPayActivity.class, pay.intent);
        Intent sale = shadowOf(payActivity).getNextStartedActivityForResult().intent;
        assertEquals("dahuaPos.sale", sale.getAction());
        assertEquals("FI0001", sale.getStringExtra("waybillNum"));
        // The sale intent identifies the payment by its waybill number, FI0001, and the employee
        // by the session uid.
        assertEquals("M10001", sale.getStringExtra("employeeNum"));

        // The POS app answers: notified.
        shadowOf(payActivity).receiveResult(sale, Activity.RESULT_OK, new Intent().putExtra("status", "-1")
                .putExtra("RESULT", "{\"traceNo\":\"000731\",\"cardNo\":\"622202******1234\"}"));
        assertEquals(Activity.RESULT_OK, shadowOf(payActivity).getResultCode());
        // A status of "-1" means notified: the pay activity returns RESULT_OK and copies traceNo
        // from the POS's RESULT JSON into its own result.
        assertEquals("000731", shadowOf(payActivity).getResultIntent().getStringExtra("traceNo"));
        // The result must be handed to the list by hand, under the request intent it started, for
        // the list to react.
        shadowOf(list).receiveResult(pay.intent, Activity.RESULT_OK, shadowOf(payActivity).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // A confirmed payment leaves the list and the database, so one row remains and it is now
        // the other payment, at position 0.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("W2024030100002", text(rows.getAdapter().getView(0, null, rows), R.id.tv_title));
        // The list returns RESULT_OK, and the home recounts from the database when given it,
        // dropping the count from 2 to 1.
        shadowOf(home).receiveResult(open.intent, shadowOf(list).getResultCode(), null);
        assertEquals("您有1笔POS支付待通知", text(home.getWindow().getDecorView(), R.id.tv_pos_notify));
    }

    @Test
    public void aRetryAnswerOffersReNotifyAndOtherAnswersCancelWithThePosMessage() throws Exception {
        installSaleApp();
        PosNotifyListActivity list = host.open(PosNotifyListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PosNotifyListActivity.class));
        IntentForResult pay = tap(list, 0);
        SelderixPosPayActivity payActivity = host.open(SelderixPosPayActivity.class, pay.intent);
        Intent sale = shadowOf(payActivity).getNextStartedActivityForResult().intent;

        // Status "1" does not end the pay activity; it shows a dialog offering to notify again,
        // and the payment stays saved, so the count is still 2.
        shadowOf(payActivity).receiveResult(sale, Activity.RESULT_OK, new Intent().putExtra("status", "1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(payActivity.getString(R.string.selderix_re_notify), text(dialog.getWindow().getDecorView(), R.id.tv_message));
        assertEquals(2, SelderixPosDb.getInstance(list).count());
        dialog.findViewById(R.id.btn_right).performClick();
        // Tapping the right button of that dialog sends a new sale intent for the same payment,
        // FI0002 here, after the looper runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sale = shadowOf(payActivity).getNextStartedActivityForResult().intent;
        assertEquals("FI0002", sale.getStringExtra("waybillNum"));

        shadowOf(payActivity).receiveResult(sale, Activity.RESULT_OK, new Intent().putExtra("status", "3")
                .putExtra("RESULT", "{\"errCode\":\"E05\",\"msg\":\"交易已撤销\"}"));
        // Any other status cancels: the pay activity returns RESULT_CANCELED with the POS's
        // errCode as "code", and the list shows the POS's msg as a toast.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payActivity).getResultCode());
        assertEquals("E05", shadowOf(payActivity).getResultIntent().getStringExtra("code"));
        shadowOf(list).receiveResult(pay.intent, Activity.RESULT_CANCELED, shadowOf(payActivity).getResultIntent());
        assertEquals("交易已撤销", toast(list));
        // A cancelled notify keeps both payments in the database.
        assertEquals(2, SelderixPosDb.getInstance(list).count());
    }

    @Test
    public void withoutThePosAppTheListSaysSo() throws Exception {
        // No sale app is installed here, so the sale intent cannot start; the pay activity cancels
        // at once and the list shows the app-not-found string.
        PosNotifyListActivity list = host.open(PosNotifyListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PosNotifyListActivity.class));
        IntentForResult pay = tap(list, 0);
        SelderixPosPayActivity payActivity = host.open(SelderixPosPayActivity.class, pay.intent);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(payActivity).getResultCode());
        shadowOf(list).receiveResult(pay.intent, Activity.RESULT_CANCELED, shadowOf(payActivity).getResultIntent());
        assertEquals(list.getString(R.string.selderix_app_not_found), toast(list));
    }

    /**
     * Clicks a list row and returns the pay activity started for it, which must use request code
     * 1000; the list's result handling is keyed to that code.
     */
    private static IntentForResult tap(PosNotifyListActivity list, int position) {
        ListView rows = list.findViewById(R.id.lv_list);
        shadowOf(rows).performItemClick(position);
        IntentForResult pay = shadowOf(list).getNextStartedActivityForResult();
        assertNotNull(pay);
        assertEquals(1000, pay.requestCode);
        return pay;
    }
}
