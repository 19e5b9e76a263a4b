/*
 * Signs a bank contract through SMS verification before paying with a new option. initData reads
 * the NewOption from the "entity" argument and calls requestSignContract. Through
 * AbcSignContractTask, that call sends the code, keeps the result and copies its auth id into the
 * option. The get-code button makes a fresh sign request until a result exists, then resends
 * through ReSendAuthMsgTask. The pay button checks the code and the agreement box, then submits
 * through SubmitAuthTask. After a successful sign, contractSigned makes later taps go straight to
 * goToNextStep, which hands a SubmitProperty to the host activity.
 */
package com.solnorix.plugin.wallet.activity.payment.newoption;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.agreement.AgreementUrls;
import com.solnorix.plugin.wallet.base.BaseFragment;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.navigation.AgreementNavigator;
import com.solnorix.plugin.wallet.entity.AbcSignContractResult;
import com.solnorix.plugin.wallet.entity.NewOption;
import com.solnorix.plugin.wallet.entity.SubmitProperty;
import com.solnorix.plugin.wallet.task.AbcSignContractTask;
import com.solnorix.plugin.wallet.task.ReSendAuthMsgTask;
import com.solnorix.plugin.wallet.task.SubmitAuthTask;
import com.solnorix.plugin.wallet.util.WalletUtils;
import com.solnorix.plugin.wallet.view.IdentifyCodeEditView;
import com.solnorix.plugin.wallet.view.TitleBarView;

/**
 * 农行签约验证页面
 */
public class AbcSignContractFragment extends BaseFragment {
    private TitleBarView titleBar;
    private TextView tipsText;
    private IdentifyCodeEditView identifyCodeView;
    private CheckBox agreeCheckBox;
    private TextView agreementText;
    private Button payButton;

    private NewOption option;
    /**
     * Null until the first sign request succeeds. Its presence decides between a resend and a new
     * request, and signContract and resendIdentifyCode read its auth id.
     */
    private AbcSignContractResult signContractResult;
    /**
     * Once true, pay taps skip code entry and signing and submit the payment directly, so a retry
     * after a failed payment needs no new SMS code.
     */
    private boolean contractSigned;

    public static Fragment newInstance(@NonNull NewOption option) {
        Bundle args = new Bundle();
        args.putSerializable("entity", option);

        Fragment fragment = new AbcSignContractFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_abc_sign_contract;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar = (TitleBarView) findViewOf(R.id.title_bar);
        tipsText = (TextView) findViewOf(R.id.tv_tips);
        identifyCodeView = (IdentifyCodeEditView) findViewOf(R.id.et_identify_code);
        agreeCheckBox = (CheckBox) findViewOf(R.id.cb_agree);
        agreementText = (TextView) findViewOf(R.id.tv_agreement);
        payButton = (Button) findViewOf(R.id.btn_pay);

        try {
            option = (NewOption) getArguments().getSerializable("entity");
        } catch (Exception ignore) {
        }
        // On bad arguments only a toast is shown. The return leaves every listener unset, and no
        // sign request is made.
        if (option == null) {
            showToastRes(R.string.page_param_error);
            return;
        }

        payButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!contractSigned) {
                    verifyIdentifyCodeInput();
                } else {
                    goToNextStep();
                }
            }
        });
        identifyCodeView.setGetIdentifyCodeButtonClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The resend endpoint needs the auth id from an earlier sign request, so a fresh
                // request is made until one has succeeded.
                if (signContractResult != null) {
                    resendIdentifyCode();
                } else {
                    requestSignContract();
                }
            }
        });
        agreementText.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AgreementNavigator.open(AgreementUrls.getSxabcAgreementUrl());
            }
        });
        // The agreement string resource is rendered as HTML, while the tap itself opens the
        // agreement page through AgreementNavigator.
        agreementText.setText(Html.fromHtml(getString(R.string.read_and_agree_abc_agreement)));

        // The sign request starts as soon as the fragment is set up, so the first code is sent
        // without a tap.
        requestSignContract();
    }

    private void requestSignContract() {
        showDefaultLoading();
        identifyCodeView.gettingIdentfyCode();
        new AbcSignContractTask(getActivity(), option, new HttpCallback<AbcSignContractResult>() {
            @Override
            public void onSuccess(AbcSignContractResult result) {
                dismissLoadingDialog();
                signContractResult = result;
                // The pay button is enabled only once the code has been sent, and the countdown
                // starts at the same time.
                payButton.setEnabled(true);
                identifyCodeView.startCountDown();
                // The auth id is copied into the option so that applyNewOption in goToNextStep
                // carries it into the payment submission.
                option.setAuthId(result.getAuthId());
                tipsText.setText(getString(R.string.f_had_send_sms_identify_code_go_phone, WalletUtils.maskMobile(option.getCardMobile())));
            }

            @Override
            public void onError(String code, String msg) {
                dismissLoadingDialog();
                showToast(msg);
                identifyCodeView.getIdentifyCodeFail();
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                identifyCodeView.getIdentifyCodeFail();
            }
        }).execute();
    }

    private void resendIdentifyCode() {
        showDefaultLoading();
        identifyCodeView.gettingIdentfyCode();
        new ReSendAuthMsgTask(getActivity(), signContractResult.getAuthId(), new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                dismissLoadingDialog();
                identifyCodeView.startCountDown();
            }

            @Override
            public void onError(String code, String msg) {
                dismissLoadingDialog();
                showToast(msg);
                identifyCodeView.getIdentifyCodeFail();
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                identifyCodeView.getIdentifyCodeFail();
            }
        }).execute();
    }

    /**
     * Checks run in order: an empty code marks the field and opens the keyboard first, then an
     * unticked agreement box shows its own toast. Only when both pass is the contract signed.
     */
    private void verifyIdentifyCodeInput() {
        String identifyCode = identifyCodeView.getText().toString();
        if (TextUtils.isEmpty(identifyCode)) {
            showToastRes(R.string.please_input_identify_code);
            identifyCodeView.setError(true);
            showKeyboard(identifyCodeView.getEditText());
            return;
        }
        if (!agreeCheckBox.isChecked()) {
            showToastRes(R.string.please_read_and_agree_abc_agreement_first);
            return;
        }
        signContract(identifyCode);
    }

    private void signContract(String identifyCode) {
        showDefaultLoading();
        new SubmitAuthTask(getActivity(), signContractResult.getAuthId(), identifyCode, new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The flag is set before moving on, so if the payment step fails, the next tap
                // skips signing.
                contractSigned = true;
                dismissLoadingDialog();
                goToNextStep();
            }

            @Override
            public void onError(String code, String msg) {
                dismissLoadingDialog();
                showToast(msg);
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
            }
        }).execute();
    }

    /**
     * Both the post-sign path and later retries build the submission from the same option, which
     * already holds the auth id.
     */
    private void goToNextStep() {
        SubmitProperty property = new SubmitProperty();
        property.applyNewOption(option, false);
        getHostListener().submitPay(property);
    }

    /**
     * The host activity must implement OptionNavigator; otherwise this cast throws
     * ClassCastException.
     */
    private OptionNavigator getHostListener() {
        return (OptionNavigator) getActivity();
    }

    @Override
    protected void onDestroyLazy() {
        // Stops the countdown started after each successful send when the fragment's view is torn
        // down.
        identifyCodeView.cancelCountDown();
        super.onDestroyLazy();
    }
}
