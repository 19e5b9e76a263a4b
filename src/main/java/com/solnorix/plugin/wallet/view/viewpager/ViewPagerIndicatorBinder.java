/*
 * Connects a FixedIndicatorView and a ScrollViewPager in both directions. The constructor routes
 * tab clicks to setCurrentItem, and routes pager scroll and selection events to the indicator.
 * setAdapter builds every tab view up front and wraps the FragmentTabAdapter in a
 * FragmentPagerAdapter that asks it for fragments by position. Tabs and pages both use the
 * adapter's getCount.
 */
package com.solnorix.plugin.wallet.view.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Joins a tab row and a pager: tabs and pages come from one FragmentTabAdapter, a tab click turns
 * the page, and paging moves the selection and the bar.
 */
public class ViewPagerIndicatorBinder {

    private final FixedIndicatorView indicatorView;
    private final ScrollViewPager viewPager;

    public ViewPagerIndicatorBinder(FixedIndicatorView indicatorView, ScrollViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;

        // A tap turns the pager with smooth scrolling and also selects the tab directly.
        indicatorView.setOnTabClickListener(new FixedIndicatorView.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                setCurrentItem(position, true);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only the bar's position follows the drag; the tab selection changes in
                // onPageSelected.
                ViewPagerIndicatorBinder.this.indicatorView.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                ViewPagerIndicatorBinder.this.indicatorView.setCurrentItem(position);
            }
        });
    }

    public void setAdapter(final FragmentTabAdapter adapter) {
        // All tab views are created now, one per page, each without a view to reuse.
        View[] tabs = new View[adapter.getCount()];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = adapter.getTabView(i, null, indicatorView);
        }
        indicatorView.setTabs(tabs);

        // FragmentPagerAdapter asks getItem only when no fragment exists yet for a position, so
        // getFragment is not called on every page change.
        viewPager.setAdapter(new FragmentPagerAdapter(adapter.getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return adapter.getFragment(position);
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }
        });
    }

    /**
     * The pager is turned first; if it is already on item, no page event arrives, and the direct
     * call below still updates the tabs.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
        // The pager reports no change when item is already current, so the tabs are set here too.
        indicatorView.setCurrentItem(item);
    }

    /**
     * Gives the tab view and the page fragment for each position.
     */
    public static abstract class FragmentTabAdapter {

        /**
         * Used by the wrapping FragmentPagerAdapter to add and keep the page fragments.
         */
        private final FragmentManager fragmentManager;

        public FragmentTabAdapter(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        FragmentManager getFragmentManager() {
            return fragmentManager;
        }

        public abstract int getCount();

        public abstract View getTabView(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragment(int position);
    }
}
