/*
 * A branch of a bank as Gson reads it: its display name, branch text and code, read-only once
 * parsed.
 */
package com.solnorix.plugin.wallet.entity;

/**
 * 开户支行.
 */
public class AccountBranch {
    private String branchName;
    private String bankBranch;
    private String branchCode;

    public String getBranchName() {
        return branchName;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public String getBranchCode() {
        return branchCode;
    }
}
