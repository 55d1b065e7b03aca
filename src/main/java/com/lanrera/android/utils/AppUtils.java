package com.lanrera.android.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Holds the Application, set once by the Application class before anything else runs, so that
 * singletons can reach a context and resources.
 */
public class AppUtils {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static boolean isDebug() {
        return (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getString(int resId) {
        return application.getString(resId);
    }

    public static float getDimension(int resId) {
        return application.getResources().getDimension(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return application.getResources().getDimensionPixelSize(resId);
    }

    public static int getColor(int resId) {
        return application.getResources().getColor(resId);
    }
}
