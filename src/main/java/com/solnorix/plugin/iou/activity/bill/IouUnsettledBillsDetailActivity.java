/*
 * Shows the breakdown of one IouBillsDetail passed in by IouUnsettledBillsActivity: the posting
 * period, statement date, repayment deadline, principal, service charge, penalty and total. start
 * puts the detail into the intent as "entity", and onCreate reads it back and fills each view
 * once. If the detail can't be read, the page shows a parameter error through showToastAndDismiss.
 */
package com.solnorix.plugin.iou.activity.bill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.solnorix.plugin.iou.entity.IouBillsDetail;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.util.WalletUtils;

public class IouUnsettledBillsDetailActivity extends BaseActivity {
    private TextView postingDateView;
    private TextView statementDateView;
    private TextView repaymentDeadlineView;
    private TextView principalView;
    private TextView serviceChargeView;
    private TextView penaltyView;
    private TextView billsAmountView;

    private IouBillsDetail detail;

    public static void start(@NonNull Activity act, IouBillsDetail detail) {
        Intent intent = new Intent(act, IouUnsettledBillsDetailActivity.class);
        intent.putExtra("entity", detail);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iou_unsettled_bills_detail);
        postingDateView = (TextView) findViewById(R.id.tv_posting_date);
        statementDateView = (TextView) findViewById(R.id.tv_statement_date);
        repaymentDeadlineView = (TextView) findViewById(R.id.tv_repayment_deadline);
        principalView = (TextView) findViewById(R.id.tv_consumption_principal);
        serviceChargeView = (TextView) findViewById(R.id.tv_service_charge);
        penaltyView = (TextView) findViewById(R.id.tv_penalty_for_delay);
        billsAmountView = (TextView) findViewById(R.id.tv_bills_amount);

        try {
            // Any exception while reading or casting the extra is ignored and leaves detail null,
            // which the check below sends to the error path.
            detail = (IouBillsDetail) getIntent().getSerializableExtra("entity");
        } catch (Exception e) {

        }

        if (detail == null) {
            showToastAndDismiss(R.string.page_param_error);
        } else {
            // The posting period is the start and end times, each formatted as a yyyy/MM/dd date,
            // joined by a spaced dash.
            postingDateView.setText(String.format("%s - %s", WalletUtils.formatTime(detail.getAccountingStartTime(), "yyyy/MM/dd"), WalletUtils.formatTime(detail.getAccountingEndTime(), "yyyy/MM/dd")));
            statementDateView.setText(WalletUtils.formatTime(detail.getBillDate(), "yyyy/MM/dd"));
            repaymentDeadlineView.setText(WalletUtils.formatTime(detail.getPlanRepayDate(), "yyyy/MM/dd"));
            principalView.setText(getString(R.string.f_amount_unit, detail.getPrincipal()));
            // A service charge of zero or less shows an explanatory message instead of an amount;
            // the other money fields are shown as they are, zero included.
            if (detail.getServiceCharge() > 0) {
                serviceChargeView.setText(getString(R.string.f_amount_unit, detail.getServiceCharge()));
            } else {
                serviceChargeView.setText(R.string.look_service_charge_after_bills);
            }
            penaltyView.setText(getString(R.string.f_amount_unit, detail.getPenalty()));
            billsAmountView.setText(getString(R.string.f_amount_unit, detail.getBillTotalAmount()));
        }
    }


}
