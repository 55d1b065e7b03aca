// Stand-in for the DangDang EPUB engine (native, not available): the reader configuration the engine
// reads its page geometry and default font from.
package com.dangdang.reader.dread.jni;

import android.content.Context;

import com.dangdang.reader.dread.config.IConfig;

public class WrapClass {
    /** A font family the engine may lay text out in. */
    public static class FontFamily {
        public String name;
        public String path;
    }

    private IConfig myConfig;
    private Context myContext;

    public WrapClass(IConfig config, Context context) {
        init(config, context);
    }

    public void init(IConfig config, Context context) {
        myConfig = config;
        myContext = context;
    }

    public IConfig getConfig() {
        return myConfig;
    }

    public String getDefaultFontName() {
        return myConfig != null ? myConfig.getFontName() : null;
    }

    public String getDefaultFontPath() {
        return myConfig != null ? myConfig.getFontPath() : null;
    }
}
