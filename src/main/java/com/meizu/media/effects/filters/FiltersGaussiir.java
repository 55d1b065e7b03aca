/*
 * Exposes one static entry point that forwards a bitmap and three integer settings unchanged to
 * native code, after the static initializer has loaded the effects_filters library.
 */
package com.meizu.media.effects.filters;

import android.graphics.Bitmap;

/**
 * 高斯模糊处理算法
 */

public class FiltersGaussiir {

    static {
        System.loadLibrary("effects_filters");
    }

    public static void process(Bitmap src, int radius, int lpf_type,
            int passno) {
        nativeProcess(src, radius, lpf_type, passno);
    }

    protected static native void nativeProcess(Bitmap src, int radius,
            int lpf_type, int passno);
}
