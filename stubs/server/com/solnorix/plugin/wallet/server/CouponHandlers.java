package com.solnorix.plugin.wallet.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * My coupons (J7) on the COUPON host. The coupons live in the one top-level "coupons" list; each
 * names its "member" and carries the keys Coupon reads (id, title, description, expireTime in ms,
 * faceValue, type, and status: 1 unused, 2 used, 3 expired). The cashier's coupon choice reads the
 * same list. A frozen member gets the same refusal as at login.
 */
final class CouponHandlers {

    private CouponHandlers() {
    }

    static void register(WalletServer server) {
        server.handle("/mobile/query-coupons", CouponHandlers::query);
    }

    static String query(WalletRequest request) {
        JsonObject member = request.member();
        if (member == null) {
            return request.error("100001", "企业会员不存在");
        }
        if ("FROZEN".equals(LoginHandlers.str(member, "status"))) {
            return request.error("100002", "企业账户已冻结，请联系客服");
        }
        String memberId = request.session().get("member").getAsString();
        String status = request.param("status");
        JsonArray coupons = new JsonArray();
        for (JsonElement element : request.state().list("coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            if (memberId.equals(LoginHandlers.str(coupon, "member"))
                    && (status == null || status.equals(LoginHandlers.str(coupon, "status")))) {
                JsonObject out = coupon.deepCopy();
                out.remove("member");
                coupons.add(out);
            }
        }
        return request.ok(coupons);
    }
}
