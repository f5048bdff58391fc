/** Stand-in for the host's immutable base library (immutable.utils.FileUtils): deletes a file or a folder with its content. */
package com.sysaren.linkme.immutable.utils;

import java.io.File;

/**
 * 文件工具
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** 删除文件或整个目录，全部删除时为 true */
    public static boolean deleteFiles(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        boolean ok = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= deleteFiles(child);
            }
        }
        return file.delete() && ok;
    }
}
