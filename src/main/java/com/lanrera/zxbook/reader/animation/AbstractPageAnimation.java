/*
 * Gives page-turn animations one base that reaches their PageTurnView only through thin final
 * wrappers, so subclasses can measure, draw and turn pages without holding the view themselves.
 * The view is fixed at construction, and every wrapper forwards to it except getPageOffset, which
 * returns 0 for every page type. The reset and onStart hooks do nothing here, while setForward
 * steps the auto-read speed stored in ReadingConfig.
 */
package com.lanrera.zxbook.reader.animation;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PageType;

public abstract class AbstractPageAnimation implements PageTurnCallback {
    protected final String tag = "AutoReadAnimation";
    private PageTurnView view;

    AbstractPageAnimation(PageTurnView view) {
        this.view = view;
    }

    public final int getViewWidth() {
        return view.getWidth();
    }

    public final int getViewHeight() {
        return view.getHeight();
    }

    public final Context getContext() {
        return view.getContext();
    }

    final void invalidateView() {
        view.invalidate();
    }

    final void postInvalidateView() {
        view.postInvalidate();
    }

    final Bitmap getPageBitmap(PageType type) {
        return view.getPageBitmap(type);
    }

    final void switchPage(PageType type) {
        view.switchPage(type);
    }

    final void turnTo(PageType pageType) {
        view.turnTo(pageType);
    }

    /**
     * Ignores its argument and returns 0 for every page, so all the offset arithmetic in the
     * subclasses works with zero offsets.
     */
    final int getPageOffset(PageType type) {
        return 0;
    }

    final void resetView() {
        view.saveState();
    }

    final void notifyPageChanged() {
        view.releaseResources();
    }

    /** The view resets the running animation's points to the page it shows. */
    final void clearPages() {
        view.clearPages();
    }

    /** A turn came to its end: the view tells the reader that the page changed. */
    final void onTurnEnd() {
        view.restoreState();
    }

    final void setTurnEnabled(boolean enabled) {
        view.setTurnForward(enabled);
    }

    /**
     * Inverts the view's readiness check so callers can branch directly on the not-ready case.
     */
    final boolean isPageNotReady(PageType type) {
        return !view.isPageReady(type);
    }


    final void requestPage(PageType pageType) {
        view.requestPage(pageType);
    }

    final void prepareTurn(PageType pageType) {
        view.prepareTurn(pageType);
    }

    final boolean canTurnTo(PageType pageType) {
        return view.canTurnTo(pageType);
    }

    final boolean hasPage(PageType pageType) {
        return view.hasPage(pageType);
    }

    final void trackEvent(String category, String action) {
        view.trackEvent(category, action);
    }

    @Override
    public void reset() {
    }

    public void onStart() {
    }

    @Override
    public void setForward(boolean forward) {
        // Steps the stored speed by 3 within 0..100; at either bound a short toast is shown
        // instead and nothing is stored. Example: 98 forward gives 101, clamped to 100; 2 backward
        // gives -1, clamped to 0.
        int oldSpeed = ReadingConfig.getInstance().getAutoReadSpeed();
        if (forward) {//加3
            // Only an exact 100 counts as the top, so a stored value above 100 skips the toast and
            // is pulled back to 100 by the clamp, e.g. 120 becomes 123 and then 100.
            if (oldSpeed == 100) {
                ToastUtil.cancelToast();
                ToastUtil.showShort("\u5df2\u7ecf\u662f\u6700\u9ad8\u901f\u5ea6\u4e86");
                return;
            } else {
                int newSpeed = oldSpeed + 3;
                if (newSpeed > 100) {
                    newSpeed = 100;
                }
                ReadingConfig.getInstance().setAutoReadSpeed(newSpeed);
            }
        } else {//减3
            // Mirrors the upper bound: only an exact 0 shows the toast, and a negative stored
            // value is lifted to 0 by the clamp.
            if (oldSpeed == 0) {
                ToastUtil.cancelToast();
                ToastUtil.showShort("\u5df2\u7ecf\u662f\u6700\u4f4e\u901f\u5ea6\u4e86");
                return;
            } else {
                int newSpeed = oldSpeed - 3;
                if (newSpeed < 0) {
                    newSpeed = 0;
                }
                ReadingConfig.getInstance().setAutoReadSpeed(newSpeed);
            }
        }
    }
}
