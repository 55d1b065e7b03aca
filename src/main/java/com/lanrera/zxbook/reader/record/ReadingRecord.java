/*
 * Room entity for the reading_record table. Each row stores where a user stopped in a book:
 * chapter id and name, a paragraph, element and character index, and latestChapterIdx, which
 * toString labels inBookIdx. findRecord looks rows up by uid, bookId and path together.
 */
package com.lanrera.zxbook.reader.record;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;


@Entity(tableName = "reading_record")
public class ReadingRecord {
    /**
     * 主键自增，在新增实体对象时需要设为0
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long recordId;

    /**
     * One of the three lookup columns used by findRecord.
     */
    public long uid;

    /**
     * bookId为网络书籍的bookId，path为本地书籍的path，两者为互斥关系
     */
    public long bookId;
    /**
     * findRecord matches path with SQL equality, so a row is found only when its stored path
     * equals the one given.
     */
    @NonNull
    public String path;

    public long chapterId;
    public String chapterName;
    /**
     * These three indices hold a position in the same form as ReadPosition's paragraph, element
     * and character fields.
     */
    public int paragraphIndex;
    public int elementIndex;
    public int charIndex;

    @ColumnInfo(name = "latestChapterIdx")
    public long latestChapterIdx;

    @Override
    public String toString() {
        return "ReadingRecord{" +
                "id=" + recordId +
                ", uid=" + uid +
                ", bookId=" + bookId +
                ", path='" + path + '\'' +
                ", chapterId=" + chapterId +
                ", chapterName=" + chapterName +
                ", paragraphIndex=" + paragraphIndex +
                ", elementIndex=" + elementIndex +
                ", charIndex=" + charIndex +
                ", inBookIdx=" + latestChapterIdx +
                '}';
    }
}
