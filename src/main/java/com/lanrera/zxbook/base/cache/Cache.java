package com.lanrera.zxbook.base.cache;

/**
 * A byte cache by key: CacheManager keeps one in memory and one on disk.
 */
public interface Cache {
    void put(String key, byte[] value);

    byte[] get(String key);
}
