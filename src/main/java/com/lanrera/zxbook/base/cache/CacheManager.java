/*
 * Process-wide cache that pairs a memory cache with a disk cache in the "cache" directory and
 * prefixes every key with its CachePage name; e.g. BookShelf and "42" become "BookShelf42". init
 * must run before any other call, because both caches are created there. Reads check memory first
 * and copy disk hits into memory. putString writes both layers, while put and putDiskString write
 * disk and refresh only an existing memory copy.
 */
package com.lanrera.zxbook.base.cache;

import com.lanrera.android.utils.AppUtils;

/**
 * 缓存管理器，提供初始化、读、写、删除等方法
 **/
public class CacheManager {
    private static CacheManager instance = new CacheManager();
    private Cache memoryCache;
    private DiskCache diskCache;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return instance;
    }

    public void init() {
        memoryCache = new MemoryCache();
        diskCache = new DiskCache(AppUtils.getContext(), "cache");
    }

    public byte[] get(CachePage page, String key) {
        // String concatenation uses the enum constant's name, which CachePage does not override.
        key = page + key;
        return loadBytes(key);
    }

    public void putString(CachePage page, String key, String value) {
        key = page + key;
        storeString(key, value);
    }

    private void storeString(String key, String value) {
        // Encoded with the platform default charset, which is UTF-8 on Android.
        storeBytes(key, value.getBytes());
    }

    private void storeBytes(String key, byte[] value) {
        memoryCache.put(key, value);
        diskCache.put(key, value);
    }


    private byte[] loadBytes(String key) {
        byte[] result = getFromMemory(key);
        if (result == null) {
            result = readDisk(key);
            // Only disk hits are copied into memory, so a miss in both layers returns null and
            // stores nothing.
            if (result != null) {
                putToMemory(key, result);
            }
        }

        return result;
    }

    private byte[] getFromMemory(String key) {
        return memoryCache.get(key);
    }

    private void putToMemory(String key, byte[] value) {
        memoryCache.put(key, value);
    }

    /**
     * Writes to disk. A copy already held in memory is replaced, but unlike putString the memory
     * cache is not otherwise filled.
     */
    public void put(CachePage page, String key, byte[] value) {
        key = page + key;
        writeDiskBytes(key, value);
        if (getFromMemory(key) != null) {
            putToMemory(key, value);
        }
    }

    public byte[] getFromDisk(CachePage page, String key) {
        key = page + key;
        return readDisk(key);
    }

    public boolean contains(CachePage page, String key) {
        key = page + key;
        // Answers from the disk layer's key set, not from memory.
        return diskCache.contains(key);
    }

    public void putDiskString(CachePage page, String key, String value) {
        put(page, key, value.getBytes());
    }

    private void writeDiskBytes(String key, byte[] value) {
        diskCache.put(key, value);
    }

    private byte[] readDisk(String key) {
        return diskCache.get(key);
    }

    /**
     * Deletes the entry from memory and disk, so get() no longer returns it.
     */
    public void remove(CachePage page, String key) {
        key = page + key;
        memoryCache.remove(key);
        diskCache.remove(key);
    }

}
