/*
 * Declares no methods; it is an empty model contract.
 */
package com.sysaren.linkme.app.flow.uiflow.m;

public interface IFlowCmsModel {
}
