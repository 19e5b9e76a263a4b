/*
 * Has only a getter, so voucherid is set by whatever reads the response into this type.
 */
package com.solnorix.plugin.wallet.entity;

/**
 * The voucher a withdrawal goes on with.
 */
public class VouResult {
    private String voucherid;

    public String getVoucherid() {
        return voucherid;
    }
}
