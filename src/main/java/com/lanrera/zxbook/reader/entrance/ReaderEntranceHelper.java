/*
 * Draws the reward entrance, a line of text followed by an icon centred near the bottom of a page
 * bitmap, and handles taps on it. setItem must come before drawEntrance, which records the drawn
 * area in touchBounds; onTouch hit-tests that area, so taps match the most recently drawn
 * position. An item without text or url empties the bounds, so no tap matches. A tap opens the
 * item through the login flow, and shown and click events report whether the reward or shop item
 * is displayed.
 */
package com.lanrera.zxbook.reader.entrance;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PageLayout;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ResourceUtils;

import java.util.HashMap;

public class ReaderEntranceHelper {
    private ReadAwardBean.Item entranceItem;
    private Paint paint;
    /**
     * Canvas and Paint are created on the first draw and reused, with the canvas retargeted to
     * each bitmap.
     */
    private Canvas canvas;
    private Rect touchBounds = new Rect();
    private boolean isShopItem;
    private float density = AppUtils.getContext().getResources().getDisplayMetrics().density;

    public void setItem(ReadAwardBean.Item item, boolean isShopItem) {
        this.entranceItem = item;
        this.isShopItem = isShopItem;
    }

    public void drawEntrance(Bitmap bitmap, PageLayout pageLayout) {
        if (entranceItem == null || entranceItem.text == null || entranceItem.url == null) {
            touchBounds.setEmpty();
            return;
        }

        if (canvas == null) {
            canvas = new Canvas();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(density * 14f);
            paint.setColor(ResourceUtils.getColor(R.color.zx_text_color_black_40));
        }
        // Read from the current theme on every draw, so theme changes apply on the next page.
        paint.setColor(ReadingConfig.getInstance().getThemeStyle().getHintTextColor());
        canvas.setBitmap(bitmap);

        String text = entranceItem.text;
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        int textWidth = (int) paint.measureText(text);
        // The shop item uses the theme's next icon; the reward item uses the gift icon.
        final int iconStyle = isShopItem ? ReadingConfig.getInstance().getThemeStyle().getNextIconRes() : R.drawable.zx_ic_gift_bottom_padding;
        final Drawable drawable = ResourceUtils.getDrawable(iconStyle);
        int iw = drawable.getIntrinsicWidth();
        final int ih = drawable.getIntrinsicHeight();

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        // Centres text plus icon, e.g. width 1080, text 200 and icon 40 give tx 420 and the icon
        // starting at 620.
        int tx = (bw - (textWidth + iw)) / 2;
        int bx = textWidth + tx;
        int by = bh - getBottomMargin();

        // Baseline that puts the text's vertical centre on by: with top -30 and bottom 8, ty is by
        // + 11 and the text spans by - 19 to by + 19.
        int ty = textBounds.height() / 2 + by - textBounds.bottom;
        canvas.drawText(text, tx, ty, paint);
        int ctl = textBounds.top + ty;
        int cbl = ty + textBounds.bottom;
        // The icon is centred on the same line by as the text.
        int bt = by - ih / 2;
        int br = iw + bx;
        int bb = ih + bt;
        drawable.setBounds(bx, bt, br, bb);
        drawable.draw(canvas);

        // The tap area runs from the text start to the icon end and covers the taller of text and
        // icon.
        touchBounds.set(tx, Math.min(ctl, bt), br, Math.max(bb, cbl));
    }

    public boolean onTouch(Activity activity, int action, float x, float y) {
        Logger.i("ReaderEntranceHelper", "onTouch() called with: x = [" + x + "], y = [" + y + "]");
        // Returns true for any action inside the bounds so the caller can consume the gesture, but
        // only ACTION_UP opens the item.
        final boolean contains = touchBounds.contains((int) x, (int) y);
        if (contains && action == MotionEvent.ACTION_UP) {
            StatTracker2.onEvent("click_score_entrance_reader", "reader", buildStatParams());
            // entranceItem is read inside the callback, so the jump uses whatever item is set when
            // the login flow runs it.
            UserManager.getInstance().loginAndRun(activity, () -> {
                if (entranceItem != null) {
                    entranceItem.jump(activity, "reader");
                }
            }).subscribe();
        }
        return contains;
    }

    public void onEntranceShown() {
        StatTracker2.onEvent("show_score_entrance_reader", "reader", buildStatParams());
    }

    @NonNull
    private HashMap<String, String> buildStatParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("has_award", String.valueOf(!isShopItem));
        return params;
    }

    private int getBottomMargin() {
        int bottomMargin;
        // Landscape and portrait use different dimension resources for the gap between the bitmap
        // bottom and the entrance line.
        if (ReadingConfig.getInstance().isLandscape()) {
            bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_40);
        } else {
            bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_60);
        }
        return bottomMargin;
    }
}
