/*
 * Keeps one row per opened online book in open_history through ReadTrackDao. saveTrack either
 * refreshes lastReadTime on the book's existing row or first trims stored rows to the 99 newest
 * and then inserts a new one, so at that point the table holds 100 rows. getRecentTracks reads up
 * to 100 newest rows and deletes those whose bookId is not positive. Both run database work on the
 * calling thread, while deleteByBookIds runs it on the RxJava io scheduler.
 */
package com.lanrera.zxbook.reader.stats;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.Book;
import com.lanrera.zxbook.reader.model.online.OnlineBook;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读轨迹管理
 */
public class ReadTrackManager {
    /**
     * Created when the class loads, so AppDatabase.getInstance must already work at that point.
     */
    private static final ReadTrackManager INSTANCE = new ReadTrackManager();

    public static ReadTrackManager getInstance() {
        return INSTANCE;
    }

    private ReadTrackDao dao;

    private ReadTrackManager() {
        dao = AppDatabase.getInstance().getReadTrackDao();
    }

    public void saveTrack(Book book) {
        if (!(book instanceof OnlineBook)) {
            return;
        }
        OnlineBook onlineBook = (OnlineBook) book;
        // A non-positive id is logged and skipped; getRecentTracks would delete such a row anyway.
        if (onlineBook.getBookId() <= 0) {
            Logger.e("ReadTrackManager", "book path is null and book id is " + onlineBook.getBookId());
            return;
        }
        Logger.d("ReadTrackManager", onlineBook.toString());
        ReadTrack track = findTrack(onlineBook.getBookId());
        // An existing row only gets a new lastReadTime; its other fields keep the values stored
        // when it was first created.
        if (track != null) {
            track.lastReadTime = System.currentTimeMillis();
            dao.update(track);
        } else {
            //只保存最近记录的100条
            ReadTrack newTrack = createTrack(onlineBook);
            // The list is newest first. With 105 rows, the 6 at indices 99 to 104 are deleted
            // before the insert.
            List<ReadTrack> trackList = getAllTracks();
            if (trackList.size() >= 100) {
                trimTracks(trackList, 99);
            }
            dao.insert(newTrack);

        }
    }

    /**
     * maxCount is the number of rows kept, counted from the front of the newest-first list; the
     * sublist from that index to the end is deleted.
     */
    private void trimTracks(List<ReadTrack> all, int maxCount) {
        if (all.size() > maxCount) {
            dao.delete(all.subList(maxCount, all.size()));
        }
    }

    /**
     * Returns at once; the delete runs later on an io thread, when the empty Observable completes.
     */
    public void deleteByBookIds(List<Long> bookIds) {
        Observable.empty()
                .doOnComplete(() -> dao.deleteByBookIds(bookIds))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }

    private ReadTrack findTrack(long bookId) {
        List<ReadTrack> list = dao.getByBookId(bookId);
        // When one book has several rows, the first one returned by getByBookId is used.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    private List<ReadTrack> getAllTracks() {
        return dao.getAll();
    }

    public List<ReadTrack> getRecentTracks() {
        List<ReadTrack> all = dao.getRecent();
        if (all != null) {
            List<ReadTrack> deleteList = null;
            // Rows with a non-positive bookId are removed from the returned list and deleted from
            // the table in the same call.
            for (int i = all.size() - 1; i >= 0; i--) {
                ReadTrack track = all.get(i);
                if (track.bookId <= 0) {
                    //bookId无效的，清除history
                    if (deleteList == null) {
                        deleteList = new ArrayList<>();
                    }
                    deleteList.add(track);
                }
            }
            if (deleteList != null) {
                all.removeAll(deleteList);
                dao.delete(deleteList);
            }
        }
        return all;
    }

    private static ReadTrack createTrack(OnlineBook book) {
        ReadTrack track = new ReadTrack();
        track.bookId = book.getBookId();
        track.lastReadTime = System.currentTimeMillis();
        track.bookName = book.getName();
        track.author = book.getBookAuthor();
        track.desc = book.getIntroduction();
        track.img = book.getCoverUrl();
        track.wordCount = book.getWordCount();
        track.category = book.getCategory();
        return track;
    }
}
