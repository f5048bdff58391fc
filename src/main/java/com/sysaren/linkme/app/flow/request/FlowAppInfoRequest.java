/*
 * Describes a POST call to PAWifiConfig.getFlowAppInfoUrl() answered with FlowAppInfoResponse. The
 * only annotated field is timestamp, and unlike most requests here it sends no jsessionid.
 * AppBlackListRequest expects the same reply class from a different address.
 */
package com.sysaren.linkme.app.flow.request;

import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class FlowAppInfoRequest extends PARequest<FlowAppInfoResponse> {
    public FlowAppInfoRequest(IRequestCallBack<FlowAppInfoResponse> callBack) {
        super(FlowAppInfoResponse.class, callBack);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getFlowAppInfoUrl();
    }

    /*
     * 请求参数
     */
    @RequestParameter
    public String timestamp;
}
