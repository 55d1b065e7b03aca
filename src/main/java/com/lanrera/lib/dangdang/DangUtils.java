package com.lanrera.lib.dangdang;

import android.content.Context;

import java.io.File;

/**
 * Glue to the DangDang EPUB engine: the files it reads from the app.
 */
public final class DangUtils {
    private DangUtils() {
    }

    /** The style sheet the engine lays EPUB pages out with. */
    public static String getCssPath(Context context) {
        return new File(context.getFilesDir(), "dangdang/reader.css").getPath();
    }
}
