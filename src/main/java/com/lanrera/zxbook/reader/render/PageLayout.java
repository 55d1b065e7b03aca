package com.lanrera.zxbook.reader.render;

import android.graphics.Bitmap;
import android.graphics.Rect;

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

    public int getLayoutIndex() {
        return layoutIndex;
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

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Chapter getChapter() {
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
        if (chapter == null || chapter.getPages() == null || pageIndex < 0 || pageIndex >= chapter.getPages().size()) {
            return null;
        }
        return chapter.getPages().get(pageIndex);
    }

    /** A page past the chapter's text pages (an ad page). */
    public boolean isExtraPage() {
        return chapter != null && chapter.getPages() != null && pageIndex >= chapter.getPages().size();
    }

    /**
     * The drawn rectangles of a region on this page. The page's text geometry lives in the text
     * engine's laid-out page, which this slot does not keep: none are known here.
     */
    public List<Rect> getRects(TextRegion region) {
        return new ArrayList<>();
    }

    /**
     * The position drawn at (x, y): without the engine's geometry only the page start is known,
     * for a point on a laid-out page.
     */
    public ReadPosition getPositionAt(int x, int y) {
        return page() == null ? null : startPosition;
    }

    /** The chapter's last text page. */
    public boolean isLastPage() {
        return chapter != null && chapter.getPages() != null && pageIndex == chapter.getPages().size() - 1;
    }

    /** The height left free below the text of this page (0 when it isn't laid out). */
    public int getRemainingHeight() {
        PageInfo page = page();
        return page == null ? 0 : page.getPageHeight();
    }
}
