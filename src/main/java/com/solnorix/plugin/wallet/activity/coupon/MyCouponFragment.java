/*
 * Lists one category of coupons in a pull-to-refresh list and picks each row's layout, corner mark
 * and status badge from the coupon's status and type. newInstance stores the coupon type in the
 * arguments, and initData reads it back, wires the list and starts the first query. Every
 * QueryCouponsTask result replaces the whole list, and any outcome that leaves the list empty
 * installs a shared EmptyView whose click starts the load again. Pull-down refresh and the
 * empty-view retry both end in loadCoupons, so they share the same callback handling.
 */
package com.solnorix.plugin.wallet.activity.coupon;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseFragment;
import com.solnorix.plugin.wallet.base.ListDataAdapter;
import com.solnorix.plugin.wallet.entity.Coupon;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.task.QueryCouponsTask;
import com.solnorix.plugin.wallet.util.WalletUtils;
import com.solnorix.plugin.wallet.view.pulltorefresh.EmptyView;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshBase;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * 我的卡券列表页面
 */
public class MyCouponFragment extends BaseFragment {

    private PullToRefreshListView couponList;
    private EmptyView emptyView;

    /**
     * Coupon category sent to QueryCouponsTask; it defaults to 1 when the arguments are missing or
     * unreadable.
     */
    private int couponType;
    private CouponListAdapter adapter;

    /**
     * The type travels in the arguments bundle under "type", which initData reads back under the
     * same key.
     */
    public static Fragment newInstance(int couponType) {
        Bundle args = new Bundle();
        args.putInt("type", couponType);

        MyCouponFragment fragment = new MyCouponFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_coupon;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        couponList = (PullToRefreshListView) findViewOf(R.id.ptr_list);

        // getArguments returns null for an instance built without newInstance, and the exception
        // is caught so the type still falls back to 1.
        try {
            couponType = getArguments().getInt("type", 1);
        } catch (Exception e) {
            couponType = 1;
        }

        adapter = new CouponListAdapter(getActivity());
        couponList.setAdapter(adapter);
        // Only pull-down is enabled, because each load fetches the full list for the type and
        // there is no paging.
        couponList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        couponList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadCoupons();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        loadCouponsWithLoading();
    }

    /**
     * Used for the first load and for empty-view retries. Pull-down calls loadCoupons directly, so
     * no dialog is shown on top of the list's own refresh indicator.
     */
    private void loadCouponsWithLoading() {
        showDefaultLoading();
        loadCoupons();
    }

    private void loadCoupons() {
        // Each of the three callbacks first closes the loading dialog and ends the pull-refresh
        // state, so the list can refresh again whatever the outcome.
        new QueryCouponsTask(getActivity(), couponType, new HttpCallback<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> result) {
                dismissLoadingDialog();
                couponList.onRefreshComplete();
                // setItems replaces the previous contents, so a refresh never adds duplicate rows.
                adapter.setItems(result);

                if (adapter.isEmpty()) {
                    couponList.setEmptyView(getEmptyView(
                            getString(R.string.coupon_list_empty)));
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                dismissLoadingDialog();
                couponList.onRefreshComplete();

                // Errors and failures only change the empty view's message; coupons already shown
                // stay in place and no message is shown.
                if (adapter.isEmpty()) {
                    couponList.setEmptyView(getEmptyView(errMsg));
                }
            }

            @Override
            public void onFailure(String error) {
                dismissLoadingDialog();
                couponList.onRefreshComplete();

                if (adapter.isEmpty()) {
                    couponList.setEmptyView(getEmptyView(
                            getString(R.string.get_coupon_list_fail)));
                }
            }
        }).execute();
    }

    /**
     * Creates the EmptyView once and reuses it after that, changing only its message; its click
     * listener re-runs the load with the dialog shown.
     */
    private View getEmptyView(String msg) {
        if (emptyView == null) {
            emptyView = new EmptyView(getActivity());
            emptyView.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    loadCouponsWithLoading();
                }
            });
            emptyView.setIcon(R.drawable.img_coupon_list_empty);
        }

        emptyView.setMessage(msg);

        return emptyView;
    }

    /**
     * Caches the row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    private static class CouponViewHolder {

        public RelativeLayout couponLayout;

        public TextView amountView;

        public TextView nameView;

        public TextView timeView;

        public TextView descView;

        public ImageView statusIcon;

        public ImageView cornerMark;

        CouponViewHolder(View view) {
            couponLayout = (RelativeLayout) view.findViewById(R.id.rl_coupon);
            amountView = (TextView) view.findViewById(R.id.tv_amount);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            descView = (TextView) view.findViewById(R.id.tv_desc);
            statusIcon = (ImageView) view.findViewById(R.id.iv_coupon_status);
            cornerMark = (ImageView) view.findViewById(R.id.iv_corner_mark);
        }

    }

    /**
     * Uses two row layouts chosen by getItemViewType, and fills each row from a Coupon.
     */
    private class CouponListAdapter extends ListDataAdapter<Coupon> {

        public CouponListAdapter(@NonNull Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponViewHolder holder;
            if (convertView == null) {
                View view;
                // ListView recycles a view only within its own view type, so a reused convertView
                // already has the layout that matches this item's type.
                if (getItemViewType(position) == 0) {
                    view = inflateView(R.layout.item_my_coupon);
                } else {
                    view = inflateView(R.layout.item_my_coupon_disable);
                }

                holder = new CouponViewHolder(view);
                view.setTag(holder);
                convertView = view;
            } else {
                holder = (CouponViewHolder) convertView.getTag();
            }

            Coupon coupon = getItem(position);
            holder.nameView.setText(coupon.getTitle());
            holder.descView.setText(coupon.getDescription());
            holder.timeView.setText(getString(
                    R.string.f_expire_time,
                    WalletUtils.formatTime(coupon.getExpireTime(), "yyyy-MM-dd")
            ));
            // The face value is formatted through the f_amount_decimal string resource.
            holder.amountView.setText(getString(R.string.f_amount_decimal, coupon.getFaceValue()));

            // Statuses other than 1 and 2 get a gray mark; otherwise the colour follows the type.
            // For example, type 4 is green, type 10 is yellow, type 64 is orange, and an unlisted
            // type such as 3 is purple.
            if (coupon.getStatus() != 1 && coupon.getStatus() != 2) {
                holder.cornerMark
                        .setImageResource(R.drawable.ic_coupon_corner_mark_gray);
            } else {
                switch (coupon.getType()) {
                    case 0:
                        holder.cornerMark
                                .setImageResource(R.drawable.ic_coupon_corner_mark_blue);
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 8:
                    case 16:
                        holder.cornerMark
                                .setImageResource(R.drawable.ic_coupon_corner_mark_green);
                        break;
                    case 10:
                        holder.cornerMark
                                .setImageResource(R.drawable.ic_coupon_corner_mark_yellow);
                        break;
                    case 32:
                    case 64:
                        holder.cornerMark
                                .setImageResource(R.drawable.ic_coupon_corner_mark_orange);
                        break;
                    default:
                        holder.cornerMark
                                .setImageResource(R.drawable.ic_coupon_corner_mark_purple);
                        break;
                }
            }

            // Status 2 shows the used badge and 3 shows the expired badge. Any other status sets
            // the icon to GONE so that a recycled row does not keep an old badge.
            if (coupon.getStatus() == 2) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.ic_coupon_status_used);
            } else if (coupon.getStatus() == 3) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.ic_coupon_status_expired);
            } else {
                holder.statusIcon.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            Coupon coupon = getItem(position);
            return coupon.getStatus() == 1 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

    }
}
