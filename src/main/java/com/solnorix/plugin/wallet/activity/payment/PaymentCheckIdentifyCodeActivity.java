/*
 * Collects an SMS identify code for an order and returns it to the page that opened it, for
 * example DoPayActivity under request 1003. A code is requested once when the page opens and again
 * each time the edit view's get-code button is pressed. The pay button is enabled after a
 * successful send, and submitting returns the typed code as the "code" extra with RESULT_OK.
 * Closing without submitting sets no result here.
 */
package com.solnorix.plugin.wallet.activity.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.task.ApplyAuthCodeTask;
import com.solnorix.plugin.wallet.view.IdentifyCodeEditView;

public class PaymentCheckIdentifyCodeActivity extends BaseActivity {

    private TextView tipsText;
    private IdentifyCodeEditView codeEditView;
    private Button payButton;

    /**
     * Both values are required and non-blank, and both are read from the intent only once.
     */
    private String orderId, phone;

    public static void start(@NonNull Activity activity,
                             @NonNull String orderId, @NonNull String phone,
                             int requestCode) {
        Intent intent = new Intent(activity, PaymentCheckIdentifyCodeActivity.class);
        intent.putExtra("id", orderId);
        intent.putExtra("phone", phone);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@NonNull Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_payment_check_identify_code);

        tipsText = (TextView) findViewById(R.id.tv_tips);
        codeEditView = (IdentifyCodeEditView) findViewById(R.id.et_identify_code);
        payButton = (Button) findViewById(R.id.btn_pay);

        try {
            phone = getIntent().getStringExtra("phone");
            orderId = getIntent().getStringExtra("id");
        } catch (Exception e) {
        }

        // With a blank value the page dismisses before any listener is installed, so no code is
        // requested.
        if (StringUtils.isBlank(phone) || StringUtils.isBlank(orderId)) {
            showToastAndDismiss(R.string.page_param_error);
            return;
        }

        payButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                submitCode();
            }
        });

        codeEditView.setGetIdentifyCodeButtonClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                requestIdentifyCode();
            }
        });

        requestIdentifyCode();
    }

    /**
     * The edit view is put into its fetching state before the request. Success enables the pay
     * button, starts the resend countdown and names the phone in the tips. A server error shows
     * its message, while a network failure shows nothing; both reset the edit view.
     */
    private void requestIdentifyCode() {
        showLoading();
        codeEditView.gettingIdentfyCode();
        new ApplyAuthCodeTask(this, orderId, phone, new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                hideLoading();
                payButton.setEnabled(true);
                codeEditView.startCountDown();
                tipsText.setText(
                        getString(R.string.f_had_send_voice_identify_code_go_phone, phone));
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                showTip(message);
                codeEditView.getIdentifyCodeFail();
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                codeEditView.getIdentifyCodeFail();
            }
        }).execute();
    }

    /**
     * An empty code stays on the page with a tip and an error mark. Any non-empty text is returned
     * without further checks.
     */
    private void submitCode() {
        String code = codeEditView.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showTipRes(R.string.please_input_identify_code);
            codeEditView.setError(true);
            bindInput(codeEditView.getEditText());
        } else {
            Intent intent = new Intent();
            intent.putExtra("code", code);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before the page is torn down, so it does not keep running after the
        // page closes.
        codeEditView.cancelCountDown();
        super.onDestroy();
    }
}
