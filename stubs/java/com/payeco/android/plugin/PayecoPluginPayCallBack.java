package com.payeco.android.plugin;

/**
 * Stand-in for the Payeco (易联支付) plug-in SDK's pay callback, a vendor jar no registry serves.
 */
public interface PayecoPluginPayCallBack {

    void callBack(String result, String errCode, String errMsg);
}
