package com.zalvonix.wallet.http.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Stand-in for the wallet HTTP library's JSON helper, backed by Gson. Null or "" gives null.
 */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
