/*
 * Describes a POST call to PAWifiConfig.getVpnActivationUrl() whose reply is parsed as
 * FDNActivationResponse. Its seven parameter fields have the same names as those of AuthRequest,
 * but this class reads its address from PAWifiConfig and takes a typed callback. Every field
 * starts as null, so a caller sets each value it needs before the call.
 */
package com.sysaren.linkme.app.flow.request.vpn;

import com.sysaren.linkme.app.flow.response.vpn.FDNActivationResponse;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class FDNActivationRequest extends PARequest<FDNActivationResponse> {
    public FDNActivationRequest(IRequestCallBack<FDNActivationResponse> callBack) {
        super(FDNActivationResponse.class, callBack);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getVpnActivationUrl();
    }

    /*
     * 请求参数
     * */
    @RequestParameter
    public String jsessionid;
    @RequestParameter
    public String nonce;
    @RequestParameter
    public String signature;
    @RequestParameter
    public String timestamp;
    @RequestParameter
    public String imsi;
    @RequestParameter
    public String json;
    @RequestParameter
    public String deviceId;
}
