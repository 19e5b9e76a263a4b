/*
 * Plain constants with no parsing and no text; SubmitPayWay.getPayWayType maps a null type to
 * UNKNOWN.
 */
package com.solnorix.plugin.wallet.type;

/**
 * 支付方式类型. The names are the server's pay way codes. UNKNOWN stands for a missing or unknown
 * code.
 */
public enum PayWayType {
    ALIPAY, BAITIAO, BALANCE, BANKCARD_QPAY, COUPON, PAYECO, TESTBANK, UROVOPOS, WXPAY, UNKNOWN
}
