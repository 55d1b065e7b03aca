package com.lanrera.zxbook.base.cache;

/**
 * A byte cache by key (CacheManager's memory and disk levels).
 */
public interface Cache {
    void put(String key, byte[] value);

    byte[] get(String key);

    boolean contains(String key);

    void remove(String key);
}
