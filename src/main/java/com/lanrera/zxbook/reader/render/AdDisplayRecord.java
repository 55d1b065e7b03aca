package com.lanrera.zxbook.reader.render;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanrera.zxbook.reader.config.ReadingConfig;

/**
 * The chapter-end reward-video entrance drawn at the foot of a page's text area: a bar with its title. It
 * remembers where it was drawn last so a tap can be tested against it.
 */
public class AdDisplayRecord {
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;
    private final int height = (int) (44 * DENSITY);
    private final int margin = (int) (16 * DENSITY);
    private final Rect bounds = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String title = "";

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public int getHeight() {
        return height + margin;
    }

    public boolean contains(int x, int y) {
        return bounds.contains(x, y);
    }

    public void draw(Canvas canvas) {
        // at the foot of the text area, in the page's free space below the text, above the footer
        int bottom = canvas.getHeight() - ReadingConfig.getInstance().getBottomMargin();
        bounds.set(margin, bottom - height, canvas.getWidth() - margin, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0xFF, 0x8A, 0x3D));
        canvas.drawRoundRect(new RectF(bounds), height / 2f, height / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(15 * DENSITY);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(title, bounds.centerX(), bounds.centerY() - (fm.ascent + fm.descent) / 2, paint);
    }
}
