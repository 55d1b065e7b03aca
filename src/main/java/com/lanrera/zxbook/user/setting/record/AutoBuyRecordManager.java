package com.lanrera.zxbook.user.setting.record;

import com.lanrera.zxbook.common.db.AppDatabase;

import java.util.List;

/**
 * The books a user lets the reader buy chapters of without asking, kept in the database
 * (table auto_buy_record, one row per user and book). Call off the main thread.
 */
public class AutoBuyRecordManager {
    private static final AutoBuyRecordManager INSTANCE = new AutoBuyRecordManager();

    public static AutoBuyRecordManager getInstance() {
        return INSTANCE;
    }

    private AutoBuyRecordDao dao() {
        return AppDatabase.getInstance().getAutoBuyRecordDao();
    }

    public List<AutoBuyRecord> getRecords(long uid) {
        return dao().getRecordsByUid(uid);
    }

    public boolean isAutoBuy(long bookId, long uid) {
        return !dao().getRecordsByUidAndBooks(uid, new long[]{bookId}).isEmpty();
    }

    public void add(long bookId, long uid, String bookName) {
        if (!isAutoBuy(bookId, uid)) {
            dao().insert(new AutoBuyRecord(uid, bookId, bookName));
        }
    }

    public void remove(long bookId, long uid) {
        dao().delete(dao().getRecordsByUidAndBooks(uid, new long[]{bookId}));
    }

    public void cancel(long bookId, long uid) {
        remove(bookId, uid);
    }
}
