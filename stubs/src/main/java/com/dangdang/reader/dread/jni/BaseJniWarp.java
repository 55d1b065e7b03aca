// Stand-in for the DangDang EPUB engine (native, not available). No book can be opened: openFile
// answers "cannot open", a file has no pages, chapter and paragraph queries leave their handlers
// empty, no page is drawn, and no text is under a tap or has selection rectangles.
package com.dangdang.reader.dread.jni;

public class BaseJniWarp {
    /** Open result: the engine cannot open the book. */
    public static final int RESULT_CANNOT_OPEN = -1;

    /** A page of an EPUB file (page -1: the whole file). */
    public static class EPageIndex {
        public String filePath;
        public int pageIndexInChapter;
        public int bookType;
        public int startByte;
    }

    public static class ERect {
        public float left;
        public float top;
        public float right;
        public float bottom;
    }

    public static class EPoint {
        public float x;
        public float y;
    }

    private WrapClass myReader;

    public void AllowPrintLog(int allow) {
    }

    public void initParseEngine(WrapClass reader) {
        myReader = reader;
    }

    public void addBasicFont(String name, String path, String charset) {
    }

    public void addGlobalFont(String name, String path, String charset) {
    }

    public void setCurDefaultFont(String name, String path, String charset) {
    }

    public void setBkForeColor(int background, int foreground) {
    }

    /** Opens a book file; the structure handler stays empty. */
    public int openFile(String path, int bookType, Object structHandler) {
        return RESULT_CANNOT_OPEN;
    }

    public int getPageCount(EPageIndex pageIndex, boolean force) {
        return 0;
    }

    public void getChapterInfo(EPageIndex pageIndex, Object chapterInfoHandler) {
    }

    public void getParagraphText(EPageIndex pageIndex, int index, boolean forward, int maxLength, ParagraphTextHandler handler) {
    }

    public ERect[] getSelectedRectsByIndex(EPageIndex pageIndex, int start, int end) {
        return new ERect[0];
    }

    public int[] getParaStartAndEndIndexByPoint(EPageIndex pageIndex, EPoint point) {
        return null;
    }

    /** Draws a page into the bitmap: 0 when drawn; with no engine, no page is (-1). */
    public int drawPage(EPageIndex pageIndex, android.graphics.Bitmap bitmap) {
        return -1;
    }

    /** What lies under a point of a page (1: text); with no engine, nothing (0). */
    public int clickEvent(EPageIndex pageIndex, EPoint point) {
        return 0;
    }

    public int[] getSelectedStartAndEndIndex(EPageIndex pageIndex, EPoint start, EPoint end) {
        return null;
    }

    public void cancelParse() {
    }

    public void clearData() {
    }

    public void resetData() {
    }
}
