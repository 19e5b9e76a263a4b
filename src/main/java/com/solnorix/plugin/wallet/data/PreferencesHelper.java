/*
 * Wraps one private SharedPreferences file, storing doubles as strings and objects as JSON through
 * JsonUtils. Each single-value write is applied asynchronously with apply(), while edit() lets
 * callers batch several puts into one apply.
 */
package com.solnorix.plugin.wallet.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalvonix.wallet.http.util.JsonUtils;

import java.lang.reflect.Type;

/**
 * 功能说明: 数据工具类
 */
public class PreferencesHelper {
    private SharedPreferences preferences;

    public PreferencesHelper(@NonNull Context context, String name) {
        // A null or empty name falls back to the shared "wallet_pref" file.
        if (TextUtils.isEmpty(name)) {
            name = "wallet_pref";
        }

        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }


    // double 值以字符串形式保存
    public double getDouble(String key, double defaultValue) {
        String result = preferences.getString(key, null);
        // Only a missing key gives the default; stored text that isn't a number makes
        // Double.parseDouble throw NumberFormatException.
        return result != null ? Double.parseDouble(result) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putObject(String key, Object value) {
        String json = JsonUtils.toJson(value);
        SharedPreferences.Editor editor = edit();
        editor.putString(key, json);
        editor.apply();
    }

    public <T> T getObject(String key, Type type) {
        String json = getString(key, null);
        // A missing key passes null to JsonUtils.fromJson. The result's type T is an unchecked
        // choice of the caller.
        return JsonUtils.fromJson(json, type);
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public void clear() {
        SharedPreferences.Editor editor = edit();
        editor.clear();
        editor.apply();
    }
}
