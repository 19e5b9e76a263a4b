/*
 * One wallet transaction as Gson reads it, Serializable so it can be passed in an Intent or
 * Bundle. The memo also accepts the key remarks. The two enum getters never return null: a missing
 * status or trade type, or one Gson could not match to a constant, reads as UNKNOWN, so callers
 * can switch on them directly.
 */
package com.solnorix.plugin.wallet.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorix.plugin.wallet.type.BillTradeType;
import com.solnorix.plugin.wallet.type.WalletOrderStatus;

import java.io.Serializable;

/**
 * 交易记录.
 */
public class BillItem implements Serializable {
    private double amount;
    @SerializedName(value = "tradeMemo", alternate = {"remarks"})
    private String tradeMemo;
    /** True when the money went out of this wallet. */
    private boolean outgoing;
    /** Milliseconds. */
    private long tradeTime;
    /**
     * May hold null; read it through getStatus rather than directly to get the UNKNOWN default.
     */
    private WalletOrderStatus status;
    private String payerName;
    private String payerId;
    /**
     * Follows the same null-to-UNKNOWN rule as status, through getTradeType.
     */
    private BillTradeType tradeType;
    private String payeeName;
    private String tradeVoucherNo;

    /** 金额 */
    public double getAmount() {
        return amount;
    }

    /** 备注 */
    public String getTradeMemo() {
        return tradeMemo;
    }

    /** 是否支出 */
    public boolean isOutgoing() {
        return outgoing;
    }

    /** 交易时间 */
    public long getTradeTime() {
        return tradeTime;
    }

    /** 交易状态; a missing or unknown status reads as UNKNOWN. */
    public WalletOrderStatus getStatus() {
        return status == null ? WalletOrderStatus.UNKNOWN : status;
    }

    /** 付款方名称 */
    public String getPayerName() {
        return payerName;
    }

    /** 付款方 uid */
    public String getPayerId() {
        return payerId;
    }

    /** 交易类型; a missing or unknown type reads as UNKNOWN. */
    public BillTradeType getTradeType() {
        return tradeType == null ? BillTradeType.UNKNOWN : tradeType;
    }

    /** 收款方名称 */
    public String getPayeeName() {
        return payeeName;
    }

    /** 交易流水号 */
    public String getTradeVoucherNo() {
        return tradeVoucherNo;
    }
}
