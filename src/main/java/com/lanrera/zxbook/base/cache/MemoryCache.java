package com.lanrera.zxbook.base.cache;

import android.util.LruCache;

/**
 * The memory side of CacheManager: the most recently used entries up to a total size in bytes.
 */
public class MemoryCache implements Cache {
    private static final int MAX_BYTES = 4 * 1024 * 1024;

    private final LruCache<String, byte[]> cache = new LruCache<String, byte[]>(MAX_BYTES) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    @Override
    public void put(String key, byte[] value) {
        cache.put(key, value);
    }

    @Override
    public byte[] get(String key) {
        return cache.get(key);
    }
}
