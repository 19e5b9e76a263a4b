/*
 * Walks the IOU screens under Robolectric against the HostRun server: the home's IOU row, the main
 * credit screen, the bills in three tabs, one bill's records and its breakdown. Each screen is
 * opened from the intent the previous one started, through host.next or the recorded intent, so
 * the flow runs as a user would drive it. tab, rows and records read a screen's pull-to-refresh
 * list, and rows always subtracts the header and footer entries. Expected amounts come from the
 * class comment's data, for example 7000 + 5000 = 12000 to repay on bills.
 */
package com.solnorix.plugin.wallet.activity;

import static com.solnorix.plugin.wallet.HostRun.await;
import static com.solnorix.plugin.wallet.HostRun.drag;
import static com.solnorix.plugin.wallet.HostRun.idleFor;
import static com.solnorix.plugin.wallet.HostRun.text;
import static com.solnorix.plugin.wallet.HostRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solnorix.host.web.HostWebPage;
import com.solnorix.plugin.iou.activity.IouMainActivity;
import com.solnorix.plugin.iou.activity.bill.IouBillsActivity;
import com.solnorix.plugin.iou.activity.bill.IouUnsettledBillsActivity;
import com.solnorix.plugin.iou.activity.bill.IouUnsettledBillsDetailActivity;
import com.solnorix.plugin.iou.config.IouConfig;
import com.solnorix.plugin.iou.entity.IouBillsItem;
import com.solnorix.plugin.wallet.HostRun;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * The home's IOU row, the IOU main screen, the bills in three tabs, a bill's records and its
 * breakdown, against the server replacement's "iou", "iouBills" and "iouConsumes" of M10001
 * (credit 50000, 32000 left; 22 bills: 2 to repay of 7000 and 5000, one repaid with the bank of
 * 2500, 19 settled; 3500 not yet billed).
 */
@RunWith(RobolectricTestRunner.class)
public class IouJobTest {

    /**
     * JUnit builds a new test instance per method, so each test gets its own rule.
     */
    @Rule
    public final HostRun host = HostRun.serving();

    /** The list of the bills tab of this type. */
    private static PullToRefreshListView tab(IouBillsActivity bills, String type) {
        // Matches on the fragment's type argument, such as WAIT, ALL or FINISH; the fragment's
        // view must already be created.
        for (Fragment fragment : bills.getSupportFragmentManager().getFragments()) {
            if (type.equals(fragment.getArguments().getString("type"))) {
                return (PullToRefreshListView) fragment.getView().findViewById(R.id.ptr_list);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** Rows shown, without the list's own header and footer. */
    private static int rows(ListView list) {
        // Adapter count less the header and footer.
        return list.getAdapter().getCount() - 2;
    }

    private static ListView records(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.ptr_list)).getRefreshableView();
    }

    @Test
    public void theHomeIouRowOpensCreditAndWaitingBillsWithTheirRecordsAndBreakdown() throws Exception {
        WalletMainActivity home = host.open(WalletMainActivity.class, "10001");
        // 12000.00 is the two bills to repay, 7000 + 5000.
        await(() -> text(home, R.id.tv_iou_status).contains("12000.00"));
        home.findViewById(R.id.rl_truck_iou).performClick();
        // The home starts the IOU screen for a result with request code 1001.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);

        IouMainActivity main = host.open(IouMainActivity.class, started.intent);
        // Waits for both the credit load and the bills load.
        await(() -> text(main, R.id.tv_left_credit).length() > 0 && text(main, R.id.tv_bills).length() > 0);
        // 15500.00 to repay is the 12000.00 on bills plus the 3500.00 not yet billed; 2500.00 is
        // the bill being repaid with the bank.
        assertEquals(List.of("50000.00", "32000.00", "15500.00", "2500.00", "含逾期账单，请尽快还款", "12000.00元", "3500.00元"),
                List.of(text(main, R.id.tv_my_credit), text(main, R.id.tv_left_credit), text(main, R.id.tv_wait_repay),
                        text(main, R.id.tv_repaying), text(main, R.id.tv_total_should_repay), text(main, R.id.tv_bills),
                        text(main, R.id.tv_unsettled_bills)));
        // By now the IOU screen has set RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        main.findViewById(R.id.btn_repay).performClick();
        // Repay opens the repay URL in the host web page; only the last opened URL is compared.
        assertEquals(IouConfig.getRepayUrl(), HostWebPage.getOpened().get(HostWebPage.getOpened().size() - 1));

        // the amount to repay opens the WAIT tab: the two bills to repay, newest first, and repay
        main.findViewById(R.id.rl_wait_repay).performClick();
        IouBillsActivity bills = host.next(main, IouBillsActivity.class);
        ListView wait = tab(bills, "WAIT").getRefreshableView();
        await(() -> rows(wait) == 2);
        idleFor(100);
        // Children 1 and 2 are the two items after the header; the February bill comes before
        // January.
        assertEquals(List.of("2024年02月账单", "7000.00", "2024.03.01", "待还款"), texts(wait.getChildAt(1)));
        assertEquals(List.of("2024年01月账单", "5000.00", "2024.02.01", "已逾期"), texts(wait.getChildAt(2)));
        // The WAIT tab carries the repay account tip.
        assertTrue(texts(bills).contains("请将还款金额转入指定还款账户"));

        // a bill lists its records: a debit without an inbound time shows the placeholder
        wait.performItemClick(wait.getChildAt(1), 1, 1);
        IouUnsettledBillsActivity detail = host.next(bills, IouUnsettledBillsActivity.class);
        await(() -> rows(records(detail)) == 2);
        idleFor(100);
        List<String> texts = texts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("2024年02月账单", "7000.00元", "浙A·52E18", "杭州东", "南京南",
                "4000.00元", "2024/02/06 06:30", "2980.00元", "暂无入口时间", "2024/02/20 16:10")));

