package com.lanrera.zxbook.reader.stats;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Reading time of a user on one day, in total and on free books.
 */
@Entity(tableName = "total_read_time")
public class TotalReadTime {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long id;
    public long uid;
    public String day;
    public long totalTime;
    public long freeTotalTime;

    @Override
    public String toString() {
        return "TotalReadTime{id=" + id + ", uid=" + uid + ", day='" + day + "', totalTime=" + totalTime
                + ", freeTotalTime=" + freeTotalTime + '}';
    }
}
