/*
 * Pairs an IouStatus with a reason text for display. CheckIouStatusTask's parser builds it and
 * sets both fields each time: the reason is the status description, followed by a colon and the
 * server's reason when one was given.
 */
package com.solnorix.plugin.iou.entity;

import com.solnorix.plugin.iou.type.IouStatus;

import java.io.Serializable;

public class IouStatusEntity implements Serializable {
    private IouStatus iouStatus;
    private String reason;

    public IouStatus getIouStatus() {
        return iouStatus;
    }

    public void setIouStatus(IouStatus iouStatus) {
        this.iouStatus = iouStatus;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
