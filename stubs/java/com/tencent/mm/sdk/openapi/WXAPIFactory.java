package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk; no registry serves that package),
 * together with the WeChat app and the host's pay-result entry, which hands WeChat's answer to the
 * plug-in as the broadcast "hcb.wallet.wxpay.result" (extras code, msg). No WeChat app is
 * installed here: sendReq answers unpaid (code "-1", failed) through that broadcast.
 */
public final class WXAPIFactory {

    private static final String RESULT_ACTION = "hcb.wallet.wxpay.result";

    private static final String RESULT_CODE = "-1";
    private static final String RESULT_MSG = "微信支付失败";

    private WXAPIFactory() {
    }

    /**
     * appId and checkSignature are ignored here; in the WeChat SDK they identify the app and
     * switch signature checking.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(PayReq req) {
                context.sendBroadcast(new Intent(RESULT_ACTION)
                        .putExtra("code", RESULT_CODE).putExtra("msg", RESULT_MSG));
                return true;
            }
        };
    }
}
