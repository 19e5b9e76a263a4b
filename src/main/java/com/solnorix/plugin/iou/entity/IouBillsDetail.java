/*
 * Holds one bill's detail: its total, accounting period, bill and planned repayment times, the
 * principal, penalty and service-charge parts, and the consumption records behind it.
 * QueryIouBillDetailTask and QueryNoProduceBillTask both name this class as their result type. The
 * class has getters only, so no code here assigns its fields.
 */
package com.solnorix.plugin.iou.entity;

import java.io.Serializable;
import java.util.List;

public class IouBillsDetail implements Serializable {
    private double billTotalAmount;
    private long accountingStartTime;
    private long accountingEndTime;
    private long billDate;
    private long planRepayDate;
    private double principal;
    private double interest;
    private double penalty;
    private double serviceCharge;
    /**
     * Each element is one consumption record; the field stays null until a value is assigned.
     */
    private List<IouBillsDetailItem> consumeRecordList;

    public double getBillTotalAmount() {
        return billTotalAmount;
    }

    public long getAccountingStartTime() {
        return accountingStartTime;
    }

    public long getAccountingEndTime() {
        return accountingEndTime;
    }

    public long getBillDate() {
        return billDate;
    }

    public long getPlanRepayDate() {
        return planRepayDate;
    }

    public double getPrincipal() {
        return principal;
    }

    public double getPenalty() {
        return penalty;
    }

    public double getServiceCharge() {
        return serviceCharge;
    }

    public List<IouBillsDetailItem> getConsumeRecordList() {
        return consumeRecordList;
    }
}
