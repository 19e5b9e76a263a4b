package com.solnorix.plugin.wallet.server;

import static com.solnorix.plugin.wallet.server.WalletState.str;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Login: the member that the session's data names, with a fresh token.
 */
final class LoginHandlers {

    private LoginHandlers() {
    }

    static void register(WalletServer server) {
        server.handle(WalletServer.WALLET + "/login/enterprise/loginByThirdPartyAllInOne.htm", LoginHandlers::login);
    }

    /**
     * The shape LoginTask reads: token, uid, memberDetail, accountDetail, authBase, authDetail.
     */
    static String login(WalletRequest request) {
        String refusal = request.memberRefusal();
        if (refusal != null) {
            return refusal;
        }
        JsonObject member = request.member();
        String token = UUID.randomUUID().toString();
        request.session().addProperty("token", token);

        JsonObject memberDetail = new JsonObject();
        memberDetail.addProperty("hasPayPwd", member.has("payPassword") && !member.get("payPassword").isJsonNull());
        memberDetail.addProperty("nickName", str(member, "nickName"));
        JsonObject accountDetail = new JsonObject();
        accountDetail.add("walletBalance", member.get("balance"));
        JsonObject verify = new JsonObject();
        verify.addProperty("nameVerifyStatus", str(member, "authStatus"));
        JsonObject authBase = new JsonObject();
        authBase.add("member", verify);
        JsonObject extension = new JsonObject();
        extension.addProperty("licenseNo", str(member, "licenseNo"));
        extension.addProperty("companyName", str(member, "companyName"));
        extension.addProperty("mobile", str(member, "mobile"));
        JsonObject nameVerify = new JsonObject();
        nameVerify.addProperty("extension", extension.toString());
        JsonObject authDetail = new JsonObject();
        authDetail.add("nameVerify", nameVerify);

        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("uid", str(member, "uid"));
        data.add("memberDetail", memberDetail);
        data.add("accountDetail", accountDetail);
        data.add("authBase", authBase);
        data.add("authDetail", authDetail);
        return request.ok(data);
    }
}
