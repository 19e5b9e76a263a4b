/*
 * Collects the SMS verification code for an IOU payment and returns it to the caller.
 * startIdentifyCodePage passes an IouPayNeedIdentifyCode as the "entity" extra. onCreate reads it
 * and goes straight to the code-sent state, showing the masked phone and starting the countdown. A
 * resend goes through SendIouSmsCodeTask with PaymentSession's business number and amount plus the
 * entity's product code, and returns to the same code-sent state on success. The countdown started
 * there is cancelled in onDestroy.
 */
package com.solnorix.plugin.wallet.activity.payment.iou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.iou.entity.IouPayNeedIdentifyCode;
import com.solnorix.plugin.iou.task.SendIouSmsCodeTask;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.data.PaymentSession;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.util.WalletUtils;
import com.solnorix.plugin.wallet.view.IdentifyCodeEditView;

/**
 * 白条支付验证码页面
 * <p>
 * The code has already been sent when the page opens; the typed code goes back as the "code"
 * extra with RESULT_OK and is checked with the payment.
 */
public class IouPayIdentifyCodeActivity extends BaseActivity {

    private TextView tipsText;
    private IdentifyCodeEditView codeEditView;
    private Button payButton;

    /**
     * Supplies the phone number for the tip and the product code for resends. The object returned
     * by a resend is not stored, so the tip always uses the phone from the launching intent.
     */
    private IouPayNeedIdentifyCode needIdentifyCode;

    /**
     * 打开页面
     *
     * @param activity         宿主
     * @param needIdentifyCode 获取验证码需要的参数
     * @param requestId        请求id
     */
    public static void startIdentifyCodePage(Activity activity,
                                             IouPayNeedIdentifyCode needIdentifyCode,
                                             int requestId) {
        Intent intent = new Intent(activity, IouPayIdentifyCodeActivity.class);
        intent.putExtra("entity", needIdentifyCode);
        activity.startActivityForResult(intent, requestId);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_check_identify_code);

        tipsText = (TextView) findViewById(R.id.tv_tips);
        codeEditView = (IdentifyCodeEditView) findViewById(R.id.et_identify_code);
        payButton = (Button) findViewById(R.id.btn_pay);

        // A missing or wrongly typed extra leaves the field null. The check below then returns
        // before any button listener is set.
        try {
            needIdentifyCode = (IouPayNeedIdentifyCode) getIntent().getSerializableExtra("entity");
        } catch (Exception ignore) {
        }
        if (needIdentifyCode == null) {
            showToastAndDismiss(R.string.page_param_error);
            return;
        }

        payButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitCode();
            }
        });
        codeEditView.setGetIdentifyCodeButtonClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                resendCode();
            }
        });

        showCodeSent();
    }

    /**
     * Runs on open and after each successful resend. It enables the pay button, restarts the
     * countdown and shows the phone in masked form.
     */
    private void showCodeSent() {
        payButton.setEnabled(true);
        codeEditView.startCountDown();
        tipsText.setText(getString(R.string.f_had_send_sms_identify_code_go_phone,
                WalletUtils.maskMobile(needIdentifyCode.getPhone())));
    }

    private void resendCode() {
        showLoading();
        // The view is put into its requesting state before the network call. Both failure
        // callbacks return it via getIdentifyCodeFail so the user can ask again.
        codeEditView.gettingIdentfyCode();
        PaymentSession session = PaymentSession.getInstance(this);
        new SendIouSmsCodeTask(this, session.getBuzNo(), session.getPayAmount(), needIdentifyCode.getProductCode(),
                new HttpCallback<IouPayNeedIdentifyCode>() {
                    @Override
                    public void onSuccess(IouPayNeedIdentifyCode result) {
                        hideLoading();
                        showCodeSent();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        hideLoading();
                        showTip(msg);
                        codeEditView.getIdentifyCodeFail();
                    }

                    @Override
                    public void onFailure(String msg) {
                        hideLoading();
                        codeEditView.getIdentifyCodeFail();
                    }
                }).execute();
    }

    /**
     * The code is not verified here; any non-empty text is returned under the "code" extra with
     * RESULT_OK. Empty input instead marks the field as an error and focuses it for typing.
     */
    private void submitCode() {
        String code = codeEditView.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showTipRes(R.string.please_input_identify_code);
            codeEditView.setError(true);
            bindInput(codeEditView.getEditText());
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("code", code);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled before the page goes away so it stops running once the page
        // is destroyed.
        if (codeEditView != null) {
            codeEditView.cancelCountDown();
        }
        super.onDestroy();
    }
}
