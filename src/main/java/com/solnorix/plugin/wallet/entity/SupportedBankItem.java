/*
 * A read-only bank entry from the supported-bank list. The four limits stay as the server's
 * strings and are never parsed here, so their units and format are whatever the server sent.
 */
package com.solnorix.plugin.wallet.entity;

/**
 * A bank that quick pay supports, with its per-payment and daily limits for debit (Dc) and credit
 * (Cc) cards as the server words them.
 */
public class SupportedBankItem {
    private String bankLogoUrl;
    private String instName;
    /**
     * An unset support flag is false, so a bank whose flag is missing reads as not supporting that
     * card type.
     */
    private boolean supportCc;
    private boolean supportDc;
    private String dcEachAmount;
    private String dcDayAmount;
    private String ccEachAmount;
    private String ccDayAmount;

    public String getBankLogoUrl() {
        return bankLogoUrl;
    }

    public String getInstName() {
        return instName;
    }

    public boolean isSupportCc() {
        return supportCc;
    }

    public boolean isSupportDc() {
        return supportDc;
    }

    public String getDcEachAmount() {
        return dcEachAmount;
    }

    public String getDcDayAmount() {
        return dcDayAmount;
    }

    public String getCcEachAmount() {
        return ccEachAmount;
    }

    public String getCcDayAmount() {
        return ccDayAmount;
    }
}
