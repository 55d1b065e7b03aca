/*
 * Provides a generic two-level cache, an in-memory LruCache in front of a DiskLruCache. On disk,
 * values are stored as JSON passed through overridable encode/decode hooks. load looks in memory,
 * then disk, then pullFromRemote, and copies whatever it finds into the faster layers. Subclasses
 * supply the Gson target type and a CacheDataEnum that names the disk directory. When the disk
 * cache cannot be opened, it stays null and each disk operation quietly reports a miss or failure.
 */
package com.meizu.media.ebook.data.source;

import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.google.gson.Gson;
import com.jakewharton.disklrucache.DiskLruCache;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.util.EBookUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;

public abstract class BaseDataManager<T> implements IDataCacheInterface<T> {
    private static final String TAG = BaseDataManager.class.getSimpleName();
    //memory cache
    protected LruCache<String, T> mMemoryCache;

    //disk cache
    private DiskLruCache diskCache;
    protected static final int DEFAULT_CACHE_VERSION = 1;
    /**
     * 10 * 1024 * 1024 = 10485760 bytes, the disk cache's size limit.
     */
    protected static final int DEFAULT_MAX_DISK_CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Runs the overridable getType, getMaxDiskCacheSize and getDiskCacheVersion before any
     * subclass constructor body, so overrides must not depend on subclass instance fields.
     */
    protected BaseDataManager() {
        diskCache = openDiskCache(getCacheDirPath());
        mMemoryCache = createMemoryCache();
    }

    protected abstract Type getGsonType();
    protected abstract CacheDataEnum getType();

    private String getCacheDirPath() {
        File dir = Abase.getContext().getCacheDir();
        // Returns null when the context has no cache dir. Otherwise the type's string form is
        // appended to the path with no separator.
        return dir != null ? dir.getAbsolutePath() + getType() : null;
    }

    protected int getMaxDiskCacheSize() {
        return DEFAULT_MAX_DISK_CACHE_SIZE;
    }

    protected int getDiskCacheVersion() {
        return DEFAULT_CACHE_VERSION;
    }

    private DiskLruCache openDiskCache(String diskCacheDirPath) {
        DiskLruCache cache = null;
        // A null or empty path leaves the cache null.
        if (TextUtils.isEmpty(diskCacheDirPath)) {
            return cache;
        }
        try {
            File diskCacheDir = new File(diskCacheDirPath);
            if(!diskCacheDir.exists()){
                diskCacheDir.mkdirs();
            }
            // One value per entry, which is why writes and reads both use index 0. Changing the
            // version passed here makes DiskLruCache discard the stored entries.
            cache = DiskLruCache.open(diskCacheDir, getDiskCacheVersion(),
                    1, getMaxDiskCacheSize()
            );
        } catch (Exception e) {
            // On failure the method returns null, and the manager then runs without a disk layer.
            e.printStackTrace();
        }
        return cache;
    }

    private LruCache<String, T> createMemoryCache() {
        // Since sizeOf is not overridden, LruCache counts each entry as 1, so this limit is
        // 10485760 entries, not bytes.
        return new LruCache<String, T>(getMaxDiskCacheSize());
    }

    public void release() {
        mMemoryCache.evictAll();
        try {
            if (diskCache != null) {
                diskCache.close();
            }
        } catch (IOException e)  {
            e.printStackTrace();
        }
    }

    @Override
    public boolean cacheToMemory(String key, T data) {
        boolean result = true;
        // A null value is not stored and returns false; any earlier entry for the key stays.
        if (data == null) {
            result = false;
        } else {
            mMemoryCache.put(key, data);
        }
        return result;
    }

    @Override
    public boolean cacheToDisk(String key, T data) {
        boolean result = false;
        if (data == null) {
            return false;
        }
        OutputStreamWriter writer = null;
        try {
            if (diskCache != null) {
                DiskLruCache.Editor editor = diskCache.edit(key);
                // DiskLruCache returns null while another edit of the same key is open.
                if (editor == null)
                    return false;

                OutputStream os = editor.newOutputStream(0);
                writer = new OutputStreamWriter(os);
                Gson gson = new Gson();
                String str = gson.toJson(data);
                // the encoded value is what gets written
                str = encode(str);
                writer.write(str);
                writer.flush();
                // The entry becomes visible to readers only after commit, so result is set to true
                // only after it.
                editor.commit();
                result = true;
            }
        } catch (Exception e) {
            // Any failure, including a key the library rejects, ends with false.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public boolean remove(String key) {
        boolean result = false;
        // Both layers are cleared even when the memory removal already found the key.
        T memData = mMemoryCache.remove(key);
        boolean fileSuccess = false;

        try {
            if (diskCache != null) {
                fileSuccess = diskCache.remove(key);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // True if either layer held the key.
        if (memData != null || fileSuccess) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean save(String key, T data) {
        // Both writes always run, and the result is true only when both succeed.
        boolean mem = cacheToMemory(key, data);
        boolean disk = cacheToDisk(key, data);
        return mem && disk;
    }

    /**
     * Identity by default. An override must be undone by decode, because loadFromDisk decodes
     * before parsing.
     */
    protected String encode(String encodeStr) {
        return encodeStr;
    }

    protected String decode(String decodeStr) {
        return decodeStr;
    }

    @Override
    public T loadFromDisk(String key) {
        T result = null;
        if (diskCache == null) {
            return result;
        }

        try {
            android.util.Log.d("wtf","load disk cache start "+System.currentTimeMillis());
            DiskLruCache.Snapshot snap = diskCache.get(key);
            if (snap != null) {
                try {
                    String str = snap.getString(0);
                    str = decode(str);
                    // A parse failure is caught below and yields null, which load treats as a miss
                    // and answers by pulling from remote.
                    result = EBookUtils.getIdentityGson().fromJson(str, getGsonType());
                } finally {
                    snap.close();
                }
                android.util.Log.d("wtf","load disk cache end "+System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public T loadFromCache(String key) {
        return mMemoryCache.get(key);
    }

    @Override
    public T load(String key) {
        // For example, on a memory miss and a disk hit, the disk value is copied into memory and
        // returned without any remote call.
        T data = loadFromCache(key);
        if (data == null) {
            data = loadFromDisk(key);
            if (data == null) {
                Log.d(TAG, "load from net " + key);
                data = pullFromRemote(key);
                if (data != null) {
                    // A remote result is written to both layers; a null result is not cached
                    // anywhere.
                    cacheToMemory(key, data);
                    cacheToDisk(key, data);
                }
            } else {
                Log.d(TAG, "load from disk " + key);
                cacheToMemory(key, data);
            }
        } else {
            Log.d(TAG, "load from memory " + key);
        }
        return data;
    }

    @Override
    public T forceUpdate(String key) {
        T result = null;
        // Both caches are skipped. If the pull returns null, the cached copies stay as they were.
        result = pullFromRemote(key);
        if (result != null) {
            cacheToMemory(key, result);
            cacheToDisk(key, result);
        }
        return result;
    }
}
