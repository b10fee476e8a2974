/*
 * Caches bitmaps within a byte budget of two bytes per screen pixel, so a 1080 × 1920 screen
 * allows 4,147,200 bytes.
 */
package com.norvinor.zhushou.util.network.downloads.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.norvinor.zhushou.util.display.DisplayUtils;

class LruMemoryCache<Key> {
    public void put(Key key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public Bitmap get(Key key) {
        return cache.get(key);
    }

    public Bitmap remove(Key key) {
        return cache.remove(key);
    }

    public boolean contains(Key key) {
        // Checks a snapshot copy, so this lookup does not change the entry's recency.
        return cache.snapshot().containsKey(key);
    }

    private final LruCache<Key, Bitmap> cache;

    public LruMemoryCache(Context context) {
        int maxMemory  = DisplayUtils.getScreenHeight(context) * DisplayUtils.getScreenWidth(context) * 2;
        cache = new LruCache<Key, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(Key key, Bitmap bitmap) {
                // Each entry costs its pixel bytes, the same unit as the budget: a 100 × 100
                // ARGB_8888 bitmap has 400 row bytes × 100 rows = 40,000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }
}
