/*
 * Stores byte arrays as files under the app cache directory, one file per key, with the file name
 * made from the key by toFileName and turned back by fromFileName. The constructor starts a
 * background thread that rebuilds the in-memory key set from the existing file names, and contains
 * answers from that set alone. put first evicts the oldest-modified files when the write would
 * exceed maxSize, then writes under a per-key lock that get and remove share. Failures are logged
 * and swallowed: get returns null, while put and remove have no visible effect.
 */
package com.lanrera.zxbook.base.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 文件缓存
 */
public class DiskCache implements Cache {

    /**
     * 默认最大缓存容量
     */
    private long maxSize = 200 * 1024 * 1024;

    /**
     * 超出最大容量时，清理到最大容量的这个比例以下
     */
    private float trimRatio = 0.9f;

    /**
     * 参与淘汰策略的文件排序方式
     */
    public static final Comparator<FileEntry> BY_LAST_MODIFIED = new Comparator<FileEntry>() {
        @Override
        public int compare(FileEntry lhs, FileEntry rhs) {
            // Ascending order, so the least recently modified files come first and are deleted
            // first.
            return Long.compare(lhs.lastModified, rhs.lastModified);
        }
    };

    /**
     * 文件缓存目录
     */
    private File cacheDir;

    /**
     * 为每个key创建一个锁，保证并发读写安全
     */
    private Map<String, Lock> locks = new HashMap<>();

    /**
     * 当前所有缓存的key值(用于加快查询速度)
     */
    private Set<String> keys = Collections.synchronizedSet(new HashSet<String>());


