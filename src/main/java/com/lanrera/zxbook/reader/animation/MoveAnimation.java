/*
 * Draws a continuous vertical page scroll from three bitmaps: the current page, the neighbour the
 * drag moves toward, and the other neighbour. The scroll distance is offset plus the vertical drag
 * from downPoint to currentPoint; a positive distance slides the current page down under the
 * previous page, and a negative one slides it up over the next page. drawPages first switches page
 * when the distance passes the visible height. It then snaps the drag back to zero whenever the
 * view reports that neighbour as turnable, not ready, or present. Finally it paints the slices and
 * restores the margin bands. Subclasses drive the points; several callback hooks are left empty
 * here.
 */
package com.lanrera.zxbook.reader.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PageType;
import com.lanrera.zxbook.utils.ScreenUtil;

public abstract class MoveAnimation extends AbstractPageAnimation {


    private PointF currentPoint;
    private PointF downPoint;
    /**
     * Distance carried over from an earlier drag and added to the live drag by getScrollDistance;
     * it is cleared by resetPoints and on a page switch.
     */
    private float offset;//偏移量

    private Rect currentSrc = new Rect();
    private Rect currentDst = new Rect();
    private Rect nextSrc = new Rect();
    private Rect nextDst = new Rect();
    /**
     * Both insets are reloaded from ReadingConfig at the start of each drawPages, and every slice
     * method and getVisibleHeight reads these copies, so they are 0 before the first draw.
     */
    private int topInset;
    private int bottomInset;

    public MoveAnimation(PageTurnView view) {
        super(view);
        downPoint = new PointF();
        currentPoint = new PointF();
        downPoint.set(0, 0);
        currentPoint.set(0, 0);
    }

    public PointF getCurrentPoint() {
        return currentPoint;
    }

    public void setCurrentPoint(PointF currentPoint) {
        this.currentPoint.set(currentPoint);
    }

    public PointF getDownPoint() {
        return downPoint;
    }

