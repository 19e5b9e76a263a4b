/*
 * A test screen that builds payment parameters from manual input and launches the cashier with
 * them. It gathers an order number and a source into PaymentParams. When the checkbox is ticked,
 * it also adds one coupon picked in TestSelectCouponActivity and a numeric scene. The string form
 * of these parameters is passed to CashierConsoleActivity.start. Request code 1000 marks the
 * cashier and 1001 the coupon picker, and onActivityResult tells the two returns apart by these
 * codes. A successful payment clears the form, and the reset button does the same after a
 * confirmation dialog.
 */
package com.solnorix.plugin.wallet.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.payment.CashierConsoleActivity;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.dialog.MessageDialog;
import com.solnorix.plugin.wallet.entity.Coupon;
import com.solnorix.plugin.wallet.entity.PaymentParams;

import java.util.ArrayList;
import java.util.List;

public class TestPaymentActivity extends BaseActivity {

    private EditText orderNoInput;
    private EditText sourceInput;
    private CheckBox agreeCheckBox;
    private LinearLayout couponLayout;
    private EditText counterPaymentSceneInput;
    private LinearLayout selectCouponLayout;
    private TextView couponText;
    private Button resetButton;
    private Button payButton;

    /**
     * Set only from the coupon picker's result and cleared when the checkbox is unchecked. pay
     * attaches a coupon and a scene only while this is non-null.
     */
    private Coupon selectedCoupon;

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_payment);

        orderNoInput = (EditText) findViewById(R.id.et_order_no);
        sourceInput = (EditText) findViewById(R.id.et_source);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
        couponLayout = (LinearLayout) findViewById(R.id.ll_coupon);
        counterPaymentSceneInput = (EditText) findViewById(R.id.et_counter_payment_scene);
        selectCouponLayout = (LinearLayout) findViewById(R.id.ll_select_coupon);
        couponText = (TextView) findViewById(R.id.tv_coupon);
        resetButton = (Button) findViewById(R.id.btn_reset);
        payButton = (Button) findViewById(R.id.btn_pay);

        selectCouponLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                selectCoupon();
            }
        });
        payButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                pay();
            }
        });
        resetButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                MessageDialog dialog = new MessageDialog(getHostActivity());
                dialog.setLeftButton(R.string.cancel, null);
                dialog.setRightButton(R.string.confirm, new OnSafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        resetInputs();
                    }
                });
                dialog.setMessage("是否要清除所有参数重新输入和选择？");
                dialog.show();
            }
        });
        // Unchecking hides the coupon section and drops the chosen coupon and scene text.
        // pay then sends neither of them.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    couponLayout.setVisibility(View.VISIBLE);
                } else {
                    couponLayout.setVisibility(View.GONE);
                    counterPaymentSceneInput.setText("");
                    couponText.setText("");
                    selectedCoupon = null;
                }
            }
        });
    }

    /**
     * If the box was checked, unchecking it fires its listener, which also clears the coupon, its
     * text and the scene input. That is why a full reset needs only these three lines.
     */
    private void resetInputs() {
        orderNoInput.setText("");
        sourceInput.setText("");
        agreeCheckBox.setChecked(false);
    }

    private void selectCoupon() {
        // 1001 must match the case in onActivityResult that reads the chosen coupon.
        startActivityForResult(new Intent(getHostActivity(), TestSelectCouponActivity.class), 1001);
    }

    private void pay() {
        PaymentParams paymentParams = new PaymentParams();
        paymentParams.setOutOrderNo(orderNoInput.getText().toString().trim());
        paymentParams.setSource(sourceInput.getText().toString().trim());
        // An empty source falls back to a fixed default value, so the cashier always receives a
        // non-empty source.
        if (StringUtils.isEmpty(paymentParams.getSource())) {
            paymentParams.setSource("18888888888");
        }
        if (selectedCoupon != null) {
            List<Coupon> couponList = new ArrayList<>();
            couponList.add(selectedCoupon);
            paymentParams.setCouponList(couponList);
            // A scene that cannot be parsed becomes 0. For example, "3" gives 3, while "" or "abc"
            // throws NumberFormatException and sets 0.
            try {
                int counterScene = Integer.parseInt(
                        counterPaymentSceneInput.getText().toString().trim());
                paymentParams.setPaymentScene(counterScene);
            } catch (Exception ignore) {
                paymentParams.setPaymentScene(0);
            }
        }
        // 1000 is the request code that onActivityResult checks for the payment result.
        CashierConsoleActivity.start(this, paymentParams.toString(), 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                // Any result other than RESULT_OK leaves the form as entered, ready for another
                // attempt.
                if (resultCode == RESULT_OK) {
                    showTip("支付成功");
                    resetInputs();
                }
                break;
            case 1001:
                if (resultCode == RESULT_OK) {
                    // The "entity" key matches the extra that TestSelectCouponActivity puts in its
                    // result Intent. A non-OK result, such as the user backing out, keeps the
                    // previously selected coupon.
                    selectedCoupon = (Coupon) data.getSerializableExtra("entity");
                    couponText.setText(selectedCoupon.getTitle() + "\n" + selectedCoupon.getId() + "\n" + selectedCoupon.getFaceValue());
                }
                break;
        }
    }

}
