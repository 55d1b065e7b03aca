package com.lanrera.zxbook.user.setting.record;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "update_notification_record")
public class UpdateNotificationRecord {

    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long uid;
    public long bookId;

    public boolean enabled;

    public UpdateNotificationRecord(long uid, long bookId,boolean enabled) {
        this.uid = uid;
        this.bookId = bookId;
        this.enabled = enabled;
    }
}
