package com.lanrera.zxbook.reader.stats;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One reading session of a book on a day (day is "yyyy-MM-dd"); uid -1 is a reader without login.
 */
@Entity(tableName = "read_time")
public class ReadTime {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long id;
    public long uid;
    public String day;
    public long bookId;
    public long startTime;
    public long endTime;

    @Override
    public String toString() {
        return "ReadTime{id=" + id + ", uid=" + uid + ", day='" + day + "', bookId=" + bookId
                + ", startTime=" + startTime + ", endTime=" + endTime + '}';
    }
}
