/*
 * Starts an external POS client by an explicit component, sending a transaction JSON built from
 * the intent's "id", "title" and "type" extras. The client's reply is mapped to a result: resCode
 * "00" means RESULT_OK, and anything else gives RESULT_CANCELED with "code" and "msg" extras.
 */
package com.solnorix.plugin.wallet.activity.payment.payways;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.phantom.library.proxy.PluginInterceptActivity;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.http.ErrorCode;
import com.solnorix.plugin.wallet.util.WalletLog;

import org.json.JSONObject;

public class VerifonePosPayActivity extends PluginInterceptActivity {

    private String title;

    private String expressNo;

    /**
     * Set to 0 when the "type" extra is absent, and sent as payWay in transData.
     */
    private int payType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        expressNo = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        payType = intent.getIntExtra("type", 0);

        // 启动 POS 支付客户端
        startPayApp();
    }

    private void startPayApp() {
        // Exceptions from building the JSON or starting the client are only printed, and no result
        // is set on that path.
        try {
            Intent intent = new Intent();
            intent.setAction("com.ums.transcontroller.call");
            intent.setClassName("com.ums.tss.mastercontrol", "com.ums.anypay.AnyPay");
            intent.putExtra("appName", title);
            intent.putExtra("transId", "派件签收");
            // transData travels as a JSON string holding expressNo, a fixed signType of 0 and
            // payWay.
            JSONObject transData = new JSONObject();
            transData.put("expressNo", expressNo);
            transData.put("signType", 0);
            transData.put("payWay", payType);
            intent.putExtra("transData", transData.toString());
            startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override protected void onActivityResult(int requestCode,
                                              int resultCode,
                                              Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The reply is nested: the "result" extra is JSON whose transData field is itself a JSON
        // string holding resCode and resDesc. Any parse failure or missing key leaves both null,
        // and the defaults below fill them. With no data at all, for instance, the code becomes
        // ERROR with the fetch-failed message. Every request code comes through here.
        String respCode = null, respMsg = null;
        if (data != null) {
            String content = data.getStringExtra("result");
            WalletLog.logChunked("POS", content + "");
            try {
                String resultData = new JSONObject(content).optString("transData");
                JSONObject json = new JSONObject(resultData);
                respCode = json.getString("resCode");
                respMsg = json.getString("resDesc");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (StringUtils.isEmpty(respCode)) {
            respCode = ErrorCode.ERROR.getErrorCode();
        }
        if (StringUtils.isEmpty(respMsg)) {
            respMsg = getString(R.string.get_verifone_pos_pay_result_fail);
        }

        // Only "00" counts as success, and the OK result carries no extras.
        if (StringUtils.isEqual("00", respCode)) {
            setResult(RESULT_OK);
            finish();
        } else {
            finishWithResult(respCode, respMsg);
        }
    }

    private void finishWithResult(String code, String msg) {
        Intent data = new Intent();
        data.putExtra("code", code);
        data.putExtra("msg", msg);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
