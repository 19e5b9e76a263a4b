/*
 * Gson-filled holder for a single total; when unset it reads 0.
 */
package com.solnorix.plugin.wallet.entity;

/**
 * The summary of the receipt bills; only the total is read.
 */
public class Amount {
    private double total;

    public double getTotal() {
        return total;
    }
}
