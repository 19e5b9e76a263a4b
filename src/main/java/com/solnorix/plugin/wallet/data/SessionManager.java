/*
 * Holds one process-wide copy of the session and token that request code reads. updateSession and
 * setToken write it, and getSession builds a new Session on each call, so changing that copy
 * leaves the stored values alone.
 */
package com.solnorix.plugin.wallet.data;

import android.text.TextUtils;

import com.solnorix.plugin.wallet.entity.Session;

/**
 * 会话管理: the host session (sid, st) and the wallet token, kept in memory and sent with every
 * request.
 */
public class SessionManager {
    /**
     * Created on the first getInstance() call; the null check is repeated inside the lock, so two
     * threads that pass the first check together still build only one.
     */
    private static SessionManager instance;

    private long sid;
    private String st;
    private String token;

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    private SessionManager() {
    }

    /**
     * st may be null and sid 0 when the host gave none.
     */
    public void updateSession(long sid, String st) {
        this.sid = sid;
        this.st = st;
    }

    /**
     * A copy of the current session; never null.
     */
    public Session getSession() {
        Session session = new Session();
        session.setSid(sid);
        session.setSt(st);
        return session;
    }

    public long getSid() {
        return sid;
    }

    public String getSt() {
        return st;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * True when the host gave a session: a sid and an st.
     */
    public boolean isLoggedIn() {
        // Example: sid 12 with st null or "" reads as logged out, and so does sid 0 with any st;
        // both must be set.
        return sid != 0 && !TextUtils.isEmpty(st);
    }
}
