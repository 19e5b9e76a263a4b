package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's pay entry (com.alipay.sdk.app.PayTask, a vendor jar no registry
 * serves). No Alipay app or server is reached: payV2 answers unpaid, resultStatus "4000" (failed).
 */
public class PayTask {

    private static final String RESULT_STATUS = "4000";
    private static final String MEMO = "订单支付失败";

    public PayTask(Activity activity) {
    }

    /**
     * Like the SDK, called off the main thread; answers the result map at once.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // The SDK pays orderInfo and may show loading; this stub ignores both arguments.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_STATUS);
        result.put("memo", MEMO);
        result.put("result", "");
        return result;
    }
}
