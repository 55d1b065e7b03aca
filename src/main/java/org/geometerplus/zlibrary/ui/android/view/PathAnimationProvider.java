/*
 * Base for page-turn animations that move a page along one axis with an Android Scroller. Setup
 * fixes the start point and the signed travel. The start call runs the scroller over the part not
 * yet dragged. Each frame update copies the scroller position into myEndX or myEndY until the
 * shift reaches a bound, then snaps there, enters EDGING and terminates. calculatePageIndex picks
 * and remembers the target page.
 */
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import org.geometerplus.zlibrary.core.view.ZLView;

public abstract class PathAnimationProvider extends AnimationProvider {
  private static final String simpleClassName = PathAnimationProvider.class.getSimpleName();

  /**
   * 动画时间.
   */
  public static final int DEFAULT_SCROLL_TIME = 550;

  /**
   * Milliseconds of easing reported by getEdgingPortion after the bound is reached.
   */
  public static final int EDGING_TIME = 150;

  /**
   * 当前页编号. 在开始翻页动画的时候，根据当前滑动距离判定.
   * 动画过程中可能要用到
   */
  private ZLView.PageIndex currentPageIndex = null;

  /**
   * STOP after setup, ANIMATING while the scroller runs, EDGING once the bound is reached.
   */
  enum State {
    STOP, ANIMATING, EDGING
  }

  PathAnimationProvider(Context context, BitmapManager bitmapManager) {
    super(bitmapManager);
    scroller = new Scroller(context, PathInterpolatorCompat.create(0.33f, 0, 0.2f, 1f));
  }

  /**
   * 计算页面index 从而判断加载哪个page
   *
   * @param x x
   * @param y y
   */
  @Override
  ZLView.PageIndex calculatePageIndex(int x, int y) {
    if (myDirection == null) {
      return ZLView.PageIndex.current;
    }
    ZLView.PageIndex index = null;
    switch (myDirection) {
      case rightToLeft:
        // A new page is picked only if the pointer has left its start or nothing is remembered
        // yet; rightToLeft from 500 to 300 gives next, and to 700 gives previous.
        if (x != myStartX || currentPageIndex == null) {
          index = (myStartX < x) ? ZLView.PageIndex.previous : ZLView.PageIndex.next;
        }
        break;
      case leftToRight:
        if (x != myStartX || currentPageIndex == null) {
          index = (myStartX < x) ? ZLView.PageIndex.next : ZLView.PageIndex.previous;
        }
        break;
      case up:
        if (y != myStartY || currentPageIndex == null) {
          index = (myStartY < y) ? ZLView.PageIndex.previous : ZLView.PageIndex.next;
        }
        break;
      case down:
        if (y != myStartY || currentPageIndex == null) {
          index = (myStartY < y) ? ZLView.PageIndex.next : ZLView.PageIndex.previous;
        }
        break;
      default:
        index = ZLView.PageIndex.current;
        break;
    }
    // A pointer back on its start coordinate keeps the remembered page.
    if (index == null) {
      index = currentPageIndex;
    }
    currentPageIndex = index;
    return index;
  }

  private Scroller scroller;
  private int scrollDeltaX;
  private int scrollDeltaY;
  private State state = State.STOP;
  private long edgingStartTime;
  private Interpolator interpolator = PathInterpolatorCompat.create(0.33f, 0, 0.2f, 1f);

  // 准备动画动画
  @Override
  protected void setupAnimatedScrollingStart(Integer startX, Integer startY) {
    scrollDeltaX = 0;
    scrollDeltaY = 0;

    // Default start is the page edge (myWidth or myHeight) for negative speed, else 0.
    if (startX == null || startY == null) {
      if (myDirection.IsHorizontal) {
        startX = (mySpeed < 0) ? myWidth : 0;
        startY = 0;
      } else {
        startX = 0;
        startY = (mySpeed < 0) ? myHeight : 0;
      }
    }
    myEndX = myStartX = startX;
    myEndY = myStartY = startY;

    // Travel is the undragged rest of the page plus the extra for negative speed: width 1080 with
    // 300 dragged gives 780, or -796 backward with an extra of 16.
    scrollDeltaX =
      myWidth + ((mySpeed < 0) ? getScrollExtra() : 0) - manualScrollX;
    scrollDeltaY = myHeight - manualScrollY;

    scrollDeltaX = (mySpeed < 0) ? -scrollDeltaX : scrollDeltaX;
    scrollDeltaY = (mySpeed < 0) ? -scrollDeltaY : scrollDeltaY;

    state = State.STOP;
    scroller.abortAnimation();
    edgingStartTime = 0;
  }

