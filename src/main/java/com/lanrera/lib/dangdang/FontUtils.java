package com.lanrera.lib.dangdang;

import java.io.File;

/**
 * Where the EPUB engine finds a font when the reading font has no file: the system's default
 * serif font.
 */
public final class FontUtils {
    private FontUtils() {
    }

    public static String getFontPath() {
        for (String path : new String[]{"/system/fonts/NotoSerifCJK-Regular.ttc", "/system/fonts/DroidSansFallback.ttf",
                "/system/fonts/Roboto-Regular.ttf"}) {
            if (new File(path).exists()) {
                return path;
            }
        }
        return "";
    }
}
