package com.meizu.media.ebook.util;

import android.content.Context;

import java.io.File;

/**
 * Paths of the DangDang DRM files: the device key pair and the directory of the book certificates.
 */
public class Constant {
    private static final String DANG_DIR = "dangdang";

    /** Creates the DangDang directories under the app's files dir. */
    public static void init(Context context) {
        new File(getDangBookCertDir(context)).mkdirs();
    }

    private static File getDangDir(Context context) {
        return new File(context.getFilesDir(), DANG_DIR);
    }

    public static String getDangBookCertDir(Context context) {
        return new File(getDangDir(context), "cert").getPath();
    }

    public static String getDangPubKeyPath(Context context) {
        return new File(getDangDir(context), "public.key").getPath();
    }

    public static String getDangPriKeyPath(Context context) {
        return new File(getDangDir(context), "private.key").getPath();
    }
}
