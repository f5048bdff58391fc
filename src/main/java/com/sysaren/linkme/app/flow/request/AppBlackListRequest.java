/*
 * Describes one POST call whose address comes from PAWifiConfig.getAppBlackListUrl() and whose
 * reply is parsed as FlowAppInfoResponse, the same reply type FlowAppInfoRequest uses. Callers
 * pass a typed callback to the constructor and fill jsessionid, the only parameter field.
 */
package com.sysaren.linkme.app.flow.request;

import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class AppBlackListRequest extends PARequest<FlowAppInfoResponse> {
    public AppBlackListRequest(IRequestCallBack<FlowAppInfoResponse> callBack) {
        super(FlowAppInfoResponse.class, callBack);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getAppBlackListUrl();
    }

    /*
     * 请求参数
     * */
    @RequestParameter
    public String jsessionid;
}
