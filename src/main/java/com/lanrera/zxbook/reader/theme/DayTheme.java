/*
 * Supplies the day reader palette: each getter maps a UI slot to a color, a Drawable or a drawable
 * resource id, mostly read through ResourceUtils. Many public getters delegate to the protected
 * source colors (getPrimaryTextColor, getBackgroundColor) or to gray shades from BaseTheme. As a
 * result, GreenTheme, PinkTheme and YellowTheme only override those few sources to recolor titles,
 * body text, authors and footer. The only state is the two lazily built shadow gradients, cached
 * per instance, so repeated callers of the same theme get the same shadow Drawable objects.
 */
package com.lanrera.zxbook.reader.theme;

import com.lanrera.zxbook.R;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DrawableRes;

import com.lanrera.zxbook.utils.ResourceUtils;

/**
 * 白天模式 Day mode
 *
 */
public class DayTheme extends BaseTheme {

    /**
     * Package-private, so instances can only be created inside this package, such as by the
     * ThemeMode constants.
     */
    DayTheme() {

    }

    @Override
    protected int getBackgroundColor() {
        return ResourceUtils.getColor(R.color.zx_reader_bg_day);
    }

    @Override
    protected int getMenuBackgroundColor() {
        return ResourceUtils.getColor(R.color.zx_reader_menu_bg_day);
    }

    @Override
    protected int getPrimaryTextColor() {
        return ResourceUtils.getColor(R.color.zx_reader_primary_day);
    }

    @Override
    protected int getMinorTextColor() {
        return ResourceUtils.getColor(R.color.zx_reader_minor_day);
    }

    /**
     * GreenTheme, PinkTheme, YellowTheme and PinkSceneTheme inherit true from here.
     */
    @Override
    public boolean isLightTheme() {
        return true;
    }

    @Override
    public int getMaskColor() {
        return ResourceUtils.getColor(R.color.zx_color_black_33);
    }

    @Override
    public int getHintTextColor() {
        // Hint text follows BaseTheme's icon color rather than a color resource of its own.
        return getIconColor();
    }

    @Override
    public int getBorderColor() {
        return ResourceUtils.getColor(R.color.zx_color_black_40);
    }

    /**
     * Fill and track both return getGrayColor, so in this theme both parts of a progress bar get
     * the same color.
     */
    @Override
    public int getProgressFillColor() {
        return getGrayColor();
    }

    @Override
    public int getProgressTrackColor() {
        return getGrayColor();
    }

    @Override
    public int getBatteryIconRes() {
        return R.drawable.zx_reader_ic_battery_light;
    }

    @Override
    public int getBoxColor() {
        return ResourceUtils.getColor(R.color.zx_color_black_40);
    }

    @Override
    public int getPressedColor() {
        return ResourceUtils.getColor(R.color.zx_color_black_20);
    }

    @Override
    public int getDownloadIconRes() {
        return R.drawable.zx_ic_reader_menu_download;
    }

    @Override
    public int getCloseIconRes() {
        return R.drawable.zx_ic_close;
    }

    /**
     * 0 is never a valid Android resource id, so it marks "no scene background"; PinkSceneTheme
     * overrides this with a real drawable.
     */
    @Override
    public int getSceneBackgroundRes() {
        return 0;
    }

    /**
     * Declared final, so Green, Pink, Yellow and PinkScene themes all keep the black contrast
     * color and cannot change it.
     */
    @Override
    public final int getContrastColor() {
        return ResourceUtils.getColor(R.color.zx_color_black);
    }

