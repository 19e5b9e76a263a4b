/*
 * Carries one chosen pay way into a payment request. The constructor copies the way's identity and
 * its needs from a PayWay; the entered password and the properties are set afterwards through
 * setters, and toString renders the object as the JSON of the payWay param.
 */
package com.solnorix.plugin.wallet.entity;

import com.solnorix.plugin.wallet.type.PayWayType;
import com.zalvonix.wallet.http.util.JsonUtils;

import java.io.Serializable;

/**
 * The pay way chosen for a payment, as it is submitted: the way's id, name, channel and type, what
 * it still needs (password, identify code), the entered password and the properties of the card
 * or product paid with.
 */
public class SubmitPayWay implements Serializable {
    private String id;
    private String name;
    private String channel;
    /**
     * Can be null when the PayWay had no type; getPayWayType hides that from callers.
     */
    private PayWayType type;
    private boolean needPassword;
    private boolean needIdentifyCode;
    /**
     * Null until a password is entered; isNeedPassword reads it to decide whether a password still
     * has to be asked for.
     */
    private String password;
    private SubmitProperty properties;

    /**
     * password and properties stay null here, and the copied values are taken from the PayWay as
     * they are, without checks.
     */
    public SubmitPayWay(PayWay payWay) {
        this.id = payWay.getId();
        this.name = payWay.getName();
        this.channel = payWay.getChannel();
        this.type = payWay.getType();
        this.needPassword = payWay.isNeedPassword();
        this.needIdentifyCode = payWay.isNeedIdentifyCode();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Never null; an unknown type reads as UNKNOWN.
     */
    public PayWayType getPayWayType() {
        return type == null ? PayWayType.UNKNOWN : type;
    }

    /**
     * A password still has to be asked for: the way needs one and none was entered yet (the card
     * dialog enters it before the payment page opens).
     */
    public boolean isNeedPassword() {
        // Example: with needPassword true and no password this gives true; after
        // setPassword("123456") it gives false, while the needPassword field itself stays true.
        return needPassword && password == null;
    }

    public void setNeedPassword(boolean needPassword) {
        // Changes the stored flag only; while a password is set, isNeedPassword still returns
        // false whatever this flag is.
        this.needPassword = needPassword;
    }

    public boolean isNeedIdentifyCode() {
        return needIdentifyCode;
    }

    public void setNeedIdentifyCode(boolean needIdentifyCode) {
        this.needIdentifyCode = needIdentifyCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public SubmitProperty getProperties() {
        return properties;
    }

    public void setProperties(SubmitProperty properties) {
        this.properties = properties;
    }

    /**
     * Sent as the "payWay" param, so the string form is the JSON.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
