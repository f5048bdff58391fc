/*
 * Holds the parsed order-state answer. Code "200" means success and "602" an expired session; both
 * are compared as strings, so a null code matches neither. Data carries the order's amount,
 * status, number and failure code.
 */
package com.sysaren.linkme.app.flow.response;

/**
 * 购买流量（订单）状态接口返回.
 */
public class BuyFlowStateResponse {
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
        /** 充值流量，如 "500.00M" */
        public String obtainFlow;
        /** SUCCESS / UN_REQUEST / OBTAINING / FAILED */
        public String status;
        /** "1"：月末40分钟 */
        public String isMonthEnd;
        /** 订单号 */
        public String transNo;
        /** 领取失败的错误码 */
        public String obtainCode;
    }
}
