/*
 * Draws the reading page and turns touches and volume keys into selection, menu, bookmark and
 * page-turn actions. Touch events pass to ReaderTouchHelper, which calls back onPress, onMove,
 * onRelease, onTap and onLongPress. Each callback first gives the ReaderController a chance to
 * take the event (handleTouch, selection, menus) and otherwise forwards it to the current
 * page-turn handler, chosen from ReadingConfig. Turn handlers call back through the PageTurnView
 * methods, which pass the work to the controller and to the BitmapManager holding the page
 * bitmaps. setReader must run before drawing or touch handling, because the controller is used
 * there without a null check.
 */
package com.lanrera.zxbook.reader;

import com.lanrera.zxbook.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.reader.animation.AutoReadAnimation;
import com.lanrera.zxbook.reader.animation.BitmapCache;
import com.lanrera.zxbook.reader.animation.BitmapManager;
import com.lanrera.zxbook.reader.animation.CoverPageTurner;
import com.lanrera.zxbook.reader.animation.PageTouchHandler;
import com.lanrera.zxbook.reader.animation.PageTurnCallback;
import com.lanrera.zxbook.reader.animation.PageTurnView;
import com.lanrera.zxbook.reader.animation.ScrollAnimation;
import com.lanrera.zxbook.reader.animation.SimulationPageTurner;
import com.lanrera.zxbook.reader.animation.SlidePageAnimation;
import com.lanrera.zxbook.reader.animation.SlidePageTurner;
import com.lanrera.zxbook.reader.config.AnimationType;
import com.lanrera.zxbook.reader.config.AutoAnimationType;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.render.BitmapPool;
import com.lanrera.zxbook.reader.render.PageType;

import java.util.HashMap;
import java.util.List;

public class ReaderView extends View implements ReaderContainer.Callback, ReaderContainerLayout.Listener, PageTurnView, ReaderTouchHelper.ScrollGuard {
    private ReaderController reader;
    private ReaderTouchHelper touchHelper;
    /**
     * Cached manual turner. It is rebuilt whenever the configured AnimationType differs from
     * animationType.
     */
    private PageTouchHandler readerAnimation;
    private AnimationType animationType;
    /**
     * Built lazily from the auto-animation setting and dropped when auto-read stops, so a changed
     * setting applies to the next auto-read session.
     */
    private PageTurnCallback autoReadAnimation;
    private BitmapCache pageManager;

    private Runnable scrollRunnable;
    private Runnable pendingRunnable;

    /**
     * Set by a long press during selection and consumed by the next double tap, which then
     * dismisses the selection menu instead of tracking an automatic menu show.
     */
    private boolean longPressed;
    /**
     * Passed to extendSelection on each move and reset to false on every release and tap.
     */
    private boolean selectionFlag;
    /**
     * True from the start of a key-driven turn until setTurnForward finishes it. It stays true
     * while the view is only waiting for a requested page, and isAnimating reports it.
     */
    private boolean turningPage;
    /**
     * Tap zone that opens the menu, recomputed on every draw: the middle third of the width and
     * the top three quarters of the height. For a 1080x1920 view it spans x 360 to 720 and y 0 to
     * 1440.
     */
    private RectF centerRect = new RectF();

    //为true时按键翻页通过模拟点击完成
    private boolean startMode = false;

    public ReaderView(Context context) {
        super(context);
        init(context);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setFocusableInTouchMode(true);
        setDrawingCacheEnabled(false);
        touchHelper = new ReaderTouchHelper(context, this);
        pageManager = new BitmapManager(this);
    }

    @Override
    public void setReader(ReaderController reader) {
        this.reader = reader;
    }

