/*
 * Adapts the support-library v7 ActionBar to IActionBar by forwarding each call to the wrapped
 * bar, mirroring the platform wrapper so callers need not know which bar an activity has.
 * setTitleTextColor, showMenu and hideMenu have empty bodies, so they change nothing here.
 */
package com.lanrera.android.hybrid.support.theme.actionbar;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;

import com.lanrera.android.hybrid.method.HandlerMethodInfo;

public class SupportActionBarWrapper implements IActionBar {
    private final ActionBar actionBar;

    public SupportActionBarWrapper(ActionBar actionBar) {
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
        // No API-level check is needed, unlike the platform wrapper, because the support ActionBar
        // provides this method on every version it supports.
        actionBar.setHomeAsUpIndicator(indicator);
    }

    @Override
    public void showMenu(String menuId, HandlerMethodInfo.InvokeWebCallback callback) {

    }

    @Override
    public void hideMenu() {

    }

}
