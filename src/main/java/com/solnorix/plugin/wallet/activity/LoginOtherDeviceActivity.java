/*
 * Blocks the app after a login on another device. Back presses are ignored, and the only way out
 * is the re-login button, which asks AccountHelper to log in again and then finishes.
 */
package com.solnorix.plugin.wallet.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.account.AccountHelper;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;

/**
 * 登录其他设备.
 */
public class LoginOtherDeviceActivity extends BaseActivity {

    /**
     * True from the moment this screen is started until onDestroy, so other code can check whether
     * this screen is up.
     */
    public static boolean isShowing;

    private Button reLoginButton;

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowing = true;
        setContentView(R.layout.activity_login_other_device);

        reLoginButton = (Button) findViewById(R.id.btn_re_login);
        reLoginButton.setOnClickListener(new OnSafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                reLogin();
            }
        });
    }

    /**
     * finish runs in finally, so the screen closes even when reLogin throws; the exception is only
     * printed.
     */
    private void reLogin() {
        try {
            AccountHelper.reLogin(this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    /**
     * Left empty so that back does not leave this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        isShowing = false;
        super.onDestroy();
    }
}
