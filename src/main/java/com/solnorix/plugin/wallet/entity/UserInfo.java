/*
 * A mutable holder of the signed-in user's profile, balance and verification state, with a plain
 * getter and setter for each field. Only authStatus has a default; every other field starts as
 * null, 0 or false until it is set.
 */
package com.solnorix.plugin.wallet.entity;

import com.solnorix.plugin.wallet.type.AuthStatus;

/**
 * The logged-in enterprise user.
 */
public class UserInfo {
    private String uid;
    private String nickName;
    /**
     * Kept as the double it was given, with no rounding or currency handling here.
     */
    private double balance;
    /**
     * Starts as NONE, so a fresh object reports no verification; AuthStatus.parseStatus also maps
     * unknown text to NONE.
     */
    private AuthStatus authStatus = AuthStatus.NONE;
    /**
     * False until set.
     */
    private boolean hadPassword;
    private String domainId;
    private String legalPersonMobile;
    private String licenseNo;
    private String companyName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * Never null.
     */
    public AuthStatus getAuthStatus() {
        return authStatus;
    }

    /**
     * Passing a value from AuthStatus.parseStatus keeps the getter's rule of never returning null.
     */
    public void setAuthStatus(AuthStatus authStatus) {
        this.authStatus = authStatus;
    }

    public boolean isHadPassword() {
        return hadPassword;
    }

    public void setHadPassword(boolean hadPassword) {
        this.hadPassword = hadPassword;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getLegalPersonMobile() {
        return legalPersonMobile;
    }

    public void setLegalPersonMobile(String legalPersonMobile) {
        this.legalPersonMobile = legalPersonMobile;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