    /**
     * The key set fills asynchronously, so right after construction contains can report false for
     * files already on disk.
     */
    public DiskCache(Context context, String cachePath) {
        cacheDir = new File(context.getCacheDir(), cachePath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadKeys();
            }
        }).start();
    }

    /**
     * 首次增加key缓存，启动找到所有key避免每次都要查找磁盘
     */
    private void loadKeys() {
        // A missing or unlistable directory leaves the key set empty.
        if (!cacheDir.exists()) {
            return;
        }
        File[] cacheFiles = cacheDir.listFiles();
        if (cacheFiles == null) {
            return;
        }
        for (File file : cacheFiles) {
            if (!file.exists()) {
                continue;
            }
            // Each file name is decoded back into the key it was made from.
            String key = fromFileName(file.getName());
            keys.add(key);
        }

        Logger.d("FileCache", "initKeys finished.");
    }

    @Override
    public void put(String key, byte[] value) {
        //检查是否可以缓存，如果不能则回收
        evictOldFiles(value.length);

        // The key's lock serialises this write with get and remove for that key; FileOutputStream
        // truncates an existing file, so a put replaces the old value.
        Lock lock = getLock(key);
        FileOutputStream fos = null;
        ByteArrayInputStream bais = null;
        try {
            lock.lock();
            File cacheFile = getCacheFile(key);
            fos = new FileOutputStream(cacheFile);
            bais = new ByteArrayInputStream(value);
            copyStream(fos, bais);
            // The key is recorded only after the copy finished without throwing.
            keys.add(key);
            Logger.d("FileCache", "put file cache success: key = " + key + ", fileName = " + cacheFile.getName());
        } catch (Throwable e) {
            Logger.e("FileCache", "put file cache failed: key = " + key, e);
        } finally {
            closeQuietly(fos);
            closeQuietly(bais);
            lock.unlock();
        }
    }

    @NonNull
    private synchronized Lock getLock(String key) {
        Lock lock = locks.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(key, lock);
        }
        return lock;
    }

    /**
     * 检查是否够缓存的，重新计算占用空间以及是否达到容量限制
     *
     * @param size 缓存的数据大小，字节长度
     */
    private void evictOldFiles(int size) {
        // With maxSize 200 MB and trimRatio 0.9, a 2 MB write onto 199 MB of files exceeds the
        // limit (201 > 200). The target becomes 180 - 2 = 178 MB, and the oldest files are deleted
        // until the total drops below 178 MB, so after the write the total stays under 180 MB.
        File[] cacheFiles = cacheDir.listFiles();
        if (cacheFiles == null) {
            return;
        }
        long totalSize = 0;
        for (File cacheFile : cacheFiles) {
            if (null == cacheFile || !cacheFile.exists()) {
                continue;
            }
            totalSize += cacheFile.length();
        }
        // The incoming bytes are counted, so a write that lands exactly on maxSize evicts nothing.
        if ((size + totalSize) <= maxSize) {
            return;
        }

        List<FileEntry> files = FileEntry.fromFiles(cacheFiles);
        //排序，获取最早的文件
        Collections.sort(files, BY_LAST_MODIFIED);

        float trimTargetSize = ((float) maxSize) * trimRatio - size;
        for (FileEntry entry : files) {
            File file = entry.file;
            // Files rewritten since the listing carry a new timestamp and are skipped, so fresh
            // entries are not deleted.
            if (file.exists() && file.lastModified() == entry.lastModified) {
                long fileSize = file.length();
                file.delete();
                keys.remove(fromFileName(file.getName()));
                Logger.d("FileCache", "pure: file = " + file.getName());
                totalSize -= fileSize;
                // Stops as soon as the total falls under the target; if it never does, the loop
                // ends after the last file.
                if (totalSize < trimTargetSize) {
                    break;
                }
            }
        }
    }

    private void copyStream(OutputStream os, InputStream is) throws IOException {
        int read;
        byte[] buffer = new byte[4096];
        while ((read = is.read(buffer)) != -1) {
            os.write(buffer, 0, read);
        }
    }

    @Override
    public byte[] get(String key) {
        Lock lock = getLock(key);
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            lock.lock();
            File cacheFile = getCacheFile(key);
            // A missing file is a plain miss returning null; read errors also end in the null
            // below.
            if (!cacheFile.exists()) {
                return null;
            }
            fis = new FileInputStream(cacheFile);
            baos = new ByteArrayOutputStream();
            copyStream(baos, fis);
            Logger.d("FileCache", "get file cache success: key = " + key + ", fileName = " + cacheFile.getName());
            return baos.toByteArray();
        } catch (Throwable e) {
            Logger.e("FileCache", "get file cache failed: key = " + key, e);
        } finally {
            closeQuietly(fis);
            closeQuietly(baos);
            lock.unlock();
        }
        return null;
    }

    /**
     * 判断是否在文件中
     *
     * @param key 查找的key
     * @return 是否存在该key的缓存
     */
    public boolean contains(String key) {
        // Checks only the key set, without touching the disk.
        return keys.contains(key);
    }

    /**
     * 根据传入的key值清除磁盘缓存
     *
     * @param key 关键字
     */
    public void remove(String key) {
        Lock lock = getLock(key);
        try {
            lock.lock();
            File cacheFile = getCacheFile(key);
            // Deleting an absent file does nothing, and the key is dropped from the set either
            // way.
            cacheFile.delete();
            keys.remove(key);
            Logger.d("FileCache", "remove file cache success: key = " + key + ", fileName = " + cacheFile.getName());
        } catch (Throwable e) {
            Logger.e("FileCache", "remove file cache failed: key = " + key, e);
        } finally {
            lock.unlock();
        }
    }


    /**
     * 获取缓存的文件
     *
     * @param key 关键字
     * @return 缓存的文件对象
     * @throws FileNotFoundException key无法转换为文件名时
     */
    private File getCacheFile(String key) throws FileNotFoundException {
        // A null key yields no name and ends in FileNotFoundException, which each caller catches
        // and logs.
        String safeName = toFileName(key);
        if (TextUtils.isEmpty(safeName)) {
            throw new FileNotFoundException();
        }

        // The directory is created on first use, while loadKeys and evictOldFiles treat a missing
        // directory as empty.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(cacheDir, safeName);
    }

    private String toFileName(String key) {
        if (key == null) {
            return null;
        }
        // The key's bytes go through StringUtil.toHex; fromFileName must reverse this exactly or
        // loadKeys rebuilds the wrong keys.
        return StringUtil.toHex(key.getBytes());
    }

    private String fromFileName(String hex) {
        if (hex == null) {
            return null;
        }
        return new String(StringUtil.fromHex(hex));
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Close failures are only logged so they cannot override the result of the calling
            // method.
            Logger.e("FileCache", "close: ", e);
        }
    }

    /**
     * 内部使用的，用于根据更新时间对文件进行排序的数据结构
     */
    static class FileEntry {
        File file;
        long lastModified;

        public FileEntry(File file) {
            this.file = file;
            // The timestamp is captured once when the listing is wrapped, and evictOldFiles
            // compares it later to spot files changed since.
            this.lastModified = file.lastModified();
        }

        public static List<FileEntry> fromFiles(File[] cacheFiles) {
            if (cacheFiles == null) {
                // A null array gives null, and null elements are skipped.
                return null;
            }
            List<FileEntry> files = new ArrayList<>(cacheFiles.length);
            for (File cacheFile : cacheFiles) {
                if (null == cacheFile) {
                    continue;
                }
                files.add(new FileEntry(cacheFile));
            }
            return files;
        }
    }

}
