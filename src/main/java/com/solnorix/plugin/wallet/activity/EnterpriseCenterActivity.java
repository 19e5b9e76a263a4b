/*
 * Shows the signed-in user's nickname, authentication state and password actions, all read from
 * UserSession. refreshAuthStatus sets up the auth row from the current AuthStatus. It runs again
 * whenever a started screen returns RESULT_OK, which covers the auth screen opened from the row or
 * from the find-password dialog. The password row and its buttons are wired only when the session
 * reports a password.
 */
package com.solnorix.plugin.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.auth.AuthActivity;
import com.solnorix.plugin.wallet.activity.pwd.find.FindPasswordActivity;
import com.solnorix.plugin.wallet.activity.pwd.modify.ModifyPasswordActivity;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.dialog.MessageDialog;
import com.solnorix.plugin.wallet.dialog.TipsDialog;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.type.AuthStatus;

/**
 * 我的信息界面.
 */
public class EnterpriseCenterActivity extends BaseActivity {

    private TextView enterpriseNameView;
    private LinearLayout authLayout;
    private ImageView authPassIcon;
    private TextView authStatusView;
    private LinearLayout pwdLayout;
    private Button modifyPwdButton;
    private Button findPwdButton;

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enterprise_center);

        // 实例化组件
        enterpriseNameView = (TextView) findViewById(R.id.tv_enterprise_name);
        authLayout = (LinearLayout) findViewById(R.id.ll_auth);
        authPassIcon = (ImageView) findViewById(R.id.iv_auth_pass);
        authStatusView = (TextView) findViewById(R.id.tv_auth_status);
        pwdLayout = (LinearLayout) findViewById(R.id.ll_pwd);
        modifyPwdButton = (Button) findViewById(R.id.btn_modify_pwd);
        findPwdButton = (Button) findViewById(R.id.btn_find_pwd);

        // Tapping the auth row opens AuthActivity with request 1000. refreshAuthStatus disables the row
        // once authentication has passed.
        authLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openAuth();
            }
        });

        // The nickname is read once in onCreate and, unlike the auth row, is not refreshed after
        // results.
        enterpriseNameView.setText(UserSession.getInstance(this).getNickName());
        // Without a password the listeners are never set, and pwdLayout keeps whatever visibility
        // the layout gives it.
        if (UserSession.getInstance(this).isHadPassword()) {
            pwdLayout.setVisibility(View.VISIBLE);
            modifyPwdButton.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    openModifyPassword();
                }
            });

            findPwdButton.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    openFindPassword();
                }
            });
        }
        // 初始化界面布局信息
        refreshAuthStatus();
    }

    /**
     * PASS shows the pass icon and disables the row so it cannot reopen authentication. Any other
     * status, including null, keeps the row clickable and shows a text: REJECT and INIT have their
     * own strings, and everything else falls to auth_none.
     */
    private void refreshAuthStatus() {
        //noinspection ConstantConditions
        AuthStatus authStatus = UserSession.getInstance(this).getAuthStatus();
        if (authStatus == AuthStatus.PASS) {
            authStatusView.setVisibility(View.GONE);
            authPassIcon.setVisibility(View.VISIBLE);
            authLayout.setEnabled(false);
        } else {
            authLayout.setEnabled(true);
            authStatusView.setVisibility(View.VISIBLE);
            authPassIcon.setVisibility(View.GONE);
            if (authStatus == AuthStatus.REJECT) {
                authStatusView.setText(R.string.text_auth_reject);
            } else if (authStatus == AuthStatus.INIT) {
                authStatusView.setText(R.string.auth_init);
            } else {
                authStatusView.setText(R.string.auth_none);
            }
        }
    }

    private void openAuth() {
        openActivityForResult(AuthActivity.class, 1000);
    }

    private void openModifyPassword() {
        openActivity(ModifyPasswordActivity.class);
    }

    /**
     * Finding a password depends on authentication. PASS opens the find screen, and INIT shows a
     * tip with only a confirm button. Any other status, such as REJECT or null, shows a dialog
     * with a second button that starts authentication.
     */
    private void openFindPassword() {
        AuthStatus authStatus = UserSession.getInstance(this).getAuthStatus();
        if (authStatus == AuthStatus.PASS) {
            openActivity(FindPasswordActivity.class);
        } else if (authStatus == AuthStatus.INIT) {
            TipsDialog dialog = new TipsDialog(this);
            dialog.setIconRes(R.drawable.img_warning);
            dialog.setMessageRes(R.string.can_not_find_pwd_without_auth);
            dialog.setConfirmButton(R.string.confirm, null);
            dialog.show();
        } else {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setIconRes(R.drawable.img_warning);
            dialog.setMessageRes(R.string.can_not_find_pwd_without_auth);
            dialog.setLeftButton(R.string.confirm, null);
            // This button goes through openAuth, so a RESULT_OK from it also reaches
            // onActivityResult and refreshes the row.
            dialog.setRightButton(R.string.auth_immediately, new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    openAuth();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so a RESULT_OK from any screen started for a result
        // rereads the auth status.
        if (resultCode == RESULT_OK) {
            // 更新信息
            refreshAuthStatus();
        }
    }
}
