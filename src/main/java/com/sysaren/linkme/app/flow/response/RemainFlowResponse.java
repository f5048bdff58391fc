/*
 * Holds the remaining-flow answer. isOK matches "200" and expire matches "602", and a null code
 * matches neither. Data keeps the monthly amounts as strings, so callers must parse them, along
 * with redirect notices and URLs.
 */
package com.sysaren.linkme.app.flow.response;

/**
 * 剩余流量接口返回.
 */
public class RemainFlowResponse {
    public String code;
    public String msg;
    public Data data;

    public boolean isOK() {
        return "200".equals(code);
    }

    /**
     * 登录凭证过期
     */
    public boolean expire() {
        return "602".equals(code);
    }

    public static class Data {
        /** 本月剩余流量（MB） */
        public String remainingFlow;
        /** 本月总流量（MB） */
        public String totalFlow;
        /** 是否有领取记录 */
        public boolean obtainRecordExist;
        public String dxFlowUsedUpRedirectNotice;
        public String dxFlowUsedUpRedirectUrl;
        public String dxNotObtainRedirectNotice;
        public String dxNotObtainRedirectUrl;
    }
}
