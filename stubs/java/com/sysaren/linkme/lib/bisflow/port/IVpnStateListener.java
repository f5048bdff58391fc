/** Stand-in for the host's VPN SDK bundle (lib.bisflow.port.IVpnStateListener): what the VPN service reports to the app. */
package com.sysaren.linkme.lib.bisflow.port;

/**
 * VPN 状态监听
 */
public interface IVpnStateListener {

    /** 节点状态（节点错误码与说明） */
    void onNodeStateChange(int code, String msg);

    /** VPN 状态：20008 启动中，20009 启动成功，20010 停止中，20011 已停止 */
    void onVpnStateChange(int code, String msg);
}
