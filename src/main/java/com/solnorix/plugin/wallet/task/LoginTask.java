/*
 * Logs in and turns the response into a UserInfo, changing shared state along the way. The parser
 * stores the token in SessionManager, reads uid, pay-password flag, nickname, balance and
 * verification status from required nested objects, and reads licence number, company name and
 * phone from an optional nested extension. It then fills the UserInfo, saves it to UserSession and
 * sets the crash reporter's user id, so parsing a response updates the session as well as
 * returning the object.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.base.ResponseParser;
import com.zalvonix.wallet.http.util.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.solnorix.plugin.wallet.entity.UserInfo;
import com.solnorix.plugin.wallet.environment.EnvironmentUtils;
import com.solnorix.plugin.wallet.http.request.ApiRequest;
import com.solnorix.plugin.wallet.data.SessionManager;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.type.AuthStatus;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class LoginTask extends ApiRequest<UserInfo> {
    public LoginTask(Context context, HttpCallback<UserInfo> callback) {
        super(context, "/login/enterprise/loginByThirdPartyAllInOne.htm", null, callback);
    }

    @Override
    public boolean shouldEncrypt() {
        return false;
    }

    @Override
    public ResponseParser<UserInfo> getParser() {
        return new ResponseParser<UserInfo>() {

            @Override
            public UserInfo parse(Context context, String rawText, Type type) throws Exception {
                JSONObject json = new JSONObject(rawText);
                String token = json.getString("token");
                // The token is stored before the remaining required keys are read, so if uid or a
                // later getX call throws, the session already holds the new token while parsing
                // fails.
                SessionManager.getInstance().setToken(token);
                String uid = json.getString("uid");

                JSONObject memberDetail = json.getJSONObject("memberDetail");
                boolean hadPassword = memberDetail.getBoolean("hasPayPwd");
                String nickName = memberDetail.getString("nickName");

                JSONObject accountDetail = json.getJSONObject("accountDetail");
                double balance = accountDetail.getDouble("walletBalance");

                JSONObject authBase = json.getJSONObject("authBase");
                JSONObject member = authBase.getJSONObject("member");
                String nameVerifyStatus = member.getString("nameVerifyStatus");

                // 从authDetail中的nameVerify里面解析企业信息
                String licenseNo = null, companyName = null, contactPhone = null;
                JSONObject authDetail = json.optJSONObject("authDetail");
                if (authDetail != null) {
                    JSONObject nameVerify = authDetail.optJSONObject("nameVerify");
                    if (nameVerify != null) {
                        // A missing or malformed extension makes the JSONObject constructor throw,
                        // and the catch leaves the three values null. Values read before a failing
                        // key keep them, e.g. licenseNo found but companyName missing leaves
                        // licenseNo set and the other two null.
                        String extension = nameVerify.optString("extension");
                        try {
                            JSONObject extJson = new JSONObject(extension);
                            licenseNo = extJson.getString("licenseNo");
                            companyName = extJson.getString("companyName");
                            contactPhone = extJson.getString("mobile");
                        } catch (Exception ignored) {
                        }
                    }
                }

                UserInfo userInfo = new UserInfo();
                userInfo.setUid(uid);
                userInfo.setBalance(balance);
                userInfo.setAuthStatus(AuthStatus.parseStatus(nameVerifyStatus));
                userInfo.setHadPassword(hadPassword);
                userInfo.setNickName(nickName);
                String domainId = EnvironmentUtils.getDomainId();
                // With no domain id from the environment, one is built from the uid, e.g. uid 1024
                // gives 1_1024.
                if (StringUtils.isEmpty(domainId)) {
                    domainId = "1_" + uid;
                }
                userInfo.setDomainId(domainId);
                userInfo.setLegalPersonMobile(contactPhone);
                userInfo.setLicenseNo(licenseNo);
                userInfo.setCompanyName(companyName);

                UserSession.getInstance(context).saveUserInfo(userInfo);

                CrashReport.setUserId(context, userInfo.getUid());
                return userInfo;
            }
        };
    }

    @Override
    public Type getResultType() {
        return UserInfo.class;
    }
}
