/**
 * Stand-in for the host's shared widget bundle (lib.widget): the toast helper, an
 * android.widget.Toast of the given text.
 */
package com.sysaren.linkme.lib.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void toast(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
