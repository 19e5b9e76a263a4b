/*
 * Shows one bill's detail. start packs a BillItem under the entity extra, and onCreate reads it
 * back to fill the amount, time, status, serial number and type. The memo and counterparty rows
 * are filled only for ordinary transfers. When the extra is missing or is not a BillItem, a dialog
 * appears instead, and confirming it closes the page.
 */
package com.solnorix.plugin.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.dialog.TipsDialog;
import com.solnorix.plugin.wallet.entity.BillItem;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.type.BillTradeType;
import com.solnorix.plugin.wallet.util.WalletUtils;

/**
 * 明细详情.
 */
public class BillDetailActivity extends BaseActivity {

    private TextView statusView;
    private TextView amountView;
    private TextView typeView;
    private TextView serialNumberView;
    private TextView timeView;
    private LinearLayout remarksLayout;
    private TextView remarksView;
    private LinearLayout transferLayout;
    private TextView payerTypeView;
    private TextView payerView;

    /**
     * onCreate reads the bill back with getSerializableExtra under the same entity key, so the two
     * keys must stay in step.
     */
    public static void start(@NonNull Activity activity, @NonNull BillItem billItem) {
        Intent intent = new Intent(activity, BillDetailActivity.class);
        intent.putExtra("entity", billItem);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bill_detail);

        // 实例化组件
        statusView = (TextView) findViewById(R.id.tv_status);
        amountView = (TextView) findViewById(R.id.tv_amount);
        typeView = (TextView) findViewById(R.id.tv_type);
        serialNumberView = (TextView) findViewById(R.id.tv_serial_number);
        timeView = (TextView) findViewById(R.id.tv_time);
        remarksLayout = (LinearLayout) findViewById(R.id.ll_remarks);
        remarksView = (TextView) findViewById(R.id.tv_remarks);
        transferLayout = (LinearLayout) findViewById(R.id.ll_transfer);
        payerTypeView = (TextView) findViewById(R.id.tv_payer_type);
        payerView = (TextView) findViewById(R.id.tv_payer);

        BillItem bill = null;
        try {
            // A failed cast is swallowed and leaves bill null, which takes the same error path as
            // a missing extra.
            bill = (BillItem) getIntent().getSerializableExtra("entity");
        } catch (Exception ignored) {

        }
        if (bill == null) {
            // 参数错误，提示后关闭页面
            showParamErrorDialog();
        } else {
            // Only the amount is drawn with fake bold, which thickens the stroke of the current
            // font.
            amountView.getPaint().setFakeBoldText(true);
            amountView.setText(getString(R.string.f_amount_yuan, bill.getAmount()));
            timeView.setText(WalletUtils.formatTime(bill.getTradeTime(), "yyyy-MM-dd HH:mm"));
            // getStatus() and getTradeType() are used without null checks, so a bill must carry
            // both; a null trade type would also throw in the switch below.
            statusView.setText(bill.getStatus().getDesc(this));
            serialNumberView.setText(bill.getTradeVoucherNo());
            BillTradeType tradeType = bill.getTradeType();
            typeView.setText(tradeType.getDesc(this));
            switch (tradeType) {
                case COMMON_TRANSFER:
                    remarksView.setText(bill.getTradeMemo());
                    // TextUtils.equals treats two nulls as equal. When the session uid matches
                    // bill.getPayerId(), the outgoing label is shown with bill.getPayeeName();
                    // otherwise the incoming label is shown with bill.getPayerName().
                    if (TextUtils.equals(UserSession.getInstance(this).getUid(), bill.getPayerId())) {
                        payerTypeView.setText(R.string.payer_out);
                        payerView.setText(bill.getPayeeName());
                    } else {
                        payerTypeView.setText(R.string.payer_in);
                        payerView.setText(bill.getPayerName());
                    }
                    break;

                // Every other trade type hides both the remarks row and the transfer row, so only
                // ordinary transfers show a memo and a counterparty.
                default:
                    remarksLayout.setVisibility(View.GONE);
                    transferLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The page stays open behind the dialog and finishes only when the confirm button is clicked.
     */
    private void showParamErrorDialog() {
        TipsDialog dialog = new TipsDialog(this);
        dialog.setIconRes(R.drawable.img_warning);
        dialog.setMessageRes(R.string.page_param_error);
        dialog.setConfirmButton(R.string.confirm, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                BillDetailActivity.this.finish();
            }
        });
        dialog.show();
    }
}