    public void setDownPoint(PointF downPoint) {
        this.downPoint.set(downPoint);
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public float getOffset() {
        return offset;
    }

    @Override
    public void drawPage(Canvas canvas) {
        drawPages(canvas);
    }

    /**
     * 根据滑动距离切换页面，并绘制当前页与相邻页的可见部分
     */
    private void drawPages(Canvas canvas) {
        topInset = ReadingConfig.getInstance().getPaddingTop();
        bottomInset = ReadingConfig.getInstance().getBottomMargin();
        Bitmap currentBitmap = getPageBitmap(PageType.CURRENT);
        Bitmap previousBitmap = getPageBitmap(PageType.PREVIOUS);
        Bitmap nextBitmap = getPageBitmap(PageType.NEXT);
        int originPreviousOffset = getPageOffset(PageType.PREVIOUS);
        int originNextOffset = getPageOffset(PageType.NEXT);
        int currentOffset = getPageOffset(PageType.CURRENT);
        int distance = (int) getScrollDistance();
        if (distance > 0) {//需要打印上一页
            // Past a full visible height toward the previous page, the view switches page and the
            // leftover travel becomes the new drag. Example: with visible height 1800 and distance
            // 1850, downPoint takes currentPoint and currentPoint moves 50 below it, leaving a
            // distance of 50.
            if (Math.abs(distance) >= getVisibleHeight() - originPreviousOffset) {
                setTurnEnabled(false);
                onDirectionChanged(false);
                switchPage(PageType.PREVIOUS);
                downPoint.set(currentPoint);
                currentPoint.set(downPoint.x, downPoint.y + (Math.abs(distance) - (getVisibleHeight() - originPreviousOffset)));
                offset = 0;
            }
        } else {  //需要打印下一页
            // Applies the same rebasing toward the next page with a negative leftover: distance
            // -1850 with visible height 1800 becomes -50.
            if (Math.abs(distance) >= getVisibleHeight() - currentOffset) {
                setTurnEnabled(true);
                onDirectionChanged(true);
                switchPage(PageType.NEXT);
                downPoint.set(currentPoint);
                currentPoint.set(downPoint.x, downPoint.y - (Math.abs(distance) - (getVisibleHeight() - currentOffset)));
                offset = 0;
            } else if (Math.abs(distance) >= getVisibleHeight() - originNextOffset) {
                setTurnEnabled(true);
                onDirectionChanged(true);
                switchPage(PageType.NEXT);
                downPoint.set(currentPoint);
                currentPoint.set(downPoint.x, downPoint.y - (Math.abs(distance) - (getVisibleHeight() - originNextOffset)));
                offset = originNextOffset;
            }

        }
        // isAtRest picks the direction (distance <= 0 means next, above 0 means previous). Each
        // check that holds calls resetPoints, so the drag survives only when that neighbour is
        // ready, cannot be turned to, and is not reported by hasPage.
        if (hasReadyPage()) {
            resetPoints();
        }
        if (hasPendingPage()) {
            resetPoints();
        }
        if (hasCachedPage()) {
            resetPoints();
        }
        //切换后这里会得到新的图片和新的offset
        PageSlice[] slices = createSlices();
        //画当前的,当前也需要偏移
        drawCurrentSlice(canvas, slices[0].bitmap, slices[0].offset);
        drawPageSlice(canvas, slices[0].offset, slices[1].bitmap, slices[1].offset);
        drawEdgeSlice(canvas, slices[0].offset, slices[1].offset, slices[2].bitmap, slices[2].offset);
        drawShadow(canvas, slices[0].bitmap);
    }

    /**
     * With the zero offsets from getPageOffset, a non-positive distance shifts the visible band up
     * by |distance| and a positive one shifts it down, cutting whatever leaves the band. Example:
     * page height 2000, insets 60 and 40, distance -300 maps source rows 360..1960 to 60..1660;
     * distance 300 maps rows 60..1660 to 360..1960.
     */
    private void drawCurrentSlice(Canvas canvas, Bitmap bitmap, int offset) {
        int height = getPageHeight();
        int width = getViewWidth();
        int distance = (int) getScrollDistance();
        int absDistance = Math.abs(distance);
        int visibleHeight = getVisibleHeight();
        int visibleBottomY = height - bottomInset - offset; //底部可见的点
        int visibleTopY = visibleHeight - offset;
        currentSrc.left = 0;
        currentSrc.right = width;
        currentDst.left = 0;
        currentDst.right = width;
        if (distance <= 0) {
            currentSrc.top = topInset + absDistance;
            currentSrc.bottom = visibleBottomY;
            currentDst.top = topInset;
            currentDst.bottom = visibleBottomY - absDistance;
            canvas.drawBitmap(bitmap, currentSrc, currentDst, null);
        } else {
            // emptyHeight equals the slice offset, the gap above this page's content. Until the
            // drag covers it the page moves whole; after that its bottom is cut by the excess.
            int emptyHeight = visibleHeight - visibleTopY;
            if (absDistance <= emptyHeight) {
                currentSrc.top = topInset;
                currentSrc.bottom = visibleBottomY;
                currentDst.top = topInset + absDistance;
                currentDst.bottom = currentDst.top + visibleTopY;
            } else {
                int remains = absDistance - emptyHeight;
                currentSrc.top = topInset;
                currentSrc.bottom = visibleBottomY - remains;
                currentDst.bottom = height - bottomInset;
                currentDst.top = currentDst.bottom - (visibleTopY - remains);
            }
            canvas.drawBitmap(bitmap, currentSrc, currentDst, null);
        }

    }

    /**
     * Fills the strip the current slice uncovered with the adjacent page, reusing the rects
     * drawCurrentSlice has already drawn with. Upward drags put the top rows of the page below
     * into the bottom strip, and downward drags put the bottom rows of the page above into the top
     * strip. Example with zero offsets, height 2000 and insets 60/40: distance -300 copies rows
     * 60..360 to 1660..1960, and distance 300 copies rows 1660..1960 to 60..360.
     */
    private void drawPageSlice(Canvas canvas, int currentOffset, Bitmap bitmap, int previousOffset) {
        int height = getPageHeight();
        int distance = (int) getScrollDistance();
        int absDistance = Math.abs(distance);
        int visibleHeight = getVisibleHeight();
        int previousVisibleBottom = height - bottomInset - previousOffset;
        int previousVisibleTop = visibleHeight - previousOffset;
        int visibleTopY = visibleHeight - currentOffset;
        if (distance <= 0) {
            // emptyHeight is the visible height minus both offsets; while the drag stays within
            // it, only the top part of the neighbour is shown.
            int emptyHeight = previousVisibleTop + visibleTopY - visibleHeight;
            if (absDistance <= emptyHeight) {//画出bottomBitmap的一部分
                currentSrc.top = topInset;
                currentSrc.bottom = previousVisibleBottom - emptyHeight + absDistance;
                currentDst.top = topInset + visibleTopY - absDistance;
                currentDst.bottom = height - bottomInset;
            } else {//同时画出topBitmap和bottomBitmap的一部分
                currentSrc.top = topInset;
                currentSrc.bottom = previousVisibleBottom;
                currentDst.top = topInset + visibleTopY - absDistance;
                currentDst.bottom = currentDst.top + previousVisibleTop;
            }
            canvas.drawBitmap(bitmap, currentSrc, currentDst, null);
        } else {
            if (absDistance <= previousVisibleTop) {//同时画出currentBitmap和topBitmap的一部分
                currentSrc.bottom = previousVisibleBottom;
                currentSrc.top = currentSrc.bottom - absDistance;
                currentDst.top = topInset;
                currentDst.bottom = currentDst.top + distance;
            } else {//画出topBitmap的一部分
                currentSrc.top = topInset;
                currentSrc.bottom = previousVisibleBottom;
                currentDst.top = topInset + (distance - previousVisibleTop);
                currentDst.bottom = currentDst.top + previousVisibleTop;
            }
            canvas.drawBitmap(bitmap, currentSrc, currentDst, null);
        }

    }

    //获取ViewHeight+inset
    protected int getPageHeight() {
        // Adds the status bar height only in full screen; both casts require the context to be an
        // Activity.
        int statusBar = ScreenUtil.isFullScreen((Activity) getContext()) ? ScreenUtil.getStatusBarHeight((Activity) getContext()) : 0;
        int viewHeight = getViewHeight();
        return viewHeight + statusBar;
    }

    /**
     * 得到偏移量，实际的offset应该是差值加上额外的偏移量
     *
     * @return
     */
    protected float getScrollDistance() {
        // Example: offset -200, downPoint.y 800 and currentPoint.y 700 give -300, that is, 300 px
        // toward the next page.
        float diff = currentPoint.y - downPoint.y;
        return offset + diff;
    }

    protected int getVisibleHeight() {
        return getPageHeight() - topInset - bottomInset;
    }

    /**
     * Paints the third page only where the other two slices leave a gap. For upward drags it fills
     * the bottom once |distance| exceeds the visible height minus both offsets. For downward drags
     * it fills the bottom while |distance| is below the current offset, or the top once |distance|
     * passes the previous page's visible part.
     */
    private void drawEdgeSlice(Canvas canvas, int currentOffset, int previousOffset, Bitmap bitmap, int nextOffset) {
        int height = getPageHeight();
        int distance = (int) getScrollDistance();
        int absDistance = Math.abs(distance);
        int visibleHeight = getVisibleHeight();
        int nextVisibleBottom = height - bottomInset - nextOffset;
        int previousVisibleTop = visibleHeight - previousOffset;
        int currentVisibleTop = visibleHeight - currentOffset;
        if (distance <= 0) {
            int emptyHeight = previousVisibleTop + currentVisibleTop - visibleHeight;
            if (absDistance > emptyHeight) {
                currentSrc.top = topInset;
                currentSrc.bottom = currentSrc.top + absDistance - emptyHeight;
                currentDst.bottom = height - bottomInset;
                currentDst.top = currentDst.bottom - (absDistance - emptyHeight);
                canvas.drawBitmap(bitmap, currentSrc, currentDst, null);
            }
        } else {
            if (absDistance < visibleHeight - currentVisibleTop) {
                currentSrc.top = topInset;
                currentSrc.bottom = currentSrc.top + (visibleHeight - currentVisibleTop) - absDistance;
                currentDst.bottom = height - bottomInset;
                currentDst.top = currentDst.bottom - (visibleHeight - currentVisibleTop) + absDistance;
                canvas.drawBitmap(bitmap, currentSrc, currentDst, null);
            } else if (absDistance > previousVisibleTop) {
                int remains = absDistance - previousVisibleTop;
                currentSrc.bottom = nextVisibleBottom;
                currentSrc.top = currentSrc.bottom - remains;
                currentDst.top = topInset;
                currentDst.bottom = currentDst.top + remains;
                canvas.drawBitmap(bitmap, currentSrc, currentDst, null);
            }
        }

    }

    /**
     * Copies the current bitmap's top inset band (rows 0..topInset) and bottom inset band onto the
     * same rows, covering any content slid into the margins so those bands stay fixed.
     */
    private void drawShadow(Canvas canvas, Bitmap bitmap) {
        int height = getPageHeight();
        int width = getViewWidth();
        nextSrc.left = 0;
        nextSrc.right = width;
        nextSrc.top = 0;
        nextSrc.bottom = topInset;
        canvas.drawBitmap(bitmap, nextSrc, nextSrc, null);

        nextDst.left = 0;
        nextDst.right = width;
        nextDst.top = height - bottomInset;
        nextDst.bottom = height;

        canvas.drawBitmap(bitmap, nextDst, nextDst, null);
    }


    protected void onDirectionChanged(boolean toNext) {

    }

    /**
     * Zeroes the distance, so later moves count from the current point.
     */
    protected void resetPoints() {
        offset = 0;
        downPoint.set(currentPoint);
    }

    /**
     * A zero distance counts as heading to the next page, so the page-state checks look at NEXT
     * when nothing is dragged.
     */
    protected boolean isAtRest() {
        return getScrollDistance() <= 0;
    }

    protected boolean isVerticalMove(PointF startPoint, PointF endPoint) {
        return Math.abs(endPoint.y - startPoint.y) > Math.abs(endPoint.x - startPoint.x);
    }

    /**
     * Computes the same sum as getScrollDistance but for given points and offset, so callers can
     * test a move before applying it; zero counts as up.
     */
    protected boolean isDraggingUp(PointF startPoint, PointF endPoint, float offset) {
        float currentDistance = offset + (endPoint.y - startPoint.y);
        return currentDistance <= 0;
    }

    protected boolean hasPendingPage() {
        return isPageAvailable(isAtRest());
    }

    /**
     * Returns true when the page in the given direction is not ready, which hasPendingPage uses to
     * cancel the drag.
     */
    protected boolean isPageAvailable(boolean next) {
        if (next) {
            //下一页并且下一页没有加载完毕
            if (isPageNotReady(PageType.NEXT)) {
                return true;
            }
        } else {
            if (isPageNotReady(PageType.PREVIOUS)) {
                return true;
            }
        }
        return false;
    }


    protected boolean hasCachedPage() {
        return isCachedPageAvailable(isAtRest());
    }

    protected boolean isCachedPageAvailable(boolean next) {
        if (next) {
            if (hasPage(PageType.NEXT)) {
                return true;
            }
        } else {
            if (hasPage(PageType.PREVIOUS)) {
                return true;
            }
        }
        return false;
    }

    protected boolean hasReadyPage() {
        return isReadyPageAvailable(isAtRest());
    }

    protected boolean isReadyPageAvailable(boolean next) {
        if (next) {
            if (canTurnTo(PageType.NEXT)) {
                return true;
            }
        } else {
            if (canTurnTo(PageType.PREVIOUS)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The middle slice is the neighbour the drag moves toward (PREVIOUS for a positive distance,
     * otherwise NEXT), and the third slice is the other neighbour.
     */
    protected PageSlice[] createSlices() {
        int distance = (int) getScrollDistance();
        Bitmap topBitmap;
        Bitmap bottomBitmap;
        Bitmap downBitmap;
        int topOffset;
        int middleHeight;
        int downHeight;
        if (distance > 0) {
            topBitmap = getPageBitmap(PageType.CURRENT);
            bottomBitmap = getPageBitmap(PageType.PREVIOUS);
            downBitmap = getPageBitmap(PageType.NEXT);
            topOffset = getPageOffset(PageType.CURRENT);
            middleHeight = getPageOffset(PageType.PREVIOUS);
            downHeight = getPageOffset(PageType.NEXT);
        } else {
            topBitmap = getPageBitmap(PageType.CURRENT);
            bottomBitmap = getPageBitmap(PageType.NEXT);
            downBitmap = getPageBitmap(PageType.PREVIOUS);
            topOffset = getPageOffset(PageType.CURRENT);
            middleHeight = getPageOffset(PageType.NEXT);
            downHeight = getPageOffset(PageType.PREVIOUS);
        }

        return new PageSlice[]{new PageSlice(topBitmap, topOffset), new PageSlice(bottomBitmap, middleHeight), new PageSlice(downBitmap, downHeight)};
    }

    /**
     * Pairs a page bitmap with its offset for one drawPages pass.
     */
    class PageSlice {

        public PageSlice(Bitmap bitmap, int offset) {
            this.bitmap = bitmap;
            this.offset = offset;
        }

        Bitmap bitmap;
        int offset;
    }


    @Override
    public void onTap(PointF point) {
        // Acts only while ReadingConfig reports auto-read paused, and stops at the first case that
        // applies: request an unready next page, turn to a turnable one, or otherwise clear the
        // drag and enable turning forward.
        if (ReadingConfig.getInstance().isAutoReadPaused()) {
            if (isPageNotReady(PageType.NEXT)) {
                requestPage(PageType.NEXT);
                return;
            }
            if (canTurnTo(PageType.NEXT)) {
                turnTo(PageType.NEXT);
                return;
            }
            resetPoints();
            setTurnEnabled(true);
            postInvalidateView();
        }
    }

    @Override
    public void reset() {
        resetPoints();
        postInvalidateView();
    }

    @Override
    public void onTurnStart(boolean forward, int speed) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setForward(boolean forward) {
    }

    @Override
    public void release() {
    }
}
