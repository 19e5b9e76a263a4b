package com.solnorix.host.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host app's sign-in service, which the plug-in asks for a session (requestLogin),
 * to sign the user out (logout) or to sign in again on this device (reLogin).
 * requestLogin answers with the session that the system property wallet.host.session names, as
 * JSON {"sid":..,"st":".."}, and fails when it is not set. logout and reLogin are only recorded.
 */
public final class HostAccount {

    private static final List<String> calls = new ArrayList<>();

    private HostAccount() {
    }

    public static void requestLogin(LoginListener listener) {
        String session = System.getProperty("wallet.host.session");
        if (session == null || session.isEmpty()) {
            listener.onFailure();
        } else {
            listener.onSuccess(session);
        }
    }

    public static void logout(Context context) {
        calls.add("logout");
    }

    public static void reLogin(Context context) {
        calls.add("reLogin");
    }

    /**
     * "logout" and "reLogin" in the order they were asked for.
     */
    public static List<String> getCalls() {
        return calls;
    }

    public interface LoginListener {
        void onSuccess(String session);

        void onFailure();
    }
}
