/*
 * Signs a contract by SMS code for the sign id passed in by start, and reports RESULT_OK to the
 * caller once the code is accepted. onCreate reads the id, wires the buttons and at once calls
 * requestSignContract, whose result is kept in signResult. The auth id in that result is shared by
 * resendIdentifyCode and submitSign, so both depend on the first request having succeeded. The
 * code view enters a waiting state before each send, counts down after a successful send and is
 * reset on failure; onDestroy cancels the countdown.
 */
package com.solnorix.plugin.wallet.activity.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.agreement.AgreementUrls;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.navigation.AgreementNavigator;
import com.solnorix.plugin.wallet.entity.AbcSignContractResult;
import com.solnorix.plugin.wallet.task.AbcSignContractTask;
import com.solnorix.plugin.wallet.task.ReSendAuthMsgTask;
import com.solnorix.plugin.wallet.task.SubmitAuthTask;
import com.solnorix.plugin.wallet.util.WalletUtils;
import com.solnorix.plugin.wallet.view.IdentifyCodeEditView;
import com.solnorix.plugin.wallet.view.TitleBarView;

public class AbcSignContractActivity extends BaseActivity {

    private TitleBarView titleBar;
    private TextView tipsView;
    private IdentifyCodeEditView identifyCodeView;
    private CheckBox agreeCheckBox;
    private TextView agreementView;
    private Button payButton;

    /**
     * Null until requestSignContract succeeds; afterwards it supplies the phone number for the tip
     * and the auth id for resend and submit.
     */
    private AbcSignContractResult signResult;
    /**
     * Sign id read from the intent extra; an empty or missing value stops setup in onCreate.
     */
    private String signId;

    /**
     * 跳转到农行签约
     *
     * @param activity
     */
    public static void start(@NonNull Activity activity, @NonNull String signId, int requestCode) {
        Intent intent = new Intent(activity, AbcSignContractActivity.class);
        intent.putExtra("id", signId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abc_sign_contract);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        identifyCodeView = (IdentifyCodeEditView) findViewById(R.id.et_identify_code);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
        agreementView = (TextView) findViewById(R.id.tv_agreement);
        payButton = (Button) findViewById(R.id.btn_pay);

        try {
            signId = getIntent().getStringExtra("id");
        } catch (Exception e) {
            // skip
        }
        // With no id the page shows the parameter error in the loading state and returns before
        // any listener is set or request sent, so nothing on the page responds.
        if (StringUtils.isEmpty(signId)) {
            showLoadingRes(R.string.page_param_error);
            return;
        }
        //点击支付
        payButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                verifyIdentifyCodeInput();
            }
        });

        //获取验证码
        identifyCodeView.setGetIdentifyCodeButtonClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // signResult is set only by a successful requestSignContract. Until then the code button
                // repeats the first request, because a resend needs the auth id from that result.
                if (signResult != null) {
                    resendIdentifyCode();
                } else {
                    requestSignContract();
                }
            }
        });

        //查看协议
        agreementView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AgreementNavigator.open(AgreementUrls.getSxabcAgreementUrl());
            }
        });
        agreementView.setText(Html.fromHtml(getString(R.string.read_and_agree_abc_agreement)));
        // The first code request goes out as soon as the page opens, so the user does not have to
        // tap the code button first.
        requestSignContract();
    }

    /**
     * 第一次获取签约信息。
     * 之后用户重新获取验证码，使用ReSendAuthMsgTask
     */
    private void requestSignContract() {
        showLoading();
        // Puts the code view into its waiting state; each callback below moves it on, to a
        // countdown on success or back through getIdentifyCodeFail on error or failure.
        identifyCodeView.gettingIdentfyCode();
        new AbcSignContractTask(this, signId, new HttpCallback<AbcSignContractResult>() {
            @Override
            public void onSuccess(AbcSignContractResult result) {
                hideLoading();
                signResult = result;
                // The only call here that enables the pay button, and it runs after signResult is
                // set, which submitSign reads for the auth id.
                payButton.setEnabled(true);
                identifyCodeView.startCountDown();
                // The phone number from the result is masked by WalletUtils before it goes into
                // the tip text.
                tipsView.setText(getString(R.string.f_had_send_sms_identify_code_go_phone, WalletUtils.maskMobile(result.getPhone())));
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                showTip(message);
                identifyCodeView.getIdentifyCodeFail();
            }

            @Override
            public void onFailure(String message) {
                // Unlike onError, a plain failure shows no tip; it only hides loading and resets
                // the code button.
                hideLoading();
                identifyCodeView.getIdentifyCodeFail();
            }
        }).execute();
    }

    /**
     * 重新获取验证码
     */
    private void resendIdentifyCode() {
        showLoading();
        identifyCodeView.gettingIdentfyCode();
        // A resend reuses the auth id from the first result instead of sending a new contract
        // request, so signResult must already be set; the click handler checks this.
        new ReSendAuthMsgTask(this, signResult.getAuthId(), new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                hideLoading();
                identifyCodeView.startCountDown();
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                showTip(message);
                identifyCodeView.getIdentifyCodeFail();
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                identifyCodeView.getIdentifyCodeFail();
            }
        }).execute();
    }

    /**
     * 提交数据
     */
    private void verifyIdentifyCodeInput() {
        // Checks run in order: an empty code flags the field and passes its edit text to
        // bindInput, then an unticked agreement box shows a tip; only when both pass is the code
        // submitted.
        String identifyCode = identifyCodeView.getText().toString();
        if (TextUtils.isEmpty(identifyCode)) {
            showTipRes(R.string.please_input_identify_code);
            identifyCodeView.setError(true);
            bindInput(identifyCodeView.getEditText());
        } else if (!agreeCheckBox.isChecked()) {
            showTipRes(R.string.please_read_and_agree_abc_agreement_first);
        } else {
            submitSign(identifyCode);
        }
    }

    /**
     * 提交验证码完成签约
     */
    private void submitSign(String identifyCode) {
        showLoading();
        new SubmitAuthTask(this, signResult.getAuthId(), identifyCode, new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                hideLoading();
                // RESULT_OK tells the caller, which started this page with a request code, that
                // signing succeeded; the error paths keep the page open for another try.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                showTip(message);
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
            }
        }).execute();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown started by a successful send so it does not outlive the page.
        identifyCodeView.cancelCountDown();
        super.onDestroy();
    }
}
