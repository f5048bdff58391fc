/*
 * Argument-free success and failure callbacks for the order state, remaining flow, flow store and
 * re-obtain requests.
 */
package com.sysaren.linkme.app.flow.uiflow.v;

public interface IFlowQueryView {

    public void queryOrderStateSuccess();

    public void queryOrderStateFail();

    public void queryRemainFlowSuccess();

    public void queryRemainFlowFail();

    public void queryFlowStoreSuccess();

    public void queryFlowStoreFail();

    public void onReObtainSuccess();

    public void onReObtainFail();
}
