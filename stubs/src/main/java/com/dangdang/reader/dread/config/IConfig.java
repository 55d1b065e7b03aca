package com.dangdang.reader.dread.config;

import com.dangdang.reader.dread.jni.WrapClass;

/* Stand-in for the DangDang EPUB engine (native, not available): layout settings only; nothing is rendered. */
public interface IConfig {
    WrapClass.FontFamily[] getFontFamilyArray();
    int getScreenWidth();
    int getScreenHeight();
    float getMarginTop();
    float getMarginBottom();
    int getLineWordNum();
    float getMarginLeft();
    String getCssPath();
    String getDictPath();
    String getHyphenPath();
    String getRulePath();
    float getPageFactor();
    boolean isPadScreenIsLarge();
    String getFontPath();
    int getReaderBgColor();
    int getFontColor();
    String getFontName();
}
