/*
 * Fetches book details and catalogs from the content server and keeps them in two maps on one
 * shared instance. Chapter texts are stored as UTF-8 files under
 * filesDir/books/<uid>/<bookId>/<chapterId>.txt. A successful catalog fetch also fills the detail
 * map from the catalog's book field. getContent reads a stored chapter file first; otherwise it
 * asks the server for a content URL, downloads the text with the download client and stores it.
 * getDownloadedChapterIds and deleteBookCache both work from whether those files exist.
 * Free-reading deadlines come from the ad award, are kept in preferences under a per-book key, and
 * are added to each freshly fetched Content.
 */
package com.lanrera.zxbook.book;

import android.support.annotation.WorkerThread;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.content.Content;
import com.lanrera.zxbook.book.content.ContentUrl;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.reader.exception.BookException;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Books from the content server: details and catalogs (kept in memory once fetched) and chapter
 * texts (kept as files per user, which makes them "downloaded"). All fetching calls block, so
 * callers run them off the main thread.
 */
public class BookManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final BookManager INSTANCE = new BookManager();
    /**
     * Guarded by locking on the map itself. The lock is released during the network call, so two
     * threads may both fetch the same book, and the last put wins.
     */
    private final Map<Long, CatalogBean> catalogs = new HashMap<>();
    private final Map<Long, BookDetailChargeBean> details = new HashMap<>();

    public static BookManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the factory for a service on each call instead of holding one in a field.
     */
    private BookApiService service() {
        return ApiServiceFactory.getInstance().create(BookApiService.class);
    }

    @WorkerThread
    public CatalogBean getCatalog(long bookId) {
        return getCatalog(bookId, false);
    }

    /**
     * The catalog from memory, or from the server when serverFirst or not held yet; a failed fetch
     * falls back to the held one (null when there is none).
     */
    @WorkerThread
    public CatalogBean getCatalog(long bookId, boolean serverFirst) {
        // The lock covers only the lookup, so a slow request never blocks readers of the map.
        synchronized (catalogs) {
            if (!serverFirst && catalogs.containsKey(bookId)) {
                return catalogs.get(bookId);
            }
        }
        try {
            HttpResultBean<CatalogBean> result = service().getBookCatalog(bookId);
            if (result.isSuccess() && result.getValue() != null) {
                synchronized (catalogs) {
                    catalogs.put(bookId, result.getValue());
                }
                // The catalog also carries the book detail. Storing it here lets a later
                // getBookDetail(bookId) without serverFirst return it without a request.
                if (result.getValue().book != null) {
                    synchronized (details) {
                        details.put(bookId, result.getValue().book);
                    }
                }
                return result.getValue();
            }
            Logger.e("BookManager", "getCatalog " + bookId + ": " + result.getMessage());
        } catch (RuntimeException e) {
            Logger.e("BookManager", "getCatalog " + bookId, e);
        }
        // Fallback after a failure: a catalog held from an earlier call is returned, or null if
        // this book was never fetched.
        synchronized (catalogs) {
            return catalogs.get(bookId);
        }
    }

    @WorkerThread
    public BookDetailChargeBean getBookDetail(long bookId) {
        return getBookDetail(bookId, false);
    }

    @WorkerThread
    public BookDetailChargeBean getBookDetail(long bookId, boolean serverFirst) {
        synchronized (details) {
            if (!serverFirst && details.containsKey(bookId)) {
                return details.get(bookId);
            }
        }
        try {
            HttpResultBean<BookDetailChargeBean> result = service().getBookDetailCharge(bookId);
            if (result.isSuccess() && result.getValue() != null) {
                synchronized (details) {
                    details.put(bookId, result.getValue());
                }
                return result.getValue();
            }
            Logger.e("BookManager", "getBookDetail " + bookId + ": " + result.getMessage());
        } catch (RuntimeException e) {
            Logger.e("BookManager", "getBookDetail " + bookId, e);
        }
        synchronized (details) {
            return details.get(bookId);
        }
    }

    /**
     * Always asks the server first, so charge data is current; if the request fails it falls back
     * to the held detail.
     */
    @WorkerThread
    public BookDetailChargeBean getChargeInfo(long bookId) {
        return getBookDetail(bookId, true);
    }

    /**
     * For uid 7 and book 12 this is filesDir/books/7/12, and chapter 3 of that book is stored in
     * 3.txt inside it.
     */
    private static File bookDir(long uid, long bookId) {
        return new File(AppUtils.getContext().getFilesDir(), "books/" + uid + "/" + bookId);
    }

    private static File chapterFile(long uid, long bookId, long chapterId) {
        return new File(bookDir(uid, bookId), chapterId + ".txt");
    }

    /**
     * The text of a chapter: the downloaded file, else fetched and kept. A chapter that must be
     * bought first gives a preview when allowPreview, else a BookException with code 4500.
     */
    @WorkerThread
    public Content getContent(long uid, long bookId, long chapterId, boolean allowPreview) throws BookException {
        File file = chapterFile(uid, bookId, chapterId);
        // A stored file wins over the server. Its Content gets 0 as the last argument, while a
        // freshly fetched chapter gets getFreeEndTime(bookId).
        if (file.exists()) {
            return new Content(read(file), false, 0);
        }
        ContentUrl url;
        try {
            // The chapter id is sent as a string, and only the first URL in the returned list is
            // used.
            HttpResultBean<List<ContentUrl>> result = service().getBookContentUrl(uid, bookId, String.valueOf(chapterId), false);
            if (!result.isSuccess() || result.getValue() == null || result.getValue().isEmpty()) {
                throw new BookException("no content url: " + (result.getMessage()), result.getCode());
            }
            url = result.getValue().get(0);
        } catch (RuntimeException e) {
            throw new BookException(e);
        }
        // A preview is returned without being written, so a chapter that must be bought never
        // counts as downloaded.
        if (url.needBuy) {
            if (!allowPreview) {
                throw new BookException("chapter needs purchase", 4500);
            }
            return new Content(fetch(uid, url.previewUrl), true, 0);
        }
        String text = fetch(uid, url.url);
        // Write failures are only logged, so the text is still returned; the chapter is simply
        // fetched again next time.
        write(file, text);
        return new Content(text, false, getFreeEndTime(bookId));
    }

    @WorkerThread
    public Content getChapterContent(long uid, long bookId, long chapterId, boolean allowPreview) throws BookException {
        return getContent(uid, bookId, chapterId, allowPreview);
    }

    @WorkerThread
    public Content getChapter(long uid, long bookId, long chapterId, boolean allowPreview) throws BookException {
        return getContent(uid, bookId, chapterId, allowPreview);
    }

    /**
     * Reads a content URL (relative to the server) with the program's own client.
     */
    private String fetch(long uid, String path) throws BookException {
        // A null or empty path fails with a BookException that carries code 0, without making a
        // request.
        if (path == null || path.isEmpty()) {
            throw new BookException("empty content url");
        }
        // The server gives a relative path, which the factory resolves to a full URL; the uid goes
        // along as a header.
        Request request = new Request.Builder()
                .url(ApiServiceFactory.getInstance().resolve(path))
                .header("uid", String.valueOf(uid))
                .build();
        // The response is closed by try-with-resources. A failed status becomes the exception
        // code; for example, a 404 reply gives a BookException with code 404.
        try (Response response = ApiServiceFactory.getInstance().getDownloadClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new BookException("content " + path + ": " + response.code(), response.code());
            }
            return response.body().string();
        } catch (IOException e) {
            throw new BookException(e);
        }
    }

    private static String read(File file) throws BookException {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. The loop is needed because one read may
            // return fewer bytes than asked; if the stream ends early, only the n bytes read are
            // decoded.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new BookException(e);
        }
    }

    /**
     * Writes to a temporary file in the same directory and then renames it. The chapter file
     * appears only after its full text is written, and getContent treats any existing file as a
     * complete chapter.
     */
    private static void write(File file, String text) {
        File dir = file.getParentFile();
        // If the directory cannot be created, the chapter is not stored and the failure is only
        // logged.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Logger.e("BookManager", "cannot create " + dir);
            return;
        }
        File tmp = null;
        try {
            tmp = File.createTempFile(file.getName(), ".tmp", dir);
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            // renameTo reports failure by returning false. This turns that into an IOException, so
            // the temporary file is deleted below.
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot rename " + tmp);
            }
        } catch (IOException e) {
            Logger.e("BookManager", "cannot write " + file, e);
            if (tmp != null && !tmp.delete()) {
                Logger.e("BookManager", "cannot delete " + tmp);
            }
        }
    }

    /**
     * Ids of the chapters of the catalog that are downloaded for the user.
     */
    @WorkerThread
    public List<Long> getDownloadedChapterIds(long uid, long bookId, CatalogBean catalog, boolean serverFirst) {
        List<Long> ids = new ArrayList<>();
        // When no catalog is passed, it is looked up; if there is still none, the result is an
        // empty list.
        if (catalog == null) {
            catalog = getCatalog(bookId, serverFirst);
        }
        if (catalog != null) {
            for (CatalogBean.ChapterBean chapter : catalog.getChaptersIgnoreVolume()) {
                // Only chapters listed in the catalog are checked, so stray files in the book
                // directory are not counted.
                if (chapterFile(uid, bookId, chapter.id).exists()) {
                    ids.add(chapter.id);
                }
            }
        }
        return ids;
    }

    /**
     * Downloads every chapter the user may read, in the background; chapters that must be bought
     * are skipped.
     */
    public void downloadBook(long uid, long bookId, String bookName) {
        // Runs on the io scheduler and returns at once. allowPreview is false, so a chapter that
        // must be bought throws and is skipped. Chapters already stored count as well, because
        // getContent returns them from their file.
        Observable.fromCallable(() -> {
            CatalogBean catalog = getCatalog(bookId, true);
            int count = 0;
            if (catalog != null) {
                for (CatalogBean.ChapterBean chapter : catalog.getChaptersIgnoreVolume()) {
                    try {
                        getContent(uid, bookId, chapter.id, false);
                        count++;
                    } catch (BookException e) {
                        Logger.d("BookManager", "download skips chapter " + chapter.id + ": " + e.getMessage());
                    }
                }
            }
            return count;
        }).subscribeOn(Schedulers.io()).subscribe(
                count -> Logger.d("BookManager", "downloaded " + count + " chapters of " + bookName),
                e -> Logger.e("BookManager", "download " + bookName + " failed", e));
    }

    public void deleteCache(long bookId, String path) {
        deleteBookCache(bookId, path);
    }

    /**
     * Removes the downloaded chapters of an online book for every user; a local file book has none.
     */
    public void deleteBookCache(long bookId, String path) {
        File users = new File(AppUtils.getContext().getFilesDir(), "books");
        File[] dirs = users.listFiles();
        // Ids of 0 or below return without deleting anything. listFiles gives null when the books
        // directory does not exist.
        if (bookId <= 0 || dirs == null) {
            return;
        }
        for (File userDir : dirs) {
            // Deletes the chapter files in each user's directory for this book; the directories
            // themselves stay.
            File[] files = new File(userDir, String.valueOf(bookId)).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.delete()) {
                        Logger.e("BookManager", "cannot delete " + file);
                    }
                }
            }
        }
    }

    public void addShelfRecord(long uid, BookShelfRecord record) {
        // Recording happens asynchronously in BookShelfManager; this returns before the record is
        // stored.
        BookShelfManager.getInstance().addRecordAsync(record, uid);
    }

    public void addToShelf(long uid, BookShelfRecord record) {
        addShelfRecord(uid, record);
    }

    /**
     * Adds an online book known only by id: its name, cover and chapter count come from the server.
     */
    public void addBookToShelf(long uid, long bookId, String path) {
        // Fetches the detail from the server first. If getBookDetail returns null, RxJava's
        // fromCallable signals a NullPointerException, and the error consumer logs it.
        Observable.fromCallable(() -> getBookDetail(bookId, true))
                .subscribeOn(Schedulers.io())
                .subscribe(detail -> addShelfRecord(uid, new BookShelfRecord(detail.id, detail.name, "", detail.coverUrl, 1,
                        detail.lastChapterInBookIdx)), e -> Logger.e("BookManager", "addBookToShelf " + bookId, e));
    }

    private static String freeKey(long bookId) {
        // Book 12, for example, is stored under "free_book_12".
        return "free_book_" + bookId;
    }

    /**
     * Makes a book free to read until the running ad award ends, and puts it on the shelf.
     */
    public void addFreeBook(long uid, long bookId, String bookName) {
        AdAwardBean award = AdAwardManager.getInstance().loadLocal();
        // If there is no award or it has expired, nothing is stored and the book is not put on the
        // shelf.
        if (award == null || award.hasExpired()) {
            return;
        }
        // The book's deadline is the award's deadline, so every book made free under one award
        // ends at the same time.
        PreferenceUtil.putLong(freeKey(bookId), award.deadline);
        addBookToShelf(uid, bookId, "");
        Logger.d("BookManager", "free book " + bookName + " until " + award.deadline);
    }

    private long getFreeEndTime(long bookId) {
        long end = PreferenceUtil.getLong(freeKey(bookId));
        // Any stored value of 0 or below is returned as 0, which the callers read as "not free".
        return end > 0 ? end : 0;
    }

    public boolean isFreeExpired(long bookId) {
        long end = getFreeEndTime(bookId);
        // Example: with end 1000 and a current time of 2000 this is true. With end 0 it is false,
        // because the book was never made free.
        return end > 0 && end < System.currentTimeMillis();
    }

    public void clearFree(long bookId) {
        PreferenceUtil.remove(freeKey(bookId));
    }
}
