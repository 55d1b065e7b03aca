/*
 * Runs auto-reading as a top-down reveal: a linear Scroller drives scrollOffset from 0 to the
 * scroll range (view height plus status bar height), and each frame draws the next page above that
 * line and the current page below it, with a shadow at the seam. computeScroll copies the scroller
 * position into scrollOffset and, once the end is reached, resets it and calls startAutoScroll
 * again, which either restarts the scroll or hands off to the view and switches auto-read off. A
 * press pauses the scroller, moves drag scrollOffset, and a tap or release resumes from the
 * dragged offset.
 */
package com.lanrera.zxbook.reader.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PageType;
import com.lanrera.zxbook.utils.ScreenUtil;

/**
 * @Description:自动阅读动画
 */
public class AutoReadAnimation extends AbstractPageAnimation {

    private Scroller scroller;

    /**
     * Pixels of the next page currently revealed from the top; 0 means only the current page is
     * drawn.
     */
    private int scrollOffset;

    private Rect currentSrc = new Rect();
    private Rect currentDst = new Rect();
    private Rect nextSrc = new Rect();
    private Rect nextDst = new Rect();
    /**
     * Read from ReadingConfig at construction and replaced by onTurnStart; it sets the duration of
     * each scroll that is started or resumed.
     */
    private int speed;

    private final int durationRange = 35000;//100有最大个限制,自动阅读速度调节因子
    private final int maxDuration = 40000;
    /**
     * Set only when refresh stops a running scroll; release resumes only while it is set, and
     * onTurnStart(true) does nothing while it is set.
     */
    private boolean paused;

    public AutoReadAnimation(PageTurnView pageTurnView) {
        super(pageTurnView);
        scrollOffset = 0;
        paused = false;
        this.scroller = new Scroller(pageTurnView.getContext(), new LinearInterpolator());
        speed = ReadingConfig.getInstance().getAutoReadSpeed();
    }

    public boolean isScrolling() {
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
        // Resumes with isFlip false, so turn-forward is not re-enabled; the remaining duration
        // shrinks in proportion to the offset already covered.
        if (paused) {
            paused = false;
            startAutoScroll(speed, scrollOffset, false);
        }
    }

    private Drawable getShadowDrawable() {
        return ReadingConfig.getInstance().getThemeStyle().getTopShadowDrawable();
    }

    @Override
    public void drawPage(Canvas canvas) {
        if (scrollOffset == 0) {
            canvas.drawBitmap(getPageBitmap(PageType.CURRENT), 0, 0, null);
        } else {
            drawScrollFrame(canvas, scrollOffset);
        }
    }

    private PointF lastTouch;

    @Override
    public void onPress(PointF point) {
        lastTouch = new PointF(point.x, point.y);
        //主动触碰停止自动阅读
        refresh();
    }

