/*
 * Round-trips a product price without modelling it. Adapter's deserialize keeps the incoming JSON
 * object, and serialize hands that same object back, so fields this class never reads still reach
 * the server unchanged. @JsonAdapter makes Gson use Adapter wherever CouponProduct appears, lists
 * included.
 */
package com.solnorix.plugin.wallet.entity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * A product price that coupons apply to, as the host sends it. The whole object is kept as it
 * came, because it is sent back to the server as "couponProduct"; only the id is read here.
 */
@JsonAdapter(CouponProduct.Adapter.class)
public class CouponProduct {
    private final JsonObject raw;

    private CouponProduct(JsonObject raw) {
        this.raw = raw;
    }

    public String getId() {
        JsonElement id = raw.get("id");
        // Returns null when id is absent or JSON null; a number comes back as its text, so 12
        // gives "12".
        return id == null || id.isJsonNull() ? null : id.getAsString();
    }

    public static class Adapter implements JsonSerializer<CouponProduct>, JsonDeserializer<CouponProduct> {
        @Override
        public CouponProduct deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Anything but an object, such as an array or a bare string, fails the whole parse.
            if (!json.isJsonObject()) {
                throw new JsonParseException("coupon product is not an object: " + json);
            }
            return new CouponProduct(json.getAsJsonObject());
        }

        @Override
        public JsonElement serialize(CouponProduct src, Type typeOfSrc, JsonSerializationContext context) {
            return src.raw;
        }
    }
}
