/*
 * Caches the signed-in user's profile in memory and in the "wallet_data" preferences. getInstance
 * builds it from the stored values. resetInstance, which BaseActivity calls when the first wallet
 * screen opens, wipes the stored data and starts from defaults. saveUserInfo writes every field in
 * one batch and then updates the in-memory copy; setHadPassword updates a single flag the same
 * way.
 */
package com.solnorix.plugin.wallet.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.entity.UserInfo;
import com.solnorix.plugin.wallet.type.AuthStatus;

/**
 * 功能说明: 用户信息操作封装
 */
public class UserSession {
    /**
     * volatile, so the double-checked lock in getInstance never hands out a half-built object.
     */
    private static volatile UserSession instance;
    private PreferencesHelper preferences;

    private String uid = "";
    private String nickName = "";
    private String domainId = "";
    /**
     * Unlike the fields above, these start as null and stay null unless a stored uid exists or
     * saveUserInfo runs.
     */
    private String legalPersonMobile;
    private String licenseNo;
    private String companyName;
    private double balance = 0;
    private boolean hadPassword = false;
    private AuthStatus authStatus = AuthStatus.NONE;

    public static UserSession getInstance(Context context) {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession(context, false);
                }
            }
        }
        return instance;
    }

    public static void resetInstance(Context context) {
        synchronized (UserSession.class) {
            instance = new UserSession(context, true);
        }
    }

    private UserSession(Context context, boolean clear) {
        preferences = new PreferencesHelper(context, "wallet_data");
        // After a clear the defaults hold: empty uid, nick name and domain id, balance 0, no
        // password and AuthStatus.NONE.
        if (clear) {
            preferences.clear();
        } else {
            uid = preferences.getString("uid", "");
            // An empty stored uid means no saved user, so the other keys are not read.
            if (StringUtils.isNotEmpty(uid)) {
                balance = preferences.getDouble("balance", 0);
                nickName = preferences.getString("nick_name", "");
                hadPassword = preferences.getBoolean("had_password", false);
                // The status is stored by enum name and turned back into an AuthStatus with
                // AuthStatus.parseStatus.
                authStatus = AuthStatus.parseStatus(preferences.getString("auth_status", ""));
                domainId = preferences.getString("domain_id", "");
                legalPersonMobile = preferences.getString("legal_person_mobile", "");
                companyName = preferences.getString("company_name", "");
                licenseNo = preferences.getString("license_no", "");
            }
        }
    }

    public void saveUserInfo(@NonNull UserInfo userInfo) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uid", userInfo.getUid());
        editor.putString("nick_name", userInfo.getNickName());
        // Balance is stored as a string to match PreferencesHelper.getDouble.
        editor.putString("balance", String.valueOf(userInfo.getBalance()));
        // Requires a non-null auth status, since name() is called on it.
        editor.putString("auth_status", userInfo.getAuthStatus().name());
        editor.putBoolean("had_password", userInfo.isHadPassword());
        editor.putString("domain_id", userInfo.getDomainId());
        editor.putString("legal_person_mobile", userInfo.getLegalPersonMobile());
        editor.putString("license_no", userInfo.getLicenseNo());
        editor.putString("company_name", userInfo.getCompanyName());
        editor.apply();

        // The fields are updated after apply() is queued, so getters return the new values at
        // once, even before the disk write finishes.
        uid = userInfo.getUid();
        nickName = userInfo.getNickName();
        balance = userInfo.getBalance();
        authStatus = userInfo.getAuthStatus();
        hadPassword = userInfo.isHadPassword();
        domainId = userInfo.getDomainId();
        legalPersonMobile = userInfo.getLegalPersonMobile();
        licenseNo = userInfo.getLicenseNo();
        companyName = userInfo.getCompanyName();
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public double getBalance() {
        return balance;
    }

    public String getDomainId() {
        return domainId;
    }

    public AuthStatus getAuthStatus() {
        return authStatus;
    }

    public boolean isAuthPassed() {
        return authStatus == AuthStatus.PASS;
    }

    public boolean isHadPassword() {
        return hadPassword;
    }

    public void setHadPassword(boolean hadPassword) {
        this.hadPassword = hadPassword;
        this.preferences.putBoolean("had_password", hadPassword);
    }

    public String getLegalPersonMobile() {
        return legalPersonMobile;
    }
}
