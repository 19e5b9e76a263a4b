/*
 * Hosts the three-step payment password recovery and implements FindPasswordStepListener so each
 * step's fragment can move it forward. It starts with CheckInfoFragment, then swaps in
 * CheckPhoneNumberFragment and ResetPasswordFragment and updates the title bar each time. It ends
 * with a success dialog.
 */
package com.solnorix.plugin.wallet.activity.pwd.find;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseFragmentActivity;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.dialog.TipsDialog;
import com.solnorix.plugin.wallet.view.TitleBarView;

/**
 * 找回支付密码界面
 */
public class FindPasswordActivity extends BaseFragmentActivity implements FindPasswordStepListener {

    private TitleBarView titleBar;

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        // The first fragment is shown before titleBar is looked up; titleBar is used only in the
        // step callbacks, which run after onCreate has returned.
        switchFragment(CheckInfoFragment.newInstance());

        titleBar = (TitleBarView) findViewById(R.id.title_bar);
    }

    @Override
    public void goToCheckPhoneNumber(@NonNull String ticket, @NonNull String phone) {
        titleBar.setTitle(R.string.check_phone_number);
        switchFragment(CheckPhoneNumberFragment.newInstance(ticket, phone));
    }

    @Override
    public void goToResetPassword(@NonNull String ticket) {
        titleBar.setTitle(R.string.reset_password);
        switchFragment(ResetPasswordFragment.newInstance(ticket));
    }

    @Override
    public void showFindPasswordSuccess() {
        // RESULT_OK is set before the dialog appears, so the caller gets the success result
        // however this activity is closed.
        setResult(RESULT_OK);

        TipsDialog tipsDialog = new TipsDialog(this);
        tipsDialog.setIconRes(R.drawable.img_success);
        tipsDialog.setMessageRes(R.string.find_pwd_success);
        tipsDialog.setConfirmButton(R.string.confirm, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The activity finishes only when the dialog's confirm button is tapped.
                finish();
            }
        });
        tipsDialog.show();
    }


}
