/*
 * An amount paired with its status description; WaitRepayDetail groups four of these.
 */
package com.solnorix.plugin.iou.entity;

import java.io.Serializable;

public class WaitRepayBrief implements Serializable {
    private double amount;
    private String statusDesc;

    public double getAmount() {
        return amount;
    }

    public String getStatusDesc() {
        return statusDesc;
    }
}
