/*
 * Order statuses, each with a display string resource. UNKNOWN also has real text, unlike
 * BillTradeType's UNKNOWN.
 */
package com.solnorix.plugin.wallet.type;

import android.content.Context;

import com.solnorix.plugin.wallet.R;

/**
 * 交易状态. The names are the server's status strings.
 */
public enum WalletOrderStatus {
    INIT(R.string.trade_status_init),
    WAIT_PAY(R.string.trade_status_wait_pay),
    SUBMITTING(R.string.trade_status_submitting),
    SUBMITTED(R.string.trade_status_submitted),
    BUYER_PAYED(R.string.trade_status_buyer_payed),
    GOLD_PAYED(R.string.trade_status_gold_payed),
    SUCCESS(R.string.trade_status_success),
    FAIL(R.string.trade_status_fail),
    CLOSED(R.string.trade_status_closed),
    UNKNOWN(R.string.trade_status_unknown);

    private final int descRes;

    WalletOrderStatus(int descRes) {
        this.descRes = descRes;
    }

    public String getDesc(Context context) {
        // Every constant has a resource, so this always calls getString and never returns an empty
        // string; no lookup from text is defined here.
        return context.getString(descRes);
    }
}
