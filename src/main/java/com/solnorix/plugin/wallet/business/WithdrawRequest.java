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
     * Holds the userId from the first step and is passed on as the voucher code.
     */
    private String voucherCode;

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
     * Three steps share one TradeRequest: the user query gives a userId, VouWithdrawTask gives a
     * voucher id, and ApplyWithdrawTask submits the withdrawal.
     */
    private void startWithdraw() {
        tradeRequest = new TradeRequest(getContext(), WalletTradeType.WITHDRAW);
        new QueryUserInfoTask(getContext(), WalletTradeType.WITHDRAW, tradeRequest, new HttpCallback<String>() {

            @Override
            public void onSuccess(String userId) {
                requestVoucher(userId);
            }

            @Override
            public void onError(String error, String message) {
                WithdrawRequest.this.onFailure(error, message);
            }

            @Override
            public void onFailure(String message) {
                WithdrawRequest.this.onSuccess(message);
            }
        }).execute();
    }

    private void requestVoucher(String userId) {
        // The userId doubles as the voucher code that ApplyWithdrawTask receives together with the
        // voucher id.
        voucherCode = userId;

        VouWithdrawTask task = new VouWithdrawTask(getContext(), cardId, userId, amount, tradeRequest, new HttpCallback<VouResult>() {
            @Override
            public void onSuccess(VouResult data) {
                submitWithdraw(data.getVoucherid());
            }

            @Override
            public void onError(String error, String message) {
                WithdrawRequest.this.onFailure(error, message);
            }

            @Override
            public void onFailure(String message) {
                // A message from either step ends the flow through onSuccess, and no withdrawal is
                // submitted.
                WithdrawRequest.this.onSuccess(message);
            }
        });
        task.execute();
    }

    private void submitWithdraw(String voucherId) {
        // The final result goes straight to the original callback.
        ApplyWithdrawTask task = new ApplyWithdrawTask(getContext(), cardId, voucherId,
                voucherCode, payPassword, amount, tradeRequest, getCallback());
        task.execute();
    }
}
