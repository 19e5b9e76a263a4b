/*
 * Checks the user's current six-digit wallet password before the password-change flow can
 * continue. The next-step button validates the input locally, then sends it through CheckPwdTask.
 * Only a successful reply calls the host activity's toModifyPassword, which moves the flow to the
 * new-password step. Every reply path dismisses the loading dialog that was opened before the
 * request.
 */
package com.solnorix.plugin.wallet.activity.pwd.modify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseFragment;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.http.request.secure.CurrentPasswordRequest;
import com.solnorix.plugin.wallet.task.CheckPwdTask;
import com.solnorix.plugin.wallet.util.WalletUtils;
import com.solnorix.plugin.wallet.view.TitleEditTextView;

/**
 * 验证原密码
 *
 */
public class CheckCurrentPasswordFragment extends BaseFragment {

    /**
     * Takes no arguments, because the fragment reads everything it needs from its own layout in
     * initData.
     */
    public static Fragment newInstance() {
        CheckCurrentPasswordFragment contentView = new CheckCurrentPasswordFragment();
        return contentView;
    }

    private TitleEditTextView passwordInput;
    private Button nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_modify_pwd_check_current_password;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        passwordInput = (TitleEditTextView) findViewOf(R.id.et_password);
        nextButton = (Button) findViewOf(R.id.btn_next_step);
        nextButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                checkPassword();
            }
        });
    }

    /**
     * The value is trimmed and checked locally first. If it fails isValidSixDigitCode, the field
     * is marked as an error and the keyboard reopens on it, and no request is sent.
     */
    private void checkPassword() {
        String password = passwordInput.getText().toString().trim();
        if (!WalletUtils.isValidSixDigitCode(password)) {
            showToastRes(R.string.please_input_current_password);
            passwordInput.setError();
            showKeyboard(passwordInput.getEditText());
        } else {
            verifyPassword(password);
        }
    }

    /**
     * onError shows the server's message, but onFailure only closes the loading dialog, so a
     * failure leaves the user on this screen with no message.
     */
    private void verifyPassword(String password) {
        showDefaultLoading();
        new CheckPwdTask(getActivity(),
                CurrentPasswordRequest.buildCheckPasswordParams(password),
                new HttpCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        dismissLoadingDialog();
                        getCallback().toModifyPassword();
                    }

                    @Override
                    public void onError(String code, String message) {
                        dismissLoadingDialog();
                        showToast(message);
                    }

                    @Override
                    public void onFailure(String description) {
                        dismissLoadingDialog();
                    }
                }).execute();
    }

    /**
     * The host activity must implement ModifyPasswordFlow, otherwise this cast throws
     * ClassCastException.
     */
    private ModifyPasswordFlow getCallback() {
        return (ModifyPasswordFlow) getActivity();
    }

}
