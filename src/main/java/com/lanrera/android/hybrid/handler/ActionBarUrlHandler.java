/*
 * Lets the page change the host activity's action bar: title, subtitle, background and content
 * colors, and a text menu whose taps call back into the page. The action bar is looked up once in
 * setActivity, and when none is found every call does nothing. The color and menu calls swallow
 * any exception, including from Color.parseColor, so bad input leaves the bar unchanged.
 */
package com.lanrera.android.hybrid.handler;

import com.lanrera.android.hybrid.R;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.hybrid.support.theme.ThemeSupport;
import com.lanrera.android.hybrid.support.theme.actionbar.IActionBar;

/**
 * ActionBar相关操作
 */
@Keep
public class ActionBarUrlHandler extends BaseUrlHandler {
    /**
     * Null when the activity has no supported action bar; only setActivity sets it.
     */
    private IActionBar mActionBar;

    @HandlerMethod
    public void setActionBarTitle(@Parameter("title") String title) {
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    @HandlerMethod
    public void setActionBarSubTitle(@Parameter("subTitle") String subTitle) {
        if (mActionBar != null) {
            mActionBar.setSubtitle(subTitle);
        }
    }

    @HandlerMethod
    public void setActionBarColor(@Parameter("color") String color) {
        if (mActionBar != null) {
            try {
                // Accepts forms like "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives opaque red; a
                // malformed string throws and is ignored.
                int parseColor = Color.parseColor(color);
                mActionBar.setBackgroundDrawable(new ColorDrawable(parseColor));
            } catch (Exception ignore) {
            }
        }
    }

    @HandlerMethod
    @Deprecated
    public void setTitleTextColor(@Parameter("color") String color) {
        if (mActionBar != null) {
            try {
                int parseColor = Color.parseColor(color);
                mActionBar.setTitleTextColor(parseColor);
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.zx_compaign_ic_back_dark);
                drawable.setColorFilter(new LightingColorFilter(Color.TRANSPARENT, parseColor));
                mActionBar.setHomeAsUpIndicator(drawable);
            } catch (Exception ignore) {
            }
        }
    }

    @HandlerMethod
    public void setContentColor(@Parameter("color") String color) {
        if (mActionBar != null) {
            try {
                int parseColor = Color.parseColor(color);
                mActionBar.setTitleTextColor(parseColor);
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.zx_compaign_ic_back_dark);
                // Multiplying by Color.TRANSPARENT zeroes the RGB channels and adding parseColor
                // sets them, while the drawable's own alpha is kept, so the back arrow keeps its
                // shape and takes the given color.
                drawable.setColorFilter(new LightingColorFilter(Color.TRANSPARENT, parseColor));
                mActionBar.setHomeAsUpIndicator(drawable);
            } catch (Exception ignore) {
            }
        }
    }

    @HandlerMethod
    public void showMenu(@Parameter("menuText")String menuText, @CallBack HandlerMethodInfo.InvokeWebCallback callback) {
        if (mActionBar != null) {
            try {
                // Passes the page's callback to the action bar unchanged.
                mActionBar.showMenu(menuText, callback);
            } catch (Exception ignore) {
            }
        }
    }

    @HandlerMethod
    public void hideMenu(){
        if (mActionBar != null) {
            try {
                mActionBar.hideMenu();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void setActivity(Activity mActivity) {
        // The lookup reads this.mActivity after super.setActivity, so this order must stay.
        super.setActivity(mActivity);
        mActionBar = ThemeSupport.getActionBarFromActivity(this.mActivity);
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.ActionBarUrlHandler";
    }
}
