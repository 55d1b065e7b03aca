/*
 * Wraps an expose-handler object created by reflection from a class loaded through AdManager's
 * class loader, and forwards window attach, window detach and ad data calls to it. The constructor
 * builds that object around the interaction view. It then installs a dynamic proxy of the listener
 * interface that passes exposures on to the host AdExposeHandler. The class, the constructor and
 * the methods are resolved once and cached in static fields shared by all instances. Every failure
 * goes to AdManager.handleException instead of being thrown.
 */
package com.meizu.advertise.proxy;

import android.view.View;

import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdExposeHandler;
import com.meizu.advertise.api.AdManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AdExposeHandlerProxy {

    /**
     * A lookup that throws leaves its field null, so the next call tries again.
     */
    private static Class<?> delegateClass;
    private static Constructor<?> delegateConstructor;
    private static Method setAdDataMethod;
    private static Method setOnExposedListenerMethod;
    private static Method onAttachedToWindowMethod;
    private static Method onDetachedFromWindowMethod;
    private Object delegate;

    private static Class<?> loadDelegateClass() throws Exception {
        if (delegateClass == null) {
            delegateClass = AdManager.getClassLoader().loadClass("com.meizu.advertise.plugin.views.controller.AdExposeHandler");
        }
        return delegateClass;
    }

    private static Constructor<?> loadDelegateConstructor() throws Exception {
        if (delegateConstructor == null) {
            // getConstructor finds only a public constructor that takes exactly one View.
            Constructor<?> constructor = loadDelegateClass().getConstructor(View.class);
            constructor.setAccessible(true);
            delegateConstructor = constructor;
        }
        return delegateConstructor;
    }

    /**
     * The caller passes the listener type, but only the first successful lookup is cached. Later
     * calls get that Method whatever type they pass, and the same holds for lookupSetAdDataMethod.
     */
    private static Method lookupSetOnExposedListenerMethod(Class<?> listenerClass) throws Exception {
        if (setOnExposedListenerMethod == null) {
            Method method = loadDelegateClass().getDeclaredMethod("setOnExposedListener", listenerClass);
            method.setAccessible(true);
            setOnExposedListenerMethod = method;
        }
        return setOnExposedListenerMethod;
    }

    private static Method lookupOnAttachedToWindowMethod() throws Exception {
        if (onAttachedToWindowMethod == null) {
            Method method = loadDelegateClass().getDeclaredMethod("onAttachedToWindow");
            method.setAccessible(true);
            onAttachedToWindowMethod = method;
        }
        return onAttachedToWindowMethod;
    }

    private static Method lookupOnDetachedFromWindowMethod() throws Exception {
        if (onDetachedFromWindowMethod == null) {
            Method method = loadDelegateClass().getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            onDetachedFromWindowMethod = method;
        }
        return onDetachedFromWindowMethod;
    }

    private static Method lookupSetAdDataMethod(Class<?> adDataClass) throws Exception {
        if (setAdDataMethod == null) {
            Method method = loadDelegateClass().getDeclaredMethod("setAdData", adDataClass);
            method.setAccessible(true);
            setAdDataMethod = method;
        }
        return setAdDataMethod;
    }

    public AdExposeHandlerProxy(View interactionView, AdExposeHandler handler) {
        try {
            // If this throws, delegate stays null. Each forwarding method then reports the
            // resulting reflective exception to AdManager instead of throwing.
            delegate = loadDelegateConstructor().newInstance(interactionView);
            Class<?> listenerClass = OnExposedListenerProxy.loadListenerClass();
            InvocationHandler onExposedListener = new OnExposedListenerProxy(handler);
            Object onExposedListenerDelegate = Proxy.newProxyInstance(AdManager.getClassLoader(), new Class<?>[]{listenerClass}, onExposedListener);
            lookupSetOnExposedListenerMethod(listenerClass).invoke(delegate, onExposedListenerDelegate);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void onAttachedToWindow() {
        try {
            lookupOnAttachedToWindowMethod().invoke(delegate);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void onDetachedFromWindow() {
        try {
            lookupOnDetachedFromWindowMethod().invoke(delegate);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * adData must be an AdData.ProxyWrapper, such as the loaders return, and the object it wraps
     * is what gets forwarded. Any other AdData, or null, throws inside the try and is only
     * reported.
     */
    public void setAdData(AdData adData) {
        try {
            Class<?> delegateAdData = AdData.Proxy.getDelegateClass();
            Object adDataDelegate = ((AdData.ProxyWrapper) adData).getDelegate();
            lookupSetAdDataMethod(delegateAdData).invoke(delegate, adDataDelegate);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

}
