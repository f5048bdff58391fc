/** Stand-in for the host's shared storage library (lib.storage): the image loader, handing on to Volley's ImageLoader with a memory cache. */
package com.sysaren.linkme.lib.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 图片加载 (Volley ImageLoader + LruCache)
 */
public class ImageCacheManager {
    private final RequestQueue queue;
    private final ImageLoader imageLoader;

    ImageCacheManager(Context context) {
        queue = Volley.newRequestQueue(context);
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /** Must be called on the main thread (Volley's rule); the listener is called there too. */
    public ImageLoader.ImageContainer getImage(String url, ImageLoader.ImageListener listener) {
        return imageLoader.get(url, listener);
    }

    void stop() {
        queue.stop();
    }
}
