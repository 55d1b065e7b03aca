package com.lanrera.lib.dangdang;

import android.content.Context;
import android.graphics.Bitmap;

import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.EpubWrap;
import com.dangdang.reader.dread.jni.ParagraphTextHandler;

import java.io.File;

/**
 * Glue to the DangDang EPUB engine: the files it reads from the app, and its page queries.
 */
public final class DangUtils {
    /** The most characters of a paragraph asked from the engine at once. */
    private static final int MAX_PARAGRAPH_LENGTH = 500;

    private DangUtils() {
    }

    /** The style sheet the engine lays EPUB pages out with. */
    public static String getCssPath(Context context) {
        return new File(context.getFilesDir(), "dangdang/reader.css").getPath();
    }

    public static EpubWrap getEpubWrap() {
        return EpubWrap.getInstance();
    }

    /** The paragraph at a char index of a page, forward from it or back, into the handler. */
    public static void getParagraphText(BaseJniWarp.EPageIndex pageIndex, int index, boolean forward, ParagraphTextHandler handler) {
        getEpubWrap().getParagraphText(pageIndex, index, forward, MAX_PARAGRAPH_LENGTH, handler);
    }

    public static BaseJniWarp.ERect[] getSelectedRectsByIndex(BaseJniWarp.EPageIndex pageIndex, int start, int end) {
        return getEpubWrap().getSelectedRectsByIndex(pageIndex, start, end);
    }

    /** Draws a page into the bitmap; 0 when it was drawn. */
    public static int drawPage(BaseJniWarp.EPageIndex pageIndex, Bitmap bitmap) {
        return getEpubWrap().drawPage(pageIndex, bitmap);
    }
}
