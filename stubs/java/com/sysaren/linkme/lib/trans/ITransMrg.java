/** Stand-in for the host's transfer library (lib.trans): the download manager's interface. */
package com.sysaren.linkme.lib.trans;

import com.sysaren.linkme.lib.trans.entity.TransNode;

/**
 * 下载任务管理
 */
public interface ITransMrg {

    /** The task with this id, or null. */
    TransNode getTransNode(String id);

    /** Starts (or resumes) a task that is not waiting or running. */
    void start(String id);

    /** Stops a task; it becomes Paused. */
    void stop(String id);

    void setTransCallback(String id, TransCallback callback);

    /** Adds a task; start = start it now (a node built without cancleAutoActive starts anyway). */
    void add(TransNode node, TransCallback callback, boolean start);

    /** Cancels a task (Canceled) and forgets it; the partial file stays. */
    void remove(String id);

    TransCallback getTransCallback(String id);

    /** Stops a task to resume it later; it becomes Pending. */
    void hangupTask(String id);
}