  // 开始正式动画
  @Override
  protected void startAnimatedScrollingInternal(int speed) {
    if (myDirection.IsHorizontal) {
      // The drag fraction is clamped to 0..1; 300 of 1080 gives (int)(550 * 0.722) = 397 ms.
      float portion = (float) (manualScrollX) / myWidth;
      if (portion > 1) {
        portion = 1;
      } else if (portion < 0) {
        portion = 0;
      }
      int duration = (int) (DEFAULT_SCROLL_TIME * (1 - portion));
      scroller.startScroll(myStartX, 0, scrollDeltaX, 0, duration);
    } else {
      float portion = (float) (manualScrollY) / myHeight;
      if (portion > 1) {
        portion = 1;
      } else if (portion < 0) {
        portion = 0;
      }
      int duration = (int) (DEFAULT_SCROLL_TIME * (1 - portion));
      scroller.startScroll(0, myStartY, 0, scrollDeltaY, duration);
    }
    state = State.ANIMATING;
    updateAnimationFrame();
  }

  protected int getScrollExtra() {
    return 0;
  }

  /**
   * Returns 1 while animating and 0 when stopped; in EDGING it eases from 1 toward 0 over
   * EDGING_TIME, then returns 1.
   */
  protected float getEdgingPortion() {
    if (state == State.ANIMATING) {
      return 1;
    } else if (state == State.EDGING) {
      final long duration = System.currentTimeMillis() - edgingStartTime;
      if (duration < EDGING_TIME) {
        return interpolator.getInterpolation((float) (EDGING_TIME - duration) / EDGING_TIME);
      }
      return 1;
    }
    return 0;
  }

  // 准备动画完成，开始执行偏移过程
  @Override
  void updateAnimationFrame() {
    if (!getMode().isAnimated) {
      return;
    }
    scroller.computeScrollOffset();
    if (myDirection.IsHorizontal) {
      myEndX = scroller.getCurrX();
    } else {
      myEndY = scroller.getCurrY();
    }

    // Forward mode bounds travel by the undragged rest for positive speed, or by the full size
    // otherwise; other animated modes use 0.
    int bound = 0;
    if (getMode() == Mode.AnimatedScrollingForward) {
      if (mySpeed > 0) {
        if (myDirection.IsHorizontal) {
          bound = myWidth - manualScrollX;
        } else {
          bound = myHeight - manualScrollY;
        }
      } else {
        if (myDirection.IsHorizontal) {
          bound = myWidth;
        } else {
          bound = myHeight;
        }
      }
    }

    if (mySpeed > 0) {
      if (getScrollingShift() >= bound || scroller.isFinished()) {
        if (myDirection.IsHorizontal) {
          myEndX = myStartX + bound;
        } else {
          myEndY = myStartY + bound;
        }
        // Hitting the bound or the scroller's end snaps exactly to the bound, starts the edging
        // timer and terminates.
        edgingStartTime = System.currentTimeMillis();
        state = State.EDGING;
        terminate();
      }
    } else {
      // Negative speed widens the bound by getScrollExtra: width 1080 with an extra of 16 gives a
      // limit of -1096.
      bound += getScrollExtra();
      if (getScrollingShift() <= -bound || scroller.isFinished()) {
        if (myDirection.IsHorizontal) {
          myEndX = myStartX - bound;
        } else {
          myEndY = myStartY - bound;
        }
        edgingStartTime = System.currentTimeMillis();
        state = State.EDGING;
        terminate();
      }
    }
  }

}
