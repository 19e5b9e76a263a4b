/*
 * Hands an order to an external POS payment app through an implicit intent and turns that app's
 * answer into a result for the caller. onCreate checks the order id, chooses the local order
 * number, then starts the app. onActivityResult maps the app's status: success deletes the local
 * pending record and returns trace and card numbers; retry saves a record and offers to relaunch;
 * anything else returns the app's error code and message. Every failure exit goes through
 * finishWithResult with RESULT_CANCELED and "code"/"msg" extras.
 */
package com.solnorix.plugin.wallet.activity.payment.payways;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.data.PaymentSession;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.dialog.MessageDialog;
import com.solnorix.plugin.wallet.http.ErrorCode;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.payways.SelderixPosDb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selderix POS 支付
 */
public class SelderixPosPayActivity extends BaseActivity {

    // 成功
    private static final String RESULT_CODE_SUCCESS = "-1";

    // 需要重试
    private static final String RESULT_CODE_RETRY = "1";

    /**
     * Order id sent to the POS app as waybillNum and kept in the local record on retry.
     */
    private String orderId;

    // 本地记录的订单号：POS 列表传入记录自己的订单号，收银台用当前支付的订单号
    private String outOrderNo;

    /**
     * Without outOrderNo, onCreate falls back to the order number held by PaymentSession.
     */
    public static void start(@NonNull Activity context, @NonNull String orderId, int requestCode) {
        start(context, orderId, null, requestCode);
    }

    public static void start(@NonNull Activity context, @NonNull String orderId, String outOrderNo, int requestCode) {
        Intent intent = new Intent(context, SelderixPosPayActivity.class);
        intent.putExtra("id", orderId);
        intent.putExtra("outOrderNo", outOrderNo);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translucent);

        // 判断参数是否正确
        orderId = getIntent().getStringExtra("id");
        if (StringUtils.isEmpty(orderId)) {
            finishWithResult(ErrorCode.ERROR.getErrorCode(), getString(R.string.page_param_error));
            return;
        }
        outOrderNo = getIntent().getStringExtra("outOrderNo");
        if (StringUtils.isEmpty(outOrderNo)) {
            outOrderNo = PaymentSession.getInstance(this).getOutOrderNo();
        }

        // 设置参数，并启动支付APP
        startPayApp();
    }

    /**
     * 设置参数，并启动支付APP
     */
    private void startPayApp() {
        // The intent names only an action, so if no installed app handles it,
        // startActivityForResult throws; the catch reports this as the app not being found. The
        // extras carry the user's uid, the order id and a fixed business number "1".
        try {
            Intent intent = new Intent("dahuaPos.sale");
            intent.putExtra("employeeNum", UserSession.getInstance(this).getUid());
            intent.putExtra("waybillNum", orderId);
            intent.putExtra("businessNo", "1");

            startActivityForResult(intent, 1000);
        } catch (Exception e) {
            finishWithResult(ErrorCode.ERROR.name(), getString(R.string.selderix_app_not_found));
        }
    }

    /**
     * Common failure exit: code and msg go back as extras under RESULT_CANCELED, and either may be
     * null.
     */
    private void finishWithResult(String code, String msg) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra("msg", msg);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No data or any other request code, for example the POS app closing without a reply,
        // finishes with a null code and message.
        if (requestCode == 1000 && data != null) {
            String status = data.getStringExtra("status");
            String result = data.getStringExtra("RESULT");
            // On success the local pending record for outOrderNo is deleted, then traceNo and
            // cardNo are copied from the RESULT JSON. If that JSON fails to parse, the result is
            // still RESULT_OK, just without those extras.
            if (RESULT_CODE_SUCCESS.equals(status)) {
                SelderixPosDb.getInstance(this).delete(outOrderNo);
                Intent intent = new Intent();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    intent.putExtra("traceNo", jsonObject.optString("traceNo"));
                    intent.putExtra("cardNo", jsonObject.optString("cardNo"));
                } catch (JSONException ignored) {
                }
                setResult(RESULT_OK, intent);
                finish();
            } else if (RESULT_CODE_RETRY.equals(status)) {
                // The record is saved before the dialog appears, so it stays stored (outOrderNo,
                // order id and session pay amount) even if the user then exits.
                SelderixPosDb.getInstance(this).save(outOrderNo,
                        orderId, PaymentSession.getInstance(this).getPayAmount());
                showReNotifyDialog();
            } else {
                // If the RESULT JSON does not parse, code and msg stay null and are returned as
                // such.
                String msg = null;
                String code = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    msg = jsonObject.optString("msg");
                    code = jsonObject.optString("errCode");
                } catch (JSONException ignored) {
                }
                finishWithResult(code, msg);
            }
        } else {
            finishWithResult(null, null);
        }
    }

    /**
     * Exit finishes with SELDERIX_NOTIFY_FAIL and leaves the saved record in place. Re-notify
     * relaunches the POS app with the same extras, and its answer comes back through
     * onActivityResult again.
     */
    private void showReNotifyDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setIconRes(R.drawable.img_warning);
        dialog.setMessageRes(R.string.selderix_re_notify);
        dialog.setLeftButton(R.string.exits, new OnSafeClickListener() {
            @Override public void onSafeClick(View v) {
                finishWithResult(ErrorCode.SELDERIX_NOTIFY_FAIL.getErrorCode(), null);
            }
        });
        dialog.setRightButton(R.string.re_notify, new OnSafeClickListener() {
            @Override public void onSafeClick(View v) {
                startPayApp();
            }
        });
        dialog.show();
    }
}
