/** Stand-in for the host's shared storage library (lib.storage): storage directories. */
package com.sysaren.linkme.lib.storage;

import android.content.Context;

import java.io.File;

/**
 * 存储目录工具
 */
public class StorageUtils {

    /** The app's cache directory, created when missing. */
    public File getCacheDirectory(Context context) {
        File dir = context.getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
