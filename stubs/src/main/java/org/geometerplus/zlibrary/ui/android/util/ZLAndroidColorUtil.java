// Stand-in for the text-engine core (not served): ZLColor to an Android colour.
package org.geometerplus.zlibrary.ui.android.util;

import org.geometerplus.zlibrary.core.util.ZLColor;

public final class ZLAndroidColorUtil {
    private ZLAndroidColorUtil() {
    }

    public static int rgb(ZLColor color) {
        return color != null ? (0xFF000000 | color.intValue()) : 0;
    }

    public static int rgba(ZLColor color, int alpha) {
        return color != null ? ((alpha & 0xFF) << 24 | color.intValue()) : 0;
    }
}
