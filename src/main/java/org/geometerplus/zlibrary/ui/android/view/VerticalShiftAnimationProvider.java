/*
 * Draws a continuous vertical scroll between the current page and the next one: the current page
 * slides up, the next page follows beneath it, and a labelled dashed divider marks the seam. The
 * offset is split between manualScrollY (a drag or an animation in progress) and
 * accumulatedScrollY (offset kept from earlier scrolls), and drawing, clamping and the divider
 * position all use their sum. A drag runs through startManualScrolling and then
 * updateManualScroll. An automatic step needs setupAnimatedScrollingStart before
 * startAnimatedScrollingInternal, and updateScroll then runs each frame until the Scroller
 * finishes. scrollBack animates the offset back to zero, and reset then drops every cached bitmap.
 */
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.Log;
import android.widget.Scroller;

import com.meizu.media.ebook.event.ScrollFinishEvent;

import de.greenrobot.event.EventBus;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.view.ZLView;

public class VerticalShiftAnimationProvider extends AnimationProvider {

    public static final int DEFAULT_SCROLL_TIME = 1000;
    /**
     * Distance of one automatic scroll step: half the height left after both margins. It is
     * static, so every instance shares it and resetViewHeight or a new constructor overwrites it.
     */
    public static int mAutoScrollY;
    private final int baseOffset = 0;
    private Context context;
    private int scrollX;
    private int scrollY;
    private int topMargin;
    private int bottomMargin;
    /**
     * Offset kept after each finished forward step, negative once scrolled, while manualScrollY
     * holds the part still being dragged or animated.
     */
    private int accumulatedScrollY;
    private Scroller scroller;
    private State state;
    private int viewHeight = ZLibrary.Instance().getPixelHeight();
    private Paint fillPaint;
    private Paint dividerPaint;
    private Paint textPaint;
    private Path dividerPath;
    private Bitmap currentBitmap;
    private Bitmap upperBitmap;
    private Bitmap lowerBitmap;
    private Bitmap currentSelectionBitmap;
    private Bitmap nextSelectionBitmap;
    /**
     * When set, drawInternal reloads that page's selection bitmap on its next split-view frame,
     * and the flags are cleared only after such a frame draws fully.
     */
    private boolean currentBitmapStale = true;
    private boolean nextBitmapStale = true;
    private String currentPageText;
    private int lineColor;
    private int lineAlpha;
    private int textAlpha;

    enum State {
        STOP,
        ANIMATING
    }

    /**
     * Lower bound before margins; updateManualScroll clamps the total offset to minScrollY +
     * topMargin + bottomMargin, so with viewHeight 1920, top 100 and bottom 80 the offset stays
     * within [-1740, 0].
     */
    private int minScrollY;

    protected VerticalShiftAnimationProvider(Context context, BitmapManager bitmapManager, int marginTop, int marginBottom) {
        super(bitmapManager);
        this.accumulatedScrollY = 0;
        this.state = State.STOP;
        minScrollY = -viewHeight;
        this.context = context;
        this.topMargin = marginTop;
        this.bottomMargin = marginBottom;
        // Example: viewHeight 1920, topMargin 100, bottomMargin 80 gives (1920 - 180) / 2 = 870
        // pixels per automatic step.
        VerticalShiftAnimationProvider.mAutoScrollY = (viewHeight - topMargin - bottomMargin) / 2;
        fillPaint = new Paint();
        fillPaint.setColor(Color.rgb(127, 127, 127));
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 6 pixels drawn with 6-pixel gaps, starting 1 pixel into the pattern.
        dividerPaint.setPathEffect(new DashPathEffect(new float[]{6, 6, 6, 6}, 1));
        textPaint = new Paint();
        // textAlpha is still zero at this point, so the label stays transparent until setLineColor
        // gives it an alpha.
        textPaint.setAlpha(textAlpha);
        textPaint.setTextSize(12 * ZLibrary.Instance().getDensity());
        dividerPath = new Path();
    }

    public void setCurrentPage(String s) {
        this.currentPageText = s;
    }

