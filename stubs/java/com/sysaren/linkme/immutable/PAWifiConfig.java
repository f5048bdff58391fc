/** Stand-in for the host's immutable base library (immutable.PAWifiConfig): the flow backend's URLs, built on the setting linkme.server. */
package com.sysaren.linkme.immutable;

import com.sysaren.linkme.stubs.Settings;

/**
 * 流量业务的服务端地址
 */
public final class PAWifiConfig {

    private PAWifiConfig() {
    }

    private static String url(String path) {
        return Settings.server() + path;
    }

    /** 剩余流量 */
    public static String getFlowStateUrl() {
        return url("/flow/remain");
    }

    /** 订单状态 */
    public static String getBuyFlowStateUrl() {
        return url("/flow/order/state");
    }

    /** 重新领取 */
    public static String getReObtainUrl() {
        return url("/flow/order/reobtain");
    }

    /** 流量仓库 */
    public static String getStoreHouse() {
        return url("/flow/storehouse");
    }

    /** 免流应用列表 */
    public static String getFlowAppInfoUrl() {
        return url("/flow/app/list");
    }

    /** 应用黑名单 */
    public static String getAppBlackListUrl() {
        return url("/flow/app/blacklist");
    }

    /** 应用流量使用排行 */
    public static String getAppUsedFlowUrl() {
        return url("/flow/app/used");
    }

    /** 是否需要跳转服务页 */
    public static String getCheckUserNeedJump() {
        return url("/flow/needjump");
    }

    /** 设备激活 */
    public static String getVpnActivationUrl() {
        return url("/vpn/activate");
    }

    /** 切换节点 */
    public static String getVpnChangeNodeUrl() {
        return url("/vpn/switch");
    }

    /** 购买流量页 */
    public static String getBuyFlowUrl() {
        return url("/h5/buy");
    }

    /** 流量明细页 */
    public static String getFlowDetailsUrl() {
        return url("/h5/detail");
    }

    /** 流量仓库页 */
    public static String getFlowStroeH5Url() {
        return url("/h5/store");
    }

    /** 领取记录页 */
    public static String getFlowTakeRecordsUrl() {
        return url("/h5/obtain-records");
    }

    /** 使用记录页 */
    public static String getFlowUseRecordsUrl() {
        return url("/h5/use-records");
    }

    /** 帮助页 */
    public static String getHelpUrl() {
        return url("/h5/help");
    }

    /** 使用须知页 */
    public static String getUseNoticeUrl() {
        return url("/h5/notice");
    }

    /** 常见问题页 */
    public static String getVpnQaUrl() {
        return url("/h5/qa");
    }

    /** 客户端指纹（不是地址） */
    public static String getFreeVPNFlowFingerPrintGlobal() {
        return Settings.get("linkme.fingerprint");
    }

    public static boolean isStg() {
        return "stg".equals(Settings.get("linkme.env"));
    }
}
