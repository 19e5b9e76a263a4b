/*
 * Shows the IOU credit and repayment figures from two queries that run at the same time, and turns
 * each figure into a link to the page that lists it. onCreate binds the views and click targets,
 * then load() starts QueryIouCreditTask and QueryWaitRepayDetailTask together. Every callback
 * calls done(), whatever the outcome, and done() hides the loading dialog once the shared pending
 * count reaches zero. A coded error shows the server message, while a plain failure shows nothing.
 * A result for request 9527 runs load() again, so both sets of figures are refreshed.
 */
package com.solnorix.plugin.iou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.iou.activity.bill.IouBillsActivity;
import com.solnorix.plugin.iou.activity.bill.IouUnsettledBillsActivity;
import com.solnorix.plugin.iou.config.IouConfig;
import com.solnorix.plugin.iou.entity.IouCredit;
import com.solnorix.plugin.iou.entity.WaitRepayDetail;
import com.solnorix.plugin.iou.task.QueryIouCreditTask;
import com.solnorix.plugin.iou.task.QueryWaitRepayDetailTask;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.navigation.AgreementNavigator;

/**
 * 企业白条: credit, amounts to repay, repay, and the entries to the bills already issued and not
 * yet issued. Opened by the wallet home (request 1001), which reloads its amount to repay on
 * RESULT_OK.
 */
public class IouMainActivity extends BaseActivity {
    /**
     * myCreditView and leftCreditView are filled by the credit query, and the other five views by
     * the wait-repay detail query.
     */
    private TextView myCreditView;
    private TextView leftCreditView;
    private TextView waitRepayView;
    private TextView repayingView;
    private TextView totalShouldRepayView;
    private TextView billsView;
    private TextView unsettledBillsView;

    // requests still running; the loading dialog goes when both are done
    private int pending;

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iou_main);
        myCreditView = (TextView) findViewById(R.id.tv_my_credit);
        leftCreditView = (TextView) findViewById(R.id.tv_left_credit);
        waitRepayView = (TextView) findViewById(R.id.tv_wait_repay);
        repayingView = (TextView) findViewById(R.id.tv_repaying);
        totalShouldRepayView = (TextView) findViewById(R.id.tv_total_should_repay);
        billsView = (TextView) findViewById(R.id.tv_bills);
        unsettledBillsView = (TextView) findViewById(R.id.tv_unsettled_bills);

        // Repayment happens from here, so the home reloads its amount to repay on return.
        setResult(RESULT_OK);

        // Every entry opens its page from getHostActivity() rather than from this activity.
        findViewById(R.id.rl_wait_repay).setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                IouBillsActivity.startWaitRepay(getHostActivity());
            }
        });
        findViewById(R.id.btn_repay).setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // IouConfig builds the repay URL again on each click, so it follows the current H5
                // host.
                AgreementNavigator.open(IouConfig.getRepayUrl());
            }
        });
        findViewById(R.id.ll_bills).setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                IouBillsActivity.start(getHostActivity());
            }
        });
        findViewById(R.id.ll_unsettled_bills).setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                IouUnsettledBillsActivity.start(getHostActivity());
            }
        });

        // Loading starts only after every view is bound, because the callbacks write straight into
        // these fields.
        load();
    }

    private void load() {
        // Set to the number of tasks below before either one starts, so the first callback to
        // finish sees 2 and leaves the dialog up.
        pending = 2;
        showLoading();
        new QueryIouCreditTask(this, new HttpCallback<IouCredit>() {
            @Override
            public void onSuccess(IouCredit credit) {
                // done() runs before the views are filled, so this request is counted off even if
                // filling them throws.
                done();
                myCreditView.setText(getString(R.string.f_amount, credit.getTotalCredit()));
                leftCreditView.setText(getString(R.string.f_amount, credit.getResidueCredit()));
            }

            @Override
            public void onError(String code, String msg) {
                done();
                // onError carries a server code and a message, and only the message is shown.
                showTip(msg);
            }

            @Override
            public void onFailure(String msg) {
                // onFailure shows nothing; it only counts this request off so the dialog can
                // close.
                done();
            }
        }).execute();
        new QueryWaitRepayDetailTask(this, new HttpCallback<WaitRepayDetail>() {
            @Override
            public void onSuccess(WaitRepayDetail detail) {
                done();
                // Amounts use f_amount and the two bill totals below use f_amount_unit, while the
                // status text of the total is shown as it came.
                waitRepayView.setText(getString(R.string.f_amount, detail.getAllShouldRepayment().getAmount()));
                totalShouldRepayView.setText(detail.getAllShouldRepayment().getStatusDesc());
                repayingView.setText(getString(R.string.f_amount, detail.getUserRepaidAndBankRepaying().getAmount()));
                billsView.setText(getString(R.string.f_amount_unit, detail.getProduceBillTotalVO().getAmount()));
                unsettledBillsView.setText(getString(R.string.f_amount_unit, detail.getNoProduceBillTotalVO().getAmount()));
            }

            @Override
            public void onError(String code, String msg) {
                done();
                showTip(msg);
            }

            @Override
            public void onFailure(String msg) {
                done();
            }
        }).execute();
    }

    /**
     * Example: after load() the count is 2; the credit reply brings it to 1 and the dialog stays;
     * the detail reply brings it to 0 and hideLoading() runs.
     */
    private void done() {
        if (--pending == 0) {
            hideLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 重新登录后重新加载
        if (requestCode == 9527) {
            // Reloads for request 9527 whatever resultCode says.
            load();
        }
    }
}
