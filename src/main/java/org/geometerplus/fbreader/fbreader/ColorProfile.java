/*
 * Supplies the colours, alphas and resource ids for four reading themes: day, night, retro and eye
 * protection. A caller asks getColorProfile for a theme name, and the profile is built once,
 * cached in a static map under that name, and returned on every later request for the same name.
 * The constructor switches on ThemeType and fills public fields. Some fields are option objects
 * whose keys begin with the theme string; the rest are plain numbers or R ids fixed when the
 * profile is built. names() separately gives the list of selectable scheme names, read once from
 * stored options or defaulting to day and night.
 */
package org.geometerplus.fbreader.fbreader;

import com.meizu.media.ebook.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

/**
 * Holds one theme's values as public mutable fields that callers read directly. In the shown code
 * the constructor is the only writer. A field that a theme case does not assign keeps its Java
 * default of 0, 0.0f or null.
 */
public class ColorProfile {

    /**
     * Theme key strings. Each one is also the enum's toString value, the name matched in
     * getColorProfile, and the prefix of every option key the constructor builds.
     */
    public final static String DAY_THEME = "day_theme";
    public final static String NIGHT_THEME = "night_theme";
    public final static String RETRO_THEME = "retro_theme";
    public final static String EYE_PROTECTION_THEME = "eye_protection_theme";

    /**
     * Ties each theme to its key string. A new theme needs a constant, an enum value, a case in
     * getColorProfile and a case in the constructor. If either case is missing, the theme ends up
     * with day settings.
     */
    public static enum ThemeType {
        DAY(DAY_THEME),
        NIGHT(NIGHT_THEME),
        RETRO(RETRO_THEME),
        EYE_PROTECTION(EYE_PROTECTION_THEME);

        /**
         * The key string returned by toString. The constructor builds every option key from it, so
         * changing it points the options at different stored keys.
         */
        private String value;

        private ThemeType(String value) {
            this.value = value;
        }

        /**
         * Returns the key string rather than the constant name, so ThemeType.NIGHT prints as
         * night_theme. The constructor relies on this when it builds its option keys.
         */
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Scheme names, filled by the first names() call that finds the list empty. Nothing here
     * clears it.
     */
    private final static ArrayList<String> names = new ArrayList<String>();
    /**
     * Maps each requested profile name to its ColorProfile. An entry is added on the first request
     * and is never replaced or removed, so each name always yields the same shared instance.
     */
    private final static HashMap<String,ColorProfile> profiles = new HashMap<String,ColorProfile>();

    /**
     * Returns the scheme names, loading them on demand. The stored count and names are read only
     * while the list is empty. Once a non-empty list exists, later changes to those options are
     * not seen by this method.
     */
    public static List<String> names() {
        // An empty list means nothing has been loaded yet. A negative stored count adds nothing,
        // so the list stays empty and the options are read again on the next call.
        if (names.isEmpty()) {
            // Number of stored schemes, falling back to 0 when none is stored; 0 selects the
            // built-in pair below.
            final int number =
                new ZLIntegerOption("Colors", "NumberOfSchemes", 0).getValue();
            // With no stored count, only day and night are listed. Retro and eye protection are
            // left out of this list even though getColorProfile can build them.
            if (number == 0) {
                names.add(DAY_THEME);
                names.add(NIGHT_THEME);
            } else {
                // Reads Scheme0 up to Scheme(number-1). For example, a count of 3 reads Scheme0,
                // Scheme1 and Scheme2, in that order, and that is the order of the returned list.
                for (int i = 0; i < number; ++i) {
                    // A missing entry yields the empty default, which is added as it is.
                    // getColorProfile would turn such a name into a day profile.
                    names.add(new ZLStringOption("Colors", "Scheme" + i, "").getValue());
                }
            }
        }
        // The wrapper stops callers from adding or removing names, but it is a view of the static
        // list, not a copy.
        return Collections.unmodifiableList(names);
    }

    /**
     * Returns the cached profile for a name, building it on first use. A known theme string
     * selects its ThemeType. Any other name, including an empty one, gets a DAY profile that is
     * still cached under the name given. Two different unknown names therefore yield two separate
     * objects whose options use the same day_theme keys. A null name gets past the map lookup, but
     * the String switch then throws NullPointerException.
     */
    public static ColorProfile getColorProfile(String profileName) {
        ColorProfile profile = profiles.get(profileName);
        if (profile == null) {
            // A switch on a String compares with equals, so the name must match a constant
            // exactly, case included. For example, Night_Theme falls through to the default
            // branch.
            switch (profileName) {
                case NIGHT_THEME:
                    profile = new ColorProfile(ThemeType.NIGHT);
                    break;
                case RETRO_THEME:
                    profile = new ColorProfile(ThemeType.RETRO);
                    break;
                case EYE_PROTECTION_THEME:
                    profile = new ColorProfile(ThemeType.EYE_PROTECTION);
                    break;
                // DAY_THEME itself and every unrecognised name end up here.
                default:
                    profile = new ColorProfile(ThemeType.DAY);
                    break;
            }
            // The profile is cached under the requested name, not the theme. A later call with the
            // same name returns this object and its option fields rather than building new ones.
            profiles.put(profileName, profile);
        }
        return profile;
    }

    /**
     * Set once in the constructor and read back only through getThemeType.
     */
    private ThemeType themeType;

    /**
     * Wallpaper path option in group Colors, key <theme>:Wallpaper. Only retro gives it a
     * non-empty default.
     */
    public ZLStringOption WallpaperOption;

    /**
     * Background colour option. The defaults differ per theme: for example, night uses RGB
     * 32,31,38 and day uses 246,246,248.
     */
    public ZLColorOption BackgroundOption;
    /**
     * Colour drawn behind selected text. SelectionBackgroundAlphaOption,
     * mSelectionDividerLineAlpha and mSelectionTextAlpha go with it.
     */
    public ZLColorOption mSelectionBackgroundColor;

    public ZLColorOption SelectionForegroundOption;

    /**
     * This option, the other two selection alphas and the two handle options use the theme string
     * as the option group and a bare key name. The other options built by the constructor use
     * group Colors with a <theme>: prefix on the key.
     */
    public ZLIntegerOption SelectionBackgroundAlphaOption;

    /**
     * Stored under the key mSelectionDividerLineColor even though it holds an alpha. Renaming that
     * key points the option at a different stored entry.
     */
    public ZLIntegerOption mSelectionDividerLineAlpha;

    /**
     * Colour resource ids for the two ends of the highlight. These are plain ints, so unlike the
     * option fields nothing here reads them from stored settings.
     */
    public int mHighLightStartColor;
    public int mHighLightEndColor;

    public ZLIntegerOption mSelectionTextAlpha;

    /**
     * Integer options whose defaults are drawable resource ids for the left and right selection
     * handles.
     */
    public ZLIntegerOption mSelectionLeftHandleDrawable;
    public ZLIntegerOption mSelectionRightHandleDrawable;

    /**
     * Text and link colour options, with keys <theme>:Highlighting, <theme>:Text,
     * <theme>:Hyperlink and <theme>:VisitedHyperlink.
     */
    public ZLColorOption HighlightingOption;
    public ZLColorOption RegularTextOption;
    public ZLColorOption HyperlinkTextOption;
    public ZLColorOption VisitedHyperlinkTextOption;

    /**
     * Footer fill colour: 85,85,85 at night and 170,170,170 in the other three themes.
     */
    public ZLColorOption FooterFillOption;

    /**
     * Alpha options for title, regular and secondary text, keyed with the spelling TextAlpah.
     * Night lowers them to 179, 122 and 38, while retro, eye protection and day use 255, 255 and
     * 122.
     */
    public ZLIntegerOption RegularTextAlphaOptionTitle;
    public ZLIntegerOption RegularTextAlphaOptionRegular;
    public ZLIntegerOption RegularTextAlphaOptionSecondly;
    public ZLIntegerOption TipsTextAlphaOption;

    /**
     * Stored under the key <theme>:lineColor although it holds an alpha. The colour itself is
     * LineColorOption, under <theme>:LineColor.
     */
    public ZLIntegerOption LineAlphaOption;
    public ZLColorOption LineColorOption;
    public ZLIntegerOption IconAlphaOption;

