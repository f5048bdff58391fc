/** Stand-in for the host's immutable base library (immutable.utils.DeviceUtil): device id, mobile-data settings and WiFi state from Android's services. */
package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 设备工具
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** 设备标识（ANDROID_ID）；读不到时为 "" */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** 打开移动网络设置页 */
    public static void handleOnOffMobileData(Context context) {
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 当前是否使用 WiFi 联网 */
    public static boolean isWiFiNetWork(Context context) {
        NetworkInfo info = AppUtil.activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
