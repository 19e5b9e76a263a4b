package com.solnorix.plugin.wallet.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.List;

/**
 * Trade bills. Every trade lives in the one top-level "trades" list; each names the "member"
 * whose bill it is and carries the keys BillItem reads (amount, outgoing, tradeTime in ms, status
 * as a WalletOrderStatus name, tradeType as a BillTradeType name, tradeVoucherNo, tradeMemo, and
 * for transfers payerId/payerName/payeeName). A path that moves money (withdraw, balance payment)
 * appends its trade with {@link #record}, e.g.
 * {@code TradeHandlers.record(request, request.memberId(), "PAYMENT", amount, true, "SUCCESS", orderNo, memo)}.
 * /my/queryTradeList.htm pages the member's trades, newest first.
 */
final class TradeHandlers {

    private TradeHandlers() {
    }

    static void register(WalletServer server) {
        server.handle(WalletServer.WALLET + "/my/queryTradeList.htm", TradeHandlers::list);
    }

    /**
     * Appends a trade of the member to "trades", timed now, and returns it.
     */
    static JsonObject record(WalletRequest request, String member, String tradeType, BigDecimal amount,
                             boolean outgoing, String status, String tradeVoucherNo, String tradeMemo) {
        JsonObject trade = new JsonObject();
        trade.addProperty("member", member);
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
        int pageSize = request.number("pageSize", 20);
        int currentPage = request.number("currentPage", 1);
        if (pageSize < 1 || currentPage < 1) {
            return request.error("100010", "请求参数错误");
        }
        List<JsonObject> trades = request.own("trades");
        trades.sort((a, b) -> Long.compare(b.get("tradeTime").getAsLong(), a.get("tradeTime").getAsLong()));

        JsonObject data = new JsonObject();
        data.add("list", WalletState.page(trades, currentPage, pageSize));
        data.addProperty("currentPage", currentPage);
        data.addProperty("total", trades.size());
        return request.ok(data);
    }
}
