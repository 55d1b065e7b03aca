/*
 * Gives page-turn animations a thin base that forwards each view query and action to the
 * PageTurnView given at construction: sizes, redraw requests, page bitmaps, page readiness,
 * turnability and turn direction. Subclasses implement the PageTouchHandler callbacks and call
 * these final helpers instead of holding the view themselves. reset does nothing unless a subclass
 * overrides it.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;

import com.lanrera.zxbook.reader.render.PageType;

public abstract class BasePageTurner implements PageTouchHandler {
    private PageTurnView view;

    BasePageTurner(PageTurnView view) {
        this.view = view;
    }

    @Override
    public void reset() {
    }

    public final int getViewWidth() {
        return view.getWidth();
    }

    public final int getViewHeight() {
        return view.getHeight();
    }

    final void invalidateView() {
        view.invalidate();
    }

    final void postInvalidateView() {
        view.postInvalidate();
    }

    final Bitmap getPageBitmap(PageType pageType) {
        return view.getPageBitmap(pageType);
    }

    final void setDirection(boolean forward) {
        view.setTurnForward(forward);
    }

    final void restoreState() {
        view.restoreState();
    }

    /**
     * Inverts isPageReady, so callers can test for the case that needs a requestPage before any
     * turn.
     */
    final boolean isPageUnavailable(PageType target) {
        return !view.isPageReady(target);
    }

    final void preparePage(PageType target) {
        view.requestPage(target);
    }

    final boolean canTurnTo(PageType target) {
        return view.canTurnTo(target);
    }

    /**
     * A turn the reader makes itself (into a chapter it opens, such as a locked one), with no
     * animation.
     */
    final void turnTo(PageType target) {
        view.turnTo(target);
    }

    final void trackEvent(String name, String action) {
        view.trackEvent(name, action);
    }

}
