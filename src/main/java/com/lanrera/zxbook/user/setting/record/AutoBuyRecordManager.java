package com.lanrera.zxbook.user.setting.record;

import android.support.annotation.WorkerThread;

import com.lanrera.zxbook.common.db.AppDatabase;

import java.util.List;

/**
 * The books whose next chapters the reader buys by itself, per user, kept in zxbook.db.
 */
public class AutoBuyRecordManager {
    private static final AutoBuyRecordManager INSTANCE = new AutoBuyRecordManager();

    public static AutoBuyRecordManager getInstance() {
        return INSTANCE;
    }

    private AutoBuyRecordDao dao() {
        return AppDatabase.getInstance().getReadingSettingDao();
    }

    @WorkerThread
    public boolean isAutoBuy(long bookId, long uid) {
        return !dao().getRecordsByUidAndBooks(uid, new long[]{bookId}).isEmpty();
    }

    @WorkerThread
    public synchronized void add(long bookId, long uid, String bookName) {
        if (!isAutoBuy(bookId, uid)) {
            dao().insert(new AutoBuyRecord(uid, bookId, bookName));
        }
    }

    @WorkerThread
    public void remove(long bookId, long uid) {
        dao().delete(dao().getRecordsByUidAndBooks(uid, new long[]{bookId}));
    }

    /** The auto-buy settings screen's name for remove. */
    @WorkerThread
    public void cancel(long bookId, long uid) {
        remove(bookId, uid);
    }

    @WorkerThread
    public List<AutoBuyRecord> getRecords(long uid) {
        return dao().getRecordsByUid(uid);
    }
}
