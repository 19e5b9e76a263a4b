/*
 * Plain holder for one region row, with setters so the database reader fills it field by field;
 * areas form a tree, each parentCode pointing at a parent's code.
 */
package com.solnorix.plugin.wallet.entity;

/**
 * 地区, read from the bundled region database. A root area has parent code 0.
 */
public class Area {
    private int code;
    private String name;
    private int parentCode;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentCode() {
        return parentCode;
    }

    public void setParentCode(int parentCode) {
        this.parentCode = parentCode;
    }
}
