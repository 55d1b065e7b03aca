/*
 * Surface that page-turn animations and the bitmap cache call back into. It reports size, page
 * readiness and turnability, supplies and draws page bitmaps, carries out turns and direction
 * changes, saves and restores turn state, and forwards invalidation and event tracking.
 * BasePageTurner and BitmapManager hold it only through this type.
 */
package com.lanrera.zxbook.reader.animation;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.render.PageType;

public interface PageTurnView {
    void turnTo(PageType page);

    void onTurnCancel();

    boolean canTurnTo(PageType page);

    void prepareTurn(PageType page);

    void switchPage(PageType page);

    void onPageShown(PageType page);

    void onPageDrawn(Bitmap bitmap, PageType page);

    void onPageBitmap(Bitmap bitmap, PageType page);

    boolean isPageReady(PageType page);

    void setPageReady(PageType page, boolean ready);

    void clearPages();

    Bitmap getPageBitmap(PageType page);

    boolean hasPage(PageType page);

    void requestPage(PageType page);

    int getWidth();

    int getHeight();

    void clearCache();

    void releaseResources();

    void setReader(ReaderController reader);

    void setTurnForward(boolean forward);

    void saveState();

    void restoreState();

    void setTurnState(boolean turning, int maxDistance);

    void onSlideEnd();

    void onReset();

    void postInvalidate();

    void invalidate();

    Context getContext();

    void refreshView();

    void trackEvent(String name, String action);

    boolean isAnimating();
}
