/*
 * Static bridge from the plugin to HostAccount: the login request wraps the host listener so
 * callers only see HostLoginCallback, and logout and re-login pass the context straight through.
 */
package com.solnorix.plugin.wallet.account;

import android.content.Context;

import com.solnorix.host.account.HostAccount;

/**
 * 账号相关: sign-in, sign-out and re-login are the host app's, so each call goes to it.
 */
public final class AccountHelper {

    /**
     * No instances; every entry point is static.
     */
    private AccountHelper() {
    }

    /**
     * Asks the host to sign in. On success data is the session as JSON {"sid":..,"st":".."}.
     */
    public static void requestHostLogin(final HostLoginCallback callback) {
        HostAccount.requestLogin(new HostAccount.LoginListener() {
            @Override
            public void onSuccess(String session) {
                // The host's session string is passed on as it came, and parsing it is left to the
                // callback.
                callback.onLoginSuccess(session);
            }

            @Override
            public void onFailure() {
                callback.onLoginFailed();
            }
        });
    }

    public static void logout(Context context) {
        HostAccount.logout(context);
    }

    public static void reLogin(Context context) {
        HostAccount.reLogin(context);
    }

    public interface HostLoginCallback {
        void onLoginSuccess(String data);

        void onLoginFailed();
    }
}
