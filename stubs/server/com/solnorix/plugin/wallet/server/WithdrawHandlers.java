package com.solnorix.plugin.wallet.server;

import static com.solnorix.plugin.wallet.server.WalletState.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * Withdraw: the member's cards from the "bankCards" list (each card names its "member"), the
 * trade ticket, the voucher and the withdrawal itself. /user/queryuserInfo.htm hands out a ticket
 * for any tradeType (set password and modify password use it too); it is kept in the "tickets"
 * section with the member, the tradeType and the TradeRequest's requestNo, and a later step reads
 * it back with {@link #ticket}. The withdrawal checks the pay password, takes the amount off the
 * member's "balance" and records a WITHDRAW trade through {@link TradeHandlers#record}.
 */
final class WithdrawHandlers {

    static final String WRONG_PAY_PASSWORD = "200101";

    private WithdrawHandlers() {
    }

    static void register(WalletServer server) {
        server.handle(WalletServer.WALLET + "/my/bank-card/list.htm", WithdrawHandlers::cards);
        server.handle(WalletServer.WALLET + "/user/queryuserInfo.htm", WithdrawHandlers::issueTicket);
        server.handle(WalletServer.WALLET + "/my/vouWithdraw.htm", WithdrawHandlers::voucher);
        server.handle(WalletServer.WALLET + "/my/applyWithdraw.htm", WithdrawHandlers::withdraw);
    }

    /**
     * The session member's cards, of the asked cardType when one is given.
     */
    static String cards(WalletRequest request) {
        String cardType = request.param("cardType");
        JsonArray cards = new JsonArray();
        for (JsonObject card : request.own("bankCards")) {
            if (cardType == null || cardType.equalsIgnoreCase(str(card, "cardType"))) {
                cards.add(WalletState.shown(card));
            }
        }
        JsonObject data = new JsonObject();
        data.add("bankCardList", cards);
        return request.ok(data);
    }

    static String issueTicket(WalletRequest request) {
        String tradeType = request.param("tradeType");
        String requestNo = requestNo(request.param("requestTicket"));
        if (tradeType == null || requestNo == null) {
            return request.error("100010", "请求参数错误");
        }
        String ticket = "T" + UUID.randomUUID().toString().replace("-", "");
        JsonObject entry = new JsonObject();
        entry.addProperty("member", request.memberId());
        entry.addProperty("tradeType", tradeType);
        entry.addProperty("requestNo", requestNo);
        request.state().section("tickets").add(ticket, entry);
        JsonObject data = new JsonObject();
        data.addProperty("encryptTicket", ticket);
        return request.ok(data);
    }

    /**
     * The ticket of this session's member for tradeType, issued for the TradeRequest sent in data2;
     * null when there is none.
     */
    static JsonObject ticket(WalletRequest request, String tradeType) {
        String ticket = request.param("encryptTicket");
        JsonObject entry = ticket == null ? null : request.state().section("tickets").getAsJsonObject(ticket);
        if (entry == null
                || !request.memberId().equals(str(entry, "member"))
                || !tradeType.equals(str(entry, "tradeType"))
                || !str(entry, "requestNo").equals(requestNo(request.secret("data2")))) {
            return null;
        }
        return entry;
    }

    static String voucher(WalletRequest request) {
        if (ticket(request, "WITHDRAW") == null) {
            return request.error("100011", "交易凭证无效，请重试");
        }
        JsonObject card = card(request, request.param("instid"));
        if (card == null) {
            return request.error("100012", "提现银行卡不存在");
        }
        BigDecimal amount = amount(request);
        if (amount == null || amount.signum() <= 0) {
            return request.error("100013", "请输入提现金额");
        }
        if (amount.compareTo(request.member().get("balance").getAsBigDecimal()) > 0) {
            return request.error("100014", "可提现余额不足");
        }
        String voucherId = "V" + System.currentTimeMillis() + (int) (Math.random() * 1000);
        JsonObject voucher = new JsonObject();
        voucher.addProperty("member", request.memberId());
        voucher.addProperty("cardId", str(card, "cardId"));
        voucher.add("amount", new JsonPrimitive(amount));
        voucher.addProperty("ticket", request.param("encryptTicket"));
        request.state().section("withdrawVouchers").add(voucherId, voucher);
        JsonObject data = new JsonObject();
        data.addProperty("voucherid", voucherId);
        return request.ok(data);
    }

    static String withdraw(WalletRequest request) {
        String ticket = request.param("encryptTicket");
        if (ticket(request, "WITHDRAW") == null) {
            return request.error("100011", "交易凭证无效，请重试");
        }
        JsonObject vouchers = request.state().section("withdrawVouchers");
        String voucherId = request.param("voucherid");
        JsonObject voucher = voucherId == null ? null : vouchers.getAsJsonObject(voucherId);
        BigDecimal amount = amount(request);
        if (voucher == null
                || !ticket.equals(str(voucher, "ticket"))
                || !str(voucher, "cardId").equals(request.param("instid"))
                || amount == null || amount.compareTo(voucher.get("amount").getAsBigDecimal()) != 0) {
            return request.error("100015", "提现凭证无效，请重试");
        }
        JsonObject member = request.member();
        String password = ServerCrypto.decrypt(data1(request).has("payPassword")
                ? data1(request).get("payPassword").getAsString() : null);
        if (password == null || !password.equals(str(member, "payPassword"))) {
            return request.error(WRONG_PAY_PASSWORD, "支付密码错误，请重新输入");
        }
        BigDecimal balance = member.get("balance").getAsBigDecimal();
        if (amount.compareTo(balance) > 0) {
            return request.error("100014", "可提现余额不足");
        }
        member.add("balance", new JsonPrimitive(balance.subtract(amount)));
        vouchers.remove(voucherId);
        request.state().section("tickets").remove(ticket);
        JsonObject card = card(request, request.param("instid"));
        TradeHandlers.record(request, request.memberId(), "WITHDRAW", amount, true, "SUBMITTED", voucherId,
                str(card, "bankName"));
        return request.ok(null);
    }

    /**
     * The session member's saved card with this cardId, or null.
     */
    static JsonObject card(WalletRequest request, String cardId) {
        for (JsonObject card : request.own("bankCards")) {
            if (cardId != null && cardId.equals(str(card, "cardId"))) {
                return card;
            }
        }
        return null;
    }

    private static JsonObject data1(WalletRequest request) {
        String json = request.secret("data1");
        return json == null ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
    }

    private static BigDecimal amount(WalletRequest request) {
        JsonObject data1 = data1(request);
        return data1.has("bankMoney") ? data1.get("bankMoney").getAsBigDecimal() : null;
    }

    private static String requestNo(String tradeRequest) {
        if (tradeRequest == null) {
            return null;
        }
        try {
            JsonObject object = JsonParser.parseString(tradeRequest).getAsJsonObject();
            return str(object, "requestNo");
        } catch (RuntimeException e) {
            return null;
        }
    }
}
