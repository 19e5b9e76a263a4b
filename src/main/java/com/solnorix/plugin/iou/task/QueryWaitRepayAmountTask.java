/*
 * Reads only the amount due in the nearest seven days from the repayment-total endpoint, which
 * QueryWaitRepayDetailTask also calls for its grouped figures. A custom parser takes the nested
 * object out of the reply and returns its amount as a BigDecimal.
 */
package com.solnorix.plugin.iou.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;

import java.lang.reflect.Type;
import java.math.BigDecimal;

import org.json.JSONObject;

public class QueryWaitRepayAmountTask extends IouBaseTask<BigDecimal> {

    public QueryWaitRepayAmountTask(Context context, HttpCallback<BigDecimal> callback) {
        super(context, "/app/repay/query-should-repayment-total", null, callback);
    }

    @Override
    public ResponseParser<BigDecimal> getParser() {
        return new ResponseParser<BigDecimal>() {
            @Override
            public BigDecimal parse(Context context, String response, Type type) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                // optJSONObject returns null when the key is absent or not an object, and that
                // leaves amount at 0.
                JSONObject repaymentObject = jsonObject.optJSONObject("nearlySevenDaysShouldRepayment");
                double amount = 0;
                if (repaymentObject != null) {
                    // Unlike the opt methods, getDouble throws when amount is missing or not
                    // numeric, and that exception propagates out of parse.
                    amount = repaymentObject.getDouble("amount");
                }
                // For example, an amount of 12.35 gives BigDecimal 12.35, and an absent object
                // gives 0.
                return BigDecimal.valueOf(amount);
            }
        };
    }

    @Override
    public Type getResultType() {
        return BigDecimal.class;
    }
}
