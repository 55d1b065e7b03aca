/*
 * Adapts the platform android.app.ActionBar to IActionBar by forwarding each call to the wrapped
 * bar, so callers can treat platform and support action bars alike. setTitleTextColor, showMenu
 * and hideMenu have empty bodies, so calls to them through this wrapper change nothing.
 * setHomeAsUpIndicator is applied only on API 18 and later.
 */
package com.lanrera.android.hybrid.support.theme.actionbar;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;

import com.lanrera.android.hybrid.method.HandlerMethodInfo;

public class FrameworkActionBarWrapper implements IActionBar {
    /**
     * The wrapped bar is fixed at construction; every forwarding method assumes it is non-null.
     */
    private final ActionBar actionBar;

    public FrameworkActionBarWrapper(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {
        actionBar.setDisplayShowHomeEnabled(showHome);
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    @Override
    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    @Override
    public void setTitleTextColor(int color) {

    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        actionBar.setSubtitle(subtitle);
    }

    @Override
    public void setBackgroundDrawable(@Nullable Drawable d) {
        actionBar.setBackgroundDrawable(d);
    }

    @Override
    public void show() {
        actionBar.show();
    }

    @Override
    public void hide() {
        actionBar.hide();
    }

    @Override
    public void setHomeAsUpIndicator(Drawable indicator) {
        // ActionBar.setHomeAsUpIndicator exists only from API 18 (JELLY_BEAN_MR2). On older
        // devices the call is skipped and the current indicator stays as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            actionBar.setHomeAsUpIndicator(indicator);
        }
    }

    @Override
    public void showMenu(String menuId, HandlerMethodInfo.InvokeWebCallback callback) {

    }

    @Override
    public void hideMenu() {

    }

}