    @Override
    public boolean hasPage(PageType type) {
        return reader.isPageLoaded(type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        centerRect.set(width / 3, 0f, width * 2 / 3, height * 3 / 4);

        // Drawing order matters because later layers cover earlier ones. The pooled bitmaps come
        // first in up-down or moving auto-read mode, then the turner's page, then the controller's
        // overlay.
        if (ReadingConfig.getInstance().isUpDownAnimation() || ReadingConfig.getInstance().isAutoReadMoving()) {
            BitmapPool.getInstance().draw(canvas);
        }

        getReaderAnimation().drawPage(canvas);
        reader.drawOverlay();
    }

    /**
     * Resizes the page bitmaps, stores the new window size in ReadingConfig and notifies config
     * listeners so pages are laid out again. onSizeChanged calls it only when the size really
     * differs from the stored one.
     */
    private void updatePageSize(int w, int h) {
        pageManager.setSize(w, h);
        ReadingConfig.getInstance().setWindowWidth(w);
        ReadingConfig.getInstance().setWindowHeight(h);
        ReadingConfig.getInstance().notifyConfigChanged(true);
    }

    @NonNull
    private PageTurnCallback getAutoReadAnimation() {
        if (autoReadAnimation == null) {
            AutoAnimationType type = ReadingConfig.getInstance().getAutoAnimation();
            // Only COVER and MOVE build a turner here.
            switch (type) {
                case COVER: {
                    autoReadAnimation = new AutoReadAnimation(this);
                    break;
                }
                case MOVE: {
                    autoReadAnimation = new ScrollAnimation(this);
                    break;
                }
            }
        }
        return autoReadAnimation;
    }

    @NonNull
    private PageTouchHandler getReaderAnimation() {
        // Auto-read takes precedence over the manual animation setting. Switching the setting
        // rebuilds the turner on the next draw, touch or scroll computation, and any state held by
        // the old turner is discarded.
        if (ReadingConfig.getInstance().isAutoReadEnabled()) {
            return getAutoReadAnimation();
        } else {
            AnimationType type = ReadingConfig.getInstance().getAnimation();
            if (readerAnimation == null || animationType != type) {
                animationType = type;
                switch (animationType) {
                    case NONE: {
                        readerAnimation = new CoverPageTurner(this);
                        break;
                    }
                    case SLIDE: {
                        readerAnimation = new SlidePageAnimation(this);
                        break;
                    }
                    case SIMULATION: {
                        readerAnimation = new SimulationPageTurner(this);
                        break;
                    }
                    case UPDOWN: {
                        readerAnimation = new SlidePageTurner(this);
                        break;
                    }
                }
            }
            return readerAnimation;
        }
    }

    @Override
    public void clearPages() {
        getReaderAnimation().reset();
    }

    @Override
    public void trackEvent(String event, String desc) {
        reader.reportEvent(event, desc);
    }

    @Override
    public void releaseResources() {
        // Marks every page bitmap for repaint and cancels queued repaints, so the next draw builds
        // pages anew.
        pageManager.markAllDirty();
        pageManager.cancelRepaint();
    }

    @Override
    public void clearCache() {
        postInvalidate();
    }

    @Override
    public void setPageReady(PageType type, boolean ready) {
        pageManager.repaintPage(type, ready);
    }

    @Override
    public void setTurnState(boolean start, int direction) {
        // After a stop, the next call to getAutoReadAnimation creates a fresh turner from the
        // current setting.
        getAutoReadAnimation().onTurnStart(start, direction);
        if (!start) {
            //自动结束时，释放autoReadAnimation资源
            autoReadAnimation = null;
        }
    }

    @Override
    public void refreshView() {
        // A running auto-read scroll goes on from where it was over the pages drawn anew.
        getAutoReadAnimation().refresh();
        getAutoReadAnimation().release();
    }

    @Override
    public void onTurnCancel() {
        getAutoReadAnimation().release();
    }

    @Override
    public void computeScroll() {
        getReaderAnimation().computeScroll();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        return touchHelper.onTouch(this, event);
    }

    @Override
    public boolean onPress(PointF lastPoint) {
        // Checks run in priority order: paused auto-read swallows the press, then the controller,
        // then an active selection, then a visible menu, and only after these the page turner.
        reader.dismissPopups();
        if (ReadingConfig.getInstance().isAutoReadPaused()) {
            return true;
        }

        if (reader.handleTouch(MotionEvent.ACTION_DOWN, lastPoint.x, lastPoint.y)) {
            return true;
        }

        if (reader.isSelecting()) {
            // Keeps parent views from taking the gesture while the selection is dragged. onTap
            // gives interception back when the selection ends.
            getParent().requestDisallowInterceptTouchEvent(true);
            reader.startSelection(lastPoint.x, lastPoint.y);
            return true;
        }

        if (reader.isMenuVisible()) {
            reader.dismissMenu();
            // A press that only closes the menu reports false and does not reach the turner.
            return false;
        }

        getReaderAnimation().onPress(lastPoint);
        return true;
    }

    @Override
    public void onLongPress(PointF lastPoint) {
        if (!reader.canLongPress()) {
            // Without long-press support, the toast is shown only in up-down or auto-read mode;
            // otherwise the press is ignored silently.
            if(ReadingConfig.getInstance().isUpDownAnimation() || ReadingConfig.getInstance().isAutoReadEnabled()){
                ToastUtil.showShort(R.string.zx_reader_not_support_long_press);
            }
            return;
        }
        if (reader.isSelecting()) {
            longPressed = true;
        }
    }

    @Override
    public void onMove(PointF lastPoint, PointF firstPoint, boolean isMoving) {
        // Interception is disallowed on every move, before the edge checks below, so parents never
        // take over a drag that began in the view.
        getParent().requestDisallowInterceptTouchEvent(true);

        // Moves in the top or bottom margin bands are ignored. For example, with height 1920 and a
        // bottom margin of 100 in portrait, any y above 1820 falls in the bottom band.
        if (isInBottomArea(lastPoint) || isInTopArea(lastPoint)) {
            return;
        }

        if (ReadingConfig.getInstance().isAutoReadPaused()) {
            return;
        }

        if (reader.handleTouch(MotionEvent.ACTION_MOVE, lastPoint.x, lastPoint.y)) {
            return;
        }

        if (reader.isSelecting()) {
            // The selection is extended to the current touch point.
            reader.extendSelection(lastPoint.x, lastPoint.y, selectionFlag);
            return;
        }

        getReaderAnimation().onMove(lastPoint, firstPoint);
    }

    private boolean isInBottomArea(PointF lastPoint) {
        // In landscape the bands lie along the left and right edges and use the horizontal
        // paddings.
        if (ReadingConfig.getInstance().isLandscape()) {
            return lastPoint.x > getWidth() - ReadingConfig.getInstance().getPaddingRight();
        }

        return lastPoint.y > getHeight() - ReadingConfig.getInstance().getBottomMargin();
    }

    private boolean isInTopArea(PointF lastPoint) {
        return ReadingConfig.getInstance().isLandscape() ? lastPoint.x < ReadingConfig.getInstance().getPaddingLeft() : lastPoint.y < ReadingConfig.getInstance().getPaddingTop();
    }

    @Override
    public void onRelease(PointF lastPoint, PointF firstPoint, float xVelocity, float yVelocity, boolean isMoving) {
        // Selection and its menu are cleared on every release, before the edge and pause checks,
        // so even an ignored release ends them.
        reader.clearSelection();
        reader.hideSelectionMenu();

        if (isInBottomArea(lastPoint) || isInTopArea(lastPoint)) {
            return;
        }

        if (ReadingConfig.getInstance().isAutoReadPaused()) {
            return;
        }

        if (reader.handleTouch(MotionEvent.ACTION_UP, lastPoint.x, lastPoint.y)) {
            return;
        }

        selectionFlag = false;

        if (reader.isSelecting()) {
            reader.updateSelection(lastPoint.x, lastPoint.y);
            HashMap<String, String> param = new HashMap<>();
            param.put("type", "custom");
            StatTracker2.track("reader_show_selection_menu", "reader", param);
            return;
        }

        // Velocities reach the turner so it can decide whether a fling completes the turn.
        getReaderAnimation().onRelease(lastPoint, firstPoint, xVelocity, yVelocity);
    }

    /**
     * Highlights and bookmarks react to taps in every animation mode except up-down.
     */
    private boolean isNotUpDown() {
        return ReadingConfig.getInstance().getAnimation() != AnimationType.UPDOWN;
    }

    @Override
    public void onTap(PointF lastPoint, boolean isDoubleTap) {
        selectionFlag = false;
        reader.clearSelection();
        reader.hideSelectionMenu();

        // A double tap never turns a page. It either closes the menu left by a long press or
        // records an automatic selection-menu show.
        if (isDoubleTap) {
            if (longPressed) {
                longPressed = false;
                reader.dismissSelectionMenu();
            } else {
                HashMap<String, String> param = new HashMap<>();
                param.put("type", "auto");
                StatTracker2.track("reader_show_selection_menu", "reader", param);
            }
            return;
        }

        if (reader.handleTouch(MotionEvent.ACTION_UP, lastPoint.x, lastPoint.y)) {
            return;
        }

        if (ReadingConfig.getInstance().isAutoReadPaused()) {
            // While auto-read is paused, any single tap the controller does not take opens the
            // menu.
            reader.showMenuPopup();
            return;
        }

        if (reader.isSelecting()) {
            reader.dismissSelectionMenu();
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            //处理高亮书签点击事件
            TextRegion bookSignRegion = reader.getHighlightRegion(lastPoint.x, lastPoint.y);
            Logger.d("ReaderView", "onFingerUp: lastPoint = " + lastPoint + ", bookSignRegion = " + bookSignRegion);
            // Tap priority outside selection: an existing highlight, then a bookmark position,
            // then the centre menu zone, then the turner's tap handling.
            if (bookSignRegion != null && isNotUpDown()) {
                List<Rect> rects = reader.getHighlightRects(bookSignRegion);
                reader.addHighlight(bookSignRegion, rects);
                HashMap<String, String> param = new HashMap<>();
                param.put("type", "high_light");
                StatTracker2.track("reader_show_selection_menu", "reader", param);
                return;
            }

            //处理普通书签点击事件
            ReadPosition position = reader.getPosition((int) lastPoint.x, (int) lastPoint.y);
            if (position != null && isNotUpDown()) {
                reader.addBookmark(position);
            } else {
                if (centerRect.contains(lastPoint.x, lastPoint.y)) {
                    reader.showMenuPopup();
                } else {
                    getReaderAnimation().onTap(lastPoint);
                }
            }
        }
    }

    @Override
    public void resetSelection() {
        reader.clearSelection();
        reader.hideSelectionMenu();
    }

    @Override
    public boolean isPageReady(PageType type) {
        return reader.isPageAvailable(type);
    }

    @Override
    public void requestPage(PageType type) {
        reader.onScrollStart(type);
    }

    @Override
    public void prepareTurn(PageType next) {
        reader.prepareTurn(next);
    }

    @Override
    public boolean canTurnTo(PageType next) {
        return reader.canTurnPage(next);
    }

    @Override
    public void turnTo(PageType type) {
        reader.onTurnPageAction(type);
    }

    @Override
    public void setTurnForward(boolean forward) {
        // Queued repaints are cancelled before the bitmaps swap places, so none aimed at the old
        // arrangement runs afterwards. The controller is then told the direction, and the turn
        // counts as finished.
        pageManager.cancelRepaint();
        pageManager.swapPages(forward);
        reader.turnPage(forward ? PageType.NEXT : PageType.PREVIOUS);
        turningPage = false;
    }

    @Override
    public void restoreState() {
        reader.applyPageSettings();
    }

    @Override
    public void setLocked(boolean lock) {
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void switchPage(PageType type) {
        pageManager.onPageShown(type);
    }

    @Override
    public void saveState() {
        pageManager.markAllDirty();
    }

    @Override
    public Bitmap getPageBitmap(PageType type) {
        return pageManager.getBitmap(type);
    }

    @Override
    public void onPageBitmap(Bitmap bitmap, PageType type) {
        reader.setPageBitmap(bitmap, type);
    }

    @Override
    public void onPageShown(PageType type) {
        reader.getPageLayout(type);
    }

    @Override
    public void onPageDrawn(Bitmap bitmap, PageType type) {
        reader.recordPageBitmap(bitmap, type);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the volume keys are handled, and only when volume turning is on and auto-read is
        // not paused. In auto-read the key sets the turner's direction instead of turning.
        if (!ReadingConfig.getInstance().isVolumeTurnPage()) {
            return false;
        }

        if (ReadingConfig.getInstance().isAutoReadPaused()) {
            return false;
        }

        boolean autoReading = ReadingConfig.getInstance().isAutoReadEnabled();
        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            if (autoReading) {
                getAutoReadAnimation().setForward(true);
            } else {
                // Volume up turns to the previous page and volume down to the next, through the
                // same path a turner uses.
                onSlideEnd();
                trackEvent("turn_previous_page", "turn_page_by_volume_key");
            }
            return true;
        }

        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            if (autoReading) {
                getAutoReadAnimation().setForward(false);
            } else {
                onReset();
                trackEvent("turn_next_page", "turn_page_by_volume_key");
            }
            return true;
        }

        return false;
    }

