package com.lanrera.zxbook.reader.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanrera.zxbook.reader.config.ReadingConfig;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextPageLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lays pages out in the text area the reading config gives (window less its paddings, in the
 * config's font size and line spacing) and keeps the page bitmaps last drawn, which the up-down
 * and moving auto-read modes draw under their animation.
 */
public class BitmapPool {
    private static final BitmapPool INSTANCE = new BitmapPool();

    private final List<Bitmap> tracked = new ArrayList<>();
    private ZLTextPageLayout layout;
    /** The config values the layout was made for. */
    private int[] layoutValues;

    public static BitmapPool getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the current reading config; the pages laid out and drawn after a change of its size,
     * font size, spacing or theme (a setting changed on the open page) take the new one.
     */
    public synchronized void init() {
        ReadingConfig config = ReadingConfig.getInstance();
        int width = config.getWindowWidth();
        int height = config.getWindowHeight();
        if (width <= 0 || height <= 0) {
            width = config.getScreenSize().getWidth();
            height = config.getScreenSize().getHeight();
        }
        int spacing = Math.round(config.getLineSpacing() * config.getDensity());
        // the theme's primary text colour (its title colour: the night theme's text colour is black)
        int[] values = {width - config.getPaddingLeft() - config.getPaddingRight(),
                height - config.getPaddingTop() - config.getBottomMargin(), spacing,
                config.getFontSizePx(), config.getThemeStyle().getTitleColor()};
        if (layout != null && Arrays.equals(values, layoutValues)) {
            return;
        }
        layoutValues = values;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(values[3]);
        paint.setColor(values[4]);
        layout = new ZLTextPageLayout(paint, values[0], values[1], spacing, spacing);
    }

    /**
     * Fills the page's lines and its end cursor from its start cursor.
     */
    public synchronized void preparePage(ZLTextPage page) {
        init();
        layout.preparePage(page);
    }

    /**
     * Draws a laid-out page's lines into the text area of the canvas.
     */
    public synchronized void paintPage(Canvas canvas, ZLTextPage page) {
        init();
        ReadingConfig config = ReadingConfig.getInstance();
        layout.paint(new ZLPaintContext(canvas), page, config.getPaddingLeft(), config.getPaddingTop());
    }

    public synchronized void track(Bitmap bitmap) {
        if (bitmap != null && !tracked.contains(bitmap)) {
            tracked.add(bitmap);
        }
    }

    public synchronized void untrack(Bitmap bitmap) {
        tracked.remove(bitmap);
    }

    public synchronized void draw(Canvas canvas) {
        for (Bitmap bitmap : tracked) {
            if (!bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        }
    }

    public synchronized void clear() {
        tracked.clear();
        layout = null;
    }

    /**
     * Breaks a text into at most maxLines lines that fit the width; the last line takes the rest.
     */
    public static List<String> splitLines(String text, int width, int maxLines, Paint paint) {
        List<String> lines = new ArrayList<>();
        int start = 0;
        while (start < text.length() && lines.size() < maxLines) {
            int count = lines.size() == maxLines - 1 ? text.length() - start
                    : Math.max(1, paint.breakText(text, start, text.length(), true, width, null));
            lines.add(text.substring(start, start + count));
            start += count;
        }
        return lines;
    }
}
