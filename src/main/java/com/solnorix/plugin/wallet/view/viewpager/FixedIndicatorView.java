/*
 * Lays out tabs as equal-width children and draws a ColorScrollBar under them after the children
 * are drawn. setTabs and setCurrentItem set the selected index and mark each tab selected, passing
 * 1 or 0 to the TextColorTransition. onPageScrolled only moves the bar: it stores the page and
 * offset and redraws. The bar then slides from tab scrollPosition towards the next one, and its
 * width blends between the two tabs' widths.
 */
package com.solnorix.plugin.wallet.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of equal-width tabs with a bar under the selected one. ViewPagerIndicatorBinder fills the
 * tabs and keeps the selection and the bar in step with the pager.
 */
public class FixedIndicatorView extends LinearLayout {

    private ColorScrollBar scrollBar;
    private TextColorTransition transition;
    private OnTabClickListener tabClickListener;

    /**
     * The index of the selected tab.
     */
    private int currentItem;
    // Page scroll as the pager reports it: the bar sits between scrollPosition and the next tab.
    private int scrollPosition;
    /**
     * The pager's fraction of the way to the next page, from 0 up to 1.
     */
    private float scrollOffset;

    public FixedIndicatorView(Context context) {
        super(context);
        init();
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setScrollBar(ColorScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    public void setOnTransitionListener(TextColorTransition transition) {
        this.transition = transition;
        // Reapplies selection at once, so a transition set after the tabs still styles them.
        updateTabs();
    }

    void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * Replaces the tabs. Each tab takes an equal share of the width.
     */
    void setTabs(View[] tabs) {
        removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            // Captured per tab so each click reports its own index; the listener field is read at
            // click time, so one set later still gets the clicks.
            final int position = i;
            View tab = tabs[i];
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position);
                    }
                }
            });
            // Zero width with weight 1 gives every tab the same share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // A selection past the new tab count falls back to the first tab, so the bar and selection
        // always point at an existing child.
        if (currentItem >= tabs.length) {
            currentItem = 0;
        }
        scrollPosition = currentItem;
        scrollOffset = 0;
        updateTabs();
    }

    void setCurrentItem(int item) {
        currentItem = item;
        scrollPosition = item;
        scrollOffset = 0;
        updateTabs();
    }

    void onPageScrolled(int position, float offset) {
        scrollPosition = position;
        scrollOffset = offset;
        invalidate();
    }

    /**
     * Marks only currentItem as selected and gives it the full transition (1) and the others 0;
     * there are no in-between values here.
     */
    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == currentItem);
            if (transition != null) {
                transition.onTransition(tab, i == currentItem ? 1f : 0f);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the bar is painted over them.
        super.dispatchDraw(canvas);

        View tab = getChildAt(scrollPosition);
        // Before any tab or bar exists there is nothing to draw.
        if (scrollBar == null || tab == null) {
            return;
        }
        float left = tab.getLeft();
        float width = tab.getWidth();
        View next = getChildAt(scrollPosition + 1);
        // The last tab has no next, so its bar stays put.
        if (next != null && scrollOffset > 0) {
            // Example: tab at 0 width 100 and next at 100 width 120, offset 0.5, give left 50 and
            // width 110.
            left += (next.getLeft() - tab.getLeft()) * scrollOffset;
            width += (next.getWidth() - tab.getWidth()) * scrollOffset;
        }

        int height = scrollBar.getBarHeight();
        // The bar is laid out at the origin with the blended width, then the canvas is moved to
        // put it at the bottom edge under the tab.
        scrollBar.layout(0, 0, (int) width, height);
        canvas.save();
        canvas.translate(left, getHeight() - height);
        scrollBar.draw(canvas);
        canvas.restore();
    }

    interface OnTabClickListener {
        void onTabClick(int position);
    }
}
