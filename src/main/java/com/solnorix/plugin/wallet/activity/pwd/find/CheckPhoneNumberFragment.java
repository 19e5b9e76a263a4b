/*
 * Second step of password recovery: sends an SMS code for the ticket from the first step, then
 * checks the code the user types. Ticket and phone come from the fragment arguments. If either is
 * empty, a parameter error is shown and no listeners are attached, so neither a send nor a check
 * can start. A code is requested as soon as the page opens and again from the code view's own
 * button. A successful check passes the server's response to the host as the ticket for the reset
 * step.
 */
package com.solnorix.plugin.wallet.activity.pwd.find;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseFragment;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.task.CheckSmsCodeTask;
import com.solnorix.plugin.wallet.task.SendSmsCodeTask;
import com.solnorix.plugin.wallet.util.WalletUtils;
import com.solnorix.plugin.wallet.view.IdentifyCodeEditView;

/**
 * 输入验证码页面
 */
public class CheckPhoneNumberFragment extends BaseFragment {

    private TextView tipsView;
    private IdentifyCodeEditView identifyCodeView;
    private Button nextButton;

    private String phone;
    private String ticket;

    public static Fragment newInstance(@NonNull String ticket, @NonNull String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("ticket", ticket);
        bundle.putString("phone", phone);

        Fragment fragment = new CheckPhoneNumberFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_pwd_check_phone_number;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tipsView = (TextView) findViewOf(R.id.tv_tips);
        identifyCodeView = (IdentifyCodeEditView) findViewOf(R.id.et_identify_code);
        nextButton = (Button) findViewOf(R.id.btn_next_step);

        // A null arguments bundle lands in this catch, which leaves ticket and phone null so the
        // empty check below stops the setup.
        try {
            Bundle args = getArguments();
            ticket = args.getString("ticket");
            phone = args.getString("phone");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning here skips all listener wiring and the automatic first send.
        if (StringUtils.isEmpty(ticket) || StringUtils.isEmpty(phone)) {
            showToastRes(R.string.page_param_error);
            return;
        }

        identifyCodeView.setGetIdentifyCodeButtonClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                sendSmsCode();
            }
        });

        nextButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                verifyCode();
            }
        });

        // Sends the first code automatically instead of waiting for the user to tap the button.
        sendSmsCode();
    }

    private void sendSmsCode() {
        showDefaultLoading();

        new SendSmsCodeTask(getActivity(), ticket, new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
                dismissLoadingDialog();
                // The next button is enabled after a successful send, then the countdown starts
                // and the tip shows the masked phone number.
                nextButton.setEnabled(true);

                identifyCodeView.startCountDown();
                tipsView.setText(getString(R.string.f_had_send_sms_identify_code_go_phone, WalletUtils.maskMobile(phone)));
            }

            @Override
            public void onError(String code, String msg) {
                dismissLoadingDialog();
                showToast(msg);
                // Both error paths call getIdentifyCodeFail so the code view learns the send did
                // not succeed; only onError also shows the server's message.
                identifyCodeView.getIdentifyCodeFail();
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                identifyCodeView.getIdentifyCodeFail();
            }
        }).execute();
    }

    private void verifyCode() {
        // Only emptiness is checked locally; the code's content is left to the server check.
        String identifyCode = identifyCodeView.getText().toString().trim();
        if (StringUtils.isEmpty(identifyCode)) {
            showToastRes(R.string.please_input_identify_code);
            identifyCodeView.setError(true);
            showKeyboard(identifyCodeView.getEditText());
            return;
        }

        verifyIdentifyCode(identifyCode);
    }

    private void verifyIdentifyCode(String identifyCode) {
        showDefaultLoading();

        // The same ticket used to send the code is sent back with the typed code.
        new CheckSmsCodeTask(getActivity(), ticket, identifyCode, new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                dismissLoadingDialog();
                // The response string is the ticket the reset step needs to change the password.
                getStepListener().goToResetPassword(response);
            }

            @Override
            public void onError(String code, String msg) {
                dismissLoadingDialog();
                showToast(msg);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
            }
        }).execute();
    }

    private FindPasswordStepListener getStepListener() {
        return (FindPasswordStepListener) getActivity();
    }

}
