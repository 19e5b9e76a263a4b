/*
 * Describes one consumption record within a bill: when it happened and when it appeared, its
 * amount and type, the plate number, and an in-bound and out-bound pair with the in-bound time.
 * IouBillsDetail holds these in its consumption-record list, and this class has getters only.
 */
package com.solnorix.plugin.iou.entity;

import java.io.Serializable;

public class IouBillsDetailItem implements Serializable {
    private long consumeDate;
    private String inBound;
    private String outBound;
    private long inBoundDate;
    private long appearDate;
    private double consumeAmount;
    private String consumeType;
    private String plateNumber;

    public String getPlateNumber() {
        return plateNumber;
    }

    public long getConsumeDate() {
        return consumeDate;
    }

    public long getAppearDate() {
        return appearDate;
    }

    public double getConsumeAmount() {
        return consumeAmount;
    }

    public String getInBound() {
        return inBound;
    }

    public String getOutBound() {
        return outBound;
    }

    public long getInBoundDate() {
        return inBoundDate;
    }

    public String getConsumeType() {
        return consumeType;
    }
}
