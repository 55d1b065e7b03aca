/*
 * Serves one shared instance through getConfig. initContext must come first: before it, an empty
 * DisplayMetrics gives zero width, height and density. Margins scale dp values by density. The
 * line word count and colours read live reader options on each call, so they follow font and theme
 * changes but need FBReaderApp's instance and colour profile in place.
 */
package com.meizu.media.ebook.dangdang.config;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dangdang.reader.dread.config.IConfig;
import com.dangdang.reader.dread.jni.WrapClass;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.util.ZLAndroidColorUtil;

/**
 * The page geometry, font and colours the reader hands to the DangDang EPUB engine: the screen, the
 * reader's font option and the colours of its current theme.
 */
public class ReadConfig implements IConfig {
    private static final ReadConfig ourConfig = new ReadConfig();
    private Context myContext;

    public static ReadConfig getConfig() {
        return ourConfig;
    }

    public void initContext(Context context) {
        myContext = context;
    }

    private DisplayMetrics metrics() {
        return myContext != null ? myContext.getResources().getDisplayMetrics() : new DisplayMetrics();
    }

    @Override
    public WrapClass.FontFamily[] getFontFamilyArray() {
        return new WrapClass.FontFamily[0];
    }

    @Override
    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    @Override
    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    @Override
    public float getMarginTop() {
        // 36 dp: 108 px at density 3, and 0 before initContext.
        return 36 * metrics().density;
    }

    @Override
    public float getMarginBottom() {
        return 36 * metrics().density;
    }

    @Override
    public float getMarginLeft() {
        // Used on both sides when the line width is worked out in getLineWordNum.
        return 20 * metrics().density;
    }

    @Override
    public int getLineWordNum() {
        int size = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue();
        // Usable width divided by the pixel size of one character. At 1080 px wide, density 3 and
        // font size 18: (1080 − 120) / 54 = 17.7, cut to 17. The max with 1 keeps a zero density
        // from dividing by zero.
        return (int) ((getScreenWidth() - 2 * getMarginLeft()) / Math.max(size * metrics().density, 1));
    }

    @Override
    public String getCssPath() {
        return "";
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
        return 1f;
    }

    @Override
    public boolean isPadScreenIsLarge() {
        return false;
    }

    @Override
    public String getFontPath() {
        return "/system/fonts/DroidSans.ttf";
    }

    @Override
    public String getFontName() {
        // Read from the reader's font-family option on each call, so a font change shows up at the
        // next query.
        return ZLTextStyleCollection.mFontFamilyOption.getValue();
    }

    @Override
    public int getReaderBgColor() {
        // Converts the current colour profile's background option to an Android colour int on each
        // call.
        return ZLAndroidColorUtil.rgb(FBReaderApp.Instance().getColorProfile().BackgroundOption.getValue());
    }

    public int getReaderForeColor() {
        return ZLAndroidColorUtil.rgb(FBReaderApp.Instance().getColorProfile().RegularTextOption.getValue());
    }

    @Override
    public int getFontColor() {
        return getReaderForeColor();
    }
}
