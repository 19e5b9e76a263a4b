package com.solnorix.plugin.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.payment.payways.SelderixPosPayActivity;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.payways.SelderixPosDb;
import com.solnorix.plugin.wallet.server.WalletServer;
import com.solnorix.plugin.wallet.view.ToastView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J8: on a Selderix POS (model SQ27 with the dahuaPos app installed) the home counts the payments
 * saved in SelderixPosDb; its row opens their list, and each is re-notified through the POS app's "dahuaPos.sale" intent, answered
 * here as the POS would.
 */
@RunWith(RobolectricTestRunner.class)
public class PosNotifyTest {

    private static final String POS_APP = "com.selderix.dahuapos";

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private WalletServer server;

    @Before
    public void setUp() {
        ShadowBuild.setModel("SQ27");
        PackageInfo pos = new PackageInfo();
        pos.packageName = POS_APP;
        pos.versionCode = 30;
        pos.versionName = "3.0";
        pos.applicationInfo = new ApplicationInfo();
        pos.applicationInfo.packageName = POS_APP;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pos);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // The database file lies on external storage, as on the device (whose Android/data exists).
        ReflectionHelpers.setStaticField(SelderixPosDb.class, "instance", null);
        File db = new File((String) ReflectionHelpers.getStaticField(SelderixPosDb.class, "dbPath"));
        db.getParentFile().getParentFile().mkdirs();
        db.delete();
        SelderixPosDb.getInstance(RuntimeEnvironment.getApplication()).save("W2024030100001", "FI0001", 88.5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        SelderixPosDb.getInstance(RuntimeEnvironment.getApplication()).save("W2024030100002", "FI0002", 20);
    }

    @After
    public void tearDown() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).destroy();
        }
        if (server != null) {
            server.stop();
            System.clearProperty(WalletServer.SERVER_PROPERTY);
        }
    }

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
        server = WalletServer.start();
        WalletMainActivity home = start(WalletMainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WalletMainActivity.class).putExtra("sid", "10001").putExtra("st", "st-10001"));
        assertEquals("您有2笔POS支付待通知", text(home.getWindow().getDecorView(), R.id.tv_pos_notify));
        waitFor(() -> "M10001".equals(UserSession.getInstance(home).getUid()));
        home.findViewById(R.id.fl_pos_notify).performClick();
        IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1002, open.requestCode);

        PosNotifyListActivity list = start(PosNotifyListActivity.class, open.intent);
        ListView rows = list.findViewById(R.id.lv_list);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("W2024030100001", text(row, R.id.tv_title));
        assertEquals("FI0001", text(row, R.id.tv_desc));
        assertEquals("88.50元", text(row, R.id.tv_amount));

        IntentForResult pay = tap(list, 1);
        SelderixPosPayActivity payActivity = start(SelderixPosPayActivity.class, pay.intent);
        Intent sale = shadowOf(payActivity).getNextStartedActivityForResult().intent;
        assertEquals("dahuaPos.sale", sale.getAction());
        assertEquals("FI0001", sale.getStringExtra("waybillNum"));
        assertEquals("M10001", sale.getStringExtra("employeeNum"));

        // The POS app answers: notified.
        shadowOf(payActivity).receiveResult(sale, Activity.RESULT_OK, new Intent().putExtra("status", "-1")
                .putExtra("RESULT", "{\"traceNo\":\"000731\",\"cardNo\":\"622202******1234\"}"));
        assertEquals(Activity.RESULT_OK, shadowOf(payActivity).getResultCode());
        assertEquals("000731", shadowOf(payActivity).getResultIntent().getStringExtra("traceNo"));
        shadowOf(list).receiveResult(pay.intent, Activity.RESULT_OK, shadowOf(payActivity).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("W2024030100002", text(rows.getAdapter().getView(0, null, rows), R.id.tv_title));
        shadowOf(home).receiveResult(open.intent, shadowOf(list).getResultCode(), null);
        assertEquals("您有1笔POS支付待通知", text(home.getWindow().getDecorView(), R.id.tv_pos_notify));
    }

    @Test
    public void aRetryAnswerOffersReNotifyAndOtherAnswersCancelWithThePosMessage() throws Exception {
        installSaleApp();
        PosNotifyListActivity list = start(PosNotifyListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PosNotifyListActivity.class));
        IntentForResult pay = tap(list, 0);
        SelderixPosPayActivity payActivity = start(SelderixPosPayActivity.class, pay.intent);
        Intent sale = shadowOf(payActivity).getNextStartedActivityForResult().intent;

        shadowOf(payActivity).receiveResult(sale, Activity.RESULT_OK, new Intent().putExtra("status", "1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(payActivity.getString(R.string.selderix_re_notify), text(dialog.getWindow().getDecorView(), R.id.tv_message));
        assertEquals(2, SelderixPosDb.getInstance(list).count());
        dialog.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sale = shadowOf(payActivity).getNextStartedActivityForResult().intent;
        assertEquals("FI0002", sale.getStringExtra("waybillNum"));

        shadowOf(payActivity).receiveResult(sale, Activity.RESULT_OK, new Intent().putExtra("status", "3")
                .putExtra("RESULT", "{\"errCode\":\"E05\",\"msg\":\"交易已撤销\"}"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payActivity).getResultCode());
        assertEquals("E05", shadowOf(payActivity).getResultIntent().getStringExtra("code"));
        shadowOf(list).receiveResult(pay.intent, Activity.RESULT_CANCELED, shadowOf(payActivity).getResultIntent());
        assertEquals("交易已撤销", tip(list));
        assertEquals(2, SelderixPosDb.getInstance(list).count());
    }

    @Test
    public void withoutThePosAppTheListSaysSo() throws Exception {
        PosNotifyListActivity list = start(PosNotifyListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PosNotifyListActivity.class));
        IntentForResult pay = tap(list, 0);
        SelderixPosPayActivity payActivity = start(SelderixPosPayActivity.class, pay.intent);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(payActivity).getResultCode());
        shadowOf(list).receiveResult(pay.intent, Activity.RESULT_CANCELED, shadowOf(payActivity).getResultIntent());
        assertEquals(list.getString(R.string.selderix_app_not_found), tip(list));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("waited in vain", done.getAsBoolean());
    }

    private static IntentForResult tap(PosNotifyListActivity list, int position) {
        ListView rows = list.findViewById(R.id.lv_list);
        shadowOf(rows).performItemClick(position);
        IntentForResult pay = shadowOf(list).getNextStartedActivityForResult();
        assertNotNull(pay);
        assertEquals(1000, pay.requestCode);
        return pay;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The visible tip of a screen (BaseActivity's ToastView), or null. */
    private static String tip(Activity activity) {
        View toast = find(activity.getWindow().getDecorView());
        return toast == null || toast.getVisibility() != View.VISIBLE ? null
                : ((TextView) ((ViewGroup) toast).getChildAt(0)).getText().toString();
    }

    private static View find(View view) {
        if (view instanceof ToastView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
