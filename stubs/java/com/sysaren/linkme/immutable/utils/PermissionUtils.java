/** Stand-in for the host's immutable base library (immutable.utils.PermissionUtils): whether the app holds runtime permissions. */
package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限工具
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** 是否已获得全部权限 */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
