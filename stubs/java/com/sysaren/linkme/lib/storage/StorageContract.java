/** Stand-in for the host's shared storage library (lib.storage): the implementation behind ILibStorageContract. */
package com.sysaren.linkme.lib.storage;

import android.content.Context;

/**
 * 存储库实现, 绑定一个应用 Context
 */
class StorageContract implements ILibStorageContract {
    final Context context;
    private final StorageUtils storageUtils = new StorageUtils();
    private FixCache fixCache;
    private ImageCacheManager imageCacheManager;

    StorageContract(Context context) {
        this.context = context;
    }

    @Override
    public ISharedPreference getSharedPreference(Context context, String name) {
        return new SharedPreference(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    @Override
    public StorageUtils getStorageUtils() {
        return storageUtils;
    }

    @Override
    public synchronized FixCache getFixCache() {
        if (fixCache == null) {
            fixCache = new FixCache(storageUtils.getCacheDirectory(context));
        }
        return fixCache;
    }

    @Override
    public synchronized ImageCacheManager getImageCacheManager() {
        if (imageCacheManager == null) {
            imageCacheManager = new ImageCacheManager(context);
        }
        return imageCacheManager;
    }

    /** Stops the image request queue of a replaced instance. */
    synchronized void release() {
        if (imageCacheManager != null) {
            imageCacheManager.stop();
        }
    }
}
