package com.lanrera.android.ad.base.util;

import android.view.View;

/**
 * Gets a measured ad view ready to be drawn into a bitmap: it is laid out at its measured size.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void prepareView(View view) {
        ViewLayoutUtils.layoutView(view);
    }
}
