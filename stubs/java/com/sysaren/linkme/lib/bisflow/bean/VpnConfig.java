/** Stand-in for the host's VPN SDK bundle (lib.bisflow.bean.VpnConfig): the settings the app hands to the VPN service with the auth data. */
package com.sysaren.linkme.lib.bisflow.bean;

import com.sysaren.linkme.immutable.Environment;

/**
 * VPN 配置
 */
public class VpnConfig {
    private String checkNetUrl;
    private String openid;
    private String phoneNum;
    private Environment env;
    private String uid;
    private String diff;
    private String carrier;
    private String deviceId;
    private String uploadInterval;
    private String udpLimit;
    private double lat;
    private double lng;
    private String version;
    private boolean openZhuge;

    public void setCheckNetUrl(String checkNetUrl) {
        this.checkNetUrl = checkNetUrl;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setEnv(Environment env) {
        this.env = env;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDiff(String diff) {
        this.diff = diff;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUploadInterval(String uploadInterval) {
        this.uploadInterval = uploadInterval;
    }

    public void setUdpLimit(String udpLimit) {
        this.udpLimit = udpLimit;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setOpenZhuge(boolean openZhuge) {
        this.openZhuge = openZhuge;
    }

    @Override
    public String toString() {
        return "VpnConfig{env=" + env + ", openid=" + openid + ", phoneNum=" + phoneNum + ", uid=" + uid
                + ", carrier=" + carrier + ", deviceId=" + deviceId + ", uploadInterval=" + uploadInterval
                + ", udpLimit=" + udpLimit + ", checkNetUrl=" + checkNetUrl + ", diff=" + diff
                + ", lat=" + lat + ", lng=" + lng + ", version=" + version + ", openZhuge=" + openZhuge + "}";
    }
}
