/*
 * Draws the reading footer along the bottom edge of a page canvas: a battery icon filled in
 * proportion to the battery level, the current time beside it, a right-aligned page counter or
 * chapter title, and an optional centred add-to-bookshelf button. Colours, font, window size and
 * icons are read from ReadingConfig on every call, so theme changes take effect at the next draw.
 * A single bounds Rect is reused in turn for the battery outline, its fill and the shelf icon. All
 * text goes through a helper that removes soft hyphens before drawing.
 */
package com.lanrera.zxbook.reader.render;

import com.lanrera.zxbook.R;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.AppStateTracker;
import com.lanrera.zxbook.utils.ResourceUtils;

import java.util.Date;

public class FooterPainter {
    private Paint textPaint = new Paint();
    private Paint fillPaint = new Paint();
    /**
     * Reused within each drawFooter call; each step sets it again before use.
     */
    private Rect bounds = new Rect();

    // 加入书架图标距离左侧距离
    private int iconOffset = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_10);
    // 图标底部边距
    private int iconBottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_8);
    // 加入书架按钮距离左侧的宽度
    private int addButtonWidth = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_88);
    // 加入书架文字距离左侧距离
    private int addTextOffset = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_30);
    private int bottomTextMargin = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_12);
    private int leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_20);
    private int rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_20);
    private int batteryGap = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_6);
    private int batteryBottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_11);
    private int boundsLeftPadding = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_2);
    private int boundsTopPadding = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_2);
    private int boundsRightPadding = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_4);
    private int boundsBottomPadding = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_2);

    public FooterPainter() {
        textPaint.setUnderlineText(false);
        textPaint.setStrikeThruText(false);
        textPaint.setLinearText(false);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ResourceUtils.getDimension(R.dimen.zx_distance_12));

        fillPaint.setUnderlineText(false);
        fillPaint.setStrikeThruText(false);
        fillPaint.setLinearText(false);
        fillPaint.setAntiAlias(true);
        fillPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void drawFooter(Canvas canvas, int pageNumber, int totalNumber, boolean shouldAddBookShelf, String chapterTitle) {
        // Both paints are re-coloured on each call, which also undoes the colour change made for
        // the shelf label on the previous call.
        fillPaint.setColor(ReadingConfig.getInstance().getThemeStyle().getFooterTextColor());
        textPaint.setTypeface(ReadingConfig.getInstance().getFont().getTypeface());
        textPaint.setColor(ReadingConfig.getInstance().getThemeStyle().getFooterColor());
        int pageWidth = ReadingConfig.getInstance().getWindowWidth();
        int pageHeight = ReadingConfig.getInstance().getWindowHeight();
        Drawable batteryDrawable = ResourceUtils.getDrawable(ReadingConfig.getInstance().getThemeStyle().getBatteryIconRes());
        int batteryWidth = batteryDrawable.getIntrinsicWidth();
        int batteryHeight = batteryDrawable.getIntrinsicHeight();

        int left = leftMargin;
        // Places the battery icon so its bottom sits batteryBottomMargin above the page bottom.
        int top = pageHeight - batteryBottomMargin - batteryHeight;

        bounds.set(left, top, left + batteryWidth, top + batteryHeight);
        canvas.save();
        batteryDrawable.setBounds(bounds);
        batteryDrawable.draw(canvas);
        canvas.restore();

        // Shrinks the rectangle by the padding values to the icon's inner area, where the charge
        // level is drawn.
        bounds.left += boundsLeftPadding;
        bounds.top += boundsTopPadding;
        bounds.right -= boundsRightPadding;
        bounds.bottom -= boundsBottomPadding;

        // Fill width is the level's share of the inner width, truncated by integer division; a
        // level of 50 with an inner width of 30 gives 15.
        int percentWidth = AppStateTracker.getInstance().getBatteryLevel() * bounds.width() / 100;
        bounds.right = bounds.left + percentWidth;
        canvas.drawRect(bounds, fillPaint);

        int batteryRight = leftMargin + batteryWidth;
        // The time starts batteryGap to the right of the battery icon.
        int timeLeft = batteryRight + batteryGap;
        int footerY = pageHeight - bottomTextMargin;
        // 底部时间
        String time = DateFormat.getTimeFormat(AppUtils.getContext()).format(new Date());
        drawTextSkipHyphens(canvas, timeLeft, footerY, time.toCharArray(), 0, time.length(), textPaint);
        // With page 0 and no chapter title, only the battery and time are drawn; the right-hand
        // text and shelf button are skipped.
        if(pageNumber == 0 && TextUtils.isEmpty(chapterTitle)){
            //如果页码为0，且章节title为空
            return;
        }

        // A non-zero total shows "page / total", otherwise the chapter title; either is
        // right-aligned, so a width of 1080, a margin of 40 and text 120 wide start it at 920.
        if (totalNumber != 0) {
            String footer = pageNumber + " / " + totalNumber;
            int footerLeft = (int) (pageWidth - rightMargin - textPaint.measureText(footer));
            drawTextSkipHyphens(canvas, footerLeft, footerY, footer.toCharArray(), 0, footer.length(), textPaint);
        } else {
            String footer = chapterTitle;
            int footerLeft = (int) (pageWidth - rightMargin - textPaint.measureText(footer));
            drawTextSkipHyphens(canvas, footerLeft, footerY, footer.toCharArray(), 0, footer.length(), textPaint);
        }
        if (shouldAddBookShelf) {
            //绘制底部添加书架
            Drawable shelfDrawable = ReadingConfig.getInstance().getThemeStyle().getAddToShelfDrawable();
            int width = shelfDrawable.getIntrinsicWidth();
            int height = shelfDrawable.getIntrinsicHeight();
            //从中间开始绘制，留出addButtonWith宽度
            int centerWidth = pageWidth / 2;
            // Centres a button of addButtonWidth and moves the icon in by iconOffset; with a width
            // of 1080, a button of 176 and an offset of 20, the icon starts at 540 - 88 + 20 =
            // 472.
            int addIconLeft = centerWidth - addButtonWidth / 2 + iconOffset;
            int addIconTop = pageHeight - iconBottomMargin - height;
            bounds.set(addIconLeft, addIconTop, addIconLeft + width, addIconTop + height);
            canvas.save();
            shelfDrawable.setBounds(bounds);
            shelfDrawable.draw(canvas);
            canvas.restore();
            // The label uses the footer text colour instead of the footer colour set earlier for
            // the time and page text.
            textPaint.setColor(ReadingConfig.getInstance().getThemeStyle().getFooterTextColor());
            String addBookshelfText = "加入书架";
            // The label starts addTextOffset into the button area and shares the same baseline as
            // the other footer text.
            drawTextSkipHyphens(canvas, centerWidth - addButtonWidth / 2 + addTextOffset, pageHeight - bottomTextMargin, addBookshelfText.toCharArray(), 0, addBookshelfText.length(), textPaint);
        }
    }

    private void drawTextSkipHyphens(Canvas canvas, int x, int y, char[] text, int index, int count, Paint paint) {
        boolean hasHyphens = false;
        for (int i = index; i < index + count; i++) {
            if (text[i] == '\u00AD') {
                hasHyphens = true;
                break;
            }
        }
        if (!hasHyphens) {
            canvas.drawText(text, index, count, x, y, paint);
        } else {
            // A buffer of count characters is always large enough, because removing characters can
            // only shorten the text.
            char[] s = new char[count];
            int len = 0;
            for (int i = index; i < index + count; i++) {
                char ch = text[i];
                if (ch == '\u00AD') {
                    continue;
                }
                s[len++] = ch;
            }
            canvas.drawText(s, 0, len, x, y, paint);
        }
    }
}
