/*
 * Reads the user's credit limits from the loan service with only the common parameters and maps
 * the reply onto IouCredit through the inherited parser.
 */
package com.solnorix.plugin.iou.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.iou.entity.IouCredit;

import java.lang.reflect.Type;

public class QueryIouCreditTask extends IouBaseTask<IouCredit> {

    public QueryIouCreditTask(Context context, HttpCallback<IouCredit> callback) {
        super(context, "/app/loaner/query-white-detail", null, callback);
    }

    @Override
    public Type getResultType() {
        return IouCredit.class;
    }
}
