/*
 * Queries the state of a trade by its voucher number and maps the reply's status text onto a
 * WalletOrderStatus constant.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.solnorix.plugin.wallet.http.request.ApiRequest;
import com.solnorix.plugin.wallet.type.WalletOrderStatus;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class WalletOrderStatusTask extends ApiRequest<WalletOrderStatus> {

    public WalletOrderStatusTask(Context context, String tradeVoucherNo, HttpCallback<WalletOrderStatus> callback) {
        super(context, "/my/tradeQueryV2.htm", null, callback);
        putParam("tradeVoucherNo", tradeVoucherNo);
    }

    @Override
    public ResponseParser<WalletOrderStatus> getParser() {
        return new ResponseParser<WalletOrderStatus>() {
            @Override
            public WalletOrderStatus parse(Context context, String data, Type type) throws Exception {
                WalletOrderStatus walletOrderStatus;
                JSONObject jo = new JSONObject(data);
                try {
                    // optString gives an empty string when status is missing, and valueOf throws
                    // for any text that is not an exact constant name. Both cases are caught, so
                    // an absent or unrecognised status is reported as WAIT_PAY instead of failing.
                    // A missing status therefore looks the same as an order still waiting for
                    // payment.
                    walletOrderStatus = WalletOrderStatus.valueOf(jo.optString("status"));
                } catch (Exception e) {
                    walletOrderStatus = WalletOrderStatus.WAIT_PAY;
                }
                return walletOrderStatus;
            }
        };
    }

    @Override
    public Type getResultType() {
        return WalletOrderStatus.class;
    }
}
