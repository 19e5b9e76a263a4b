package com.payeco.android.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for the Payeco (易联支付) plug-in SDK's pay entry, a vendor jar no registry serves; the
 * plug-in calls it under its shortened name a_2.a. No Payeco plug-in is opened: the callback
 * answers unpaid (respCode "9999", failed) on the main thread.
 */
public final class a_2 {

    private static final String RESULT = "{\"respCode\":\"9999\",\"respDesc\":\"交易失败\"}";

    private a_2() {
    }

    public static void a(Activity activity, Map<String, String> params, final PayecoPluginPayCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.callBack(RESULT, null, null);
            }
        });
    }
}
