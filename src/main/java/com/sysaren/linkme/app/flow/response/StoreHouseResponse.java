/*
 * Holds the storehouse answer, whose totalFlow keeps its unit suffix; isOK matches "200" only.
 */
package com.sysaren.linkme.app.flow.response;

/**
 * 流量库存接口返回.
 */
public class StoreHouseResponse {
    public String code;
    public String msg;
    public Data data;

    public boolean isOK() {
        return "200".equals(code);
    }

    /**
     * Logs only the amount, and prints null when data is missing instead of throwing.
     */
    @Override
    public String toString() {
        return "StoreHouseResponse{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", totalFlow='" + (data == null ? null : data.totalFlow) + '\'' +
                '}';
    }

    public static class Data {
        /** 库存流量，以 "M" 或 "G" 结尾，如 "20M" */
        public String totalFlow;
    }
}
