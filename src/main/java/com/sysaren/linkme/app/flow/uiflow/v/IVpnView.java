/*
 * Argument-free success and failure callbacks for the authorisation, activation and node switch
 * steps.
 */
package com.sysaren.linkme.app.flow.uiflow.v;

public interface IVpnView {
    public void onAuthSuccess();
    public void onAuthFail();

    public void onActivateSuccess();
    public void onActivateFail();

    public void onSwitchNodeSuccess();
    public void onSwitchNodeFail();
}
