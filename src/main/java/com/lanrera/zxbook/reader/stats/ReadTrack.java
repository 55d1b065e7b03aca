/*
 * Room entity for one row of open_history. The generated _id is the key, the book's id is stored
 * in the column book_id, and every other field is a column under its own name. toString prints
 * only four of the fields.
 */
package com.lanrera.zxbook.reader.stats;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One opened online book in the reading history (table open_history), newest lastReadTime first.
 */
@Entity(tableName = "open_history")
public class ReadTrack {
    @PrimaryKey(autoGenerate = true)
    public long _id;
    @ColumnInfo(name = "book_id")
    public long bookId;
    public long lastReadTime;
    public String author;
    public String desc;
    public String img;
    public String bookName;
    public int wordCount;
    public String category;

    @Override
    public String toString() {
        return "ReadTrack{_id=" + _id + ", bookId=" + bookId + ", bookName='" + bookName + "', lastReadTime=" + lastReadTime + '}';
    }
}
