package org.geometerplus.fbreader.book;

import java.util.Comparator;
import java.util.Date;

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
            int chapter = Long.compare(b0.myChapterId, b1.myChapterId);
            return chapter != 0 ? chapter : b0.compareTo(b1);
        }
    }

    private final long myBookId;
    private long myChapterId;
    private String myChapterName;
    private String myText;
    private int myParagraphIndex;
    private int myElementIndex;
    private int myCharIndex;
    private int myPageIndex;
    private int myPageIndexTextSize;
    private final Date myCreationDate = new Date();

    public Bookmark(long bookId, long chapterId, String chapterName, String text, ZLTextPosition position) {
        myBookId = bookId;
        myChapterId = chapterId;
        myChapterName = chapterName;
        myText = text;
        myParagraphIndex = position.getParagraphIndex();
        myElementIndex = position.getElementIndex();
        myCharIndex = position.getCharIndex();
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
        return myParagraphIndex;
    }

    public void setParagraphIndex(int paragraphIndex) {
        myParagraphIndex = paragraphIndex;
    }

    @Override
    public int getElementIndex() {
        return myElementIndex;
    }

    public void setElementIndex(int elementIndex) {
        myElementIndex = elementIndex;
    }

    @Override
    public int getCharIndex() {
        return myCharIndex;
    }

    /** The page the bookmark was on, for the text size it was laid out with. */
    public int getPageIndex(int textSize) {
        return textSize == myPageIndexTextSize ? myPageIndex : -1;
    }

    public int getPageIndexTextSize() {
        return myPageIndexTextSize;
    }

    public void setPageIndex(int pageIndex, int textSize) {
        myPageIndex = pageIndex;
        myPageIndexTextSize = textSize;
    }

    public Date getDate(DateType type) {
        return myCreationDate;
    }
}
