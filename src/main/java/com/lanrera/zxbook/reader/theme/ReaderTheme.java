/*
 * Defines what every reader theme provides: one getter per UI slot. Each returns a packed ARGB
 * color where marked @ColorInt, a drawable resource id where marked @DrawableRes, or a ready
 * Drawable. getMode and setMode link a theme back to the ThemeMode constant that owns it.
 */
package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

public interface ReaderTheme {

    int getTitleColor();

    int getTextColor();

    @ColorInt
    int getSubtitleColor();

    @ColorInt
    int getSummaryColor();

    @ColorInt
    int getDisabledColor();

    @ColorInt
    int getThemeColor();

    @ColorInt
    int getLineColor();

    @ColorInt
    int getLightLineColor();

    @ColorInt
    int getPressedColor();

    @ColorInt
    int getProgressFillColor();

    /**
     * Several getters carry no annotation, but in the shown themes they still return colors (as
     * this one does) or resource ids (as getBatteryIconRes does).
     */
    int getHintTextColor();

    int getProgressTrackColor();

    int getMaskColor();

    int getBorderColor();

    int getBoxColor();

    int getBatteryIconRes();

    int getSeekBarProgressRes();

    Drawable getSettingTextDrawable();

    @DrawableRes
    int getDownloadIconRes();

    @DrawableRes
    int getCloseIconRes();

    int getSecondaryTextColor();

    int getTertiaryTextColor();

    int getMutedTextColor();

    int getChapterTitleColor();

    int getContrastColor();

    /**
     * The shown themes return 0 to mean no scene image, so callers must treat 0 as "none" rather
     * than load it.
     */
    @DrawableRes
    int getSceneBackgroundRes();

    int getNextIconRes();
    int getCheckboxIconRes();
    Drawable getRadioSelectedDrawable();

    @ColorInt
    int getCoverTint();

    Drawable getMenuPopupDrawable();

    /**
     * DayTheme and NightTheme return one cached instance on repeated calls, so the returned
     * Drawable is shared between callers.
     */
    Drawable getLeftShadowDrawable();

    Drawable getTopShadowDrawable();

    Drawable getDividerDrawable();

    Drawable getBackgroundDrawable();

    /**
     * Separate from isDarkMode; the shown subclasses override only this one (true for DayTheme and
     * its subclasses, false for NightTheme).
     */
    boolean isLightTheme();

    int getMainThemeColor();

    Drawable getModeIconDrawable();

    String getModeDescription();

    Drawable getBookmarkAddedDrawable();

    Drawable getBookmarkRemovedDrawable();

    Drawable getAddToShelfDrawable();

    @ColorInt
    int getSeparatorColor();

    @DrawableRes
    int getThoughtCountRes();

    @ColorInt
    int getHeaderTextColor();

    @ColorInt
    int getAuthorColor();

    @ColorInt
    int getAnnotationColor();

    @ColorInt
    int getProgressTextColor();

    @ColorInt
    int getAccentTextColor();

    @ColorInt
    int getFooterTextColor();

    @ColorInt
    int getFooterBgColor();

    @ColorInt
    int getButtonTextColor();

    @ColorInt
    int getButtonBgColor();

    @ColorInt
    int getLightTextColor();

    @ColorInt
    int getToastTextColor();

    @ColorInt
    int getHighlightColor();

    @DrawableRes
    int getPreVideoIconRes();

    @DrawableRes
    int getPreVideoArrowRes();

    @ColorInt
    int getFooterColor();

    @DrawableRes
    int getLockIconRes();

    @DrawableRes
    int getFastScrollerRes();

    @DrawableRes
    int getCatalogSortBgRes();

    @DrawableRes
    int getCoverBgRes();

    @ColorInt
    int getCoverMaskColor();

    @DrawableRes
    int getRecommendToShelfRes();

    @DrawableRes
    int getBookEndRes();

    @DrawableRes
    int getReadEndRes();

    /**
     * May be null. ThemeMode's constructor calls setMode on each theme it creates.
     */
    @Nullable
    ThemeMode getMode();

    void setMode(ThemeMode mode);

    int getStatusBarColor();

    int getNavBarColor();

    int getIconColor();

    int getDrawableTint();

    int getSliderColor();

    int getPopupColor();

    int getCoverColor();

    boolean isDarkMode();

    int getBottomAdBgColor();

    int getDefaultCoverTint();
}
