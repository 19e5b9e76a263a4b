package com.solnorix.plugin.wallet.server;

import com.google.gson.JsonObject;

/**
 * The IOU row of the wallet home on the APP_LOAN host: whether the member's IOU credit
 * is open, from the "iouStatus" section by member id (status as the IOU service numbers it:
 * 0 not opened, 2 opened, 3 frozen, ...; optional reason); a member without an entry has not
 * opened it.
 */
final class IouStatusHandlers {

    private IouStatusHandlers() {
    }

    static void register(WalletServer server) {
        server.handle("/app/loaner/check-isopen-white-bar", IouStatusHandlers::status);
    }

    static String status(WalletRequest request) {
        String memberId = request.memberId();
        JsonObject entry = request.state().section("iouStatus").getAsJsonObject(memberId);
        JsonObject data = new JsonObject();
        data.addProperty("status", entry == null ? 0 : entry.get("status").getAsInt());
        if (entry != null && entry.has("reason")) {
            data.add("reason", entry.get("reason"));
        }
        return request.ok(data);
    }
}