    @Override
    public void onSlideEnd() {
        turningPage = true;
        if(startMode){
            PointF point = new PointF();
            point.set(1, 1);
            getReaderAnimation().onPress(point);
            getReaderAnimation().onTap(point);
            return;
        }
        PageType type = PageType.PREVIOUS;
        // If the previous page is not ready yet, it is only requested and turningPage stays true.
        // Otherwise the controller either turns to it or the bitmaps are swapped directly.
        if (!isPageReady(type)) {
            requestPage(type);
            return;
        }
        if (canTurnTo(type)) {
            turnTo(type);
        } else {
            setTurnForward(false);
        }
    }

    @Override
    public void onReset() {
        turningPage = true;
        if(startMode){
            PointF point = new PointF();
            point.set(getWidth() - 1, getHeight() - 1);
            getReaderAnimation().onPress(point);
            getReaderAnimation().onTap(point);
            return;
        }
        // Mirrors onSlideEnd for the next page, finishing with setTurnForward(true) when the
        // controller does not take the turn.
        PageType type = PageType.NEXT;
        if (!isPageReady(type)) {
            requestPage(type);
            return;
        }
        if (canTurnTo(type)) {
            turnTo(type);
        } else {
            setTurnForward(true);
        }
    }

    @Override
    public boolean isAnimating() {
        return turningPage;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Uses the same conditions as onKeyDown, so the key-up of a handled volume key is also
        // reported as handled and not passed on.
        return ReadingConfig.getInstance().isVolumeTurnPage()
                && !ReadingConfig.getInstance().isAutoReadPaused()
                && (KeyEvent.KEYCODE_VOLUME_UP == keyCode
                || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode);
    }

    public void setStart(boolean startMode){
        this.startMode = startMode;
    }

    @Override
    public void onPause() {
        // Pausing and resuming both mark all pages for repaint and post a redraw.
        releaseResources();
        clearCache();
    }

    @Override
    public void onResume() {
        releaseResources();
        clearCache();
    }

    @Override
    public void onDrag(PointF firstPoint, PointF lastPoint) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops gesture tracking and frees the page bitmaps when the view leaves the window, then
        // removes any posted runnables so none runs on the detached view.
        touchHelper.cancel();
        pageManager.release();

        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
            scrollRunnable = null;
        }

        if (pendingRunnable != null) {
            removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skipping an unchanged size avoids a needless config notification and relayout.
        if (w == ReadingConfig.getInstance().getWindowWidth()
                && h == ReadingConfig.getInstance().getWindowHeight()) {
            return;
        }
        updatePageSize(w, h);
    }

    @Override
    public boolean dispatchTouch(MotionEvent event) {
        // Lets ReaderTouchHelper send events back through this view's normal dispatch.
        return dispatchTouchEvent(event);
    }

}
