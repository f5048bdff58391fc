/*
 * Declares Observable sources for the buy-flow state, remaining flow and store house queries, plus
 * a re-obtain request taking a flowSwitch string. Each emits its own response type.
 */
package com.sysaren.linkme.app.flow.uiflow.m;

import com.sysaren.linkme.app.flow.response.BuyFlowStateResponse;
import com.sysaren.linkme.app.flow.response.ReObtainResponse;
import com.sysaren.linkme.app.flow.response.RemainFlowResponse;
import com.sysaren.linkme.app.flow.response.StoreHouseResponse;

import rx.Observable;

public interface IFlowQueryModel {
    public Observable<BuyFlowStateResponse> queryBuyFlowState();

    public Observable<RemainFlowResponse> queryRemainFlow();

    public Observable<StoreHouseResponse> queryStoreHouse();

    public Observable<ReObtainResponse> doReObtain(String flowSwitch);
}
