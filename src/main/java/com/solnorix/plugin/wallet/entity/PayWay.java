/*
 * A pay way as Gson reads it, Serializable for passing between screens. type also accepts the key
 * payWayCode, and getType turns a missing or unmatched value into UNKNOWN. Only enabled can change
 * after parsing, through setEnabled. isNewOption decides between paying with a saved card and
 * adding a new one.
 */
package com.solnorix.plugin.wallet.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorix.plugin.wallet.type.PayWayType;

import java.io.Serializable;
import java.util.List;

/**
 * 支付方式 offered for an order. A way with sub options pays with a saved card (options); with
 * none saved, a new card is added first.
 */
public class PayWay implements Serializable {
    private String id;
    private String name;
    private String desc;
    private String iconUrl;
    @SerializedName(value = "type", alternate = {"payWayCode"})
    private PayWayType type;
    private String channel;
    /** Usable unless the order says otherwise; Gson keeps this default through the no-arg constructor. */
    private boolean enabled = true;
    private boolean recommend;
    private boolean needPassword;
    private boolean needIdentifyCode;
    /**
     * A flag parsed from the reply, independent of whether options holds any card.
     */
    private boolean subOptions;
    private List<Options> options;
    private Account account;

    public PayWay() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * A missing or unknown type reads as UNKNOWN.
     */
    public PayWayType getType() {
        return type == null ? PayWayType.UNKNOWN : type;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public boolean isNeedPassword() {
        return needPassword;
    }

    public boolean isNeedIdentifyCode() {
        return needIdentifyCode;
    }

    /**
     * Only reports the server flag; whether any card is saved is what isNewOption tells.
     */
    public boolean hasSubOptions() {
        return subOptions;
    }

    /**
     * True when no card is saved yet.
     */
    public boolean isNewOption() {
        // Example: options null and an empty list both give true; one saved card gives false.
        return options == null || options.isEmpty();
    }

    public List<Options> getOptions() {
        return options;
    }

    /**
     * null when the reply has no account.
     */
    public Account getAccount() {
        return account;
    }

    /**
     * The account behind a balance or IOU way.
     */
    public static class Account implements Serializable {
        /**
         * 0 when the reply leaves it out.
         */
        private double available;

        public double getAvailable() {
            return available;
        }
    }
}
