/*
 * Declares Observable sources for the full and black app lists. The cache variants emit the Data
 * part and the network variants emit the whole response.
 */
package com.sysaren.linkme.app.flow.uiflow.m;

import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;

import rx.Observable;

public interface IFlowAppModel {
    public Observable<FlowAppInfoResponse.Data> getAllAppWithCache();
    public Observable<FlowAppInfoResponse> getAllAppWithNet();

    public Observable<FlowAppInfoResponse.Data> getBlackAppListWithCache();
    public Observable<FlowAppInfoResponse> getBlackAppListWithNet();
}
