/*
 * Drives a vertical slide turn on top of MoveAnimation. A press stops any running fling, and a
 * drag only takes effect after isVerticalMove accepts a step. Release either switches, clears or
 * turns pages through the view, or flings the current point with a Scroller whose distance comes
 * from the y velocity. computeScroll moves the point each frame; when the fling ends, it syncs
 * page state, ends the turn and clears pages.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.PointF;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.widget.Scroller;

import com.lanrera.zxbook.reader.render.PageType;

/**
 * 平移式翻页动画
 */
public class SlidePageTurner extends MoveAnimation {
    /**
     * Fling length in milliseconds; it also scales the fling distance.
     */
    private final int duration = 1000;
    private boolean dragging;
    private Scroller scroller;

    public SlidePageTurner(PageTurnView pageTurnView) {
        super(pageTurnView);
        scroller = new Scroller(pageTurnView.getContext(), PathInterpolatorCompat.create(0f, 0.15f, 0.32f, 1f));
    }

    @Override
    public void onPress(PointF pt) {
        onStart();
        dragging = true;
        setDownPoint(pt);
        setCurrentPoint(pt);
    }

    @Override
    public void onMove(PointF oldPt, PointF newPt) {
        // dragging stays true from the press until the first step that isVerticalMove accepts;
        // until then moves are ignored and release does nothing.
        if (dragging && isVerticalMove(oldPt, newPt)) {
            dragging = false;
        }

        if (!dragging) {
            setCurrentPoint(newPt);
            invalidateView();
        }
    }

    @Override
    public void onRelease(PointF oldPt, PointF newPt, float xVelocity, float yVelocity) {
        if (dragging) {
            return;
        }

        boolean forward = isDraggingUp(oldPt, newPt, getOffset());
        // ready page available
        if (isReadyPageAvailable(forward)) {
            switchPage(forward ? PageType.NEXT : PageType.PREVIOUS);
            resetPoints();
            invalidateView();

        } else if (isPageAvailable(forward)) {
            canTurnTo(forward ? PageType.NEXT : PageType.PREVIOUS);

        } else if (isCachedPageAvailable(forward)) {
            clearPages();
            getPageBitmap(forward ? PageType.NEXT : PageType.PREVIOUS);

        } else if (isCachedPageAvailable(forward)) {
            turnTo(forward ? PageType.NEXT : PageType.PREVIOUS);

        } else { // slide page
            // The distance is a quarter of what the release velocity covers over the duration: for
            // example, yVelocity 2000 px/s gives 2000/1000*1000/4 = 500 px. A speed under 4 px/s
            // truncates to 0, and the page settles at once.
            int finalY = (int) (yVelocity / 1000 * duration / 4f);
            if (finalY == 0) {
                syncPageState();
                invalidateView();
            } else {
                scroller.startScroll(0, (int) getCurrentPoint().y, 0, finalY, duration);
                invalidateView();
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            getCurrentPoint().set(x, y);
            if (scroller.isFinished()) {
                syncPageState();
                onTurnEnd();
                clearPages();
            }
            invalidateView();
        }
    }

    private void syncPageState() {
        setOffset(getScrollDistance());
        setCurrentPoint(getDownPoint());
    }

    @Override
    public void onStart() {
        // A press during a fling settles page state through syncPageState before the scroller is
        // stopped, so the new gesture starts from a consistent point.
        if (!scroller.isFinished()) {
            syncPageState();
            scroller.forceFinished(true);
            invalidateView();
        }
    }

    @Override
    protected void onDirectionChanged(boolean forward) {
        trackEvent(forward ? "turn_next_page" : "turn_previous_page", "turn_page_by_slide");
    }
}
