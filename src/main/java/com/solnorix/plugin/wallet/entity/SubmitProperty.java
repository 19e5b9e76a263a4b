/*
 * Collects the values of what a payment is made with, and travels inside a SubmitPayWay's
 * properties. One of three apply methods fills it, depending on the way of payment:
 * applyOptionProperty copies a saved card's property whole, applyNewOption fills the new-card
 * fields, and applyIouProduct fills the product fields. applyOptionProperty overwrites every
 * field, while the other two overwrite only their own fields, so values set earlier by another
 * method stay in place. setWeiXinInfo and setIdentifyCode each change a single value.
 */
package com.solnorix.plugin.wallet.entity;

import com.solnorix.plugin.iou.entity.IouProduct;

import java.io.Serializable;

/**
 * What a payment is made with, submitted inside the pay way: a saved card (the server's option
 * property, copied whole), a new card with its holder's details, an IOU product, or the WeChat
 * client info.
 */
public class SubmitProperty implements Serializable {
    /** The saved card's id. */
    private String id;
    /** The mobile the card's SMS codes go to. */
    private String phone;
    /** The id a contract signing is requested for. */
    private String signInfo;
    /** An IOU payment asks for an SMS code first. */
    private boolean needCheck;
    /**
     * The product values are set by applyIouProduct or copied from a saved option.
     */
    private String productId;
    private String productCode;
    private String weiXinInfo;

    /**
     * The new-card values are filled by applyNewOption; identifyCode can also be changed later
     * through setIdentifyCode.
     */
    private String cardNo;
    private String realName;
    private String cardIdNo;
    private String cardMobile;
    private String bankCode;
    private String cardType;
    private String identifyCode;
    private String authId;
    /** A new card paid without an SMS code. */
    private boolean withoutIdentifyCode;

    /**
     * Every string starts as null and both flags start as false.
     */
    public SubmitProperty() {
    }

    public void setWeiXinInfo(String weiXinInfo) {
        this.weiXinInfo = weiXinInfo;
    }

    /**
     * Copies every value of a saved card's property.
     */
    public void applyOptionProperty(SubmitProperty property) {
        // Every field is copied, nulls included, so anything set before, such as weiXinInfo or an
        // identify code, is lost; set those values after this call, not before it.
        id = property.id;
        phone = property.phone;
        signInfo = property.signInfo;
        needCheck = property.needCheck;
        productId = property.productId;
        productCode = property.productCode;
        weiXinInfo = property.weiXinInfo;
        cardNo = property.cardNo;
        realName = property.realName;
        cardIdNo = property.cardIdNo;
        cardMobile = property.cardMobile;
        bankCode = property.bankCode;
        cardType = property.cardType;
        identifyCode = property.identifyCode;
        authId = property.authId;
        withoutIdentifyCode = property.withoutIdentifyCode;
    }

    /**
     * Copies a new card and what was entered for it. withoutIdentifyCode is true when it is paid
     * without an SMS code (a credit card, or the server let it through).
     */
    public void applyNewOption(NewOption option, boolean withoutIdentifyCode) {
        // id, phone, signInfo, needCheck and the product values are left as they were.
        cardNo = option.getCardNo();
        realName = option.getRealName();
        cardIdNo = option.getCardIdNo();
        cardMobile = option.getCardMobile();
        bankCode = option.getBankCode();
        cardType = option.getCardType();
        identifyCode = option.getIdentifyCode();
        authId = option.getAuthId();
        this.withoutIdentifyCode = withoutIdentifyCode;
    }

    /**
     * An IOU product pays by its code; one that asks for SMS goes through the code step.
     */
    public void applyIouProduct(IouProduct product) {
        productId = product.getProductId();
        productCode = product.getProductCode();
        // needCheck follows the product's isSms flag, so a product without SMS clears a needCheck
        // copied earlier.
        needCheck = product.isSms();
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isNeedCheck() {
        return needCheck;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSignInfo() {
        return signInfo;
    }

    public void setIdentifyCode(String identifyCode) {
        // Overwrites the code that applyNewOption copied, so call it after that method when the
        // code is entered later.
        this.identifyCode = identifyCode;
    }
}
