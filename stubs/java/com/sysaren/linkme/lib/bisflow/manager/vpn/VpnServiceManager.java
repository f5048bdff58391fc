/** Stand-in for the host's VPN SDK bundle (lib.bisflow.manager.vpn.VpnServiceManager): the store of the auth data the app hands to the VPN service. */
package com.sysaren.linkme.lib.bisflow.manager.vpn;

import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * VPN 鉴权数据仓库：按订单平台（没有时按 ip）保存，另记最后一次交给 VPN 的数据
 */
public class VpnServiceManager {
    private static final VpnServiceManager INSTANCE = new VpnServiceManager();

    private final Map<String, VpnAuthData> authData = new LinkedHashMap<>();
    private VpnAuthData current;

    private VpnServiceManager() {
    }

    public static VpnServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the data and makes it the current one. Data already stored keeps its slot, so
     * updating entries while iterating getAllAuthData() is safe.
     */
    public synchronized void putAuthData(VpnAuthData data) {
        current = data;
        if (data == null || authData.containsValue(data)) {
            return;
        }
        String key = data.getOrderPlatform() != null ? data.getOrderPlatform() : String.valueOf(data.getIp());
        authData.put(key, data);
    }

    /** 最后一次交给 VPN 的数据；没有时为 null */
    public synchronized VpnAuthData getCurrentAuthData() {
        return current;
    }

    public synchronized Map<String, VpnAuthData> getAllAuthData() {
        return authData;
    }

    /** 清除全部鉴权数据 */
    public synchronized void removeAuthData() {
        authData.clear();
        current = null;
    }
}
