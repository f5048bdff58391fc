/*
 * Holds the parsed answer of the per-app used-flow request; isOK treats only code "200" as
 * success, so a null code fails.
 */
package com.sysaren.linkme.app.flow.response;

import com.sysaren.linkme.app.flow.ui.model.AppFlowListItem;

import java.util.List;

/**
 * 应用使用流量列表接口返回.
 */
public class AppUsedFlowListResponse {
    public String code;
    public String msg;
    /** 每个应用的包名与已用免流流量（字节） */
    public List<AppFlowListItem> freeFlowList;

    public boolean isOK() {
        return "200".equals(code);
    }
}
