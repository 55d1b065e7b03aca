/*
 * Singleton wrapper over the update-notification DAO. findRecord turns the uid-and-book query into
 * one record or null. addRecord inserts a new row, while saveRecord passes an existing record to
 * the DAO's update.
 */
package com.lanrera.zxbook.user.setting.record;

import com.lanrera.zxbook.common.db.AppDatabase;

import java.util.List;

/**
 * A user's per-book update-reminder switches, kept in the database (table
 * update_notification_record). Call off the main thread.
 */
public class ReadRecordManager {
    private static final ReadRecordManager INSTANCE = new ReadRecordManager();

    public static ReadRecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the DAO from the database singleton on every call instead of keeping it in a field.
     */
    private UpdateNotificationRecordDao dao() {
        return AppDatabase.getInstance().getUpdateNotificationRecordDao();
    }

    public List<UpdateNotificationRecord> getRecords(long uid) {
        return dao().getRecordsByUid(uid);
    }

    /**
     * Returns the same list as getRecords.
     */
    public List<UpdateNotificationRecord> getNotificationRecords(long uid) {
        return getRecords(uid);
    }

    public UpdateNotificationRecord findRecord(long uid, long bookId) {
        List<UpdateNotificationRecord> records = dao().getRecordsByUidAndBooks(uid, new long[]{bookId});
        // Only the first match is returned, and an empty result gives null.
        return records.isEmpty() ? null : records.get(0);
    }

    public void saveRecord(UpdateNotificationRecord record) {
        dao().update(record);
    }

    public void addRecord(long bookId, long uid, boolean enabled) {
        dao().insert(new UpdateNotificationRecord(uid, bookId, enabled));
    }
}
