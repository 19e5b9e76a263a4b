/*
 * Hosts the two-step password change and swaps fragments in one container as each step reports
 * back through ModifyPasswordFlow. The check fragment calls toModifyPassword, and the new-password
 * fragment calls showModifySuccess, which ends the activity.
 */
package com.solnorix.plugin.wallet.activity.pwd.modify;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseFragmentActivity;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.dialog.TipsDialog;

/**
 * 修改密码页
 *
 */
public class ModifyPasswordActivity extends BaseFragmentActivity implements ModifyPasswordFlow {

    /**
     * The flow starts on the current-password check. toModifyPassword later replaces it with the
     * new-password step.
     */
    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        switchFragment(CheckCurrentPasswordFragment.newInstance());
    }

    /**
     * Called by CheckCurrentPasswordFragment after the server accepts the current password.
     */
    @Override
    public void toModifyPassword() {
        switchFragment(ModifyPasswordFragment.newInstance());
    }

    @Override
    public void showModifySuccess() {
        // The result is set before the dialog appears, so closing through its confirm button hands
        // RESULT_OK back to whoever started this activity.
        setResult(RESULT_OK);
        TipsDialog dialog = new TipsDialog(this);
        dialog.setIconRes(R.drawable.img_success);
        dialog.setMessageRes(R.string.modify_pwd_success);
        dialog.setConfirmButton(
                R.string.confirm, new OnSafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        ModifyPasswordActivity.this.finish();
                    }
                });
        dialog.show();
    }
}
