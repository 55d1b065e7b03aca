/*
 * Room access for update_notification_record rows. insert replaces a conflicting row, update
 * writes back the given records matched by primary key, and reads return a user's rows or only
 * those among the listed book ids.
 */
package com.lanrera.zxbook.user.setting.record;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface UpdateNotificationRecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(UpdateNotificationRecord record);

    /**
     * Accepts any number of records, including none, and finds each row by its _id.
     */
    @Update
    void update(UpdateNotificationRecord... records);

    @Query("SELECT * FROM update_notification_record WHERE uid = :uid")
    List<UpdateNotificationRecord> getRecordsByUid(long uid);

    @Query("SELECT * FROM update_notification_record WHERE uid = :uid and bookId in (:bookId)")
    List<UpdateNotificationRecord> getRecordsByUidAndBooks(long uid, long[] bookId);
}
