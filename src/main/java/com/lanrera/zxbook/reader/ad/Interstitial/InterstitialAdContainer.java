/*
 * Hosts at most one ad view above the reader page and decides when it goes away. showAdView
 * replaces any child and fires a shown event, which also resets ScrollStatusHelper for the new
 * view; clearAd removes the view and fires the hidden event. Every touch passes through
 * ReaderTouchHelper, whose callbacks set the pressed flag, and isScrollable combines that flag
 * with the helper's scrolled state. handleTouch removes the ad when a down or up event lands
 * outside its on-screen rectangle. measureAndLayout sizes a detached ad from the parent, using the
 * specs saved by the last onMeasure.
 */
package com.lanrera.zxbook.reader.ad.Interstitial;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanrera.zxbook.base.config.AdConfig2;
import com.lanrera.zxbook.reader.ReaderContainer;
import com.lanrera.zxbook.reader.ReaderTouchHelper;
import com.lanrera.zxbook.reader.ad.strategy.AdLogger;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * 实际用来承载插页广告的容器，仅负责一些展示相关的工作，以及行为监听
 * <p>
 * 1. 判断广告是否可见，并分发关闭事件。点击广告区域外时移除广告。
 * 2. 执行手势判定，分发正在滚动事件
 * 3. 测量广告布局，并执行 layout() 过程
 */
public class InterstitialAdContainer extends FrameLayout implements ReaderContainer.ReaderContainerListener, ReaderTouchHelper.ScrollGuard {

    private ReaderTouchHelper touchHelper;
    private ScrollStatusHelper scrollStatusHelper;
    private VisibleChangeListener visibleChangeListener;
    /**
     * Global screen rectangle of the first child, refreshed by updateVisibleRect. It is empty when
     * there is no child.
     */
    private Rect visibleRect = new Rect();

    /**
     * Specs from the last onMeasure. They are null until this container has been measured, and
     * until then measureAndLayout does nothing.
     */
    private Integer widthMeasureSpec;
    private Integer heightMeasureSpec;

    /**
     * Kept from the last showAdView call and reused when clearAd sends the hidden event.
     */
    private boolean isInterstitialPage;

    public InterstitialAdContainer(@NonNull Context context) {
        super(context);
        init();
    }

