package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;

/**
 * Text-engine core: one page: where it starts and ends in the model, its laid-out lines, and the room
 * it keeps for an ad.
 */
public final class ZLTextPage {
    public static final int NOTHING_TO_PAINT = 0;
    public static final int READY = 1;
    public static final int START_IS_KNOWN = 2;
    public static final int END_IS_KNOWN = 3;

    /** Where a page keeps room for an ad: none, one of three places in the page, or after a chapter's text. */
    public enum AdPosInPage {
        NONE, TOP, MIDDLE, BOTTOM, LAST;

        public static boolean isNone(AdPosInPage position) {
            return position == null || position == NONE;
        }

        public static boolean isPageAd(AdPosInPage position) {
            return position == TOP || position == MIDDLE || position == BOTTOM;
        }

        public static boolean isChapterAd(AdPosInPage position) {
            return position == LAST;
        }
    }

    public final ZLTextWordCursor StartCursor = new ZLTextWordCursor();
    public final ZLTextWordCursor EndCursor = new ZLTextWordCursor();
    public final ArrayList<ZLTextLineInfo> LineInfos = new ArrayList<ZLTextLineInfo>();
    /** The laid-out text of the page (its lines); empty when the page shows no text. */
    public final ArrayList<ZLTextLineInfo> TextElementMap = LineInfos;
    public int PaintState = NOTHING_TO_PAINT;

    private int myAdHeight;
    private AdPosInPage myAdPosInPage = AdPosInPage.NONE;
    private int myAdTopPadding;
    private int myTextHeight;
    private int myBottomSpaceHeight;
    private int myDangIndexInBook;
    private int myDangIndexInChapter;

    public void reset() {
        StartCursor.reset();
        EndCursor.reset();
        LineInfos.clear();
        PaintState = NOTHING_TO_PAINT;
    }

    public void moveStartCursor(int paragraphIndex, int elementIndex, int charIndex) {
        if (StartCursor.isNull()) {
            StartCursor.setCursor(EndCursor);
        }
        StartCursor.moveToParagraph(paragraphIndex);
        StartCursor.moveTo(elementIndex, charIndex);
        EndCursor.reset();
        LineInfos.clear();
        PaintState = START_IS_KNOWN;
    }

    public boolean isEmptyPage() {
        return LineInfos.isEmpty();
    }

    public int getAdHeight() {
        return myAdHeight;
    }

    public void setAdHeight(int adHeight) {
        myAdHeight = adHeight;
    }

    public AdPosInPage getAdPosInPage() {
        return myAdPosInPage;
    }

    public void setAdPosInPage(AdPosInPage adPosInPage) {
        myAdPosInPage = adPosInPage != null ? adPosInPage : AdPosInPage.NONE;
    }

    public int getAdTopPadding() {
        return myAdTopPadding;
    }

    public void setAdTopPadding(int adTopPadding) {
        myAdTopPadding = adTopPadding;
    }

    /** Height of the page's text area. */
    public int getTextHeight() {
        return myTextHeight;
    }

    /** Free height under the last line. */
    public int getBottomSpaceHeight() {
        return myBottomSpaceHeight;
    }

    /** The EPUB chapter file (index in the book) of a page of an EPUB book. */
    public int getDangIndexInBook() {
        return myDangIndexInBook;
    }

    /** The page of an EPUB book's page within its chapter file. */
    public int getDangIndexInChapter() {
        return myDangIndexInChapter;
    }

    public void setDangIndex(int indexInBook, int indexInChapter) {
        myDangIndexInBook = indexInBook;
        myDangIndexInChapter = indexInChapter;
    }

    void setHeights(int textHeight, int bottomSpaceHeight) {
        myTextHeight = textHeight;
        myBottomSpaceHeight = bottomSpaceHeight;
    }
}
