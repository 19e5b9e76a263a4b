/*
 * One receipt record as Gson reads it; only amount is numeric, and the status and time arrive
 * ready to show, so no formatting or enum mapping happens here.
 */
package com.solnorix.plugin.wallet.entity;

/**
 * 收款记录. status and orderTime are display text.
 */
public class GatheringBillsItem {
    private String orderNo;
    private String status;
    private String orderTime;
    private String remarks;
    private double amount;

    public String getOrderNo() {
        return orderNo;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public double getAmount() {
        return amount;
    }
}
