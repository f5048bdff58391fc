/** Stand-in for the host's VPN SDK bundle (lib.bisflow.utils.AppUtils): SIM, WiFi, mobile-data and carrier checks from Android's telephony, WiFi and connectivity services, and the VPN type the app asks for. */
package com.sysaren.linkme.lib.bisflow.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.sysaren.linkme.immutable.utils.AppUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK 工具
 */
public final class AppUtils {
    /** 本 SDK 的版本 */
    private static final String SDK_VERSION = "1.0";

    private AppUtils() {
    }

    /** 号码所属运营商："YD"、"LT"、"DX"，无法识别为 ""（与 immutable AppUtil 相同） */
    public static String getProvider(String mobile) {
        return AppUtil.getProvider(mobile);
    }

    /** 是否插有 SIM 卡 */
    public static boolean getHasSIM(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (tm == null) {
                return false;
            }
            int simState = tm.getSimState();
            return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** WiFi 开关是否打开 */
    public static boolean isWiFiSwitchOpen(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            return wm != null && wm.isWifiEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** 打开或关闭 WiFi，成功时为 true */
    public static boolean setWiFiState(Context context, boolean enabled) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            return wm != null && wm.setWifiEnabled(enabled);
        } catch (SecurityException e) {
            return false;
        }
    }

    /** 移动网络是否已连接 */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** 当前移动网络的接入点是否为 WAP 类型（cmwap、uniwap、ctwap ...） */
    public static boolean isWap(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return false;
            }
            String apn = info.getExtraInfo();
            return apn != null && apn.toLowerCase().contains("wap");
        } catch (SecurityException e) {
            return false;
        }
    }

    /** SIM 卡运营商与号码运营商都能识别且不同时为 true */
    public static boolean isUnSameProvider(Context context, String mobile) {
        String simProvider = AppUtil.getProvidersName(context);
        String numberProvider = getProvider(mobile);
        return !simProvider.isEmpty() && !numberProvider.isEmpty() && !simProvider.equals(numberProvider);
    }

    /** VPN 类型：1 "socks5"，2 "fdn"，3 "fdn_udp"，其他 "" */
    public static String getVpnType(int type) {
        switch (type) {
            case 1:
                return "socks5";
            case 2:
                return "fdn";
            case 3:
                return "fdn_udp";
            default:
                return "";
        }
    }

    /** 本机申请该类型 VPN 的鉴权信息（JSON），例如 {"vpnType":"fdn","sdk":"1.0","os":"android",...} */
    public static String getVpnAuthJson(int type) {
        Map<String, String> json = new LinkedHashMap<>();
        json.put("vpnType", getVpnType(type));
        json.put("sdk", SDK_VERSION);
        json.put("os", "android");
        json.put("osVersion", Build.VERSION.RELEASE);
        json.put("model", Build.MODEL);
        return new Gson().toJson(json);
    }
}
