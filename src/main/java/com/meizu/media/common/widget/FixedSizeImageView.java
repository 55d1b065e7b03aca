/*
 * Provides a center-cropping ImageView that can be pinned to a fixed measured size. The size comes
 * from setSize or from the first MeasuredAsyncDrawable set while no full size is known.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meizu.media.common.drawable.MeasuredAsyncDrawable;

public class FixedSizeImageView extends ImageView {

    private int fixedWidth;
    private int fixedHeight;

    public FixedSizeImageView(Context context) {
        super(context);
        initScaleType();
    }

    public FixedSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }

    public FixedSizeImageView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        initScaleType();
    }

    private void initScaleType() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setSize(int width, int height) {
        this.fixedWidth = width;
        this.fixedHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions must be non-zero for the fixed size to apply; otherwise ImageView
        // measures normally from the parent's specs.
        if (fixedWidth != 0 && fixedHeight != 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setMeasuredDrawable(MeasuredAsyncDrawable dm) {
        if (dm != null) {
            // The drawable's measured size is taken only when no full fixed size is set yet, so a
            // later drawable does not resize the view.
            if (fixedWidth == 0 || fixedHeight == 0) {
                setSize(dm.getMeasuredWidth(), dm.getMeasuredHeight());
            }
            dm.setToImageViewSafe(this);
        } else {
            setImageDrawable(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Takes back the drawable's callback if something else holds it, so invalidations the
        // drawable requests redraw this view.
        if (drawable != null && drawable.getCallback() != this) {
            drawable.setCallback(this);
        }
        super.onDraw(canvas);
    }

}
