/*
 * Keeps one process-wide set of reader settings: layout, font, brightness, theme, page animation,
 * auto-read, speech and auto-close. The constructor loads them from a private SharedPreferences
 * file, and most setters write the new value straight back. Setters then tell one of five listener
 * sets; the layoutChanged flag says whether pages must be laid out again or only redrawn. The
 * class also implements IConfig, working out page width, margins, words per line and page factor
 * from density, window size, orientation, font size index and line spacing index. Night brightness
 * values are kept only in memory and reset on each start.
 */
package com.lanrera.zxbook.reader.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Dimension;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.TypedValue;

import com.dangdang.reader.dread.config.IConfig;
import com.dangdang.reader.dread.jni.WrapClass;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ScreenUtils;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.lib.dangdang.FontUtils;
import com.lanrera.zxbook.reader.config.font.Font;
import com.lanrera.zxbook.reader.config.font.FontDownloader;
import com.lanrera.zxbook.reader.theme.AnimTheme;
import com.lanrera.zxbook.reader.theme.DayTheme;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme;
import com.lanrera.zxbook.reader.theme.ThemeMode;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.online.OnlineBook2;
import com.lanrera.zxbook.reader.tts.TtsManager;
import com.lanrera.zxbook.utils.DensityUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Created eagerly when the class loads, so the constructor's AppUtils.getContext() call must
 * already return a usable context on first access.
 */
public class ReadingConfig implements IConfig {
    private static final ReadingConfig INSTANCE = new ReadingConfig();

    private static final String PREF_FILE_NAME = "reading_config";
    private static final String PREF_KEY_AUTO_CLOSE = "auto_close_duration";
    private static final String PREF_KEY_THEME = "theme";
    private static final String PREF_KEY_SPEECH_TONE = "speech_tone";
    private static final String PREF_KEY_SPEECH_SPEED = "speech_speed";
    private static final String PREF_KEY_AUTO_READ_SPEED = "auto_read_speed";
    /**
     * The four tables are indexed by fontSizeIndex or lineSpacingIndex. Seven entries give valid
     * indexes 0..6. For example, the default index 3 gives 22 dp text with 15.5 line spacing, or
     * 26 and 19.5 from the Alt tables.
     */
    private static final int[] fontSizes = new int[]{16, 18, 20, 22, 24, 26, 28};
    private static final int[] fontSizesAlt = new int[]{20, 22, 24, 26, 28, 30, 32};
    private static final float[] lineSpacings = new float[]{9.5f, 11.5f, 13.5f, 15.5f, 17.5f, 19.5f, 21.5f};
    private static final float[] lineSpacingsAlt = new float[]{11.5f, 14.5f, 17f, 19.5f, 21.5f, 22f, 26f};

    private static final String PREF_KEY_FONT_SIZE_INDEX = "font_size_index_v2";
    private static final String PREF_KEY_FONT_FAMILY = "font";
    private static final String PREF_KEY_LINE_SPACING_INDEX = "line_spacing_index_v2";
    private static final String PREF_KEY_BRIGHTNESS = "brightness";
    private static final String PREF_KEY_BRIGHTNESS_FOLLOW_SYSTEM = "brightness_follow_system";
    private static final String PREF_KEY_ANIMATION = "animation";
    private static final String PREF_KEY_AUTO_ANIMATION = "auto_animation";
    private static final String PREF_KEY_READING_PROGRESS = "reading_progress";
    private static final String PREF_KEY_VOLUME_TURN_PAGE = "volume_turn_page";
    private static final String PREF_KEY_CLICK_LEFT_TO_TURN_PAGE_BACK = "click_left_to_turn_page_back";
    private static final String PREF_KEY_LAST_THEME = "last_day_theme";
    /**
     * All persisted settings live in this one private preferences file, opened once in the
     * constructor.
     */
    private SharedPreferences prefs;
    private float density;
    private int densityDpi;
    /**
     * Starts as the display metrics size, swapped in the constructor so that width is the larger
     * side when landscape is stored. Set later through the setters, which do not notify anyone.
     */
    private int windowWidth;
    private int windowHeight;
    /*状态栏*/
    private boolean fullScreen;
    /*音量键翻页*/
    private boolean volumeTurnPage;
    /*点击左侧区域往回翻页*/
    private boolean clickLeftToTurnPageBack;
    /*字体*/
    private String fontFamily;
    /**
     * Resolved from the saved font name; Font.DEFAULT when that name is missing or unknown.
     */
    private Font font;
    /*字体大小*/
    private int fontSizeIndex;
    /*行间距*/
    private int lineSpacingIndex;
    /*亮度*/
    private int brightness;
    /**
     * Day brightness values are persisted. The night pair below always starts at 20 and following
     * the system, and is never written to preferences.
     */
    private boolean brightnessFollowSystem;
    private int nightBrightness;
    private boolean nightBrightnessFollowSystem;
    /*翻页动画*/
    private AnimationType animation;
    private AutoAnimationType autoAnimation;
    /*阅读进度显示*/
    private ReadingProgress readingProgress;
    /*阅读方向*/
    private boolean horizontal;
    /*主题*/
    private ThemeMode lastDayTheme;
    /**
     * Never holds ANIM after loading; the constructor maps a saved ANIM back to lastDayTheme.
     */
    private ThemeMode theme;
    private boolean autoReadEnabled;
    private boolean autoReadPaused;
    private boolean landscape;
    /**
     * In memory only; starts as NONE on each start.
     */
    private AutoPlayState pageMode = AutoPlayState.NONE;
    private boolean localBook;
    /**
     * Starts true and is forced back to true whenever a local book is set.
     */
    private boolean matchParent = true;

