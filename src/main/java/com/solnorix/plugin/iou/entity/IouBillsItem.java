/*
 * One row of the paged bill list that QueryIouBillsTask reads from the "list" array: bill number
 * and name, bill time, total amount, and a status code with its display name, all read-only here.
 */
package com.solnorix.plugin.iou.entity;

import java.io.Serializable;

public class IouBillsItem implements Serializable {
    private String billNo;
    private String billName;
    private long billDate;
    private double billTotalAmount;
    private String billStatus;
    private String billStatusName;

    public String getBillNo() {
        return billNo;
    }

    public String getBillName() {
        return billName;
    }

    public long getBillDate() {
        return billDate;
    }

    public double getBillTotalAmount() {
        return billTotalAmount;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public String getBillStatusName() {
        return billStatusName;
    }
}
