/*
 * Links the shelf's local-file records to the cloud list. fetchSyncBooks refills the shared synced
 * map, which isSynced and deleteRecords read, and the listing methods merge that list with
 * on-device files matched by md5. keyOf caches each path's md5 in fileKeys, and updateFilePath
 * seeds that cache for downloaded files. deleteRecords, downloadBooks and reloadRecords do their
 * work on the io scheduler and only log errors; the other network calls run on the caller's worker
 * thread.
 */
package com.lanrera.zxbook.user.shelf.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Keeps the user's local books in the cloud (SyncApi): uploads a book file with its reading
 * position, removes it, lists the cloud copies and downloads them to this device. A book is known by
 * its key, the md5 of its file. Where each cloud copy was downloaded to is kept in the preferences
 * "shelf_sync".
 */
public class ShelfSyncManager {
    private static final ShelfSyncManager INSTANCE = new ShelfSyncManager();

    /**
     * Maps a book key to the local file that its cloud copy was downloaded to.
     */
    private final SharedPreferences downloads = AppUtils.getContext().getSharedPreferences("shelf_sync", Context.MODE_PRIVATE);
    /** The cloud copies of the last listing, by key. */
    private final Map<String, SyncBook> synced = Collections.synchronizedMap(new HashMap<String, SyncBook>());
    /**
     * Holds local paths, not keys, of uploads that are in progress.
     */
    private final Set<String> syncing = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Maps a path to its md5 in memory. Entries are only added here, never removed.
     */
    private final Map<String, String> fileKeys = Collections.synchronizedMap(new HashMap<String, String>());

    public static ShelfSyncManager getInstance() {
        return INSTANCE;
    }

    private static SyncApi api() {
        return ApiServiceFactory.getInstance().create(SyncApi.class);
    }

