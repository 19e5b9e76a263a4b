/*
 * Last step of password recovery: takes the new payment password twice, checks that both entries
 * are six-digit codes and that they match, then submits it with the ticket from the SMS step. On
 * success, the host activity shows the success dialog. If the ticket argument is missing, a
 * parameter error is shown and the confirm button is never wired, so nothing can be submitted.
 */
package com.solnorix.plugin.wallet.activity.pwd.find;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseFragment;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.task.ChangePayPwdTask;
import com.solnorix.plugin.wallet.util.WalletUtils;
import com.solnorix.plugin.wallet.view.TitleEditTextView;

/**
 * 设置密码
 */
public class ResetPasswordFragment extends BaseFragment {

    private TitleEditTextView passwordEdit;
    private TitleEditTextView checkPasswordEdit;
    private Button confirmButton;

    private String ticket;

    public static Fragment newInstance(@NonNull String ticket) {
        Bundle bundle = new Bundle();
        bundle.putString("ticket", ticket);

        Fragment fragment = new ResetPasswordFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_modify_pwd_modify_password;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        passwordEdit = (TitleEditTextView) findViewOf(R.id.et_password);
        checkPasswordEdit = (TitleEditTextView) findViewOf(R.id.et_check_password);
        confirmButton = (Button) findViewOf(R.id.btn_confirm);

        // A null arguments bundle is caught here and leaves ticket null, which the empty check
        // below handles.
        try {
            Bundle args = getArguments();
            ticket = args.getString("ticket");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning before the listener is set means a page without a ticket cannot submit.
        if (StringUtils.isEmpty(ticket)) {
            showToastRes(R.string.page_param_error);
            return;
        }

        confirmButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String password = passwordEdit.getText().toString().trim();
        // Checks run in order: first entry format, then second entry format, then equality. For
        // example, 123456 and 123465 both pass the format checks but fail the equality check,
        // which is flagged on the second field.
        if (!WalletUtils.isValidSixDigitCode(password)) {
            showToastRes(R.string.please_input_new_password);
            passwordEdit.setError();
            showKeyboard(passwordEdit.getEditText());
            return;
        }

        String confirmPassword = checkPasswordEdit.getText().toString().trim();
        if (!WalletUtils.isValidSixDigitCode(confirmPassword)) {
            showToastRes(R.string.please_input_password_again);
            checkPasswordEdit.setError();
            showKeyboard(checkPasswordEdit.getEditText());
            return;
        }
        if (!StringUtils.isEqual(password, confirmPassword)) {
            showToastRes(R.string.password_not_same);
            checkPasswordEdit.setError();
            showKeyboard(checkPasswordEdit.getEditText());
            return;
        }

        resetPassword(password);
    }

    private void resetPassword(String password) {
        showDefaultLoading();

        // The ticket from the SMS step goes along with the new password. onError toasts the server
        // message, while onFailure only closes the dialog.
        new ChangePayPwdTask(getActivity(), ticket, password, new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
                dismissLoadingDialog();
                getStepListener().showFindPasswordSuccess();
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
