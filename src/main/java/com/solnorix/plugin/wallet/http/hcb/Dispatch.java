/*
 * Two constants with no behaviour of their own; DispatchRequest takes one but does not store it.
 */
package com.solnorix.plugin.wallet.http.hcb;

/**
 * The dispatch generation a DispatchRequest names; both are sent and read the same way.
 */
public enum Dispatch {
    NEW, OLD
}
