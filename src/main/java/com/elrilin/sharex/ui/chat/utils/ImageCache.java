/*
 * Keeps decoded chat thumbnails in one shared LRU map keyed by path. Its budget is counted in
 * bytes, and the least recently used bitmaps are dropped once their total passes that budget.
 */
package com.elrilin.sharex.ui.chat.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Chat thumbnails by path, using at most an eighth of the memory the app may take.
 */
public class ImageCache {
    private static ImageCache imageCache = null;
    private LruCache<String, Bitmap> cache;

    private ImageCache() {
        // The budget is in bytes, to match sizeOf: a 256 MB heap limit gives 32 MB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * This is synchronized so that two threads calling it at the same time cannot each create an
     * instance.
     */
    public static synchronized ImageCache getInstance() {
        if (imageCache == null) {
            imageCache = new ImageCache();
        }
        return imageCache;
    }

    public Bitmap put(String key, Bitmap value) {
        return cache.put(key, value);
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }
}
