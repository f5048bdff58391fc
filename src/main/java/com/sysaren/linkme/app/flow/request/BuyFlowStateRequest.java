/*
 * Describes a POST call to PAWifiConfig.getBuyFlowStateUrl() whose reply is parsed as
 * BuyFlowStateResponse. Callers set jsessionid and vpnType before the request is sent.
 */
package com.sysaren.linkme.app.flow.request;

import com.sysaren.linkme.app.flow.response.BuyFlowStateResponse;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class BuyFlowStateRequest extends PARequest<BuyFlowStateResponse> {
    public BuyFlowStateRequest(IRequestCallBack<BuyFlowStateResponse> callBack) {
        super(BuyFlowStateResponse.class, callBack);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getBuyFlowStateUrl();
    }

    @RequestParameter
    public String jsessionid;

    @RequestParameter
    public String vpnType;

    @Override
    public String toString() {
        // Prints both fields in declaration order, each in single quotes, for example
        // BuyFlowStateRequest{jsessionid='s1', vpnType='v'}. An unset field prints as 'null',
        // because string concatenation turns a null reference into "null".
        return "BuyFlowStateRequest{" +
                "jsessionid='" + jsessionid + '\'' +
                ", vpnType='" + vpnType + '\'' +
                '}';
    }
}
