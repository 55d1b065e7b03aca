/*
 * Shift page turn: the current page and the target page move together as one strip. The target is
 * placed directly beside the current page, on the side it enters from. Scrolling and frame timing
 * come from the path base class.
 */
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.geometerplus.zlibrary.core.view.ZLView;

public class ShiftPathAnimationProvider extends PathAnimationProvider {
	public ShiftPathAnimationProvider(Context context, BitmapManager bitmapManager) {
		super(context, bitmapManager);
	}

	@Override
	protected void startAnimatedScrollingInternal(int speed) {
		// With no drag along the page direction no scroll is started. The scroller stays aborted
		// from setup, so the next frame update ends at the bound at once.
		if (myDirection.IsHorizontal ? manualScrollX != 0 : manualScrollY != 0) {
			super.startAnimatedScrollingInternal(speed);
		}
	}

	@Override
	void updateAnimationFrame() {
		super.updateAnimationFrame();
		if (manualScrollX == 0) {
			getBitmapTo();
		}
	}

	private final Paint paint = new Paint();

	@Override
	protected void drawInternal(Canvas canvas) {
		final Bitmap bitmapFrom = getBitmapFrom();
		final Bitmap bitmapTo = getBitmapTo();
		if (bitmapFrom == null || bitmapTo == null) {
			return;
		}
		paint.setColor(Color.rgb(127, 127, 127));
		int offset;
		if (myDirection.IsHorizontal) {
			if (manualScrollX != 0) {
				// After a drag, the offset continues from where the finger left the page: the drag
				// is subtracted when heading to next and added for previous.
				offset = myEndX - myStartX;
				offset += (getPageToScrollTo() == ZLView.PageIndex.next)
						? -manualScrollX : manualScrollX;
			} else {
				offset = myEndX - myStartX;
			}
			// The target page abuts the current one: offset -400 on width 1080 draws it at 680,
			// and offset 0 puts it just off-screen at 1080.
			canvas.drawBitmap(bitmapTo, offset > 0 ? offset - myWidth : myWidth + offset, 0, paint);
			canvas.drawBitmap(bitmapFrom, offset, 0, paint);
		} else {
			if (manualScrollY != 0) {
				offset = myEndY - myStartY;
				offset += (getPageToScrollTo() == ZLView.PageIndex.next)
						? -manualScrollY : manualScrollY;
			} else {
				offset = myEndY - myStartY;
			}
			canvas.drawBitmap(bitmapTo, 0, offset > 0 ? offset - myHeight : myHeight + offset, paint);
			canvas.drawBitmap(bitmapFrom, 0, offset, paint);
		}
	}
}
