/*
 * Acts as a translucent entry screen that forwards either to the wallet home screen or to the
 * cashier, then finishes when that screen returns. onCreate picks the route from the start_mode
 * extra. launchCashier builds the payment-params string from the launching Intent.
 * onActivityResult hands the cashier's result back to the caller, tagged with origin_request_code.
 */
package com.solnorix.plugin.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.zalvonix.wallet.http.util.JsonUtils;
import com.solnorix.plugin.wallet.activity.WalletMainActivity;
import com.solnorix.plugin.wallet.activity.payment.CashierConsoleActivity;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.entity.Coupon;
import com.solnorix.plugin.wallet.entity.CouponProduct;
import com.solnorix.plugin.wallet.entity.PaymentParams;

import java.util.List;

public class PluginBridgeActivity extends BaseActivity {

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translucent);

        Intent intent = getIntent();
        // 如果是启动钱包首页
        if (!"START_PAYMENT".equalsIgnoreCase(intent.getStringExtra("start_mode"))) {
            openActivityForResult(WalletMainActivity.class, 1000);
        } else {
            launchCashier(intent);
        }
    }

    /**
     * The param bundle wins over pay_params when both are present. If neither exists, or param
     * holds no bundle, the cashier receives a null string.
     */
    private void launchCashier(Intent intent) {
        String paymentParamsJsonStr = null;
        if (intent.hasExtra("param")) {
            Bundle args = intent.getBundleExtra("param");
            if (args != null) {
                PaymentParams paramEntity = new PaymentParams();
                paramEntity.setOutOrderNo(args.getString("voucherId"));
                paramEntity.setSource(args.getString("source"));

                Bundle extras = args.getBundle("extras");
                if (extras != null) {
                    List<Coupon> couponList = JsonUtils.fromJson(extras.getString("couponJson"), new TypeToken<List<Coupon>>() {}.getType());
                    // Coupons, qrId, paymentScene and the product list are copied only when
                    // couponJson parses to a non-empty list; otherwise only the order number and
                    // source are set.
                    if (couponList != null && couponList.size() > 0) {
                        paramEntity.setCouponList(couponList);
                        paramEntity.setQrId(extras.getString("qrId"));
                        paramEntity.setPaymentScene(extras.getInt("paymentScene"));
                        List<CouponProduct> couponProductList = JsonUtils.fromJson(extras.getString("productPriceJson"), new TypeToken<List<CouponProduct>>() {}.getType());
                        paramEntity.setCouponProductList(couponProductList);
                    }
                }
                paymentParamsJsonStr = paramEntity.toString();
            }
        } else if (intent.hasExtra("pay_params")) {
            paymentParamsJsonStr =  intent.getStringExtra("pay_params");
        }
        CashierConsoleActivity.start(this, paymentParamsJsonStr, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the cashier result (1001) is forwarded, using a fresh Intent when the cashier
        // returned no data. A return for 1000 just finishes without setting a result.
        if (requestCode == 1001) {
            if (data == null) {
                data = new Intent();
            }
            data.putExtra("origin_request_code", requestCode);
            setResult(resultCode, data);
        }
        finish();

    }
}
