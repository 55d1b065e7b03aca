// Stand-in for the DangDang EPUB engine (native, not available): the page geometry and fonts a reader
// hands to the engine.
package com.dangdang.reader.dread.config;

import com.dangdang.reader.dread.jni.WrapClass;

public interface IConfig {
    WrapClass.FontFamily[] getFontFamilyArray();

    int getScreenWidth();

    int getScreenHeight();

    float getMarginTop();

    float getMarginBottom();

    float getMarginLeft();

    int getLineWordNum();

    String getCssPath();

    String getDictPath();

    String getHyphenPath();

    String getRulePath();

    float getPageFactor();

    boolean isPadScreenIsLarge();

    String getFontPath();

    String getFontName();

    int getReaderBgColor();

    int getFontColor();
}
