package com.solnorix.plugin.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.coupon.MyCouponActivity;
import com.solnorix.plugin.wallet.server.WalletServer;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;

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
 * J7: my coupons in three status tabs, against the server replacement's "coupons" list.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponJobTest {

    private WalletServer server;
    private ActivityController<MyCouponActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = WalletServer.start();
    }

    @After
    public void stopServer() {
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
        System.clearProperty(WalletServer.SERVER_PROPERTY);
    }

    /**
     * Opens the coupons as the home's coupon row does, taps each tab in turn (a page loads when it
     * is first shown) and returns each tab's page texts.
     */
    private List<List<String>> openTabs(String sid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCouponActivity.class)
                .putExtra("sid", sid).putExtra("st", "st-" + sid);
        controller = Robolectric.buildActivity(MyCouponActivity.class, intent).setup();
        ViewGroup tabRow = (ViewGroup) controller.get().findViewById(R.id.indicator_view);
        assertEquals(3, tabRow.getChildCount());
        List<List<String>> tabs = new ArrayList<>();
        for (int tab = 0; tab < 3; tab++) {
            tabRow.getChildAt(tab).performClick();
            Fragment page = page(tab + 1);
            // loaded: rows besides the list's own header and footer, or the empty view
            Screens.await(() -> page.getView() != null && list(page).getRefreshableView().getAdapter() != null
                    && (list(page).getRefreshableView().getEmptyView() != null
                    || list(page).getRefreshableView().getAdapter().getCount() > 2));
            Screens.idleFor(100);
            tabs.add(Screens.texts(page.getView()));
        }
        return tabs;
    }

    private Fragment page(int type) {
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("type") == type) {
                return page;
            }
        }
        throw new AssertionError("no page of type " + type);
    }

    private static PullToRefreshListView list(Fragment page) {
        return (PullToRefreshListView) page.getView().findViewById(R.id.ptr_list);
    }

    @Test
    public void eachTabShowsItsOwnCouponsAndPullDownReloads() throws Exception {
        List<List<String>> tabs = openTabs("10001");
        assertEquals(List.of("未使用", "已使用", "已过期"), Screens.texts(controller.get().findViewById(R.id.indicator_view)));

        assertTrue(tabs.get(0).containsAll(List.of("10.00", "满100减10", "单笔满100元可用", "有效期至2100-01-01", "25.00", "物流专享券")));
        assertFalse(tabs.get(0).contains("新春红包"));
        assertTrue(tabs.get(1).contains("新春红包"));
        assertFalse(tabs.get(1).contains("满100减10") || tabs.get(1).contains("开户礼券"));
        assertTrue(tabs.get(2).contains("开户礼券"));
        assertFalse(tabs.get(2).contains("新春红包"));

        // a coupon the server now holds shows after a pull down on the first tab
        JsonObject coupon = server.state().list("coupons").get(0).getAsJsonObject().deepCopy();
        coupon.addProperty("title", "节日加赠券");
        server.state().list("coupons").add(coupon);
        Fragment first = page(1);
        ((ViewGroup) controller.get().findViewById(R.id.indicator_view)).getChildAt(0).performClick();
        Screens.idleFor(500);
        Screens.drag(list(first), 100, 700);
        Screens.await(() -> !list(first).isRefreshing());
        Screens.idleFor(100);
        assertTrue(Screens.texts(first.getView()).contains("节日加赠券"));
    }

    @Test
    public void aStateWithNoCouponsShowsTheEmptyText() throws Exception {
        JsonArray coupons = server.state().list("coupons");
        for (int i = coupons.size() - 1; i >= 0; i--) {
            if (coupons.get(i).getAsJsonObject().get("status").getAsInt() == 3) {
                coupons.remove(i);
            }
        }
        List<List<String>> tabs = openTabs("10001");

        assertTrue(tabs.get(2).contains("暂无优惠券"));
        assertFalse(tabs.get(0).contains("暂无优惠券"));
    }

    @Test
    public void aServerErrorShowsItsMessageOnEveryTab() throws Exception {
        // the data's member M10003 is frozen; the coupon host refuses it
        List<List<String>> tabs = openTabs("10003");

        for (List<String> tab : tabs) {
            assertTrue(tab.toString(), tab.contains("企业账户已冻结，请联系客服"));
        }
    }
}
