package com.solnorix.plugin.wallet.business;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.entity.VouResult;
import com.solnorix.plugin.wallet.http.request.BaseRequest;
import com.solnorix.plugin.wallet.http.request.trade.TradeRequest;
import com.solnorix.plugin.wallet.task.ApplyWithdrawTask;
import com.solnorix.plugin.wallet.task.QueryUserInfoTask;
import com.solnorix.plugin.wallet.task.VouWithdrawTask;
import com.solnorix.plugin.wallet.type.WalletTradeType;

/**
 * 提现业务
 */
public class WithdrawRequest extends BaseRequest<Void> {
    private TradeRequest tradeRequest;
    private String cardId;
    private double amount;
    private String payPassword;
    /**
     * Holds the encryptTicket from the first step for ApplyWithdrawTask.
     */
    private String encryptTicket;

    public WithdrawRequest(Context context, double amount, String cardId, String payPassword, HttpCallback<Void> callback) {
        super(context, callback);
        this.amount = amount;
        this.cardId = cardId;
        this.payPassword = payPassword;
    }

    public void execute() {
        startWithdraw();
    }

    /**
     * Three steps share one TradeRequest: the user query gives an encryptTicket, VouWithdrawTask gives a
     * voucher id, and ApplyWithdrawTask submits the withdrawal.
     */
    private void startWithdraw() {
        tradeRequest = new TradeRequest(getContext(), WalletTradeType.WITHDRAW);
        new QueryUserInfoTask(getContext(), WalletTradeType.WITHDRAW, tradeRequest, new HttpCallback<String>() {

            @Override
            public void onSuccess(String encryptTicket) {
                requestVoucher(encryptTicket);
            }

            @Override
            public void onError(String error, String message) {
                WithdrawRequest.this.onError(error, message);
            }

            @Override
            public void onFailure(String message) {
                WithdrawRequest.this.onFailure(message);
            }
        }).execute();
    }

    private void requestVoucher(String encryptTicket) {
        // The encryptTicket is kept for ApplyWithdrawTask, which receives it together with the
        // voucher id.
        this.encryptTicket = encryptTicket;

        VouWithdrawTask task = new VouWithdrawTask(getContext(), cardId, encryptTicket, amount, tradeRequest, new HttpCallback<VouResult>() {
            @Override
            public void onSuccess(VouResult data) {
                submitWithdraw(data.getVoucherid());
            }

            @Override
            public void onError(String error, String message) {
                WithdrawRequest.this.onError(error, message);
            }

            @Override
            public void onFailure(String message) {
                // A message from either step ends the flow through onFailure, and no withdrawal is
                // submitted.
                WithdrawRequest.this.onFailure(message);
            }
        });
        task.execute();
    }

    private void submitWithdraw(String voucherId) {
        // The final result goes straight to the original callback.
        ApplyWithdrawTask task = new ApplyWithdrawTask(getContext(), cardId, voucherId,
                encryptTicket, payPassword, amount, tradeRequest, getCallback());
        task.execute();
    }
}
