/*
 * Calls the same repayment-total endpoint as QueryWaitRepayAmountTask but keeps the inherited
 * parser, mapping the whole reply onto WaitRepayDetail rather than extracting one nested amount.
 */
package com.solnorix.plugin.iou.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.iou.entity.WaitRepayDetail;

import java.lang.reflect.Type;

public class QueryWaitRepayDetailTask extends IouBaseTask<WaitRepayDetail> {
    public QueryWaitRepayDetailTask(Context context, HttpCallback<WaitRepayDetail> callback) {
        super(context, "/app/repay/query-should-repayment-total", null, callback);
    }

    @Override
    public Type getResultType() {
        return WaitRepayDetail.class;
    }
}
