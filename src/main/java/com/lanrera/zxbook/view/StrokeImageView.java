/*
 * Draws the image cropped to fill the view, then a one-pixel light grey rectangle around its edge.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A cover image framed by a thin grey stroke.
 */
public class StrokeImageView extends AppCompatImageView {
    private final Paint stroke = new Paint();

    public StrokeImageView(Context context) {
        this(context, null);
    }

    public StrokeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(Color.LTGRAY);
        stroke.setStrokeWidth(1);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The right and bottom sides are inset by one pixel so the stroke falls inside the view's
        // bounds.
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, stroke);
    }
}
