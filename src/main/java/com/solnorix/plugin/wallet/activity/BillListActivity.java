/*
 * Shows the user's bills as a pull-to-refresh list, loaded page by page through
 * QueryTradeListTask. refresh reloads from page 1 and replaces the adapter's items; loadMore asks
 * for the next page and appends it. Both share the page counter and switch the list between
 * pull-down only and pulling both ways. A response of 20 or more items counts as a full page and
 * turns pull-up on; a shorter one ends paging.
 */
package com.solnorix.plugin.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.base.ListDataAdapter;
import com.solnorix.plugin.wallet.entity.BillItem;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.listener.OnSafeItemClickListener;
import com.solnorix.plugin.wallet.task.QueryTradeListTask;
import com.solnorix.plugin.wallet.util.WalletUtils;
import com.solnorix.plugin.wallet.view.pulltorefresh.EmptyView;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshBase;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * 账单列表.
 */
public class BillListActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private BillAdapter adapter;
    private EmptyView emptyView;
    /**
     * Number of the last page requested: refresh sets it to 1, and loadMore raises it before each
     * request and lowers it again if that request fails.
     */
    private int page;

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.activity_bill_list);

        // 实例化组件
        listView = (PullToRefreshListView) findViewById(R.id.ptr_list);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                loadMore();
            }
        });
        listView.setOnItemClickListener(new OnSafeItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the adapter index, so position 1 maps to the
                // first bill.
                BillItem item = adapter.getItem(position - 1);
                BillDetailActivity.start(getHostActivity(), item);
            }
        });

        adapter = new BillAdapter(this);

        listView.setAdapter(adapter);

        refreshWithLoading();
    }

    /**
     * Only the first load, a tap on the empty view and a 9527 result show the loading indicator;
     * pull-down calls refresh directly.
     */
    private void refreshWithLoading() {
        showLoading();
        refresh();
    }

    private void refresh() {
        // Pull-up is turned off while page 1 loads, and only a full page in onSuccess turns it
        // back on.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        page = 1;

        new QueryTradeListTask(this, page, new HttpCallback<List<BillItem>>() {
            @Override
            public void onFailure(String code) {
                // On failure the current items and empty view are left as they were; only the
                // loading and refresh indicators are cleared.
                hideLoading();
                listView.onRefreshComplete();
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                listView.onRefreshComplete();
                // If nothing is listed yet, the message fills the empty view, which retries when
                // tapped. Otherwise the existing bills stay and the message appears as a tip.
                if (adapter.isEmpty()) {
                    listView.setEmptyView(showEmptyView(message));
                } else {
                    showTip(message);
                }
            }

            @Override
            public void onSuccess(List<BillItem> data) {
                hideLoading();
                listView.onRefreshComplete();
                adapter.setItems(data);
                if (data.isEmpty()) {
                    listView.setEmptyView(showEmptyView(getString(R.string.text_no_bill_record)));
                } else {
                    // For example, 20 bills enable pull-up for page 2, while 7 bills keep
                    // pull-down only and show the all-loaded tip.
                    int limit = 20;
                    if (data.size() >= limit) {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        showTipRes(R.string.text_load_all);
                    }
                }
            }
        }).execute();
    }

    /**
     * Creates the EmptyView once and reuses it, changing only its message; tapping it reloads page
     * 1 with the loading indicator. Callers set the returned view as the list's empty view.
     */
    private View showEmptyView(String message) {
        if (emptyView == null) {
            emptyView = new EmptyView(this);
            emptyView.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    refreshWithLoading();
                }
            });
        }
        emptyView.setMessage(message);
        return emptyView;
    }

    private void loadMore() {
        // Trace: after a full page 1, pulling up moves page to 2. If that request errors, page
        // goes back to 1, so the next pull asks for page 2 again.
        page++;

        new QueryTradeListTask(this, page, new HttpCallback<List<BillItem>>() {
            @Override
            public void onFailure(String code) {
                // The page was not loaded, so the next pull-up asks for it again.
                page--;
                listView.onRefreshComplete();
            }

            @Override
            public void onError(String code, String message) {
                page--;
                listView.onRefreshComplete();
                showTip(message);
            }

            @Override
            public void onSuccess(List<BillItem> data) {
                listView.onRefreshComplete();
                adapter.addItems(data);
                // A full page keeps pull-up available. A short one, say 5 bills, switches back to
                // pull-down only, so no further page is requested, and shows the all-loaded tip.
                int limit = 20;
                if (data.size() >= limit) {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    showTipRes(R.string.text_load_all);
                }
            }
        }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 9527 triggers a reload, whatever the result code; other results are
        // ignored here.
        if (requestCode == 9527) {
            refreshWithLoading();
        }
    }

    private class BillAdapter extends ListDataAdapter<BillItem> {

        public BillAdapter(@NonNull Context context) {
            super(context);
        }

        /**
         * Rows are recycled: a row is inflated and tagged with a new ViewHolder only when
         * convertView is null; otherwise the stored holder is reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflateView(R.layout.item_bill);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BillItem billItem = getItem(position);
            holder.typeView.setText(billItem.getTradeType().getDesc(getContext()));
            holder.timeView.setText(WalletUtils.formatTime(billItem.getTradeTime(), "yyyy-MM-dd HH:mm"));
            holder.statusView.setText(billItem.getStatus().getDesc(getContext()));
            // Colour and format follow billItem.isOutgoing(). True gives green with the outgoing format;
            // false gives red with the incoming one.
            if (billItem.isOutgoing()) {
                holder.amountView.setTextColor(getContext().getResources().getColor(R.color.text_green));
                holder.amountView.setText(getString(R.string.f_bill_amount_out, billItem.getAmount()));
            } else {
                holder.amountView.setTextColor(getContext().getResources().getColor(R.color.text_red));
                holder.amountView.setText(getString(R.string.f_bill_amount_in, billItem.getAmount()));
            }
            return convertView;
        }
    }

    /**
     * Holds the four text views of one item_bill row, so they are looked up once per inflated row
     * instead of on every bind.
     */
    private static class ViewHolder {

        public TextView amountView;
        public TextView typeView;
        public TextView statusView;
        public TextView timeView;

        ViewHolder(View convertView) {
            amountView = (TextView) convertView.findViewById(R.id.tv_amount);
            typeView = (TextView) convertView.findViewById(R.id.tv_type);
            statusView = (TextView) convertView.findViewById(R.id.tv_status);
            timeView = (TextView) convertView.findViewById(R.id.tv_time);
        }
    }
}
