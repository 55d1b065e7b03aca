package com.meizu.media.common.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.meizu.media.common.widget.CustomTitleView;

/**
 * The action bar of the media library's screens: the theme's action bar height, read once, and
 * the title view that a screen sets as the action bar's custom view.
 */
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

    /** The action bar's custom view when it is a CustomTitleView, else null. */
    public static CustomTitleView getTitleView(Activity activity) {
        ActionBar actionBar = activity == null ? null : activity.getActionBar();
        View view = actionBar == null ? null : actionBar.getCustomView();
        return view instanceof CustomTitleView ? (CustomTitleView) view : null;
    }
}
