/*
 * Paints a placeholder book cover within its bounds: a background color picked from the title's
 * hash, the title wrapped to at most two lines, an inset border, the file type in the lower right
 * and a short line below the title. Nothing is drawn while the title is empty. setData supplies
 * the title and derives the type from a path's extension, and setType can set the type directly.
 * Sizes are scaled from dp by the screen density in the constructor, and the title size is
 * recomputed from the bounds on each draw.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.meizu.media.ebook.util.ScreenUtils;

public class CoverDrawable extends Drawable {
    private int backgroundColor;
    private int titleColor = Color.WHITE;
    /**
     * Both are white with partial alpha; the type label and the short line use the light one, and
     * the border uses the fainter one.
     */
    private int lightColor = Color.parseColor("#66ffffff");
    private int borderColor = Color.parseColor("#19ffffff");

    private String title;
    private String type;

    private float density;
    private int padding;
    private int borderWidth;
    private int lineLength;
    /**
     * Both default values are replaced in the constructor, and titleSize is replaced again in
     * every draw.
     */
    private int titleSize = 40;
    private int typeSize = 40;
    private int topMargin;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int blueColor = Color.parseColor("#2d96e4");
    private final int cyanColor = Color.parseColor("#00c0d1");
    private final int grayColor = Color.parseColor("#83a0bb");

    public CoverDrawable(Context context) {
        density = ScreenUtils.getDensity(context);
        topMargin = (int)(29 * density);
        padding = (int)(5 * density);
        // Kept at 2 raw pixels, not scaled by density like the other sizes.
        borderWidth = 2;
        lineLength = (int)(13 * density);
        titleSize = (int)(14 * density);
        typeSize = (int)(10 * density);
    }

    /**
     * For "books/a.epub" the type becomes "EPUB". A null path or a path without a dot leaves the
     * previous type in place.
     */
    public void setData(String title, String path) {
        this.title = title;
        if (path != null) {
            int index = path.lastIndexOf('.');
            if (index > -1) {
                type = path.substring(index + 1).toUpperCase();
            }
        }
        invalidateSelf();
    }

    /**
     * Unlike setData, this does not invalidate, so the new type appears on the next redraw.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!TextUtils.isEmpty(title)) {
            Rect bounds = getBounds();
            int width = bounds.width();
            int height = bounds.height();
            /**
             * 根据书名哈希值的末位取色，原则为：
             * 0~2:	蓝
             * 3~5：	青
             * 6~9：	灰
             */
            String hashCodeStr = String.valueOf(title.hashCode());
            // Uses the last character of the decimal hash; for a negative hash such as -4821 that
            // is still a digit, here 1, giving blue.
            int lastNum = Integer.parseInt(hashCodeStr.substring(hashCodeStr.length() - 1, hashCodeStr.length()));
            if (lastNum < 3) {
                backgroundColor = blueColor;
            } else if (lastNum < 6) {
                backgroundColor =  cyanColor;
            } else {
                backgroundColor =  grayColor;
            }
            canvas.drawColor(backgroundColor);

            /**
             * 画书名
             * 最多画两行，且左对齐
             */
            titleSize = height / 10;
            paint.setTextSize(titleSize);
            paint.setColor(titleColor);
            // With density 3, padding is 15, so text starts 32 px in and a title line is width
            // minus 64 px wide.
            int start = padding * 2 + borderWidth;
            int lineWidth = width - start * 2;

            float strWidth = paint.measureText(title);

            String firstLine;
            String secondLine = null;
            if (lineWidth < strWidth && strWidth < lineWidth * 2) {
                int textLength = paint.breakText(title, true, lineWidth, null);
                firstLine = title.substring(0, textLength);
                secondLine = title.substring(textLength);
            } else if (strWidth >= lineWidth * 2) {
                int textLength = paint.breakText(title, true, lineWidth, null);
                firstLine = title.substring(0, textLength);
                String remindStr = title.substring(textLength);
                int secLineLen = paint.breakText(remindStr, true, lineWidth - 30, null);
                secondLine = remindStr.substring(0, secLineLen) + "...";
            } else {
                firstLine = title;
            }
            // The second baseline sits one title size plus 18 px below the first.
            canvas.drawText(firstLine, start, topMargin + titleSize, paint);
            if (!TextUtils.isEmpty(secondLine)) {
                canvas.drawText(secondLine, start, topMargin + titleSize * 2 + 18, paint);
            }

            /**
             * 画矩形框
             */
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth);
            paint.setStyle(Paint.Style.STROKE);
            Rect rc = new Rect();
            // The border is inset by padding on every side, inside the text inset.
            rc.set(padding, padding, width - padding, height - padding);
            canvas.drawRect(rc, paint);

            /**
             * 画下划线
             */
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(lightColor);
            paint.setTextSize(typeSize);

            if (!TextUtils.isEmpty(type)) {
                //最后写该计算右边偏移
                float typeStart = width - start - paint.measureText(type) - 2 * density;
                float typeTop = height - start - 2 * density;
                canvas.drawText(type, typeStart, typeTop, paint);
            }

            // The short line sits lineLength below the second-line baseline position, whether or
            // not a second line was drawn.
            float lineTop = topMargin + titleSize * 2 + 18 + lineLength;
            paint.setStrokeWidth(2);
            canvas.drawLine(start, lineTop, start + lineLength, lineTop, paint);
            paint.setStrokeWidth(1);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
