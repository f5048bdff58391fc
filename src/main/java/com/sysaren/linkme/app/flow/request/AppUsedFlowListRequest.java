/*
 * Describes a POST call to the address from PAWifiConfig.getAppUsedFlowUrl(), with the reply
 * parsed as AppUsedFlowListResponse. The constructor hands that class and the caller's typed
 * callback to PARequest, and the four annotated fields carry the values.
 */
package com.sysaren.linkme.app.flow.request;

import com.sysaren.linkme.app.flow.response.AppUsedFlowListResponse;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class AppUsedFlowListRequest extends PARequest<AppUsedFlowListResponse> {
    public AppUsedFlowListRequest(IRequestCallBack<AppUsedFlowListResponse> callBack) {
        super(AppUsedFlowListResponse.class, callBack);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getAppUsedFlowUrl();
    }

    /*
     * 请求参数
     * */
    @RequestParameter
    public String nonce;
    /**
     * nonce, openId, signature and timestamp are the same four fields NeedJumpServiceRequest
     * declares, and all of them start as null.
     */
    @RequestParameter
    public String openId;
    @RequestParameter
    public String signature;
    @RequestParameter
    public String timestamp;
}
