/*
 * Lists POS bills that are stored locally in SelderixPosDb and still need submitting, and lets the
 * user open one to resend it. Tapping a row starts SelderixPosPayActivity with request code 1000,
 * passing that row's FiNo and order number. An OK result marks this screen's own result as OK and
 * reloads the list from the database. Any other result shows the returned "msg" extra as a tip. A
 * toast is shown through showToastAndDismiss when the stored list is empty.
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

import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.payment.payways.SelderixPosPayActivity;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.base.ListDataAdapter;
import com.solnorix.plugin.wallet.entity.PosData;
import com.solnorix.plugin.wallet.listener.OnSafeItemClickListener;
import com.solnorix.plugin.wallet.payways.SelderixPosDb;
import com.solnorix.plugin.wallet.util.WalletUtils;
import com.solnorix.plugin.wallet.view.TitleBarView;

import java.util.List;

/**
 * 未提交账单列表页
 */
public class PosNotifyListActivity extends BaseActivity {

    private ListView listView;
    private TitleBarView titleBar;

    private PosDataAdapter adapter;


    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pos_notify_list);

        titleBar = (TitleBarView) this.findViewById(R.id.title_bar);
        listView = (ListView) this.findViewById(R.id.lv_list);

        adapter = new PosDataAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnSafeItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                PosData posData = adapter.getItem(position);
                // getItem can yield null for a position, so the launch is guarded.
                if (posData != null) {
                    SelderixPosPayActivity.start(getHostActivity(), posData.getFiNo(), posData.getOrderNo(), 1000);
                }
            }
        });

        loadPosData();
    }

    private void loadPosData() {
        // findAll must return a non-null list, because isEmpty is called on it below. The same
        // list is handed to the adapter.
        List<PosData> list = SelderixPosDb.getInstance(getHostActivity()).findAll();
        adapter.setItems(list);
        if (list.isEmpty()) {
            showToastAndDismiss(R.string.no_pos_need_notify);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // Passing RESULT_OK up lets WalletMainActivity, which opens this screen with code
                // 1002, refresh its pending-POS count.
                setResult(RESULT_OK);
                loadPosData();
            } else {
                // Cancelled or failed submissions show a tip only when an Intent came back with a
                // non-empty "msg" extra. Otherwise nothing is shown.
                if (data != null) {
                    String msg = data.getStringExtra("msg");
                    if (StringUtils.isNotEmpty(msg)) {
                        showTip(msg);
                    }
                }
            }
        }
    }

    private class PosDataAdapter extends ListDataAdapter<PosData> {

        public PosDataAdapter(@NonNull Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row view is inflated once. Its holder is stored in the view's tag, and recycled
            // views read the holder back instead of looking up the four TextViews again on every
            // bind.
            PosDataViewHolder holder;
            if (convertView == null) {
                convertView = inflateView(R.layout.item_pos_notify);
                holder = new PosDataViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PosDataViewHolder) convertView.getTag();
            }

            PosData entity = getItem(position);
            // The amount goes through the f_amount_unit format string. The stored time is shown as
            // a date only, with no time of day.
            holder.amountView.setText(getString(R.string.f_amount_unit, entity.getAmount()));
            holder.titleView.setText(entity.getOrderNo());
            holder.descView.setText(entity.getFiNo());
            holder.timeView.setText(WalletUtils.formatTime(entity.getTime(), "yyyy-MM-dd"));

            return convertView;
        }
    }

    /**
     * Static, so holders keep no reference to the activity. It caches the row's four text views.
     */
    private static class PosDataViewHolder {
        public TextView amountView;
        public TextView titleView;
        public TextView descView;
        public TextView timeView;

        PosDataViewHolder(View v) {
            amountView = (TextView) v.findViewById(R.id.tv_amount);
            titleView = (TextView) v.findViewById(R.id.tv_title);
            descView = (TextView) v.findViewById(R.id.tv_desc);
            timeView = (TextView) v.findViewById(R.id.tv_time);
        }
    }
}
