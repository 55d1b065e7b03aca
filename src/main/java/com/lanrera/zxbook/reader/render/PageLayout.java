package com.lanrera.zxbook.reader.render;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the reader's page slots (previous, current, next, pre-draw): which page of which chapter
 * it shows, from its start position, and the bitmap it was drawn into. An extra page is one that
 * is not text (an ad page after the chapter's last text page).
 */
public class PageLayout {
    private static int nextLayoutIndex;

    private final int layoutIndex = nextLayoutIndex++;
    private ReadPosition startPosition;
    private int pageIndex = -1;
    private Chapter chapter;
    private Bitmap bitmap;
    private final BookModel book;

    public PageLayout() {
        this(null);
    }

    /** A slot of this book: its chapter and page are the ones that hold its start position. */
    public PageLayout(BookModel book) {
        this.book = book;
    }

    public int getLayoutIndex() {
        return layoutIndex;
    }

    protected BookModel getBook() {
        return book;
    }

    public ReadPosition getStartPosition() {
        return startPosition;
    }

    public ReadPosition getPosition() {
        return startPosition;
    }

    public void setStartPosition(ReadPosition startPosition) {
        this.startPosition = startPosition;
    }

    /** The index in its chapter of the page that holds the start position, else the index set. */
    public int getPageIndex() {
        Chapter chapter = getChapter();
        int index = chapter == null || startPosition == null ? -1 : chapter.getPageIndexOf(startPosition);
        return index >= 0 ? index : pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Chapter getChapter() {
        if (chapter == null && book != null && startPosition != null) {
            return book.getChapterById(startPosition.chapterId);
        }
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public boolean isEmpty() {
        return startPosition == null;
    }

    /** Forgets the page but keeps the bitmap for the next one. */
    public void clear() {
        startPosition = null;
        pageIndex = -1;
        chapter = null;
    }

    public void reset() {
        clear();
        bitmap = null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    private PageInfo page() {
        Chapter chapter = getChapter();
        int pageIndex = getPageIndex();
        if (chapter == null || chapter.getPages() == null || pageIndex < 0 || pageIndex >= chapter.getPages().size()) {
            return null;
        }
        return chapter.getPages().get(pageIndex);
    }

    /** A page past the chapter's text pages (an ad page). */
    public boolean isExtraPage() {
        Chapter chapter = getChapter();
        return chapter != null && chapter.getPages() != null && getPageIndex() >= chapter.getPages().size();
    }

    /**
     * The drawn rectangles of a region on this page. The page's text geometry lives in the text
     * engine's laid-out page, which this slot does not keep: none are known here.
     */
    public List<Rect> getRects(TextRegion region) {
        return new ArrayList<>();
    }

    /**
     * The position of the note mark drawn at (x, y), which a tap opens; this slot draws no marks,
     * so a tap hits none and turns the page.
     */
    public ReadPosition getPositionAt(int x, int y) {
        return null;
    }

    /** The chapter's last text page. */
    public boolean isLastPage() {
        Chapter chapter = getChapter();
        return chapter != null && chapter.getPages() != null && getPageIndex() == chapter.getPages().size() - 1;
    }

    /** The height left free below the text of this page (0 when it isn't laid out). */
    public int getRemainingHeight() {
        PageInfo page = page();
        return page == null ? 0 : page.getPageHeight();
    }
}
