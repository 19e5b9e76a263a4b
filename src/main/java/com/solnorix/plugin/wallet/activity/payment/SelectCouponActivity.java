/*
 * Shows the coupons held in PaymentSession and lets the user pick one. The currently selected
 * coupon is read once when the page opens; it drives both the row highlight and the check on tap.
 * Tapping a different coupon stores it as the session's selection and finishes with RESULT_OK, and
 * the caller then rereads the session. Tapping the already selected coupon, or a null item,
 * finishes without setting a result. An empty or missing list ends the page at once with
 * page_param_error.
 */
package com.solnorix.plugin.wallet.activity.payment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.data.PaymentSession;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.base.ListDataAdapter;
import com.solnorix.plugin.wallet.listener.OnSafeItemClickListener;
import com.solnorix.plugin.wallet.entity.Coupon;
import com.solnorix.plugin.wallet.util.WalletUtils;

import java.util.List;

public class SelectCouponActivity extends BaseActivity {

    private ListView couponList;

    /**
     * Snapshot of the session's selection taken in onCreate. It is never updated here, because
     * every tap finishes the page.
     */
    private Coupon selectedCoupon;

    @Override
    protected void onCreate(@NonNull Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_select_coupon);

        couponList = (ListView) findViewById(R.id.lv_list);

        PaymentSession session = PaymentSession.getInstance(this);
        List<Coupon> coupons = session.getCoupons();
        // A null or empty list closes the page before the adapter is created, so no rows are
        // shown.
        if (coupons == null || coupons.isEmpty()) {
            showToastAndDismiss(R.string.page_param_error);
            return;
        }

        selectedCoupon = session.getSelectedCoupon();

        couponAdapter = new CouponAdapter(this);
        couponAdapter.setItems(coupons);

        couponList.setAdapter(couponAdapter);
        couponList.setOnItemClickListener(new OnSafeItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                Coupon coupon = couponAdapter.getItem(position);
                // Coupons are compared by id with TextUtils.equals, so two null ids count as the
                // same. Example: with "A" selected, tapping "A" changes nothing, while tapping "B"
                // stores B in the session and sets RESULT_OK.
                if (coupon != null
                        && (selectedCoupon == null
                            || !TextUtils.equals(selectedCoupon.getId(), coupon.getId()))) {
                    PaymentSession.getInstance(getHostActivity()).setSelectedCoupon(coupon);

                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    /**
     * Holds the row's child views so that a recycled row skips the findViewById calls; the holder
     * is kept in the row's tag.
     */
    private static class CouponViewHolder {

        public View lineTop;
        public TextView amountText;
        public TextView titleText;
        public TextView descText;
        public TextView timeText;

        CouponViewHolder(View view) {
            lineTop = view.findViewById(R.id.line_top);
            amountText = (TextView) view.findViewById(R.id.tv_amount);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            descText = (TextView) view.findViewById(R.id.tv_desc);
            timeText = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    /**
     * Read by the item click listener to find the coupon at the tapped position.
     */
    private CouponAdapter couponAdapter;

    private class CouponAdapter extends ListDataAdapter<Coupon> {

        public CouponAdapter(@NonNull Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            CouponViewHolder holder;
            if (view == null) {
                view = inflateView(R.layout.item_select_coupon);
                holder = new CouponViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (CouponViewHolder) view.getTag();
            }

            Coupon coupon = getItem(position);

            // The face value is passed into the amount format resource, and the expiry time is
            // formatted as yyyy-MM-dd.
            holder.amountText.setText(getString(R.string.f_amount_unit, coupon.getFaceValue()));
            holder.titleText.setText(coupon.getTitle());
            holder.descText.setText(coupon.getDescription());
            holder.timeText.setText(getString(R.string.f_expire_date,
                    WalletUtils.formatTime(coupon.getExpireTime(), "yyyy-MM-dd")));

            // The selected coupon is highlighted
            if (selectedCoupon != null
                    && TextUtils.equals(selectedCoupon.getId(), coupon.getId())) {
                holder.lineTop.setBackgroundColor(getResources().getColor(R.color.color_red));
            } else {
                holder.lineTop.setBackgroundColor(getResources().getColor(R.color.color_blue));
            }

            return view;
        }
    }
}
