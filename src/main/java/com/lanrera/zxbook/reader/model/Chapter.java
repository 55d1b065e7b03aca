/*
 * Declares one chapter as the reader sees it: its id and name, start and end positions, its
 * laid-out PageInfo pages and their positions, and page index lookups. It also carries load state,
 * the PageMode it was laid out for, a PageListener, a current page index and a read start time.
 */
package com.lanrera.zxbook.reader.model;

import io.reactivex.annotations.Nullable;

import com.lanrera.zxbook.reader.loader.PageMode;
import com.lanrera.zxbook.reader.page.PageListener;

import java.util.List;

public interface Chapter {


    long getChapterId();

    ReadPosition getStartPosition();

    ReadPosition getEndPosition();

    ReadPosition getPositionAt(int pageIndex);


    List<PageInfo> getPages();

    List<ReadPosition> getPositions();

    /**
     * 已经加载完毕
     */
    boolean isReady();

    void invalidate();

    void setPageListener(PageListener listener);

    PageListener getPageListener();

    void setLoaded(boolean loaded);

    boolean isLoaded();

    /** The layout and turn mode the chapter was laid out for. */
    PageMode getPageMode();

    void setPageMode(PageMode pageMode);

    boolean isFirstPage(int pageIndex);

    boolean isLastPage(int pageIndex);

    void reset();

    /**
     * 释放章节持有的内存
     */
    void release();

    boolean containsPosition(ReadPosition position);

    /**
     * 获取章节针对文本的偏移量
     */
    long getOffset();

    void setChapterId(long id);

    /**
     * The two chapter classes in this package return a copy with paragraphIndex set to 0 rather
     * than changing the argument.
     */
    ReadPosition resetParagraph(ReadPosition position);

    /**
     * 获取章节中position对应的下一个positon的信息
     */
    @Nullable
    ReadPosition findNextPosition(ReadPosition position);

    boolean isPositionBefore(ReadPosition position);

    boolean hasChapter(long chapterId);

    /**
     * Can differ from getChapterId when one chapter covers several source chapters, as
     * EPubOnlineChapter does through its segments.
     */
    long getChapterIdAt(ReadPosition position);

    String getName();

    void setCurrentIndex(int index);

    int getCurrentIndex();

    int getPageIndexOf(ReadPosition scrollTo);

    int getPageCount();

    /** When reading of this chapter started (ms); 0 while it is not being read. */
    long getReadStartTime();

    void setReadStartTime(long time);
}
