/*
 * Drives the trade bills list and one bill's detail under Robolectric against the HostRun server,
 * reading rows and texts back from the views. openBills logs in through LoginTask and waits for
 * the first page or the empty view. rowCount, tapRow and pullUp then work on that same list, which
 * always holds a header and a footer entry, so an item's adapter position is its index plus one.
 * Tests change the server data before openBills, or the server address between pulls, so each load
 * sees the state they intend.
 */
package com.solnorix.plugin.wallet.activity;

import static com.solnorix.plugin.wallet.HostRun.await;
import static com.solnorix.plugin.wallet.HostRun.dialogTexts;
import static com.solnorix.plugin.wallet.HostRun.drag;
import static com.solnorix.plugin.wallet.HostRun.idleFor;
import static com.solnorix.plugin.wallet.HostRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.solnorix.plugin.wallet.HostRun;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.entity.UserInfo;
import com.solnorix.plugin.wallet.server.WalletServer;
import com.solnorix.plugin.wallet.task.LoginTask;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;
import com.zalvonix.wallet.http.callback.HttpCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The trade bills list (pages of 20) and one bill's detail, against the server replacement's
 * "trades" list (25 trades of M10001 in the data).
 */
@RunWith(RobolectricTestRunner.class)
public class BillJobTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own HostRun
     * rule.
     */
    @Rule
    public final HostRun host = HostRun.serving();
    /**
     * Set by openBills; rows, rowCount, tapRow and pullUp all read it, so openBills must run
     * first.
     */
    private BillListActivity bills;

    /**
     * The bills list of the host's session 10001, logged in as the home does, once its first page
     * or its empty view is shown.
     */
    private BillListActivity openBills() throws Exception {
        bills = host.open(BillListActivity.class, "10001");
        // A one-element array because the anonymous callback can only capture effectively final
        // locals; only a successful login sets it.
        final boolean[] loggedIn = {false};
        new LoginTask(bills, new HttpCallback<UserInfo>() {
            public void onSuccess(UserInfo data) {
                loggedIn[0] = true;
            }

            // Errors and failures leave loggedIn false, so the await below does not pass on them.
            public void onError(String errorCode, String errorMsg) {
            }

            public void onFailure(String errorMsg) {
            }
        }).execute();
        ListView list = rows();
        // Ready once logged in and either the empty view is set or the adapter holds more than its
        // header and footer (2 entries).
        await(() -> loggedIn[0] && (list.getEmptyView() != null || list.getAdapter().getCount() > 2));
        idleFor(100);
        return bills;
    }

    private ListView rows() {
        return ((PullToRefreshListView) bills.findViewById(R.id.ptr_list)).getRefreshableView();
    }

    /** Rows shown, without the list's own header and footer. */
    private int rowCount() {
        // Twenty bills make an adapter count of 22, so this returns 20; an empty list returns 0.
        return rows().getAdapter().getCount() - 2;
    }

    /** Taps the row of adapter item index and opens the detail it starts. */
    private BillDetailActivity tapRow(int index) throws Exception {
        ListView list = rows();
        // Position index + 1 skips the header; selecting it brings the row on screen so getChildAt
        // below can reach it.
        list.setSelection(index + 1);
        idleFor(100);
        Thread.sleep(1000);
        // Child views count from the first visible position: position 7 with first visible 3 is
        // child 4. The id passed equals the position.
        list.performItemClick(list.getChildAt(index + 1 - list.getFirstVisiblePosition()), index + 1, index + 1);
        // The click only records the started intent, so the detail is opened from it by hand.
        Intent detail = shadowOf(bills).getNextStartedActivity();
        assertEquals(BillDetailActivity.class.getName(), detail.getComponent().getClassName());
        return host.open(BillDetailActivity.class, detail);
    }

    /** Pulls up at the last row (the footer after it takes no selection). */
    private void pullUp(PullToRefreshListView ptr) {
        // getCount() - 2 is the last item row: with 25 items the count is 27, the footer sits at
        // 26 and the last row at 25.
        rows().setSelection(rows().getCount() - 2);
        idleFor(100);
        // A drag from y 700 up to 100 is the pull-up gesture at the list end.
        drag(ptr, 700, 100);
    }

    @Test
    public void theListPagesByTwentyAndARowOpensItsDetail() throws Exception {
        BillListActivity bills = openBills();
        // The first page holds 20 of the 25 trades.
        assertEquals(20, rowCount());
        List<String> first = texts(rows().getChildAt(1));
        // Texts 0, 2 and 3 of the first row are compared; text 1 is left unchecked.
        assertEquals(List.of("支付", "-88.00", "交易成功"), List.of(first.get(0), first.get(2), first.get(3)));

        // pull up at the end of the list while the network fails: nothing is added
        PullToRefreshListView ptr = (PullToRefreshListView) bills.findViewById(R.id.ptr_list);
        // Kept so the working address can be put back before the second pull.
        String server = System.getProperty(WalletServer.SERVER_PROPERTY);
        // Nothing listens on port 1 of loopback, so the page request fails.
        System.setProperty(WalletServer.SERVER_PROPERTY, "http://127.0.0.1:1");
        pullUp(ptr);
        // The refresh also ends on failure; the count staying at 20 shows nothing was appended.
        await(() -> !ptr.isRefreshing());
        assertEquals(20, rowCount());
        // pulled again once it is back, the same page comes: the last 5, and the all-loaded tip
        System.setProperty(WalletServer.SERVER_PROPERTY, server);
        pullUp(ptr);
        // 20 shown plus the last 5 gives 25.
        await(() -> rowCount() == 25);
        assertTrue(texts(bills).contains("已加载全部"));

        // item 2 is a transfer in: the payer line; item 5 a transfer out: the payee line
        List<String> in = texts(tapRow(2));
        assertTrue(in.toString(), in.containsAll(List.of("1200.00元", "普通转账", "付款方", "杭州云帆物流有限公司", "二月货款")));
        List<String> out = texts(tapRow(5));
        assertTrue(out.toString(), out.containsAll(List.of("650.00元", "收款方", "宁波晨光五金有限公司", "TX1708801200000")));
        // The transfer-out detail must not carry the payer label.
        assertFalse(out.contains("付款方"));
    }

    @Test
    public void noTradesShowTheEmptyViewAndNoBillShowsTheParamError() throws Exception {
        // Emptied in place before openBills, so the very first load finds no trades.
        JsonArray trades = host.server().state().list("trades");
        while (trades.size() > 0) {
            trades.remove(0);
        }
        BillListActivity bills = openBills();
        // Zero: only the header and footer remain.
        assertEquals(0, rowCount());
        assertTrue(texts(bills).contains("暂无账单记录"));

        // An intent with no extras reaches the detail without a bill, which shows the parameter
        // error dialog.
        host.open(BillDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), BillDetailActivity.class));
        assertTrue(dialogTexts().contains("页面参数错误"));
    }
}
