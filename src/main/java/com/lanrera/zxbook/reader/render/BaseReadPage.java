/*
 * Defines a page slot that a format-specific engine draws, typed by the chapter class C. setBitmap
 * stores the bitmap, then paints only once the chapter and position are known and isContentReady
 * agrees; onContentReady runs just before each paint. setStartPosition notifies the subclass of
 * the new position. getRects turns a region into rectangles through getHighlightRects. reset
 * clears the slot and then lets the subclass release its resources.
 */
package com.lanrera.zxbook.reader.render;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * A page slot whose page a format's engine draws from chapters of type C: given a bitmap it paints
 * its page there once the chapter's content for the page is ready, and it asks the engine for the
 * rectangles of a region on the page.
 */
public abstract class BaseReadPage<C extends Chapter> extends PageLayout {
    protected final BookModel bookModel;

    public BaseReadPage(@NonNull BookModel bookModel) {
        // The book also goes to PageLayout, which uses it to find the chapter by the start
        // position's chapter id when no chapter has been set.
        super(bookModel);
        this.bookModel = bookModel;
    }

    /**
     * Called only with a non-null chapter and both region ends present; the empty cases are
     * handled in getRects.
     */
    @NonNull
    protected abstract List<Rect> getHighlightRects(@NonNull C chapter, @NonNull ReadPosition startPosition, @NonNull ReadPosition endPosition);

    protected abstract boolean isContentReady(@NonNull C chapter, @NonNull ReadPosition position);

    protected abstract void onContentReady(@NonNull C chapter, @NonNull ReadPosition position);

    /**
     * Its boolean result is not read by setBitmap.
     */
    protected abstract boolean paintPage(Bitmap bitmap, @NonNull C chapter, @NonNull ReadPosition position);

    protected abstract void onPositionChanged(ReadPosition position, @Nullable C chapter);

    @NonNull
    public abstract TextRegion selectAt(int x, int y, boolean selectWord);

    public abstract int getPageCount();

    protected abstract void onRelease();

    public abstract boolean isDoublePage();

    /**
     * The cast is unchecked because of erasure: a chapter of another class only fails once it
     * reaches a subclass method typed with C.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    private C chapter() {
        return (C) getChapter();
    }

    @Override
    public void setStartPosition(ReadPosition startPosition) {
        // The parent stores the position first, so chapter() can resolve the chapter from the new
        // position's chapter id.
        super.setStartPosition(startPosition);
        onPositionChanged(startPosition, chapter());
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The bitmap is kept even when nothing is painted, so a later call can draw into it.
        super.setBitmap(bitmap);
        C chapter = chapter();
        ReadPosition position = getPosition();
        // With no bitmap, chapter or position, or with content not ready, the bitmap is left as
        // given.
        if (bitmap == null || chapter == null || position == null || !isContentReady(chapter, position)) {
            return;
        }
        // onContentReady runs before every paint of this slot, not only the first.
        onContentReady(chapter, position);
        paintPage(bitmap, chapter, position);
    }

    @Override
    public List<Rect> getRects(TextRegion region) {
        C chapter = chapter();
        // A missing chapter or a region missing either end yields a new empty list rather than
        // null.
        if (chapter == null || region == null || region.getStartPosition() == null || region.getEndPosition() == null) {
            return new ArrayList<>();
        }
        return getHighlightRects(chapter, region.getStartPosition(), region.getEndPosition());
    }

    @Override
    public void reset() {
        // The parent clears the page and drops the bitmap first, then the subclass releases what
        // it holds.
        super.reset();
        onRelease();
    }
}
