/*
 * Holds one process-wide LruCache of String-keyed objects, created on the first getInstance call;
 * clearCache empties it while holding a lock on the cache itself.
 */
package com.telbenex.launcher.theme.base.result.themelist;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * An cache for images.
 *
 */
public class ImageMemoryCache {
    private static ImageMemoryCache instance;
    private LruCache<String, Object> cache = null;

    private ImageMemoryCache() {
        int maxSize = 1024 * 1024; // 1MB
        cache = new LruCache<String, Object>(maxSize) {
            @Override
            protected int sizeOf(String key, Object value) {
                return sizeOfEntry(key, value);
            }

            protected int sizeOfEntry(String key, Object value) {
                if (value instanceof Bitmap) {
                    ((Bitmap) value).getByteCount();
                }
                return super.sizeOf(key, value);
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; every later call
     * returns that same object.
     */
    public static synchronized ImageMemoryCache getInstance(){
        if(instance == null){
            instance = new ImageMemoryCache();
        }
        return instance;
    }

    /**
     * Always returns true; the eviction runs while holding the cache's monitor.
     */
    public boolean clearCache(){
        synchronized(cache){
            cache.evictAll();
        }
        return true;
    }

}
