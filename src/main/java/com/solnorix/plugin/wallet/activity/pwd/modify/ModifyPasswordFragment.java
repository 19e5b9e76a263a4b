/*
 * Collects and submits the new wallet password once the current one has been verified. Submitting
 * checks the new password, then the confirmation, then that the two match. It stops at the first
 * check that fails, showing a toast, marking the field at fault and opening the keyboard on it.
 * SetPasswordRequest is sent only when all three checks pass, and its success calls the host
 * activity's showModifySuccess.
 */
package com.solnorix.plugin.wallet.activity.pwd.modify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseFragment;
import com.solnorix.plugin.wallet.business.SetPasswordRequest;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.util.WalletUtils;
import com.solnorix.plugin.wallet.view.TitleEditTextView;

/**
 * 验证完旧密码，开始修改密码
 *
 */
public class ModifyPasswordFragment extends BaseFragment {

    public static Fragment newInstance() {
        ModifyPasswordFragment contentView = new ModifyPasswordFragment();
        return contentView;
    }

    private TitleEditTextView passwordInput;
    private TitleEditTextView confirmPasswordInput;
    private Button confirmButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_modify_pwd_modify_password;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        passwordInput = (TitleEditTextView) findViewOf(R.id.et_password);
        confirmPasswordInput = (TitleEditTextView) findViewOf(R.id.et_check_password);
        confirmButton = (Button) findViewOf(R.id.btn_confirm);
        confirmButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submit();
            }
        });
    }

    /**
     * The checks run in a fixed order. For example, new "123456" with confirmation "12345" fails
     * the confirmation format check before any comparison. "123456" with "654321" passes both
     * format checks and fails on the mismatch. In both cases the error is marked on the
     * confirmation field.
     */
    private void submit() {
        String password = passwordInput.getText().toString().trim();
        if (!WalletUtils.isValidSixDigitCode(password)) {
            showToastRes(R.string.please_input_new_password);
            passwordInput.setError();
            showKeyboard(passwordInput.getEditText());
        } else {
            String confirmPassword = confirmPasswordInput.getText().toString().trim();
            if (!WalletUtils.isValidSixDigitCode(confirmPassword)) {
                showToastRes(R.string.please_input_password_again);
                confirmPasswordInput.setError();
                showKeyboard(confirmPasswordInput.getEditText());
            } else if (!StringUtils.isEqual(password, confirmPassword)) {
                showToastRes(R.string.password_not_same);
                confirmPasswordInput.setError();
                showKeyboard(confirmPasswordInput.getEditText());
            } else {
                modifyPassword(password);
            }
        }
    }

    /**
     * The loading dialog stays up until one of the three callbacks closes it, and only onError
     * shows a message.
     */
    private void modifyPassword(String password) {
        showDefaultLoading();
        new SetPasswordRequest(getActivity(), password, new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                dismissLoadingDialog();
                getCallback().showModifySuccess();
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
