/*
 * Describes a POST call to PAWifiConfig.getStoreHouse() whose reply is parsed as
 * StoreHouseResponse. jsessionid is its single parameter field.
 */
package com.sysaren.linkme.app.flow.request;

import com.sysaren.linkme.app.flow.response.StoreHouseResponse;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class StoreHouseRequest extends PARequest<StoreHouseResponse> {
    public StoreHouseRequest(IRequestCallBack<StoreHouseResponse> callBack) {
        super(StoreHouseResponse.class, callBack);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return PAWifiConfig.getStoreHouse();
    }

    /*
     * 请求参数
     */
    @RequestParameter
    public String jsessionid;

    @Override
    public String toString() {
        // Produces StoreHouseRequest{jsessionid='s1'}, or jsessionid='null' when the field was
        // never assigned.
        return "StoreHouseRequest{" +
                "jsessionid='" + jsessionid + '\'' +
                '}';
    }
}
