/*
 * Shows one list of bills filtered by a BillType, loaded a page at a time, as one tab of
 * IouBillsActivity. The type passes through the fragment arguments from newInstance to initData,
 * which sets up the pull-to-refresh list and starts the first load. Pull-down and a tap on the
 * empty view both lead to loadFirstPage, which resets the page counter and replaces the list;
 * pull-up goes to loadNextPage, which appends. Both loads share the page field and the
 * BillsAdapter, and a full page of 20 is what turns on pull-up for the next page.
 */
package com.solnorix.plugin.iou.activity.bill;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.iou.config.IouConfig;
import com.solnorix.plugin.iou.entity.IouBillsItem;
import com.solnorix.plugin.iou.task.QueryIouBillsTask;
import com.solnorix.plugin.iou.task.QueryIouBillsTask.BillType;
import com.solnorix.plugin.iou.type.RepayStatus;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseFragment;
import com.solnorix.plugin.wallet.base.ListDataAdapter;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.navigation.AgreementNavigator;
import com.solnorix.plugin.wallet.util.WalletUtils;
import com.solnorix.plugin.wallet.view.pulltorefresh.EmptyView;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshBase;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class IouBillsFragment extends BaseFragment {
    private PullToRefreshListView listView;
    private LinearLayout billsLayout;
    private Button confirmButton;
    private EmptyView emptyView;

    private BillsAdapter adapter;

    /**
     * Number of the next page to request. loadFirstPage sets it to 1, and each load that returns
     * 20 or more items raises it by one, so loadNextPage asks for 2, then 3, and so on.
     */
    private int page;
    private BillType billType;

    /**
     * Stores the enum's name rather than the enum itself, so initData can parse it back with
     * valueOf.
     */
    public static Fragment newInstance(@NonNull BillType billType) {
        Bundle bundle = new Bundle();
        bundle.putString("type", billType.name());

        Fragment fragment = new IouBillsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_iou_bills;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        listView = (PullToRefreshListView) findViewOf(R.id.ptr_list);
        billsLayout = (LinearLayout) findViewOf(R.id.ll_bills);
        confirmButton = (Button) findViewOf(R.id.btn_confirm);

        // A missing arguments bundle, a missing name or a name that matches no BillType all throw
        // here, and the list then falls back to ALL.
        try {
            billType = BillType.valueOf(getArguments().getString("type"));
        } catch (Exception e) {
            billType = BillType.ALL;
        }

        // Only the WAIT tab shows the repay block, whose button opens the repay URL from
        // IouConfig.
        if (billType == BillType.WAIT) {
            billsLayout.setVisibility(View.VISIBLE);

            confirmButton.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    AgreementNavigator.open(IouConfig.getRepayUrl());
                }
            });
        }

        adapter = new BillsAdapter(getActivity());
        listView.setAdapter(adapter);
        // Pull-down starts again from page 1. Pull-up continues from the stored page, and is only
        // possible once a load has switched the mode to BOTH.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position includes the list header
                IouUnsettledBillsActivity.startWithBill(getActivity(), adapter.getItem(position - 1));
            }
        });

        // The first load goes through reload so it shows the indicator from showDefaultLoading;
        // later pull-downs call loadFirstPage directly.
        reload();
    }

    private void reload() {
        showDefaultLoading();
        loadFirstPage();
    }

    private void loadFirstPage() {
        page = 1;
        // Every callback ends the loading state and the refresh spinner before it touches the
        // list, so neither stays on screen whatever the outcome.
        QueryIouBillsTask task = new QueryIouBillsTask(getActivity(), page, billType, new HttpCallback<List<IouBillsItem>>() {
            @Override
            public void onSuccess(List<IouBillsItem> items) {
                dismissLoadingDialog();
                listView.onRefreshComplete();

                // The first page replaces whatever was listed before.
                adapter.setItems(items);

                // Worked case: 20 items set page to 2 and the mode to BOTH, so pull-up can fetch
                // more; 7 items leave page at 1 and the mode unchanged.
                if (items.isEmpty()) {
                    listView.setEmptyView(getEmptyView(getString(R.string.no_iou_bills)));
                } else if (items.size() >= 20) {
                    page++;

                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }

            @Override
            public void onError(String code, String message) {
                dismissLoadingDialog();
                listView.onRefreshComplete();

                // Items already listed are kept; the empty view with the server's message appears
                // only when there is nothing to show.
                if (adapter.isEmpty()) {
                    listView.setEmptyView(getEmptyView(message));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoadingDialog();
                listView.onRefreshComplete();

                if (adapter.isEmpty()) {
                    listView.setEmptyView(getEmptyView(getString(R.string.get_iou_bills_fail)));
                }
            }
        });
        task.execute();
    }

    private void loadNextPage() {
        // Requests the page left by the last successful load. A failed load does not change page,
        // so the next pull-up asks for the same page again.
        QueryIouBillsTask task = new QueryIouBillsTask(getActivity(), page, billType, new HttpCallback<List<IouBillsItem>>() {
            @Override
            public void onSuccess(List<IouBillsItem> items) {
                dismissLoadingDialog();
                listView.onRefreshComplete();

                adapter.addItems(items);

                // A full page keeps pull-up on and moves to the next page number; a shorter page
                // ends paging. For example, 20 items on page 2 set page to 3, while 12 items leave
                // page at 2 and switch the list to PULL_FROM_START.
                if (items.size() >= 20) {
                    page++;

                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }

            @Override
            public void onError(String code, String message) {
                listView.onRefreshComplete();

                // Server errors are shown as a toast and the list is left as it is; onFailure
                // below only stops the spinner.
                showToast(message);
            }

            @Override
            public void onFailure(String errorMsg) {
                listView.onRefreshComplete();
            }
        });
        task.execute();
    }

    /**
     * Creates one EmptyView on first use and reuses it afterwards, changing only its message.
     * Tapping it runs reload, so it also works as a retry button.
     */
    private View getEmptyView(String message) {
        if (null == emptyView) {
            emptyView = new EmptyView(getActivity());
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

    private class BillsAdapter extends ListDataAdapter<IouBillsItem> {
        public BillsAdapter(@NonNull Context context) {
            super(context);
        }

        /**
         * Holder pattern: a new row is inflated once and keeps its BillViewHolder in its tag, so a
         * recycled row skips the four findViewById lookups.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BillViewHolder viewHolder;
            if (null == convertView) {
                convertView = inflateView(R.layout.item_iou_bills);
                viewHolder = new BillViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BillViewHolder) convertView.getTag();
            }

            IouBillsItem bill = getItem(position);
            viewHolder.amountView.setText(getString(R.string.f_amount, bill.getBillTotalAmount()));
            viewHolder.descView.setText(bill.getBillName());
            viewHolder.statusView.setText(bill.getBillStatusName());
            viewHolder.timeView.setText(WalletUtils.formatTime(bill.getBillDate(), "yyyy.MM.dd"));

            // The status is parsed into RepayStatus to choose the label color. Every branch sets a
            // color because a recycled row would otherwise keep the previous row's color.
            RepayStatus status = RepayStatus.parse(bill.getBillStatus());
            if (status == RepayStatus.UNREPAY || status == RepayStatus.LOAN_PAID) {
                viewHolder.statusView.setTextColor(getResources().getColor(R.color.text_blue));
            } else if (status == RepayStatus.BAD || status == RepayStatus.OVERDUE) {
                // 坏账、逾期
                viewHolder.statusView.setTextColor(getResources().getColor(R.color.text_red));
            } else {
                viewHolder.statusView.setTextColor(getResources().getColor(R.color.text_gray));
            }

            return convertView;
        }
    }

    /**
     * Static, so it holds no reference to the fragment; each row's tag holds one instance.
     */
    private static class BillViewHolder {
        public TextView amountView;
        public TextView statusView;
        public TextView descView;
        public TextView timeView;

        BillViewHolder(View view) {
            amountView = (TextView) view.findViewById(R.id.tv_amount);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            descView = (TextView) view.findViewById(R.id.tv_desc);
            timeView = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
