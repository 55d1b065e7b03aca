/*
 * Runs each download request as one task on a single worker thread, so requests for several books
 * queue and run one at a time. Every listener callback is posted to the main looper. download
 * copies the three chapter-id sets it changes before each post, so listeners only ever see copies
 * that the worker no longer touches. Listeners sit in a plain list without duplicates, and post
 * iterates a copy of it.
 */
package com.lanrera.zxbook.book.download;

import android.os.Handler;
import android.os.Looper;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.book.BookException;
import com.lanrera.zxbook.book.BookManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads chapters of a book one after another on its own thread and tells its listeners, on
 * the main thread, what is downloading, what is done and what was given up (a chapter that must
 * be bought first).
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final List<DownloadListener> listeners = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface DownloadListener {
        void onDownloadStart(long bookId, String bookName, Set<Long> downloadingChapterIds);

        void onDownloadProgress(long bookId, String bookName, Set<Long> downloadingChapterIds, Set<Long> downloadedChapterIds,
                                Set<Long> allCancelChapterIds);

        void onChapterPurchaseChanged(long bookId, String message, Set<Long> allBuyId, Set<Long> effectBuyId, Set<Long> allCancelId);
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void addListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void download(long uid, long bookId, String bookName, List<Long> chapterIds) {
        // Duplicate ids collapse here, but the loop walks chapterIds, so a repeated id is fetched
        // again. An empty list posts only onDownloadStart.
        Set<Long> downloading = new LinkedHashSet<>(chapterIds);
        Set<Long> downloaded = new LinkedHashSet<>();
        Set<Long> cancelled = new LinkedHashSet<>();
        post(l -> l.onDownloadStart(bookId, bookName, new LinkedHashSet<>(downloading)));
        worker.execute(() -> {
            for (Long chapterId : chapterIds) {
                try {
                    BookManager.getInstance().getContent(uid, bookId, chapterId, false);
                    downloaded.add(chapterId);
                } catch (BookException | RuntimeException e) {
                    // Any BookException or runtime failure on one chapter moves it to cancelled,
                    // and the loop carries on with the next, so one failure does not stop the rest
                    // of the book.
                    Logger.d("DownloadManager", "chapter " + chapterId + " not downloaded: " + e.getMessage());
                    cancelled.add(chapterId);
                }
                // The chapter is removed in both outcomes, so after each chapter downloaded plus
                // cancelled grows by one and downloading shrinks by one, unless the id repeats.
                downloading.remove(chapterId);
                Set<Long> now = new LinkedHashSet<>(downloading);
                Set<Long> done = new LinkedHashSet<>(downloaded);
                Set<Long> given = new LinkedHashSet<>(cancelled);
                post(l -> l.onDownloadProgress(bookId, bookName, now, done, given));
            }
        });
    }

    private interface Call {
        void on(DownloadListener listener);
    }

    private void post(Call call) {
        main.post(() -> {
            // Iterating a copy lets a listener remove itself inside its callback without a
            // ConcurrentModificationException.
            for (DownloadListener listener : new ArrayList<>(listeners)) {
                call.on(listener);
            }
        });
    }
}
