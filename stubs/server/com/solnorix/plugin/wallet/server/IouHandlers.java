package com.solnorix.plugin.wallet.server;

import com.google.gson.JsonObject;

/**
 * IOU (credit) on the APP_LOAN host: the member's credit from the "iou" section, by member id.
 */
final class IouHandlers {

    private IouHandlers() {
    }

    static void register(WalletServer server) {
        server.handle("/app/loaner/query-white-detail", IouHandlers::credit);
    }

    static String credit(WalletRequest request) {
        String memberId = request.session().get("member").getAsString();
        JsonObject credit = request.state().section("iou").getAsJsonObject(memberId);
        if (credit == null) {
            return request.error("20400001", "未开通白条");
        }
        JsonObject data = new JsonObject();
        data.add("totalCredit", credit.get("totalCredit"));
        data.add("residueCredit", credit.get("residueCredit"));
        return request.ok(data);
    }
}
