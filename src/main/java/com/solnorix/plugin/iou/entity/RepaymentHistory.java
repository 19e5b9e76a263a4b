/*
 * One entry of the list QueryRepaymentHistoryTask returns: the record's id, a status description,
 * and the repaid time and amount, all read-only here.
 */
package com.solnorix.plugin.iou.entity;

import java.io.Serializable;

public class RepaymentHistory implements Serializable {
    private String id;
    private String statusDesc;
    private long repaidDate;
    private double repaidAmount;
    private String status;

    public String getId() {
        return id;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public long getRepaidDate() {
        return repaidDate;
    }

    public double getRepaidAmount() {
        return repaidAmount;
    }
}