    /** The md5 of the file, computed once per path. */
    @WorkerThread
    private String keyOf(String filePath) {
        String key = fileKeys.get(filePath);
        // If reading fails, nothing is cached and null is returned, so the next call tries again.
        if (key == null) {
            try (InputStream in = new FileInputStream(filePath)) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    md5.update(buffer, 0, n);
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : md5.digest()) {
                    // Each of the 16 digest bytes becomes two lowercase hex digits, giving a
                    // 32-character key.
                    hex.append(String.format("%02x", b));
                }
                key = hex.toString();
                fileKeys.put(filePath, key);
            } catch (Exception e) {
                Logger.e("ShelfSyncManager", "md5 of " + filePath, e);
            }
        }
        return key;
    }

    @WorkerThread
    private List<SyncBook> fetchSyncBooks() throws Exception {
        HttpResultBean<List<SyncBook>> result = api().getSyncBooks();
        if (!result.isSuccess()) {
            throw new IllegalStateException("sync list: " + result.getMessage());
        }
        // A null value counts as an empty list, so synced is cleared.
        List<SyncBook> books = result.getValue() == null ? new ArrayList<SyncBook>() : result.getValue();
        // The synchronized map locks on itself, so other threads calling containsKey wait until
        // the clear and refill are both done.
        synchronized (synced) {
            synced.clear();
            for (SyncBook book : books) {
                synced.put(book.bookKey, book);
            }
        }
        return books;
    }

    /**
     * The sync list: the local books of the shelf and the cloud copies, each once.
     */
    @WorkerThread
    public List<LocalBook> getSyncBooks() throws Exception {
        // Cloud copies go in first, in the server's order. A shelf file whose md5 matches one of
        // them is merged into that entry instead of being listed twice.
        Map<String, LocalBook> books = new LinkedHashMap<>();
        for (LocalBook book : getLocalBooks()) {
            books.put(book.getBookKey(), book);
        }
        long uid = UserManager.getInstance().getUserId();
        for (BookShelfRecord record : BookShelfManager.getInstance().getRecords(uid)) {
            // Only local-file records (bookType 0) whose file still exists take part.
            if (record.bookType != 0 || TextUtils.isEmpty(record.path) || !new File(record.path).exists()) {
                continue;
            }
            String key = keyOf(record.path);
            LocalBook book = books.get(key);
            if (book == null) {
                book = new LocalBook(record.bookName, record.path, key);
                books.put(key, book);
            }
            // For a merged entry, the shelf's path replaces the download path.
            book.filePath = record.path;
            ReadPosition position = new ReadPosition();
            position.chapterId = record.chapterId;
            position.paragraphIndex = record.paragraphIndex;
            // The record's wordIndex fills the position's elementIndex.
            position.elementIndex = record.wordIndex;
            position.charIndex = record.charIndex;
            book.readPosition = position;
        }
        return new ArrayList<>(books.values());
    }

    /**
     * The cloud copies, each with the file it was downloaded to (null when not downloaded here).
     */
    @WorkerThread
    public List<LocalBook> getLocalBooks() throws Exception {
        List<LocalBook> books = new ArrayList<>();
        // As a side effect, this also refreshes synced.
        for (SyncBook syncBook : fetchSyncBooks()) {
            // isDownloaded also checks that the file exists, so a recorded path whose file is gone
            // gives null.
            LocalBook book = new LocalBook(syncBook.bookName, isDownloaded(syncBook.bookKey)
                    ? downloads.getString(syncBook.bookKey, null) : null, syncBook.bookKey);
            book.syncBook = syncBook;
            books.add(book);
        }
        return books;
    }

    @WorkerThread
    public Boolean uploadBook(String bookKey, String filePath) throws Exception {
        File file = new File(filePath);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        // Sends both the given bookKey and the md5 of the file; in sync these are the same value.
        HttpResultBean<?> result = api().uploadBook(bookKey, keyOf(filePath), file.getName(), file.length(), part);
        if (result.isSuccess()) {
            // Listing again adds the new book to synced. If that listing fails, the exception
            // leaves this method even though the upload itself succeeded.
            fetchSyncBooks();
        }
        return result.isSuccess();
    }

    /** Keeps the reading position with the cloud copy; a failure is only logged. */
    @WorkerThread
    public void saveReadPosition(String bookKey, ReadPosition position) {
        if (position == null) {
            return;
        }
        try {
            api().uploadReadRecord(bookKey, position.chapterId, position.paragraphIndex, position.elementIndex, position.charIndex);
        } catch (Exception e) {
            Logger.e("ShelfSyncManager", "saveReadPosition " + bookKey, e);
        }
    }

    @WorkerThread
    public Boolean deleteBook(String bookKey, long userId) {
        try {
            // synced is trimmed only when the server reports success.
            boolean deleted = api().delBook(bookKey).isSuccess();
            if (deleted) {
                synced.remove(bookKey);
            }
            return deleted;
        } catch (Exception e) {
            Logger.e("ShelfSyncManager", "deleteBook " + bookKey + " of " + userId, e);
            return false;
        }
    }

    /**
     * Books taken off the shelf are taken out of the cloud too.
     */
    public void deleteRecords(List<BookShelfRecord> records, long uid) {
        // Keeps only local-file records that have a path.
        List<String> paths = new ArrayList<>();
        for (BookShelfRecord record : records) {
            if (record.bookType == 0 && !TextUtils.isEmpty(record.path)) {
                paths.add(record.path);
            }
        }
        // Each path is handled on the io scheduler. Its md5 needs the file to still exist;
        // otherwise keyOf gives null and the path is skipped.
        Observable.fromIterable(paths)
                .subscribeOn(Schedulers.io())
                .subscribe(path -> {
                    String key = keyOf(path);
                    if (key != null && synced.containsKey(key)) {
                        deleteBook(key, uid);
                    }
                }, e -> Logger.e("ShelfSyncManager", "deleteRecords", e));
    }

    public void downloadBooks(List<SyncDownloadItem> items, BookDownloader.DownloadCallback callback) {
        File folder = new File(AppUtils.getContext().getFilesDir(), "sync_books");
        // The list is copied, so later changes by the caller do not affect the download.
        Observable.just(new ArrayList<>(items))
                .subscribeOn(Schedulers.io())
                .subscribe(list -> new BookDownloader(folder).download(list, callback),
                        e -> Logger.e("ShelfSyncManager", "downloadBooks", e));
    }

    public void updateFilePath(String filePath, String bookKey) {
        // apply writes the preference in the background. The path is also cached as this key's
        // md5, so isSynced finds the downloaded file without hashing it.
        downloads.edit().putString(bookKey, filePath).apply();
        fileKeys.put(filePath, bookKey);
    }

    public boolean isDownloaded(String bookKey) {
        String path = downloads.getString(bookKey, null);
        return path != null && new File(path).exists();
    }

    /** A failed download leaves no partial file and no recorded path. */
    public void rollbackDownload(String filePath, String bookName, String bookKey) {
        // delete returns false when the file is missing, and then nothing is logged.
        if (filePath != null && new File(filePath).delete()) {
            Logger.d("ShelfSyncManager", "removed the partial download of " + bookName);
        }
        downloads.edit().remove(bookKey).apply();
    }

    // ---- the reader's sync action for the open local book ----

    @WorkerThread
    public boolean isSynced(String localPath) {
        // Answers from the last listing held in synced, not from the server.
        String key = keyOf(localPath);
        return key != null && synced.containsKey(key);
    }

    public boolean isSyncing(String localPath) {
        return syncing.contains(localPath);
    }

    /** The program has no automatic sync: a book is synced when the user asks. */
    public boolean isAutoSyncOn() {
        return false;
    }

    /** Nothing in the program sets a book aside from syncing. */
    public boolean isIgnored(String localPath) {
        return false;
    }

    @WorkerThread
    public boolean sync(String syncId, String localPath) {
        // The path is added before the upload and removed in finally, so isSyncing is true only
        // while this call runs.
        syncing.add(localPath);
        try {
            Logger.d("ShelfSyncManager", "sync " + syncId + ": " + localPath);
            return uploadBook(keyOf(localPath), localPath);
        } catch (Exception e) {
            Logger.e("ShelfSyncManager", "sync " + localPath, e);
            return false;
        } finally {
            syncing.remove(localPath);
        }
    }

    /** Lists the cloud copies again, so isSynced answers from the server's state. */
    public void reloadRecords(long uid) {
        // Errors are only logged, and synced keeps its previous contents.
        Observable.fromCallable(this::fetchSyncBooks)
                .subscribeOn(Schedulers.io())
                .subscribe(books -> Logger.d("ShelfSyncManager", uid + " has " + books.size() + " books in the cloud"),
                        e -> Logger.e("ShelfSyncManager", "reloadRecords", e));
    }
}
