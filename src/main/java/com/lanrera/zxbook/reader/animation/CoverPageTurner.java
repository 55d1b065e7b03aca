/*
 * Turns pages by tap or swipe along the axis that ReadingConfig selects. A drag fixes the
 * direction on its first move and sets a cancel flag when a later step goes backward. Release or
 * tap then either asks the view for a missing page, passes the turn to the view, or starts a
 * zero-length Scroller run that computeScroll finishes. Finishing commits the direction to the
 * view, or restores saved state if the turn was cancelled. drawPage paints only the current bitmap
 * and also fetches the next and previous ones.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PageType;

public class CoverPageTurner extends BasePageTurner {
    /**
     * Start of the gesture; for a tap that always turns forward, it is set to the mirrored tap
     * point.
     */
    private PointF downPoint;
    private PointF offset;

    private Scroller scroller;
    private PointF lastPoint;
    private boolean forward;
    private boolean cancelTurn;

    public CoverPageTurner(PageTurnView view) {
        super(view);
        downPoint = new PointF();
        offset = new PointF();
        lastPoint = new PointF();

        scroller = new Scroller(view.getContext(), new LinearInterpolator());
    }

    @Override
    public void drawPage(Canvas canvas) {
        Bitmap current = getPageBitmap(PageType.CURRENT);
        canvas.drawBitmap(current, 0, 0, null);
        getPageBitmap(PageType.NEXT);
        getPageBitmap(PageType.PREVIOUS);
    }

    @Override
    public void onPress(PointF pt) {
        // A press during an unfinished scroll first completes that turn through abortScroll.
        abortScroll();
        downPoint.set(pt);
        offset.set(0, 0);
        lastPoint.set(pt);
        forward = false;
        cancelTurn = false;
    }

    @Override
    public void onMove(PointF oldPt, PointF newPt) {
        boolean horizontal = ReadingConfig.getInstance().isHorizontal();
        // A zero offset marks the first move after a press, and the direction comes from this one
        // step; for example, horizontal x going from 300 to 280 means forward. The early return
        // stores nothing, so the next move is judged as a first move again.
        if (offset.x == 0 && offset.y == 0) { // first move judge
            forward = horizontal ? newPt.x < oldPt.x : newPt.y < oldPt.y;
            PageType target = forward ? PageType.NEXT : PageType.PREVIOUS;
            if (isPageUnavailable(target) || canTurnTo(target)) {
                return;
            }
        } else {
            if (horizontal) {
                // Later moves only update cancelTurn, which is set when the latest step goes
                // against the direction, for example forward with x rising from 200 to 210; it
                // follows the last step only.
                cancelTurn = forward ? newPt.x > lastPoint.x : newPt.x < lastPoint.x;
            } else {
                cancelTurn = forward ? newPt.y > lastPoint.y : newPt.y < lastPoint.y;
            }
        }

        offset.set(newPt);
        lastPoint.set(newPt);

        invalidateView();
    }

    @Override
    public void onTap(PointF pt) {
        lastPoint.set(pt);
        boolean clickLeftToBack = ReadingConfig.getInstance().isClickLeftToTurnPageBack();
        if (clickLeftToBack) {
            // In this mode the right half of the view turns forward and the left half turns back.
            forward = pt.x > getViewWidth() / 2;
        } else {
            // Otherwise each tap turns forward, and a tap in the left or top half is mirrored. For
            // example, x=100 on a 1080-wide view becomes 980. downPoint then equals lastPoint, so
            // startScroll covers a full view length.
            forward = true;
            if (pt.x < getViewWidth() / 2) {
                lastPoint.x = getViewWidth() - pt.x;
            }
            if (pt.y < getViewHeight() / 2) {
                lastPoint.y = getViewHeight() - pt.y;
            }
            downPoint.set(lastPoint);
        }

        PageType target = forward ? PageType.NEXT : PageType.PREVIOUS;
        // if page not available
        if (isPageUnavailable(target)) {
            preparePage(target);

        } else if (canTurnTo(target)) { // if available, turn to
            turnTo(target);

        } else { // slide page bitmap
            startScroll();
            invalidateView();
            trackEvent(forward ? "turn_next_page" : "turn_previous_page", "turn_page_by_click");
        }
    }

    @Override
    public void onRelease(PointF oldPt, PointF newPt, float xVelocity, float yVelocity) {
        // The direction is the one fixed by the drag's first move.
        PageType target = forward ? PageType.NEXT : PageType.PREVIOUS;

        if (isPageUnavailable(target)) {
            preparePage(target);

        } else if (canTurnTo(target)) {
            turnTo(target);

        } else {
            startScroll();
            invalidateView();
            if (!cancelTurn) {
                trackEvent(forward ? "turn_next_page" : "turn_previous_page", "turn_page_by_slide");
            }
        }
    }

    // Zero duration: the scroll completes on the next computeScroll.
    private void startScroll() {
        boolean horizontal = ReadingConfig.getInstance().isHorizontal();
        int distance;
        int startX = 0, startY = 0;
        int deltaX = 0, deltaY = 0;

        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();

        if (horizontal) {
            startX = (int) lastPoint.x;
            // distance is the part of the view not yet dragged. Example: width 1080, down x 900,
            // last x 600, forward gives distance 780 and deltaX -780. When cancelled, deltaX is
            // 1080-780=300, which brings x back to 900. Backward negates the delta.
            distance = (int) (viewWidth - Math.abs(downPoint.x - lastPoint.x));
            deltaX = cancelTurn ? viewWidth - Math.min(distance, viewWidth) : -distance;
            if (!forward) {
                deltaX = -deltaX;
            }
        } else {
            startY = (int) lastPoint.y;
            distance = (int) (viewHeight - Math.abs(downPoint.y - lastPoint.y));
            deltaY = cancelTurn ? viewHeight - Math.min(distance, viewHeight) : -distance;
            if (!forward) {
                deltaY = -deltaY;
            }
        }

        scroller.startScroll(startX, startY, deltaX, deltaY, 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            lastPoint.set(x, y);
            // The turn ends once the scroller sits on its final point; with zero duration, that is
            // the first call.
            if (scroller.getFinalX() == x && scroller.getFinalY() == y) {
                finishTurn();
            }
            postInvalidateView();
        }
    }

    private void finishTurn() {
        if (!cancelTurn) {
            setDirection(forward);
        } else {
            restoreState();
        }
    }

    /**
     * Jumps an unfinished scroll to its end and finishes the turn, so it is committed or restored
     * before a new gesture begins.
     */
    public void abortScroll() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            int x = scroller.getFinalX();
            int y = scroller.getFinalY();
            lastPoint.set(x, y);
            finishTurn();
            postInvalidateView();
        }
    }
}