    @Override
    public void onMove(PointF startPoint, PointF endPoint) {
        // Uses the delta since the previous event, not since the press, so onPress must have set
        // lastTouch first; the result is clamped to 0..getScrollRange().
        float diffY = endPoint.y - lastTouch.y;
        scrollOffset += (int) diffY;
        lastTouch.set(endPoint.x, endPoint.y);
        int maxScrollOffset = getScrollRange();
        if (scrollOffset > maxScrollOffset) {
            scrollOffset = maxScrollOffset;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        //页面发生变化
        invalidateView();
    }

    @Override
    public void onTap(PointF point) {
        release();
    }

    @Override
    public void onRelease(PointF startPoint, PointF endPoint, float xVelocity, float yVelocity) {
        release();
    }

    private void drawScrollFrame(Canvas canvas, int offset) {
        if (canvas == null) {
            return;
        }
        int width = getViewWidth();
        int height = getViewHeight();
        Bitmap currentBitmap = getPageBitmap(PageType.CURRENT);
        Bitmap nextBitmap = getPageBitmap(PageType.NEXT);
        currentSrc.left = 0;
        currentSrc.right = width;
        currentDst.left = 0;
        currentDst.right = width;

        nextSrc.left = 0;
        nextSrc.right = width;
        nextDst.left = 0;
        nextDst.right = width;


        // The offset can reach the scroll range, which exceeds the view height by the status bar,
        // so every edge is capped at the height. Example: height 1920 and offset 500 draw
        // next-page rows 0..500 at the top and current-page rows 500..1920 below them.
        currentSrc.top = offset > height ? height : offset;
        currentSrc.bottom = height;
        currentDst.top = offset > height ? height : offset;
        currentDst.bottom = height;

        nextSrc.top = 0;
        nextSrc.bottom = offset > height ? height : offset;
        nextDst.top = 0;
        nextDst.bottom = offset > height ? height : offset;

        // The shadow strip is 30 px tall and starts right at the seam.
        getShadowDrawable().setBounds(0, nextDst.bottom, width, nextDst.bottom + 30);

        canvas.drawBitmap(currentBitmap, currentSrc, currentDst, null);
        canvas.drawBitmap(nextBitmap, nextSrc, nextDst, null);
        getShadowDrawable().draw(canvas);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int oldX = scroller.getCurrX();
            int oldY = scroller.getCurrY();
            scrollOffset = oldY;
            // A Scroller's last frame still returns true with the final position, so this test
            // catches completion and starts the next cycle with turn-forward enabled.
            if (scroller.getFinalX() == oldX && scroller.getFinalY() == oldY) {
                scrollOffset = 0;
                startAutoScroll(speed, scrollOffset, true);
            } else {
                postInvalidateView();
            }
        }
    }

    private void startAutoScroll(int speed, int offset, boolean isFlip) {//普通翻页函数
        if (isFlip) {
            setTurnEnabled(true);
        }

        // A new scroll starts only when the next page is ready, cannot be turned to, and hasPage
        // reports false; every other branch switches auto-read off in ReadingConfig.
        if (isPageNotReady(PageType.NEXT)) {
            requestPage(PageType.NEXT);
            ReadingConfig.getInstance().setAutoReadEnabled(false);
        } else {
            if (canTurnTo(PageType.NEXT)) {
                turnTo(PageType.NEXT);
                ReadingConfig.getInstance().setAutoReadEnabled(false);
            } else {
                if (hasPage(PageType.NEXT)) {
                    ReadingConfig.getInstance().setAutoReadEnabled(false);
                    setTurnEnabled(true);
                } else {
                    int height = getScrollRange();
                    // Duration in ms falls linearly with speed: 0 gives 40000, 50 gives 22500 and
                    // 100 gives 5000, and the scroll runs only for the part still left. Example:
                    // range 2000, offset 500, speed 50 gives 22500 - 0.25*22500 = 16875 ms.
                    int duration = maxDuration - speed * durationRange / 100;
                    scroller.startScroll(0, offset, 0, height - offset, duration - (int) ((float) offset / height * duration));
                    postInvalidateView();
                }
            }
        }
    }

    private int getScrollRange() {
        // The context is cast to Activity, so the view must belong to an Activity.
        int innerHeight = ScreenUtil.getStatusBarHeight((Activity) getContext());
        int outerHeight = getViewHeight();
        return outerHeight + innerHeight;
    }

    @Override
    public void onTurnStart(boolean forward, int speed) {
        Logger.d(tag, "autoRead start : " + forward + " speed : " + speed);
        this.speed = speed;
        if (forward) {
            if (paused) {
                return;
            }
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            //start
            startAutoScroll(speed, scrollOffset, false);
        } else {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            // Going backward past half the range re-enables turn-forward; with range 2000, an
            // offset of 1100 passes and 900 does not.
            if (scrollOffset > getScrollRange() / 2) {
                setTurnEnabled(true);
            }
            scrollOffset = 0;
            paused = false;
            notifyPageChanged();
            invalidateView();
        }
    }
}
