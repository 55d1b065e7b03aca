/*
 * Implements a slide page turn, horizontal or vertical depending on the reading config. Touch
 * callbacks set touchDownPoint and currentTouchPoint and decide the direction (turnToNext) and
 * whether the finger last moved back against it (hasMoved). While dragging, drawPage derives
 * source and destination rects for both bitmaps and a 30-pixel shadow from those two points. On
 * release or tap, a Scroller animates currentTouchPoint to its end position, and computeScroll
 * feeds it back each frame. finishAnimation then commits the turn with setDirection, or calls
 * restoreState when the turn was reversed. onPress must come first, since it resets the points and
 * ends any running animation.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PageType;

public class SlidePageAnimation extends BasePageTurner{
    private Scroller scroller;
    /**
     * Rects are reused on every frame instead of being allocated in drawPage.
     */
    private Rect currentSrcRect = new Rect();
    private Rect currentDstRect = new Rect();
    private Rect nextSrcRect = new Rect();
    private Rect nextDstRect = new Rect();
    /**
     * When true, drawPage draws the two-page slide frame instead of the plain current page.
     */
    private boolean isDragging;
    /**
     * True when the latest move went back against the chosen direction; the release then animates
     * back and restores the page.
     */
    private boolean hasMoved;
    private PointF touchDownPoint = new PointF();
    /**
     * Reset to (0,0) on press, so (0,0) marks the first move of a gesture, which picks the
     * direction.
     */
    private PointF lastTouchPoint = new PointF();
    private PointF currentTouchPoint = new PointF();
    private boolean turnToNext;

    public SlidePageAnimation(PageTurnView pageTurnView) {
        super(pageTurnView);
        scroller = new Scroller(pageTurnView.getContext(), new LinearInterpolator());
    }

    private Drawable getHorizontalShadow(){
        return ReadingConfig.getInstance().getThemeStyle().getLeftShadowDrawable();
    }

    private Drawable getVerticalShadow(){
        return ReadingConfig.getInstance().getThemeStyle().getTopShadowDrawable();
    }

    @Override
    public void drawPage(Canvas canvas) {
        if(isDragging){
            drawSlideFrame(canvas);
        } else{
            drawCurrentPage(canvas);
        }
    }

    private void drawCurrentPage(Canvas canvas){
        Bitmap currentPageBitmap = getPageBitmap(PageType.CURRENT);
        canvas.drawBitmap(currentPageBitmap, 0, 0, null);
    }

    private void drawSlideFrame(Canvas canvas) {
        if(ReadingConfig.getInstance().isHorizontal()){
            drawHorizontal(canvas);
        }else {
            drawVertical(canvas);
        }

    }

    private void drawHorizontal(Canvas canvas) {
        int width = getViewWidth();
        int height = getViewHeight();
        Bitmap currentBitmap = getPageBitmap(PageType.CURRENT);
        Bitmap nextPageBitmap = getPageBitmap(turnToNext ? PageType.NEXT : PageType.PREVIOUS);
        currentSrcRect.top = 0;
        currentSrcRect.bottom = height;
        currentDstRect.top = 0;
        currentDstRect.bottom = height;
        nextSrcRect.top = 0;
        nextSrcRect.bottom = height;
        nextDstRect.top = 0;
        nextDstRect.bottom = height;

        if(turnToNext){
            // Example: width 1080, press x 900, current x 600 gives offset 300. The current page's
            // pixels 300..1080 are drawn at 0..780, and the next page's 780..1080 stay in place at
            // 780..1080, so the current page slides left over a still next page.
            int offsetX = (int) Math.max(0, touchDownPoint.x - currentTouchPoint.x);
            currentSrcRect.left = offsetX;
            currentSrcRect.right = width;
            currentDstRect.left = 0;
            currentDstRect.right = width - offsetX;
            nextSrcRect.left = width - offsetX;
            nextSrcRect.right = width;
            nextDstRect.left = width - offsetX;
            nextDstRect.right = width;

            getHorizontalShadow().setBounds(nextDstRect.left, 0, nextDstRect.left + 30, height);
        }else {
            // Here the current page stays in place and the previous page's rightmost offsetX
            // pixels are drawn at 0..offsetX, sliding in from the left.
            int offsetX = (int) Math.max(0, currentTouchPoint.x - touchDownPoint.x);
            currentSrcRect.left = offsetX;
            currentSrcRect.right = width;
            currentDstRect.left = offsetX;
            currentDstRect.right = width;
            nextSrcRect.left = width - offsetX;
            nextSrcRect.right = width;
            nextDstRect.left = 0;
            nextDstRect.right = offsetX;

            // The shadow sits on the edge between the incoming previous page and the current page.
            getHorizontalShadow().setBounds(currentDstRect.left, 0, currentDstRect.left + 30, height);
        }

        canvas.drawBitmap(currentBitmap, currentSrcRect, currentDstRect, null);
        canvas.drawBitmap(nextPageBitmap, nextSrcRect, nextDstRect, null);
        getHorizontalShadow().draw(canvas);
    }

    /**
     * 这里默认认为要另一页不会与当前页的top bottom一样！
     */
    private void drawVertical(Canvas canvas) {
        int width = getViewWidth();
        int height = getViewHeight();
        Bitmap currentBitmap = getPageBitmap(PageType.CURRENT);
        Bitmap nextPageBitmap = getPageBitmap(turnToNext ? PageType.NEXT : PageType.PREVIOUS);
        currentSrcRect.left = 0;
        currentSrcRect.right = width;
        currentDstRect.left = 0;
        currentDstRect.right = width;
        nextSrcRect.left = 0;
        nextSrcRect.right = width;
        nextDstRect.left = 0;
        nextDstRect.right = width;

        if(turnToNext){
            //currentPage移动距离的负数
            int offsetY = (int) Math.max(0, touchDownPoint.y - currentTouchPoint.y);
            currentSrcRect.top = offsetY;
            currentSrcRect.bottom = height;
            currentDstRect.top = 0;
            currentDstRect.bottom = height - offsetY;
            nextSrcRect.top = height - offsetY;
            nextSrcRect.bottom = height;
            nextDstRect.top = height - offsetY;
            nextDstRect.bottom = height;

            getVerticalShadow().setBounds(0, nextDstRect.top, width, nextDstRect.top + 30);
        }else {
            // Vertical counterpart of the backward case: the previous page's bottom offsetY rows
            // slide down over the current page.
            int offsetY = (int) Math.max(0, currentTouchPoint.y - touchDownPoint.y);
            currentSrcRect.top = offsetY;
            currentSrcRect.bottom = height;
            currentDstRect.top = offsetY;
            currentDstRect.bottom = height;
            nextSrcRect.top = height - offsetY;
            nextSrcRect.bottom = height;
            nextDstRect.top = 0;
            nextDstRect.bottom = offsetY;

            getVerticalShadow().setBounds(0, currentDstRect.top, width, currentDstRect.top + 30);
        }

        canvas.drawBitmap(currentBitmap, currentSrcRect, currentDstRect, null);
        canvas.drawBitmap(nextPageBitmap, nextSrcRect, nextDstRect, null);
        getVerticalShadow().draw(canvas);
    }

    @Override
    public void onPress(PointF point) {
        stopAnimation();
        touchDownPoint.set(point);
        lastTouchPoint.set(0, 0);
        currentTouchPoint.set(point);
        turnToNext = false;
        hasMoved = false;
        isDragging = false;
    }

    @Override
    public void onMove(PointF lastPoint, PointF currentPoint) {
        isDragging = true;
        boolean isHorizontal = ReadingConfig.getInstance().isHorizontal();
        // On the first move the sign of the movement picks the direction; leftward or upward means
        // the next page.
        if (lastTouchPoint.x == 0 && lastTouchPoint.y == 0) {
            if(isHorizontal){
                turnToNext = currentPoint.x < lastPoint.x ? true : false;
            } else {
                turnToNext = currentPoint.y < lastPoint.y ? true : false;
            }

            PageType pageType = turnToNext ? PageType.NEXT : PageType.PREVIOUS;
            // A cancelled first move leaves lastTouchPoint at (0,0), so the next move chooses the
            // direction again.
            if (isPageUnavailable(pageType)) {
                isDragging = false;
                return;
            }
            if (canTurnTo(pageType)) {
                isDragging = false;
                return;
            }
        } else {
            if(isHorizontal){
                if (turnToNext) {
                    // Only the latest move counts. Example: turning forward, any move back to the
                    // right sets hasMoved, and one more move left clears it.
                    hasMoved = currentPoint.x > currentTouchPoint.x ? true : false;
                }else{
                    hasMoved = currentPoint.x < currentTouchPoint.x ? true : false;
                }
            }else {
                if (turnToNext) {
                    hasMoved = currentPoint.y > currentTouchPoint.y ? true : false;
                }else{
                    hasMoved = currentPoint.y < currentTouchPoint.y ? true : false;
                }
            }

        }
        lastTouchPoint.set(currentPoint);
        currentTouchPoint.set(currentPoint);
        invalidateView();
    }

    @Override
    public void onTap(PointF point) {
        isDragging = true;
        currentTouchPoint.set(point);
        // With tap-left-to-go-back on, the right half goes forward and the left half goes back.
        if(ReadingConfig.getInstance().isClickLeftToTurnPageBack()){
            if(point.x > getViewWidth()/2){
                turnToNext = true;
            } else {
                turnToNext = false;
            }
        } else{
            // Otherwise every tap goes forward. The point is mirrored into the right and bottom
            // halves (width 1080, x 200 becomes 880) and also used as the press point, so the
            // slide starts from zero offset.
            turnToNext = true;
            if(point.x < getViewWidth()/2){
                currentTouchPoint.x = getViewWidth() - point.x;
            }
            if(point.y < getViewHeight()/2){
                currentTouchPoint.y = getViewHeight() - point.y;
            }
            touchDownPoint.set(currentTouchPoint);
        }
        PageType pageType = turnToNext ? PageType.NEXT : PageType.PREVIOUS;
        // The same checks as onRelease, but here preparePage or turnTo runs instead of the
        // animation.
        if (isPageUnavailable(pageType)) {
            isDragging = false;
            preparePage(pageType);
            return;
        }
        if (canTurnTo(pageType)) {
            isDragging = false;
            turnTo(pageType);
            return;
        }
        startAnimation();
        invalidateView();
        String event = this.turnToNext ? "turn_next_page" : "turn_previous_page";
        trackEvent(event, "turn_page_by_click");
    }

    @Override
    public void onRelease(PointF startPoint, PointF endPoint, float velocityX, float velocityY) {
        PageType pageType = turnToNext ? PageType.NEXT : PageType.PREVIOUS;
        if (isPageUnavailable(pageType)) {
            isDragging = false;
            preparePage(pageType);
            return;
        }
        if (canTurnTo(pageType)) {
            isDragging = false;
            turnTo(pageType);
            return;
        }
        startAnimation();
        invalidateView();
        // The slide event is tracked only when the turn wasn't reversed.
        if(!hasMoved) {
            String event = this.turnToNext ? "turn_next_page" : "turn_previous_page";
            trackEvent(event, "turn_page_by_slide");
        }
    }

    private void startAnimation() {
        int startX, startY, dx, dy;
        int width = getViewWidth();
        int height = getViewHeight();
        int duration;
        if(ReadingConfig.getInstance().isHorizontal()){
            startX = (int) currentTouchPoint.x;
            dy = 0;
            startY = 0;
            // Example: width 1080, press 900, current 600 gives offsetX 780. Going forward, dx is
            // -780, so the point ends at -180 and the drawn offset reaches the full 1080. If
            // hasMoved, dx is 300, bringing the point back to 900 with zero offset. For a backward
            // turn the sign of dx flips.
            int offsetX = (int) (width - Math.abs(touchDownPoint.x - currentTouchPoint.x));
            if (hasMoved) {
                dx = width - Math.min(offsetX, width);
            }else {
                dx = -offsetX;
            }
            if (!turnToNext) {
                dx = -dx;
            }
            // A full-width travel takes 400 ms, shorter travels less; 780 of 1080 pixels gives 288
            // ms.
            duration = Math.abs(dx) * 400 / width;
        }else {
            startX = 0;
            dx = 0;
            startY = (int) currentTouchPoint.y;
            int offsetY = (int) (height - Math.abs(touchDownPoint.y - currentTouchPoint.y));
            if (hasMoved) {
                dy = height - Math.min(offsetY, height);
            }else {
                dy = -offsetY;
            }
            if (!turnToNext) {
                dy = -dy;
            }
            duration = Math.abs(dy) * 400 / height;
        }
        scroller.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            currentTouchPoint.set(x, y);
            // The animation finishes on the frame that reaches the scroller's final position.
            if (scroller.getFinalX() == x && scroller.getFinalY() == y) {
                finishAnimation();
            }
            postInvalidateView();
        }
    }

    private void finishAnimation() {
        isDragging = false;
        // A turn that wasn't reversed is committed in its direction; a reversed one restores the
        // previous state.
        if (!hasMoved) {
            setDirection(turnToNext);
        }else {
            restoreState();
        }
    }

    public void stopAnimation() {
        // Jumps to the end position and finishes at once, so a new press during the animation
        // completes the pending turn first.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            int x = scroller.getFinalX();
            int y = scroller.getFinalY();
            currentTouchPoint.set(x, y);
            finishAnimation();
            postInvalidateView();
        }
    }
}
