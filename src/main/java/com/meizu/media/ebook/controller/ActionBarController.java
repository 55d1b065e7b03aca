package com.meizu.media.ebook.controller;

import android.graphics.drawable.Drawable;

/**
 * What a screen lets its fragments do to its action bar: fade it and its title, and stack the
 * backgrounds a fragment shows while it is on top.
 */
public interface ActionBarController {
    void setActionBarAlpha(float alpha, boolean animation);

    void setActionBarTitleAlpha(float alpha);

    void replaceActionBarBackground(Drawable background);

    void pushActionBarBackground(Drawable background);

    Drawable popActionBarBackground();
}
