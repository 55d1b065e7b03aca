/*
 * Host-side proxy for the plugin's splash ad view, built on BaseAdViewProxy. The base class uses
 * the two create*Constructor hooks to choose a plugin constructor taking either an ad id plus
 * timeout or a ready AdData. The class, both constructors and the skip Method are cached in static
 * fields after the first lookup. skip forwards to the plugin view held in the inherited delegate
 * field, and reflective errors go to AdManager.handleException.
 */
package com.meizu.advertise.proxy;

import android.content.Context;
import android.view.ViewGroup;

import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdListener;
import com.meizu.advertise.api.AdManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SplashAdProxy extends BaseAdViewProxy {

    private static Class<?> splashAdClass;
    private static Constructor<?> stringConstructor;
    private static Constructor<?> dataConstructor;
    private static Method skipMethod;

    /**
     * Despite its name, this loads and caches the plugin SplashAd class itself; every other lookup
     * in this class goes through it.
     */
    static Class<?> lookupOnAttachedToWindowMethod() throws Exception {
        if (splashAdClass == null) {
            splashAdClass = AdManager.getClassLoader().loadClass(
                    "com.meizu.advertise.plugin.views.SplashAd");
        }
        return splashAdClass;
    }

    /**
     * getConstructor finds only public constructors. The argument types count only on the first
     * successful call; later calls return the cached constructor.
     */
    private static Constructor<?> getStringConstructor(Class<?>... clazzs) throws Exception {
        if (stringConstructor == null) {
            stringConstructor = lookupOnAttachedToWindowMethod().getConstructor(clazzs);
            stringConstructor.setAccessible(true);
        }
        return stringConstructor;
    }

    private static Constructor<?> getDataConstructor(Class<?>... clazzs) throws Exception {
        if (dataConstructor == null) {
            dataConstructor = lookupOnAttachedToWindowMethod().getConstructor(clazzs);
            dataConstructor.setAccessible(true);
        }
        return dataConstructor;
    }

    /**
     * Despite its name, this returns the cached no-argument skip method of the plugin SplashAd
     * class.
     */
    private static Method lookupOnDetachedFromWindowMethod() throws Exception {
        if (skipMethod == null) {
            skipMethod = lookupOnAttachedToWindowMethod().getDeclaredMethod("skip");
            skipMethod.setAccessible(true);
        }
        return skipMethod;
    }

    @Override
    Constructor createAdIdConstructor(Class<ViewGroup> viewGroupClass, Class<String> stringClass,
                                      Class<Long> longClass, Class adListenerClass)
            throws Exception {
        // Context is put ahead of the parameter types the base class supplies, so the plugin
        // constructor must take a Context first.
        return getStringConstructor(Context.class, viewGroupClass, stringClass, longClass, adListenerClass);
    }

    @Override
    Constructor createAdDataConstructor(Class<ViewGroup> viewGroupClass,
                                        Class adDataClass, Class adListenerClass)
            throws Exception {
        return getDataConstructor(Context.class, viewGroupClass, adDataClass, adListenerClass);
    }

    public SplashAdProxy(Context context, ViewGroup container, String adId, long timeout,
                         AdListener listener) {
        super(context, container, adId, timeout, listener);
    }

    public SplashAdProxy(Context context, ViewGroup container, AdData adData, AdListener listener) {
        super(context, container, adData, listener);
    }

    public void skip() {
        try {
            // When delegate is null, skip does nothing.
            if (delegate != null) {
                Method method = lookupOnDetachedFromWindowMethod();
                method.invoke(delegate);
            }
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}
