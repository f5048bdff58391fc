/** Stand-in for the host's transfer library (lib.trans): the task status callback. */
package com.sysaren.linkme.lib.trans;

import com.sysaren.linkme.lib.trans.entity.TransNode;

/**
 * 下载状态回调, 在主线程调用; node 为该时刻任务状态的副本
 */
public interface TransCallback {

    void onTrans(TransNode node);
}
