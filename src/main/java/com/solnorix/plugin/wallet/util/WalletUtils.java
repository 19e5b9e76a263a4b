/*
 * Stateless static helpers. The patterns are compiled once and shared; each check returns false
 * for null instead of throwing, and the masking method returns input it does not recognise
 * unchanged.
 */
package com.solnorix.plugin.wallet.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具: time formatting, input checks, masking and the network type.
 */
public final class WalletUtils {

    /** 11 digits starting with 1. */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /** 15 digits, or 17 digits and a final digit or X. */
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    private static final Pattern SIX_DIGITS = Pattern.compile("^\\d{6}$");

    private WalletUtils() {
    }

    public static String formatTime(long millis, String pattern) {
        // A new SimpleDateFormat per call avoids sharing one across threads, since the class is
        // not thread-safe. The device's default locale and time zone apply, and an invalid pattern
        // throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static boolean isValidMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isValidIdCard(String idNo) {
        // Checks the format only: 17 digits followed by a lower-case x passes, and no checksum or
        // date check is made.
        return idNo != null && ID_CARD.matcher(idNo).matches();
    }

    /**
     * A pay password or an SMS code: exactly six digits.
     */
    public static boolean isValidSixDigitCode(String code) {
        return code != null && SIX_DIGITS.matcher(code).matches();
    }

    /**
     * Hides the middle four digits of an 11-digit mobile, e.g. 138****5678. Anything else is
     * returned as it is.
     */
    public static String maskMobile(String mobile) {
        if (mobile == null || mobile.length() != 11) {
            return mobile;
        }
        // Keeps characters 0 to 2 and 7 to 10, so any 11-character text, digits or not, is masked.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /**
     * WIFI, MOBILE, or NONE when no network is connected.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected type other than Wi-Fi, such as Ethernet or Bluetooth, is reported as
        // MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
