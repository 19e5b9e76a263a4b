/*
 * Sends a verification code to the option's card mobile and hands the entered code on to the
 * payment. initData reads the NewOption from the "entity" argument and sends the first code at
 * once through SendBankcardSmsTask. The get-code button calls the same method again.
 * submitIdentifyCode stores the typed code in the option and passes a SubmitProperty built from it
 * to the host activity through OptionNavigator. Unlike the IOU page, the tip here shows the mobile
 * number unmasked.
 */
package com.solnorix.plugin.wallet.activity.payment.newoption;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseFragment;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.entity.NewOption;
import com.solnorix.plugin.wallet.entity.SubmitProperty;
import com.solnorix.plugin.wallet.task.SendBankcardSmsTask;
import com.solnorix.plugin.wallet.view.IdentifyCodeEditView;

public class CheckIdentifyCodeFragment extends BaseFragment {
    private TextView tipsText;
    private IdentifyCodeEditView identifyCodeView;
    private Button nextButton;

    private NewOption option;

    public static Fragment newInstance(NewOption option) {
        Bundle args = new Bundle();
        args.putSerializable("entity", option);

        Fragment fragment = new CheckIdentifyCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_option_check_identify_code;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tipsText = (TextView) findViewOf(R.id.tv_tips);
        identifyCodeView = (IdentifyCodeEditView) findViewOf(R.id.et_identify_code);
        nextButton = (Button) findViewOf(R.id.btn_next_step);

        try {
            option = (NewOption) getArguments().getSerializable("entity");
        } catch (Exception ignore) {
        }
        // With bad arguments a toast is shown and the early return leaves both buttons without
        // listeners, so no code is sent.
        if (option == null) {
            showToastRes(R.string.page_param_error);
            return;
        }

        nextButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitIdentifyCode();
            }
        });
        identifyCodeView.setGetIdentifyCodeButtonClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                sendIdentifyCode();
            }
        });

        sendIdentifyCode();
    }

    /**
     * Serves both the automatic send on open and every tap on the get-code button, so each tap
     * makes one new request with the same mobile number.
     */
    private void sendIdentifyCode() {
        showDefaultLoading();
        identifyCodeView.gettingIdentfyCode();
        new SendBankcardSmsTask(getActivity(), option.getCardMobile(), new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                dismissLoadingDialog();
                showCodeSent();
            }

            @Override
            public void onError(String code, String msg) {
                dismissLoadingDialog();
                identifyCodeView.getIdentifyCodeFail();
                // The server message is shown only for an error; a transport failure just
                // re-enables requesting.
                showToast(msg);
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                identifyCodeView.getIdentifyCodeFail();
            }
        }).execute();
    }

    /**
     * The next button is enabled and the countdown restarted after every successful send.
     */
    private void showCodeSent() {
        nextButton.setEnabled(true);
        identifyCodeView.startCountDown();
        tipsText.setText(getString(R.string.f_had_send_voice_identify_code_go_phone, option.getCardMobile()));
    }

    /**
     * The code is not checked here. An empty value is rejected locally; anything else is written
     * into the option and travels with the payment submission.
     */
    private void submitIdentifyCode() {
        String identifyCode = identifyCodeView.getText().toString();
        if (TextUtils.isEmpty(identifyCode)) {
            showToastRes(R.string.please_input_identify_code);
            identifyCodeView.setError(true);
            showKeyboard(identifyCodeView.getEditText());
            return;
        }

        option.setIdentifyCode(identifyCode);

        SubmitProperty property = new SubmitProperty();
        property.applyNewOption(option, false);
        getHostListener().submitPay(property);
    }

    /**
     * The host activity must implement OptionNavigator for the cast to succeed.
     */
    private OptionNavigator getHostListener() {
        return (OptionNavigator) getActivity();
    }

    @Override
    protected void onDestroyLazy() {
        identifyCodeView.cancelCountDown();
        super.onDestroyLazy();
    }
}
