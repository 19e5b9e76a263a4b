/*
 * Builds, once per flow, a ticket holding the trade code, a random UUID requestNo and the creation
 * time in milliseconds. All three fields are final, and toString gives their JSON.
 */
package com.solnorix.plugin.wallet.http.request.trade;

import android.content.Context;

import com.zalvonix.wallet.http.util.JsonUtils;
import com.solnorix.plugin.wallet.type.WalletTradeType;

import java.util.UUID;

/**
 * The ticket of one secured flow (set password, withdraw). It is fixed at construction and the
 * same text travels through every step, so the server links the steps by requestNo.
 */
public class TradeRequest {

    private final String tradeType;
    private final String requestNo;
    private final long timestamp;

    /**
     * context is not used; each construction draws a new UUID, so a flow must reuse one instance
     * across its steps to keep the same requestNo.
     */
    public TradeRequest(Context context, WalletTradeType tradeType) {
        // Stored as the constant's name; for example, WITHDRAW becomes "WITHDRAW".
        this.tradeType = String.valueOf(tradeType.getCode());
        this.requestNo = UUID.randomUUID().toString();
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * The JSON of the fields; this text is what goes over the wire.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
