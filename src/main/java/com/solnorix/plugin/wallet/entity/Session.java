/*
 * Holds the host's session pair; until the setters run, sid is 0 and st is null.
 */
package com.solnorix.plugin.wallet.entity;

/**
 * The host's login session: sid and st.
 */
public class Session {
    private long sid;
    private String st;

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }
}
