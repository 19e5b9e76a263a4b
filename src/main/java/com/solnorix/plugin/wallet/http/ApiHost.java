/*
 * Names each backend service the wallet talks to, pairing a production base URL with a test base
 * URL. getUrl chooses between them on every call by asking EnvironmentUtils whether the test
 * environment is on. The constructor is private, so the seven constants below are the only
 * instances.
 */
package com.solnorix.plugin.wallet.http;

import com.solnorix.plugin.wallet.environment.EnvironmentUtils;

/**
 * host for net work request
 */
public class ApiHost {

    private String prodUrl;
    private String testUrl;
    private String name;

    private ApiHost(String prodUrl, String testUrl, String name) {
        this.prodUrl = prodUrl;
        this.testUrl = testUrl;
        this.name = name;
    }

    public String getUrl() {
        // The environment is checked on each call, not cached, so a switch takes effect on the
        // next lookup. An ApiRequest that has already built its URL keeps that URL.
        return EnvironmentUtils.isTestEnvironment() ? testUrl : prodUrl;
    }

    public String getProdUrl() {
        return prodUrl;
    }

    public String getTestUrl() {
        return testUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * Base URLs carry no trailing slash, and callers append path text directly.
     */
    public static final ApiHost WALLET = new ApiHost("https://pay.wallet.example/mwallet", "http://tprod.wallet.example/mwallet",
            "WALLET");
    public static final ApiHost WALLET_STATIC = new ApiHost("https://pay.wallet.example", "http://tprod.wallet.example", "WALLET_STATIC");
    public static final ApiHost APP_LOAN = new ApiHost("https://apploan.wallet.example", "http://dev.apploan.wallet-cn.example", "APP_LOAN");
    public static final ApiHost APP_LOAN_ACT = new ApiHost("https://loanact.wallet.example", "http://dev.loanact.wallet-cn.example", "APP_LOAN_ACT");
    public static final ApiHost COUPON = new ApiHost("https://coupon.wallet.example", "http://dev.coupon.wallet-cn.example", "COUPON");
    public static final ApiHost SMS = new ApiHost("https://sms.wallet-cn.example", "http://dev.sms.wallet-cn.example", "SMS");
    public static final ApiHost H5 = new ApiHost("https://s.wallet.example", "http://dev.s.wallet-cn.example", "H5");
}
