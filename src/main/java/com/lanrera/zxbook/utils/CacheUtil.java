package com.lanrera.zxbook.utils;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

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

    /** Copies a file; false when it cannot be read or written. */
    public static boolean copyFile(File src, File dst) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(src);
            IOUtil.copy(in, new FileOutputStream(dst));
            return true;
        } catch (IOException e) {
            IOUtil.close(in);
            return false;
        }
    }
}
