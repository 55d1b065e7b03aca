/*
 * Extends PinkTheme with a full-page scene image chosen by screen orientation. It also adds
 * scene-specific bookmark icons, a bottom ad background, its own menu colors and popup, and its
 * own primary text color. Page background, minor text color and the dark battery icon stay as
 * PinkTheme defines them.
 */
package com.lanrera.zxbook.reader.theme;

import com.lanrera.zxbook.R;
import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.ResourceUtils;

/**
 * 粉色场景 Pink scene mode
 *
 */
public class PinkSceneTheme extends PinkTheme {
    @Override
    public int getSceneBackgroundRes() {
        // Orientation is read from the ReadingConfig singleton on every call, so the result tracks
        // the current orientation; a caller that caches the id must ask again after a rotation.
        if (ReadingConfig.getInstance().isLandscape()) {
            return R.drawable.zx_ic_bg_pink_scene_land;
        } else {
            return R.drawable.zx_ic_bg_pink_scene_port;
        }
    }

    @Override
    public Drawable getBookmarkRemovedDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_ic_bookmark_removed_pink_scene);
    }

    @Override
    public Drawable getBookmarkAddedDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_ic_bookmark_added_pink_scene);
    }

    @Override
    public int getBottomAdBgColor() {
        return ResourceUtils.getColor(R.color.zx_reader_bottom_ad_bg_pink_scene);
    }

    /**
     * Overriding this also recolors title, body text and author, which DayTheme builds from
     * getPrimaryTextColor.
     */
    @Override
    protected int getPrimaryTextColor() {
        return ResourceUtils.getColor(R.color.zx_reader_primary_pink_scene);
    }

    @Override
    protected int getMenuBackgroundColor() {
        return ResourceUtils.getColor(R.color.zx_reader_menu_bg_pink_scene);
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_bg_reader_menu_popup_pink_scene);
    }
}
