/*
 * Measures bar heights and applies them as padding to a layout so its content clears the top bars
 * and the bottom smartBar. Each height is measured once and cached in a static field that uses -1
 * as its "not yet computed" marker, so later calls return the first value whatever context they
 * receive. fitActionBarForActivity finds the tagged view under the activity's content and passes
 * it to setPaddingABarSBarSmartBar. That method adds or removes the cached heights according to
 * one of the FIT_ACTION_BAR_ constants.
 */
package com.meizu.open.pay.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.pay_hybrid.R;

import java.lang.reflect.Field;

public class SmartBarUtil {
    /**
     * Static caches shared across the process. -1 means not yet computed; once computed, the first
     * value is kept from then on.
     */
    private static int actionBarHeightPx = -1;
    private static int smartBarHeightPx = -1;
    private static int statusBarHeightPx = -1;

    private static int actionBarHeightDip = -1;
    private static int statusBarHeightDip = -1;
    private static int reservedHeight = -1;

    /**
     * Strategies read by setPaddingABarSBarSmartBar. FIT_ACTION_BAR_NONE, or any unlisted value,
     * leaves top and bottom padding alone apart from the navigation bar allowance.
     */
    public static final int FIT_ACTION_BAR_NONE = 0x1;
    public static final int FIT_ACTION_BAR_TOP = 0x2;
    public static final int FIT_ACTION_BAR_BOTTOM = 0x3;
    public static final int FIT_ACTION_BAR_BOTH = 0x4;
    public static final int FIT_ACTION_BAR_CLEAR_TOP = 0x5; //去掉actionBar、statusBar高度
    public static final int FIT_ACTION_BAR_CLEAR_BOTTOM = 0x6;  //去掉smartBar高度
    public static final int FIT_ACTION_BAR_CLEAR_BOTH = 0x7;    //去掉actionBar、statusBar、smartBar高度

    /**
     * Tag string loaded from resources on the first call and reused afterwards.
     */
    private static String fitActionViewTag;

    public static void fitActionBarForActivity(
            Activity activity, int fitType) {
        if (fitActionViewTag == null) {
            fitActionViewTag = activity.getString(R.string.fit_action_view);
        }

        View view = activity.findViewById(android.R.id.content);
        // Only a view carrying that tag is adjusted, and it must be a ViewGroup for the cast to
        // succeed. If no such view exists the call does nothing.
        ViewGroup fitView = (ViewGroup) view.findViewWithTag(fitActionViewTag);

        if (fitView != null) {
            setPaddingABarSBarSmartBar(activity, fitView, fitType);
        }
    }

