package com.solnorix.plugin.wallet.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Trade bills (J6). Every trade lives in the one top-level "trades" list; each names the "member"
 * whose bill it is and carries the keys BillItem reads (amount, outgoing, tradeTime in ms, status
 * as a WalletOrderStatus name, tradeType as a BillTradeType name, tradeVoucherNo, tradeMemo, and
 * for transfers payerId/payerName/payeeName). A path that moves money (withdraw, balance payment)
 * appends its trade with {@link #record}, e.g.
 * {@code TradeHandlers.record(request, "PAYMENT", amount, true, "SUCCESS", orderNo, memo)}.
 * /my/queryTradeList.htm pages the member's trades, newest first.
 */
final class TradeHandlers {

    private TradeHandlers() {
    }

    static void register(WalletServer server) {
        server.handle(WalletServer.WALLET + "/my/queryTradeList.htm", TradeHandlers::list);
    }

    /**
     * Appends a trade of the session's member to "trades", timed now, and returns it.
     */
    static JsonObject record(WalletRequest request, String tradeType, BigDecimal amount, boolean outgoing,
                             String status, String tradeVoucherNo, String tradeMemo) {
        JsonObject trade = new JsonObject();
        trade.addProperty("member", request.session().get("member").getAsString());
        trade.addProperty("tradeType", tradeType);
        trade.add("amount", new JsonPrimitive(amount));
        trade.addProperty("outgoing", outgoing);
        trade.addProperty("status", status);
        trade.addProperty("tradeTime", System.currentTimeMillis());
        trade.addProperty("tradeVoucherNo", tradeVoucherNo);
        trade.addProperty("tradeMemo", tradeMemo);
        synchronized (request.state()) {
            request.state().list("trades").add(trade);
        }
        return trade;
    }

    static String list(WalletRequest request) {
        int pageSize = number(request.param("pageSize"), 20);
        int currentPage = number(request.param("currentPage"), 1);
        if (pageSize < 1 || currentPage < 1) {
            return request.error("100010", "请求参数错误");
        }
        String member = request.session().get("member").getAsString();
        List<JsonObject> trades = new ArrayList<>();
        synchronized (request.state()) {
            for (JsonElement element : request.state().list("trades")) {
                JsonObject trade = element.getAsJsonObject();
                if (member.equals(LoginHandlers.str(trade, "member"))) {
                    trades.add(trade);
                }
            }
        }
        trades.sort((a, b) -> Long.compare(b.get("tradeTime").getAsLong(), a.get("tradeTime").getAsLong()));

        JsonArray page = new JsonArray();
        for (int i = (currentPage - 1) * pageSize; i < Math.min(trades.size(), currentPage * pageSize); i++) {
            JsonObject out = trades.get(i).deepCopy();
            out.remove("member");
            page.add(out);
        }
        JsonObject data = new JsonObject();
        data.add("list", page);
        data.addProperty("currentPage", currentPage);
        data.addProperty("total", trades.size());
        return request.ok(data);
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
