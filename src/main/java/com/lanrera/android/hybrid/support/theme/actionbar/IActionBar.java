package com.lanrera.android.hybrid.support.theme.actionbar;

import android.graphics.drawable.Drawable;

import com.lanrera.android.hybrid.method.HandlerMethodInfo;

/**
 * The action bar a web page drives through the bridge (title, colours, home button, one menu).
 */
public interface IActionBar {
    void setDisplayShowHomeEnabled(boolean showHome);

    void setDisplayHomeAsUpEnabled(boolean showHomeAsUp);

    void setHomeButtonEnabled(boolean enabled);

    void setTitle(CharSequence title);

    void setTitleTextColor(int color);

    void setSubtitle(CharSequence subtitle);

    void setBackgroundDrawable(Drawable d);

    void show();

    void hide();

    void setHomeAsUpIndicator(Drawable indicator);

    void showMenu(String menuId, HandlerMethodInfo.InvokeWebCallback callback);

    void hideMenu();
}
