/*
 * Shows a list of consumption records with a total amount at the top, in one of two modes chosen
 * from the launch intent. Opened plainly, it shows what QueryNoProduceBillTask returns; opened
 * through startWithBill, it shows one bill's records from QueryIouBillDetailTask. queryBills picks
 * the task, and both tasks report to one shared callback, which fills the adapter, the total and
 * the detail field. The header click passes the detail kept from the last success on to
 * IouUnsettledBillsDetailActivity. Pull-down and a tap on the empty view both query again.
 */
package com.solnorix.plugin.iou.activity.bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.iou.entity.IouBillsDetail;
import com.solnorix.plugin.iou.entity.IouBillsDetailItem;
import com.solnorix.plugin.iou.entity.IouBillsItem;
import com.solnorix.plugin.iou.task.QueryIouBillDetailTask;
import com.solnorix.plugin.iou.task.QueryNoProduceBillTask;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.base.ListDataAdapter;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.util.WalletUtils;
import com.solnorix.plugin.wallet.view.TitleBarView;
import com.solnorix.plugin.wallet.view.pulltorefresh.EmptyView;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshBase;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;

public class IouUnsettledBillsActivity extends BaseActivity {
    private TitleBarView titleBar;
    private LinearLayout unsettledLayout;
    private TextView amountView;
    private PullToRefreshListView listView;
    private EmptyView emptyView;

    private UnsettledBillsAdapter adapter;

    /**
     * Holds the last successful result. It stays null until a result arrives, and the header click
     * and onError use that null to tell that nothing has loaded yet.
     */
    private IouBillsDetail detail;
    private String billId;
    /**
     * True only when the intent carried both a non-empty title and a non-empty bill id. It selects
     * the query task and the wording of the empty-list messages.
     */
    private boolean hasBillId;

    /**
     * Both query tasks use this callback, so each outcome has to work in either mode; the
     * hasBillId checks inside pick the text for the current mode.
     */
    private HttpCallback<IouBillsDetail> callback = new HttpCallback<IouBillsDetail>() {
        @Override
        public void onSuccess(IouBillsDetail bills) {
            hideLoading();
            listView.onRefreshComplete();

            detail = bills;
            adapter.setItems(bills.getConsumeRecordList());
            amountView.setText(getString(R.string.f_amount_unit, bills.getBillTotalAmount()));
            // The header is only clickable when the total is above zero; for example, a total of 0
            // leaves it disabled even though detail is set.
            unsettledLayout.setEnabled(bills.getBillTotalAmount() > 0);

            if (adapter.isEmpty()) {
                if (hasBillId) {
                    listView.setEmptyView(getEmptyView(getString(R.string.no_bills_detail)));
                } else {
                    listView.setEmptyView(getEmptyView(getString(R.string.no_iou_unsettled_bills)));
                }
            }
        }

        @Override
        public void onError(String code, String message) {
            hideLoading();
            listView.onRefreshComplete();

            // Before any success, the message replaces the list as the empty view. Once data is
            // shown it stays, and the message appears as a tip instead.
            if (detail == null) {
                listView.setEmptyView(getEmptyView(message));
            } else {
                showTip(message);
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            hideLoading();
            listView.onRefreshComplete();

            // Unlike onError, this checks whether the adapter is empty, so a loaded result with no
            // records also gets the failure text.
            if (adapter.isEmpty()) {
                if (hasBillId) {
                    listView.setEmptyView(getEmptyView(getString(R.string.get_bills_detail_fail)));
                } else {
                    listView.setEmptyView(getEmptyView(getString(R.string.get_iou_unsettled_bills_fail)));
                }
            }
        }
    };

    public static void start(@NonNull Activity act) {
        Intent intent = new Intent(act, IouUnsettledBillsActivity.class);
        act.startActivity(intent);
    }

    /**
     * Passes the bill number as "id" and its name as "title"; onCreate needs both to enter
     * single-bill mode.
     */
    public static void startWithBill(@NonNull Activity act, @NonNull IouBillsItem item) {
        Intent intent = new Intent(act, IouUnsettledBillsActivity.class);
        intent.putExtra("id", item.getBillNo());
        intent.putExtra("title", item.getBillName());
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iou_unsettled_bills);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        unsettledLayout = (LinearLayout) findViewById(R.id.ll_unsettled_bills);
        amountView = (TextView) findViewById(R.id.tv_unsettled_bills);
        listView = (PullToRefreshListView) findViewById(R.id.ptr_list);

        // The extras are read inside a try, so if reading them throws, the screen stays in the
        // plain mode.
        String title = "";
        try {
            Intent intent = getIntent();
            title = intent.getStringExtra("title");
            billId = intent.getStringExtra("id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens the breakdown page only after a successful load; taps before that do nothing.
        unsettledLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (detail != null) {
                    IouUnsettledBillsDetailActivity.start(getHostActivity(), detail);
                }
            }
        });

