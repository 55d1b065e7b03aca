package com.lanrera.zxbook.reader.stats;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One chapter read, kept until it is uploaded to user/stat/reading (its fields are the JSON names).
 */
@Entity(tableName = "read_history")
public class ReadHistory {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long id;
    public long uid;
    public long bookId;
    public long chapterId;
    public long startTime;
    public long endTime;
}
