/*
 * Drops any click within 1000 ms of the last accepted one; the timestamp is static, so every
 * instance shares the window.
 */
package com.meizu.media.ebook.widget;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener {
    private static long lastClickTime;

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 1000) {
            return;
        }
        lastClickTime = currentTimeMillis;
        onMultiClick(v);
    }

    public abstract void onMultiClick(View v);
}