    // 获取 actionBar 高度：（px）
    public static int getActionBarHeight(Context context) {
        if(actionBarHeightPx < 0) {
            TypedValue tv = new TypedValue();
            // actionBarSize is resolved from the context's theme, and complexToDimensionPixelSize
            // rounds it to whole pixels. When the theme lacks the attribute, a fixed 120 px is
            // cached.
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeightPx = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            } else {
                actionBarHeightPx = 120;
            }
        }
        return actionBarHeightPx;
    }

    public static int getActionBarHeightDip(Context context) {
        if(actionBarHeightDip < 0) {
            TypedValue tv = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                // complexToDimension returns pixels as a float, which is truncated to int before
                // DisplayUtils.pixelToDip converts it. The dip value is therefore derived from
                // pixels rather than read directly.
                actionBarHeightDip = (int) TypedValue.complexToDimension(tv.data, context.getResources().getDisplayMetrics());
                actionBarHeightDip = DisplayUtils.pixelToDip(context, actionBarHeightDip);
            } else {
                // The fallback is the same 120 px used by getActionBarHeight, converted to dip.
                actionBarHeightDip = DisplayUtils.pixelToDip(context, 120.0F);
            }
        }
        return actionBarHeightDip;
    }

    // 获取 smartBar 高度：（px）
    public static int getSmartBarHeight(Context context) {
        if(smartBarHeightPx < 0) {
            TypedValue tv = new TypedValue();
            // Resolves the same actionBarSize attribute as getActionBarHeight but truncates
            // instead of rounding, so the two caches can differ by a pixel. For example, 147.6 px
            // becomes 147 here and 148 there.
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                smartBarHeightPx = (int) TypedValue.complexToDimension(tv.data, context.getResources().getDisplayMetrics());
            } else {
                smartBarHeightPx = 120;
            }
        }
        return smartBarHeightPx;
    }

    public static int getStatusBarHeight(Context context) {
        if(statusBarHeightPx < 0) {
            try {
                // The status_bar_height resource id is read reflectively from the platform's
                // internal R.dimen class, then resolved to pixels by the app's resources. Any
                // failure along the way caches a fixed 62 px.
                Class c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeightPx = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
                statusBarHeightPx = 62;
            }
        }

        return statusBarHeightPx;
    }

    public static int getStatusBarHeightDip(Context context) {
        if(statusBarHeightDip < 0) {
            try {
                Class c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                // Same lookup as getStatusBarHeight, but kept in its own cache and converted to
                // dip. The failure path converts the fixed 62 px instead.
                statusBarHeightDip = context.getResources().getDimensionPixelSize(x);
                statusBarHeightDip = DisplayUtils.pixelToDip(context, statusBarHeightDip);
            } catch (Exception e) {
                e.printStackTrace();
                statusBarHeightDip = DisplayUtils.pixelToDip(context, 62.0F);
            }
        }

        return statusBarHeightDip;
    }

    // 获取 statusBar + actionBar 高度：（px）
    public static int getActionBarStatusBarHeight(Context context) {
        // Sum of the two cached pixel heights; for example, 147 + 63 gives 210.
        return getActionBarHeight(context) + getStatusBarHeight(context);
    }

    /**
     * 根据设置的策略 FIT_ACTION_ 设置根view的padding
     */
    public static void setPaddingABarSBarSmartBar(Context context, ViewGroup rootView,
                                                  int fitActionBar) {
        rootView.setClipChildren(true);// 防止子View超出布局,控件的绘制会超出parent的边界
        rootView.setClipToPadding(true);// 防止子View进入paddingClient

        // Padding is adjusted relative to its current value, so repeated calls stack: calling
        // twice with FIT_ACTION_BAR_TOP adds the heights twice. Example: with an existing top of
        // 300 and bars of 147 and 63, TOP or BOTH gives 510, and CLEAR_TOP or CLEAR_BOTH gives 90.
        int paddingTop = rootView.getPaddingTop();
        // top
        if (fitActionBar == FIT_ACTION_BAR_BOTH || fitActionBar == FIT_ACTION_BAR_TOP) {
            paddingTop = paddingTop + getActionBarStatusBarHeight(context);
        } else if (fitActionBar == FIT_ACTION_BAR_CLEAR_TOP ||
                fitActionBar == FIT_ACTION_BAR_CLEAR_BOTH) {
            paddingTop = paddingTop - getActionBarStatusBarHeight(context);
        }

        // bottom 生效范围
        int paddingBottom = rootView.getPaddingBottom();
        // Bottom adjustments only apply from KITKAT (API 19) on. Below that, the smartBar height
        // is neither added nor removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // bottom
            if (fitActionBar == FIT_ACTION_BAR_BOTH || fitActionBar == FIT_ACTION_BAR_BOTTOM) {
                paddingBottom = paddingBottom + getSmartBarHeight(context);
            } else if (fitActionBar == FIT_ACTION_BAR_CLEAR_BOTTOM ||
                    fitActionBar == FIT_ACTION_BAR_CLEAR_BOTH) {
                paddingBottom = paddingBottom - getSmartBarHeight(context);
            }
        }

        // 非魅族设备 如果存在 NavigationBar 那么就多加一定高度
        if(!DeviceInfo.isMeizuDevice() && DeviceInfo.isHasNavigationBar(context)){
            // This allowance does not depend on fitActionBar, so it also applies for
            // FIT_ACTION_BAR_NONE and the CLEAR types.
            paddingBottom = paddingBottom + DeviceInfo.getNavigationBarHeight(context);
        }

        rootView.setPadding(
                rootView.getPaddingLeft(),
                paddingTop,
                rootView.getPaddingRight(),
                paddingBottom);

    }

}
