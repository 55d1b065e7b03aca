/*
 * Recolors DayTheme for pink by overriding its four protected color sources, so inherited getters
 * built on them (title, text, author, footer) follow. It also switches to the dark battery icon
 * and a pink menu popup. PinkSceneTheme builds on this class.
 */
package com.lanrera.zxbook.reader.theme;

import com.lanrera.zxbook.R;
import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.utils.ResourceUtils;

/**
 * 粉色模式 Pink mode
 *
 */
public class PinkTheme extends DayTheme {

    /**
     * Package-private; the instances come from ThemeMode.PINK and the PinkSceneTheme subclass.
     */
    PinkTheme() {

    }

    @Override
    protected int getBackgroundColor() {
        return ResourceUtils.getColor(R.color.zx_reader_bg_pink);
    }

    @Override
    protected int getMenuBackgroundColor() {
        return ResourceUtils.getColor(R.color.zx_reader_menu_bg_pink);
    }

    @Override
    protected int getPrimaryTextColor() {
        return ResourceUtils.getColor(R.color.zx_reader_primary_pink);
    }

    @Override
    protected int getMinorTextColor() {
        return ResourceUtils.getColor(R.color.zx_reader_minor_pink);
    }

    @Override
    public int getBatteryIconRes() {
        return R.drawable.zx_reader_ic_battery_dark;
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_bg_reader_menu_popup_pink);
    }
}
