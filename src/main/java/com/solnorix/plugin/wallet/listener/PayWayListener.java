package com.solnorix.plugin.wallet.listener;

import com.solnorix.plugin.wallet.type.PayWayType;

/**
 * Callbacks for a pay way being selected, confirmed with a password and userId, or deselected.
 */
public interface PayWayListener {
    void onPayWaySelected(PayWayType data);

    void onPayWayConfirmed(PayWayType data, String password, String userId);

    void onPayWayDeselected(PayWayType data);
}
