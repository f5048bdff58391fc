/** Stand-in for the host's VPN SDK bundle (lib.bisflow.utils.DLog): the SDK's log, written to android.util.Log. */
package com.sysaren.linkme.lib.bisflow.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public final class DLog {
    private static final String TAG = "bisflow";

    private DLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
