/*
 * Shows a blocking screen after a session timeout where the user can retry logging in. Each
 * confirm click sends a LoginRequest. On success the static loginSuccess flag is set and the
 * screen closes. On failure the message is shown again, using the server text or a default string,
 * until three attempts have been made; after that the account is logged out and the screen closes.
 * Back presses are swallowed, so the screen only closes through a successful login or that logout.
 */
package com.solnorix.plugin.wallet.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.business.LoginRequest;
import com.solnorix.plugin.wallet.account.AccountHelper;
import com.solnorix.plugin.wallet.entity.UserInfo;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;

/**
 * 会话超时
 */
public class LoginTimeOutActivity extends BaseActivity {

    private Button confirmButton;
    private TextView messageView;
    private LinearLayout mainLayout;

    /**
     * Counts attempts on this instance only. It is incremented before each request, so it is
     * already 1 while the first request runs.
     */
    private int retryCount = 0;

    /**
     * Static flags shared by every instance. isActive is true from the moment the screen is started
     * until onDestroy, and loginSuccess is reset on each creation.
     */
    public static boolean isActive;
    public static boolean loginSuccess;


    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the layout is inflated, so code that reads isActive sees the screen as up
        // from creation.
        isActive = true;
        loginSuccess = false;

        setContentView(R.layout.activity_login_time_out);

        mainLayout = (LinearLayout) this.findViewById(R.id.ll_main);
        confirmButton = (Button) this.findViewById(R.id.btn_confirm);
        messageView = (TextView) this.findViewById(R.id.tv_message);

        confirmButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                reLogin();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on this screen
    }

    private void reLogin() {
        retryCount++;
        // INVISIBLE rather than GONE keeps the layout's space while the loading indicator is shown
        // over it.
        mainLayout.setVisibility(View.INVISIBLE);
        showLoadingRes(R.string.is_re_logining);

        new LoginRequest(this, new HttpCallback<UserInfo>() {

            @Override
            public void onSuccess(UserInfo response) {
                hideLoading();
                // Set before finish, so loginSuccess is already true by the time onDestroy clears
                // isActive.
                loginSuccess = true;
                LoginTimeOutActivity.this.finish();
            }

            @Override
            public void onError(String errorCode, String msg) {
                hideLoading();
                showLoginError(msg);
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
                showLoginError(null);
            }

        }).execute();
    }

    private void showLoginError(String msg) {
        // Example: the first and second failures leave retryCount at 1 and 2, so the message and
        // button reappear. The third failure has retryCount 3 and logs out instead. onFailure
        // passes null, so it always gets the default text.
        if (retryCount < 3) {
            mainLayout.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(msg)) {
                messageView.setText(R.string.re_login_fail);
            } else {
                messageView.setText(msg);
            }
        } else {
            logout();
        }
    }

    private void logout() {
        try {
            AccountHelper.logout(this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally so the screen closes even when the logout call throws.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        super.onDestroy();
    }
}
