/*
 * Builds the IOU repayment page address from the H5 host, for the repay button on the IOU home.
 */
package com.solnorix.plugin.iou.config;

import com.solnorix.plugin.wallet.http.ApiHost;

/**
 * 白条配置.
 */
public class IouConfig {

    /**
     * The repayment page. Built on each call, so it follows the current ApiHost.H5 base URL.
     */
    public static String getRepayUrl() {
        return ApiHost.H5.getUrl() + "/iou/repay.html";
    }
}
