/*
 * Describes a POST call to PAWifiConfig.getVpnChangeNodeUrl() whose reply is parsed as
 * FDNSwitchResponse. It carries ten string fields. Most are session, signing and device values
 * shared with the activation request, and packageName, ip and errorCode are added to them. All ten
 * start as null.
 */
package com.sysaren.linkme.app.flow.request.vpn;

import com.sysaren.linkme.app.flow.response.vpn.FDNSwitchResponse;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class FDNSwitchRequest extends PARequest<FDNSwitchResponse> {
    public FDNSwitchRequest(IRequestCallBack<FDNSwitchResponse> callBack) {
        super(FDNSwitchResponse.class, callBack);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getVpnChangeNodeUrl();
    }

    /*
     * 请求参数
     */
    @RequestParameter
    public String jsessionid;
    @RequestParameter
    public String nonce;
    @RequestParameter
    public String signature;
    @RequestParameter
    public String deviceId;
    @RequestParameter
    public String imsi;
    @RequestParameter
    public String fingerPrint;
    @RequestParameter
    public String packageName;
    @RequestParameter
    public String ip;
    @RequestParameter
    public String timestamp;
    /**
     * errorCode is held as a String like every other field here, so a numeric code has to be
     * converted to text before it is assigned.
     */
    @RequestParameter
    public String errorCode;
}
