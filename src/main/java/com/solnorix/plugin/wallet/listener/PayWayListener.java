package com.solnorix.plugin.wallet.listener;

import com.solnorix.plugin.wallet.type.PayWayType;

/**
 * Result callbacks of a payment SDK: cancelled, failed with a code and message, or succeeded.
 */
public interface PayWayListener {
    void onPayCancel(PayWayType payWayType);

    void onPayFail(PayWayType payWayType, String code, String message);

    void onPaySuccess(PayWayType payWayType);
}
