/** Stand-in for the host's immutable base library (immutable.utils.NetUtil): the network state from ConnectivityManager. */
package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public final class NetUtil {

    private NetUtil() {
    }

    /** 网络状态：0 未连接，1 WiFi，2 移动网络（与 ApkMgr 的取值一致） */
    public static int getNetworkState(Context context) {
        NetworkInfo info = AppUtil.activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
