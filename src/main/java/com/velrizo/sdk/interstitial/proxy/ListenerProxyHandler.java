/*
 * Adapts the ad library's UnifiedInterstitialADListener to the simpler InterstitialListener by
 * building a dynamic proxy. createListenerProxy returns the proxy that the loaders pass to
 * UnifiedInterstitialAD. Every call on that proxy runs invoke, which matches the called method's
 * name, forwards to the target and returns null.
 */
package com.velrizo.sdk.interstitial.proxy;

import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ListenerProxyHandler implements InvocationHandler {

    private InterstitialListener target;

    public ListenerProxyHandler(InterstitialListener target) {
        super();
        this.target = target;
    }

    public UnifiedInterstitialADListener createListenerProxy() {
        // Uses the listener interface's own class loader, so the proxy class can see that
        // interface.
        UnifiedInterstitialADListener proxy = (UnifiedInterstitialADListener) Proxy.newProxyInstance(
                UnifiedInterstitialADListener.class.getClassLoader(),
                new Class[]{UnifiedInterstitialADListener.class},
                this);
        return proxy;
    }

    @Override
    public Object invoke(Object o, Method method, Object[] args) {
        Object result = null;
        String name = method.getName();
        // With no target, every call is dropped and returns null.
        if (target == null) {
            return result;
        }

        // Names are matched exactly and each call forwards to at most one target method; library
        // names such as onADReceive and onNoAD map to the target's renamed methods.
        if ("onADReceive".equals(name)) {
            target.onReceive();
            return result;
        }

        if ("onVideoCached".equals(name)) {
            target.onVideoCached();
            return result;
        }


        if ("onNoAD".equals(name)) {
            // Assumes the first argument is the AdError; neither the argument count nor its type
            // is checked.
            target.onNoAd((AdError) args[0]);
            return result;
        }

        if ("onADOpened".equals(name)) {
            target.onOpened();
            return result;
        }

        if ("onADExposure".equals(name)) {
            target.onExposure();
            return result;
        }

        if ("onADClicked".equals(name)) {
            target.onClicked();
            return result;
        }

        if ("onADLeftApplication".equals(name)) {
            target.onLeftApplication();
            return result;
        }

        if ("onADClosed".equals(name)) {
            target.onClosed();
            return result;
        }

        if ("onRenderSuccess".equals(name)) {
            target.onRenderSuccess();
            return result;
        }

        if ("onRenderFail".equals(name)) {
            target.onRenderFail();
            return result;
        }

        // Unmatched method names are ignored and yield null.
        return result;
    }

    /**
     * Implemented by the loaders; invoke calls one of these for each matching library event.
     */
    public interface InterstitialListener {

        void onReceive();

        void onNoAd(AdError error);

        void onVideoCached();

        void onOpened();

        void onExposure();

        void onClicked();

        void onLeftApplication();

        void onClosed();

        void onRenderSuccess();

        void onRenderFail();

    }

}
