/** Stand-in for the host's VPN SDK bundle (lib.bisflow.config.AppUrlConfig): the VPN backend's URLs, built on the setting linkme.server. */
package com.sysaren.linkme.lib.bisflow.config;

import com.sysaren.linkme.stubs.Settings;

/**
 * VPN 服务端地址
 */
public final class AppUrlConfig {

    private AppUrlConfig() {
    }

    /** VPN 鉴权 */
    public static String getVpnAuthUrl() {
        return Settings.server() + "/vpn/auth";
    }

    /** VPN 使用状态查询 */
    public static String getVpnUsedStateUrl() {
        return Settings.server() + "/vpn/state";
    }

    /** VPN 状态上报 */
    public static String getVpnUseUpUrl() {
        return Settings.server() + "/vpn/report";
    }
}
