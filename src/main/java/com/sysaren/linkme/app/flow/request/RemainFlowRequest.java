/*
 * Describes a POST call to the address from PAWifiConfig.getFlowStateUrl() whose reply is parsed
 * as RemainFlowResponse. The three annotated fields, jsessionid, deviceType and vpnType, start as
 * null. The caller's typed callback goes to PARequest through the constructor together with the
 * reply class.
 */
package com.sysaren.linkme.app.flow.request;

import com.sysaren.linkme.app.flow.response.RemainFlowResponse;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class RemainFlowRequest extends PARequest<RemainFlowResponse> {
    public RemainFlowRequest(IRequestCallBack<RemainFlowResponse> callBack) {
        super(RemainFlowResponse.class, callBack);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getFlowStateUrl();
    }

    /*
     * 请求参数
     * */
    @RequestParameter
    public String jsessionid;

    @RequestParameter
    public String deviceType;

    @RequestParameter
    public String vpnType;

    @Override
    public String toString() {
        // Output has the form RemainFlowRequest{jsessionid='s1', deviceType='d'}, built from just
        // those two fields in that order.
        return "RemainFlowRequest{" +
                "jsessionid='" + jsessionid + '\'' +
                ", deviceType='" + deviceType + '\'' +
                '}';
    }
}
