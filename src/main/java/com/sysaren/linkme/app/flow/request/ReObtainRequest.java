/*
 * Describes a POST call to PAWifiConfig.getReObtainUrl() whose reply is parsed as
 * ReObtainResponse. It carries six string fields: the session id, imsi, transNo, fingerPrint,
 * deviceType and deviceId. All of them stay null until a caller assigns them, and the typed
 * callback passed to the constructor receives the parsed reply.
 */
package com.sysaren.linkme.app.flow.request;

import com.sysaren.linkme.app.flow.response.ReObtainResponse;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class ReObtainRequest extends PARequest<ReObtainResponse> {
    public ReObtainRequest(IRequestCallBack<ReObtainResponse> callBack) {
        super(ReObtainResponse.class, callBack);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getReObtainUrl();
    }

    @RequestParameter
    public String jsessionid;

    @RequestParameter
    public String imsi;

    @RequestParameter
    public String transNo;

    @RequestParameter
    public String fingerPrint;

    @RequestParameter
    public String deviceType;

    @RequestParameter
    public String deviceId;

    @Override
    public String toString() {
        // Lists all six fields in declaration order, each quoted, for example
        // ReObtainRequest{jsessionid='s1', imsi='i', transNo='t', fingerPrint='f', deviceType='d',
        // deviceId='x'}. A field that was never set appears as 'null'.
        return "ReObtainRequest{" +
                "jsessionid='" + jsessionid + '\'' +
                ", imsi='" + imsi + '\'' +
                ", transNo='" + transNo + '\'' +
                ", fingerPrint='" + fingerPrint + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
