/** Stand-in for the host's upgrade library (lib.upgrade): the contract that asks the server for a newer version. */
package com.sysaren.linkme.lib.upgrade;

import android.content.Context;

/**
 * 升级库入口
 */
public interface IUpgradeContract {

    /**
     * Asks the server for the newest version on a background thread and calls the listener on the
     * main thread (VersionNode.success false when the request failed). host may be null.
     */
    void checkAppUpgradeManual(Context context, UpdateHostMgr.UpgradeListener listener, String host);

    class Factory {
        private static final IUpgradeContract INSTANCE = new UpdateHostMgr();

        public static IUpgradeContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