    /**
     * Filled on the first getScreenSize call and reused from then on.
     */
    private Size screenSize;

    /**
     * Zero until updatePaddingRight runs; getScreenWidth subtracts it.
     */
    private int paddingRight;

    public static ReadingConfig getInstance() {
        return INSTANCE;
    }

    private ReadingConfig() {
        Context context = AppUtils.getContext();
        prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        densityDpi = dm.densityDpi;
        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;
        // 横屏时保证宽度大于高度
        if (isLandscape() && windowWidth < windowHeight) {
            int temp = windowWidth;
            windowWidth = windowHeight;
            windowHeight = temp;
        }
        volumeTurnPage = prefs.getBoolean(PREF_KEY_VOLUME_TURN_PAGE, true);
        clickLeftToTurnPageBack = prefs.getBoolean(PREF_KEY_CLICK_LEFT_TO_TURN_PAGE_BACK, true);
        // Fixed value; the saved font key is used for the font field instead.
        fontFamily = "sans-serif";
        String fontName = prefs.getString(PREF_KEY_FONT_FAMILY, null);
        font = FontDownloader.getInstance().getFont(fontName);
        if (font == null) {
            font = Font.DEFAULT;
            // Removing an unresolvable name means later starts fall straight to the default.
            prefs.edit().remove(PREF_KEY_FONT_FAMILY).apply();
        }
        fontSizeIndex = prefs.getInt(PREF_KEY_FONT_SIZE_INDEX, 3);
        // Indexes above 6 are clamped so the array lookups stay in range.
        if (fontSizeIndex > 6) {
            fontSizeIndex = 6;
        }
        lineSpacingIndex = prefs.getInt(PREF_KEY_LINE_SPACING_INDEX, 3);
        if (lineSpacingIndex > 6) {
            lineSpacingIndex = 6;
        }
        brightness = prefs.getInt(PREF_KEY_BRIGHTNESS, 50);
        brightnessFollowSystem = prefs.getBoolean(PREF_KEY_BRIGHTNESS_FOLLOW_SYSTEM, true);
        nightBrightness = 20;
        nightBrightnessFollowSystem = true;
        // valueOf throws IllegalArgumentException if a stored string is not a constant name, so
        // stored values must be enum names.
        animation = AnimationType.valueOf(prefs.getString(PREF_KEY_ANIMATION, AnimationType.SLIDE.name()));
        autoAnimation = AutoAnimationType.valueOf(prefs.getString(PREF_KEY_AUTO_ANIMATION, AutoAnimationType.COVER.name()));
        readingProgress = ReadingProgress.valueOf(prefs.getString(PREF_KEY_READING_PROGRESS, ReadingProgress.CHAPTER_PAGE.name()));
        horizontal = prefs.getBoolean("horizontal", true);
        lastDayTheme = ThemeMode.valueOf(prefs.getString(PREF_KEY_LAST_THEME, ThemeMode.DAY.name()));
        // The theme is upper-cased before valueOf.
        String theme = prefs.getString(PREF_KEY_THEME, ThemeMode.DAY.name()).toUpperCase();
        if (ThemeMode.ANIM.name().equalsIgnoreCase(theme)) {
            this.theme = lastDayTheme;
        } else {
            this.theme = ThemeMode.valueOf(theme);
        }
        autoReadEnabled = false;
        autoReadPaused = false;
        // Caches the saved orientation; setLandscape keeps this field and the preference in step,
        // while saveLandscape writes only the preference.
        landscape = isLandscape();
    }


