/*
 * CacheManager's in-memory level keeps byte arrays by key in an LruCache that is bounded by the
 * total bytes of its values, so the least recently used entries are dropped once puts pass 4 MB.
 */
package com.lanrera.zxbook.base.cache;

import android.util.LruCache;

/**
 * CacheManager's memory level: the most recently used entries, up to 4 MB of values.
 */
public class MemoryCache implements Cache {
    private final LruCache<String, byte[]> entries = new LruCache<String, byte[]>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            // Sizing by byte length makes the limit count bytes, not entries: two 3 MB arrays
            // cannot both stay.
            return value.length;
        }
    };

    @Override
    public void put(String key, byte[] value) {
        entries.put(key, value);
    }

    @Override
    public byte[] get(String key) {
        return entries.get(key);
    }

    @Override
    public boolean contains(String key) {
        // Going through get also marks the entry as recently used.
        return entries.get(key) != null;
    }

    @Override
    public void remove(String key) {
        entries.remove(key);
    }
}
