/*
 * Shows the user's coupons as a set of swipeable tabs, with one page per entry of the coupon_type
 * string array. onCreate inflates the layout, styles the tab indicator, and then hands the
 * indicator and the pager to a ViewPagerIndicatorBinder together with the inner adapter. The
 * adapter supplies both halves of each tab: a centred text label and a MyCouponFragment whose
 * coupon type is chosen from the tab position. The adapter must be set before setCurrentItem is
 * called, so that the binder has pages to select.
 */
package com.solnorix.plugin.wallet.activity.coupon;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseFragmentActivity;
import com.solnorix.plugin.wallet.view.viewpager.ColorScrollBar;
import com.solnorix.plugin.wallet.view.viewpager.FixedIndicatorView;
import com.solnorix.plugin.wallet.view.viewpager.ScrollViewPager;
import com.solnorix.plugin.wallet.view.viewpager.TextColorTransition;
import com.solnorix.plugin.wallet.view.viewpager.ViewPagerIndicatorBinder;

/**
 * 我的卡券页面
 */
public class MyCouponActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);

        FixedIndicatorView indicatorView = (FixedIndicatorView) findViewById(R.id.indicator_view);
        ScrollViewPager viewPager = (ScrollViewPager) findViewById(R.id.view_pager);

        indicatorView
                .setScrollBar(new ColorScrollBar(this,
                        getResources().getColor(R.color.color_blue),
                        getResources().getDimensionPixelSize(R.dimen.dp2)));

        indicatorView.setOnTransitionListener(new TextColorTransition(16, 16,
                getResources().getColor(R.color.text_blue),
                getResources().getColor(R.color.text_gray)));

        // ViewPager keeps up to three pages on each side of the current one alive, so moving
        // between nearby tabs reuses their fragments instead of rebuilding them and re-running
        // their coupon queries.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setScrollEnable(true);

        ViewPagerIndicatorBinder binder = new ViewPagerIndicatorBinder(indicatorView, viewPager);
        // The coupon_type string array sets the tab count; getFragment maps each position to a coupon
        // type.
        binder.setAdapter(new CouponPagerAdapter());
        // Selects position 0 first, which getFragment maps to coupon type 1.
        binder.setCurrentItem(0, false);
    }

    /**
     * Feeds the binder both the tab views and the page fragments, and uses the same position for
     * each pair.
     */
    private class CouponPagerAdapter extends ViewPagerIndicatorBinder.FragmentTabAdapter {

        private String[] couponTypes;

        public CouponPagerAdapter() {
            super(getSupportFragmentManager());
            // The tab count and the tab labels both come from this array, which is read once when
            // the adapter is built.
            couponTypes = getResources().getStringArray(R.array.coupon_type);
        }

        @Override
        public int getCount() {
            return couponTypes.length;
        }

        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {
            TextView tabView;
            if (convertView == null) {
                tabView = new TextView(getHostActivity());
                tabView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tabView.setGravity(Gravity.CENTER);
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tabView.setTextColor(getResources().getColor(R.color.text_gray));

                convertView = tabView;
            } else {
                tabView = (TextView) convertView;
            }

            tabView.setText(couponTypes[position]);

            return convertView;
        }

        @Override
        public Fragment getFragment(int position) {
            if (position == 1) {
                return MyCouponFragment.newInstance(2);
            } else if (position == 2) {
                return MyCouponFragment.newInstance(3);
            } else {
                return MyCouponFragment.newInstance(1);
            }
        }
    }

}