    /**
     * 是否可以自动阅读
     */
    public boolean canAutoRead(BookModel bookModel) {
        if (bookModel instanceof OnlineBook2) {
            // 在线书只有类型为 2 时才可自动阅读
            if (bookModel.getBookType() != 2) {
                return false;
            }
        }
        ReadingConfig config = ReadingConfig.getInstance();
        return !config.isLandscape() && !config.isAutoReadEnabled() && config.getAnimation() != AnimationType.UPDOWN;
    }

    public boolean isAutoReadEnabled() {
        return autoReadEnabled;
    }

    public boolean isUpDownAnimation() {
        return getAnimation() == AnimationType.UPDOWN;
    }

    public boolean isAutoReadMoving() {
        return autoReadEnabled && getAutoAnimation() == AutoAnimationType.MOVE;
    }

    public boolean isAutoReadPaused() {
        return autoReadPaused;
    }

    /**
     * Auto-read listeners hear about every call, with the stored speed. Config listeners get a
     * layout change only when the flag actually flips (XOR of old and new).
     */
    public void setAutoReadEnabled(boolean enabled) {
        boolean oldEnabled = autoReadEnabled;
        autoReadEnabled = enabled;
        notifyAutoReadChanged(enabled, getAutoReadSpeed());
        if (enabled ^ oldEnabled) {
            notifyConfigChanged(true);
        }
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    /**
     * Display listeners get onPageStyleChanged with the new paused state.
     */
    @MainThread
    public void setAutoReadPaused(boolean autoReadPaused) {
        this.autoReadPaused = autoReadPaused;
        notifyPageStyleChanged(autoReadPaused);
    }

    public AutoPlayState getPageMode() {
        return pageMode;
    }

    public void setPageMode(AutoPlayState pageMode) {
        this.pageMode = pageMode;
    }

    /**
     * Unlike setAutoReadPaused, this resets the flag without telling display listeners.
     */
    public void clearAutoReadPaused() {
        autoReadPaused = false;
    }

    public void stopSpeech() {
        TtsManager.getInstance().stop();
    }

    public boolean isSpeaking() {
        return TtsManager.getInstance().isSpeaking();
    }


    /**
     * Read from preferences on each call; the default is 43.
     */
    public int getAutoReadSpeed() {
        return prefs.getInt(PREF_KEY_AUTO_READ_SPEED, 43);
    }

    /**
     * Saving a speed also turns auto-read on and tells auto-read listeners. Config listeners are
     * not told here, even when auto-read was off.
     */
    public void setAutoReadSpeed(int speed) {
        prefs.edit().putInt(PREF_KEY_AUTO_READ_SPEED, speed).apply();
        autoReadEnabled = true;
        notifyAutoReadChanged(true, speed);
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public void setWindowWidth(int windowWidth) {
        this.windowWidth = windowWidth;
    }


    public int getWindowHeight() {
        return windowHeight;
    }

    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    /**
     * 根据横竖屏,窗口屏幕大小
     * 获取 window 窗口的内容区域的起始点left
     *
     * @return px
     */
    public int getPaddingLeft() {
        // 20 dp from the cached landscape field; only landscape passes through
        // DensityUtils.adjustPadding. For example, density 3 gives 60 px in portrait.
        if (landscape) {
            return DensityUtils.adjustPadding((int) (density * 20));
        }
        return (int) (density * 20);
    }

    /**
     * 48 dp; here portrait is the case that is adjusted. For example, density 3 gives 144 px in
     * landscape.
     */
    public int getPaddingTop() {
        if (landscape) {
            return (int) (density * 48);
        }

        return DensityUtils.adjustPadding((int) (density * 48));
    }

    /**
     * @return value px 相对窗口屏幕内容区域的终止点right
     */
    public int getPaddingRight() {
        return paddingRight;
    }

    /**
     * 更新页边距
     */
    public void updatePaddingRight(boolean isDoubleOpen) {
        // In double-open mode the right edge is the 20 dp base. Otherwise it is the base plus half
        // the longer screen side, for example 60 + 2340 / 2 = 1230 at density 3 on a 1080x2340
        // screen. Listeners hear of a layout change only when the value differs.
        if (isDoubleOpen) {
            int paddingRight = getBasePadding();
            if (this.paddingRight != paddingRight) {
                this.paddingRight = paddingRight;
                notifyConfigChanged(true);
            }
        } else {
            int paddingRight = getBasePadding() + getMaxScreenDimension() / 2;
            if (this.paddingRight != paddingRight) {
                Logger.v(TAG, "setPaddingRight: half: ori: " + this.paddingRight + ", new: " + paddingRight);
                this.paddingRight = paddingRight;
                notifyConfigChanged(true);
            }
        }
    }

    /**
     * Uses the longer side so the result does not depend on rotation.
     */
    private int getMaxScreenDimension() {
        Size size = getScreenSize();
        return Math.max(size.getWidth(), size.getHeight());
    }

    /**
     * Measured once from the display metrics and then returned from the cache.
     */
    public Size getScreenSize() {
        if (screenSize != null) {
            return screenSize;
        }
        DisplayMetrics dm = ScreenUtils.getDisPlayMetrics(AppUtils.getContext());
        screenSize = new Size(dm.widthPixels, dm.heightPixels);
        return screenSize;
    }


    private int getBasePadding() {
        return (int) (density * 20);
    }

    /**
     * Reads the orientation from preferences, not the cached field: 40 dp in portrait, 32 dp in
     * landscape.
     */
    public int getBottomMargin() {
        if (!isLandscape()) {
            return (int) (density * 40);
        }
        return (int) (density * 32);
    }

    /**
     * 状态栏
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Returns dp from fontSizes; the index must already be in 0..6.
     */
    @Dimension(unit = Dimension.DP)
    public int getFontSize() {
        return fontSizes[fontSizeIndex];
    }

    public int getFontSizeIndex() {
        return fontSizeIndex;
    }

    /**
     * Persists and sends a layout change only when the index differs; the value is stored without
     * a range check.
     */
    public void setFontSizeIndex(int fontSizeIndex) {
        if (fontSizeIndex != this.fontSizeIndex) {
            this.fontSizeIndex = fontSizeIndex;
            prefs.edit().putInt(PREF_KEY_FONT_SIZE_INDEX, fontSizeIndex).apply();
            notifyConfigChanged(true);
        }
    }

    @Dimension(unit = Dimension.DP)
    public int getFontSizeAlt() {
        return fontSizesAlt[fontSizeIndex];
    }

    /**
     * Converts with the app's current display metrics, not the stored density field. For example,
     * 22 dp at density 3 gives 66 px after truncation.
     */
    public int getFontSizePx() {
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getFontSize(), AppUtils.getContext()
                .getResources().getDisplayMetrics()));
    }

