// Stand-in for the text-engine core (not served): draws text and shapes of a page on a Canvas.
package org.geometerplus.zlibrary.core.view;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ZLPaintContext {
    private Canvas myCanvas;
    private final Paint myTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint myFillPaint = new Paint();

    public ZLPaintContext(Canvas canvas) {
        myCanvas = canvas;
    }

    public Canvas getCanvas() {
        return myCanvas;
    }

    public void setCanvas(Canvas canvas) {
        myCanvas = canvas;
    }

    public Paint getTextPaint() {
        return myTextPaint;
    }

    public void clear(int color) {
        if (myCanvas != null) {
            myCanvas.drawColor(color);
        }
    }

    public void drawString(int x, int y, char[] string, int offset, int length, Paint paint) {
        if (myCanvas != null) {
            myCanvas.drawText(string, offset, length, x, y, paint);
        }
    }

    public void drawString(int x, int y, char[] string, int offset, int length) {
        drawString(x, y, string, offset, length, myTextPaint);
    }

    public void fillRectangle(int x0, int y0, int x1, int y1, int color) {
        if (myCanvas != null) {
            myFillPaint.setColor(color);
            myCanvas.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1) + 1, Math.max(y0, y1) + 1, myFillPaint);
        }
    }
}
