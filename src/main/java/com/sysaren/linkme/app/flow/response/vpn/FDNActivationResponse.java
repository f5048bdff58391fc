/*
 * Holds the device-activation answer: only its code and message.
 */
package com.sysaren.linkme.app.flow.response.vpn;

/**
 * 设备激活接口返回.
 */
public class FDNActivationResponse {
    public String code;
    public String msg;
}
