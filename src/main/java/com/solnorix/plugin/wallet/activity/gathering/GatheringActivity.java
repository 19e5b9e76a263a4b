/*
 * Lets a merchant enter an amount on a custom keyboard and collect it by bank card or QR code
 * through a payment terminal. onCreate wires the views and first runs a login check. A positive
 * submitted amount slides in the receipt-way panel, and choosing a way sends a ReceiptPayTask.
 * handleReceiptResult splits the returned action data into app id and key and starts the Verifone
 * payment for request code 1000. onActivityResult then reads the same amount from the keyboard and
 * opens the success page, so the keyboard must not be cleared before the result arrives.
 */
package com.solnorix.plugin.wallet.activity.gathering;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.dialog.MessageDialog;
import com.solnorix.plugin.wallet.entity.PaymentResult;
import com.solnorix.plugin.wallet.entity.UserInfo;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.payways.VerifonePosHelper;
import com.solnorix.plugin.wallet.task.LoginTask;
import com.solnorix.plugin.wallet.task.ReceiptPayTask;
import com.solnorix.plugin.wallet.type.PayWayType;
import com.solnorix.plugin.wallet.view.AmountKeyboard;
import com.solnorix.plugin.wallet.view.TitleBarView;

/**
 * 收款页面
 */
public class GatheringActivity extends BaseActivity {

    private TitleBarView titleBar;
    private LinearLayout amountLayout;
    private TextView amountText;
    private AmountKeyboard keyboard;
    private LinearLayout receiptWayLayout;
    private ImageButton receiptWayPopButton;

    private LinearLayout bankCardLayout;
    private LinearLayout qrCodeLayout;

