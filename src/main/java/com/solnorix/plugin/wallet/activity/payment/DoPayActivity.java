/*
 * Runs one payment attempt for the SubmitPayWay passed in the "entity" extra and reports the
 * outcome to the caller through setResult. First, checkBeforePay completes any prerequisite: a
 * password dialog, an IOU SMS check, or a server password check followed by an SMS code page. Then
 * submitPayment sends the session's SubmitInfo, and handleResult dispatches on the returned action
 * type to a payment SDK, a child page, an order-status poll or an immediate finish. Child pages
 * come back through onActivityResult under request codes 1000 to 1003, which resubmit or poll.
 * payWay is shared mutable state: the password and identify code are written into it before
 * submitPayment reads it.
 */
package com.solnorix.plugin.wallet.activity.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.util.StringUtils;
import com.zalvonix.wallet.http.util.ThreadHelper;
import com.solnorix.plugin.iou.entity.IouPayNeedIdentifyCode;
import com.solnorix.plugin.iou.task.IouPayTask;
import com.solnorix.plugin.iou.task.SendIouSmsCodeTask;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.payment.iou.IouPayIdentifyCodeActivity;
import com.solnorix.plugin.wallet.data.PaymentSession;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.listener.PayWayListener;
import com.solnorix.plugin.wallet.dialog.PasswordDialog;
import com.solnorix.plugin.wallet.entity.PaymentResult;
import com.solnorix.plugin.wallet.entity.SubmitCoupon;
import com.solnorix.plugin.wallet.entity.SubmitInfo;
import com.solnorix.plugin.wallet.entity.SubmitPayWay;
import com.solnorix.plugin.wallet.http.ErrorCode;
import com.solnorix.plugin.wallet.http.request.secure.CurrentPasswordRequest;
import com.solnorix.plugin.wallet.payways.AlipaySdkPay;
import com.solnorix.plugin.wallet.payways.BankPayHelper;
import com.solnorix.plugin.wallet.payways.PayecoHelper;
import com.solnorix.plugin.wallet.payways.SelderixPosHelper;
import com.solnorix.plugin.wallet.payways.VerifonePosHelper;
import com.solnorix.plugin.wallet.payways.WeiXin;
import com.solnorix.plugin.wallet.task.CheckPwdTask;
import com.solnorix.plugin.wallet.task.WalletOrderStatusTask;
import com.solnorix.plugin.wallet.type.PayWayType;
import com.solnorix.plugin.wallet.type.WalletOrderStatus;

/**
 * 发起支付的中间页
 */

public class DoPayActivity extends BaseActivity {

    /**
     * handleResult matches these names against the server's action type string with valueOf. A
     * null string or a name not listed here throws, and that is caught as ERROR.
     */
    private static enum ActionType {
        PAYECO_SDK, ALIPAY_SDK, WEIXIN_SDK, UROVOPOS, FORM,
        ERROR,
        PROCESS, AUTH, SUCCESS
    }

    private LinearLayout mainLayout;
    private Button confirmButton;

    /**
     * Read once from the intent in onCreate. The password and identify code are later set on it in
     * place, so every later submitPayment call sends the values collected so far.
     */
    private SubmitPayWay payWay;

    /**
     * payWay travels as a Serializable extra under "entity". The caller receives code, msg or
     * channel extras in its onActivityResult for requestCode.
     */
    public static void start(@NonNull Activity activity, SubmitPayWay payWay, int requestCode) {
        Intent intent = new Intent(activity, DoPayActivity.class);
        intent.putExtra("entity", payWay);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@NonNull Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_do_pay);

        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        // A missing or wrongly typed extra leaves payWay null, so the check below ends the page
        // with page_param_error instead of failing later in checkBeforePay.
        try {
            payWay = (SubmitPayWay) getIntent().getSerializableExtra("entity");
        } catch (Exception e) {
        }

        if (payWay == null) {
            finishWithError(ErrorCode.ERROR.name(), getString(R.string.page_param_error));
            return;
        }

        confirmButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                finish();
            }
        });

        checkBeforePay();
    }

    /**
     * Chooses exactly one path, in this order. isNeedPassword wins even for bank quick-pay. A
     * quick-pay that needs an identify code is checked on the server and then sent to the code
     * page. Every other case submits at once.
     */
    private void checkBeforePay() {
        if (payWay.isNeedPassword()) {
            showPasswordDialog();
        } else if (payWay.getPayWayType() == PayWayType.BANKCARD_QPAY && payWay.isNeedIdentifyCode()) {
            showLoading();
            // No dialog runs on this path, so the password sent is whatever payWay already carries
            // from the caller.
            new CheckPwdTask(this, CurrentPasswordRequest.buildCheckPasswordParams(payWay.getPassword()), new HttpCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    hideLoading();
                    // The code page's result comes back in onActivityResult under 1003, which
                    // stores the code and resubmits.
                    PaymentCheckIdentifyCodeActivity.start(
                            getHostActivity(),
                            payWay.getId(),
                            payWay.getProperties().getPhone(),
                            1003);
                }

                @Override
                public void onError(String code, String message) {
                    hideLoading();
                    finishWithError(code, message);
                }

                @Override
                public void onFailure(String message) {
                    hideLoading();
                    // A network failure finishes without calling setResult, so the caller sees
                    // RESULT_CANCELED with no extras unless a result was set earlier.
                    finish();
                }
            }).execute();
        } else {
            submitPayment();
        }
    }

    private void showPasswordDialog() {
        PasswordDialog dialog = new PasswordDialog(this, new PasswordDialog.PasswordCallback() {
            @Override
            public void onPasswordEntered(String password) {
                payWay.setPassword(password);
                // Only an IOU pay way whose properties ask for a check goes to the server for an
                // SMS decision; all others submit right after the password is entered.
                if (payWay.getPayWayType() == PayWayType.BAITIAO && payWay.getProperties().isNeedCheck()) {
                    sendIouSmsCode();
                } else {
                    submitPayment();
                }
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Sends the session's business number and amount plus the product code. If the server answers
     * that an SMS is needed, the product code is copied into the answer and the IOU code page
     * opens under 1000. Otherwise the payment is submitted with the loading indicator still
     * showing.
     */
    private void sendIouSmsCode() {
        showLoading();
        PaymentSession session = PaymentSession.getInstance(this);
        new SendIouSmsCodeTask(this, session.getBuzNo(), session.getPayAmount(), payWay.getProperties().getProductCode(), new HttpCallback<IouPayNeedIdentifyCode>() {
            @Override
            public void onSuccess(IouPayNeedIdentifyCode needCode) {
                if (needCode.isSms()) {
                    hideLoading();
                    needCode.setProductCode(payWay.getProperties().getProductCode());
                    IouPayIdentifyCodeActivity.startIdentifyCodePage(getHostActivity(), needCode, 1000);
                } else {
                    submitPayment();
                }
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                finishWithError(code, message);
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                finishWithError(ErrorCode.IO_ERROR.getErrorCode(), message);
            }
        }).execute();
    }

    /**
     * Called again after each child page returns, so it rebuilds the coupon part of the shared
     * SubmitInfo every time. The PaymentResult goes to handleResult. A server error finishes with
     * its own code, and a network failure finishes with IO_ERROR.
     */
    private void submitPayment() {
        PaymentSession session = PaymentSession.getInstance(this);
        SubmitInfo info = session.getSubmitInfo();
        if (payWay == null || info == null) {
            finishWithError(ErrorCode.ERROR.name(), getString(R.string.page_param_error));
            return;
        }

        showLoading();

        // The coupon is written into the shared SubmitInfo on every call and cleared when coupons
        // are not used, so a coupon chosen earlier is not sent again. The coupon name is the product
        // id, or null when there is no product.
        if (session.isCouponEnabled()) {
            String couponName = session.getProduct() != null
                    ? session.getProduct().getId()
                    : null;
            info.setSelectedCoupon(new SubmitCoupon(session.getSelectedCoupon(), couponName, session.getQrid(), session.getScene()));
        } else {
            info.setSelectedCoupon(null);
        }

        new IouPayTask(this, info, payWay, new HttpCallback<PaymentResult>() {
            @Override
            public void onSuccess(PaymentResult paymentResult) {
                hideLoading();
                handleResult(paymentResult);
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                finishWithError(code, message);
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                finishWithError(ErrorCode.IO_ERROR.getErrorCode(), message);
            }
        }).execute();
    }

    /**
     * Example: "PROCESS" polls the order status, "SUCCESS" finishes with RESULT_OK and the
     * channel, and an unknown "X" becomes ERROR, which reaches the default branch. SDK branches
     * report through a new PayCallbackHandler. POS and form pages return under 1001, and contract
     * signing returns under 1002.
     */
    private void handleResult(PaymentResult result) {
        ActionType type;
        try {
            type = ActionType.valueOf(result.getActionType());
        } catch (Exception e) {
            type = ActionType.ERROR;
        }
        switch (type) {
            case PAYECO_SDK:
                PayecoHelper.pay(this, result.getActionData(), new PayCallbackHandler());
                break;
            case WEIXIN_SDK:
                // Kept in a field so that onDestroy can unregister it when the page closes.
                weiXinPay = WeiXin.create(this, new PayCallbackHandler());
                weiXinPay.pay(result.getActionData());
                break;
            case UROVOPOS:
                // A device check picks which of the two POS helpers starts. Both report back under
                // 1001.
                if (VerifonePosHelper.isVerifoneDevice()) {
                    VerifonePosHelper.startVerifonePay(
                            this, result.getActionData(),
                            getString(R.string.verifone_etc_app_name), 0,
                            1001);
                } else {
                    SelderixPosHelper.startSelderixPay(this, result.getActionData(), 1001);
                }
                break;
            case ALIPAY_SDK:
                new AlipaySdkPay(this, new PayCallbackHandler()).pay(result.getActionData());
                break;
            case FORM:
                BankPayHelper.startBankPay(this, result.getActionData(), 1001);
                break;
            case PROCESS:
                queryOrderStatus();
                break;
            case AUTH:
                AbcSignContractActivity.start(this, payWay.getProperties().getSignInfo(), 1002);
                break;
            case SUCCESS:
                finishWithResult(null);
                break;
            default:
                // Reached for ERROR. The server's resultMessage is preferred, and pay_fail is used
                // when it is empty.
                finishWithError(ErrorCode.ERROR.name(),
                        StringUtils.isEmpty(result.getResultMessage())
                                ? getString(R.string.pay_fail)
                                : result.getResultMessage());
        }
    }

    /**
     * RESULT_OK with the channel is set before querying, so any later finish reports OK, whether
     * from success, the confirm button or back. The query runs after 1000 ms. A status other than
     * SUCCESS, a server error or a network failure reveals mainLayout.
     */
    private void queryOrderStatus() {
        // Sets RESULT_OK first, so a later close by any route already carries the channel.
        setChannelResult(null);
        showLoading();
        // Query the order status after a short delay
        ThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The voucher number is read from the session when the delayed task runs, not when
                // the poll is scheduled.
                new WalletOrderStatusTask(getHostActivity(),
                        PaymentSession.getInstance(getHostActivity()).getVoucherNo(),
                        new HttpCallback<WalletOrderStatus>() {
                            @Override
                            public void onSuccess(WalletOrderStatus walletOrderStatus) {
                                hideLoading();
                                if (walletOrderStatus == WalletOrderStatus.SUCCESS) {
                                    finish();
                                } else {
                                    // The page stays open with mainLayout visible, and the user
                                    // leaves through the confirm button with the RESULT_OK already
                                    // set.
                                    mainLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onError(String code, String message) {
                                hideLoading();
                                mainLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFailure(String message) {
                                hideLoading();
                                mainLayout.setVisibility(View.VISIBLE);
                            }
                        }).execute();
            }
        }, 1000);
    }

    /**
     * Always RESULT_CANCELED, and code may be null, as it is after an SDK cancel. With payWay null
     * the message goes out unchanged. Otherwise a non-blank message is prefixed with the pay way
     * name and a full-width colon, for example name "Card" and message "timeout" give
     * "Card：timeout". A blank message adds no msg extra.
     */
    private void finishWithError(String code, String message) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        if (payWay == null) {
            intent.putExtra("msg", message);
        } else if (StringUtils.isNotBlank(message)) {
            intent.putExtra("msg", String.format("%s：%s", payWay.getName(), message));
        }
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Reuses a given intent or creates an empty one, and adds "channel" only when payWay is known.
     */
    private void setChannelResult(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        if (payWay != null) {
            intent.putExtra("channel", payWay.getChannel());
        }
        setResult(Activity.RESULT_OK, intent);
    }

    private void finishWithResult(Intent intent) {
        setChannelResult(intent);
        finish();
    }

    private WeiXin weiXinPay;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (weiXinPay != null) {
            weiXinPay.unregister();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request codes used in this class: 1000 is the IOU code page, 1001 the POS or form
        // page, 1002 contract signing and 1003 the quick-pay code page.
        switch (requestCode) {
            // Both pages resume the same payment on RESULT_OK. Any other result closes the page
            // without setting a result here.
            case 1000:
            case 1002:
                if (resultCode == RESULT_OK) {
                    // The SMS code page returns the typed code; contract signing returns none.
                    if (data != null) {
                        payWay.getProperties().setIdentifyCode(data.getStringExtra("code"));
                    }
                    submitPayment();
                } else {
                    finish();
                }
                break;
            // On failure the child's own result data is forwarded as RESULT_CANCELED, with its msg
            // prefixed by the pay way name. Null data is forwarded as null.
            case 1001:
                if (resultCode == RESULT_OK) {
                    queryOrderStatus();
                } else {
                    if (data != null) {
                        String msg = data.getStringExtra("msg");
                        if (payWay != null && StringUtils.isNotBlank(msg)) {
                            data.putExtra("msg", String.format("%s：%s", payWay.getName(), msg));
                        }
                    }
                    setResult(Activity.RESULT_CANCELED, data);
                    finish();
                }
                break;
            case 1003:
                if (resultCode == RESULT_OK && data != null) {
                    // Any exception thrown while storing the code or resubmitting closes the page
                    // instead of propagating.
                    try {
                        payWay.getProperties().setIdentifyCode(data.getStringExtra("code"));
                        submitPayment();
                    } catch (Exception e) {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            // A result for 9527 only closes the page, keeping whatever result was set before.
            case 9527:
                finish();
                break;
        }
    }

    /**
     * Maps the SDK listener to page results: cancel finishes with no code or message, fail
     * finishes with the given code and message, and success polls the order status.
     */
    private class PayCallbackHandler implements PayWayListener {

        @Override
        public void onPayCancel(PayWayType payWayType) {
            finishWithError(null, null);
        }

        @Override
        public void onPayFail(PayWayType payWayType, String code, String message) {
            finishWithError(code, message);
        }

        @Override
        public void onPaySuccess(PayWayType payWayType) {
            queryOrderStatus();
        }
    }
}
