/*
 * Answers page and chapter frequency questions for one reader position and is built fresh on each
 * page turn. Page checks use the layout's page index. Chapter checks use the current chapter's
 * index in the model minus the constructor's offset. Every check ends in isIntervalHit, and the
 * "After" and "LastPage" variants look ahead so an ad can load before the point where the plain
 * checks show it.
 */
package com.lanrera.zxbook.reader.ad.strategy;

import android.support.annotation.NonNull;

import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.render.PageLayout;

/**
 * 阅读器广告规则判断，提供工具方法
 */
public class FrequencyChecker {

    private final BookModel model;
    private final PageLayout reader;
    private final int interval;

    public FrequencyChecker(@NonNull BookModel model, @NonNull PageLayout reader, int interval) {
        this.model = model;
        this.reader = reader;
        this.interval = interval;
    }

    public int getCurrentPageIndex() {
        return reader.getPageIndex();
    }

    public PageLayout getReaderInfo() {
        return reader;
    }

    public boolean isFrequencyHit(int frequencyType) {
        int index = getCurrentPageIndex();
        return isIntervalHit(index, frequencyType);
    }

    public boolean isFrequencyHitAfter(int frequencyType, int interval) {
        // Tests the page interval pages ahead: with frequency 4 and interval 2, page 3 hits
        // because 5 is a multiple of 5, two pages before isFrequencyHit fires at page 5.
        int index = getCurrentPageIndex() + interval;
        return isIntervalHit(index, frequencyType);
    }

    public boolean isChapterFrequencyHit(int frequencyType) {
        // Also needs the current chapter's isPositionBefore check on the reader position to pass;
        // with no current chapter it is false.
        return isChapterLoaded() && isIntervalHit(getChapterCount() - interval, frequencyType);
    }

    public boolean isLastPageChapterHit(int frequencyType, int residuePageCount) {
        // The +1 makes this hit in the chapter just before the one isChapterFrequencyHit matches,
        // and only while exactly residuePageCount pages remain in it.
        return isIntervalHit(getChapterCount() - interval + 1, frequencyType) && getResiduePageCount() == residuePageCount;
    }

    //获取当前用户所在的章节序号
    public int getChapterCount() {
        Chapter chapter = model.getCurrentChapter();
        if (chapter != null) {
            return model.getChapterIndexById(chapter.getChapterId());
        }
        return 0;
    }

    //是否已加载
    private boolean isChapterLoaded() {
        Chapter chapter = model.getCurrentChapter();
        if (chapter != null) {
            return chapter.isPositionBefore(reader.getPosition());
        }
        return false;
    }

    //获取当前章节的剩余页面
    private int getResiduePageCount() {
        Chapter chapter = model.getCurrentChapter();
        if (chapter != null) {
            int pageSizeInChapter = chapter.getPages().size();
            int pageIndexInChapter = chapter.getPageIndexOf(reader.getPosition()); //所在章节页码
            // Pages after the current one: 10 pages at index 7 gives 2; an empty chapter or an
            // index at or past the size is logged and yields 0.
            if (pageSizeInChapter > 0 && pageSizeInChapter > pageIndexInChapter) {
                return pageSizeInChapter - pageIndexInChapter - 1;
            } else {
                AdLogger.debug("getResiduePageSizeInChapter index exception, size = " + pageSizeInChapter + ", index = " + pageIndexInChapter);
            }
        }
        return 0;
    }

    //初步判断是否合适加载
    private boolean isIntervalHit(int index, int interval) {
        // A frequency value n means every (n+1)th index: with n = 4 the step is 5, so 5, 10 and 15
        // hit while 0 never does; n of -1 or less gives no positive step and returns false.
        interval = interval + 1;
        if (interval > 0) {
            return index != 0 && index % interval == 0;
        } else {
            return false;
        }
    }
}
