/*
 * Callbacks the recovery fragments use to advance their host; each ticket passed in is the
 * response string from the previous step's request.
 */
package com.solnorix.plugin.wallet.activity.pwd.find;

import android.support.annotation.NonNull;

/**
 * 找回支付密码步骤回调
 */
public interface FindPasswordStepListener {

    void goToCheckPhoneNumber(@NonNull String ticket, @NonNull String phone);

    void goToResetPassword(@NonNull String ticket);

    void showFindPasswordSuccess();
}
