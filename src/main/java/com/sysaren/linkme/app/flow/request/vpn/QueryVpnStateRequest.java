/*
 * Describes a POST call to AppUrlConfig.getVpnUsedStateUrl() whose reply is parsed as
 * QueryVpnStateResponse from the lib.bisflow.net.vpn package. deviceType starts as "android" on
 * every new instance, so a caller normally sets only jsessionid. The constructor accepts an
 * untyped IRequestCallBack.
 */
package com.sysaren.linkme.app.flow.request.vpn;

import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.vpn.QueryVpnStateResponse;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class QueryVpnStateRequest extends PARequest<QueryVpnStateResponse> {
    public QueryVpnStateRequest(IRequestCallBack callBack) {
        super( QueryVpnStateResponse.class,callBack);
    }
    /*
     * 请求参数
     */
    @RequestParameter
    public String jsessionid;
    /*
     * 请求参数
     */
    @RequestParameter
    public String deviceType="android";

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return AppUrlConfig.getVpnUsedStateUrl();
    }
}
