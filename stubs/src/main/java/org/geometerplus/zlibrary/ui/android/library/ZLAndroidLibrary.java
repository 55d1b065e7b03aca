// Stand-in for the text-engine core (not served): ZLibrary over an Android application's display metrics.
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;
import android.util.DisplayMetrics;

import org.geometerplus.zlibrary.core.library.ZLibrary;

public class ZLAndroidLibrary extends ZLibrary {
    private final Application myApplication;

    public ZLAndroidLibrary(Application application) {
        myApplication = application;
    }

    private DisplayMetrics metrics() {
        return myApplication.getResources().getDisplayMetrics();
    }

    @Override
    public float getDensity() {
        return metrics().density;
    }

    @Override
    public int getDisplayDPI() {
        return metrics().densityDpi;
    }

    @Override
    public int getPixelWidth() {
        return metrics().widthPixels;
    }

    @Override
    public int getPixelHeight() {
        return metrics().heightPixels;
    }
}
