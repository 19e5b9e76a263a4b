package com.solnorix.plugin.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.entity.UserInfo;
import com.solnorix.plugin.wallet.server.WalletServer;
import com.solnorix.plugin.wallet.task.LoginTask;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;
import com.zalvonix.wallet.http.callback.HttpCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * J6: the trade bills list (pages of 20) and one bill's detail, against the server replacement's
 * "trades" list (25 trades of M10001 in the data).
 */
@RunWith(RobolectricTestRunner.class)
public class BillJobTest {

    private WalletServer server;
    private ActivityController<BillListActivity> controller;
    private final List<ActivityController<BillDetailActivity>> details = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = WalletServer.start();
    }

    @After
    public void stopServer() {
        for (ActivityController<BillDetailActivity> detail : details) {
            detail.destroy();
        }
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
        System.clearProperty(WalletServer.SERVER_PROPERTY);
    }

    /**
     * The bills list of the host's session 10001, logged in as the home does, once its first page
     * or its empty view is shown.
     */
    private BillListActivity openBills() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillListActivity.class)
                .putExtra("sid", "10001").putExtra("st", "st-10001");
        controller = Robolectric.buildActivity(BillListActivity.class, intent).setup();
        final boolean[] loggedIn = {false};
        new LoginTask(controller.get(), new HttpCallback<UserInfo>() {
            public void onSuccess(UserInfo data) {
                loggedIn[0] = true;
            }

            public void onError(String errorCode, String errorMsg) {
            }

            public void onFailure(String errorMsg) {
            }
        }).execute();
        ListView list = rows();
        Screens.await(() -> loggedIn[0] && (list.getEmptyView() != null || list.getAdapter().getCount() > 2));
        Screens.idleFor(100);
        return controller.get();
    }

    private ListView rows() {
        return ((PullToRefreshListView) controller.get().findViewById(R.id.ptr_list)).getRefreshableView();
    }

    /** Rows shown, without the list's own header and footer. */
    private int rowCount() {
        return rows().getAdapter().getCount() - 2;
    }

    /** Taps the row of adapter item index and opens the detail it starts. */
    private BillDetailActivity tapRow(int index) throws Exception {
        ListView list = rows();
        list.setSelection(index + 1);
        Screens.idleFor(100);
        Thread.sleep(1000);
        list.performItemClick(list.getChildAt(index + 1 - list.getFirstVisiblePosition()), index + 1, index + 1);
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BillDetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail(detail);
    }

    private BillDetailActivity detail(Intent intent) {
        details.add(Robolectric.buildActivity(BillDetailActivity.class, intent).setup());
        return details.get(details.size() - 1).get();
    }

    @Test
    public void theListPagesByTwentyAndARowOpensItsDetail() throws Exception {
        BillListActivity bills = openBills();
        assertEquals(20, rowCount());
        List<String> first = Screens.texts(rows().getChildAt(1));
        assertEquals(List.of("支付", "-88.00", "交易成功"), List.of(first.get(0), first.get(2), first.get(3)));

        // pull up at the end of the list: the last 5 follow, and the all-loaded tip
        PullToRefreshListView ptr = (PullToRefreshListView) bills.findViewById(R.id.ptr_list);
        // the last row (the footer after it takes no selection)
        rows().setSelection(rows().getCount() - 2);
        Screens.idleFor(100);
        Screens.drag(ptr, 700, 100);
        Screens.await(() -> rowCount() == 25);
        assertTrue(Screens.texts(bills.getWindow().getDecorView()).contains("已加载全部"));

        // item 2 is a transfer in: the payer line; item 5 a transfer out: the payee line
        List<String> in = Screens.texts(tapRow(2).getWindow().getDecorView());
        assertTrue(in.toString(), in.containsAll(List.of("1200.00元", "普通转账", "付款方", "杭州云帆物流有限公司", "二月货款")));
        List<String> out = Screens.texts(tapRow(5).getWindow().getDecorView());
        assertTrue(out.toString(), out.containsAll(List.of("650.00元", "收款方", "宁波晨光五金有限公司", "TX1708801200000")));
        assertFalse(out.contains("付款方"));
    }

    @Test
    public void noTradesShowTheEmptyViewAndNoBillShowsTheParamError() throws Exception {
        JsonArray trades = server.state().list("trades");
        while (trades.size() > 0) {
            trades.remove(0);
        }
        BillListActivity bills = openBills();
        assertEquals(0, rowCount());
        assertTrue(Screens.texts(bills.getWindow().getDecorView()).contains("暂无账单记录"));

        detail(new Intent(RuntimeEnvironment.getApplication(), BillDetailActivity.class));
        assertTrue(Screens.dialogTexts().contains("页面参数错误"));
    }
}
