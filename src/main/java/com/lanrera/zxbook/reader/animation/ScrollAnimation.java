/*
 * Auto-reads on top of the vertical scroll in MoveAnimation by animating currentPoint.y with a
 * linear Scroller while downPoint stays put, so each frame the scroll distance grows toward the
 * next page. When a scroll finishes, tryTurnPage hands the page change to the view and switches
 * auto-read off; if none of its cases applies, the scroll restarts. A press stops the scroller and
 * rebases the drag without moving the page, and a tap or release resumes at the stored speed.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.PointF;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PageType;

public class ScrollAnimation extends MoveAnimation {

    private Scroller scroller;

    /**
     * Set by onTurnStart and reused by every restart after a pause or a finished scroll.
     */
    private int speed;

    private final int durationRange = 35000;//100有最大个限制,自动阅读速度调节因子
    private final int maxDuration = 40000;
    private boolean paused;

    public ScrollAnimation(PageTurnView view) {
        super(view);
        paused = false;
        this.scroller = new Scroller(view.getContext(), new LinearInterpolator());
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPress(PointF point) {
        refresh();
        // Folds the current distance into offset before moving both points to the press, so the
        // page doesn't jump: a distance of -300 stays -300 with downPoint and currentPoint both at
        // the press.
        setOffset(getScrollDistance());
        setDownPoint(point);
        setCurrentPoint(point);
    }

    @Override
    public void onMove(PointF startPoint, PointF endPoint) {
        setCurrentPoint(endPoint);
        //唤醒
        postInvalidateView();
    }

    @Override
    public void onTap(PointF point) {
        release();
    }

    @Override
    public void onRelease(PointF startPoint, PointF endPoint, float xVelocity, float yVelocity) {
        release();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int oldX = scroller.getCurrX();
            int oldY = scroller.getCurrY();
            // Moving currentPoint while downPoint stays fixed turns the scroller's y into scroll
            // distance for drawPages.
            getCurrentPoint().set(oldX,oldY);
            if (scroller.isFinished()) {
                if (!tryTurnPage()){
                    startAutoScroll(speed);
                }
            }
            postInvalidateView();
        }
    }

    private boolean tryTurnPage() {
        // The cases are checked in order: turn to a turnable next page, request an unready one, or
        // prepare a turn when hasPage reports it. Each handled case switches auto-read off in
        // ReadingConfig and returns true.
        if (isReadyPageAvailable(true)) {
            turnTo(PageType.NEXT);
            resetPoints();
            postInvalidateView();
            ReadingConfig.getInstance().setAutoReadEnabled(false);
            return true;
        } else if (isPageAvailable(true)) {
            requestPage(PageType.NEXT);
            ReadingConfig.getInstance().setAutoReadEnabled(false);
            return true;
        } else if (isCachedPageAvailable(true)) {
            prepareTurn(PageType.NEXT);
            ReadingConfig.getInstance().setAutoReadEnabled(false);
            return true;
        }
        return false;
    }

    private boolean isScrolling() {
        return !scroller.isFinished();
    }

    @Override
    public void refresh() {
        //主动滑动，停止自动滑动
        if (isScrolling()) {
            scroller.abortAnimation();
            paused = true;
        }
    }

    @Override
    public void release() {
        if (paused) {
            paused = false;
            startAutoScroll(speed);
        }
    }

    @Override
    public void onTurnStart(boolean forward, int speed) {
        Logger.d("BaseMoveAnimation", "autoRead start : " + forward + " speed : " + speed);
        this.speed = speed;
        if (forward) {
            if (paused) {
                return;
            }
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            notifyPageChanged();
            if (!tryTurnPage()) {
                startAutoScroll(speed);
            }
        } else {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            paused = false;
            resetView();
            notifyPageChanged();
            postInvalidateView();
        }

    }


    private void startAutoScroll(int speed) {
        int height = getPageHeight();
        int originDuration = maxDuration - speed * durationRange / 100;
        float scrollY = getScrollDistance();
        scrollY = (int) scrollY;
        float deltaY;
        // A positive distance (previous page showing) scrolls back to 0; otherwise the scroll runs
        // until the distance reaches minus the page height.
        if (scrollY > 0) {
            deltaY = -Math.abs(scrollY);
        } else {
            deltaY = -(height - Math.abs(scrollY));
        }
        // The duration covers only the share of a page height still to go. Example: height 2000
        // and speed 50 give 22500 ms; distance -500 leaves deltaY -1500, so 22500 - 500/2000*22500
        // = 16875 ms.
        int duration = originDuration - (int) ((height - Math.abs(deltaY)) / height * originDuration);
        Logger.d("BaseMoveAnimation", "startAnimation speed : " + speed + " duration : " + duration + " deltaY : " + deltaY + " scrollY : " + (int) scrollY);
        scroller.startScroll(0, (int) getCurrentPoint().y, 0, (int) deltaY, duration);
        postInvalidateView();
    }
}
