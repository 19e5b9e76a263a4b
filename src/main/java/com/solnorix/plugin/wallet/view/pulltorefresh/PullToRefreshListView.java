/*
 * Adds pull-to-refresh to a ListView and decides when a pull may start at either end. The base
 * class builds the list through createRefreshableView, then asks isReadyForPullStart and
 * isReadyForPullEnd while the user drags. While the list has rows, onRefreshing shows the in-list
 * header or footer loading layout and scrolls the outer view back to 0. With no rows it leaves
 * refreshing to the base class. onReset hides both in-list layouts before the base class resets.
 */
package com.solnorix.plugin.wallet.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. The list carries a loading layout as its one header view and
 * another as its footer, shown while refreshing, so that adapter positions are the list positions
 * minus one.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    // Set from createRefreshableView during the base constructor, so these have no initialisers.
    private LoadingLayout listHeaderLoading;
    /**
     * Both loading layouts are built once per view and are only shown or hidden afterwards;
     * onRefreshing and onReset assume they are non-null.
     */
    private LoadingLayout listFooterLoading;
    /**
     * The empty view that setEmptyView last added to the wrapper, kept so a different one can be
     * taken out later.
     */
    private View emptyView;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The attributes go to the inner list, so list attributes from the layout apply to it.
        ListView listView = new ListView(context, attrs);
        // The outer view keeps the layout's id.
        listView.setId(android.R.id.list);

        // Each loading layout sits in a frame that measures 0 while the layout is GONE.
        listHeaderLoading = new LoadingLayout(context, Mode.PULL_FROM_START);
        listHeaderLoading.setVisibility(GONE);
        FrameLayout headerFrame = new FrameLayout(context);
        headerFrame.addView(listHeaderLoading, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The header is added with no data and as not selectable, so tapping it does not reach the
        // item click listener.
        listView.addHeaderView(headerFrame, null, false);

        listFooterLoading = new LoadingLayout(context, Mode.PULL_FROM_END);
        listFooterLoading.setVisibility(GONE);
        FrameLayout footerFrame = new FrameLayout(context);
        footerFrame.addView(listFooterLoading, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        listView.addFooterView(footerFrame, null, false);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * Shows view in place of the list while the adapter is empty. The same view may be passed
     * again; it is moved here from wherever it is.
     */
    public void setEmptyView(View view) {
        // The empty view sits in the wrapper over the list at full size, and the ListView switches
        // between the two.
        FrameLayout wrapper = getRefreshableViewWrapper();
        // Only a different previous view is removed; passing the same view again goes through the
        // detach and add below.
        if (emptyView != null && emptyView != view) {
            wrapper.removeView(emptyView);
        }
        if (view != null) {
            // A view can have only one parent, so it is detached first; this also covers the same
            // view being passed again while it is already in the wrapper.
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            wrapper.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        // A null view still reaches ListView, which then drops its empty view, and emptyView
        // becomes null.
        getRefreshableView().setEmptyView(view);
        emptyView = view;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        // With no rows the list is hidden behind any empty view, so a pull from the top is always
        // allowed.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // The empty list header may already be dropped from the children when the first row is
        // at the top.
        if (listView.getFirstVisiblePosition() <= 1) {
            View first = listView.getChildAt(0);
            // Ready only when the top child is not scrolled above the top padding; for example,
            // with 8 px padding a child top of 8 allows the pull and 5 does not.
            return first != null && first.getTop() >= listView.getPaddingTop();
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastVisible = listView.getLastVisiblePosition();
        // getCount counts the header and footer too: with 10 rows it is 12, the last row is at 10
        // and the footer at 11, so the check passes once position 10 is visible.
        if (lastVisible >= listView.getCount() - 2) {
            // Child views are indexed from the first visible position, so the list position is
            // turned into a child index.
            View last = listView.getChildAt(lastVisible - listView.getFirstVisiblePosition());
            // Ready only when that child's bottom is within the list's bottom padding, that is,
            // the end is fully in view.
            return last != null && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
        }
        return false;
    }

    @Override
    protected void onRefreshing() {
        ListAdapter adapter = getRefreshableView().getAdapter();
        // An empty list is hidden behind the empty view, so the outer loading layout is used.
        if (adapter == null || adapter.isEmpty()) {
            super.onRefreshing();
            return;
        }
        // The list shows the refreshing layout itself and this layout scrolls back.
        ListView listView = getRefreshableView();
        if (getCurrentMode() == Mode.PULL_FROM_END) {
            listFooterLoading.setVisibility(VISIBLE);
            listFooterLoading.refreshing();
            // The last position is the footer frame, so the now visible footer loading layout is
            // brought into view.
            listView.setSelection(listView.getCount() - 1);
        } else {
            listHeaderLoading.setVisibility(VISIBLE);
            listHeaderLoading.refreshing();
            // Position 0 is the header frame holding the now visible header loading layout.
            listView.setSelection(0);
        }
        smoothScrollTo(0);
    }

    @Override
    protected void onReset() {
        // The layouts are hidden before the base reset, so the frames measure 0 again and the list
        // returns to its normal content.
        listHeaderLoading.setVisibility(GONE);
        listHeaderLoading.reset();
        listFooterLoading.setVisibility(GONE);
        listFooterLoading.reset();
        super.onReset();
    }
}
