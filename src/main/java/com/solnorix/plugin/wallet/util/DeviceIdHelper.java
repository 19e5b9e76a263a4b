/*
 * Returns a stable device identifier: the system ANDROID_ID when the device has one, or else a
 * UUID created once and stored under device_id in the wallet_device preferences, so later calls
 * return the same value.
 */
package com.solnorix.plugin.wallet.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.solnorix.plugin.wallet.data.PreferencesHelper;

import java.util.UUID;

/**
 * 设备标识, sent as "deviceId": the ANDROID_ID, or where the device has none, a random id kept in
 * the plug-in's preferences.
 */
public final class DeviceIdHelper {

    private DeviceIdHelper() {
    }

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID is treated like a missing one and falls through to the stored id.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        PreferencesHelper preferences = new PreferencesHelper(context, "wallet_device");
        String deviceId = preferences.getString("device_id", null);
        // A new UUID is made only when nothing is stored, or the stored value is empty; it is
        // saved at once so the next call finds it.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }
}
