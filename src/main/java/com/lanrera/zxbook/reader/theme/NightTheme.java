/*
 * Supplies the dark reader palette. It is a sibling of DayTheme on BaseTheme, not a subclass, so
 * it inherits none of DayTheme's delegations or final methods and overrides each slot itself.
 * Several text colors are derived rather than read from resources: ColorUtils.setAlphaComponent
 * keeps the RGB of the night primary or minor color and replaces its alpha, giving graded shades
 * from one source. The mode icon and description point at day mode. The two edge shadows are built
 * lazily and cached per instance as in DayTheme, but with a faint white-to-transparent ramp.
 */
package com.lanrera.zxbook.reader.theme;

import com.lanrera.zxbook.R;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.ColorUtils;

import com.lanrera.zxbook.utils.ResourceUtils;

/**
 * 夜间模式 Night mode
 *
 */
public class NightTheme extends BaseTheme {

    /**
     * Package-private; ThemeMode.NIGHT creates the instance.
     */
    NightTheme() {

    }

    @Override
    protected int getBackgroundColor() {
        return ResourceUtils.getColor(R.color.zx_reader_bg_night);
    }

    @Override
    protected int getMenuBackgroundColor() {
        return ResourceUtils.getColor(R.color.zx_reader_menu_bg_night);
    }

    @Override
    protected int getPrimaryTextColor() {
        return ResourceUtils.getColor(R.color.zx_reader_primary_night);
    }

