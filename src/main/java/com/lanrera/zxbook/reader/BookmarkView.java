/*
 * Draws the bookmark ribbon during a pull: onDrag stores how far the finger has gone down and
 * redraws, and onDraw paints a red strip a sixteenth of the width wide, one strip width in from
 * the right edge, outlined until the pull passes a fifth of the height and filled after.
 */
package com.lanrera.zxbook.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The bookmark ribbon at the page's top right: it comes down with the pull and is filled once
 * letting go would bookmark the page.
 */
public class BookmarkView extends View implements ReaderContainerLayout.Listener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ReaderController reader;
    private float pulled;

    public BookmarkView(Context context) {
        this(context, null);
    }

    public BookmarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFE53935);
        paint.setStrokeWidth(4);
        setVisibility(GONE);
    }

    public void setReader(ReaderController reader) {
        this.reader = reader;
    }

    @Override
    public void resetSelection() {
    }

    @Override
    public void setVisible(boolean visible) {
        // Resets the pull so each new gesture starts with an empty ribbon.
        pulled = 0;
        setVisibility(visible && reader != null ? VISIBLE : GONE);
    }

    @Override
    public void setLocked(boolean locked) {
    }

    @Override
    public void onDrag(PointF firstPoint, PointF lastPoint) {
        pulled = Math.max(0, lastPoint.y - firstPoint.y);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / 16f;
        float left = getWidth() - 2 * width;
        paint.setStyle(pulled > getHeight() / 5f ? Paint.Style.FILL : Paint.Style.STROKE);
        // The ribbon's length is half the pull, capped at an eighth of the height; e.g. height 800
        // and pull 300 give min(150, 100) = 100.
        canvas.drawRect(left, 0, left + width, Math.min(pulled / 2, getHeight() / 8f), paint);
    }
}
