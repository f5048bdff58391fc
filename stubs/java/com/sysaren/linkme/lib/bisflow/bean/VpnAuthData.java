/** Stand-in for the host's VPN SDK bundle (lib.bisflow.bean.VpnAuthData): one order's auth data handed to the VPN service. */
package com.sysaren.linkme.lib.bisflow.bean;

import java.util.List;

/**
 * VPN 鉴权数据
 */
public class VpnAuthData {
    private String ip;
    private String packageName;
    private String dns;
    private String appTag;
    private String authKey;
    private String areas;
    private String cpOrderNo;
    private String flowCurrent;
    private String port;
    private String token;
    private String flowLimit;
    private String orderPlatform;
    private String baseTimeStamp;
    private String protocolType;
    private List<String> passList;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setAppTag(String appTag) {
        this.appTag = appTag;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setAreas(String areas) {
        this.areas = areas;
    }

    public void setCpOrderNo(String cpOrderNo) {
        this.cpOrderNo = cpOrderNo;
    }

    public String getFlowCurrent() {
        return flowCurrent;
    }

    public void setFlowCurrent(String flowCurrent) {
        this.flowCurrent = flowCurrent;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFlowLimit() {
        return flowLimit;
    }

    public void setFlowLimit(String flowLimit) {
        this.flowLimit = flowLimit;
    }

    public String getOrderPlatform() {
        return orderPlatform;
    }

    public void setOrderPlatform(String orderPlatform) {
        this.orderPlatform = orderPlatform;
    }

    public void setBaseTimeStamp(String baseTimeStamp) {
        this.baseTimeStamp = baseTimeStamp;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    /** 走 VPN 的应用包名（供检查） */
    public List<String> getPassList() {
        return passList;
    }

    public void setPassList(List<String> passList) {
        this.passList = passList;
    }

    @Override
    public String toString() {
        return "VpnAuthData{ip=" + ip + ", port=" + port + ", packageName=" + packageName
                + ", orderPlatform=" + orderPlatform + ", protocolType=" + protocolType
                + ", flowLimit=" + flowLimit + ", flowCurrent=" + flowCurrent
                + ", passList=" + passList + "}";
    }
}
