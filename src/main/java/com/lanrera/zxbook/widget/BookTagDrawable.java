/*
 * Draws a book cover placeholder with a background picked from three colours by the label's hash,
 * the label wrapped to at most two lines, an inset border, the upper-cased file extension in the
 * bottom-right corner and a short rule under the text. setLabel stores the label and extension and
 * requests a redraw. draw fills the drawable's bounds, while drawTo paints a simpler variant onto
 * a bitmap with only the colour and the centred extension. Both paths reuse one Paint and set its
 * style, colour and size before each element.
 */
package com.lanrera.zxbook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class BookTagDrawable extends Drawable {
    private int textColor = 0xffffffff;
    private int lightTextColor = Color.parseColor("#66ffffff");
    private int borderColor = Color.parseColor("#19ffffff");
    private int textSize = 40;
    private int suffixTextSize = 40;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int baseline;
    private int inset;
    private int lineInset;
    private int strokeWidth;
    private String text;
    private String suffix;
    private final int colorBlue = Color.parseColor("#2d96e4");
    private final int colorCyan = Color.parseColor("#00c0d1");
    private final int colorSlate = Color.parseColor("#83a0bb");
    private int currentColor;
    private float density;

    public BookTagDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        // Sizes are converted from dp with the display density, so at density 2 the baseline is 58
        // px, inset 10 px and the rule 26 px; the border stroke stays at 2 raw pixels.
        baseline = (int) (density * 29);
        //边框的边距
        inset = (int) (density * 5);
        //边框的宽度
        strokeWidth = 2;
        //下方线段长度
        lineInset = (int) (density * 13);

        textSize = (int) (14 * density);
        suffixTextSize = (int) (10 * density);
    }

    public void setLabel(String label, String formatSuffix) {
        this.text = label;
        if (formatSuffix != null) {
            // Only the part after the last dot is kept, upper-cased, so "a.b.epub" gives "EPUB"; a
            // null value or one without a dot leaves the previous suffix in place.
            int lastIndexOfP = formatSuffix.lastIndexOf('.');
            if (lastIndexOfP > -1) {
                String suffix = formatSuffix.substring(lastIndexOfP + 1).toUpperCase();
                this.suffix = suffix;
            }
        }
        invalidateSelf();
    }

    /**
     * Clears the bitmap, then fills a rounded rectangle in the label's colour and centres the
     * extension on it; it hashes text, so a label must already have been set.
     */
    public void drawTo(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        String s = String.valueOf(text.hashCode());
        // The last character of the decimal hash is always a digit, even for negative hashes:
        // "-57" gives 7 (slate) and "1234" gives 4 (cyan); 0-2 pick blue, 3-5 cyan and 6-9 slate.
        int r = Integer.parseInt(s.substring(s.length() - 1, s.length()));
        if (r < 3) {
            currentColor = colorBlue;
        } else if (r < 6) {
            currentColor = colorCyan;
        } else {
            currentColor = colorSlate;
        }
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        float roundPx = density * 2;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(currentColor);//bg
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lightTextColor);
        paint.setTextSize(14 * density);

        if (!TextUtils.isEmpty(suffix)) {
            float textWidth = paint.measureText(suffix);
            float x = width / 2 - textWidth / 2;
            // The baseline sits just below the centre: half the height plus the font's bottom
            // extent plus 1 dp.
            float y = height / 2 + paint.getFontMetrics().bottom + density * 1;
            canvas.drawText(suffix, x, y, paint);
        }

    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Nothing is drawn until a non-empty label is set, which also keeps the hash and measuring
        // away from a null text.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Rect rect = getBounds();
        int width = rect.width();
        int height = rect.height();
        String s = String.valueOf(text.hashCode());
        // Same digit rule as drawTo, so a label gets the same colour in both.
        int r = Integer.parseInt(s.substring(s.length() - 1, s.length()));
        if (r < 3) {
            currentColor = colorBlue;
        } else if (r < 6) {
            currentColor = colorCyan;
        } else {
            currentColor = colorSlate;
        }
        //背景色
        canvas.drawColor(currentColor);
        //字体大小，根据高度定字体大小
        textSize = height / 10;
        paint.setTextSize(textSize);
        //字体颜色
        paint.setColor(textColor);
        //标签名称
        int offsetX = inset * 2 + strokeWidth;
        int textWidth = (width - offsetX * 2);
        float measureText = paint.measureText(text);
        String line1 = text;
        String line2 = null;
        // Text wider than one row but narrower than two is split where the first row is full, e.g.
        // 200 px in 156 px; at 312 px or more the second row is cut 30 px short to leave room for
        // "...".
        if (textWidth < measureText && measureText < textWidth * 2) {//第一行放不下，第二行也能放下，放两行
            int i = paint.breakText(text, true, textWidth, null);
            line1 = text.substring(0, i);
            line2 = text.substring(i, text.length());
        } else if (measureText >= textWidth * 2) {//两行也放不下，
            int i = paint.breakText(text, true, textWidth, null);
            line1 = text.substring(0, i);
            String line2Remain = text.substring(i, text.length());
            int fitIndex = paint.breakText(line2Remain, true, textWidth - 30, null);
            line2 = line2Remain.substring(0, fitIndex);
            line2 = line2 + "...";
        }
        canvas.drawText(line1, offsetX, baseline + textSize, paint);
        if (!TextUtils.isEmpty(line2)) {
            canvas.drawText(line2, offsetX, baseline + textSize * 2 + 18, paint);
        }

        //边框色
        paint.setColor(borderColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        Rect borderRect = new Rect();
        borderRect.set(inset, inset, width - inset, height - inset);
        canvas.drawRect(borderRect, paint);

        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lightTextColor);
        paint.setTextSize(suffixTextSize);
        if (!TextUtils.isEmpty(suffix)) {
            float suffixWidth = paint.measureText(suffix);
            // Right-aligns the extension at the text margin plus 2 dp and puts its baseline that
            // far above the bottom.
            float x = width - offsetX - suffixWidth - density * 2;
            float y = height - offsetX - density * 2;
            canvas.drawText(suffix, x, y, paint);//右下角后缀
        }
        // The rule is drawn lineInset below the second row's position even when there is no second
        // row, is lineInset long and uses the lighter extension colour.
        float lineYPos = baseline + textSize * 2 + 18 + lineInset;
        paint.setStrokeWidth(2);
        canvas.drawLine(offsetX, lineYPos, offsetX + lineInset, lineYPos, paint);
        paint.setStrokeWidth(1);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
