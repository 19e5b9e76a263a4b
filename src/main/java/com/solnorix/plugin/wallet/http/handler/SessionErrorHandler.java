/*
 * Reacts to errors that mean the session is gone: shouldIntercept accepts four codes, and
 * intercept opens a prompt screen for them. The login-timeout screen opens for timeout,
 * not-logged-in and key errors, and the other-device screen opens when the account is logged in
 * elsewhere. Static flags on those screens keep repeated failures from stacking copies.
 */
package com.solnorix.plugin.wallet.http.handler;

import android.content.Context;
import android.content.Intent;

import com.zalvonix.wallet.http.core.ErrorInterceptor;
import com.solnorix.plugin.wallet.activity.LoginOtherDeviceActivity;
import com.solnorix.plugin.wallet.activity.LoginTimeOutActivity;
import com.solnorix.plugin.wallet.http.ErrorCode;

/**
 * 会话异常处理者
 */
public class SessionErrorHandler implements ErrorInterceptor {

    private static SessionErrorHandler instance;

    public static SessionErrorHandler getInstance() {
        if (instance == null) {
            synchronized (SessionErrorHandler.class) {
                if (instance == null) {
                    instance = new SessionErrorHandler();
                }
            }
        }
        return instance;
    }

    private SessionErrorHandler() {
    }

    @Override
    public boolean shouldIntercept(Context context, String errorCode) {
        // Codes compare case-insensitively through ErrorCode.is, and any other code returns false.
        return ErrorCode.SESSION_TIME_OUT.is(errorCode)
                || ErrorCode.NOT_LOGIN.is(errorCode)
                || ErrorCode.ENCRYPT_KEY_ERROR.is(errorCode)
                || ErrorCode.LOGIN_OTHER_DEVICE.is(errorCode);
    }

    @Override
    public void intercept(Context context, String errorCode) {
        if (ErrorCode.SESSION_TIME_OUT.is(errorCode)
                || ErrorCode.NOT_LOGIN.is(errorCode)
                || ErrorCode.ENCRYPT_KEY_ERROR.is(errorCode)) {

            if (!LoginTimeOutActivity.isActive) {
                // The flag is set before the screen starts, so a burst of failing requests
                // launches the screen once. While the flag stays true, later matches start
                // nothing.
                LoginTimeOutActivity.isActive = true;
                Intent intent = new Intent(context, LoginTimeOutActivity.class);
                // Needed because the context may not be an Activity, and Android requires a new
                // task to start an activity from such a context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        } else if (ErrorCode.LOGIN_OTHER_DEVICE.is(errorCode)) {
            if (!LoginOtherDeviceActivity.isShowing) {
                LoginOtherDeviceActivity.isShowing = true;
                Intent intent = new Intent(context, LoginOtherDeviceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
