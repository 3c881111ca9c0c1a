package com.telvovia.simpleblast.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.collection.LruCache;

public class MemoryCache{
    private LruCache<String, Bitmap> mMemoryCache;

    Cache mCache;

    public MemoryCache(Context context) {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/6th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 6;
        Log.d("LRUCache", "max memory " + maxMemory + " cache size " + cacheSize);

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes.
                return bitmap.getByteCount() / 1024;
            }
        };

        mCache = new Cache(context);
    }

    /**
     * Returns the live cache; callers using it directly bypass the lock in addBitmapToMemoryCache.
     */
    public LruCache<String, Bitmap> getCache(){
        return mMemoryCache;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The lock makes the check and the put one step for callers of this method. An existing
        // entry for the key is kept, not replaced.
        synchronized (mMemoryCache) {

            if (mMemoryCache.get(key) == null) {
                mMemoryCache.put(key, bitmap);

            }

        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public Bitmap removeBitmapFromMemCache(String key) {
        return mMemoryCache.remove(key);
    }

    /***
     * Clear the LruCache
     */
    public void clearCache(){
        mMemoryCache.evictAll();
    }
}
