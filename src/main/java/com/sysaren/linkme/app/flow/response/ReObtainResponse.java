/*
 * Holds the re-obtain answer: isOK for code "200", expire for "602", and msg() for the raw
 * message.
 */
package com.sysaren.linkme.app.flow.response;

/**
 * 重新领取流量接口返回.
 */
public class ReObtainResponse {
    public String code;
    public String msg;

    public boolean isOK() {
        return "200".equals(code);
    }

    /**
     * 登录凭证过期
     */
    public boolean expire() {
        return "602".equals(code);
    }

    public String msg() {
        return msg;
    }
}