    /**
     * Receipt way picked last (0 for bank card, 1 for QR code); handleReceiptResult passes it on
     * to the Verifone payment.
     */
    private int receiptType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gathering);

        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        amountLayout = (LinearLayout) findViewById(R.id.layout_amount);
        amountText = (TextView) findViewById(R.id.tv_amount);
        keyboard = (AmountKeyboard) findViewById(R.id.amount_keyboard);
        receiptWayLayout = (LinearLayout) findViewById(R.id.layout_receipt_way);
        receiptWayPopButton = (ImageButton) findViewById(R.id.btn_receipt_way_pop);

        bankCardLayout = (LinearLayout) findViewById(R.id.layout_receipt_by_bank_card);
        qrCodeLayout = (LinearLayout) findViewById(R.id.layout_receipt_by_qr_code);

        // Builds a text entry in the title bar that opens the list of past gathering bills.
        TextView gatheringBillsEntranceView = new TextView(this);
        gatheringBillsEntranceView.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = getResources().getDimensionPixelSize(R.dimen.dp10);
        gatheringBillsEntranceView.setPadding(padding, 0, padding, 0);
        gatheringBillsEntranceView.setTextColor(Color.BLACK);
        gatheringBillsEntranceView.setGravity(Gravity.CENTER);
        gatheringBillsEntranceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        gatheringBillsEntranceView.setText(R.string.gathering_bills);
        gatheringBillsEntranceView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openActivity(GatheringBillsActivity.class);
            }
        });

        titleBar.addRightView(gatheringBillsEntranceView);

        // Registering a listener makes the panel clickable, so taps inside it are consumed there
        // and do not reach the views behind it.
        receiptWayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Tapping the amount area or the pop button only hides the receipt-way panel; the entered
        // amount is kept.
        amountLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                hideReceiptWay();
            }
        });

        receiptWayPopButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                hideReceiptWay();
            }
        });

        // The amount label mirrors the keyboard. Submit opens the panel only for an amount above
        // zero, so 0 shows a prompt instead.
        keyboard.setCallback(new AmountKeyboard.AmountInputCallback() {
            @Override
            public void onAmountChanged(double amount, String amountString) {
                amountText.setText(amountString);
            }

            @Override
            public void onAmountSubmit(double amount) {
                if (amount > 0) {
                    showReceiptWay();
                } else {
                    showTipRes(R.string.please_input_amount_of_gathering);
                }
            }
        });

        // Receipt way codes: 0 is bank card and 1 is QR code. The code picks the label sent with
        // the request and is also passed to the terminal.
        bankCardLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startReceipt(0);
            }
        });

        qrCodeLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startReceipt(1);
            }
        });

        keyboard.clear();

        // The LoginTask runs on every open. An error shows its message and then closes the page;
        // a failure closes it at once.
        checkLogin();
    }

    /**
     * Back never closes the page directly; it always asks for confirmation first.
     */
    @Override
    public void onBackPressed() {

        showExitDialog();
    }

    private void showExitDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageRes(R.string.sure_to_exits_receipt);
        dialog.setLeftButton(R.string.cancel, null);
        dialog.setRightButton(R.string.confirm, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * The visibility guards make the slide animations play only on a real change, so repeated
     * calls do nothing.
     */
    private void showReceiptWay() {
        if (receiptWayLayout.getVisibility() == View.GONE) {
            receiptWayLayout.setVisibility(View.VISIBLE);
            receiptWayLayout.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.anim_receipt_way_slide_in));
        }
    }

    private void hideReceiptWay() {
        if (receiptWayLayout.getVisibility() == View.VISIBLE) {
            receiptWayLayout.setVisibility(View.GONE);
            receiptWayLayout.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.anim_receipt_way_slide_out));
        }
    }

    private void checkLogin() {
        showLoading();
        // onSuccess only hides the spinner, so the page stays usable. Errors and failures both
        // close the page.
        new LoginTask(this, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                hideLoading();
            }

            @Override
            public void onError(String errCode, String errMsg) {
                hideLoading();
                showToastAndDismiss(errMsg);
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
                finish();
            }
        }).execute();
    }

    private void startReceipt(int receiptType) {
        // The amount is read from the keyboard at the moment of the tap, and the way is saved for
        // the later terminal call.
        double amount = keyboard.getInputAmount();

        this.receiptType = receiptType;
        requestReceipt(amount, receiptType);
    }

    private void requestReceipt(double amount, int receiptType) {
        showLoading();
        // The label sent depends on the way, but the pay-way name is always UROVOPOS.
        new ReceiptPayTask(this, amount, receiptType == 1 ?
                getString(R.string.receipt_by_qr_code) : getString(R.string.receipt_by_bank_card),
                PayWayType.UROVOPOS.name(),
                new HttpCallback<PaymentResult>() {
                    @Override
                    public void onSuccess(PaymentResult result) {
                        hideLoading();
                        handleReceiptResult(result);
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        hideLoading();
                        showTip(errMsg);
                    }

                    // A transport failure only hides the spinner, and the user gets no message.
                    @Override
                    public void onFailure(String error) {
                        hideLoading();
                    }
                }).execute();
    }

    private void handleReceiptResult(PaymentResult result) {
        ActionType actionType;
        try {
            // valueOf throws for any name other than UROVOPOS or ERROR, and also for null, and
            // both cases are mapped to ERROR.
            actionType = ActionType.valueOf(result.getActionType());
        } catch (Exception e) {
            actionType = ActionType.ERROR;
        }

        if (actionType == ActionType.UROVOPOS) {
            if (VerifonePosHelper.isVerifoneDevice()) {
                try {
                    // Action data is expected as "appId,appKey". With no comma, parts[1] throws
                    // and the user is shown the fail tip instead.
                    String[] parts = result.getActionData().split(",");
                    String appId = parts[0];
                    String appKey = parts[1];
                    // Request code 1000 is the code that onActivityResult checks.
                    VerifonePosHelper.startVerifonePay(this, appId, appKey, receiptType,
                            1000);
                } catch (Exception e) {
                    showTipRes(R.string.get_receipt_merchant_name_fail);
                }
            } else {
                showTipRes(R.string.verifone_pos_is_disable);
            }
        } else {
            showTipRes(R.string.get_receipt_action_type_fail);
        }
    }

    private enum ActionType {
        UROVOPOS, ERROR;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the amount is read before keyboard.clear(); reversing the order would pass
        // the cleared amount to the success page. On any other result, the terminal's "msg" extra
        // is shown when present, and the generic failure text otherwise.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                GatheringSuccessActivity.start(this, keyboard.getInputAmount());
                keyboard.clear();
            } else {
                String msg = null;
                if (data != null) {
                    msg = data.getStringExtra("msg");
                }

                if (StringUtils.isEmpty(msg)) {
                    showTipRes(R.string.gathering_fail);
                } else {
                    showTip(msg);
                }
            }
        }
    }
}