    @Override
    public Drawable getSettingTextDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_bg_reader_menu_setting_txt);
    }

    @Override
    public int getSecondaryTextColor() {
        return getLightGrayColor();
    }

    @Override
    public int getTertiaryTextColor() {
        return getMidGrayColor();
    }

    @Override
    public int getMutedTextColor() {
        return getGrayColor();
    }

    @Override
    public int getChapterTitleColor() {
        return getDeepGrayColor();
    }

    /**
     * Title, body text and getAuthorColor all route through getPrimaryTextColor, so a subclass
     * that overrides only that method recolors all three.
     */
    @Override
    public int getTitleColor() {
        return getPrimaryTextColor();
    }

    @Override
    public int getTextColor() {
        return getPrimaryTextColor();
    }

    @Override
    public int getSubtitleColor() {
        return getLightGrayColor();
    }

    @Override
    public int getSummaryColor() {
        return getGrayColor();
    }

    @Override
    public int getDisabledColor() {
        return getGrayColor();
    }

    @Override
    public Drawable getDividerDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_bg_divider_dash_line);
    }

    @Override
    public int getThemeColor() {
        return ResourceUtils.getColor(R.color.zx_theme_color);
    }

    @Override
    public int getLineColor() {
        return ResourceUtils.getColor(R.color.zx_color_black_10);
    }

    @Override
    public int getLightLineColor() {
        return ResourceUtils.getColor(R.color.zx_color_black_5);
    }

    @Override
    public int getNextIconRes() {
        return R.drawable.zx_ic_next;
    }

    @Override
    public int getCheckboxIconRes() {
        return R.drawable.zx_ic_reader_menu_setting_follow;
    }

    @Override
    public int getSeekBarProgressRes() {
        return R.drawable.zx_reader_seek_bar_progress_drawable_day;
    }

    /**
     * Delegates to super.clone(), which throws CloneNotSupportedException unless the class chain
     * implements Cloneable.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int getCoverTint() {
        return getDefaultCoverTint();
    }

    /**
     * Cache for getLeftShadowDrawable: null until the first call, then reused for the lifetime of
     * this instance.
     */
    Drawable horizontalShadow;

    @Override
    public Drawable getLeftShadowDrawable() {
        // Built on the first call only; later calls return the same object, so a caller that
        // changes its bounds or alpha affects every other user of this shadow.
        if (horizontalShadow == null) {
            // The gradient runs left to right from black at alpha 0x38 (56 of 255, about 22%) to a
            // fully transparent color, so the shadow fades out away from the left edge.
            horizontalShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{0x38000000, 0x00ffffff});
            ((GradientDrawable) horizontalShadow).setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // Dithering reduces visible banding across the short alpha ramp.
            horizontalShadow.setDither(true);
        }
        return horizontalShadow;
    }

    /**
     * Same lazy cache as horizontalShadow, used for the top edge.
     */
    Drawable verticalShadow;

    @Override
    public Drawable getTopShadowDrawable() {
        if (verticalShadow == null) {
            // Same colors as the left shadow, but fading from top to bottom.
            verticalShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x38000000, 0x00ffffff});
            ((GradientDrawable) verticalShadow).setGradientType(GradientDrawable.LINEAR_GRADIENT);
            verticalShadow.setDither(true);
        }
        return verticalShadow;
    }

    /**
     * Day mode returns the resources named for night mode, and NightTheme returns the day ones, so
     * this icon and getModeDescription always name the other mode.
     */
    @Override
    public Drawable getModeIconDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_ic_reader_menu_night);
    }

    @Override
    public String getModeDescription() {
        return ResourceUtils.getString(R.string.zx_reader_menu_mode_desc_night);
    }

    /**
     * Final like getContrastColor, so subclasses keep the main theme color unchanged; NightTheme,
     * which does not extend this class, dims it instead.
     */
    @Override
    public final int getMainThemeColor() {
        return ResourceUtils.getColor(R.color.zx_main_theme_color);
    }

    @Override
    public int getSeparatorColor() {
        return ResourceUtils.getColor(R.color.zx_color_black_5);
    }

    @Override
    public int getThoughtCountRes() {
        return R.drawable.zx_bg_thought_count;
    }

    /**
     * Two levels of delegation: header goes to getMutedTextColor, which goes to getGrayColor, so a
     * subclass overriding getMutedTextColor also changes the header.
     */
    @Override
    public int getHeaderTextColor() {
        return getMutedTextColor();
    }

    @Override
    public int getAuthorColor() {
        return getPrimaryTextColor();
    }

    @Override
    public int getAnnotationColor() {
        return getGrayColor();
    }

    @Override
    public int getProgressTextColor() {
        return getDeepGrayColor();
    }

    @Override
    public int getAccentTextColor() {
        return getGrayColor();
    }

    @Override
    public int getFooterTextColor() {
        return getMidGrayColor();
    }

    @Override
    public int getFooterBgColor() {
        return getDeepGrayColor();
    }

    @Override
    public int getButtonTextColor() {
        return getDeepGrayColor();
    }

    @Override
    public int getButtonBgColor() {
        return getGrayColor();
    }

    @Override
    public int getLightTextColor() {
        return ResourceUtils.getColor(R.color.zx_color_white_100);
    }

    @Override
    public int getToastTextColor() {
        return getMidGrayColor();
    }

    @Override
    public int getHighlightColor() {
        return getGrayColor();
    }

    @Override
    public int getPreVideoIconRes() {
        return R.drawable.zx_ic_reader_pre_video;
    }

    @Override
    public int getPreVideoArrowRes() {
        return R.drawable.zx_ic_reader_pre_video_arrow_day;
    }

    /**
     * The footer follows getBackgroundColor, so Green, Pink and Yellow footers match their own
     * page background without overriding this method.
     */
    @Override
    public int getFooterColor() {
        return getBackgroundColor();
    }

    @Override
    @DrawableRes
    public int getLockIconRes() {
        return R.drawable.zx_ic_lock;
    }

    @Override
    public int getFastScrollerRes() {
        return R.drawable.zx_ic_fastscroller;
    }

    @Override
    public int getCatalogSortBgRes() {
        return R.drawable.zx_bg_btn_catalog_sort;
    }

    @Override
    public int getCoverBgRes() {
        return R.drawable.zx_cover_bg_day;
    }

    /**
     * A transparent mask leaves covers undarkened in this theme; NightTheme returns a colored mask
     * instead.
     */
    @Override
    public int getCoverMaskColor() {
        return ResourceUtils.getColor(android.R.color.transparent);
    }

    @Override
    public int getRecommendToShelfRes() {
        return R.drawable.zx_bg_reader_recommend_to_shelf;
    }

    @Override
    public int getBookEndRes() {
        return R.drawable.zx_ic_book_end;
    }

    @Override
    public int getReadEndRes() {
        return R.drawable.zx_ic_read_end;
    }

    /**
     * Declared final, so subclasses cannot swap the selected radio drawable.
     */
    @Override
    public final Drawable getRadioSelectedDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_bg_reader_menu_setting_radio_sel_day);
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_bg_reader_menu_popup_day);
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
        return ResourceUtils.getDrawable(R.drawable.zx_bg_reader_menu_add_to_bookshelf_day);
    }
}
