/*
 * Logs in through the host app, builds a session from the returned JSON, stores it in
 * SessionManager, then runs LoginTask with the caller's callback to fetch user info. If the JSON
 * can't be parsed, the session is taken from EnvironmentUtils instead. With no session at all, the
 * flow ends in onError.
 */
package com.solnorix.plugin.wallet.business;

import android.content.Context;
import android.text.TextUtils;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.entity.Session;
import com.solnorix.plugin.wallet.entity.UserInfo;
import com.solnorix.plugin.wallet.http.ErrorCode;
import com.solnorix.plugin.wallet.http.request.BaseRequest;
import com.solnorix.plugin.wallet.data.SessionManager;
import com.solnorix.plugin.wallet.task.LoginTask;
import com.solnorix.plugin.wallet.account.AccountHelper;
import com.solnorix.plugin.wallet.environment.EnvironmentUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录服务器请求
 */
public class LoginRequest extends BaseRequest<UserInfo> {

    public LoginRequest(Context context, HttpCallback<UserInfo> callback) {
        super(context, callback);
    }

    public void execute() {
        AccountHelper.requestHostLogin(new AccountHelper.HostLoginCallback() {
            @Override
            public void onLoginSuccess(String data) {
                Session session;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing or mistyped sid or st key throws JSONException and sends control
                    // to the fallback below; e.g. {"sid":12,"st":"x"} yields sid 12 and st x.
                    long sid = jsonObject.getLong("sid");
                    String st = jsonObject.getString("st");

                    session = new Session();
                    session.setSid(sid);
                    session.setSt(st);

                    verifySession(session, "Host login return");
                } catch (JSONException e) {
                    // 解析异常再补调Osgi获取session方法
                    session = EnvironmentUtils.getSession();

                    verifySession(session, "Osgi");
                }
                if (session != null) {
                    SessionManager.getInstance().updateSession(session.getSid(), session.getSt());
                    fetchUserInfo();
                } else {
                    // Inside the anonymous callback this resolves to its own onLoginFailed below,
                    // which reports the login-failure string with an ERROR code.
                    onLoginFailed();
                }
            }

            @Override
            public void onLoginFailed() {
                onError(ErrorCode.ERROR.name(), getContext().getString(R.string.text_login_fail));
            }
        });
    }

    /**
     * Only reports to Bugly: a null session, or one whose sid and st equal the stored ones, is
     * posted as a caught exception with the prefix naming its source, and the login continues
     * either way.
     */
    private void verifySession(Session session, final String prefix) {
        try {
            if (session == null) {
                throw new IllegalArgumentException(String.format("Session is null!(%s)", prefix));
            }
            Session oldSession = SessionManager.getInstance().getSession();
            if ((oldSession.getSid() == session.getSid()) && (TextUtils.equals(oldSession.getSt(), session.getSt()))) {
                throw new IllegalArgumentException(String.format("Session is same to the old!(%s)", prefix));
            }
        } catch (Exception e) {
            // Any exception in the checks, including one from a null stored session, is caught
            // here, so verification cannot interrupt the login.
            CrashReport.postCatchedException(e);
        }
    }

    public void fetchUserInfo() {
        new LoginTask(getContext(), getCallback()).execute();
    }
}
