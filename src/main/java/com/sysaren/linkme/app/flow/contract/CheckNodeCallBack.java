/*
 * Callback with one method for a passed check and one for a failed check.
 */
package com.sysaren.linkme.app.flow.contract;

public interface CheckNodeCallBack {

    /**
     * 节点检查成功
     */
    public void checkNetworkSuccess();


    /**
     * 节点失败
     */
    public void checkNetworkFail();
}
