/*
 * Shows the supported-bank screen as swipeable pages under a fixed tab indicator, with one tab for
 * each entry of the bank_card_type string array. onCreate sets the indicator's scroll bar and tab
 * text color transition, then gives a ViewPagerIndicatorBinder one adapter that supplies both the
 * tab label views and the page fragments. Position 0 gets a bank list fragment for
 * BankCardType.DC, and every other position gets one for BankCardType.CC.
 */
package com.solnorix.plugin.wallet.activity.payment.supportedbanks;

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
import com.solnorix.plugin.wallet.type.BankCardType;
import com.solnorix.plugin.wallet.view.viewpager.ColorScrollBar;
import com.solnorix.plugin.wallet.view.viewpager.FixedIndicatorView;
import com.solnorix.plugin.wallet.view.viewpager.ScrollViewPager;
import com.solnorix.plugin.wallet.view.viewpager.TextColorTransition;
import com.solnorix.plugin.wallet.view.viewpager.ViewPagerIndicatorBinder;

/**
 * 支持银行列表界面
 */
public class SupportedBanksActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supported_banks);

        FixedIndicatorView indicatorView = (FixedIndicatorView) findViewById(R.id.indicator_view);
        ScrollViewPager scrollViewPager = (ScrollViewPager) findViewById(R.id.view_pager);

        // The indicator's scroll bar is drawn in color_blue and sized from the dp2 dimension.
        indicatorView.setScrollBar(new ColorScrollBar(this, getResources().getColor(R.color.color_blue),
                getResources().getDimensionPixelSize(R.dimen.dp2)));
        // Tab text moves between text_blue and text_gray as tabs change; text_gray is also the
        // starting color that getTabView gives every new tab view.
        indicatorView.setOnTransitionListener(new TextColorTransition(16, 16,
                getResources().getColor(R.color.text_blue),
                getResources().getColor(R.color.text_gray)));

        // Keeps up to three pages on each side of the current one alive, so pages that were
        // already built stay in place when the user swipes away.
        scrollViewPager.setOffscreenPageLimit(3);
        scrollViewPager.setScrollEnable(true);

        // The binder links indicator and pager; the adapter is set before setCurrentItem so that a
        // page 0 exists to select.
        ViewPagerIndicatorBinder pagerIndicatorBinder = new ViewPagerIndicatorBinder(indicatorView, scrollViewPager);
        pagerIndicatorBinder.setAdapter(new BankPagerAdapter());
        pagerIndicatorBinder.setCurrentItem(0, false);
    }

    /**
     * Feeds the binder from bankNames, so the tab count, the tab labels and the fragment positions
     * all follow the same array.
     */
    private class BankPagerAdapter extends ViewPagerIndicatorBinder.FragmentTabAdapter {

        private String[] bankNames;

        public BankPagerAdapter() {
            super(getSupportFragmentManager());
            // The array order matters: getFragment treats only index 0 as debit, so the debit
            // entry must come first.
            bankNames = getResources().getStringArray(R.array.bank_card_type);
        }

        @Override
        public int getCount() {
            return bankNames.length;
        }

        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {
            TextView textView;
            // A recycled convertView is already a styled TextView, so only its text is replaced
            // below.
            if (convertView == null) {
                textView = new TextView(getHostActivity());
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setTextColor(getResources().getColor(R.color.text_gray));

                convertView = textView;
            } else {
                textView = (TextView) convertView;
            }

            textView.setText(bankNames[position]);

            return convertView;
        }

        @Override
        public Fragment getFragment(int position) {
            // Index 0 maps to BankCardType.DC and any other index maps to CC; a three-entry array,
            // for example, would give two CC pages.
            return SupportedBanksFragment.newInstance(position == 0 ? BankCardType.DC : BankCardType.CC);
        }
    }

}
