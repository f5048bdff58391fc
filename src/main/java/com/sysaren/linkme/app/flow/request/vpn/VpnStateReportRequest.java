/*
 * Describes a POST call to AppUrlConfig.getVpnUseUpUrl() whose reply is parsed as
 * VpnStateReportResponse. A caller fills packageName and uid, and may overwrite status. The
 * constructor takes an untyped IRequestCallBack.
 */
package com.sysaren.linkme.app.flow.request.vpn;

import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.vpn.VpnStateReportResponse;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class VpnStateReportRequest extends PARequest<VpnStateReportResponse> {
    public VpnStateReportRequest(IRequestCallBack callBack) {
        super(VpnStateReportResponse.class,callBack);
    }

    /*
    *  请求参数
    */
    @RequestParameter
    public String packageName;
    /**
     * status starts as the string "0" on every new instance, so it is never null unless a caller
     * assigns null.
     */
    @RequestParameter
    public String status="0";
    @RequestParameter
    public String uid;

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return AppUrlConfig.getVpnUseUpUrl();
    }
}
