/*
 * Holds the node-switch answer. AuthData repeats the node and credential fields of an AuthResponse
 * order as plain strings, without protocol type, package name or app tag.
 */
package com.sysaren.linkme.app.flow.response.vpn;

/**
 * 切换节点接口返回：新节点的鉴权数据.
 */
public class FDNSwitchResponse {
    public String code;
    public String msg;
    public AuthData data;

    public static class AuthData {
        public String ip;
        public String port;
        public String dns;
        public String authKey;
        public String areas;
        public String cpOrderNo;
        public String token;
        public String flowCurrent;
        public String flowLimit;
        public String orderPlatform;
        public String baseTimeStamp;
    }
}
