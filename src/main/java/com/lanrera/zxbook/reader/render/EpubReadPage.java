/*
 * Renders EPUB chapter pages through the native reader wrapper, turning each ReadPosition into a
 * native page index built from the chapter file path, the paragraphIndex (used as the page number
 * within the chapter) and the charIndex (used as the start byte). paintPage draws a page into a
 * bitmap and reports success only when the native draw returns 0. selectAt hit-tests a tap against
 * that same page and returns a region only for taps on text, and getHighlightRects turns a
 * character range back into padded screen rectangles. Content is always treated as ready, so the
 * readiness and lifecycle hooks do nothing.
 */
package com.lanrera.zxbook.reader.render;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.lanrera.android.logger.Logger;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.chapter.ChapterContent;
import com.lanrera.zxbook.reader.model.chapter.ClickEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EpubReadPage extends BaseReadPage<ChapterContent> {
    private static final String TAG = "EpubReadPage";

    public EpubReadPage(@NonNull BookModel bookModel) {
        super(bookModel);
    }

    @NonNull
    @Override
    protected List<Rect> getHighlightRects(@NonNull ChapterContent chapter, @NonNull ReadPosition startPosition, @NonNull ReadPosition endPosition) {
        List<Rect> rects = new ArrayList<>();
        // The rectangles are computed on the page that holds the current reading position, using
        // that page's start position, not the page of startPosition.
        int pageIndexInChapter = chapter.getPageIndexOf(getPosition());
        BaseJniWarp.EPageIndex index = toPageIndex(chapter.getPages().get(pageIndexInChapter).getStartPosition(), chapter);
        // The charIndex values of both positions go to the native call unchanged as its start and
        // end indices.
        int startIndex = startPosition.charIndex;
        int endIndex = endPosition.charIndex;
        BaseJniWarp.ERect[] eRects = DangUtils.getSelectedRectsByIndex(index, startIndex, endIndex);
        Logger.d(TAG, "initHighLightRect: startPosition = " + startPosition + ", endPosition = " + endPosition + ", startIndex = " + startIndex + ", endIndex = " + endIndex + ", eRects = " + Arrays.toString(eRects));
        // A null result from the native call yields an empty list rather than null.
        if (eRects == null) {
            return rects;
        }
        for (BaseJniWarp.ERect temp : eRects) {
            Rect rect = new Rect();
            rect.left = (int) temp.left;
            // Each rectangle grows by 6 px above and below; a native top of 100 and bottom of 130
            // become 94 and 136.
            rect.top = ((int) temp.top) - 6;
            rect.right = (int) temp.right;
            rect.bottom = ((int) temp.bottom) + 6;
            rects.add(rect);
        }
        return rects;
    }

    @Override
    protected boolean isContentReady(@NonNull ChapterContent chapter, @NonNull ReadPosition position) {
        // Content is always reported ready, so onContentReady has nothing to prepare.
        return true;
    }

    @Override
    protected void onContentReady(@NonNull ChapterContent chapter, @NonNull ReadPosition position) {

    }

    protected boolean paintPage(Bitmap bitmap, @NonNull ChapterContent chapter, @NonNull ReadPosition position) {
        Logger.i(TAG, "paint: ");
        BaseJniWarp.EPageIndex index = toPageIndex(position, chapter);
        // A chapter without a file path gives a null filePath, and the page is reported as not
        // drawn.
        if (index.filePath == null) {
            // not support
            Logger.e(TAG, "paint: dangdang: not support epub now!");
            return false;
        }
        int drawResult = DangUtils.drawPage(index, bitmap);
        Logger.i(TAG, "paint: draw result: " + drawResult + " index: " + index);
        // Any non-zero native result counts as a failed paint.
        return drawResult == 0;
    }

    @Override
    protected void onPositionChanged(ReadPosition position, @Nullable ChapterContent chapter) {
    }

    @NonNull
    @Override
    public TextRegion selectAt(int x, int y, boolean selectWord) {
        // selectWord is ignored, and both overloads run the same single-point selection.
        return selectAt(x, y);
    }

    @Override
    public int getPageCount() {
        // Always reports zero pages.
        return 0;
    }

    @NonNull
    public TextRegion selectAt(int x, int y) {
        TextRegion region = new TextRegion();
        ReadPosition readPosition = getPosition();
        ChapterContent chapter = (ChapterContent) getChapter();
        // Without a position or chapter, the region is returned with no start or end set.
        if (readPosition == null || chapter == null) {
            return region;
        }

        BaseJniWarp.EPoint point = new BaseJniWarp.EPoint();
        point.x = x;
        point.y = y;
        BaseJniWarp.EPageIndex pageIndex = toPageIndex(readPosition, chapter);
        //只处理点击在文字上的情况
        ClickEvent event = ClickEvent.of(DangUtils.getEpubWrap().clickEvent(pageIndex, point));
        // Taps that the native click event does not classify as text return the empty region.
        if (event.getType() != ClickEvent.ClickType.Text) {
            return region;
        }
        // The tapped point is passed as both ends, so the native call returns the range at that
        // one spot; elements 0 and 1 become the start and end char indices.
        int[] selectedStartAndEndIndex = DangUtils.getEpubWrap().getSelectedStartAndEndIndex(pageIndex, point, point);
        //选择单个文字
        ReadPosition startPosition = new ReadPosition();
        startPosition.chapterId = chapter.getChapterId();
        // paragraphIndex is copied from the current position so the selection stays on the current
        // page; elementIndex is fixed at 0.
        startPosition.paragraphIndex = readPosition.paragraphIndex;
        startPosition.elementIndex = 0;
        startPosition.charIndex = selectedStartAndEndIndex[0];
        region.setStartPosition(startPosition);

        ReadPosition endPosition = new ReadPosition();
        endPosition.chapterId = chapter.getChapterId();
        endPosition.paragraphIndex = readPosition.paragraphIndex;
        endPosition.elementIndex = 0;
        endPosition.charIndex = selectedStartAndEndIndex[1];
        region.setEndPosition(endPosition);
        return region;
    }

    /**
     * paragraphIndex 等同于 index of page in chapter
     */
    private BaseJniWarp.EPageIndex toPageIndex(ReadPosition position, ChapterContent chapter) {
        // Builds the native page index: filePath from the chapter, pageIndexInChapter from
        // paragraphIndex, startByte from charIndex.
        BaseJniWarp.EPageIndex index = new BaseJniWarp.EPageIndex();
        index.filePath = chapter.getFilePath();
        index.pageIndexInChapter = position.paragraphIndex;
        index.startByte = position.charIndex;
        return index;
    }

    @Override
    protected void onRelease() {

    }

    @Override
    public boolean isDoublePage() {
        // Pages are always laid out singly.
        return false;
    }
}