    /**
     * Returns the kept offset, or the in-progress offset while nothing has been kept yet.
     */
    public int getTotalScrollY() {
        return accumulatedScrollY == 0 ? manualScrollY : accumulatedScrollY;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public State getState() {
        return state;
    }

    /**
     * Only marks the selection overlays for reload; the cropped page bitmaps stay cached until
     * reset.
     */
    public void clearBitmap() {
        currentBitmapStale = true;
        nextBitmapStale = true;
    }

    public void clearBitmapTo() {
        nextBitmapStale = true;
    }

    public void clearBitmapFrom() {
        currentBitmapStale = true;
    }

    @Override
    boolean isAnimating() {
        return state == State.ANIMATING;
    }


    @Override
    protected void startManualScrolling(int x, int y) {
        state = State.ANIMATING;
        myStartX = myEndX = scrollX = x;
        myStartY = myEndY = scrollY = y;
    }

    /**
     * Folds the in-progress offset into the kept one so the next animation starts counting its
     * deltas from zero.
     */
    @Override
    protected void startAnimatedScrolling(int i, int i1, int i2) {
        accumulatedScrollY += manualScrollY;
        manualScrollY = 0;
    }

    /**
     * Nulling the cached bitmaps makes the next draw fetch and crop them again from the bitmap
     * manager.
     */
    void reset() {
        state = State.STOP;
        myStartX = myEndX = scrollX = 0;
        myStartY = myEndY = scrollY = 0;
        accumulatedScrollY = manualScrollY = 0;

        upperBitmap = null;
        lowerBitmap = null;
        currentBitmap = null;
        currentSelectionBitmap = null;
        nextSelectionBitmap = null;
        nextBitmapStale = true;
        currentBitmapStale = true;
    }


    @Override
    void draw(Canvas canvas) {
        drawInternal(canvas);
    }

    /**
     * Scrolls up by mAutoScrollY over DEFAULT_SCROLL_TIME milliseconds, starting at myStartY;
     * updateScroll then turns each Scroller position into a change of manualScrollY.
     */
    @Override
    protected void startAnimatedScrollingInternal(int speed) {
        scroller.startScroll(0, myStartY, 0, -mAutoScrollY, DEFAULT_SCROLL_TIME);
        updateScroll();
    }

    @Override
    protected void setupAnimatedScrollingStart(Integer pageIndex, Integer direction) {
        // A new Scroller with an ease-out Bezier curve is made on each call, so the previous one's
        // progress is dropped.
        scroller = new Scroller(context, PathInterpolatorCompat.create(0.44f, 0.0f, 0.25f, 1.0f));
        scroller.abortAnimation();
        // The two arguments are used as the starting x and y of the scroll.
        scrollX = pageIndex;
        myEndX = scrollX;
        scrollY = direction;
        myStartY = myEndY = scrollY;
        manualScrollY = 0;
        state = State.ANIMATING;
        this.myMode = Mode.AnimatedScrollingForward;
    }

    /**
     * Animates from 0 up to the size of the kept offset in 352 ms; as updateScroll adds each delta
     * to manualScrollY, the sum moves back toward zero.
     */
    public void scrollBack() {
        scroller = new Scroller(context, PathInterpolatorCompat.create(0.33f, 0.0f, 0.34f, 1.0f));
        scroller.abortAnimation();
        manualScrollY = 0;
        myEndX = scrollX = 0;
        myStartY = myEndY = scrollY = 0;
        state = State.ANIMATING;
        this.myMode = Mode.AnimatedScrollingBackward;
        scroller.startScroll(0, 0, 0, Math.abs(accumulatedScrollY), 352);
        updateScroll();
    }

    /**
     * Each frame adds the distance moved since the last frame to manualScrollY, using scrollY as
     * the previous Scroller position.
     */
    @Override
    void updateScroll() {
        scroller.computeScrollOffset();
        myEndY = scroller.getCurrY();

        if (myMode == Mode.AnimatedScrollingBackward) {
            // The kept offset is negative and the backward deltas positive, so once manualScrollY
            // reaches its size the sum is zero and the view goes back to a single page.
            if (Math.abs(manualScrollY) >= Math.abs(accumulatedScrollY)) {
                accumulatedScrollY = manualScrollY = 0;
                reset();
                terminate();
                clearBitmap();
                return;
            }
        } else {
            // On the last frame the final delta is applied and folded into accumulatedScrollY, so
            // the next step starts from the new resting offset.
            if (scroller.isFinished()) {
                manualScrollY += myEndY - scrollY;
                scrollY = myEndY;
                accumulatedScrollY += manualScrollY;
                manualScrollY = 0;
                terminate();
                EventBus.getDefault().post(new ScrollFinishEvent());
                return;
            }
        }
        manualScrollY += myEndY - scrollY;
        scrollY = myEndY;
    }

    @Override
    void updateManualScroll(int x, int y) {
        // Clamps the new total between 0 (the current page at its normal position) and the lowest
        // allowed offset by rewriting manualScrollY so the sum lands exactly on the limit.
        myEndX = x;
        myEndY = y;
        int shiftY = myEndY - scrollY;
        if (manualScrollY + shiftY + accumulatedScrollY > 0) {
            manualScrollY = -accumulatedScrollY;
        } else if (manualScrollY + shiftY + accumulatedScrollY < minScrollY + bottomMargin + topMargin) {
            manualScrollY = minScrollY + bottomMargin + topMargin - accumulatedScrollY;
        } else {
            manualScrollY = manualScrollY + shiftY;
        }
        scrollX = myEndX;
        scrollY = myEndY;
    }


    @Override
    protected void drawInternal(Canvas canvas) {
        // ty is the total offset; clamping keeps it at or below zero, and the cached upper and
        // lower bitmaps are built only once it goes below zero.
        int ty = manualScrollY + accumulatedScrollY;
        if (ty >= baseOffset) {
            // At zero offset the whole current page is shown with its selection overlay, which is
            // fetched again on every frame.
            if (currentBitmap == null || currentBitmap.isRecycled()) {
                currentBitmap = getBitmapFrom();
            }
            if (currentBitmap == null || currentBitmap.isRecycled()) {
                return;
            }
            canvas.drawBitmap(currentBitmap, 0, 0, fillPaint);
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            Bitmap selectionBitmap = getCurrentPageSelectionBitmap();
            if (selectionBitmap != null && !selectionBitmap.isRecycled()) {
                canvas.drawBitmap(selectionBitmap, 0, 0, fillPaint);
            }
            fillPaint.reset();
        } else {
            if (upperBitmap == null || upperBitmap.isRecycled()) {
                upperBitmap = createUpperBitmap();
            }
            // A null crop means the page image or the view size is not ready yet, so this frame
            // draws nothing.
            if (upperBitmap == null) {
                return;
            }

            if (lowerBitmap == null || lowerBitmap.isRecycled()) {
                lowerBitmap = createLowerBitmap();
            }
            if (lowerBitmap == null) {
                return;
            }
            if (nextBitmapStale) {
                nextSelectionBitmap = loadNextBitmap();
            }

            if (currentBitmapStale) {
                currentSelectionBitmap = loadCurrentBitmap();
            }

            if (currentSelectionBitmap == null || currentSelectionBitmap.isRecycled()) {
                return;
            }
            if (nextSelectionBitmap == null || nextSelectionBitmap.isRecycled()) {
                return;
            }

            if (lowerBitmap == null || lowerBitmap.isRecycled()) {
                return;
            }

            if (upperBitmap == null || upperBitmap.isRecycled()) {
                return;
            }

            // Inside this branch ty is negative, so the lower page is placed at myHeight + ty -
            // bottomMargin. Example: myHeight 1920, bottomMargin 80, ty -500 puts it at 1340,
            // exactly where the 1840-pixel upper crop drawn at -500 ends.
            canvas.drawBitmap(lowerBitmap, 0, ty > 0 ? ty - myHeight - bottomMargin : myHeight + ty - bottomMargin, fillPaint);
            canvas.drawBitmap(upperBitmap, 0, ty, fillPaint);
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            canvas.drawBitmap(nextSelectionBitmap, 0, ty > 0 ? ty - myHeight - bottomMargin : myHeight + ty - bottomMargin, fillPaint);
            canvas.drawBitmap(currentSelectionBitmap, 0, ty, fillPaint);
            fillPaint.reset();

            // Reached only after all four bitmaps were drawn, so an incomplete frame leaves the
            // overlays marked for reload.
            currentBitmapStale = false;
            nextBitmapStale = false;
            if (currentPageText != null) {
                // Half of textHeight is added to the divider's y so the baseline sits below the
                // divider line.
                float textHeight = (float) (textPaint.getTextSize() - 1.5 * ZLibrary.Instance().getDensity());
                float textWidth = textPaint.measureText(currentPageText);
                if (ty > 0 && ty < myHeight) {
                    canvas.drawText(currentPageText, 24 * ZLibrary.Instance().getDensity(), ty - bottomMargin + textHeight / 2, textPaint);
                    dividerPath.reset();
                    dividerPath.moveTo(textWidth + 34 * ZLibrary.Instance().getDensity(), ty - bottomMargin);
                    dividerPath.lineTo(myWidth - 24 * ZLibrary.Instance().getDensity(), ty - bottomMargin);
                    canvas.drawPath(dividerPath, dividerPaint);
                } else if (ty < 0 && ty > -myHeight) {
                    canvas.drawText(currentPageText, 24 * ZLibrary.Instance().getDensity(), myHeight + ty - bottomMargin + textHeight / 2, textPaint);
                    dividerPath.reset();
                    // The dashed line starts 10dp after the label (which starts at 24dp) and ends
                    // 24dp before the right edge, at the same y as the page seam.
                    dividerPath.moveTo(textWidth + 34 * ZLibrary.Instance().getDensity(), myHeight + ty - bottomMargin);
                    dividerPath.lineTo(myWidth - 24 * ZLibrary.Instance().getDensity(), ty + myHeight - bottomMargin);
                    canvas.drawPath(dividerPath, dividerPaint);
                }
            }
        }
    }

    /**
     * Crops the current page to full width and myHeight - bottomMargin rows, dropping its bottom
     * margin; returns null while the view size is still zero.
     */
    private Bitmap createUpperBitmap() {
        Bitmap currentBitmap = getBitmapFrom();
        if (currentBitmap == null) {
            return null;
        }

        Bitmap bitmap;
        if (myWidth != 0 && myHeight != 0) {
            bitmap = Bitmap.createBitmap(currentBitmap, 0, 0, myWidth, myHeight - bottomMargin);
        } else {
            Log.wtf("Selection", "vertical scroller not init");
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Crops the next page from row topMargin down to the bottom, dropping its top margin so its
     * text follows the upper crop.
     */
    private Bitmap createLowerBitmap() {
        Bitmap textBitmap = getBitmapTo();
        if (textBitmap == null) {
            return null;
        }

        Bitmap bitmap;
        if (myWidth != 0 && myHeight != 0) {
            bitmap = Bitmap.createBitmap(textBitmap, 0, topMargin, myWidth, myHeight - topMargin);
        } else {
            Log.wtf("Selection", "vertical scroller not init");
            bitmap = null;
        }

        return bitmap;
    }

    protected Bitmap getCurrentPageSelectionBitmap() {
        return myBitmapManager.getSelectionBitmap(ZLView.PageIndex.current, bottomMargin);
    }

    protected Bitmap getNextPageSelectionBitmap() {
        return myBitmapManager.getSelectionBitmap(getNextPageIndex(), topMargin);
    }

    private Bitmap loadCurrentBitmap() {
        return getCurrentPageSelectionBitmap();
    }

    /**
     * Same y as the seam and divider drawn in the split view: total offset + myHeight -
     * bottomMargin.
     */
    public int getDividerPos() {
        return manualScrollY + accumulatedScrollY + myHeight - bottomMargin;
    }

    private Bitmap loadNextBitmap() {
        return getNextPageSelectionBitmap();
    }

    /**
     * The line colour is used for both divider and label, each with its own alpha.
     */
    public void setLineColor(int lineColor, int lineAlpha, int textAlpha) {
        this.lineColor = lineColor;
        this.lineAlpha = lineAlpha;
        this.textAlpha = textAlpha;
        dividerPaint.setColor(this.lineColor);
        dividerPaint.setAlpha(this.lineAlpha);
        textPaint.setColor(this.lineColor);
        textPaint.setAlpha(this.textAlpha);
    }

    /**
     * Every gesture targets the next page, whatever the direction.
     */
    @Override
    ZLView.PageIndex getTargetPageIndex(int directionX, int directionY) {
        return ZLView.PageIndex.next;
    }

    /**
     * Requires a Scroller that exists and has not finished.
     */
    public boolean isScrolling() {
        return scroller != null && ((scroller.getCurrY() != 0 || scroller.getCurrY() != scroller.getFinalY())) && !scroller.isFinished();
    }

    /**
     * Recomputes the clamp bound and the shared step distance from the new height; offsets already
     * kept are not changed.
     */
    public void resetViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
        minScrollY = -this.viewHeight;
        VerticalShiftAnimationProvider.mAutoScrollY = (this.viewHeight - topMargin - bottomMargin) / 2;
    }

}