    @Override
    protected int getMinorTextColor() {
        return ResourceUtils.getColor(R.color.zx_reader_minor_night);
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    /**
     * 0 means no scene background resource, as in DayTheme.
     */
    @Override
    public int getSceneBackgroundRes() {
        return 0;
    }

    @Override
    public int getBatteryIconRes() {
        return R.drawable.zx_reader_ic_battery_dark;
    }

    @Override
    public int getPressedColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_10);
    }

    /**
     * Replaces the alpha of the primary text color with 0x66 (102 of 255, about 40%) and keeps its
     * RGB; for example, an opaque 0xFFAABBCC becomes 0x66AABBCC. getProgressTrackColor uses the
     * same formula, so fill and track end up the same color.
     */
    @Override
    public int getProgressFillColor() {
        return ColorUtils.setAlphaComponent(getPrimaryTextColor(), 0x66);
    }

    @Override
    public int getHintTextColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_40);
    }

    @Override
    public int getProgressTrackColor() {
        return ColorUtils.setAlphaComponent(getPrimaryTextColor(), 0x66);
    }

    @Override
    public int getMaskColor() {
        return ResourceUtils.getColor(R.color.zx_color_black_66);
    }

    @Override
    public int getBorderColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_20);
    }

    @Override
    public int getBoxColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_20);
    }

    @Override
    public int getDownloadIconRes() {
        return R.drawable.zx_ic_download_dark;
    }

    @Override
    public int getCloseIconRes() {
        return R.drawable.zx_ic_close_dark;
    }

    @Override
    public int getTitleColor() {
        return getPrimaryTextColor();
    }

    @Override
    public int getTextColor() {
        // Body text uses the night primary text color, as getTitleColor does.
        return getPrimaryTextColor();
    }

    /**
     * Not final here, unlike DayTheme.getContrastColor.
     */
    @Override
    public int getContrastColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_100);
    }

    /**
     * Secondary and muted text share alpha 0x66 over the minor text color, while tertiary text and
     * chapter titles share the fainter 0x33 (51 of 255, 20%). All four follow getMinorTextColor,
     * so changing that one resource shifts them together.
     */
    @Override
    public int getSecondaryTextColor() {
        return ColorUtils.setAlphaComponent(getMinorTextColor(), 0x66);
    }

    @Override
    public int getTertiaryTextColor() {
        // Uppercase 0X33 is the same literal as 0x33 in Java.
        return ColorUtils.setAlphaComponent(getMinorTextColor(), 0X33);
    }

    @Override
    public int getMutedTextColor() {
        return ColorUtils.setAlphaComponent(getMinorTextColor(), 0x66);
    }

    @Override
    public int getChapterTitleColor() {
        return ColorUtils.setAlphaComponent(getMinorTextColor(), 0X33);
    }

    @Override
    public int getSubtitleColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_40);
    }

    @Override
    public int getSummaryColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_40);

    }

    @Override
    public int getDisabledColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_20);

    }

    @Override
    public Drawable getDividerDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_bg_divider_dash_line_dark);
    }

    @Override
    public int getThemeColor() {
        return ResourceUtils.getColor(R.color.zx_theme_color);
    }

    @Override
    public Drawable getSettingTextDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_bg_reader_menu_setting_txt_night);
    }

    @Override
    public int getLineColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_10);
    }

    @Override
    public int getLightLineColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_5);
    }

    @Override
    public int getSeekBarProgressRes() {
        return R.drawable.zx_reader_seek_bar_progress_drawable_night;
    }

    @Override
    public int getNextIconRes() {
        return R.drawable.zx_ic_next_night;
    }

    @Override
    public int getCheckboxIconRes() {
        return R.drawable.zx_reader_ic_checkbox_default_night;
    }

    /**
     * Reads a fixed cover tint resource instead of BaseTheme's getDefaultCoverTint, which DayTheme
     * uses.
     */
    @Override
    public int getCoverTint() {
        return ResourceUtils.getColor(R.color.zx_purchase_cover_tint_dark);
    }

    /**
     * Lazily built left-edge shadow, cached for this instance as in DayTheme; repeated calls share
     * one Drawable.
     */
    Drawable horizontalShadow;

    @Override
    public Drawable getLeftShadowDrawable() {
        if (horizontalShadow == null) {
            // Fades left to right from white at alpha 0x19 (25 of 255, about 10%) to fully
            // transparent black, giving a faint light edge rather than DayTheme's dark one.
            horizontalShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{0x19ffffff, 0x00000000});
            ((GradientDrawable) horizontalShadow).setGradientType(GradientDrawable.LINEAR_GRADIENT);
            horizontalShadow.setDither(true);
        }
        return horizontalShadow;
    }

    Drawable verticalShadow;

    @Override
    public Drawable getTopShadowDrawable() {
        if (verticalShadow == null) {
            // Same colors as the left shadow, but fading from top to bottom.
            verticalShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x19ffffff, 0x00000000});
            ((GradientDrawable) verticalShadow).setGradientType(GradientDrawable.LINEAR_GRADIENT);
            verticalShadow.setDither(true);
        }
        return verticalShadow;
    }

    /**
     * Returns the resources named for day mode, the reverse of DayTheme.
     */
    @Override
    public Drawable getModeIconDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_ic_reader_menu_day);
    }

    @Override
    public String getModeDescription() {
        return ResourceUtils.getString(R.string.zx_reader_menu_mode_desc_day);
    }

    @Override
    public int getMainThemeColor() {
        // Dims the main theme color by forcing its alpha to 0x99 (153 of 255, 60%); DayTheme
        // returns the same resource unchanged.
        return ColorUtils.setAlphaComponent(ResourceUtils.getColor(R.color.zx_main_theme_color), 0x99);
    }

    @Override
    public int getSeparatorColor() {
        return ResourceUtils.getColor(R.color.zx_color_black_20);
    }

    @Override
    public int getThoughtCountRes() {
        return R.drawable.zx_bg_thought_count_dark;
    }

    /**
     * Header, annotation and progress text all use BaseTheme's deep gray here, whereas DayTheme
     * uses getGrayColor for the header (via getMutedTextColor) and for annotations.
     */
    @Override
    public int getHeaderTextColor() {
        return getDeepGrayColor();
    }

    @Override
    public int getAuthorColor() {
        return getPrimaryTextColor();
    }

    @Override
    public int getAnnotationColor() {
        return getDeepGrayColor();
    }

    @Override
    public int getProgressTextColor() {
        return getDeepGrayColor();
    }

    @Override
    public int getAccentTextColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_20);
    }

    @Override
    public int getFooterTextColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_40);
    }

    @Override
    public int getFooterBgColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_5);
    }

    @Override
    public int getButtonTextColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_20);
    }

    @Override
    public int getButtonBgColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_20);
    }

    @Override
    public int getLightTextColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_40);
    }

    @Override
    public int getToastTextColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_40);
    }

    @Override
    public int getHighlightColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_40);
    }

    @Override
    public int getPreVideoIconRes() {
        return R.drawable.zx_ic_reader_pre_video;
    }

    @Override
    public int getPreVideoArrowRes() {
        return R.drawable.zx_ic_reader_pre_video_arrow_night;
    }

    /**
     * A fixed color resource, not tied to getBackgroundColor as in DayTheme.
     */
    @Override
    public int getFooterColor() {
        return ResourceUtils.getColor(R.color.zx_color_black_1a);
    }

    @Override
    public @DrawableRes
    int getLockIconRes() {
        return R.drawable.zx_ic_lock_dark;
    }

    @Override
    public int getFastScrollerRes() {
        return R.drawable.zx_ic_fastscroller_night;
    }

    @Override
    public int getCatalogSortBgRes() {
        return R.drawable.zx_bg_btn_catalog_sort_night;
    }

    @Override
    public int getCoverBgRes() {
        return R.drawable.zx_cover_bg_night;
    }

    @Override
    public int getCoverMaskColor() {
        // Unlike DayTheme's transparent mask, covers here get a colored mask from a resource.
        return ResourceUtils.getColor(R.color.zx_color_black_66_20);
    }

    @Override
    public int getRecommendToShelfRes() {
        return R.drawable.zx_bg_reader_recommend_to_shelf_night;
    }

    @Override
    public int getBookEndRes() {
        return R.drawable.zx_ic_book_end_night;
    }

    @Override
    public int getReadEndRes() {
        return R.drawable.zx_ic_read_end_night;
    }

    @Override
    public Drawable getRadioSelectedDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_bg_reader_menu_setting_radio_sel_night);
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_bg_reader_menu_popup_night);
    }

    @Override
    public Drawable getBookmarkAddedDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_ic_bookmark_added);
    }

    @Override
    public Drawable getBookmarkRemovedDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_ic_bookmark_removed);
    }

    @Override
    public Drawable getAddToShelfDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_bg_reader_menu_add_to_bookshelf_night);
    }
}
