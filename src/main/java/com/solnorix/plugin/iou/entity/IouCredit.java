/*
 * Credit result of QueryIouCreditTask: the total limit and the part still remaining, both
 * read-only doubles.
 */
package com.solnorix.plugin.iou.entity;

import java.io.Serializable;

public class IouCredit implements Serializable {
    private double totalCredit;
    private double residueCredit;

    public double getResidueCredit() {
        return residueCredit;
    }

    public double getTotalCredit() {
        return totalCredit;
    }
}
