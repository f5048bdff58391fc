/** Stand-in for the host's shared storage library (lib.storage): the fixed-key cache, kept in memory and in one file per key. */
package com.sysaren.linkme.lib.storage;

import android.util.Log;

import com.sysaren.linkme.lib.storage.entity.CacheKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * 固定键缓存: 内存 + 磁盘 (缓存目录下 fixcache/键名)
 */
public class FixCache {
    private final File dir;
    private final Map<CacheKey, String> memory = new EnumMap<>(CacheKey.class);

    FixCache(File cacheDir) {
        this.dir = new File(cacheDir, "fixcache");
    }

    public synchronized void putStringToMemoryDisk(CacheKey key, String value) {
        memory.put(key, value);
        File file = new File(dir, key.name());
        if (value == null) {
            file.delete();
            return;
        }
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w("storage", "cache write failed: " + file, e);
        }
    }

    /** The value from memory, else from its file; null when never stored. */
    public synchronized String getStringFromMemoryDisk(CacheKey key) {
        if (memory.containsKey(key)) {
            return memory.get(key);
        }
        File file = new File(dir, key.name());
        String value = null;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                value = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                Log.w("storage", "cache read failed: " + file, e);
            }
        }
        memory.put(key, value);
        return value;
    }
}
