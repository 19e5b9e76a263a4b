/*
 * Checks the coupon screen's three status tabs under Robolectric; each tab is a fragment whose
 * pull-to-refresh list loads from the HostRun server's coupons list the first time the tab is
 * shown. openTabs opens the screen, taps every tab, waits for its first page and returns each
 * tab's texts for the tests to compare. page and list find a tab's fragment and its list by the
 * fragment's type argument, 1 to 3. Coupon changes made before openTabs show on the first load;
 * changes made after need a pull down.
 */
package com.solnorix.plugin.wallet.activity;

import static com.solnorix.plugin.wallet.HostRun.await;
import static com.solnorix.plugin.wallet.HostRun.drag;
import static com.solnorix.plugin.wallet.HostRun.idleFor;
import static com.solnorix.plugin.wallet.HostRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solnorix.plugin.wallet.HostRun;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.coupon.MyCouponActivity;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * My coupons in three status tabs, against the server replacement's "coupons" list.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponJobTest {

    @Rule
    public final HostRun host = HostRun.serving();
    /**
     * Set by openTabs; page() reads it, so openTabs must run first.
     */
    private MyCouponActivity coupons;

    /**
     * Opens the coupons as the home's coupon row does, taps each tab in turn (a page loads when it
     * is first shown) and returns each tab's page texts.
     */
    private List<List<String>> openTabs(String sid) throws Exception {
        coupons = host.open(MyCouponActivity.class, sid);
        ViewGroup tabRow = (ViewGroup) coupons.findViewById(R.id.indicator_view);
        // Three tabs, whose fragments have types 1 to 3, the tab index plus one.
        assertEquals(3, tabRow.getChildCount());
        List<List<String>> tabs = new ArrayList<>();
        for (int tab = 0; tab < 3; tab++) {
            tabRow.getChildAt(tab).performClick();
            Fragment page = page(tab + 1);
            // loaded: rows besides the list's own header and footer, or the empty view
            await(() -> page.getView() != null && list(page).getRefreshableView().getAdapter() != null
                    && (list(page).getRefreshableView().getEmptyView() != null
                    || list(page).getRefreshableView().getAdapter().getCount() > 2));
            idleFor(100);
            tabs.add(texts(page.getView()));
        }
        return tabs;
    }

    private Fragment page(int type) {
        for (Fragment page : coupons.getSupportFragmentManager().getFragments()) {
            // The first fragment whose type argument matches is returned.
            if (page.getArguments().getInt("type") == type) {
                return page;
            }
        }
        // No added fragment has this type.
        throw new AssertionError("no page of type " + type);
    }

    private static PullToRefreshListView list(Fragment page) {
        return (PullToRefreshListView) page.getView().findViewById(R.id.ptr_list);
    }

    @Test
    public void eachTabShowsItsOwnCouponsAndPullDownReloads() throws Exception {
        List<List<String>> tabs = openTabs("10001");
        assertEquals(List.of("未使用", "已使用", "已过期"), texts(coupons.findViewById(R.id.indicator_view)));

        assertTrue(tabs.get(0).containsAll(List.of("10.00", "满100减10", "单笔满100元可用", "有效期至2100-01-01", "25.00", "物流专享券")));
        assertFalse(tabs.get(0).contains("新春红包"));
        assertTrue(tabs.get(1).contains("新春红包"));
        assertFalse(tabs.get(1).contains("满100减10") || tabs.get(1).contains("开户礼券"));
        assertTrue(tabs.get(2).contains("开户礼券"));
        assertFalse(tabs.get(2).contains("新春红包"));

        // a coupon the server now holds shows after a pull down on the first tab
        JsonObject coupon = host.server().state().list("coupons").get(0).getAsJsonObject().deepCopy();
        coupon.addProperty("title", "节日加赠券");
        host.server().state().list("coupons").add(coupon);
        Fragment first = page(1);
        ((ViewGroup) coupons.findViewById(R.id.indicator_view)).getChildAt(0).performClick();
        idleFor(500);
        // A drag down from y 100 to 700 pulls to refresh.
        drag(list(first), 100, 700);
        await(() -> !list(first).isRefreshing());
        idleFor(100);
        assertTrue(texts(first.getView()).contains("节日加赠券"));
    }

    @Test
    public void aStateWithNoCouponsShowsTheEmptyText() throws Exception {
        JsonArray coupons = host.server().state().list("coupons");
        for (int i = coupons.size() - 1; i >= 0; i--) {
            // Walks from the end so that removing an entry never shifts the indices still to be
            // visited; status 3 coupons are dropped.
            if (coupons.get(i).getAsJsonObject().get("status").getAsInt() == 3) {
                coupons.remove(i);
            }
        }
        List<List<String>> tabs = openTabs("10001");

        // The third tab loads empty and shows the empty text.
        assertTrue(tabs.get(2).contains("暂无优惠券"));
        // The first tab still has coupons, so it never shows the empty text.
        assertFalse(tabs.get(0).contains("暂无优惠券"));
    }

    @Test
    public void aServerErrorShowsItsMessageOnEveryTab() throws Exception {
        // the data's member M10003 is frozen; the coupon host refuses it
        List<List<String>> tabs = openTabs("10003");

        // Every tab's load gets the same refusal, and each shows its message.
        for (List<String> tab : tabs) {
            assertTrue(tab.toString(), tab.contains("企业账户已冻结，请联系客服"));
        }
    }
}
