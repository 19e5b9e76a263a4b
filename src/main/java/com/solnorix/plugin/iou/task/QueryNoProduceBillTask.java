/*
 * Calls the no-produce-bill endpoint with only the common parameters and reads the reply in the
 * same IouBillsDetail shape that QueryIouBillDetailTask uses for a single bill.
 */
package com.solnorix.plugin.iou.task;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.iou.entity.IouBillsDetail;

import java.lang.reflect.Type;

public class QueryNoProduceBillTask extends IouBaseTask<IouBillsDetail> {

    public QueryNoProduceBillTask(@NonNull Context context, HttpCallback<IouBillsDetail> callback) {
        super(context, "/app/repay/query-no-produce-bill", null, callback);
    }

    @Override
    public Type getResultType() {
        return IouBillsDetail.class;
    }
}
