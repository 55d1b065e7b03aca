/*
 * Interstitial counterpart of BannerViewProxy. It gives BaseAdViewProxy the constructors of an
 * interstitial view class loaded by name through AdManager's class loader, and adds show and
 * dismiss, which are forwarded to the delegate by reflection. The class, both constructors and
 * both methods are cached in this class's own static fields, apart from the base-class method
 * caches and from BannerViewProxy's caches.
 */
package com.meizu.advertise.proxy;

import android.content.Context;
import android.view.ViewGroup;

import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdListener;
import com.meizu.advertise.api.AdManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class InterstitialProxy extends BaseAdViewProxy {


    private static Class<?> interstitialClass;
    private static Constructor<?> adIdConstructor;
    private static Constructor<?> adDataConstructor;
    private static Method showMethod;
    private static Method dismissMethod;

    static Class<?> loadInterstitialClass() throws Exception {
        if (interstitialClass == null) {
            interstitialClass = AdManager.getClassLoader().loadClass("com.meizu.advertise.plugin.views.Interstitial");
        }
        return interstitialClass;
    }

    /**
     * Caches the first constructor found, and the parameter types of later calls are not checked
     * against it. getConstructor requires the constructor to be public.
     */
    private static Constructor<?> lookupAdIdConstructor(Class<?>... parameterTypes) throws Exception {
        if (adIdConstructor == null) {
            Constructor<?> constructor = loadInterstitialClass().getConstructor(parameterTypes);
            constructor.setAccessible(true);
            adIdConstructor = constructor;
        }
        return adIdConstructor;
    }


    private static Constructor<?> lookupAdDataConstructor(Class<?>... parameterTypes) throws Exception {
        if (adDataConstructor == null) {
            Constructor<?> constructor = loadInterstitialClass().getConstructor(parameterTypes);
            constructor.setAccessible(true);
            adDataConstructor = constructor;
        }
        return adDataConstructor;
    }


    /**
     * Looked up on the interstitial class itself with getDeclaredMethod, unlike the shared methods
     * that BaseAdViewProxy resolves on the base view class. A show that is only inherited would
     * not be found here.
     */
    private static Method lookupShowMethod() throws Exception {
        if (showMethod == null) {
            Method method = loadInterstitialClass().getDeclaredMethod("show");
            method.setAccessible(true);
            showMethod = method;
        }
        return showMethod;
    }

    private static Method lookupDismissMethod() throws Exception {
        if (dismissMethod == null) {
            Method method = loadInterstitialClass().getDeclaredMethod("dismiss");
            method.setAccessible(true);
            dismissMethod = method;
        }
        return dismissMethod;
    }

    /**
     * 用于根据广告位id发起广告加载, 如果有自己通过{@link com.meizu.advertise.api.AdManager.Proxy} 加载的Data也可以使用下面那个构造方法
     */
    public InterstitialProxy(Context context, ViewGroup adContainer, String adId, long version, AdListener adListener) {
        super(context, adContainer, adId, version, adListener);
    }

    @Override
    Constructor createAdIdConstructor(Class<ViewGroup> viewGroupClass, Class<String> strClass, Class<Long> longClass, Class aClass) throws Exception {
        return lookupAdIdConstructor(Context.class, viewGroupClass, strClass, longClass, aClass);
    }

    public InterstitialProxy(Context context, ViewGroup adContainer, AdData adData, AdListener adListener) {
        super(context, adContainer, adData, adListener);
    }

    @Override
    Constructor createAdDataConstructor(Class<ViewGroup> viewGroupClass, Class adDataClass, Class aClass) throws Exception {
        return lookupAdDataConstructor(Context.class, viewGroupClass, adDataClass, aClass);
    }

    /**
     * Does nothing when the base constructor left delegate null. Reflective failures are reported,
     * not thrown.
     */
    public void show() {
        try {
            if (delegate != null) {
                lookupShowMethod().invoke(delegate);
            }
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void dismiss() {
        try {
            if (delegate != null) {
                lookupDismissMethod().invoke(delegate);
            }
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

}
