/*
 * Builds a Drawable by calling the static factory newInstance(Context) on a progress drawable
 * class from the ad plugin. The class and the factory Method are cached in static fields after the
 * first lookup. The host context is swapped for a plugin context before the call.
 */
package com.meizu.advertise.proxy;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.meizu.advertise.api.AdManager;

import java.lang.reflect.Method;

public class ProgressDrawableProxy {

    private static Class<?> drawableClass;
    private static Method newInstanceMethod;

    static Class<?> loadDrawableClass() throws Exception {
        if (drawableClass == null) {
            drawableClass = AdManager.getClassLoader().loadClass(
                    "com.meizu.advertise.plugin.web.ProgressDrawable");
        }
        return drawableClass;
    }

    private static Method getNewInstanceMethod() throws Exception {
        if (newInstanceMethod == null) {
            newInstanceMethod = loadDrawableClass().getDeclaredMethod("newInstance", Context.class);
            newInstanceMethod.setAccessible(true);
        }
        return newInstanceMethod;
    }

    /**
     * Returns null if loading, lookup or the call fails, after passing the exception to
     * AdManager.handleException.
     */
    public static Drawable newInstance(Context context) {
        Drawable drawable = null;
        try {
            context = AdManager.newPluginContext(context);
            // The receiver is null because the factory method is static.
            drawable = (Drawable) getNewInstanceMethod().invoke(null, context);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return drawable;
    }

}
