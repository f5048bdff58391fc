/*
 * Holds the answer saying whether to jump to the service page; only code "200" passes isOK.
 */
package com.sysaren.linkme.app.flow.response;

/**
 * 是否需要跳转服务页接口返回.
 */
public class NeedJumpServiceResponse {
    public String code;
    public String msg;
    public Data data;

    public boolean isOK() {
        return "200".equals(code);
    }

    public static class Data {
        /** "Y"：需要跳转 */
        public String isJump;
    }
}