    /*reading_theme begin*/
    public float mPrimaryAlpha;
    /**
     * Float alphas on a 0 to 1 scale, together with mPrimaryAlpha above. Night dims primary and
     * light primary to 0.4 and 0.6, while the other three themes keep both at 1.0.
     */
    public float mLightPrimaryAlpha;
    public float mSecondaryAlpha;
    /**
     * Menu icon ids from here down to mFontIncreaseButtonDrawable. Night uses _night drawables and
     * the other three themes share the _default ones. The exceptions are mTtsMenuDrawable, which
     * is the speaker icon in every theme, and mDownloadButtonTextColor, which is a colour id.
     */
    public int mAddToBookShellMenuDrawable;
    public int mMoreMenuDrawable;
    public int mReflowMenuDrawable;
    public int mWriteThoughtMenuDrawable;
    public int mTtsMenuDrawable;
    public int mDownloadButtonTextColor;
    public int mDownloadButtonDrawable;
    public int mCategoryMenuDrawable;
    public int mProgressMenuDrawable;
    public int mDisplayMenuDrawable;
    public int mFontDecreaseButtonDrawable;
    public int mFontIncreaseButtonDrawable;
    public int mMenuTextColor;
    public int mBackButtonDrawable;
    public int mRevokeJumpDrawable;
    public int mRevokeJumpNotAvailableDrawable;
    public int mPopUpDialogBackgroundDrawable;
    public int mPopMoreDialogBackgroundDrawable;
    public int mDialogBackground;
    public int mFontSliderThumbDrawable;
    public int mFontSliderBackgroundColor;
    public int mSwitchTrackDrawable;
    public int mSeekBarDrawableOn;
    public int mSeekBarDrawableOff;
    public int mSeekBarThumbDrawable;
    /**
     * Integer alpha for header and footer text: 102 at night and 153 in the other themes. 102 is
     * 40% of 255, the same fraction as night's float mHeaderTextAlpha of 0.4.
     */
    public int mHeaderFooterTextAlpha;
    public int mPopUpDialogBackgroundColor;
    public int mBookMarkDrawable;
    public int mBookMarkAlpha;
    /**
     * Float alpha for the header: 0.4 at night and 0.5 in the other three themes.
     */
    public float mHeaderTextAlpha;
    public int mBookNotePanelBackGround;
    public int mEndMessageTextAlpha;
    public int mEndTipTextAlpha;
    /**
     * Option-backed colours for the tip, deposit and auto-buy texts. The two red defaults,
     * 223,43,24 for AutoBuyDutCloseText and 211,58,42 for DepositTipsText, are the same in all
     * four themes.
     */
    public ZLColorOption mZLTextViewTextColor;
    public ZLColorOption mAutoBuyTextColor;
    public ZLColorOption mZLAutoBuyDutCloseTipsColor;
    public ZLColorOption mZLDepositTextColor;
    /**
     * Plain alpha numbers paired with the colour options around them. Night uses lower values; for
     * example, mZLTextViewTextAlpha is 85 at night, 153 for day and 255 for retro and eye
     * protection.
     */
    public int mZLAutoBuyDutCloseTextAlpha;
    public int mZLTextViewTextAlpha;
    public int mZLTextViewImageAlpha;
    public int mZLTextViewEndImageAlpha;
    public int mZLTextViewLineAlpha;
    /**
     * Uses the same key, <theme>:LineColor, as LineColorOption, and each theme gives both fields
     * the same default, so they refer to one stored entry.
     */
    public ZLColorOption mZLTextViewLineColor;
    public int mBuyChapterNameTextAlpha;
    public int mBuyContentTextAlpha;
    public int mAutoBuyTextAlpha;
    public int mLoadingDrawable;
    public int mNetworkExceptionDrawable;
    public int mNetworkNotAvailableDrawable;
    public int mBookOffShelfDrawable;
    public int mAutoBuyCheckedDrawable;
    public int mAutoBuyUnCheckedDrawable;
    /**
     * Named as colours, but retro fills these two with drawable ids, while night, eye protection
     * and day put colour ids here.
     */
    public int mPopBottomBackGroundColor;
    public int mPopTopBackGroundColor;
    public int mBrightnessIconSmallDrawable;
    public int mBrightnessIconLargeDrawable;
    public int mFontFamilyBackground;

    /**
     * Retro also stores a drawable id here, R.drawable.retro. Night, eye protection and day store
     * colour ids.
     */
    public int mCDBackgroundColor;
    public int mBuyDialogBackgroundDrawable;
    public int mBuyDialogRMBIconDrawable;
    /**
     * Discount alphas: 0.2 and 0.45 at night, and 0.4 and 1.0 in the other three themes.
     */
    public float mBuyDialogDiscountTipsAlpha;
    public float mBuyDialogDiscountAlpha;

    public float mBackButtonAlpha;
    public int mContentDividerColor;
    public int mPrimaryTextColor;
    /**
     * In retro, eye protection and day this is the same id as mPrimaryTextColor. Only night gives
     * it a separate id, text_color_white_45.
     */
    public int mPrimaryTextColorWithAlpha;
    public int mHighLightColor;
    public int mChapterLockDrawable;
    public int mFastScrollerDrawable;
    /**
     * Float text alphas for tabs, titles and chapter rows. The constructor also copies
     * mUnPayChapterTextAlpha into mUnDownloadChapterTextAlpha.
     */
    public float mUnActiveTabTextAlpha;
    public float mActiveTabTextAlpha;
    public float mSecondlyTextAlpha;
    public float mRegularTextTextAlpha;
    public float mTitleTextAlpha;
    public float mRegularChapterTextAlpha;
    public float mUnPayChapterTextAlpha;

    public int mBookNoteOriginalDrawable;
    public int mBookNoteNoteBackgroundDrawable;
    public int mBookNoteOriginalTextColor;
    public int mBookNoteSecondlyTextColor;
    public int mBookNotePrimaryTextColor;
    public int mBookNoteChapterTextColor;
    public int mBookMarkDividerDrawable;
    public int mBookMarkGroupDividerColor;
    public int mArrowUpDrawable;
    public int mArrowDownDrawable;
    public int mCheckBoxDrawable;
    public int mDownloadCheckBoxDrawable;
    public float mCheckBoxAlpha;
    /**
     * Derived in the constructor: it is copied from mUnPayChapterTextAlpha, and mLockIconAlpha
     * below is copied from mIconAlpha, each after its source has been set.
     */
    public float mUnDownloadChapterTextAlpha;
    public float mLockIconAlpha;
    /**
     * Copied from mBookMarkDividerDrawable in each theme case.
     */
    public int mContentDividerDrawable;
    /**
     * Copied from mPrimaryTextColorWithAlpha in each theme case.
     */
    public int mSelectAllDisableTextColor;
    public int mVolumnIconDrawable;

    public int mPositiveButtonBackground;
    public int mCancelButtonBackground;
    /**
     * In retro, eye protection and day this is a colour id from the fully qualified second R
     * class. Night uses text_color_white_60 from the imported R.
     */
    public int mCancelButtonTextColor;
    public float mIconAlpha;

    /**
     * Battery alpha number, paired with the mBatteryColor option: 77 at night, 102 for retro and
     * eye protection, and 153 for day.
     */
    public int mBatteryAlpha;
    public ZLColorOption mBatteryColor;
    public ZLColorOption mZLTextViewErrorTipColor;
    /**
     * Error tip alpha: 77 at night and 102 in the other three themes.
     */
    public int mZLTextViewErrorTipAlpha;
    public int mBookNoteCountDefaultDrawable;
    public int mBookNoteCountHighLightDrawable;
    public int mTrophyDrawable;
    public int mAddCommentButtonDrawable;
    /*reading_theme end*/

