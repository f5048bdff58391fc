/*
 * Describes a POST call whose address comes from AppUrlConfig.getVpnAuthUrl() rather than
 * PAWifiConfig, with the reply parsed as AuthResponse. The constructor takes IRequestCallBack
 * without a type argument, so the compiler does not tie the callback's type to AuthResponse. Its
 * seven fields match FDNActivationRequest by name.
 */
package com.sysaren.linkme.app.flow.request.vpn;

import com.sysaren.linkme.app.flow.response.vpn.AuthResponse;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class AuthRequest extends PARequest<AuthResponse> {
    public AuthRequest(IRequestCallBack callBack) {
        super(AuthResponse.class, callBack);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return AppUrlConfig.getVpnAuthUrl();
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
