/*
 * Shows the user's coupons in a list and returns the tapped one to the caller. onCreate wires up
 * the list and adapter, then starts QueryCouponsTask. On success the adapter is filled, and an
 * empty result calls showToastAndDismiss. Tapping a row puts that Coupon into the result Intent
 * under "entity" with RESULT_OK and finishes, which is how TestPaymentActivity receives it.
 */
package com.solnorix.plugin.wallet.activity.test;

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
import com.solnorix.plugin.wallet.listener.OnSafeItemClickListener;
import com.solnorix.plugin.wallet.entity.Coupon;
import com.solnorix.plugin.wallet.task.QueryCouponsTask;
import com.solnorix.plugin.wallet.util.WalletUtils;

import java.util.List;

public class TestSelectCouponActivity extends BaseActivity {

    private ListView couponList;
    private CouponAdapter adapter;

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_coupon);
        couponList = (ListView) findViewById(R.id.lv_list);
        couponList.setOnItemClickListener(new OnSafeItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current items, so it maps straight to the coupon
                // shown in that row.
                Coupon coupon = adapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("entity", coupon);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // The adapter must exist before loadCoupons runs, because the success callback writes into
        // it.
        adapter = new CouponAdapter(this);
        couponList.setAdapter(adapter);
        loadCoupons();
    }

    private void loadCoupons() {
        showLoading();
        // On error the server's message is shown as a tip. On failure the loading view is only
        // hidden, and the list stays empty with no message.
        new QueryCouponsTask(this, 1, new HttpCallback<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> result) {
                hideLoading();
                adapter.setItems(result);
                // isEmpty is checked after setItems, so it reflects the result just loaded rather
                // than any earlier contents.
                if (adapter.isEmpty()) {
                    showToastAndDismiss(R.string.coupon_list_empty);
                }
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                showTip(message);
            }

            @Override
            public void onFailure(String description) {
                hideLoading();
            }
        }).execute();
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    private static class CouponViewHolder {
        public View lineTop;
        public TextView amountText;
        public TextView titleText;
        public TextView descText;
        public TextView timeText;

        CouponViewHolder(View convertView) {
            lineTop = convertView.findViewById(R.id.line_top);
            amountText = (TextView) convertView.findViewById(R.id.tv_amount);
            titleText = (TextView) convertView.findViewById(R.id.tv_title);
            descText = (TextView) convertView.findViewById(R.id.tv_desc);
            timeText = (TextView) convertView.findViewById(R.id.tv_time);
        }
    }

    private class CouponAdapter extends ListDataAdapter<Coupon> {

        public CouponAdapter(@NonNull Context context) {
            super(context);
        }

        /**
         * A row is inflated only when ListView offers none to recycle, and a new holder is stored
         * in its tag. A recycled row gets its holder back from the tag. Every text field is
         * rewritten each time, so no values from a previous coupon remain.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponViewHolder holder;
            if (convertView == null) {
                convertView = inflateView(R.layout.item_select_coupon);
                holder = new CouponViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CouponViewHolder) convertView.getTag();
            }
            Coupon data = getItem(position);
            holder.amountText.setText(getString(R.string.f_amount_unit, data.getFaceValue()));
            holder.titleText.setText(data.getTitle());
            holder.descText.setText(data.getDescription());
            // The expiry time is shown as a date alone, formatted with the yyyy-MM-dd pattern, and
            // fills the f_expire_date format string.
            holder.timeText.setText(getString(R.string.f_expire_date, WalletUtils.formatTime(data.getExpireTime(), "yyyy-MM-dd")));
            return convertView;
        }
    }

}
