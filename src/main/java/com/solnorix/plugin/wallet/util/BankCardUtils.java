/*
 * Static card helpers: one trims a card number to its tail for display, the other builds a logo
 * URL from a bank code.
 */
package com.solnorix.plugin.wallet.util;

import com.solnorix.plugin.wallet.http.ApiHost;

/**
 * 银行卡工具.
 */
public final class BankCardUtils {

    private BankCardUtils() {
    }

    /**
     * The last four characters of a card number; null, and shorter numbers, are returned as they
     * are.
     */
    public static String takeLastFour(String cardNo) {
        // Example: "1234" comes back whole, and "62220212" gives "0212".
        if (cardNo == null || cardNo.length() <= 4) {
            return cardNo;
        }
        return cardNo.substring(cardNo.length() - 4);
    }

    /**
     * Bank logos are static files named by bank code, on the current static host.
     */
    public static String getBankLogoUrl(String bankCode) {
        // The static host's URL is read on every call; a null bankCode gives a URL ending in
        // null.png.
        return ApiHost.WALLET_STATIC.getUrl() + "/static/images/bank/" + bankCode + ".png";
    }
}
