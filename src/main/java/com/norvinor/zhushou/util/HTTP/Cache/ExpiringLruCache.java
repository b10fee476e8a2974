/*
 * Pairs an android LruCache of values with a map of expiry times that is kept apart from it.
 * Entries are evicted by size and by age, and an expired entry is removed only when get finds it.
 */
package com.norvinor.zhushou.util.HTTP.Cache;

import android.util.LruCache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A size-bounded LRU cache whose entries each carry an absolute expiry time in milliseconds;
 * an expired entry is dropped when it is read.
 */
public class ExpiringLruCache<K, V> {
    private final ConcurrentHashMap<K, Long> expiries = new ConcurrentHashMap<K, Long>();
    private final LruCache<K, V> values;

    public ExpiringLruCache(int maxSize) {
        values = new LruCache<K, V>(maxSize) {
            @Override
            protected int sizeOf(K key, V value) {
                return ExpiringLruCache.this.sizeOf(key, value);
            }

            @Override
            protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
                // Only evictions clear the expiry here; a put that replaces a key keeps the new
                // expiry, which put stored first.
                if (evicted) {
                    expiries.remove(key);
                }
            }
        };
    }

    /**
     * Each entry counts as 1 by default, so maxSize is an entry count unless a subclass overrides
     * this.
     */
    protected int sizeOf(K key, V value) {
        return 1;
    }

    public void put(K key, V value, long expiryTimestamp) {
        expiries.put(key, expiryTimestamp);
        values.put(key, value);
    }

    public V get(K key) {
        Long expiry = expiries.get(key);
        // An entry expires strictly after its timestamp. For example, an entry put with now+5000
        // and read 6000 ms later is removed and returns null. A key with no stored expiry never
        // expires.
        if (expiry != null && expiry < System.currentTimeMillis()) {
            values.remove(key);
            expiries.remove(key);
            return null;
        }
        return values.get(key);
    }
}
