/*
 * Base for host ad views whose real view is an object built by reflection and kept in delegate.
 * Each constructor gets a constructor of the view class from the subclass. It passes the context
 * from AdManager.newPluginContext, the container, either a slot id with a version or the unwrapped
 * ad data, and a listener object that AdListener.Proxy creates around the host AdListener. Attach,
 * detach, click, release and the type queries are then forwarded by reflection to methods cached
 * statically. A null delegate turns each of them into a no-op, and failures are reported to
 * AdManager rather than thrown.
 */
package com.meizu.advertise.proxy;

import android.content.Context;
import android.view.ViewGroup;

import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdListener;
import com.meizu.advertise.api.AdManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public abstract class BaseAdViewProxy {

    /**
     * These method caches are shared by every subclass, because every lookup goes to the base view
     * class, not the subclass's own class. A failed lookup leaves its field null so the next call
     * tries again.
     */
    private static Class<?> baseViewClass;
    private static Method onAttachedToWindowMethod;
    private static Method onDetachedFromWindowMethod;
    private static Method onClickMethod;
    private static Method releaseMethod;
    private static Method styleTypeMethod;
    private static Method interactionTypeMethod;

    Object delegate;

    static Class<?> loadBaseViewClass() throws Exception {
        if (baseViewClass == null) {
            baseViewClass = AdManager.getClassLoader().loadClass("com.meizu.advertise.plugin.views.BaseAdView");
        }
        return baseViewClass;
    }

    private static Method lookupOnAttachedToWindowMethod() throws Exception {
        if (onAttachedToWindowMethod == null) {
            // getDeclaredMethod sees only methods declared on the base view class itself, so each
            // of these names must be declared there and not only in a subclass. setAccessible
            // allows non-public methods.
            Method method = loadBaseViewClass().getDeclaredMethod("onAttachedToWindow");
            method.setAccessible(true);
            onAttachedToWindowMethod = method;
        }
        return onAttachedToWindowMethod;
    }

    private static Method lookupOnDetachedFromWindowMethod() throws Exception {
        if (onDetachedFromWindowMethod == null) {
            Method method = loadBaseViewClass().getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            onDetachedFromWindowMethod = method;
        }
        return onDetachedFromWindowMethod;
    }

    private static Method lookupOnClickMethod() throws Exception {
        if (onClickMethod == null) {
            Method method = loadBaseViewClass().getDeclaredMethod("onClick");
            method.setAccessible(true);
            onClickMethod = method;
        }
        return onClickMethod;
    }

    private static Method lookupReleaseMethod() throws Exception {
        if (releaseMethod == null) {
            Method method = loadBaseViewClass().getDeclaredMethod("release");
            method.setAccessible(true);
            releaseMethod = method;
        }
        return releaseMethod;
    }

    private static Method lookupStyleTypeMethod() throws Exception {
        if (styleTypeMethod == null) {
            Method method = loadBaseViewClass().getDeclaredMethod("getStyleType");
            method.setAccessible(true);
            styleTypeMethod = method;
        }
        return styleTypeMethod;
    }

    private static Method lookupInteractionTypeMethod() throws Exception {
        if (interactionTypeMethod == null) {
            Method method = loadBaseViewClass().getDeclaredMethod("getInteractionType");
            method.setAccessible(true);
            interactionTypeMethod = method;
        }
        return interactionTypeMethod;
    }

    /**
     * 用于根据广告位id发起广告加载, 如果有自己通过{@link com.meizu.advertise.api.AdManager.Proxy} 加载的Data也可以使用下面那个构造方法
     */
    BaseAdViewProxy(Context context, ViewGroup adContainer, String adId, long version, final AdListener adListener) {
        try {
            Class<?> adListenerClass = AdListener.Proxy.getDelegateClass();
            Object listenerDelegate = AdListener.Proxy.newProxyInstance(adListener);
            // This overridable call runs inside the superclass constructor, so the subclass
            // override runs before the subclass's fields are set. long.class makes the lookup
            // match a primitive long parameter, which is what the boxed version unboxes to in
            // newInstance.
            Constructor<?> constructor = createAdIdConstructor(ViewGroup.class, String.class, long.class, adListenerClass);
            // 使用插件的Context创建视图
            delegate = constructor.newInstance(AdManager.newPluginContext(context), adContainer, adId, version, listenerDelegate);

        } catch (Exception e) {
            // 插件异常时通知接入方
            AdManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The null check runs inside the posted task, so a null listener only skips
                    // the callback. The text is "time out" for any failure, including a missing
                    // class or constructor.
                    if (adListener != null) {
                        adListener.onError("time out");
                    }
                }
            });
            // Reported after the callback is posted. delegate stays null, so every forwarding
            // method below does nothing.
            AdManager.handleException(e);
        }
    }

    abstract Constructor createAdIdConstructor(Class<ViewGroup> viewGroupClass, Class<String> adIdClass, Class<Long> longClass, Class aClass) throws Exception;

    /**
     * 用于直接传入从接口加载的广告数据进行渲染
     */
    BaseAdViewProxy(Context context, ViewGroup adContainer, AdData adData, final AdListener adListener) {
        try {

            Class<?> adListenerClass = AdListener.Proxy.getDelegateClass();
            Object listenerDelegate = AdListener.Proxy.newProxyInstance(adListener);
            Class<?> adDataClass = AdData.Proxy.getDelegateClass();
            // The cast requires an AdData.ProxyWrapper. A null or any other AdData throws here and
            // ends in the catch, which sends "time out" to the listener.
            Object adDataDelegate = ((AdData.ProxyWrapper) adData).getDelegate();
            Constructor constructor = createAdDataConstructor(ViewGroup.class, adDataClass, adListenerClass);
            // 使用插件的Context创建视图
            delegate = constructor.newInstance(AdManager.newPluginContext(context), adContainer, adDataDelegate, listenerDelegate);

        } catch (Exception e) {
            // 插件异常时通知接入方
            AdManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (adListener != null) {
                        adListener.onError("time out");
                    }
                }
            });
            AdManager.handleException(e);
        }
    }

    abstract Constructor createAdDataConstructor(Class<ViewGroup> viewGroupClass, Class adDataClass, Class aClass) throws Exception;

    public void onAttachedToWindow() {
        try {
            if (delegate != null) {
                lookupOnAttachedToWindowMethod().invoke(delegate);
            }
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void onDetachedFromWindow() {
        try {
            if (delegate != null) {
                lookupOnDetachedFromWindowMethod().invoke(delegate);
            }
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void onClick() {
        try {
            if (delegate != null) {
                lookupOnClickMethod().invoke(delegate);
            }
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void release() {
        try {
            if (delegate != null) {
                lookupReleaseMethod().invoke(delegate);
            }
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public int getStyleType() {
        try {
            // The reflective result is unboxed from Integer. A null delegate gives 0. A throw,
            // including a null or non-Integer result, is reported and also gives 0.
            return delegate == null ? 0 : (int) lookupStyleTypeMethod().invoke(delegate);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return 0;
    }

    public int getInteractionType() {
        try {
            return delegate == null ? 0 : (int) lookupInteractionTypeMethod().invoke(delegate);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return 0;
    }

}