        adapter = new UnsettledBillsAdapter(this);
        listView.setAdapter(adapter);
        // Only pull-down is offered: the queries take no page number, and onPullUpToRefresh does
        // nothing.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh skips showLoading; only reload, which runs at start and from the empty
                // view, shows the loading indicator.
                queryBills();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // With a bill id and title, show that bill's details instead of the unsettled bills
        if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(billId)) {
            hasBillId = true;

            titleBar.setTitle(title);
        }

        reload();
    }

    private void reload() {
        showLoading();

        queryBills();
    }

    private void queryBills() {
        if (hasBillId) {
            QueryIouBillDetailTask task = new QueryIouBillDetailTask(this, billId, callback);
            task.execute();
        } else {
            QueryNoProduceBillTask task = new QueryNoProduceBillTask(this, callback);
            task.execute();
        }
    }

    /**
     * Same lazy single EmptyView as in IouBillsFragment: it is created once, its message is
     * updated on each call, and a tap runs reload.
     */
    private View getEmptyView(String message) {
        if (null == emptyView) {
            emptyView = new EmptyView(this);
            emptyView.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    reload();
                }
            });
        }
        emptyView.setMessage(message);
        return emptyView;
    }

    private class UnsettledBillsAdapter extends ListDataAdapter<IouBillsDetailItem> {
        public UnsettledBillsAdapter(@NonNull Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows come in two layouts: type 1 for records whose consume type is "debit", and type
            // 0 for all others. Because getViewTypeCount returns 2, ListView only passes back a
            // convertView of the same type, so the tag cast finds a holder built for that layout.
            int type = getItemViewType(position);
            DetailViewHolder viewHolder;
            if (null == convertView) {
                if (type == 1) {
                    convertView = inflateView(R.layout.item_iou_unsettled_bills);
                } else {
                    convertView = inflateView(R.layout.item_iou_unsettled_bills_recharge);
                }
                viewHolder = new DetailViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DetailViewHolder) convertView.getTag();
            }

            IouBillsDetailItem item = getItem(position);
            viewHolder.bookTimeView.setText(getString(R.string.f_iou_bill_book_time, WalletUtils.formatTime(item.getAppearDate(), "yyyy/MM/dd HH:mm")));
            viewHolder.amountView.setText(getString(R.string.f_amount_unit, item.getConsumeAmount()));
            // Only debit rows fill the plate, station and entry and exit time views; other rows
            // set only the booked time and the amount.
            if (type == 1) {
                // Timestamps below 1000 count as absent and show placeholder text instead of a
                // formatted date; for example, 0 shows no_inbound_time.
                if (item.getInBoundDate() < 1000) {
                    viewHolder.inboundTimeView.setText(R.string.no_inbound_time);
                } else {
                    viewHolder.inboundTimeView.setText(WalletUtils.formatTime(item.getInBoundDate(), "yyyy/MM/dd HH:mm"));
                }
                if (item.getConsumeDate() < 1000) {
                    viewHolder.departureTimeView.setText(R.string.no_departure_time);
                } else {
                    viewHolder.departureTimeView.setText(WalletUtils.formatTime(item.getConsumeDate(), "yyyy/MM/dd HH:mm"));
                }
                viewHolder.plateNumberView.setText(item.getPlateNumber());
                viewHolder.startView.setText(item.getInBound());
                viewHolder.endView.setText(item.getOutBound());
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            IouBillsDetailItem item = getItem(position);
            // Returns 0 or 1, which stays within the 0 to getViewTypeCount() - 1 range that
            // ListView requires.
            return StringUtils.isEqual("debit", item.getConsumeType()) ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    /**
     * Holds the seven row views used by either layout; getView only writes the route and time
     * fields on debit rows.
     */
    private static class DetailViewHolder {
        public TextView bookTimeView;
        public TextView plateNumberView;
        public TextView amountView;
        public TextView startView;
        public TextView inboundTimeView;
        public TextView endView;
        public TextView departureTimeView;

        DetailViewHolder(View view) {
            bookTimeView = (TextView) view.findViewById(R.id.tv_book_time);
            plateNumberView = (TextView) view.findViewById(R.id.tv_plate_number);
            amountView = (TextView) view.findViewById(R.id.tv_amount);
            startView = (TextView) view.findViewById(R.id.tv_start);
            inboundTimeView = (TextView) view.findViewById(R.id.tv_inbound_time);
            endView = (TextView) view.findViewById(R.id.tv_end);
            departureTimeView = (TextView) view.findViewById(R.id.tv_departure_time);
        }
    }
}
