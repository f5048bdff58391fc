package com.sysaren.linkme.app.flow.uiflow.v;

/**
 * Declares no methods; it is an empty view contract.
 */
public interface IFlowCmsView {
}
