/*
 * Holds the VPN auth answer. Each JsonBean in data.json is one order with its own code, node
 * address, credentials and flow counters, all kept as strings.
 */
package com.sysaren.linkme.app.flow.response.vpn;

import java.util.ArrayList;

/**
 * VPN鉴权接口返回：一组或两组订单的鉴权数据.
 */
public class AuthResponse {
    public String code;
    public String msg;
    public DataBean data;

    /**
     * Prints only code, msg and the order count, with 0 when data or its list is null, so tokens
     * and keys stay out of the log text.
     */
    @Override
    public String toString() {
        return "AuthResponse{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", orders=" + (data == null || data.json == null ? 0 : data.json.size()) +
                '}';
    }

    public static class DataBean {
        public ArrayList<JsonBean> json;

        /**
         * 一个订单的鉴权结果与节点数据.
         */
        public static class JsonBean {
            /**
             * Per-order code and msg, separate from the answer's outer code and msg.
             */
            public String code;
            public String msg;
            /** socks5 / fdn */
            public String protocolType;
            /** 订单平台，如 "21-CN" */
            public String orderPlatform;
            public String ip;
            public String port;
            public String dns;
            public String packageName;
            public String appTag;
            public String authKey;
            public String areas;
            public String cpOrderNo;
            public String token;
            /** 已用流量 */
            public String flowCurrent;
            /** 流量上限 */
            public String flowLimit;
            public String baseTimeStamp;
        }
    }
}
