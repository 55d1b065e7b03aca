/*
 * Draws a horizontal track with nine dots and a thumb at the current position, and turns touches
 * into positions. Positions from setPosition are clamped and redrawn without a callback; only a
 * touch that lands on a different position reaches the listener. All geometry comes from the
 * view's size and padding at draw or touch time, with the thumb as wide as the view is tall.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with a fixed number of positions (font sizes, reading speeds): a track with a tick per
 * position and a thumb that snaps to the nearest position. The reader is told each new position.
 */
public class DiscreteSlider extends View {
    public interface OnDiscreteSliderChangeListener {
        void onPositionChanged(int position);
    }

    /**
     * The number of positions; the valid range is 0 to POSITION_COUNT - 1.
     */
    private static final int POSITION_COUNT = 9;

    private final Paint myStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint myFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable myThumb;
    private int myPosition;
    private OnDiscreteSliderChangeListener myListener;

    public DiscreteSlider(Context context) {
        this(context, null);
    }

    public DiscreteSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        myStrokePaint.setStyle(Paint.Style.STROKE);
        myStrokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        myStrokePaint.setColor(0xFF999999);
        myFillPaint.setColor(0xFF999999);
    }

    public void setOnDiscreteSliderChangeListener(OnDiscreteSliderChangeListener listener) {
        myListener = listener;
    }

    public int getPosition() {
        return myPosition;
    }

    public void setPosition(int position) {
        // Out-of-range values are clamped, e.g. 12 becomes 8 and -3 becomes 0.
        myPosition = Math.max(0, Math.min(position, POSITION_COUNT - 1));
        invalidate();
    }

    public void setThumb(Drawable thumb) {
        myThumb = thumb;
        invalidate();
    }

    public void setBackdropStrokeColor(int color) {
        myStrokePaint.setColor(color);
        invalidate();
    }

    public void setBackdropFillColor(int color) {
        myFillPaint.setColor(color);
        invalidate();
    }

    /**
     * The first position sits half the height in from the left padding, so a thumb of height-sized
     * width fits inside the view.
     */
    private float left() {
        return getPaddingLeft() + getHeight() / 2f;
    }

    /**
     * The distance between neighbouring positions. With width 400, height 40 and no padding, left
     * is 20 and step is (400 - 20 - 20) / 8 = 45.
     */
    private float step() {
        return (getWidth() - getPaddingRight() - getHeight() / 2f - left()) / (POSITION_COUNT - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float tick = getHeight() / 6f;
        canvas.drawLine(left(), y, left() + step() * (POSITION_COUNT - 1), y, myStrokePaint);
        for (int i = 0; i < POSITION_COUNT; i++) {
            canvas.drawCircle(left() + step() * i, y, tick / 2, myFillPaint);
        }
        float x = left() + step() * myPosition;
        // Without a thumb drawable, a filled circle of 0.6 times the half-height stands in for it.
        int r = getHeight() / 2;
        if (myThumb != null) {
            myThumb.setBounds((int) x - r, 0, (int) x + r, getHeight());
            myThumb.draw(canvas);
        } else {
            canvas.drawCircle(x, y, r * 0.6f, myFillPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view too narrow to have a positive step can't map touches, so it ignores them and also
        // avoids dividing by zero.
        if (!isEnabled() || step() <= 0) {
            return false;
        }
        // Snaps to the nearest position, e.g. x = 100 with left 20 and step 45 gives round(1.78) =
        // 2, then is clamped to the track.
        int position = Math.round((event.getX() - left()) / step());
        position = Math.max(0, Math.min(position, POSITION_COUNT - 1));
        if (position != myPosition) {
            setPosition(position);
            if (myListener != null) {
                myListener.onPositionChanged(position);
            }
        }
        return true;
    }
}
