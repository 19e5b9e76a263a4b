/*
 * Lists the credit products available for one order. The business code, price, user id and
 * external order id are sent, and the inherited parser reads the reply as a list of IouProduct;
 * the TypeToken keeps the element type available at run time.
 */
package com.solnorix.plugin.iou.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.iou.entity.IouProduct;

import java.lang.reflect.Type;
import java.util.List;

public class QueryIouProductsTask extends IouBaseTask<List<IouProduct>> {
    public QueryIouProductsTask(Context context, String buzCode, double price, String uid, String outOrderId,
            HttpCallback<List<IouProduct>> callback) {
        super(context, "/app/pay/new-query-products", null, callback);
        putParam("buzCode", buzCode);
        putParam("price", price);
        putParam("uid", uid);
        putParam("outOrderId", outOrderId);
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<IouProduct>>() {
        }.getType();
    }
}
