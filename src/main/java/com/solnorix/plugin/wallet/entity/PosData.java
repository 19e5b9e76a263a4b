/*
 * Holds one POS-paid order for later notification, with every value set by the constructor. There
 * are no setters, so a PosData never changes once built.
 */
package com.solnorix.plugin.wallet.entity;

/**
 * An order paid on the POS that still has to be notified. fiNo is the POS order id.
 */
public class PosData {
    private String orderNo;
    private String fiNo;
    private double amount;
    /** Milliseconds. */
    private long time;

    /**
     * Nothing is checked here, so null ids, a zero or negative amount, and any time value are kept
     * exactly as given.
     */
    public PosData(String orderNo, String fiNo, double amount, long time) {
        this.orderNo = orderNo;
        this.fiNo = fiNo;
        this.amount = amount;
        this.time = time;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getFiNo() {
        return fiNo;
    }

    public double getAmount() {
        return amount;
    }

    public long getTime() {
        return time;
    }
}
