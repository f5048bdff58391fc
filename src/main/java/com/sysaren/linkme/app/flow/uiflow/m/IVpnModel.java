/*
 * Declares Observable sources for authorising, activating and switching nodes. doSwitchNode passes
 * a node name, a description and an int operation type.
 */
package com.sysaren.linkme.app.flow.uiflow.m;

import com.sysaren.linkme.app.flow.response.vpn.AuthResponse;
import com.sysaren.linkme.app.flow.response.vpn.FDNActivationResponse;
import com.sysaren.linkme.app.flow.response.vpn.FDNSwitchResponse;

import rx.Observable;

public interface IVpnModel {
    public Observable<AuthResponse> doAuth();
    public Observable<FDNActivationResponse> doActivate();
    public Observable<FDNSwitchResponse> doSwitchNode(String nodeName, String nodeDesc, int optType);
}
