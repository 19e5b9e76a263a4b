/*
 * Verification states with a lenient parser; NONE also serves as the result for anything it does
 * not recognise.
 */
package com.solnorix.plugin.wallet.type;

/**
 * 企业认证状态. The names are the server's nameVerifyStatus values; INIT means under review.
 */
public enum AuthStatus {
    NONE, INIT, PASS, REJECT;

    /**
     * Matches a name ignoring case. Null, an empty string or an unknown name gives NONE, never
     * null.
     */
    public static AuthStatus parseStatus(String status) {
        for (AuthStatus value : values()) {
            // equalsIgnoreCase is false for null, so a null status falls through to NONE; for
            // example, "pass" gives PASS.
            if (value.name().equalsIgnoreCase(status)) {
                return value;
            }
        }
        return NONE;
    }
}
