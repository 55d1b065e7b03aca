/*
 * Stores users' bookmarks in Room through BookmarkDao and tells registered listeners when they
 * change. addRecord, removeRecord and removeRecords do their database work on an RxJava IO thread
 * and notify listeners only after a row was written or deleted. The find methods and syncRecords
 * block, so they must be called off the main thread. One shared instance holds the listener set
 * and the loading and syncing flags, which this class only stores and returns.
 */
package com.lanrera.zxbook.reader.bookmark;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.utils.DefaultObserver;
import com.lanrera.zxbook.utils.ThreadUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BookmarkManager {
    private static final BookmarkManager sharedInstance = new BookmarkManager();
    private boolean loading;
    private boolean syncing;
    /**
     * A set, so registering the same listener twice still gives one callback.
     */
    private Set<BookmarkChangeListener> listeners = new HashSet<>();
    /**
     * Obtained once, when the shared instance is built.
     */
    private BookmarkDao bookmarkDao = AppDatabase.getInstance().getBookmarkDao();

    public static BookmarkManager getInstance() {
        return sharedInstance;
    }

    private BookmarkManager() {
    }

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean getSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public void addListener(BookmarkChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BookmarkChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Callbacks are passed to ThreadUtils.execute instead of running inline in the database work.
     */
    private void notifyListeners() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Iterator<BookmarkChangeListener> it = listeners.iterator();
                while (it.hasNext()) {
                    BookmarkChangeListener listener = it.next();
                    listener.onBookmarkChanged();
                }
            }
        });
    }

    public void addRecord(long uid, BookModel book, ReadPosition position, String chapterName, String mark, String progress) {
        Single.just(true).doOnSuccess(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // The id stays 0 so that Room generates a new key. saveTime records the moment of
                // saving in milliseconds, which is what orders findByBook newest first.
                BookmarkRecord record = new BookmarkRecord();
                record.uid = uid;
                record.bookId = book.getBookId();
                record.path = book.getBookPath();
                record.chapterId = position.chapterId;
                record.paragraphIndex = position.paragraphIndex;
                record.elementIndex = position.elementIndex;

                record.charIndex = position.charIndex;
                record.markText = mark;
                record.progressText = progress;
                record.chapterName = chapterName;
                record.saveTime = System.currentTimeMillis();
                bookmarkDao.insertRecord(record);
                notifyListeners();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DefaultObserver());
    }

    public void removeRecord(long uid, long bookId, String path, ReadPosition position) {
        Single.just(true).doOnSuccess(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // Matching is on the exact position, so a record at another char index in the same
                // paragraph is not removed. When nothing matches, nothing is deleted and no
                // listener is told.
                BookmarkRecord target = findRecord(uid, bookId, path, position);
                if (target != null) {
                    bookmarkDao.deleteRecord(target);
                    notifyListeners();
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DefaultObserver());
    }

    public void removeRecords(long uid, long bookId, String path) {
        Single.just(true).doOnSuccess(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // Every record of this user and book is loaded first because the delete method
                // takes entities, not a filter.
                List<BookmarkRecord> targets = bookmarkDao.findByBook(uid, bookId, path);
                if (!targets.isEmpty()) {
                    bookmarkDao.deleteRecords(targets);
                    notifyListeners();
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DefaultObserver());
    }

    @WorkerThread
    public BookmarkRecord findRecord(long uid, long bookId, String path, ReadPosition position) {
        return bookmarkDao.findRecord(uid, bookId, path, position.chapterId, position.paragraphIndex, position.elementIndex, position.charIndex);
    }

    @WorkerThread
    public List<BookmarkRecord> findRecords(long uid, long bookId, String path) {
        return bookmarkDao.findByBook(uid, bookId, path);
    }

    /**
     * Moves bookmarks saved while signed out to uid and blocks while doing it; listeners are not
     * notified.
     */
    @WorkerThread
    public void syncRecords(long uid) {
        // Signed-out records carry uid -1; when there are none, there is nothing to move.
        List<BookmarkRecord> noLoginRecords = bookmarkDao.findAllByUid(-1);
        Logger.d("syncRecord: uid = " + uid + ", noLoginRecords = " + noLoginRecords);
        if (noLoginRecords == null || noLoginRecords.isEmpty()) {
            return;
        }
        List<BookmarkRecord> loginRecords = bookmarkDao.findAllByUid(uid);
        Logger.d("syncRecord: uid = " + uid + ", loginRecords = " + loginRecords);
        List<BookmarkRecord> syncRecords = new ArrayList<>();
        // A guest record at a position the user already bookmarked in the same book and path is
        // left out here and deleted below. For example, with guest records A and B where the user
        // already has A's position, B gets the user's uid and is updated, and A is deleted.
        for (BookmarkRecord noLoginRecord : noLoginRecords) {
            if (!isDuplicate(loginRecords, noLoginRecord)) {
                noLoginRecord.uid = uid;
                syncRecords.add(noLoginRecord);
            }
        }
        Logger.d("syncRecord: uid = " + uid + ", syncRecords = " + syncRecords);
        // 更新符合登录用户的书签
        bookmarkDao.updateRecords(syncRecords);
        // 删除冲突数据
        noLoginRecords.removeAll(syncRecords);
        Logger.d("remove conflict records: " + noLoginRecords);
        // noLoginRecords now holds only the conflicting guest records. removeAll could match them
        // by identity because BookmarkRecord keeps Object equality and syncRecords holds the very
        // same instances.
        if (!noLoginRecords.isEmpty()) {
            bookmarkDao.deleteRecords(noLoginRecords);
        }
    }

    /**
     * Two records match on path, book id, chapter, paragraph, element and char index; uid, texts
     * and save time are not compared. A null or empty userRecords list never matches.
     */
    private boolean isDuplicate(List<BookmarkRecord> userRecords, BookmarkRecord record) {
        if (userRecords == null || userRecords.isEmpty()) {
            return false;
        }
        for (BookmarkRecord a : userRecords) {
            if (TextUtils.equals(a.path, record.path) &&
                    a.bookId == record.bookId &&
                    a.paragraphIndex == record.paragraphIndex &&
                    a.chapterId == record.chapterId &&
                    a.elementIndex == record.elementIndex &&
                    a.charIndex == record.charIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Implemented by screens that reload their bookmarks whenever an insert or delete is stored.
     */
    public interface BookmarkChangeListener {
        void onBookmarkChanged();
    }
}
