package com.lanrera.zxbook.user.setting.record;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.lanrera.zxbook.common.db.AppDatabase;

import java.util.List;

/**
 * Whether the user is told of new chapters of each shelf book, kept in zxbook.db; a book with no
 * record is told.
 */
public class ReadRecordManager {
    private static final ReadRecordManager INSTANCE = new ReadRecordManager();

    public static ReadRecordManager getInstance() {
        return INSTANCE;
    }

    private UpdateNotificationRecordDao dao() {
        return AppDatabase.getInstance().getSettingRecordDao();
    }

    @WorkerThread
    @Nullable
    public UpdateNotificationRecord findRecord(long uid, long bookId) {
        List<UpdateNotificationRecord> records = dao().getRecordsByUidAndBooks(uid, new long[]{bookId});
        return records.isEmpty() ? null : records.get(0);
    }

    @WorkerThread
    public void saveRecord(UpdateNotificationRecord record) {
        dao().update(record);
    }

    @WorkerThread
    public void addRecord(long bookId, long uid, boolean enabled) {
        dao().insert(new UpdateNotificationRecord(uid, bookId, enabled));
    }

    @WorkerThread
    public List<UpdateNotificationRecord> getRecords(long uid) {
        return dao().getRecordsByUid(uid);
    }

    /** The chapter push's name for getRecords. */
    @WorkerThread
    public List<UpdateNotificationRecord> getNotificationRecords(long uid) {
        return getRecords(uid);
    }
}
