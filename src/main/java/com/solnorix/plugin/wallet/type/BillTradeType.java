/*
 * Trade types for bills, each tied to a string resource. UNKNOWN uses 0 as its resource, and
 * getDesc checks for that first. This enum defines no method that turns a server code into a
 * constant.
 */
package com.solnorix.plugin.wallet.type;

import android.content.Context;

import com.solnorix.plugin.wallet.R;

/**
 * 交易类型 of a bill. The names are the server's codes. UNKNOWN stands for a missing or unknown
 * code and has no text.
 */
public enum BillTradeType {
    PAYMENT(R.string.trade_type_payment),
    RECHARGE(R.string.trade_type_recharge),
    WITHDRAW(R.string.trade_type_withdraw),
    TRANSFER(R.string.trade_type_transfer),
    COMMON_TRANSFER(R.string.trade_type_common_transfer),
    TRANSFER_TO_CARD(R.string.trade_type_transfer_to_card),
    IMMEDIATELY_ARRIVAL(R.string.trade_type_immediately_arrival),
    GUARANTEE_TRANSACTION(R.string.trade_type_guarantee_transaction),
    ORDER_TRANSACTION(R.string.trade_type_order_transaction),
    REFUND_TRANSACTION(R.string.trade_type_refund_transaction),
    COMBINED_PAYMENT(R.string.trade_type_combined_payment),
    /**
     * 0 is never a valid Android resource id, so here it marks the absence of text.
     */
    UNKNOWN(0);

    private final int descRes;

    BillTradeType(int descRes) {
        this.descRes = descRes;
    }

    public String getDesc(Context context) {
        // Returns "" for UNKNOWN instead of calling getString(0), which would throw.
        return descRes == 0 ? "" : context.getString(descRes);
    }
}
