/*
 * Lists repayment states and parses exact constant names into them, falling back to UNKNOWN.
 */
package com.solnorix.plugin.iou.type;

public enum RepayStatus {

    /**
     * 未知状态.
     */
    UNKNOWN,

    /**
     * 待还款.
     */
    UNREPAY,

    /**
     * 逾期.
     */
    OVERDUE,

    /**
     * 坏账.
     */
    BAD,

    /**
     * 已还款.
     */
    PAID,

    /**
     * 已结清.
     */
    LOAN_PAID;

    /**
     * valueOf is case-sensitive and throws on null or unknown names; the catch maps both, e.g.
     * "paid", to UNKNOWN.
     */
    public static RepayStatus parse(String name) {
        RepayStatus status = null;
        try {
            status = RepayStatus.valueOf(name);
        } catch (Exception e) {

        }
        return status == null ? UNKNOWN : status;
    }
}