        // its header opens the breakdown
        detail.findViewById(R.id.ll_unsettled_bills).performClick();
        IouUnsettledBillsDetailActivity breakdown = host.next(detail, IouUnsettledBillsDetailActivity.class);
        // 6980.00 + 20.00 + 0.00 = 7000.00, the bill amount.
        assertEquals(List.of("2024/02/01 - 2024/02/29", "2024/03/01", "2024/03/10", "6980.00元", "20.00元", "0.00元", "7000.00元"),
                List.of(text(breakdown, R.id.tv_posting_date), text(breakdown, R.id.tv_statement_date),
                        text(breakdown, R.id.tv_repayment_deadline), text(breakdown, R.id.tv_consumption_principal),
                        text(breakdown, R.id.tv_service_charge), text(breakdown, R.id.tv_penalty_for_delay),
                        text(breakdown, R.id.tv_bills_amount)));
    }

    @Test
    public void tabsFilterByStatusAndAllPagesPastTwenty() throws Exception {
        IouBillsActivity bills = host.open(IouBillsActivity.class, "10001");
        PullToRefreshListView ptr = tab(bills, "ALL");
        ListView all = ptr.getRefreshableView();
        // The first page holds 20 of the 22 bills.
        await(() -> rows(all) == 20);
        // The ALL tab has no repay account tip.
        assertFalse(texts(bills).contains("请将还款金额转入指定还款账户"));

        // pull up at the end of the list: page 2 adds the last 2
        for (int i = 0; i < 20 && all.getLastVisiblePosition() < all.getCount() - 1; i++) {
            all.scrollListBy(300);
        }
        idleFor(100);
        // A drag up from y 350 to 50 pulls up for page 2.
        drag(ptr, 350, 50);
        await(() -> rows(all) == 22);
        // With the header at 0, adapter item 22 is the 22nd and last bill.
        assertEquals("2022年05月账单", ((IouBillsItem) all.getAdapter().getItem(22)).getBillName());

        ViewGroup indicator = (ViewGroup) bills.findViewById(R.id.indicator_view);
        // The third indicator is the FINISH tab.
        indicator.getChildAt(2).performClick();
        ListView finish = tab(bills, "FINISH").getRefreshableView();
        await(() -> rows(finish) == 20);
        // Items 1 to 20 skip the header; each must be LOAN_PAID or PAID.
        for (int i = 0; i < 20; i++) {
            String status = ((IouBillsItem) finish.getAdapter().getItem(i + 1)).getBillStatus();
            assertTrue(status, status.equals("LOAN_PAID") || status.equals("PAID"));
        }
    }

    @Test
    public void withoutABillTheNotYetBilledConsumptionIsShownAndNoDataShowsTheEmptyTexts() throws Exception {
        // Opened for session 10001, it shows the not-yet-billed consumption.
        IouUnsettledBillsActivity unsettled = host.open(IouUnsettledBillsActivity.class, "10001");
        await(() -> rows(records(unsettled)) == 2);
        // 1500.00 + 2000.00 = 3500.00.
        assertEquals("3500.00元", text(unsettled, R.id.tv_unsettled_bills));
        assertTrue(texts(unsettled).containsAll(List.of("未出账单", "1500.00元", "宁波北", "2000.00元")));
        // The request log shows the no-bill query was called.
        assertTrue(host.server().logLines().stream().anyMatch(line -> line.startsWith("/app/repay/query-no-produce-bill")));

        unsettled.findViewById(R.id.ll_unsettled_bills).performClick();
        IouUnsettledBillsDetailActivity breakdown = host.next(unsettled, IouUnsettledBillsDetailActivity.class);
        // The breakdown shows the service charge only once a bill is out.
        assertEquals("出账后可查看", text(breakdown, R.id.tv_service_charge));

        JsonObject data = host.server().state().data();
        // With both lists gone from the server data, the loads below find nothing.
        data.remove("iouBills");
        data.remove("iouConsumes");

        // Opened by a bare intent; its load now finds no consumption records.
        IouUnsettledBillsActivity empty = host.open(IouUnsettledBillsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IouUnsettledBillsActivity.class));
        await(() -> records(empty).getEmptyView() != null);
        assertTrue(texts(empty).contains("暂无未出账单"));
        // With no records the header is disabled, so it cannot open a breakdown.
        assertFalse(empty.findViewById(R.id.ll_unsettled_bills).isEnabled());

        IouBillsActivity bills = host.open(IouBillsActivity.class, new Intent(RuntimeEnvironment.getApplication(), IouBillsActivity.class));
        // The ALL tab's empty view is set once its load finds no bills.
        await(() -> tab(bills, "ALL").getRefreshableView().getEmptyView() != null);
        assertTrue(texts(bills).contains("暂无白条账单"));
    }
}
