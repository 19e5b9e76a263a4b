/*
 * Builds the header values sent with every wallet request. Fixed device and wallet details are
 * filled once into a shared map, while location and network type are refreshed on each call.
 * ApiRequest copies the returned map before adding its own uuid, so per-request values never land
 * in the shared map.
 */
package com.solnorix.plugin.wallet.http.request;

import android.content.Context;
import android.os.Build;

import com.solnorix.plugin.wallet.entity.Location;
import com.solnorix.plugin.wallet.environment.EnvironmentUtils;
import com.solnorix.plugin.wallet.type.PluginHostType;
import com.solnorix.plugin.wallet.util.DeviceIdHelper;
import com.solnorix.plugin.wallet.util.WalletUtils;

import java.util.HashMap;

class CommonParams {
    private static CommonParams instance;
    private final HashMap<String, String> params;

    public static CommonParams getInstance() {
        if (instance == null) {
            synchronized (CommonParams.class) {
                if (instance == null) {
                    instance = new CommonParams();
                }
            }
        }
        return instance;
    }

    private CommonParams() {
        params = new HashMap<>();
    }

    private void fillDefaults(Context context) {
        params.put("platform", "ANDROID");
        params.put("walletType", "ENTERPRISE_WALLET");
        params.put("walletVersion", "1.1.6");
        params.put("hostType", PluginHostType.getHostType(context).name());
        params.put("hostPackage", context.getPackageName());
        params.put("hostVersion", EnvironmentUtils.getHostVersion());
        params.put("deviceName", Build.MODEL);
        params.put("deviceVersion", Build.VERSION.RELEASE);
        params.put("deviceId", DeviceIdHelper.getDeviceId(context));
        params.put("language", "ZH");
    }

    public HashMap<String, String> getParams(Context context) {
        // Defaults are filled only while the map is empty, which is on the first call. The context
        // from that call therefore decides hostType, hostPackage and deviceId for the rest of the
        // process.
        if (params.isEmpty()) {
            fillDefaults(context);
        }
        Location location = EnvironmentUtils.getLocation();
        // With no location, the previous lat, lng and code stay in the map. They are absent only
        // until a location is first seen.
        if (null != location) {
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("lng", String.valueOf(location.getLongitude()));
            params.put("code", location.getCode());
        }
        String netType = WalletUtils.getNetworkType(context);
        params.put("netType", netType);

        return params;
    }
}
