/*
 * Two card types, each tied to a string resource for display. The type code is the constant's
 * name, so matching a code is a case-insensitive comparison with DC or CC.
 */
package com.solnorix.plugin.wallet.type;

import android.content.Context;

import com.solnorix.plugin.wallet.R;

/**
 * 银行卡类型: DC 借记卡, CC 贷记卡. The type code is what the server sends and takes as
 * "cardType".
 */
public enum BankCardType {
    DC(R.string.debit_card),
    CC(R.string.credit_card);

    private final int nameRes;

    BankCardType(int nameRes) {
        this.nameRes = nameRes;
    }

    public String getTypeCode() {
        return name();
    }

    /**
     * Compares with the type code, ignoring case. Null is no type.
     */
    public boolean is(String code) {
        // is(null) is false because equalsIgnoreCase rejects null; "dc" matches DC.
        return getTypeCode().equalsIgnoreCase(code);
    }

    /**
     * The display name of a type code, or an empty string for a code that is no type.
     */
    public static String getTypeName(Context context, String code) {
        for (BankCardType type : values()) {
            if (type.is(code)) {
                // The first match wins; since the two names differ, at most one constant can
                // match.
                return context.getString(type.nameRes);
            }
        }
        return "";
    }
}
