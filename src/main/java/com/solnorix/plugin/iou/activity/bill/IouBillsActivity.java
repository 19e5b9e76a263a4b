/*
 * Shows the bill list screen as a row of tabs over a swipeable pager, with one IouBillsFragment
 * per tab. onCreate styles the indicator, binds it to the pager through ViewPagerIndicatorBinder
 * and gives the binder an IndicatorPagerAdapter, which supplies both the tab label views and the
 * fragments. The tab labels come from the iou_bills string array, and each tab's position decides
 * which BillType its fragment queries. The launch intent decides whether the first or the second
 * tab is shown first.
 */
package com.solnorix.plugin.iou.activity.bill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.plugin.iou.task.QueryIouBillsTask;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseFragmentActivity;
import com.solnorix.plugin.wallet.view.TitleBarView;
import com.solnorix.plugin.wallet.view.viewpager.ColorScrollBar;
import com.solnorix.plugin.wallet.view.viewpager.FixedIndicatorView;
import com.solnorix.plugin.wallet.view.viewpager.ScrollViewPager;
import com.solnorix.plugin.wallet.view.viewpager.TextColorTransition;
import com.solnorix.plugin.wallet.view.viewpager.ViewPagerIndicatorBinder;

/**
 * 我的账单列表
 */
public class IouBillsActivity extends BaseFragmentActivity {
    private TitleBarView titleBar;

    public static void start(@NonNull Activity act) {
        Intent intent = new Intent(act, IouBillsActivity.class);
        act.startActivity(intent);
    }

    /**
     * onCreate only checks whether a "type" extra is present, not its value, so any extra named
     * "type" opens tab 1, the WAIT list.
     */
    public static void startWaitRepay(@NonNull Activity act) {
        Intent intent = new Intent(act, IouBillsActivity.class);
        intent.putExtra("type", "wait_repay");
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iou_bills);

        titleBar = (TitleBarView) findViewById(R.id.title_bar);

        FixedIndicatorView indicator = (FixedIndicatorView) findViewById(R.id.indicator_view);
        ScrollViewPager viewPager = (ScrollViewPager) findViewById(R.id.view_pager);

        indicator.setScrollBar(new ColorScrollBar(this, getResources().getColor(R.color.color_blue), getResources().getDimensionPixelSize(R.dimen.dp2)));
        indicator.setOnTransitionListener(new TextColorTransition(
                16f,
                16f,
                getResources().getColor(R.color.text_blue),
                getResources().getColor(R.color.text_gray)
        ));

        // Asks the pager to keep up to three off-screen pages alive, so tabs near the current one
        // keep their fragments while the user swipes between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setScrollEnable(true);

        ViewPagerIndicatorBinder binder = new ViewPagerIndicatorBinder(indicator, viewPager);
        binder.setAdapter(new IndicatorPagerAdapter());

        // Opened for "wait_repay": start on the second tab
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("type")) {
            binder.setCurrentItem(1, false);
        } else {
            binder.setCurrentItem(0, false);
        }

    }

    /**
     * Supplies both parts of each tab: getTabView builds the label and getFragment builds the
     * page. getCount comes from the string array, so the number of labels and pages is the same.
     */
    private class IndicatorPagerAdapter extends ViewPagerIndicatorBinder.FragmentTabAdapter {
        private String[] titles;

        public IndicatorPagerAdapter() {
            super(getSupportFragmentManager());
            // The array is read once, at construction, and its length sets the number of tabs.
            this.titles = getResources().getStringArray(R.array.iou_bills);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {
            TextView tab;
            // A label view passed back by the binder is reused. Only a new TextView gets its
            // layout, centering, 16sp size and gray color, which match the values given to
            // TextColorTransition in onCreate.
            if (convertView == null) {
                tab = new TextView(getHostActivity());
                tab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tab.setGravity(Gravity.CENTER);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                tab.setTextColor(getResources().getColor(R.color.text_gray));
            } else {
                tab = (TextView) convertView;
            }
            // The text is set on every call because a reused view may still show another
            // position's title.
            tab.setText(titles[position]);
            return tab;
        }

        @Override
        public Fragment getFragment(int position) {
            // Position 1 lists bills waiting for repayment and position 2 finished ones. Position
            // 0 and any other position fall back to all bills, so the labels are only correct if
            // the titles in iou_bills follow this order.
            if (position == 1) {
                return IouBillsFragment.newInstance(QueryIouBillsTask.BillType.WAIT);
            }
            if (position == 2) {
                return IouBillsFragment.newInstance(QueryIouBillsTask.BillType.FINISH);
            }
            return IouBillsFragment.newInstance(QueryIouBillsTask.BillType.ALL);
        }
    }

}