    public String getFontFamily() {
        return fontFamily;
    }

    @Override
    public WrapClass.FontFamily[] getFontFamilyArray() {
        return new WrapClass.FontFamily[0];
    }

    public Font getFont() {
        return font;
    }

    /**
     * Calls equals on the argument, so font must be non-null. The font name is persisted so the
     * constructor can resolve it again.
     */
    public void setFont(Font font) {
        if (!font.equals(this.font)) {
            this.font = font;
            prefs.edit().putString(PREF_KEY_FONT_FAMILY, font.getName()).apply();
            notifyConfigChanged(true);
        }
    }

    public int getLineSpacingIndex() {
        return lineSpacingIndex;
    }

    /**
     * Same pattern as setFontSizeIndex: store, persist and send a layout change only on a real
     * change.
     */
    public void setLineSpacingIndex(int lineSpacingIndex) {
        if (lineSpacingIndex != this.lineSpacingIndex) {
            this.lineSpacingIndex = lineSpacingIndex;
            prefs.edit().putInt(PREF_KEY_LINE_SPACING_INDEX, lineSpacingIndex).apply();
            notifyConfigChanged(true);
        }
    }

    public float getLineSpacing() {
        return lineSpacings[lineSpacingIndex];
    }

    public float getLineSpacingAlt() {
        return lineSpacingsAlt[lineSpacingIndex];
    }

    /**
     * Only densityDpi is compared. Density is refreshed together with it, and the window size is
     * left untouched.
     */
    public void setDisplayMetrics(DisplayMetrics dm) {
        if (densityDpi != dm.densityDpi) {
            densityDpi = dm.densityDpi;
            density = dm.density;
            Logger.d(TAG, "setDisplayMetrics: mDensityDpi = " + densityDpi + ", metrics.densityDpi = " + dm.densityDpi);
            notifyConfigChanged(true);
        }
    }


