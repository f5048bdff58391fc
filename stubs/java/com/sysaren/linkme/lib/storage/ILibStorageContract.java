/** Stand-in for the host's shared storage library (lib.storage): the storage contract (preferences, cache directory, fixed cache, image loader). */
package com.sysaren.linkme.lib.storage;

import android.content.Context;

/**
 * 存储库入口
 */
public interface ILibStorageContract {

    ISharedPreference getSharedPreference(Context context, String name);

    StorageUtils getStorageUtils();

    FixCache getFixCache();

    ImageCacheManager getImageCacheManager();

    /**
     * Hands out one instance per application; a new application (e.g. the next Robolectric test)
     * gets a fresh one.
     */
    class Factory {
        private static StorageContract instance;

        public static synchronized ILibStorageContract getSingleInstance(Context context) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (instance == null || instance.context != app) {
                if (instance != null) {
                    instance.release();
                }
                instance = new StorageContract(app);
            }
            return instance;
        }
    }
}
