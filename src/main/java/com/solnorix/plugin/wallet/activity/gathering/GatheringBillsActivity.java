/*
 * Shows the merchant's past gathering bills as a pull-to-refresh list with paging, under a header
 * that shows the total amount. refresh always starts again from page 1 and replaces the list.
 * loadMore appends the page stored in page. A page of 20 or more records turns on pull-up and
 * advances page, while a shorter page turns pull-up off. An empty result or error on an empty list
 * shows a shared EmptyView whose click reloads from the start.
 */
package com.solnorix.plugin.wallet.activity.gathering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.base.ListDataAdapter;
import com.solnorix.plugin.wallet.entity.GatheringBills;
import com.solnorix.plugin.wallet.entity.GatheringBillsItem;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.task.GatheringBillsTask;
import com.solnorix.plugin.wallet.view.pulltorefresh.EmptyView;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshBase;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;

/**
 * 收款账单页面
 */
public class GatheringBillsActivity extends BaseActivity {

    private PullToRefreshListView billList;
    private TextView summaryView;

    /**
     * Number of the next page to request. refresh resets it to 1, and it only advances after a
     * full page arrives.
     */
    private int page;
    private BillListAdapter adapter;
    private EmptyView emptyView;

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gathering_bills);

        billList = (PullToRefreshListView) findViewById(R.id.ptr_list);

        View header = LayoutInflater.from(this).inflate(R.layout.header_gathering_bills, null);
        summaryView = (TextView) header.findViewById(R.id.tv_gathering_summary);
        // The header is added before setAdapter, which older ListView versions require.
        billList.getRefreshableView().addHeaderView(header);

        // Shows a total of 0 until the first response arrives.
        summaryView.setText(Html.fromHtml(getString(R.string.f_gathering_summary, 0d)));

        billList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                loadMore();
            }
        });
        adapter = new BillListAdapter(this);
        billList.setAdapter(adapter);

        refreshWithLoading();
    }

    private void refreshWithLoading() {
        showLoading();

        refresh();
    }

    private void refresh() {
        // Pull-up is switched off until this response shows there may be more pages, so a
        // load-more cannot start from a stale page number.
        billList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        page = 1;
        new GatheringBillsTask(this, page, new HttpCallback<GatheringBills>() {
            @Override
            public void onSuccess(GatheringBills result) {
                hideLoading();
                billList.onRefreshComplete();
                adapter.setItems(result.getItems());
                summaryView.setText(Html.fromHtml(getString(R.string.f_gathering_summary,
                        result.getTotalAmount())));

                if (adapter.isEmpty()) {
                    billList.setEmptyView(getEmptyView(
                            getString(R.string.text_no_bill_record)));
                } else {
                    // a full page means more records may follow
                    if (adapter.getCount() >= 20) {
                        billList.setMode(PullToRefreshBase.Mode.BOTH);
                        page++;
                    }
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                hideLoading();
                billList.onRefreshComplete();

                // An error with no rows goes to the empty view; an error with rows already shown
                // keeps them and shows a tip.
                if (adapter.isEmpty()) {
                    billList.setEmptyView(getEmptyView(errMsg));
                } else {
                    showTip(errMsg);
                }
            }

            @Override
            public void onFailure(String error) {
                // A transport failure only ends the spinners, and the current rows and mode stay
                // as they are.
                hideLoading();
                billList.onRefreshComplete();
            }
        }).execute();
    }

    private void loadMore() {
        new GatheringBillsTask(this, page, new HttpCallback<GatheringBills>() {
            @Override
            public void onSuccess(GatheringBills result) {
                billList.onRefreshComplete();
                // Rows are appended rather than replaced. After an error or failure page is
                // unchanged, so the next pull-up asks for the same page again.
                adapter.addItems(result.getItems());

                // For example, page 2 returning 20 rows moves page to 3, while 7 rows switch off
                // pull-up and show the all-loaded tip.
                if (result.getItems().size() >= 20) {
                    billList.setMode(PullToRefreshBase.Mode.BOTH);
                    page++;
                } else {
                    billList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    showTipRes(R.string.text_load_all);
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                billList.onRefreshComplete();

                showTip(errMsg);
            }

            @Override
            public void onFailure(String error) {
                billList.onRefreshComplete();
            }
        }).execute();
    }

    /**
     * Built once and reused after that, changing only the message; a tap reloads from page 1 with
     * the loading indicator.
     */
    private View getEmptyView(String msg) {
        if (emptyView == null) {
            emptyView = new EmptyView(this);
            emptyView.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    refreshWithLoading();
                }
            });
        }

        emptyView.setMessage(msg);

        return emptyView;
    }

    private static class BillViewHolder {

        public TextView noView;

        public TextView statusView;

        public TextView timeView;

        public TextView remarksView;

        public TextView amountView;

        BillViewHolder(View view) {
            noView = (TextView) view.findViewById(R.id.tv_no);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            remarksView = (TextView) view.findViewById(R.id.tv_remarks);
            amountView = (TextView) view.findViewById(R.id.tv_amount);
        }

    }

    private class BillListAdapter extends ListDataAdapter<GatheringBillsItem> {

        public BillListAdapter(@NonNull Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BillViewHolder holder;
            if (convertView == null) {
                convertView = inflateView(R.layout.item_gathering_bills);
                holder = new BillViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BillViewHolder) convertView.getTag();
            }

            GatheringBillsItem item = getItem(position);
            holder.noView.setText(getString(R.string.f_order_no, item.getOrderNo()));
            holder.statusView.setText(item.getStatus());
            holder.timeView.setText(getString(R.string.f_order_time, item.getOrderTime()));
            holder.remarksView.setText(getString(R.string.f_gathering_remarks, item.getRemarks()));
            // The amount string is rendered as HTML, so markup in the f_gathering_amount resource
            // takes effect.
            holder.amountView.setText(Html.fromHtml(getString(R.string.f_gathering_amount,
                    item.getAmount())));
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result for request code 9527 reloads the list from the start; results for any other
        // request code are ignored.
        if (requestCode == 9527) {
            refreshWithLoading();
        }
    }
}
