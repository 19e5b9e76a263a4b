/*
 * Base class for the loan-service requests. It fixes the host and dispatch mode passed to
 * DispatchRequest and adds three common parameters to every request; each subclass constructor
 * then adds its own parameters after super returns.
 */
package com.solnorix.plugin.iou.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.http.ApiHost;
import com.solnorix.plugin.wallet.http.hcb.Dispatch;
import com.solnorix.plugin.wallet.http.hcb.DispatchRequest;

import java.util.HashMap;

public abstract class IouBaseTask<T> extends DispatchRequest<T> {
    public IouBaseTask(Context context, String requestPath, HashMap<String, Object> params, HttpCallback<T> callback) {
        super(context, ApiHost.APP_LOAN, requestPath, Dispatch.NEW, params, true, true, true, false, false, callback);
        putParam("walletVersion", 10106);
        putParam("walletType", "ENTERPRISE_WALLET");
        // requestId is the construction time in milliseconds, so two tasks built in the same
        // millisecond share one value.
        putParam("requestId", System.currentTimeMillis());
    }
}
