package com.lanrera.zxbook.reader.note;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A highlight or note on a stretch of text, from its start to its end position; align is the
 * position the note is shown at. A uid of -1 marks notes made without login.
 */
@Entity(tableName = "book_note")
public class BookNoteModel {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long id;
    public long uid;
    public long bookId;
    public String bookPath;
    public String chapterName;
    public String progress;
    public String text;
    public String note;
    public boolean secret;
    public boolean delete;
    public boolean mark;
    public long createTime;
    public long modifyTime;
    public long startChapterId;
    public int startParagraphIndex;
    public int startElementIndex;
    public int startCharIndex;
    public long endChapterId;
    public int endParagraphIndex;
    public int endElementIndex;
    public int endCharIndex;
    public long alignChapterId;
    public int alignParagraphIndex;
    public int alignElementIndex;
    public int alignCharIndex;

    /** A note carries the user's own words; one without is a plain highlight. */
    public boolean isNote() {
        return note != null && !note.isEmpty();
    }
}
