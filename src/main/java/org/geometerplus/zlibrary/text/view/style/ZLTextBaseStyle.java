package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

/**
 * Text-engine core: the base text style of the reader (font family, size, line spacing).
 */
public class ZLTextBaseStyle {
    public final ZLStringOption FontFamilyOption;
    /** Text size in pixels. */
    public final ZLIntegerRangeOption FontSizeOption;
    public final ZLIntegerRangeOption LineSpaceOption;
    /** Height in pixels kept for a chapter name above a chapter's text. */
    public final ZLIntegerOption ChapterNameLeadingOption;

    public ZLTextBaseStyle(String prefix, String fontFamily, int fontSize) {
        FontFamilyOption = new ZLStringOption("Style", prefix + ":fontFamily", fontFamily);
        FontSizeOption = new ZLIntegerRangeOption("Style", prefix + ":fontSize", 5, 400, fontSize);
        LineSpaceOption = new ZLIntegerRangeOption("Style", prefix + ":lineSpacing", 5, 20, 12);
        ChapterNameLeadingOption = new ZLIntegerOption("Style", prefix + ":chapterNameLeading", 0);
    }

    public int getFontSize() {
        return FontSizeOption.getValue();
    }
}
