package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's pay entry (com.alipay.sdk.app.PayTask, a vendor jar no registry
 * serves). No Alipay app or server is reached: payV2 answers unpaid, resultStatus "4000" (failed),
 * unless a test's own call to {@link #setResult} names another answer.
 */
public class PayTask {

    private static String resultStatus = "4000";
    private static String memo = "订单支付失败";

    public PayTask(Activity activity) {
    }

    /**
     * Like the SDK, called off the main thread; answers the result map at once.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("memo", memo);
        result.put("result", "");
        return result;
    }

    /**
     * For a test: the answer of the following payV2 calls.
     */
    public static void setResult(String status, String message) {
        resultStatus = status;
        memo = message;
    }
}
