/*
 * Builds agreement page URLs by appending fixed static HTML paths to the WALLET_STATIC host URL,
 * without adding a separator.
 */
package com.solnorix.plugin.wallet.agreement;

import com.solnorix.plugin.wallet.http.ApiHost;

/**
 * 协议链接.
 */
public class AgreementUrls {

    /**
     * 获取用户协议链接
     */
    public static String getUserAgreementUrl() {
        return ApiHost.WALLET_STATIC.getUrl() + "/static/html/agreement.html";
    }

    /**
     * 获取 sxabc 协议链接
     */
    public static String getSxabcAgreementUrl() {
        return ApiHost.WALLET_STATIC.getUrl() + "/static/html/agreement-sxabc.html";
    }

}
