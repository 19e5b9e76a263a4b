/*
 * Queries coupons with a given status through the dispatch request base on the coupon host,
 * leaving response parsing to that base class with a List of Coupon as the result type.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.entity.Coupon;
import com.solnorix.plugin.wallet.http.ApiHost;
import com.solnorix.plugin.wallet.http.hcb.Dispatch;
import com.solnorix.plugin.wallet.http.hcb.DispatchRequest;

import java.lang.reflect.Type;
import java.util.List;

public class QueryCouponsTask extends DispatchRequest<List<Coupon>> {

    public QueryCouponsTask(
            @NonNull Context context,
            int status,
            @Nullable HttpCallback<List<Coupon>> httpCallback
    ) {
        super(context, ApiHost.COUPON, "/mobile/query-coupons", Dispatch.OLD, null, true, false, true, false, false, httpCallback);
        // Only status varies; scene, type, pageCount and preId are always sent as 0.
        putParam("status", status);
        putParam("scene", 0);
        putParam("type", 0);
        putParam("pageCount", 0);
        putParam("preId", 0);
    }

    @Override
    public Type getResultType() {
        // The TypeToken keeps the Coupon element type in the List result type.
        return new TypeToken<List<Coupon>>() {
        }.getType();
    }
}
