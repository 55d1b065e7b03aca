/*
 * Describes a place to jump to inside a book, for example a fixed text position, a chapter, a
 * bookmark or a note. Only the PositionType is fixed at construction. Every other field starts at
 * 0 or null and is set on its own through a setter, so callers must check for null on anything
 * they read.
 */
package com.meizu.media.ebook.data;

import com.meizu.media.ebook.model.BookContentManager;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;

public class ReadJumpPosition {

    /**
     * Three kinds of jump target; the kind cannot change after construction.
     */
    public static enum PositionType {
        FixPosition,
        LocalFixPosition,
        Chapter
    }

    /**
     * Stays 0 until setChapterId is called.
     */
    private long chapterId;
    private PositionType type;

    private ZLTextFixedPosition fixPosition;
    private BookContentManager.Chapter chapter;
    private Bookmark bookMark;
    private BookThoughtData bookNote;
    private String chapterName;

    public ReadJumpPosition(PositionType type) {
        this.type = type;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public PositionType getType() {
        return type;
    }

    public ZLTextFixedPosition getFixPosition() {
        return fixPosition;
    }

    public void setFixPosition(ZLTextFixedPosition fixPosition) {
        this.fixPosition = fixPosition;
    }

    public BookContentManager.Chapter getChapter() {
        return chapter;
    }

    public void setChapter(BookContentManager.Chapter chapter) {
        this.chapter = chapter;
    }

    public Bookmark getBookMark() {
        return bookMark;
    }

    public void setBookMark(Bookmark bookMark) {
        this.bookMark = bookMark;
    }

    public BookThoughtData getBookNote() {
        return bookNote;
    }

    public void setBookNote(BookThoughtData bookNote) {
        this.bookNote = bookNote;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
}
