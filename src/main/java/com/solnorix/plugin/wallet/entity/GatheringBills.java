/*
 * Settable holder, so it can be built in code as well as by Gson; items is null until set and
 * totalAmount is 0.
 */
package com.solnorix.plugin.wallet.entity;

import java.util.List;

/**
 * One page of receipt bills and the total of all of them.
 */
public class GatheringBills {
    private List<GatheringBillsItem> items;
    private double totalAmount;

    public List<GatheringBillsItem> getItems() {
        return items;
    }

    public void setItems(List<GatheringBillsItem> items) {
        this.items = items;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
