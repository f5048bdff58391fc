/** Stand-in for the host's immutable base library (immutable.utils.UiUtil): dp conversion, visibility and double-click guard. */
package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

/**
 * 界面工具
 */
public final class UiUtil {
    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime = -FAST_CLICK_MS;

    private UiUtil() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 仅在可见性不同时设置 */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /** 距上次点击不到 500 毫秒时为 true（SystemClock.elapsedRealtime） */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
