/*
 * Hosts the add-card flow. It takes a PayWay from the caller, shows InputCardNoFragment first, and
 * swaps fragments as they call the OptionNavigator methods. submitPay turns the collected card
 * into a SubmitPayWay and starts DoPayActivity under request code 1000, and onActivityResult
 * passes that result back to whoever started this activity.
 */
package com.solnorix.plugin.wallet.activity.payment.newoption;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.payment.DoPayActivity;
import com.solnorix.plugin.wallet.base.BaseFragmentActivity;
import com.solnorix.plugin.wallet.entity.NewOption;
import com.solnorix.plugin.wallet.entity.PayWay;
import com.solnorix.plugin.wallet.entity.SubmitPayWay;
import com.solnorix.plugin.wallet.entity.SubmitProperty;

/**
 * 添加新卡
 */
public class NewOptionActivity extends BaseFragmentActivity implements OptionNavigator {

    /**
     * Payment method given by the caller; submitPay builds every submission from it.
     */
    private PayWay payWay;

    /**
     * The caller gets its result under requestCode; on success it receives DoPayActivity's result
     * data unchanged.
     */
    public static void start(Activity context, PayWay payWay, int requestCode) {
        Intent intent = new Intent(context, NewOptionActivity.class);
        intent.putExtra("entity", payWay);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_option);

        // 判断参数是否正确
        try {
            payWay = (PayWay) getIntent().getSerializableExtra("entity");
        } catch (Exception ignored) {

        }
        // A missing or wrongly typed extra leaves payWay null, so showToastAndDismiss is called
        // and onCreate stops before any fragment is shown.
        if (payWay == null) {
            showToastAndDismiss(R.string.page_param_error);
            return;
        }

        // 跳到输入卡号页面
        switchFragment(InputCardNoFragment.newInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1000 from submitPay is handled. RESULT_OK passes the data through and
        // finishes. Any other result keeps this activity open so the user can try again; if data
        // came back, the pending result becomes RESULT_FIRST_USER and any "msg" extra is shown. A
        // result with no data leaves the pending result untouched.
        switch (requestCode) {
            case 1000:
                // 已经成功支付
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // 失败
                    if (data != null) {
                        setResult(RESULT_FIRST_USER);

                        String msg = data.getStringExtra("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            showTip(msg);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void openCardInfo(NewOption newOption) {
        switchFragment(InputCardInfoFragment.newInstance(newOption));
    }

    @Override
    public void openIdentifyCode(NewOption newOption) {
        switchFragment(CheckIdentifyCodeFragment.newInstance(newOption));
    }

    @Override
    public void openAbcSign(NewOption newOption) {
        switchFragment(AbcSignContractFragment.newInstance(newOption));
    }

    /**
     * The password and identify-code flags are cleared, the card details are attached as
     * properties, and the answer returns to onActivityResult under request code 1000.
     */
    @Override
    public void submitPay(SubmitProperty submitProperty) {
        SubmitPayWay submitPayWay = new SubmitPayWay(payWay);
        submitPayWay.setNeedPassword(false);
        submitPayWay.setNeedIdentifyCode(false);
        submitPayWay.setProperties(submitProperty);

        DoPayActivity.start(this, submitPayWay, 1000);
    }
}
