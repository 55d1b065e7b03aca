// Stand-in for the Meizu media library's ActionBarUtils: the action bar height of the theme, read once.
package com.meizu.media.common.utils;

import android.content.Context;
import android.util.TypedValue;

public class ActionBarUtils {
    private static int sActionBarHeight;

    private ActionBarUtils() {
    }

    public static void initActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            sActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
    }

    /** In pixels; 0 until initActionBarHeight has run. */
    public static int getActionBarHeight() {
        return sActionBarHeight;
    }
}