    public float getDensity() {
        return density;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    /**
     * Picks the night or day value by whether the current theme object is a NightTheme.
     */
    public int getBrightness() {
        if (theme.getTheme() instanceof NightTheme) {
            return nightBrightness;
        } else {
            return brightness;
        }
    }

    /**
     * Returns the value just stored; only the day value is persisted.
     */
    public int setBrightness(int brightness) {
        if (theme.getTheme() instanceof NightTheme) {
            nightBrightness = brightness;
            return nightBrightness;
        } else {
            this.brightness = brightness;
            prefs.edit().putInt(PREF_KEY_BRIGHTNESS, brightness).apply();
            return this.brightness;
        }
    }

    public boolean isBrightnessFollowSystem() {
        if (theme.getTheme() instanceof NightTheme) {
            return nightBrightnessFollowSystem;
        } else {
            return brightnessFollowSystem;
        }
    }

    public void setBrightnessFollowSystem(boolean brightnessFollowSystem) {
        if (theme.getTheme() instanceof NightTheme) {
            nightBrightnessFollowSystem = brightnessFollowSystem;
        } else {
            this.brightnessFollowSystem = brightnessFollowSystem;
            prefs.edit().putBoolean(PREF_KEY_BRIGHTNESS_FOLLOW_SYSTEM, brightnessFollowSystem).apply();
        }
    }

    public ReaderTheme getThemeStyle() {
        return theme.getTheme();
    }

    /**
     * Sets up the ANIM theme's transition from the current mode to the target, then switches to
     * ANIM. The target mode is not stored here.
     */
    public void changeThemeWithAnimation(ThemeMode theme) {
        ThemeMode oldTheme = getThemeStyle().getMode();
        ((AnimTheme) ThemeMode.ANIM.getTheme()).setTransition(oldTheme, theme);
        setTheme(ThemeMode.ANIM);
    }

    public void setTheme(ThemeMode theme) {
        // Applies when the mode differs, or whenever the current theme is dark, so re-selecting
        // the same dark theme still notifies.
        if (!theme.equals(this.theme) || this.theme.getTheme().isDarkMode()) {
            this.theme = theme;
            prefs.edit().putString(PREF_KEY_THEME, theme.name()).apply();
            // Only day themes are remembered, which gives the constructor a fallback when it finds
            // ANIM saved.
            if (theme.getTheme() instanceof DayTheme) {
                lastDayTheme = theme;
                prefs.edit().putString(PREF_KEY_LAST_THEME, theme.name()).apply();
            }
            // Config listeners hear no layout change, then theme listeners are told.
            notifyConfigChanged(false);
            notifyThemeChanged();
        }
    }

    public ThemeMode getLastDayTheme() {
        return lastDayTheme;
    }

    public AnimationType getAnimation() {
        return animation;
    }

    public AutoAnimationType getAutoAnimation() {
        return autoAnimation;
    }

    /**
     * Persists without notifying anyone.
     */
    public void setAutoAnimation(AutoAnimationType autoAnimation) {
        this.autoAnimation = autoAnimation;
        prefs.edit().putString(PREF_KEY_AUTO_ANIMATION, autoAnimation.name()).apply();
    }

    public void setAnimation(AnimationType animation) {
        AnimationType oldAnimation = this.animation;
        if (this.animation != animation) {
            this.animation = animation;
            prefs.edit().putString(PREF_KEY_ANIMATION, animation.name()).apply();
            // A layout change is reported only when UPDOWN is entered or left. SLIDE to UPDOWN
            // reports true; a switch between two non-UPDOWN types reports false.
            notifyConfigChanged(animation != AnimationType.UPDOWN ^ oldAnimation != AnimationType.UPDOWN);
        }
    }

    public void setReadingProgress(ReadingProgress readingProgress) {
        if (this.readingProgress != readingProgress) {
            this.readingProgress = readingProgress;
            prefs.edit().putString(PREF_KEY_READING_PROGRESS, readingProgress.name()).apply();
            // Progress display changes need a redraw, not a new layout.
            notifyConfigChanged(false);
        }
    }

    public ReadingProgress getReadingProgress() {
        return readingProgress;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isVolumeTurnPage() {
        return volumeTurnPage;
    }

    /**
     * Persisted without notifying; the flag is read when keys are handled.
     */
    public void setVolumeTurnPage(boolean volumeTurnPage) {
        this.volumeTurnPage = volumeTurnPage;
        prefs.edit().putBoolean(PREF_KEY_VOLUME_TURN_PAGE, volumeTurnPage).apply();
    }

    public boolean isClickLeftToTurnPageBack() {
        return clickLeftToTurnPageBack;
    }

    public void setClickLeftToTurnPageBack(boolean clickLeftToTurnPageBack) {
        this.clickLeftToTurnPageBack = clickLeftToTurnPageBack;
        prefs.edit().putBoolean(PREF_KEY_CLICK_LEFT_TO_TURN_PAGE_BACK, clickLeftToTurnPageBack).apply();
    }

    public int getDefaultPaddingBottom() {
        return (int) (density * 24);
    }

    /**
     * Any constant not listed falls to the 5-minute branch; ALWAYS becomes 12 hours. For example,
     * THIRTY gives 1,800,000 ms.
     */
    public long getAutoCloseMillis() {
        AutoCloseDuration duration = getAutoCloseDuration();
        switch (duration) {
            case TEN:
                return 10 * 60 * 1000;
            case FIFTEEN:
                return 15 * 60 * 1000;
            case THIRTY:
                return 30 * 60 * 1000;
            case HOUR:
                return 60 * 60 * 1000;
            case ALWAYS:
                return 12 * 60 * 60 * 1000;
            default:
                return 5 * 60 * 1000;
        }
    }

    /**
     * Labels follow the same cases as getAutoCloseMillis, so both switches must be changed
     * together.
     */
    public String getAutoCloseLabel() {
        AutoCloseDuration duration = getAutoCloseDuration();
        switch (duration) {
            case TEN:
                return "10分钟";
            case FIFTEEN:
                return "15分钟";
            case THIRTY:
                return "30分钟";
            case HOUR:
                return "60分钟";
            case ALWAYS:
                return "常亮";
            default:
                return "5分钟";
        }
    }

    /**
     * Read on each call with FIFTEEN as the default; valueOf throws for an unknown stored name.
     */
    public AutoCloseDuration getAutoCloseDuration() {
        return AutoCloseDuration.valueOf(prefs.getString(PREF_KEY_AUTO_CLOSE, AutoCloseDuration.FIFTEEN.name()));
    }

    public SpeechTone getSpeechTone() {
        return SpeechTone.valueOf(prefs.getString(PREF_KEY_SPEECH_TONE, SpeechTone.NORMAL_FEMALE.name()));
    }

    /**
     * There is no equality check, so every call persists and notifies display listeners.
     */
    public void setSpeechTone(SpeechTone tone) {
        prefs.edit().putString(PREF_KEY_SPEECH_TONE, tone.name()).apply();
        notifySpeechToneChanged();
    }

    public int getSpeechSpeed() {
        return prefs.getInt(PREF_KEY_SPEECH_SPEED, 50);
    }

    public void setSpeechSpeed(int speed) {
        prefs.edit().putInt(PREF_KEY_SPEECH_SPEED, speed).apply();
        notifySpeechSpeedChanged();
    }

    /**
     * Persists, then tells auto-close listeners on every call.
     */
    public void setAutoCloseDuration(AutoCloseDuration duration) {
        prefs.edit().putString(PREF_KEY_AUTO_CLOSE, duration.name()).apply();
        notifyAutoCloseChanged();
    }

    /* IConfig */

    @Override
    public int getScreenWidth() {
        // Window width plus left padding minus right padding. For example, 1080 + 60 - 60 = 1080
        // in double-open portrait at density 3.
        return getWindowWidth() + getPaddingLeft() - getPaddingRight();
    }

    @Override
    public int getScreenHeight() {
        return getWindowHeight();
    }


    @Override
    public float getMarginTop() {
        return getPaddingTop();
    }


    @Override
    public float getMarginBottom() {
        return getBottomMargin();
    }

    @Override
    public int getLineWordNum() {
        // Usable width divided by the font size in px, with a floor of 1. For example, (1080 -
        // 120) / 66 = 14 words.
        return Math.max((getScreenWidth() - getPaddingLeft() * 2) / getFontSizePx(), 1);
    }

    @Override
    public float getMarginLeft() {
        return getPaddingLeft();
    }

    @Override
    public String getCssPath() {
        Context context = AppUtils.getContext();
        return DangUtils.getCssPath(context);
    }

    @Override
    public String getDictPath() {
        return "";
    }

    @Override
    public String getHyphenPath() {
        return "";
    }

    @Override
    public String getRulePath() {
        return "";
    }

    @Override
    public float getPageFactor() {
        // Line spacing relative to font size, scaled by pageFactor. For example, 15.5 / 22 * 3.5
        // is about 2.47.
        final float factor = getLineSpacing() / getFontSize() * pageFactor;
        Logger.i("ReadingConfig", "getPageFactor: linespace: " + getLineSpacing() + " size: " + getFontSize() + " factor: " + factor);
        return factor;
    }

    //是否是大屏幕
    @Override
    public boolean isPadScreenIsLarge() {
        return false;
    }

    @Override
    public String getFontPath() {
        // A font without its own path falls back to the shared FontUtils path.
        String path = getFont().getPath();
        if (TextUtils.isEmpty(path)) {
            path = FontUtils.getFontPath();
            Logger.i("WrapClass", "ReadingConfig: getFontPath: " + path);
        }
        return path;
    }

    @Override
    public int getReaderBgColor() {
        // Reader colours come from the current theme: the background from its cover tint and the
        // text from its icon colour.
        return getThemeStyle().getDefaultCoverTint();
    }

    @Override
    public int getFontColor() {
        return getThemeStyle().getIconColor();
    }

    @Override
    public String getFontName() {
        return getFont().getName();
    }

    /**
     * One dp in whole pixels, truncated, so density 2.75 gives 2.
     */
    public int getDensityPixel() {
        return (int) (density * 1);
    }

    /*listener*/
    private static final String TAG = "ReadingConfig";
    /**
     * HashSets add a listener only once and give no fixed call order. Adding or removing a
     * listener from inside a callback during iteration would throw
     * ConcurrentModificationException.
     */
    private Set<ConfigListener> configListeners = new HashSet<>();

    @MainThread
    public void addConfigListener(ConfigListener listener) {
        configListeners.add(listener);
    }

    @MainThread
    public void removeConfigListener(ConfigListener listener) {
        configListeners.remove(listener);
    }

    @MainThread
    public void notifyConfigChanged(boolean layoutChanged) {
        for (ConfigListener listener : configListeners) {
            listener.onConfigChanged(layoutChanged);
        }
    }

    private Set<ThemeListener> themeListeners = new HashSet<>();
    /**
     * Multiplier used by getPageFactor.
     */
    private float pageFactor = 3.5f;
    private boolean keepScreenOn;

    @MainThread
    public void addThemeListener(ThemeListener listener) {
        themeListeners.add(listener);
    }

    @MainThread
    public void removeThemeListener(ThemeListener listener) {
        themeListeners.remove(listener);
    }

    @MainThread
    private void notifyThemeChanged() {
        for (ThemeListener listener : themeListeners) {
            listener.onThemeChanged();
        }
    }

    private Set<AutoCloseListener> autoCloseListeners = new HashSet<>();

    @MainThread
    public void addAutoCloseListener(AutoCloseListener listener) {
        autoCloseListeners.add(listener);
    }

    @MainThread
    public void removeAutoCloseListener(AutoCloseListener listener) {
        autoCloseListeners.remove(listener);
    }

    @MainThread
    private void notifyAutoCloseChanged() {
        for (AutoCloseListener listener : autoCloseListeners) {
            listener.onAutoCloseChanged();
        }
    }

    private Set<DisplayListener> displayListeners = new HashSet<>();

    @MainThread
    public void addDisplayListener(DisplayListener listener) {
        displayListeners.add(listener);
    }

    @MainThread
    public void removeDisplayListener(DisplayListener listener) {
        displayListeners.remove(listener);
    }


    private Set<AutoReadListener> autoReadListeners = new HashSet<>();

    @MainThread
    public void addAutoReadListener(AutoReadListener listener) {
        autoReadListeners.add(listener);
    }

    @MainThread
    public void removeAutoReadListener(AutoReadListener listener) {
        autoReadListeners.remove(listener);
    }

    @MainThread
    private void notifyAutoReadChanged(boolean enabled, int speed) {
        for (AutoReadListener listener : autoReadListeners) {
            listener.onAutoReadChanged(enabled, speed);
        }
    }

    @Override
    public String toString() {
        // Builds the string through the same getters the layout uses, so getPageFactor logs each
        // time this runs.
        return "ReadingConfig{" +
                "size=" + getScreenWidth() + "x" + getScreenHeight() +
                ", padding=[" + getMarginLeft() + ", " + getMarginTop() + ", " + getMarginLeft() + ", " + getMarginBottom() + "]" +
                ", words=" + getLineWordNum() +
                ", css=" + getCssPath() +
                ", dict=" + getDictPath() +
                ", rule=" + getRulePath() +
                ", hyphen=" + getHyphenPath() +
                ", factor=" + getPageFactor() +
                ", large=" + isPadScreenIsLarge() +
                '}';
    }

    @MainThread
    private void notifyPageStyleChanged(boolean isPause) {
        // Sent only by setAutoReadPaused.
        for (DisplayListener listener : displayListeners) {
            listener.onPageStyleChanged(isPause);
        }
    }

    @MainThread
    private void notifySpeechToneChanged() {
        for (DisplayListener listener : displayListeners) {
            listener.onSpeechToneChanged();
        }
    }

    @MainThread
    private void notifySpeechSpeedChanged() {
        for (DisplayListener listener : displayListeners) {
            listener.onSpeechSpeedChanged();
        }
    }

    /**
     * The public notify methods below have no setter of their own and fire only when called
     * directly.
     */
    @MainThread
    public void notifyLayoutChanged(boolean needLayout) {
        for (DisplayListener listener : displayListeners) {
            listener.onLayoutChanged(needLayout);
        }
    }

    @MainThread
    public void notifyLayoutRefresh() {
        for (DisplayListener listener : displayListeners) {
            listener.onLayoutRefresh();
        }
    }

    @MainThread
    public void notifyLayoutInvalidated() {
        for (DisplayListener listener : displayListeners) {
            listener.onLayoutInvalidated();
        }
    }

    /**
     * Read from preferences on each call, so it can differ from the cached landscape field after
     * saveLandscape.
     */
    public boolean isLandscape() {
        return prefs.getBoolean("reader_orientation_landscape", false);
    }

    public void setLandscape(boolean landscape) {
        if (this.landscape != landscape) {
            this.landscape = landscape;
            saveLandscape(landscape);
        }
    }

    public void saveLandscape(boolean landscape) {
        prefs.edit().putBoolean("reader_orientation_landscape", landscape).apply();
    }

    /** A local book has no purchase bar, so its pages always fill the reader. */
    public void setLocalBook(boolean localBook) {
        // Turning the flag off leaves matchParent unchanged until the next setMatchParent call.
        this.localBook = localBook;
        if (localBook) {
            matchParent = true;
        }
    }

    /** Whether the purchase bar fills the reader's width: false for a paid chapter in landscape. */
    public void setMatchParent(boolean matchParent) {
        // A local book forces true whatever the argument is.
        this.matchParent = matchParent || localBook;
    }

    public boolean isMatchParent() {
        return matchParent;
    }

    /** The layout a chapter's pages are made for: the orientation. */
    public int getLayoutMode(boolean local) {
        // Returns 1 for a saved landscape orientation and 0 for portrait.
        return isLandscape() ? 1 : 0;
    }

    /** Pages made for turning are made again for scrolling (up-down), and back. */
    public int getTurnMode(boolean local) {
        // Returns 1 while the animation is UPDOWN, otherwise 0.
        return isUpDownAnimation() ? 1 : 0;
    }

    /**
     * layoutChanged is true for changes to font, size, spacing, padding, density, the auto-read
     * toggle and entering or leaving UPDOWN. It is false for theme and progress display changes.
     */
    public interface ConfigListener {
        void onConfigChanged(boolean layoutChanged);
    }

    public interface ThemeListener {
        void onThemeChanged();
    }

    public interface AutoCloseListener {
        void onAutoCloseChanged();
    }

    /**
     * Receives speech setting changes, pause state and explicitly requested layout signals.
     */
    public interface DisplayListener {

        void onLayoutRefresh();

        void onLayoutInvalidated();

        void onSpeechToneChanged();

        void onSpeechSpeedChanged();

        void onPageStyleChanged(boolean isPause);

        void onLayoutChanged(boolean layoutChanged);
    }


    /**
     * Receives the enabled flag and the speed together on each auto-read change.
     */
    public interface AutoReadListener {
        void onAutoReadChanged(boolean enabled, int speed);
    }
}
