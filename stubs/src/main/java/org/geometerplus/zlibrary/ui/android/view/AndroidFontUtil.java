// Stand-in for the text-engine core (not served): typefaces loaded from font files, cached by path.
package org.geometerplus.zlibrary.ui.android.view;

import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class AndroidFontUtil {
    private static final Map<String, Typeface> ourTypefaces = new HashMap<String, Typeface>();

    private AndroidFontUtil() {
    }

    public static synchronized Typeface typeface(String path) {
        if (path == null || path.isEmpty() || !new File(path).exists()) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = ourTypefaces.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromFile(path);
            ourTypefaces.put(path, typeface);
        }
        return typeface;
    }

    public static synchronized void clearFontCache() {
        ourTypefaces.clear();
    }
}
