/*
 * Result of QueryWaitRepayDetailTask: four WaitRepayBrief groups, each an amount with a status
 * text, covering the overall total due, the total in progress, and totals for bills not yet
 * produced and already produced. The class has getters only.
 */
package com.solnorix.plugin.iou.entity;

import java.io.Serializable;

public class WaitRepayDetail implements Serializable {
    private WaitRepayBrief allShouldRepayment;
    private WaitRepayBrief userRepaidAndBankRepaying;
    private WaitRepayBrief noProduceBillTotalVO;
    private WaitRepayBrief produceBillTotalVO;

    // 所有待还款
    public WaitRepayBrief getAllShouldRepayment() {
        return allShouldRepayment;
    }

    // 待确认/处理中
    public WaitRepayBrief getUserRepaidAndBankRepaying() {
        return userRepaidAndBankRepaying;
    }

    public WaitRepayBrief getNoProduceBillTotalVO() {
        return noProduceBillTotalVO;
    }

    public WaitRepayBrief getProduceBillTotalVO() {
        return produceBillTotalVO;
    }
}
