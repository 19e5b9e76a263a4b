package com.solnorix.plugin.wallet.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Receiving money on a POS. "receiptMerchants" holds, by member id, the POS merchant
 * (appId, appKey) that /my/receiptPay.htm hands to the plug-in as actionData "appId,appKey".
 * Each receipt it creates goes to the top-level "receipts" list (member, orderNo, amount, remarks =
 * tradeMemo, orderTime and status as display text). The POS takes the money on the device; no
 * acquirer notice reaches this replacement, so a receipt counts as received from its creation.
 * /my/receiptBills.htm pages the member's receipts, newest first, with summary.total over all.
 */
final class GatheringHandlers {

    private static final String RECEIVED = "收款成功";

    private GatheringHandlers() {
    }

    static void register(WalletServer server) {
        server.handle(WalletServer.WALLET + "/my/receiptPay.htm", GatheringHandlers::pay);
        server.handle(WalletServer.WALLET + "/my/receiptBills.htm", GatheringHandlers::bills);
    }

    static String pay(WalletRequest request) {
        String member = request.memberId();
        JsonObject merchant = request.state().section("receiptMerchants").getAsJsonObject(member);
        if (merchant == null) {
            return request.error("100030", "未开通POS收款");
        }
        if (!"UROVOPOS".equals(request.param("payWayCode"))) {
            return request.error("100031", "不支持的收款方式");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(request.param("amount")).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            return request.error("100032", "收款金额错误");
        }
        Date now = new Date();
        JsonObject receipt = new JsonObject();
        receipt.addProperty("member", member);
        receipt.add("amount", new JsonPrimitive(amount));
        receipt.addProperty("remarks", request.param("tradeMemo"));
        receipt.addProperty("status", RECEIVED);
        receipt.addProperty("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        synchronized (request.state()) {
            JsonArray receipts = request.state().list("receipts");
            receipt.addProperty("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(now)
                    + String.format("%04d", receipts.size() + 1));
            receipts.add(receipt);
        }
        request.server().log("receipt " + receipt.get("orderNo").getAsString() + ": " + amount);

        JsonObject data = new JsonObject();
        data.addProperty("actionType", "UROVOPOS");
        data.addProperty("actionData", merchant.get("appId").getAsString() + "," + merchant.get("appKey").getAsString());
        return request.ok(data);
    }

    static String bills(WalletRequest request) {
        int pageSize = request.number("pageSize", -1);
        int currentPage = request.number("currentPage", -1);
        if (pageSize < 1 || currentPage < 1) {
            return request.error("100010", "请求参数错误");
        }
        List<JsonObject> receipts = request.own("receipts");
        Collections.reverse(receipts);
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject receipt : receipts) {
            total = total.add(receipt.get("amount").getAsBigDecimal());
        }
        JsonObject summary = new JsonObject();
        summary.add("total", new JsonPrimitive(total));
        summary.addProperty("count", receipts.size());
        JsonObject data = new JsonObject();
        data.add("summary", summary);
        data.add("list", WalletState.page(receipts, currentPage, pageSize));
        return request.ok(data);
    }
}
