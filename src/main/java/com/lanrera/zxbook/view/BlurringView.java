/*
 * Draws the blurred view into a bitmap SCALE times smaller on each side, then stretches that
 * bitmap over this view, where the paint's bitmap filtering smooths the enlarged pixels into a
 * blur. Nothing is drawn until setBlurredView has given a view at least SCALE pixels on each side.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a blurred copy of another view (drawn at an eighth of its size and stretched back).
 */
public class BlurringView extends View {
    private static final int SCALE = 8;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private View blurredView;

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Below SCALE pixels the integer division would give a zero-sized bitmap, which
        // createBitmap rejects.
        if (blurredView == null || blurredView.getWidth() < SCALE || blurredView.getHeight() < SCALE) {
            return;
        }
        Bitmap small = Bitmap.createBitmap(blurredView.getWidth() / SCALE, blurredView.getHeight() / SCALE, Bitmap.Config.ARGB_8888);
        Canvas smallCanvas = new Canvas(small);
        // Shrinks the drawing to fit the bitmap: a 400×800 view lands in a 50×100 bitmap.
        smallCanvas.scale(1f / SCALE, 1f / SCALE);
        blurredView.draw(smallCanvas);
        canvas.drawBitmap(small, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        small.recycle();
    }
}
