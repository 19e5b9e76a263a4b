/*
 * Two trade codes whose code is the constant's name; TradeRequest stores it as tradeType.
 */
package com.solnorix.plugin.wallet.type;

/**
 * The trade a secured request belongs to, sent as "tradeType".
 */
public enum WalletTradeType {
    WITHDRAW, SET_PASSWORD;

    public String getCode() {
        return name();
    }
}
