/** Stand-in for the host's VPN SDK bundle (lib.bisflow.net.vpn.QueryVpnStateResponse): the JSON answer of the VPN state query. */
package com.sysaren.linkme.lib.bisflow.net.vpn;

/**
 * VPN 使用状态查询结果
 */
public class QueryVpnStateResponse {
    public String code;
    public String msg;
    public Data data;

    public static class Data {
        /** 账户最后上报的状态，未上报为 "0" */
        public String status;
        /** 已用流量（MB） */
        public String usedFlow;
    }
}
