/*
 * Room entity for one bookmark row. It holds the owner uid, with -1 for signed-out use, the book
 * id and path, the position inside the book, and the display texts captured at save time.
 */
package com.lanrera.zxbook.reader.bookmark;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "bookmark_record")
public class BookmarkRecord {
    /**
     * Left at 0 for new records, so an id is generated on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long id;
    public long uid;
    public long bookId;
    @NonNull
    public String path;
    public long chapterId;
    public int paragraphIndex;
    public int elementIndex;
    public int charIndex;
    public long saveTime;

    @NonNull
    public String markText;
    /**
     * The Java field progressText maps to the column named progress.
     */
    @NonNull
    @ColumnInfo(name = "progress")
    public String progressText;
    @NonNull
    public String chapterName;

    /**
     * Leaves out progressText and chapterName.
     */
    @Override
    public String toString() {
        return "BookmarkRecord{" +
                "id=" + id +
                ", uid=" + uid +
                ", bookId=" + bookId +
                ", path='" + path + '\'' +
                ", chapterId=" + chapterId +
                ", paragraphIndex=" + paragraphIndex +
                ", elementIndex=" + elementIndex +
                ", charIndex=" + charIndex +
                ", saveTime=" + saveTime +
                ", markText='" + markText + '\'' +
                '}';
    }
}
