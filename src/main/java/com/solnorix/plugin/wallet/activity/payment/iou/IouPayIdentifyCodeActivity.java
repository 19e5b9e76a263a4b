package com.solnorix.plugin.wallet.activity.payment.iou;

import android.app.Activity;
import android.content.Intent;

import com.solnorix.plugin.iou.entity.IouPayNeedIdentifyCode;
import com.solnorix.plugin.wallet.base.BaseActivity;

/**
 * 白条支付验证码页面
 */
public class IouPayIdentifyCodeActivity extends BaseActivity {

    /**
     * 打开页面
     *
     * @param activity         宿主
     * @param needIdentifyCode 获取验证码需要的参数
     * @param requestId        请求id
     */
    public static void startIdentifyCodePage(Activity activity,
                                             IouPayNeedIdentifyCode needIdentifyCode,
                                             int requestId) {
        // The parameters go under the "entity" extra key, and the page's result comes back to the
        // caller under requestId.
        Intent intent = new Intent(activity, IouPayIdentifyCodeActivity.class);
        intent.putExtra("entity", needIdentifyCode);
        activity.startActivityForResult(intent, requestId);
    }

}
