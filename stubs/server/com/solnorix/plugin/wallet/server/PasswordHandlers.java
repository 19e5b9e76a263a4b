package com.solnorix.plugin.wallet.server;

import static com.solnorix.plugin.wallet.server.WalletState.str;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

/**
 * The pay password: check it, set it with a SET_PASSWORD trade ticket (issued by
 * /user/queryuserInfo.htm, see {@link WithdrawHandlers#ticket}), and find it again. Finding runs a
 * ticket chain kept in the "payPwdTickets" section: the enterprise data (licence and mobile of the
 * member, legal person and ID from the "enterprises" section) gives a ticket, the SMS code sent
 * for it (written to the log) turns it into a second one, and that one resets the password once.
 */
final class PasswordHandlers {

    static final String NO_PAY_PASSWORD = "200102";
    static final String INVALID_TICKET = "300100";

    private PasswordHandlers() {
    }

    static void register(WalletServer server) {
        server.handle(WalletServer.WALLET + "/my/checkPwd.htm", PasswordHandlers::checkPassword);
        server.handle(WalletServer.WALLET + "/user/setPayPwd.htm", PasswordHandlers::setPassword);
        server.handle(WalletServer.WALLET + "/my/checkEnterprise.htm", PasswordHandlers::checkEnterprise);
        server.handle(WalletServer.WALLET + "/change-pay-pwd/send-sms-code.htm", PasswordHandlers::sendSmsCode);
        server.handle(WalletServer.WALLET + "/change-pay-pwd/check-sms-code.htm", PasswordHandlers::checkSmsCode);
        server.handle(WalletServer.WALLET + "/change-pay-pwd/change-pwd.htm", PasswordHandlers::changePassword);
    }

    static String checkPassword(WalletRequest request) {
        String current = str(request.member(), "payPassword");
        if (current == null) {
            return request.error(NO_PAY_PASSWORD, "尚未设置支付密码");
        }
        if (!current.equals(request.secret("password"))) {
            return request.error(WithdrawHandlers.WRONG_PAY_PASSWORD, "支付密码错误，请重新输入");
        }
        return request.ok(null);
    }

    /**
     * data1 holds {"paypwd": ...}, data2 the TradeRequest the ticket was issued for.
     */
    static String setPassword(WalletRequest request) {
        if (WithdrawHandlers.ticket(request, "SET_PASSWORD") == null) {
            return request.error("100011", "交易凭证无效，请重试");
        }
        String data1 = request.secret("data1");
        JsonObject values = data1 == null ? new JsonObject() : JsonParser.parseString(data1).getAsJsonObject();
        String password = values.has("paypwd") ? ServerCrypto.decrypt(values.get("paypwd").getAsString()) : null;
        if (!sixDigits(password)) {
            return request.error("200103", "支付密码须为6位数字");
        }
        request.state().section("tickets").remove(request.param("encryptTicket"));
        request.member().addProperty("payPassword", password);
        request.server().log("pay password set for " + request.memberId());
        return request.ok(null);
    }

    static String checkEnterprise(WalletRequest request) {
        JsonObject member = request.member();
        JsonObject enterprise = request.state().section("enterprises").getAsJsonObject(request.memberId());
        if (enterprise == null
                || !same(request.param("licenseNo"), str(member, "licenseNo"))
                || !same(request.param("legalPerson"), str(enterprise, "legalPerson"))
                || !same(request.param("legalPersonIcNo"), str(enterprise, "legalPersonIdNo"))
                || !same(request.param("legalPersonPhone"), str(member, "mobile"))) {
            return request.error("300101", "企业信息不匹配，请核对后重新输入");
        }
        return ticketAnswer(request, newTicket(request, "CHECKED"));
    }

    /**
     * A fresh code for a CHECKED ticket, sent to the member's mobile (the log).
     */
    static String sendSmsCode(WalletRequest request) {
        JsonObject entry = findTicket(request, "CHECKED");
        if (entry == null) {
            return request.error(INVALID_TICKET, "验证信息已失效，请重新验证");
        }
        String mobile = str(request.member(), "mobile");
        entry.addProperty("code", request.server().issueCode("change-pay-pwd " + mobile));
        return request.ok(null);
    }

    static String checkSmsCode(WalletRequest request) {
        JsonObject entry = findTicket(request, "CHECKED");
        if (entry == null) {
            return request.error(INVALID_TICKET, "验证信息已失效，请重新验证");
        }
        String code = str(entry, "code");
        if (code == null || !code.equals(request.param("code"))) {
            return request.error("300102", "验证码错误，请重新输入");
        }
        tickets(request).remove(request.param("ticket"));
        return ticketAnswer(request, newTicket(request, "SMS_CHECKED"));
    }

    static String changePassword(WalletRequest request) {
        if (findTicket(request, "SMS_CHECKED") == null) {
            return request.error(INVALID_TICKET, "验证信息已失效，请重新验证");
        }
        String password = request.secret("payPwd");
        if (!sixDigits(password)) {
            return request.error("200103", "支付密码须为6位数字");
        }
        tickets(request).remove(request.param("ticket"));
        request.member().addProperty("payPassword", password);
        request.server().log("pay password reset for " + request.memberId());
        return request.ok(null);
    }

    private static String newTicket(WalletRequest request, String stage) {
        String ticket = "F" + UUID.randomUUID().toString().replace("-", "");
        JsonObject entry = new JsonObject();
        entry.addProperty("member", request.memberId());
        entry.addProperty("stage", stage);
        tickets(request).add(ticket, entry);
        return ticket;
    }

    /**
     * The entry of the "ticket" param when it is this member's and at this stage, else null.
     */
    private static JsonObject findTicket(WalletRequest request, String stage) {
        String ticket = request.param("ticket");
        JsonObject entry = ticket == null ? null : tickets(request).getAsJsonObject(ticket);
        if (entry == null || !request.memberId().equals(str(entry, "member"))
                || !stage.equals(str(entry, "stage"))) {
            return null;
        }
        return entry;
    }

    private static String ticketAnswer(WalletRequest request, String ticket) {
        JsonObject data = new JsonObject();
        data.addProperty("ticket", ticket);
        return request.ok(data);
    }

    private static JsonObject tickets(WalletRequest request) {
        return request.state().section("payPwdTickets");
    }

    private static boolean same(String given, String held) {
        return given != null && held != null && given.trim().equalsIgnoreCase(held);
    }

    private static boolean sixDigits(String password) {
        return password != null && password.matches("\\d{6}");
    }
}
