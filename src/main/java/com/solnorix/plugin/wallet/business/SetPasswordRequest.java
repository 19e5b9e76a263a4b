/*
 * Sets the pay password in two chained tasks of type SET_PASSWORD that share one TradeRequest.
 * Only success of the user query starts the submit step, and the query's errors and failures are
 * forwarded to this request's own handlers.
 */
package com.solnorix.plugin.wallet.business;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.http.request.BaseRequest;
import com.solnorix.plugin.wallet.http.request.trade.TradeRequest;
import com.solnorix.plugin.wallet.task.QueryUserInfoTask;
import com.solnorix.plugin.wallet.task.SetPayPwdTask;
import com.solnorix.plugin.wallet.type.WalletTradeType;

/**
 * 设置密码业务
 */
public class SetPasswordRequest extends BaseRequest<Void> {
    /**
     * Created anew on each execute and reused by the submit step, so submitPassword must run only
     * after execute.
     */
    private TradeRequest tradeRequest;
    private String password;

    public SetPasswordRequest(Context context, String password, HttpCallback<Void> callback) {
        super(context, callback);
        this.password = password;
    }

    /**
     * Two steps: QueryUserInfoTask produces an encryptTicket, then SetPayPwdTask submits the password with
     * the same TradeRequest.
     */
    public void execute() {
        tradeRequest = new TradeRequest(getContext(), WalletTradeType.SET_PASSWORD);
        new QueryUserInfoTask(getContext(), WalletTradeType.SET_PASSWORD, tradeRequest, new HttpCallback<String>() {
            @Override
            public void onSuccess(String encryptTicket) {
                submitPassword(encryptTicket);
            }

            @Override
            public void onError(String error, String message) {
                // The call is qualified because an unqualified onError would recurse into this
                // anonymous callback.
                SetPasswordRequest.this.onError(error, message);
            }

            @Override
            public void onFailure(String message) {
                // A message from the query step ends the flow through onFailure, and the password
                // is not submitted.
                SetPasswordRequest.this.onFailure(message);
            }
        }).execute();
    }

    private void submitPassword(String encryptTicket) {
        SetPayPwdTask task = new SetPayPwdTask(getContext(), encryptTicket, tradeRequest,
                password, getCallback());
        task.execute();
    }
}
