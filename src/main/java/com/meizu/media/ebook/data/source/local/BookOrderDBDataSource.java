/*
 * Stores book order records in the local database through DBFlow queries. Saves and deletes go
 * onto one worker thread, so they run in the order they were called. The two callback loads run
 * their query on a new thread and call back on the Android main thread. The other loads query on
 * the caller's thread and return the result directly. All callers share one lazily built instance,
 * and release() shuts the worker down and drops that instance.
 */
package com.meizu.media.ebook.data.source.local;

import android.support.annotation.NonNull;

import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.BookOrderRecord_Table;
import com.meizu.media.ebook.data.source.BookOrderSource;
import com.raizlabs.android.dbflow.sql.language.Select;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BookOrderDBDataSource implements BookOrderSource{
    /**
     * Shared singleton, built on the first getInstance() call and cleared by release() so that a
     * later call builds a fresh object with a new, running executor.
     */
    private static BookOrderDBDataSource instance = null;

    /**
     * One fixed thread and an unbounded queue mean tasks run in submission order and are never
     * rejected while the pool runs.
     * Once it is shut down, the caller-runs policy discards tasks instead of running them.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadPoolExecutor.CallerRunsPolicy());

    private BookOrderDBDataSource(){

    }

    /**
     * Returns the existing instance, or creates one when none exists yet or when release() has
     * cleared it.
     */
    public static BookOrderDBDataSource getInstance(){
        if ( null == instance ){
            instance = new BookOrderDBDataSource();
        }
        return instance;
    }

    @Override
    public void saveRecord(@NonNull final BookOrderRecord record) {
        // Writes after release() are skipped silently. With one worker, separate save and delete
        // calls finish in the order they were issued.
        if ( !executor.isShutdown() ){
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    record.save();
                }
            });
        }
    }

    @Override
    public void deleteAllRecord() {
        if ( !executor.isShutdown() ){
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread, so it only starts after every save queued before
                    // it has finished. It loads every row and deletes them one at a time.
                    List<BookOrderRecord> records = new Select().from(BookOrderRecord.class).queryList();
                    for ( BookOrderRecord record : records ){
                        record.delete();
                    }
                }
            });
        }
    }

    @Override
    public void deleteRecord(final long bookId, final String uid) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Both book id and uid must match, and querySingle gives null when no row has
                    // that pair, so deleting a missing record does nothing.
                    BookOrderRecord record = new Select().from(BookOrderRecord.class)
                            .where(BookOrderRecord_Table.book_id.eq(bookId))
                            .and(BookOrderRecord_Table.uid.eq(uid))
                            .querySingle();

                    if (record != null) {
                        record.delete();
                    }
                }
            });
        }
    }

    @Override
    public void loadRecords(final long bookId, @NonNull final LoadRecordsCallback callback) {

        // Reads do not pass through the write queue, so a load issued right after saveRecord may
        // run before that save reaches the database.
        Observable.create(new ObservableOnSubscribe<List<BookOrderRecord>>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<List<BookOrderRecord>> e) throws Exception {
                List<BookOrderRecord> result = new Select().from(BookOrderRecord.class)
                        .where(BookOrderRecord_Table.book_id.eq(bookId))
                        .queryList();
                e.onNext(result);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookOrderRecord>>() {
                    @Override
                    public void accept(List<BookOrderRecord> bookOrderRecords) throws Exception {
                        handleRecords(bookOrderRecords);
                    }

                    public void handleRecords(List<BookOrderRecord> records) {
                        // A book with no rows yields an empty list here rather than null, so
                        // emptiness is the only signal that there is no data.
                        if ( records.isEmpty() ){
                            callback.onDataNotAvailable();
                        } else {
                            callback.onRecordsLoaded(records);
                        }
                    }
                });
    }

    @Override
    public void loadRecord(final long bookId, @NonNull final String uid, @NonNull final GetRecordCallback callback) {
        Observable.create(new ObservableOnSubscribe<BookOrderRecord>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<BookOrderRecord> e) throws Exception {
                BookOrderRecord record = new Select().from(BookOrderRecord.class)
                        .where(BookOrderRecord_Table.book_id.eq(bookId))
                        .and(BookOrderRecord_Table.uid.eq(uid))
                        .querySingle();
                // A missing record is sent as an error so that the observer's onError turns it
                // into onDataNotAvailable. Exceptions thrown by the query take the same path,
                // because Observable.create routes them to onError.
                if ( null == record ){
                    e.onError(new NullPointerException());
                } else {
                    e.onNext(record);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Object value) {
                        handleRecord((BookOrderRecord) value);
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        callback.onDataNotAvailable();
                    }

                    // Nothing to do here, because onNext has already handed the single record to
                    // the callback.
                    @Override
                    public void onComplete() {

                    }

                    public void handleRecord(@io.reactivex.annotations.NonNull BookOrderRecord value) {
                        callback.onRecordLoaded(value);
                    }
                });
    }

    @Override
    public BookOrderRecord loadRecordBlock(final long bookId, @NonNull final String uid) {
        // Blocks the calling thread for the query and returns null when no row matches both book
        // id and uid.
        BookOrderRecord record = new Select().from(BookOrderRecord.class)
                .where(BookOrderRecord_Table.book_id.eq(bookId))
                .and(BookOrderRecord_Table.uid.eq(uid))
                .querySingle();
        return record;
    }

    @Override
    public List<BookOrderRecord> loadUserOrderRecords(@NonNull String uid) {
        List<BookOrderRecord> records = new Select().from(BookOrderRecord.class)
                .where(BookOrderRecord_Table.uid.eq(uid))
                .queryList();
        return records;
    }

    @Override
    public Map<Long, BookOrderRecord> loadUserFullPurchasedBooks(@NonNull String uid) {
        Map<Long, BookOrderRecord> purchasedBooks = new HashMap<>();
        List<BookOrderRecord> records = loadUserOrderRecords(uid);
        for ( BookOrderRecord record : records ) {
            // A record counts as a whole-book purchase only if it is purchased and lists no owned
            // chapters, either null or empty. For example, a purchased record for book 7 that owns
            // chapters [3, 4] is skipped, while one with an empty chapter list is kept under key
            // 7.
            if (record.isPurchased() && (record.getOwnChapters() == null || record.getOwnChapters().isEmpty())) {
                // Keyed by book id, so if two of the user's records share a book id, the one later
                // in the query result replaces the earlier one.
                purchasedBooks.put(record.bookId, record);
            }
        }
        return purchasedBooks;
    }

    @Override
    public void release() {
        // shutdown lets queued writes finish but accepts no new ones.
        if ( !executor.isShutdown() ) {
            executor.shutdown();
        }
        // Callers that still hold the old instance see a shut-down executor, so their later writes
        // are skipped. Reads through the old instance still work.
        instance = null;
    }
}
