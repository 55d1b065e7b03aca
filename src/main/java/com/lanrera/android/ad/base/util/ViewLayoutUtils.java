package com.lanrera.android.ad.base.util;

import android.view.View;

/**
 * Lays a measured view out at its measured size, at the origin.
 */
public final class ViewLayoutUtils {
    private ViewLayoutUtils() {
    }

    public static void layoutView(View view) {
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
