/*
 * Loads repayment history in pages of 20 as a list of RepaymentHistory, sending preId unchanged
 * with every request.
 */
package com.solnorix.plugin.iou.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.iou.entity.RepaymentHistory;

import java.lang.reflect.Type;
import java.util.List;

public class QueryRepaymentHistoryTask extends IouBaseTask<List<RepaymentHistory>> {

    public QueryRepaymentHistoryTask(Context context, String preId, boolean onlySuccess, HttpCallback<List<RepaymentHistory>> callback) {
        super(context, "/app/repay/query-history-repay-list", null, callback);
        putParam("pageSize", 20);
        putParam("preId", preId);
        // When onlySuccess is false the type parameter is left out entirely rather than sent
        // empty; when it is true, type is LOAN_PAID.
        if (onlySuccess) {
            putParam("type", "LOAN_PAID");
        }
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<RepaymentHistory>>() {

        }.getType();
    }
}
