package com.solnorix.plugin.wallet.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorix.plugin.wallet.type.BillTradeType;
import com.solnorix.plugin.wallet.type.WalletOrderStatus;

import java.io.Serializable;

/**
 * 交易记录. The screens read it through the short accessors a() to j().
 */
public class BillItem implements Serializable {
    private double amount;
    @SerializedName(value = "tradeMemo", alternate = {"remarks"})
    private String tradeMemo;
    /** True when the money went out of this wallet. */
    private boolean outgoing;
    /** Milliseconds. */
    private long tradeTime;
    private WalletOrderStatus status;
    private String payerName;
    private String payerId;
    private BillTradeType tradeType;
    private String payeeName;
    private String tradeVoucherNo;

    /** 金额 */
    public double a() {
        return amount;
    }

    /** 备注 */
    public String b() {
        return tradeMemo;
    }

    /** 是否支出 */
    public boolean c() {
        return outgoing;
    }

    /** 交易时间 */
    public long d() {
        return tradeTime;
    }

    /** 交易状态; a missing or unknown status reads as UNKNOWN. */
    public WalletOrderStatus e() {
        return status == null ? WalletOrderStatus.UNKNOWN : status;
    }

    /** 付款方名称 */
    public String f() {
        return payerName;
    }

    /** 付款方 uid */
    public String g() {
        return payerId;
    }

    /** 交易类型; a missing or unknown type reads as UNKNOWN. */
    public BillTradeType h() {
        return tradeType == null ? BillTradeType.UNKNOWN : tradeType;
    }

    /** 收款方名称 */
    public String i() {
        return payeeName;
    }

    /** 交易流水号 */
    public String j() {
        return tradeVoucherNo;
    }
}
