/** Stand-in for the host's immutable base library (immutable.utils.BaseUtil): version name and network availability from Android's services. */
package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;

/**
 * 基础工具
 */
public final class BaseUtil {

    private BaseUtil() {
    }

    /** 本应用的版本名；读不到时为 "" */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 是否有可用网络 */
    public static boolean isNetAvailable(Context context) {
        NetworkInfo info = AppUtil.activeNetwork(context);
        return info != null && info.isConnected();
    }
}
