package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

/**
 * Text-engine core: the reader's text styles.
 */
public class ZLTextStyleCollection {
    private static ZLTextStyleCollection ourInstance;

    public static synchronized ZLTextStyleCollection Instance() {
        if (ourInstance == null) {
            ourInstance = new ZLTextStyleCollection();
        }
        return ourInstance;
    }

    public static final ZLStringOption mFontFamilyOption = new ZLStringOption("Style", "fontFamilyPath", "");
    private final ZLTextBaseStyle myBaseStyle = new ZLTextBaseStyle("Base", "sans-serif", 18);

    public ZLTextBaseStyle getBaseStyle() {
        return myBaseStyle;
    }
}
