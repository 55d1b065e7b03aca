package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.library.ZLibrary;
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

    /** The font family of the text (a family name such as "sans-serif"). */
    public static final ZLStringOption mFontFamilyOption = new ZLStringOption("Style", "fontFamily", "sans-serif");
    /** 16 dp at the screen's whole density, as the reading screen's font-size levels count. */
    private final ZLTextBaseStyle myBaseStyle = new ZLTextBaseStyle("Base", "sans-serif",
            16 * Math.max(Math.round(ZLibrary.Instance() != null ? ZLibrary.Instance().getDensity() : 1f), 1));

    public ZLTextBaseStyle getBaseStyle() {
        return myBaseStyle;
    }
}
