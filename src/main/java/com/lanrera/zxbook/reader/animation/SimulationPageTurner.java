package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;

import com.lanrera.zxbook.reader.render.PageType;

/**
 * The paper-like turn: while a forward drag is in progress the page folds away from its bottom
 * right corner towards the finger, showing the next page beneath; the turn itself is the cover
 * turner's.
 */
public class SimulationPageTurner extends CoverPageTurner {
    private final PointF touch = new PointF();
    private final PointF down = new PointF();
    private final Path fold = new Path();
    private final Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dragging;

    public SimulationPageTurner(PageTurnView view) {
        super(view);
        shadow.setColor(0x55000000);
        shadow.setStrokeWidth(8);
    }

    @Override
    public void onPress(PointF pt) {
        super.onPress(pt);
        down.set(pt);
        dragging = false;
    }

    @Override
    public void onMove(PointF oldPt, PointF newPt) {
        touch.set(newPt);
        dragging = newPt.x < down.x && !isPageUnavailable(PageType.NEXT);
        super.onMove(oldPt, newPt);
    }

    @Override
    public void onRelease(PointF oldPt, PointF newPt, float xVelocity, float yVelocity) {
        dragging = false;
        super.onRelease(oldPt, newPt, xVelocity, yVelocity);
    }

    @Override
    public void drawPage(Canvas canvas) {
        if (!dragging) {
            super.drawPage(canvas);
            return;
        }
        float w = getViewWidth();
        float h = getViewHeight();
        float dx = w - touch.x;
        float dy = h - touch.y;
        float length = (float) Math.hypot(dx, dy);
        if (length < 1) {
            super.drawPage(canvas);
            return;
        }
        // The fold line is the perpendicular bisector of the corner and the finger; the corner's side
        // of it is folded away.
        float mx = (w + touch.x) / 2;
        float my = (h + touch.y) / 2;
        float nx = dx / length;
        float ny = dy / length;
        float far = 4 * (w + h);
        fold.reset();
        fold.moveTo(mx - ny * far, my + nx * far);
        fold.lineTo(mx + ny * far, my - nx * far);
        fold.lineTo(mx + ny * far + nx * far, my - nx * far + ny * far);
        fold.lineTo(mx - ny * far + nx * far, my + nx * far + ny * far);
        fold.close();

        Bitmap next = getPageBitmap(PageType.NEXT);
        canvas.drawBitmap(next, 0, 0, null);
        canvas.save();
        canvas.clipPath(fold, Region.Op.DIFFERENCE);
        canvas.drawBitmap(getPageBitmap(PageType.CURRENT), 0, 0, null);
        canvas.restore();
        canvas.drawLine(mx - ny * far, my + nx * far, mx + ny * far, my - nx * far, shadow);
    }
}
