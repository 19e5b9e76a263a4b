package com.solnorix.plugin.wallet.server;

import static com.solnorix.plugin.wallet.server.WalletState.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;
import java.util.UUID;

/**
 * Enterprise real-name authentication: banks ("accountBanks"), branches by district and bank
 * ("accountBranches"), file upload (kept in the "uploads" section, answered with its URL) and the
 * certification itself, which keeps the submission in "certifications" by member and moves the
 * member's authStatus to INIT (under review).
 */
final class AuthHandlers {

    private static final String[] REQUIRED = {"companyName", "licenseNo", "legalPerson", "certification",
            "mobile", "addrArea", "address", "businessScope", "bankAccountName", "bankAccountNo", "bankId",
            "bankName", "branchCode", "areaCode"};

    private AuthHandlers() {
    }

    static void register(WalletServer server) {
        server.handle(WalletServer.WALLET + "/my/queryBanks.htm", AuthHandlers::banks);
        server.handle(WalletServer.WALLET + "/my/queryBranchs.htm", AuthHandlers::branches);
        server.handle(WalletServer.WALLET + "/fileUpload.htm", AuthHandlers::upload);
        server.handle(WalletServer.WALLET + "/security/enterprise/docertification.htm", AuthHandlers::certify);
    }

    static String banks(WalletRequest request) {
        JsonObject data = new JsonObject();
        data.add("bank", request.state().list("accountBanks").deepCopy());
        return request.ok(data);
    }

    static String branches(WalletRequest request) {
        String areaCode = request.param("areaCode");
        String bankCode = request.param("bankCode");
        JsonArray branches = new JsonArray();
        for (JsonElement element : request.state().list("accountBranches")) {
            JsonObject branch = element.getAsJsonObject();
            if (str(branch, "areaCode").equals(areaCode)
                    && str(branch, "bankCode").equals(bankCode)) {
                JsonObject out = branch.deepCopy();
                out.remove("areaCode");
                out.remove("bankCode");
                branches.add(out);
            }
        }
        JsonObject data = new JsonObject();
        data.add("branchs", branches);
        return request.ok(data);
    }

    static String upload(WalletRequest request) {
        byte[] content = request.file("file");
        if (content == null || content.length == 0) {
            return request.error("300201", "请选择要上传的文件");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        String url = request.server().baseUrl() + "/files/" + id + "/" + request.fileName("file");
        JsonObject upload = new JsonObject();
        upload.addProperty("member", request.memberId());
        upload.addProperty("url", url);
        upload.addProperty("size", content.length);
        upload.addProperty("content", Base64.getEncoder().encodeToString(content));
        request.state().section("uploads").add(id, upload);
        request.server().log("upload " + url + " (" + content.length + " bytes)");
        JsonObject data = new JsonObject();
        data.addProperty("downloadUrl", url);
        return request.ok(data);
    }

    static String certify(WalletRequest request) {
        JsonObject member = request.member();
        String status = str(member, "authStatus");
        if ("PASS".equals(status)) {
            return request.error("300202", "企业已通过实名认证");
        }
        if ("INIT".equals(status)) {
            return request.error("300203", "认证资料审核中，请勿重复提交");
        }
        for (String name : REQUIRED) {
            String value = request.param(name);
            if (value == null || value.trim().isEmpty()) {
                return request.error("300204", "认证资料不完整，请补充后重新提交");
            }
        }
        String urls = request.param("downloadUrls");
        String[] photos = urls == null ? new String[0] : urls.split(",");
        if (photos.length != 4) {
            return request.error("300205", "请上传全部认证照片");
        }
        for (String photo : photos) {
            if (!uploadedBy(request, photo)) {
                return request.error("300205", "请上传全部认证照片");
            }
        }
        JsonObject submission = new JsonObject();
        for (String name : request.params().keySet()) {
            if (!name.equals("sid") && !name.equals("st") && !name.equals("token") && !name.equals("uid")) {
                submission.addProperty(name, request.param(name));
            }
        }
        submission.addProperty("bankAccountNo", request.secret("bankAccountNo"));
        request.state().section("certifications").add(request.memberId(), submission);
        member.addProperty("authStatus", "INIT");
        request.server().log("certification of " + request.memberId() + " under review");
        return request.ok(null);
    }

    private static boolean uploadedBy(WalletRequest request, String url) {
        for (Map.Entry<String, JsonElement> entry : request.state().section("uploads").entrySet()) {
            JsonObject upload = entry.getValue().getAsJsonObject();
            if (url.equals(str(upload, "url"))
                    && request.memberId().equals(str(upload, "member"))) {
                return true;
            }
        }
        return false;
    }
}
