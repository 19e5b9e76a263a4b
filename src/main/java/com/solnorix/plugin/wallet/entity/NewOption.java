/*
 * Carries a card being added through the add-card steps, Serializable so it can travel between
 * screens. The bank fields have only getters, so they are set when the object is parsed. The
 * setters cover the card number and what the user types later, and setAuthId stores the signing
 * result.
 */
package com.solnorix.plugin.wallet.entity;

import java.io.Serializable;

/**
 * A bank card being added during payment. The bank fields come from the card number check; the
 * holder's name, ID number, reserved mobile, SMS code and signing auth id are entered on the way.
 */
public class NewOption implements Serializable {
    /**
     * The only card field set before the bank is known, since the user types the number first.
     */
    private String cardNo;
    private String bankCode;
    private String bankName;
    private String bankIcon;
    /** A BankCardType code. */
    private String cardType;
    private String realName;
    private String cardIdNo;
    private String cardMobile;
    /**
     * The SMS code the user types, stored here so it travels with the rest of the card data.
     */
    private String identifyCode;
    /**
     * Empty until setAuthId is called; the signing step's result goes here.
     */
    private String authId;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankIcon() {
        return bankIcon;
    }

    public String getCardType() {
        return cardType;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getCardIdNo() {
        return cardIdNo;
    }

    public void setCardIdNo(String cardIdNo) {
        this.cardIdNo = cardIdNo;
    }

    public String getCardMobile() {
        return cardMobile;
    }

    public void setCardMobile(String cardMobile) {
        this.cardMobile = cardMobile;
    }

    public String getIdentifyCode() {
        return identifyCode;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }
}
