/*
 * Describes a POST call to PAWifiConfig.getCheckUserNeedJump() whose reply is parsed as
 * NeedJumpServiceResponse. Its four annotated fields, nonce, openId, signature and timestamp,
 * match AppUsedFlowListRequest. Only the address and the reply type differ between the two, so a
 * caller fills them the same way.
 */
package com.sysaren.linkme.app.flow.request;

import com.sysaren.linkme.app.flow.response.NeedJumpServiceResponse;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class NeedJumpServiceRequest extends PARequest<NeedJumpServiceResponse> {
    public NeedJumpServiceRequest(IRequestCallBack<NeedJumpServiceResponse> callBack) {
        super(NeedJumpServiceResponse.class, callBack);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getCheckUserNeedJump();
    }

    /*
     * 请求参数
     */
    @RequestParameter
    public String nonce;
    @RequestParameter
    public String openId;
    @RequestParameter
    public String signature;
    @RequestParameter
    public String timestamp;
}
