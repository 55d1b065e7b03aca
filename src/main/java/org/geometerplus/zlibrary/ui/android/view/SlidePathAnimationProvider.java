/*
 * Slide page turn: one page moves while the other stays still, with a gray edge line and a
 * FADE_EDGE-wide gradient shadow beside the moving edge. Going to next slides the current page off
 * the target, and going to previous slides the target in over the current page. Nothing is drawn
 * when the target is the current page.
 */
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import org.geometerplus.zlibrary.core.view.ZLView;

public class SlidePathAnimationProvider extends PathAnimationProvider {
  public static final int FADE_EDGE = 32;
  private static final String simpleClassName = SlidePathAnimationProvider.class.getSimpleName();
  private final GradientDrawable shadowDrawable;
  private Paint paint = new Paint();

  public SlidePathAnimationProvider(Context context, BitmapManager bitmapManager) {
    super(context, bitmapManager);
    paint.setColor(Color.rgb(127, 127, 127));
    // The shadow fades from semi-transparent black to fully transparent, left to right.
    shadowDrawable = new GradientDrawable(
      GradientDrawable.Orientation.LEFT_RIGHT,
      new int[]{0x46000000, 0});
    shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
  }

  @Override
  protected int getScrollExtra() {
    // Adds 16 pixels to the travel and to the end bound in the base class for negative speed.
    return 16;
  }

  protected void drawHorizontalShadow(Canvas canvas, int top, int bottom, int right) {
    // The shadow strip spans x from right to right + FADE_EDGE, over the full given height.
    shadowDrawable.setBounds(right, top, right + FADE_EDGE , bottom);
    shadowDrawable.draw(canvas);
  }

  protected void drawVerticalShadow(Canvas canvas, int top, int left, int right) {
    // The shadow strip spans FADE_EDGE pixels down from top, across left to right.
    shadowDrawable.setBounds(left, top, right, top + FADE_EDGE);
    shadowDrawable.draw(canvas);
  }

  @Override
  protected void drawInternal(Canvas canvas) {
    final Bitmap bitmapFrom = getBitmapFrom();
    final Bitmap bitmapTo = getBitmapTo();
    if (bitmapFrom == null || bitmapTo == null) {
      return;
    }

    if (getPageToScrollTo() == ZLView.PageIndex.next) {
      canvas.drawBitmap(bitmapTo, 0, 0, paint);
      if (myDirection.IsHorizontal) {
        // The drag pushes the leaving page further out: end minus start of -200 with 300 dragged
        // gives offset -500, so on width 1080 the edge line and shadow start at 580.
        int offset = myEndX - myStartX;
        if (manualScrollX != 0) {
          offset -= manualScrollX;
        }
        canvas.drawBitmap(bitmapFrom, offset, 0, paint);
        canvas.drawLine(offset + myWidth, 0, offset + myWidth, myHeight + 1, paint);
        drawHorizontalShadow(canvas, 0, myHeight, offset + myWidth);
      } else {
        int offset = myEndY - myStartY;
        if (manualScrollY != 0) {
          offset -= manualScrollY;
        }
        canvas.drawBitmap(bitmapFrom, 0, offset, paint);
        canvas.drawLine(0, offset + myHeight, myWidth + 1, offset + myHeight, paint);
        drawVerticalShadow(canvas, offset + myHeight, 0, myWidth);
      }
    } else if (getPageToScrollTo() == ZLView.PageIndex.previous) {
      canvas.drawBitmap(bitmapFrom, 0, 0, paint);
      if (myDirection.IsHorizontal) {
        // The entering page sits one page width before offset: offset 500 draws it from -580 to
        // 500, with its edge line at 500.
        int offset = myEndX - myStartX;
        if (manualScrollX != 0) {
          offset += manualScrollX;
        }
        canvas.drawBitmap(bitmapTo, offset - myWidth, 0, paint);
        canvas.drawLine(offset, 0, offset, myHeight + 1, paint);
        drawHorizontalShadow(canvas, 0, myHeight, offset);
      } else {
        int offset = myEndY - myStartY;
        if (manualScrollY != 0) {
          offset += manualScrollY;
        }
        canvas.drawBitmap(bitmapTo, 0, offset - myHeight, paint);
        canvas.drawLine(0, offset, myWidth + 1, offset, paint);
        drawVerticalShadow(canvas, offset, 0, myWidth);
      }
    }
  }
}
