/*
 * Declares the callbacks that the reading screen and its page layers call on the reader; it holds
 * only signatures, grouped by area: book and screen life cycle, page loading and turning, menu,
 * bookmarks, text selection and notes, reading aloud, and the free-read award. Implementations
 * decide what each callback does.
 */
package com.lanrera.zxbook.reader.listener;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.render.PageLayout;
import com.lanrera.zxbook.reader.render.PageType;

import java.util.List;

/**
 * What the reading screen, its page view and its layers ask of the reader, beside
 * ReaderController: the book's life, the screen's life, the page slots, the menu, bookmarks,
 * selection and notes, reading aloud.
 */
public interface ReaderListener {
    void reOpenCurrentBook();

    void destroy();

    void onStart();

    void onResume();

    void onStop();

    void onScrollStart(PageType type);

    void refreshPageView();

    void refreshPages();

    void reloadCurrentPage();

    void onPageLoadFailed();

    void onPreviousChapterRequested();

    void ensurePendingPosition();

    void drawOverlay();

    boolean canTurnPage(PageType type);

    void onTurnPageAction(PageType type);

    void applyPageSettings();

    void onShow();

    void onHide();

    boolean isMenuVisible();

    void dismissMenu();

    void showMenuPopup();

    void addBookmark();

    boolean isSelecting();

    void startSelection(float x, float y);

    void extendSelection(float x, float y, boolean isStart);

    /**
     * Moves the selection to a touch point; the overload further down sets it from a region and a
     * reading position.
     */
    void updateSelection(float x, float y);

    void dismissSelectionMenu();

    /**
     * Annotated nullable, so callers must handle a point with no highlight under it.
     */
    @Nullable
    TextRegion getHighlightRegion(float x, float y);

    void addHighlight(TextRegion region, List<Rect> rects);

    void updateSelection(TextRegion region, ReadPosition position);

    void setSelection(TextRegion region);

    void addSelection(TextRegion region);

    void updateNote(TextRegion region);

    void deleteNote(TextRegion region);

    boolean isSelectionAnimating();

    void cancelSelection();

    /**
     * Passes the selection's start and end positions along with whether the selection changed.
     */
    void onTextSelectionChanged(boolean selectionChanged, ReadPosition startPosition, ReadPosition endPosition);

    /** The text of a selection within one chapter; null across chapters. */
    String getText(TextRegion region);

    void openTtsSetting();

    void stopTts();

    void resumeTts();

    void onReaderResumed();

    void onDataLoaded();

    void updateFreeReadAward(ReadAwardBean readAwardBean, int state);
}
