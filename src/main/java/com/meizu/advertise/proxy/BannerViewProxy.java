/*
 * Supplies BaseAdViewProxy with the constructors of a banner view class loaded by name through
 * AdManager's class loader. With them the base class builds the delegate view either from an ad
 * slot id or from ad data that is already loaded. Both constructors take a Context as their first
 * parameter and are cached in this class's own static fields, separate from the caches
 * InterstitialProxy keeps.
 */
package com.meizu.advertise.proxy;

import android.content.Context;
import android.view.ViewGroup;

import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdListener;
import com.meizu.advertise.api.AdManager;

import java.lang.reflect.Constructor;

public class BannerViewProxy extends BaseAdViewProxy {


    private static Class<?> bannerViewClass;
    private static Constructor<?> adIdConstructor;
    private static Constructor<?> adDataConstructor;

    static Class<?> loadBannerViewClass() throws Exception {
        if (bannerViewClass == null) {
            bannerViewClass = AdManager.getClassLoader().loadClass("com.meizu.advertise.plugin.views.BannerView");
        }
        return bannerViewClass;
    }

    /**
     * Once a constructor is cached, the parameter types passed by later calls are ignored.
     * getConstructor requires the constructor to be public.
     */
    private static Constructor<?> lookupAdIdConstructor(Class<?>... parameterTypes) throws Exception {
        if (adIdConstructor == null) {
            Constructor<?> constructor = loadBannerViewClass().getConstructor(parameterTypes);
            constructor.setAccessible(true);
            adIdConstructor = constructor;
        }
        return adIdConstructor;
    }


    private static Constructor<?> lookupAdDataConstructor(Class<?>... parameterTypes) throws Exception {
        if (adDataConstructor == null) {
            Constructor<?> constructor = loadBannerViewClass().getConstructor(parameterTypes);
            constructor.setAccessible(true);
            adDataConstructor = constructor;
        }
        return adDataConstructor;
    }

    /**
     * 用于根据广告位id发起广告加载, 如果有自己通过{@link com.meizu.advertise.api.AdManager.Proxy} 加载的Data也可以使用下面那个构造方法
     */
    public BannerViewProxy(Context context, ViewGroup adContainer, String adId, long version, AdListener adListener) {
        super(context, adContainer, adId, version, adListener);
    }

    @Override
    Constructor createAdIdConstructor(Class<ViewGroup> viewGroupClass, Class<String> strClass, Class<Long> longClass, Class aClass) throws Exception {
        return lookupAdIdConstructor(Context.class, viewGroupClass, strClass, longClass, aClass);
    }

    public BannerViewProxy(Context context, ViewGroup adContainer, AdData adData, AdListener adListener) {
        super(context, adContainer, adData, adListener);
    }

    @Override
    Constructor createAdDataConstructor(Class<ViewGroup> viewGroupClass, Class adDataClass, Class aClass) throws Exception {
        return lookupAdDataConstructor(Context.class, viewGroupClass, adDataClass, aClass);
    }

}
