/*
 * A bookmark is itself a text position: ParagraphIndex, ElementIndex and CharIndex are copied from
 * the given position when it is made and are returned by the position getters. It adds the book
 * and chapter ids, so two marks are equal only when book, chapter and position all match, and the
 * comparator orders by chapter first, then by position. An optional end position turns the mark
 * into a range, and the page index is kept together with the text size it was counted at.
 */
package org.geometerplus.fbreader.book;

import java.util.Comparator;
import java.util.Date;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * Text-engine core: a bookmark or note: where in a book and chapter it is, its text and dates.
 */
public class Bookmark extends ZLTextPosition {
    public enum DateType {
        Creation, Modification, Access
    }

    public static class ByPositionComparator implements Comparator<Bookmark> {
        @Override
        public int compare(Bookmark b0, Bookmark b1) {
            // Example: marks in chapters 3 and 5 are ordered by chapter alone; two marks in
            // chapter 3 are ordered by the ZLTextPosition comparison.
            int chapter = Long.compare(b0.myChapterId, b1.myChapterId);
            return chapter != 0 ? chapter : b0.compareTo(b1);
        }
    }

    private final long myBookId;
    private long myChapterId;
    private String myChapterName;
    private String myText;
    public int ParagraphIndex;
    public int ElementIndex;
    public int CharIndex;
    private ZLTextFixedPosition myEnd;
    private int myPageIndex;
    private int myPageIndexTextSize;
    private final Date myCreationDate = new Date();

    public Bookmark(long bookId, long chapterId, String chapterName, String text, ZLTextPosition position) {
        myBookId = bookId;
        myChapterId = chapterId;
        myChapterName = chapterName;
        myText = text;
        // The indices are copied, so moving the passed position or cursor later doesn't move the
        // bookmark.
        ParagraphIndex = position.getParagraphIndex();
        ElementIndex = position.getElementIndex();
        CharIndex = position.getCharIndex();
    }

    public long getBookId() {
        return myBookId;
    }

    public long getMyChapterId() {
        return myChapterId;
    }

    public String getMyChapterName() {
        return myChapterName;
    }

    public String getText() {
        return myText;
    }

    @Override
    public int getParagraphIndex() {
        return ParagraphIndex;
    }

    public void setParagraphIndex(int paragraphIndex) {
        ParagraphIndex = paragraphIndex;
    }

    @Override
    public int getElementIndex() {
        return ElementIndex;
    }

    public void setElementIndex(int elementIndex) {
        ElementIndex = elementIndex;
    }

    @Override
    public int getCharIndex() {
        return CharIndex;
    }

    /** The page (1-based) the bookmark was on, laid out at getPageIndexTextSize(). */
    public int getPageIndex() {
        return myPageIndex;
    }

    public int getPageIndexTextSize() {
        return myPageIndexTextSize;
    }

    public void setPageIndex(int pageIndex, int textSize) {
        myPageIndex = pageIndex;
        myPageIndexTextSize = textSize;
    }

    /** Where the marked text ends; a page bookmark ends where it starts. */
    public ZLTextPosition getEnd() {
        // With no end set, the bookmark itself is returned, so callers can treat every mark as a
        // range.
        return myEnd != null ? myEnd : this;
    }

    public void setEnd(ZLTextPosition end) {
        // The end is copied into a fixed position, so a cursor passed in can go on moving without
        // changing the mark; null clears the end.
        myEnd = end != null ? new ZLTextFixedPosition(end) : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Bookmark && ((Bookmark) o).myBookId == myBookId
                && ((Bookmark) o).myChapterId == myChapterId && samePositionAs((Bookmark) o);
    }

    @Override
    public int hashCode() {
        // The chapter and book ids are cast to int before they are mixed in, so ids above the int
        // range lose their high bits.
        return super.hashCode() + (int) myChapterId * 31 + (int) myBookId;
    }

    /**
     * Each DateType gets the same date.
     */
    public Date getDate(DateType type) {
        return myCreationDate;
    }
}
