/*
 * Fetches the detail of one bill, identified by its loanProjectNo. It does not override getParser,
 * so the inherited parser maps the reply onto IouBillsDetail using getResultType.
 */
package com.solnorix.plugin.iou.task;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.iou.entity.IouBillsDetail;

import java.lang.reflect.Type;

public class QueryIouBillDetailTask extends IouBaseTask<IouBillsDetail> {

    public QueryIouBillDetailTask(@NonNull Context context, @NonNull String loanProjectNo,
            HttpCallback<IouBillsDetail> callback) {
        super(context, "/app/repay/query-charge-loan-bill-detail", null, callback);
        putParam("loanProjectNo", loanProjectNo);
    }

    @Override
    public Type getResultType() {
        return IouBillsDetail.class;
    }
}
