/*
 * Holds a payment answer in three string fields that have getters only, with no setters or
 * constructor, so the values come from whatever fills the fields when the answer is read.
 */
package com.solnorix.plugin.wallet.entity;

/**
 * The server's answer to a payment: what the client does next (actionType), the data it needs for
 * that, and a message for a failure.
 */
public class PaymentResult {
    private String actionType;
    private String actionData;
    private String resultMessage;

    public String getActionType() {
        return actionType;
    }

    public String getActionData() {
        return actionData;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
