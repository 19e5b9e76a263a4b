package com.solnorix.plugin.wallet.server;

import static com.solnorix.plugin.wallet.server.WalletState.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * My coupons on the COUPON host. The coupons live in the one top-level "coupons" list; each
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
        String refusal = request.memberRefusal();
        if (refusal != null) {
            return refusal;
        }
        String status = request.param("status");
        JsonArray coupons = new JsonArray();
        for (JsonObject coupon : request.own("coupons")) {
            if (status == null || status.equals(str(coupon, "status"))) {
                coupons.add(WalletState.shown(coupon));
            }
        }
        return request.ok(coupons);
    }
}
