/*
 * A bound card as Gson reads it; the card picker matches cards by cardId, shows the last four
 * digits of cardNo and picks the logo from bankCode.
 */
package com.solnorix.plugin.wallet.entity;

/**
 * 用户绑定的银行卡. cardType is a BankCardType code.
 */
public class BankCard {
    private String cardId;
    private String cardNo;
    private String bankName;
    private String bankCode;
    private String cardType;

    public String getCardId() {
        return cardId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getCardType() {
        return cardType;
    }
}
