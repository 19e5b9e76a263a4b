/*
 * A bank choice read from the server by Gson; it has only getters, so its fields are set when it
 * is parsed.
 */
package com.solnorix.plugin.wallet.entity;

/**
 * 开户银行. The id is the bank code that branch queries take.
 */
public class AccountBank {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
