package com.lanrera.zxbook.utils;

import com.lanrera.android.utils.AppUtils;

import java.io.File;

/**
 * The folder where the reader keeps the text blocks of the chapters it lays out.
 */
public class CacheUtil {

    public static String getCacheDir() {
        File dir = new File(AppUtils.getContext().getCacheDir(), "text");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Clears the text blocks of the last book before a book is opened.
     */
    public static void prepare() {
        File[] files = new File(getCacheDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
