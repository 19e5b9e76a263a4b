/*
 * Keeps the server's submitInfo as the very JsonObject that Gson read, so fields this class does
 * not know survive the round trip. The Adapter named in @JsonAdapter does both directions:
 * deserialize stores the object, serialize hands back that same object, and setSelectedCoupon
 * edits it in place between the two. Any change made through setSelectedCoupon therefore shows in
 * every later serialization.
 */
package com.solnorix.plugin.wallet.entity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;
import com.zalvonix.wallet.http.util.JsonUtils;

import java.lang.reflect.Type;

/**
 * The server's "submitInfo" of an order. It goes back to the server with the payment exactly as
 * it came, plus the selected coupon under "selectedCoupon".
 */
@JsonAdapter(SubmitInfo.Adapter.class)
public class SubmitInfo {
    /**
     * Mutable and shared: setSelectedCoupon changes this instance directly, and serialize returns
     * this same instance, not a copy.
     */
    private final JsonObject raw;

    private SubmitInfo(JsonObject raw) {
        this.raw = raw;
    }

    /**
     * null removes the coupon.
     */
    public void setSelectedCoupon(SubmitCoupon coupon) {
        if (coupon == null) {
            raw.remove("selectedCoupon");
        } else {
            // The coupon is turned into text by JsonUtils and parsed back into a tree so it can be
            // added as a JSON member; add replaces any earlier selectedCoupon.
            raw.add("selectedCoupon", JsonParser.parseString(JsonUtils.toJson(coupon)));
        }
    }

    public static class Adapter implements JsonSerializer<SubmitInfo>, JsonDeserializer<SubmitInfo> {
        @Override
        public SubmitInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A submitInfo that is a JSON array or primitive fails the whole parse here instead of
            // being wrapped.
            if (!json.isJsonObject()) {
                throw new JsonParseException("submitInfo is not an object: " + json);
            }
            return new SubmitInfo(json.getAsJsonObject());
        }

        @Override
        public JsonElement serialize(SubmitInfo src, Type typeOfSrc, JsonSerializationContext context) {
            return src.raw;
        }
    }
}
