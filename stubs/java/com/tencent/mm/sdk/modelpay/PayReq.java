package com.tencent.mm.sdk.modelpay;

/**
 * Stand-in for the old WeChat SDK's (libammsdk, com.tencent.mm.sdk) pay request; no registry
 * serves that package. Only the fields the plug-in fills.
 */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
