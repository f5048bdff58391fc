/** Stand-in for the host's immutable base library (immutable.log.Lg): the app log, written to android.util.Log. */
package com.sysaren.linkme.immutable.log;

import android.util.Log;

/**
 * 日志
 */
public final class Lg {
    private static final String TAG = "linkme";

    private Lg() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(Throwable t) {
        Log.w(TAG, t);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
