/*
 * Result of SendIouSmsCodeTask: the target phone, an SMS flag and a product code that callers can
 * overwrite through the setter.
 */
package com.solnorix.plugin.iou.entity;

import java.io.Serializable;

public class IouPayNeedIdentifyCode implements Serializable {
    private String phone;
    private int isSms;
    private String productCode;

    /**
     * The flag is stored as an int and only exactly 1 reads as true; 0, 2 or any other value gives
     * false.
     */
    public boolean isSms() {
        return isSms == 1;
    }

    public String getPhone() {
        return phone;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
