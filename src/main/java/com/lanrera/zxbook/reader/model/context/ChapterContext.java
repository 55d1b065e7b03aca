package com.lanrera.zxbook.reader.model.context;

import com.lanrera.zxbook.reader.loader.PageMode;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.page.PageListener;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A text chapter: its text model and the pages it was laid out into.
 */
public class ChapterContext implements Chapter {
    private long id;
    private final String name;
    private ZLTextModel textModel;
    private ZLTextParagraphCursor paragraphCursor;
    private int textLength;
    private boolean loaded;
    private int currentIndex;
    private PageMode pageMode;
    private PageListener pageListener = new PageListener(-1, -1);
    private final List<PageInfo> pages = new ArrayList<>();
    private transient long readStartTime;

    public ChapterContext(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    @Override
    public long getChapterId() {
        return id;
    }

    @Override
    public void setChapterId(long id) {
        this.id = id;
    }

    @Override
    public long getReadStartTime() {
        return readStartTime;
    }

    @Override
    public void setReadStartTime(long time) {
        readStartTime = time;
    }

    @Override
    public String getName() {
        return name;
    }

    public ZLTextModel getTextModel() {
        return textModel;
    }

    public void setTextModel(ZLTextModel textModel) {
        this.textModel = textModel;
    }

    public void setParagraphCursor(ZLTextParagraphCursor paragraphCursor) {
        this.paragraphCursor = paragraphCursor;
    }

    public void setTextLength(int textLength) {
        this.textLength = textLength;
    }

    @Override
    public List<PageInfo> getPages() {
        return pages;
    }

    @Override
    public int getPageCount() {
        return pages.size();
    }

    @Override
    public ReadPosition getStartPosition() {
        return pages.isEmpty() ? null : pages.get(0).getStartPosition();
    }

    @Override
    public ReadPosition getEndPosition() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1).getEndPosition();
    }

    @Override
    public ReadPosition getPositionAt(int pageIndex) {
        return pageIndex >= 0 && pageIndex < pages.size() ? pages.get(pageIndex).getStartPosition() : null;
    }

    @Override
    public List<ReadPosition> getPositions() {
        List<ReadPosition> positions = new ArrayList<>();
        for (PageInfo page : pages) {
            positions.add(page.getStartPosition());
        }
        return positions;
    }

    @Override
    public boolean isReady() {
        return loaded && !pages.isEmpty();
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public PageMode getPageMode() {
        return pageMode;
    }

    @Override
    public void setPageMode(PageMode pageMode) {
        this.pageMode = pageMode;
    }

    @Override
    public boolean isFirstPage(int pageIndex) {
        return pageIndex <= 0;
    }

    @Override
    public boolean isLastPage(int pageIndex) {
        return pageIndex >= pages.size() - 1;
    }

    @Override
    public void invalidate() {
        pages.clear();
    }

    /**
     * A layout starts again from the first paragraph; the pages laid out so far stay until a new
     * layout replaces them.
     */
    @Override
    public void reset() {
        if (textModel != null) {
            paragraphCursor = new ZLTextParagraphCursor(textModel, 0);
        }
    }

    /**
     * Drops the layout's working cursor; the text model stays, the pages are drawn from it.
     */
    @Override
    public void release() {
        paragraphCursor = null;
    }

    @Override
    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    @Override
    public PageListener getPageListener() {
        return pageListener;
    }

    /** Whether the position is on the chapter's last page: the next page is the next chapter's. */
    @Override
    public boolean containsPosition(ReadPosition position) {
        return position != null && position.chapterId == id && isLastPage(getPageIndexOf(position));
    }

    @Override
    public long getOffset() {
        return textLength;
    }

    /**
     * The start of the page that holds the position (a position past the text falls on the last page).
     */
    @Override
    public ReadPosition resetParagraph(ReadPosition position) {
        int index = getPageIndexOf(position);
        return index < 0 ? position : pages.get(index).getStartPosition();
    }

    @Override
    public ReadPosition findNextPosition(ReadPosition position) {
        int index = getPageIndexOf(position);
        return index >= 0 && index + 1 < pages.size() ? pages.get(index + 1).getStartPosition() : null;
    }

    /** Whether the position is on the chapter's first page: the page before is the previous chapter's. */
    @Override
    public boolean isPositionBefore(ReadPosition position) {
        return getPageIndexOf(position) <= 0;
    }

    @Override
    public boolean hasChapter(long chapterId) {
        return id == chapterId;
    }

    @Override
    public long getChapterIdAt(ReadPosition position) {
        return id;
    }

    @Override
    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The page whose range holds the position: the last page that starts at or before it; -1 for
     * a null position or no pages.
     */
    @Override
    public int getPageIndexOf(ReadPosition position) {
        if (position == null || pages.isEmpty()) {
            return -1;
        }
        ReadPosition at = new ReadPosition(position);
        at.chapterId = id;
        int index = 0;
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getStartPosition().compareTo(at) <= 0) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }
}
