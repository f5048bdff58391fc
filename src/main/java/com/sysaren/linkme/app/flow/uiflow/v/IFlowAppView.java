/*
 * Callbacks reporting, with no data, whether an app load succeeded or failed.
 */
package com.sysaren.linkme.app.flow.uiflow.v;

public interface IFlowAppView {
    public void onAppLoadSuccess();
    public void onAppLoadFail();
}