    public ColorProfile(ThemeType themeType) {
        // Builds every option and value for one theme. Each case assigns its own fields and shares
        // nothing with the other cases. A field added to the class must therefore be assigned in
        // all four cases, or it keeps its Java default in the themes that skip it.
        this.themeType = themeType;
        // For example, NIGHT gives night_theme, so the background option below gets the key
        // night_theme:Background in group Colors.
        String themeValue = themeType.toString();
        // Every case ends in break. Without one, the next case would run and overwrite this
        // theme's values.
        switch (themeType) {
            case NIGHT:
                // Night defaults to an empty wallpaper path under the key night_theme:Wallpaper.
                WallpaperOption = new ZLStringOption("Colors", themeValue + ":Wallpaper", "");
                // createColorOption turns this into group Colors, key night_theme:Background, with
                // default ZLColor(32,31,38).
                BackgroundOption = createColorOption(themeValue, "Background", 32, 31, 38);

                // Each theme gives its three selection alphas (background, divider and text) one
                // shared default: 50 here, 54 for retro, 38 for eye protection and 25 for day.
                SelectionBackgroundAlphaOption = new ZLIntegerOption(themeValue, "SelectionBackgroundAlpha", 50);
                mSelectionBackgroundColor = createColorOption(themeValue, "SelectionBackground", 63, 134, 202);
                SelectionForegroundOption = createColorOption(themeValue, "SelectionForeground", 255, 255, 220);

                // The highlight ends are colour ids, not options, so they come straight from
                // resources.
                mHighLightStartColor = R.color.theme_night_highlight_start_color;
                mHighLightEndColor = R.color.theme_night_highlight_end_color;
                mSelectionDividerLineAlpha = new ZLIntegerOption(themeValue, "mSelectionDividerLineColor", 50);
                mSelectionTextAlpha = new ZLIntegerOption(themeValue, "mSelectionTextAlpha", 50);
                // Handle drawables held as integer options. The left handle uses the plain night
                // drawable and the right one uses a night_seagreen variant.
                mSelectionLeftHandleDrawable = new ZLIntegerOption(themeValue, "SelectionLeftHandle", R.drawable.text_select_handle_left_color_night);
                mSelectionRightHandleDrawable = new ZLIntegerOption(themeValue, "SelectionRightHandle", R.drawable.text_select_handle_right_color_night_seagreen);
                HighlightingOption = createColorOption(themeValue, "Highlighting", 62, 110, 156);
                // White text. Night dims text through the alpha options below rather than through
                // this colour.
                RegularTextOption = createColorOption(themeValue, "Text", 255, 255, 255);
                HyperlinkTextOption = createColorOption(themeValue, "Hyperlink", 60, 142, 224);
                VisitedHyperlinkTextOption = createColorOption(themeValue, "VisitedHyperlink", 200, 139, 255);
                FooterFillOption = createColorOption(themeValue, "FooterFillOption", 85, 85, 85);

                // 179, 122 and 38 are about 70%, 48% and 15% of 255, which gives title, regular
                // and secondary text decreasing opacity.
                RegularTextAlphaOptionTitle = new ZLIntegerOption("Colors", themeValue + ":TextAlpahTitle", 179);
                RegularTextAlphaOptionRegular = new ZLIntegerOption("Colors", themeValue + ":TextAlpahRegular", 122);
                RegularTextAlphaOptionSecondly = new ZLIntegerOption("Colors", themeValue + ":TextAlpahsecondly", 38);
                TipsTextAlphaOption = new ZLIntegerOption("Colors", themeValue + ":TipsTextAlpha", 75);

                // 25 is about 10% of 255. Retro, eye protection and day use 38, about 15%.
                LineAlphaOption = new ZLIntegerOption("Colors", themeValue + ":lineColor", 25);
                LineColorOption = createColorOption(themeValue, "LineColor", 255, 255, 255);
                // 153 is 60% of 255. The other three themes use 255, full opacity.
                IconAlphaOption = new ZLIntegerOption("Colors", themeValue + ":iconAlpha", 153);

                /*reading_theme begin*/
                mPrimaryAlpha = 0.4f;
                // Night float alphas: light primary 0.6 and secondary 0.3 here, with primary 0.4
                // just above. Secondary is 0.3 in all four themes.
                mLightPrimaryAlpha = 0.6f;
                mSecondaryAlpha = 0.3f;
                mAddToBookShellMenuDrawable = R.drawable.ic_add_to_bookshelf_night;
                mMoreMenuDrawable = R.drawable.ic_more_night;
                mReflowMenuDrawable = R.drawable.ic_reflow_night;
                mWriteThoughtMenuDrawable = R.drawable.ic_write_thought_night;
                // The speaker drawable is the same in all four themes, and so is
                // mVolumnIconDrawable.
                mTtsMenuDrawable = R.drawable.bottombar_ic_speaker;
                mDownloadButtonTextColor = R.color.text_color_white_100;
                mDownloadButtonDrawable = R.drawable.ic_download_night;
                mCategoryMenuDrawable = R.drawable.ic_catalog_night;
                mProgressMenuDrawable = R.drawable.ic_progress_night;
                mDisplayMenuDrawable = R.drawable.ic_textsize_night;
                mFontDecreaseButtonDrawable = R.drawable.ic_size_des_night;
                mFontIncreaseButtonDrawable = R.drawable.ic_size_ins_night;
                mMenuTextColor = R.color.text_color_white_100;
                mBackButtonDrawable = R.drawable.ic_back_night_30;
                mRevokeJumpDrawable = R.drawable.ic_revoke_jump_night;
                mRevokeJumpNotAvailableDrawable = R.drawable.ic_revoke_jump_not_available_night;
                mPopUpDialogBackgroundDrawable = R.drawable.ic_popup_backbackground_night;
                mPopMoreDialogBackgroundDrawable = R.drawable.ic_pop_more_background_night;
                mDialogBackground = R.drawable.dialog_backgrount_night;
                mFontSliderThumbDrawable = R.drawable.ic_seek_bar_thumb_night;
                mFontSliderBackgroundColor = R.color.theme_night_slider_background;
                mSwitchTrackDrawable = R.drawable.mz_switch_anim_track_theme_night;
                mSeekBarDrawableOn = R.drawable.brightness_seekbar_background_on_night;
                mSeekBarDrawableOff = R.drawable.brightness_seekbar_background_off_night;
                mSeekBarThumbDrawable = R.drawable.reading_scrubber_control_selector_color_night;
                mHeaderFooterTextAlpha = 102;
                mHeaderTextAlpha = 0.4f;
                mPopUpDialogBackgroundColor = R.color.theme_night_popup_dialog_background_color;
                mBookMarkDrawable = R.drawable.ic_bookmark_night;
                mBookMarkAlpha = 153;
                mBookNotePanelBackGround = R.drawable.ic_pop_more_background_night;
                mEndMessageTextAlpha = 77;
                mEndTipTextAlpha = 102;
                // TipsText defaults to white at night. The other themes use dark tones: 58,56,47
                // for retro, 54,61,55 for eye protection and black for day.
                mZLTextViewTextColor = createColorOption(themeValue, "TipsText", 255, 255, 255);
                mAutoBuyTextColor = createColorOption(themeValue, "DepositText", 255, 255, 255);
                mZLAutoBuyDutCloseTipsColor = createColorOption(themeValue, "AutoBuyDutCloseText", 223, 43, 24);
                mZLDepositTextColor = createColorOption(themeValue, "DepositTipsText", 211, 58, 42);
                mZLAutoBuyDutCloseTextAlpha = 102;
                mZLTextViewTextAlpha = 85;
                mZLTextViewImageAlpha = 85;
                // End image alpha 183 is about 72% of 255, well above the 85 (about 33%) used here
                // for text and images.
                mZLTextViewEndImageAlpha = 183;
                mZLTextViewLineAlpha = 13;
                // Same key and default as LineColorOption above, so both fields refer to one
                // stored entry.
                mZLTextViewLineColor = createColorOption(themeValue, "LineColor", 255, 255, 255);
                mBuyChapterNameTextAlpha = 112;
                mBuyContentTextAlpha = 255;
                mAutoBuyTextAlpha = 50;
                mLoadingDrawable = R.drawable.ic_reading_loading;
                mNetworkExceptionDrawable = R.drawable.network_exception_night;
                mNetworkNotAvailableDrawable = R.drawable.netword_not_available_night;
                mBookOffShelfDrawable = R.drawable.book_offshelf_night;
                mAutoBuyCheckedDrawable = R.drawable.auto_buy_check_button_square_on_color_night;
                mAutoBuyUnCheckedDrawable = R.drawable.auto_buy_check_button_square_off_color_night;
                mPopBottomBackGroundColor = R.color.theme_night_background_color;
                mPopTopBackGroundColor = R.color.theme_night_background_color;
                mBrightnessIconSmallDrawable = R.drawable.ic_brightness_small_night;
                mBrightnessIconLargeDrawable = R.drawable.ic_brightness_large_night;
                mFontFamilyBackground = R.drawable.font_family_night_radio_button_background;
                mCDBackgroundColor = R.color.theme_night_background_color;
                mBuyDialogBackgroundDrawable = R.drawable.buy_dialog_background_night;
                mBuyDialogRMBIconDrawable = R.drawable.ic_buy_rmb_icon_night;
                mBuyDialogDiscountTipsAlpha = 0.2f;
                mBuyDialogDiscountAlpha = 0.45f;
                mBackButtonAlpha = 0.6f;
                mContentDividerColor = R.color.text_color_white_4;
                // Platform colour id from android.R, not from this app's R.
                mPrimaryTextColor = android.R.color.white;
                mPrimaryTextColorWithAlpha = R.color.text_color_white_45;
                mHighLightColor = R.color.reading_highlight_color_night;
                mChapterLockDrawable = R.drawable.ic_lock_night;
                mFastScrollerDrawable = R.drawable.ic_fastscroller_night;
                mUnActiveTabTextAlpha = 0.6f;
                mActiveTabTextAlpha = 0.8f;
                mSecondlyTextAlpha = 0.4f;
                mRegularTextTextAlpha = 0.6f;
                mTitleTextAlpha = 0.4f;
                mRegularChapterTextAlpha = 0.45f;
                mUnPayChapterTextAlpha = 0.3f;

                mBookNoteOriginalDrawable = R.drawable.ic_booknote_original_night;
                mBookNoteNoteBackgroundDrawable = R.drawable.ic_book_note_note_background_night;
                mBookNoteOriginalTextColor = R.color.theme_night_book_note_primary_text_color;
                mBookNoteSecondlyTextColor = R.color.theme_night_book_note_secondly_text_color;
                mBookNotePrimaryTextColor = R.color.theme_night_book_note_primary_text_color;
                mBookNoteChapterTextColor = R.color.theme_night_book_note_chapter_text_color;
                mBookMarkDividerDrawable = R.drawable.line_space_night;
                mBookMarkGroupDividerColor = R.color.text_color_white_15;
                mArrowUpDrawable = R.drawable.ic_arrow_up_night;
                mArrowDownDrawable = R.drawable.ic_arrow_down_night;
                mCheckBoxDrawable = R.drawable.auto_buy_checkbox_background_night;
                mDownloadCheckBoxDrawable = R.drawable.download_list_checkbox_background_night;
                mCheckBoxAlpha = 0.6f;

                mPositiveButtonBackground = R.drawable.reading_stateful_button_positive_night;
                mCancelButtonBackground = R.drawable.reading_stateful_button_cancel_night;
                mCancelButtonTextColor = R.color.text_color_white_60;
                mIconAlpha = 0.3f;
                // Derived values must come after their sources. These four copy fields assigned
                // earlier in this case; placed before those assignments, they would copy 0 or 0.0f
                // instead. Here mUnDownloadChapterTextAlpha becomes 0.3 and mLockIconAlpha becomes
                // 0.3.
                mUnDownloadChapterTextAlpha = mUnPayChapterTextAlpha;
                mLockIconAlpha = mIconAlpha;
                mContentDividerDrawable = mBookMarkDividerDrawable;
                mSelectAllDisableTextColor = mPrimaryTextColorWithAlpha;
                mVolumnIconDrawable = R.drawable.bottombar_ic_speaker;
                mBatteryAlpha = 77;
                // White battery at night; retro, eye protection and day use black.
                mBatteryColor = createColorOption(themeValue, "Battery", 255, 255, 255);
                mZLTextViewErrorTipColor = createColorOption(themeValue, "ErrorTipColor", 255, 255, 255);
                mZLTextViewErrorTipAlpha = 77;
                mBookNoteCountDefaultDrawable = R.drawable.ic_booknote_count_default_night;
                mBookNoteCountHighLightDrawable = R.drawable.ic_booknote_count_highlight_night;
                mTrophyDrawable = R.drawable.ic_trophy_night;
                mAddCommentButtonDrawable = R.drawable.ic_add_comment_night;
                /*reading_theme end*/
                break;
            // Retro is the only theme with a non-empty wallpaper default and the only one that
            // reads the screen density.
            case RETRO:
                if (themeValue.equals(RETRO_THEME)) {
                    // very dense screens get the larger wallpaper
                    if (ZLibrary.Instance().getDensity() >= 4.0f) {
                        // Density is read once, when the profile is built. Because getColorProfile
                        // caches the profile, this default stays fixed after that. A density of
                        // exactly 4.0 takes the high-density file.
                        WallpaperOption = new ZLStringOption("Colors", themeValue + ":Wallpaper", "wallpapers/retro_high_destiny.png");
                    } else {
                        WallpaperOption = new ZLStringOption("Colors", themeValue + ":Wallpaper", "wallpapers/retro.png");
                    }
                }
                // Retro background default RGB 236,228,201, under the key retro_theme:Background.
                BackgroundOption = createColorOption(themeValue, "Background", 236, 228, 201);
                SelectionBackgroundAlphaOption = new ZLIntegerOption(themeValue, "SelectionBackgroundAlpha", 54);
                mSelectionBackgroundColor = createColorOption(themeValue, "SelectionBackground", 213, 164, 47);
                SelectionForegroundOption = createColorOption(themeValue, "SelectionForeground", 0, 0, 0);
                mHighLightStartColor = R.color.theme_retro_highlight_start_color;
                mHighLightEndColor = R.color.theme_retro_highlight_end_color;
                mSelectionDividerLineAlpha = new ZLIntegerOption(themeValue, "mSelectionDividerLineColor", 54);
                mSelectionTextAlpha = new ZLIntegerOption(themeValue, "mSelectionTextAlpha", 54);
                mSelectionLeftHandleDrawable = new ZLIntegerOption(themeValue, "SelectionLeftHandle", R.drawable.text_select_handle_left_color_retro);
                mSelectionRightHandleDrawable = new ZLIntegerOption(themeValue, "SelectionRightHandle", R.drawable.text_select_handle_right_color_retro);
                HighlightingOption = createColorOption(themeValue, "Highlighting", 210, 152, 39);
                RegularTextOption = createColorOption(themeValue, "Text", 58, 56, 47);
                HyperlinkTextOption = createColorOption(themeValue, "Hyperlink", 139, 98, 47);
                VisitedHyperlinkTextOption = createColorOption(themeValue, "VisitedHyperlink", 139, 98, 47);
                FooterFillOption = createColorOption(themeValue, "FooterFillOption", 170, 170, 170);
                // Retro keeps title and regular text fully opaque at 255 and secondary text at
                // 122, about 48% of 255.
                RegularTextAlphaOptionTitle = new ZLIntegerOption("Colors", themeValue + ":TextAlpahTitle", 255);
                RegularTextAlphaOptionRegular = new ZLIntegerOption("Colors", themeValue + ":TextAlpahRegular", 255);
                RegularTextAlphaOptionSecondly = new ZLIntegerOption("Colors", themeValue + ":TextAlpahsecondly", 122);
                TipsTextAlphaOption = new ZLIntegerOption("Colors", themeValue + ":TipsTextAlpha", 255);
                LineAlphaOption = new ZLIntegerOption("Colors", themeValue +":lineColor", 38);
                LineColorOption = createColorOption(themeValue, "LineColor", 0, 0, 0);
                IconAlphaOption = new ZLIntegerOption("Colors", themeValue + ":iconAlpha", 255);

                /*reading_theme begin*/
                mPrimaryAlpha = 1.0f;
                // Retro keeps primary and light primary at 1.0, unlike night's 0.4 and 0.6.
                mLightPrimaryAlpha = 1.0f;
                mSecondaryAlpha = 0.3f;
                mAddToBookShellMenuDrawable = R.drawable.ic_add_to_bookshelf_default;
                mMoreMenuDrawable = R.drawable.ic_more_default;
                mWriteThoughtMenuDrawable = R.drawable.ic_write_thought_default;
                mTtsMenuDrawable = R.drawable.bottombar_ic_speaker;
                mReflowMenuDrawable = R.drawable.ic_reflow_default;
                mDownloadButtonTextColor = R.color.theme_retro_regular_text_color;
                mDownloadButtonDrawable = R.drawable.ic_download_default;
                mCategoryMenuDrawable = R.drawable.ic_catalog_default;
                mProgressMenuDrawable = R.drawable.ic_progress_default;
                mDisplayMenuDrawable = R.drawable.ic_textsize_default;
                mFontDecreaseButtonDrawable = R.drawable.ic_size_des_default;
                mFontIncreaseButtonDrawable = R.drawable.ic_size_ins_default;
                mMenuTextColor = R.color.theme_retro_regular_text_color;
                mBackButtonDrawable = R.drawable.ic_back_default;
                mRevokeJumpDrawable = R.drawable.ic_revoke_jump_retro;
                mRevokeJumpNotAvailableDrawable = R.drawable.ic_revoke_jump_not_available_retro;
                mPopUpDialogBackgroundDrawable = R.drawable.ic_popup_backbackground_retro;
                mPopMoreDialogBackgroundDrawable = R.drawable.ic_pop_more_background_retro;
                mDialogBackground = R.drawable.dialog_backgrount_retro;
                mFontSliderThumbDrawable = R.drawable.ic_mz_scrubber_control_normal_retro;
                mFontSliderBackgroundColor = R.color.theme_retro_slider_background;
                mSwitchTrackDrawable = R.drawable.mz_switch_anim_track_theme_retro;
                mSeekBarDrawableOn = R.drawable.brightness_seekbar_background_on_retro;
                mSeekBarDrawableOff = R.drawable.brightness_seekbar_background_off;
                mSeekBarThumbDrawable = R.drawable.reading_scrubber_control_selector_color_retro;
                mHeaderFooterTextAlpha = 153;
                mPopUpDialogBackgroundColor = R.color.theme_retro_popup_dialog_background_color;
                mBookMarkDrawable = R.drawable.ic_bookmark_retro;
                mBookMarkAlpha = 255;
                mBookNotePanelBackGround = R.drawable.ic_pop_more_background_retro;
                mHeaderTextAlpha = 0.5f;
                mEndMessageTextAlpha = 102;
                mEndTipTextAlpha = 255;
                mZLTextViewTextColor = createColorOption(themeValue, "TipsText", 58, 56, 47);
                mAutoBuyTextColor = createColorOption(themeValue, "DepositText", 0, 0, 0);
                mZLAutoBuyDutCloseTipsColor = createColorOption(themeValue, "AutoBuyDutCloseText", 223, 43, 24);
                mZLDepositTextColor = createColorOption(themeValue, "DepositTipsText", 211, 58, 42);
                mZLAutoBuyDutCloseTextAlpha = 255;
                mZLTextViewTextAlpha = 255;
                mZLTextViewImageAlpha = 255;
                mZLTextViewEndImageAlpha = 255;
                mZLTextViewLineAlpha = 13;
                mZLTextViewLineColor = createColorOption(themeValue, "LineColor", 0, 0, 0);
                mBuyChapterNameTextAlpha = 255;
                mBuyContentTextAlpha = 255;
                mAutoBuyTextAlpha = 102;
                mLoadingDrawable = R.drawable.ic_reading_loading_retro;
                mNetworkExceptionDrawable = R.drawable.network_exception;
                mNetworkNotAvailableDrawable = R.drawable.no_network;
                mBookOffShelfDrawable = R.drawable.book_off_shelf;
                mAutoBuyCheckedDrawable = R.drawable.auto_buy_check_button_square_on_color_retro;
                mAutoBuyUnCheckedDrawable = R.drawable.auto_buy_check_button_square_off_color_retro;
                // Drawable ids for retro's bottom and top popup backgrounds, stored in fields
                // named as colours.
                mPopBottomBackGroundColor = R.drawable.ic_pop_bottom_background_retro;
                mPopTopBackGroundColor = R.drawable.ic_pop_top_background_retro;
                mBrightnessIconSmallDrawable = R.drawable.ic_brightness_small_default;
                mBrightnessIconLargeDrawable = R.drawable.ic_brightness_large_default;
                mFontFamilyBackground = R.drawable.font_family_retro_radio_button_background;
                // Another drawable id in a field named as a colour.
                mCDBackgroundColor = R.drawable.retro;
                mBuyDialogBackgroundDrawable = R.drawable.buy_dialog_background_retro;
                mBuyDialogRMBIconDrawable = R.drawable.ic_buy_rmb_icon_retro;
                mBuyDialogDiscountTipsAlpha = 0.4f;
                mBuyDialogDiscountAlpha = 1.0f;
                mBackButtonAlpha = 1.0f;
                mContentDividerColor = R.color.text_color_black_10;
                mPrimaryTextColor = R.color.theme_retro_regular_text_color;
                // Same id as mPrimaryTextColor, so mSelectAllDisableTextColor, copied from this
                // field further down, is the full regular text colour in retro.
                mPrimaryTextColorWithAlpha = R.color.theme_retro_regular_text_color;
                mHighLightColor = R.color.reading_retro_highlight_color;
                // Retro reuses the day lock icon, as do eye protection and day. Only night has its
                // own.
                mChapterLockDrawable = R.drawable.ic_lock_day;
                mFastScrollerDrawable = R.drawable.ic_fastscroller_retro;
                mUnActiveTabTextAlpha = 0.8f;
                mActiveTabTextAlpha = 1.0f;
                mSecondlyTextAlpha = 0.4f;
                mRegularTextTextAlpha = 1.0f;
                mTitleTextAlpha = 1.0f;
                mRegularChapterTextAlpha = 1.0f;
                mUnPayChapterTextAlpha = 0.6f;

                mBookNoteOriginalDrawable = R.drawable.ic_booknote_original_retro;
                mBookNoteNoteBackgroundDrawable = R.drawable.ic_book_note_note_background_retro;
                mBookNoteOriginalTextColor = R.color.theme_retro_book_note_primary_text_color;
                mBookNoteSecondlyTextColor = R.color.theme_retro_book_note_secondly_text_color;
                mBookNotePrimaryTextColor = R.color.theme_retro_book_note_primary_text_color;
                mBookNoteChapterTextColor = R.color.theme_retro_book_note_chapter_text_color;
                mBookMarkDividerDrawable = R.drawable.line_space;
                mBookMarkGroupDividerColor = R.color.text_color_black_8;
                mArrowUpDrawable = R.drawable.ic_arrow_up_retro;
                mArrowDownDrawable = R.drawable.ic_arrow_down_retro;
                mCheckBoxDrawable = R.drawable.auto_buy_checkbox_background_retro;
                mDownloadCheckBoxDrawable = R.drawable.download_list_checkbox_background_retro;
                mCheckBoxAlpha = 1.0f;

                mPositiveButtonBackground = R.drawable.reading_stateful_button_positive_retro;
                mCancelButtonBackground = R.drawable.reading_stateful_button_cancel_retro;
                // Fully qualified R from another package; the imported R is this app's own.
                mCancelButtonTextColor = com.meizu.open.pay.R.color.white;
                mIconAlpha = 0.6f;
                // These copies come after mUnPayChapterTextAlpha (0.6) and mIconAlpha (0.6) are
                // set, so both derived alphas are 0.6 here.
                mUnDownloadChapterTextAlpha = mUnPayChapterTextAlpha;
                mLockIconAlpha = mIconAlpha;
                mContentDividerDrawable = mBookMarkDividerDrawable;
                mSelectAllDisableTextColor = mPrimaryTextColorWithAlpha;
                mVolumnIconDrawable = R.drawable.bottombar_ic_speaker;
                mBatteryAlpha = 102;
                mBatteryColor = createColorOption(themeValue, "Battery", 0, 0, 0);
                mZLTextViewErrorTipColor = createColorOption(themeValue, "ErrorTipColor", 0, 0, 0);
                mZLTextViewErrorTipAlpha = 102;
                // Retro and eye protection reuse the day drawable for the default booknote count,
                // but each has its own highlighted variant.
                mBookNoteCountDefaultDrawable = R.drawable.ic_booknote_count_default_day;
                mBookNoteCountHighLightDrawable = R.drawable.ic_booknote_count_highlight_retro;
                mTrophyDrawable = R.drawable.ic_trophy_retro;
                mAddCommentButtonDrawable = R.drawable.ic_add_comment_retro;
                /*reading_theme end*/
                break;
            case EYE_PROTECTION:
                // Empty wallpaper default, as in night and day.
                WallpaperOption = new ZLStringOption("Colors", themeValue + ":Wallpaper", "");
                // Eye protection background default RGB 197,220,204, with selection colour
                // 117,199,143 below at alpha 38.
                BackgroundOption = createColorOption(themeValue, "Background", 197, 220, 204);
                mSelectionBackgroundColor = createColorOption(themeValue, "SelectionBackground", 117, 199, 143);
                SelectionBackgroundAlphaOption = new ZLIntegerOption(themeValue, "SelectionBackgroundAlpha", 38);
                SelectionForegroundOption = createColorOption(themeValue, "SelectionForeground", 0, 0, 0);

                mHighLightStartColor = R.color.theme_ep_highlight_start_color;
                mHighLightEndColor = R.color.theme_ep_highlight_end_color;
                mSelectionDividerLineAlpha = new ZLIntegerOption(themeValue, "mSelectionDividerLineColor", 38);
                mSelectionTextAlpha = new ZLIntegerOption(themeValue, "mSelectionTextAlpha", 38);
                mSelectionLeftHandleDrawable = new ZLIntegerOption(themeValue, "SelectionLeftHandle", R.drawable.text_select_handle_left_color_ep);
                mSelectionRightHandleDrawable = new ZLIntegerOption(themeValue, "SelectionRightHandle", R.drawable.text_select_handle_right_color_ep);
                HighlightingOption = createColorOption(themeValue, "Highlighting", 110, 166, 128);
                // Dark green text, 33,51,40, with matching hyperlink and visited hyperlink colours
                // of 98,129,110.
                RegularTextOption = createColorOption(themeValue, "Text", 33, 51, 40);
                HyperlinkTextOption = createColorOption(themeValue, "Hyperlink", 98, 129, 110);
                VisitedHyperlinkTextOption = createColorOption(themeValue, "VisitedHyperlink", 98, 129, 110);
                FooterFillOption = createColorOption(themeValue, "FooterFillOption", 170, 170, 170);
                RegularTextAlphaOptionTitle = new ZLIntegerOption("Colors", themeValue + ":TextAlpahTitle", 255);
                RegularTextAlphaOptionRegular = new ZLIntegerOption("Colors", themeValue + ":TextAlpahRegular", 255);
                RegularTextAlphaOptionSecondly = new ZLIntegerOption("Colors", themeValue + ":TextAlpahsecondly", 122);
                TipsTextAlphaOption = new ZLIntegerOption("Colors", themeValue + ":TipsTextAlpha", 255);
                LineAlphaOption = new ZLIntegerOption("Colors", themeValue + ":lineColor", 38);
                LineColorOption = createColorOption(themeValue, "LineColor", 0, 0, 0);
                IconAlphaOption = new ZLIntegerOption("Colors", themeValue + ":iconAlpha", 255);

                /*reading_theme begin*/
                mPrimaryAlpha = 1.0f;
                mLightPrimaryAlpha = 1.0f;
                mSecondaryAlpha = 0.3f;
                mAddToBookShellMenuDrawable = R.drawable.ic_add_to_bookshelf_default;
                mMoreMenuDrawable = R.drawable.ic_more_default;
                mWriteThoughtMenuDrawable = R.drawable.ic_write_thought_default;
                mTtsMenuDrawable = R.drawable.bottombar_ic_speaker;
                mReflowMenuDrawable = R.drawable.ic_reflow_default;
                mDownloadButtonTextColor = R.color.theme_ep_regular_text_color;
                mDownloadButtonDrawable = R.drawable.ic_download_default;
                mCategoryMenuDrawable = R.drawable.ic_catalog_default;
                mProgressMenuDrawable = R.drawable.ic_progress_default;
                mDisplayMenuDrawable = R.drawable.ic_textsize_default;
                mFontDecreaseButtonDrawable = R.drawable.ic_size_des_default;
                mFontIncreaseButtonDrawable = R.drawable.ic_size_ins_default;
                mMenuTextColor = R.color.theme_ep_regular_text_color;
                mBackButtonDrawable = R.drawable.ic_back_default;
                mRevokeJumpDrawable = R.drawable.ic_revoke_jump_ep;
                mRevokeJumpNotAvailableDrawable = R.drawable.ic_revoke_jump_not_available_ep;
                mPopUpDialogBackgroundDrawable = R.drawable.ic_popup_backbackground_ep;
                mPopMoreDialogBackgroundDrawable = R.drawable.ic_pop_more_background_ep;
                mDialogBackground = R.drawable.dialog_backgrount_ep;
                mFontSliderThumbDrawable = R.drawable.ic_mz_scrubber_control_normal_ep;
                mFontSliderBackgroundColor = R.color.theme_ep_slider_background;
                mSwitchTrackDrawable = R.drawable.mz_switch_anim_track_theme_ep;
                mSeekBarDrawableOn = R.drawable.brightness_seekbar_background_on_ep;
                mSeekBarDrawableOff = R.drawable.brightness_seekbar_background_off;
                mSeekBarThumbDrawable = R.drawable.reading_scrubber_control_selector_color_ep;
                mHeaderFooterTextAlpha = 153;
                mPopUpDialogBackgroundColor = R.color.theme_ep_popup_dialog_background_color;
                mBookMarkDrawable = R.drawable.ic_bookmark_ep;
                mBookMarkAlpha = 255;
                mBookNotePanelBackGround = R.drawable.ic_pop_more_background_ep;
                mHeaderTextAlpha = 0.5f;
                mEndMessageTextAlpha = 102;
                mEndTipTextAlpha = 255;
                // Tip text colour 54,61,55 for eye protection.
                mZLTextViewTextColor = createColorOption(themeValue, "TipsText", 54, 61, 55);
                mAutoBuyTextColor = createColorOption(themeValue, "DepositText", 0, 0, 0);
                mZLAutoBuyDutCloseTipsColor = createColorOption(themeValue, "AutoBuyDutCloseText", 223, 43, 24);
                mZLDepositTextColor = createColorOption(themeValue, "DepositTipsText", 211, 58, 42);
                mZLAutoBuyDutCloseTextAlpha = 255;
                mZLTextViewTextAlpha = 255;
                // The end image and image alphas are both 255 here. Writing them in the other
                // order than the other cases makes no difference, since both are plain field
                // writes.
                mZLTextViewEndImageAlpha = 255;
                mZLTextViewImageAlpha = 255;
                mZLTextViewLineAlpha = 13;
                mZLTextViewLineColor = createColorOption(themeValue, "LineColor", 0, 0, 0);
                mBuyChapterNameTextAlpha = 255;
                mBuyContentTextAlpha = 255;
                mAutoBuyTextAlpha = 102;
                mLoadingDrawable = R.drawable.ic_reading_loading_ep;
                mNetworkExceptionDrawable = R.drawable.network_exception;
                mNetworkNotAvailableDrawable = R.drawable.no_network;
                mBookOffShelfDrawable = R.drawable.book_off_shelf;
                mAutoBuyCheckedDrawable = R.drawable.auto_buy_check_button_square_on_color_ep;
                mAutoBuyUnCheckedDrawable = R.drawable.auto_buy_check_button_square_off_color_ep;
                // Colour ids, as in night and day, unlike retro's drawables.
                mPopBottomBackGroundColor = R.color.theme_ep_background_color;
                mPopTopBackGroundColor = R.color.theme_ep_background_color;
                mBrightnessIconSmallDrawable = R.drawable.ic_brightness_small_default;
                mBrightnessIconLargeDrawable = R.drawable.ic_brightness_large_default;
                mFontFamilyBackground = R.drawable.font_family_ep_radio_button_background;
                mCDBackgroundColor = R.color.theme_ep_background_color;
                mBuyDialogBackgroundDrawable = R.drawable.buy_dialog_background_ep;
                mBuyDialogRMBIconDrawable = R.drawable.ic_buy_rmb_icon_ep;
                mBuyDialogDiscountTipsAlpha = 0.4f;
                mBuyDialogDiscountAlpha = 1.0f;
                mBackButtonAlpha = 1.0f;
                mContentDividerColor = R.color.text_color_black_10;
                mPrimaryTextColor = R.color.theme_ep_regular_text_color;
                // Same id as mPrimaryTextColor, so mSelectAllDisableTextColor ends up as the
                // regular text colour.
                mPrimaryTextColorWithAlpha = R.color.theme_ep_regular_text_color;
                mHighLightColor = R.color.reading_ep_highlight_color;
                mChapterLockDrawable = R.drawable.ic_lock_day;
                mFastScrollerDrawable = R.drawable.ic_fastscroller_ep;
                mUnActiveTabTextAlpha = 0.8f;
                mActiveTabTextAlpha = 1.0f;
                mSecondlyTextAlpha = 0.4f;
                mRegularTextTextAlpha = 1.0f;
                mTitleTextAlpha = 1.0f;
                mRegularChapterTextAlpha = 1.0f;
                mUnPayChapterTextAlpha = 0.6f;

                mBookNoteOriginalDrawable = R.drawable.ic_booknote_original_ep;
                mBookNoteNoteBackgroundDrawable = R.drawable.ic_book_note_note_background_ep;
                mBookNoteOriginalTextColor = R.color.theme_ep_book_note_primary_text_color;
                mBookNoteSecondlyTextColor = R.color.theme_ep_book_note_secondly_text_color;
                mBookNotePrimaryTextColor = R.color.theme_ep_book_note_primary_text_color;
                mBookNoteChapterTextColor = R.color.theme_ep_book_note_chapter_text_color;
                mBookMarkDividerDrawable = R.drawable.line_space;
                mBookMarkGroupDividerColor = R.color.text_color_black_8;
                mArrowUpDrawable = R.drawable.ic_arrow_up_ep;
                mArrowDownDrawable = R.drawable.ic_arrow_down_ep;
                mCheckBoxDrawable = R.drawable.auto_buy_checkbox_background_ep;
                mDownloadCheckBoxDrawable = R.drawable.download_list_checkbox_background_ep;
                mCheckBoxAlpha = 1.0f;

                mPositiveButtonBackground = R.drawable.reading_stateful_button_positive_ep;
                mCancelButtonBackground = R.drawable.reading_stateful_button_cancel_ep;
                mCancelButtonTextColor = com.meizu.open.pay.R.color.white;
                mIconAlpha = 0.6f;
                // These copies follow their sources, giving 0.6 for both
                // mUnDownloadChapterTextAlpha and mLockIconAlpha.
                mUnDownloadChapterTextAlpha = mUnPayChapterTextAlpha;
                mLockIconAlpha = mIconAlpha;
                mContentDividerDrawable = mBookMarkDividerDrawable;
                mSelectAllDisableTextColor = mPrimaryTextColorWithAlpha;
                mVolumnIconDrawable = R.drawable.bottombar_ic_speaker;
                mBatteryAlpha = 102;
                mBatteryColor = createColorOption(themeValue, "Battery", 0, 0, 0);
                mZLTextViewErrorTipColor = createColorOption(themeValue, "ErrorTipColor", 0, 0, 0);
                mZLTextViewErrorTipAlpha = 102;
                mBookNoteCountDefaultDrawable = R.drawable.ic_booknote_count_default_day;
                mBookNoteCountHighLightDrawable = R.drawable.ic_booknote_count_highlight_ep;
                mTrophyDrawable = R.drawable.ic_trophy_ep;
                mAddCommentButtonDrawable = R.drawable.ic_add_comment_ep;
                /*reading_theme end*/
                break;
            // DAY and any ThemeType without its own case end up here. A new enum value would
            // therefore get day defaults under its own key prefix.
            case DAY:
            default:
                // Empty wallpaper default under the key day_theme:Wallpaper.
                WallpaperOption = new ZLStringOption("Colors", themeValue + ":Wallpaper", "");
                // Day background RGB 246,246,248, with selection colour 28,184,194 below at alpha
                // 25.
                BackgroundOption = createColorOption(themeValue, "Background", 246, 246, 248);
                SelectionBackgroundAlphaOption = new ZLIntegerOption(themeValue, "SelectionBackgroundAlpha", 25);
                mSelectionBackgroundColor = createColorOption(themeValue, "SelectionBackground", 28, 184, 194);
                SelectionForegroundOption = createColorOption(themeValue, "SelectionForeground", 0, 0, 0);
                mHighLightStartColor = R.color.theme_default_highlight_start_color;
                mHighLightEndColor = R.color.theme_default_highlight_end_color;
                mSelectionDividerLineAlpha = new ZLIntegerOption(themeValue, "mSelectionDividerLineColor", 25);
                mSelectionTextAlpha = new ZLIntegerOption(themeValue, "mSelectionTextAlpha", 25);
                mSelectionLeftHandleDrawable = new ZLIntegerOption(themeValue, "SelectionLeftHandle", R.drawable.text_select_handle_left_color_seagreen);
                mSelectionRightHandleDrawable = new ZLIntegerOption(themeValue, "SelectionRightHandle", R.drawable.text_select_handle_right_color_seagreen);
                // Highlight colour 0,183,194, close to the selection colour 28,184,194 above.
                HighlightingOption = createColorOption(themeValue, "Highlighting", 0, 183, 194);
                RegularTextOption = createColorOption(themeValue, "Text", 0, 0, 0);
                HyperlinkTextOption = createColorOption(themeValue, "Hyperlink", 60, 139, 255);
                VisitedHyperlinkTextOption = createColorOption(themeValue, "VisitedHyperlink", 200, 139, 255);
                FooterFillOption = createColorOption(themeValue, "FooterFillOption", 170, 170, 170);
                RegularTextAlphaOptionTitle = new ZLIntegerOption("Colors", themeValue + ":TextAlpahTitle", 255);
                RegularTextAlphaOptionRegular = new ZLIntegerOption("Colors", themeValue + ":TextAlpahRegular", 255);
                RegularTextAlphaOptionSecondly = new ZLIntegerOption("Colors", themeValue + ":TextAlpahsecondly", 122);
                TipsTextAlphaOption = new ZLIntegerOption("Colors", themeValue + ":TipsTextAlpha", 255);
                LineAlphaOption = new ZLIntegerOption("Colors", themeValue + ":lineColor", 38);
                LineColorOption = createColorOption(themeValue, "LineColor", 0, 0, 0);
                IconAlphaOption = new ZLIntegerOption("Colors", themeValue + ":iconAlpha", 255);

                /*reading_theme begin*/
                mPrimaryAlpha = 1.0f;
                mLightPrimaryAlpha = 1.0f;
                mSecondaryAlpha = 0.3f;
                mAddToBookShellMenuDrawable = R.drawable.ic_add_to_bookshelf_default;
                mMoreMenuDrawable = R.drawable.ic_more_default;
                mWriteThoughtMenuDrawable = R.drawable.ic_write_thought_default;
                mTtsMenuDrawable = R.drawable.bottombar_ic_speaker;
                mReflowMenuDrawable = R.drawable.ic_reflow_default;
                // The download button text uses text_color_black_70, while mMenuTextColor below
                // uses text_color_black_100.
                mDownloadButtonTextColor = R.color.text_color_black_70;
                mDownloadButtonDrawable = R.drawable.ic_download_default;
                mCategoryMenuDrawable = R.drawable.ic_catalog_default;
                mProgressMenuDrawable = R.drawable.ic_progress_default;
                mDisplayMenuDrawable = R.drawable.ic_textsize_default;
                mFontDecreaseButtonDrawable = R.drawable.ic_size_des_default;
                mFontIncreaseButtonDrawable = R.drawable.ic_size_ins_default;
                mMenuTextColor = R.color.text_color_black_100;
                mBackButtonDrawable = R.drawable.ic_back_default;
                mRevokeJumpDrawable = R.drawable.ic_revoke_jump_default;
                mRevokeJumpNotAvailableDrawable = R.drawable.ic_revoke_jump_not_available_default;
                mPopUpDialogBackgroundDrawable = R.drawable.ic_popup_backbackground_default;
                mPopMoreDialogBackgroundDrawable = R.drawable.ic_pop_more_background_default;
                mDialogBackground = R.drawable.dialog_backgrount_default;
                mFontSliderThumbDrawable = R.drawable.ic_seek_bar_thumb_default;
                mFontSliderBackgroundColor = R.color.theme_default_slider_background;
                mSwitchTrackDrawable = R.drawable.mz_switch_anim_track_theme_default;
                mSeekBarDrawableOn = R.drawable.brightness_seekbar_background_on;
                mSeekBarDrawableOff = R.drawable.brightness_seekbar_background_off;
                mSeekBarThumbDrawable = R.drawable.reading_scrubber_control_selector_color_defalut;
                mHeaderFooterTextAlpha = 153;
                mPopUpDialogBackgroundColor = R.color.theme_default_popup_dialog_background_color;
                mBookMarkDrawable = R.drawable.ic_bookmark;
                mBookMarkAlpha = 255;
                mBookNotePanelBackGround = R.drawable.ic_pop_more_background_default;
                mHeaderTextAlpha = 0.5f;
                mEndMessageTextAlpha = 102;
                mEndTipTextAlpha = 255;
                mZLTextViewTextColor = createColorOption(themeValue, "TipsText", 0, 0, 0);
                mAutoBuyTextColor = createColorOption(themeValue, "DepositText", 0, 0, 0);
                mZLAutoBuyDutCloseTipsColor = createColorOption(themeValue, "AutoBuyDutCloseText", 223, 43, 24);
                mZLDepositTextColor = createColorOption(themeValue, "DepositTipsText", 211, 58, 42);
                mZLAutoBuyDutCloseTextAlpha = 255;
                // Day tip text alpha 153, 60% of 255. Retro and eye protection use 255 and night
                // uses 85.
                mZLTextViewTextAlpha = 153;
                mZLTextViewImageAlpha = 255;
                mZLTextViewEndImageAlpha = 255;
                // Day line alpha 25, about 10% of 255, nearly double the 13 used by the other
                // three themes.
                mZLTextViewLineAlpha = 25;
                mZLTextViewLineColor = createColorOption(themeValue, "LineColor", 0, 0, 0);
                mBuyChapterNameTextAlpha = 255;
                mBuyContentTextAlpha = 255;
                mAutoBuyTextAlpha = 102;
                mLoadingDrawable = R.drawable.ic_reading_loading;
                mNetworkExceptionDrawable = R.drawable.network_exception;
                mNetworkNotAvailableDrawable = R.drawable.no_network;
                mBookOffShelfDrawable = R.drawable.book_off_shelf;
                mAutoBuyCheckedDrawable = R.drawable.auto_buy_check_button_square_on_color_default;
                mAutoBuyUnCheckedDrawable = R.drawable.auto_buy_check_button_square_off_color_default;
                mPopBottomBackGroundColor = R.color.theme_default_background_color;
                mPopTopBackGroundColor = R.color.theme_default_background_color;
                mBrightnessIconSmallDrawable = R.drawable.ic_brightness_small_default;
                mBrightnessIconLargeDrawable = R.drawable.ic_brightness_large_default;
                mFontFamilyBackground = R.drawable.font_family_default_radio_button_background;
                mCDBackgroundColor = R.color.theme_default_background_color;
                mBuyDialogBackgroundDrawable = R.drawable.buy_dialog_background_default;
                mBuyDialogRMBIconDrawable = R.drawable.ic_buy_rmb_icon_default;
                mBuyDialogDiscountTipsAlpha = 0.4f;
                mBuyDialogDiscountAlpha = 1.0f;
                mBackButtonAlpha = 1.0f;
                mContentDividerColor = R.color.text_color_black_10;
                // Platform black for both fields. With mSelectAllDisableTextColor later copied
                // from the second one, all three are black in day.
                mPrimaryTextColor = android.R.color.black;
                mPrimaryTextColorWithAlpha = android.R.color.black;
                mHighLightColor = R.color.reading_highlight_color_default;
                mChapterLockDrawable = R.drawable.ic_lock_day;
                mFastScrollerDrawable = R.drawable.ic_fastscroller;
                mUnActiveTabTextAlpha = 0.8f;
                mActiveTabTextAlpha = 1.0f;
                mSecondlyTextAlpha = 0.4f;
                mRegularTextTextAlpha = 1.0f;
                mTitleTextAlpha = 1.0f;
                mRegularChapterTextAlpha = 1.0f;
                mUnPayChapterTextAlpha = 0.6f;

                mBookNoteOriginalDrawable = R.drawable.ic_booknote_original_default;
                mBookNoteNoteBackgroundDrawable = R.drawable.ic_book_note_note_background_default;
                mBookNoteOriginalTextColor = R.color.theme_default_book_note_primary_text_color;
                mBookNoteSecondlyTextColor = R.color.theme_default_book_note_secondly_text_color;
                mBookNotePrimaryTextColor = R.color.theme_default_book_note_primary_text_color;
                mBookNoteChapterTextColor = R.color.theme_default_book_note_chapter_text_color;
                mBookMarkDividerDrawable = R.drawable.line_space;
                mBookMarkGroupDividerColor = R.color.text_color_black_8;
                mArrowUpDrawable = R.drawable.ic_arrow_up_day;
                mArrowDownDrawable = R.drawable.ic_arrow_down_day;
                mCheckBoxDrawable = R.drawable.auto_buy_checkbox_background_default;
                mDownloadCheckBoxDrawable = R.drawable.download_list_checkbox_background_default;
                mCheckBoxAlpha = 1.0f;

                mPositiveButtonBackground = R.drawable.reading_stateful_button_positive_day;
                mCancelButtonBackground = R.drawable.reading_stateful_button_cancel_day;
                mCancelButtonTextColor = com.meizu.open.pay.R.color.white;
                mIconAlpha = 0.6f;
                // These copies follow their sources, giving 0.6 for both derived alphas in day.
                mUnDownloadChapterTextAlpha = mUnPayChapterTextAlpha;
                mLockIconAlpha = mIconAlpha;
                mContentDividerDrawable = mBookMarkDividerDrawable;
                mSelectAllDisableTextColor = mPrimaryTextColorWithAlpha;
                mVolumnIconDrawable = R.drawable.bottombar_ic_speaker;
                // 153 is 60% of 255, the highest battery alpha of the four themes.
                mBatteryAlpha = 153;
                mBatteryColor = createColorOption(themeValue, "Battery", 0, 0, 0);
                mZLTextViewErrorTipColor = createColorOption(themeValue, "ErrorTipColor", 0, 0, 0);
                mZLTextViewErrorTipAlpha = 102;
                mBookNoteCountDefaultDrawable = R.drawable.ic_booknote_count_default_day;
                mBookNoteCountHighLightDrawable = R.drawable.ic_booknote_count_highlight_day;
                mTrophyDrawable = R.drawable.ic_trophy_default;
                mAddCommentButtonDrawable = R.drawable.ic_add_comment_default;
                /*reading_theme end*/
                break;
        }
    }

    /**
     * Returns the ThemeType given to the constructor, which chose this profile's case and key
     * prefix. For a name that getColorProfile does not recognise, this is DAY.
     */
    public ThemeType getThemeType() {
        return themeType;
    }

    /**
     * Builds a colour option in group Colors with key <theme>:<suffix>. For example,
     * ("retro_theme","Text",58,56,47) gives the key retro_theme:Text with default
     * ZLColor(58,56,47). The colour components are passed on as given, with no range check in this
     * method.
     */
    private static ZLColorOption createColorOption(String theme, String suffix, int r, int g, int b) {
        return new ZLColorOption("Colors", theme + ":" + suffix, new ZLColor(r, g, b));
    }
}
