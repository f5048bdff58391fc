/** Stand-in for the host's VPN SDK bundle (lib.bisflow.net.vpn.VpnStateReportResponse): the JSON answer of the VPN state report. */
package com.sysaren.linkme.lib.bisflow.net.vpn;

/**
 * VPN 状态上报结果
 */
public class VpnStateReportResponse {
    public String code;
    public String msg;
}
