package com.lanrera.zxbook.reader.record;

import android.support.annotation.WorkerThread;

import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.online.OnlineBook2;
import com.lanrera.zxbook.reader.model.local.LocalBook;

import java.util.List;

/**
 * Where each user stopped reading each book (table reading_record): one row per user and book,
 * online books keyed by bookId with path "", local files by path with bookId 0.
 */
@WorkerThread
public class ReadProgressManager {
    private static final ReadProgressManager INSTANCE = new ReadProgressManager();

    public static ReadProgressManager getInstance() {
        return INSTANCE;
    }

    private ReadingRecordDao dao() {
        return AppDatabase.getInstance().getReadingRecordDao();
    }

    public ReadingRecord getRecord(long uid, long bookId, String path) {
        return dao().findRecord(uid, bookId, path == null ? "" : path);
    }

    public ReadingRecord getRecord(long uid, BookModel book) {
        long bookId = book instanceof OnlineBook2 ? ((OnlineBook2) book).getBookId() : 0;
        String path = book instanceof LocalBook ? ((LocalBook) book).getPath() : "";
        return getRecord(uid, bookId, path);
    }

    public ReadingRecord getReadingRecord(long uid, long bookId, String path) {
        return getRecord(uid, bookId, path);
    }

    public ReadingRecord getReadingRecord(long uid, BookModel book) {
        return getRecord(uid, book);
    }

    public boolean hasReadingRecord(long uid, long bookId, String path) {
        return getRecord(uid, bookId, path) != null;
    }

    public List<ReadingRecord> getReadingRecords(long uid) {
        return dao().findAllByUid(uid);
    }

    /**
     * The 1-based index of the chapter the user reached; 0 when the book was never opened.
     */
    public long getReadProgress(long uid, long bookId, String path) {
        ReadingRecord record = getRecord(uid, bookId, path);
        return record == null ? 0 : record.latestChapterIdx;
    }

    /**
     * Keeps one row per user and book: a new record takes the id of the stored one, if any.
     */
    public void saveRecord(ReadingRecord record) {
        if (record.path == null) {
            record.path = "";
        }
        if (record.recordId == 0) {
            ReadingRecord stored = getRecord(record.uid, record.bookId, record.path);
            if (stored != null) {
                record.recordId = stored.recordId;
            }
        }
        dao().insert(record);
    }

    public void deleteReadingRecord(ReadingRecord record) {
        if (record != null) {
            dao().delete(record);
        }
    }
}