    public InterstitialAdContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InterstitialAdContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchHelper = new ReaderTouchHelper(getContext(), this);
        scrollStatusHelper = new ScrollStatusHelper();
    }

    @Override
    public boolean onPress(PointF point) {
        // Only the start of a scroll sets pressed to true. Every other callback sets it false, and a
        // change from true to false marks the current ad as scrolled.
        scrollStatusHelper.setPressed(false);
        return false;
    }

    @Override
    public void onLongPress(PointF point) {
        scrollStatusHelper.setPressed(false);
    }

    @Override
    public void onMove(PointF previous, PointF current, boolean isMoving) {
        // A move reported with isMoving false is the only callback here that sets pressed to true;
        // a move under way clears it.
        scrollStatusHelper.setPressed(!isMoving);
    }

    @Override
    public void onRelease(PointF previous, PointF current, float xVelocity, float yVelocity, boolean isMoving) {
        scrollStatusHelper.setPressed(false);
    }

    @Override
    public void onTap(PointF point, boolean isDoubleTap) {
        scrollStatusHelper.setPressed(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch helper sees every event first. Its result is not used, so normal dispatch to
        // the ad always follows.
        touchHelper.onTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The touch helper is cancelled once the container leaves the window.
        touchHelper.cancel();
    }

    public void updateVisibleRect() {
        if (getChildCount() == 0) {
            visibleRect.setEmpty();
        } else {
            // Only the first child is checked, since showAdView keeps at most one.
            getChildAt(0).getGlobalVisibleRect(visibleRect);
        }
    }

    public boolean isPointVisible(int globalX, int globalY) {
        int bottom = visibleRect.bottom;
        // An empty or inverted rectangle never contains a point, and the right and bottom edges
        // are excluded. Example: rect (100, 200, 500, 800) contains (100, 200) but not (500, 300).
        return visibleRect.left < visibleRect.right && visibleRect.top < visibleRect.bottom
                && globalX >= visibleRect.left && globalX < visibleRect.right
                && globalY >= visibleRect.top && globalY < bottom;
    }

    public void clearAd() {
        // The hidden event is sent only when a child was actually removed, so repeated calls
        // notify once.
        if (getChildCount() > 0) {
            removeAllViews();
            // 广告消失，发送消失事件。
            dispatchVisibility(false, isInterstitialPage);
        }
    }

    private void dispatchVisibility(boolean visible, boolean isInterstitialPage) {
        if (visible) {
            // Only a shown event resets the scroll state. It reads getChildAt(0), so the child
            // must already have been added.
            scrollStatusHelper.attachView(getChildAt(0), isInterstitialPage);
        }
        if (visibleChangeListener != null) {
            visibleChangeListener.onVisibilityChanged(visible);
        }
    }

    public boolean hasAdView() {
        return getChildCount() > 0;
    }

    public void showAdView(@NonNull View adView, LinearLayout.LayoutParams layoutParams, boolean isInterstitialPage) {
        this.isInterstitialPage = isInterstitialPage;
        // Showing the current child again only updates the flag and sends no event.
        if (adView.getParent() == this) {
            return;
        }
        AdLogger.debug("showReaderAdContainer() call");
        if (getChildCount() > 0) {
            AdLogger.error("showReaderAdContainer() call while container has child:" + getChildCount());
            removeAllViews();
        }
        // A view can have only one parent, so it is detached from any previous parent before
        // addView.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        addView(adView);

        setLayoutParams(layoutParams);
        // 广告出现，发送出现事件。
        dispatchVisibility(true, this.isInterstitialPage);
    }

    public void setVisibleChangeListener(VisibleChangeListener visibleChangeListener) {
        this.visibleChangeListener = visibleChangeListener;
    }

    @Override
    public boolean isScrollable() {
        // True only while pressed and while the current ad counts as scrolled, either from the
        // roll made when it was attached or from an earlier finished press.
        return scrollStatusHelper.isPressed() && isScrollBlocked();
    }

    private boolean isScrollBlocked() {
        return scrollStatusHelper.hasScrolled();
    }

    @Override
    public void dismissAd() {
        clearAd();
    }

    @Override
    public void handleTouch(MotionEvent ev) {
        int action = ev.getAction();
        // 在 DOWN/UP 事件时检测触点是否落在广告内
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            // The rectangle is refreshed on each down and up event, and raw screen coordinates are
            // compared with it because it is in global coordinates.
            updateVisibleRect();
            // With no child the rectangle is empty and the point counts as outside, but clearAd
            // then has nothing to remove.
            if (!isPointVisible((int) ev.getRawX(), (int) ev.getRawY())) {
                // 点击在广告外，移除广告
                clearAd();
            }
        }
    }

    public void measureAndLayout(View adView) {
        // 测量并布局广告 ViewGroup
        if (widthMeasureSpec == null || heightMeasureSpec == null) {
            return;
        }
        ViewGroup.LayoutParams lp = adView.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        //广告的宽高取自父容器的测量尺寸
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        int parentWidth = parent.getMeasuredWidth();
        int parentHeight = parent.getMeasuredHeight();
        // The parent's measured size is combined with the modes from this container's last specs,
        // then narrowed by the ad's own layout params with zero padding. Example: a 1080 by 1920
        // parent, EXACTLY modes and MATCH_PARENT params give an exact 1080 by 1920 child.
        int width = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.getMode(widthMeasureSpec));
        int height = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.getMode(heightMeasureSpec));
        int childWidthMeasureSpec = getChildMeasureSpec(width, 0, lp.width);
        int childHeightMeasureSpec = getChildMeasureSpec(height, 0, lp.height);
        adView.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        // The ad is laid out at its own origin; it is not added as a child here.
        adView.layout(0, 0, adView.getMeasuredWidth(), adView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The incoming specs are saved for measureAndLayout.
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
    }

    /**
     * 广告可见性变化时的回调接口
     */
    public interface VisibleChangeListener {

        /**
         * @param visible true - 广告可见, false - 不可见
         */
        void onVisibilityChanged(boolean visible);
    }

    /**
     * 记录广告是否已被滚动过，并按配置比例随机决定能否滚动关闭
     */
    private static class ScrollStatusHelper {
        private WeakReference<View> anchorView;
        private boolean scrolled;
        private boolean pressed;

        private final Random random = new Random();
        private final Set<String> markedKeys = new HashSet<>();

        /**
         * Runs the same setup as for a new ad but with no view, so scrolled starts from a roll on
         * the insertion rate.
         */
        private ScrollStatusHelper() {
            // init view for the first time
            attachView(null, false);
        }

        private boolean hasScrolled() {
            return scrolled;
        }

        private boolean isPressed() {
            return pressed;
        }

        private void setPressed(boolean pressed) {
            // Only a change from true to false marks the ad as scrolled; setting the same value
            // again changes nothing.
            if (this.pressed != pressed) {
                if (!pressed) {
                    markScrolled();
                }
            }
            this.pressed = pressed;
        }

        private boolean shouldAllowScroll(boolean isInterstitialPage) {
            String key = viewKey();
            // An ad whose key was marked earlier is always allowed. Any other ad gets a new random
            // roll each time it is attached.
            boolean flag = markedKeys.contains(key);
            if (!flag) {
                // 第一次展示，按一定比例随机确定是否可以滚动屏幕消失
                flag = rollScrollChance(isInterstitialPage);
            }
            return flag;
        }

        private boolean rollScrollChance(boolean isInterstitialPage) {
            // The rate is read as a percentage, and a roll from 0 to 99 that falls below it
            // disables scrolling. Example: with value 30, rolls 0 to 29 disable it, about 30
            // percent of attaches. A value of 0 or less always keeps scrolling enabled.
            int value = (isInterstitialPage ? AdConfig2.INTERSTITIAL_AD_SCROLL_ENABLE_RATE : AdConfig2.INSERTION_AD_SCROLL_ENABLE_RATE).getIntValue();

            boolean scrollEnabled = true;
            if (value > 0) {
                int roll = random.nextInt(100);
                scrollEnabled = roll >= value;
                AdLogger.debug("ScrollStatusHelper : scroll e -> " + scrollEnabled
                        + ", isInterstitialPage: " + isInterstitialPage
                        + ", value: " + value + "(" + roll + ")");
            }
            return scrollEnabled;
        }

        private void markScrolled() {
            this.scrolled = true;
            String key = viewKey();
            // Each key is logged once, the first time it is marked.
            if (markedKeys.add(key)) {
                AdLogger.debug("ScrollStatusHelper mark scroll -> " + key);
            }
        }

        private String viewKey() {
            View anchor = anchorView == null ? null : anchorView.get();
            if (anchor != null) {
                Class<? extends View> clazz = anchor.getClass();
                // The key is the view class plus its hash code, so the same instance shown again
                // finds its earlier mark.
                return clazz.toString() + anchor.hashCode();
            }
            return "";
        }

        /**
         * 显示某一个新的广告，初始化滚动等状态
         *
         * @param adView 弹窗广告View
         */
        private void attachView(View adView, boolean isInterstitialPage) {
            pressed = false;
            if (adView != null) {
                // A null view keeps the previous anchor, so the key still refers to the last ad.
                anchorView = new WeakReference<>(adView);
            }
            // pressed is cleared and scrolled is recomputed for each newly attached ad.
            this.scrolled = shouldAllowScroll(isInterstitialPage);
        }
    }
}
