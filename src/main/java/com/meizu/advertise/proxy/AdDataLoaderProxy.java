/*
 * Implements the host AdDataLoader. It loads a class by name through AdManager's class loader and
 * calls that class's load method by reflection on the loader object that AdManager.Proxy supplies.
 * The callback overloads wrap the host AdResponse in a dynamic proxy of the listener interface and
 * return an AdRequestProxy around whatever the call returns. The synchronous overloads wrap the
 * returned object in AdData.ProxyWrapper. Overloads without a timeout pass -1, and overloads
 * without queries pass null.
 */
package com.meizu.advertise.proxy;

import android.text.TextUtils;

import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdDataLoader;
import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.AdRequest;
import com.meizu.advertise.api.AdResponse;
import com.meizu.advertise.log.AdLog;
import com.meizu.reflect.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;

public class AdDataLoaderProxy implements AdDataLoader {

    public static final String DELEGATE_CLASS_NAME = "com.meizu.advertise.plugin.data.AdDataLoader";

    @Override
    public AdRequest load(String mzId, long timeout, AdResponse response) {
        return load(mzId, timeout, null, response);
    }

    @Override
    public AdRequest load(final String mzId, long timeout, Map<String, String> queries, final AdResponse response) {
        AdRequestProxy requestProxy;
        try {
            // An empty or null mzId fails at once. The response hears "mzid is empty" on the main
            // thread, and the caller gets a request proxy whose delegate is null.
            if (TextUtils.isEmpty(mzId)) {
                notifyFailure(response, "mzid is empty");
                return new AdRequestProxy(null);
            }
            ClassLoader loader = AdManager.getClassLoader();
            Object loaderDelegate = AdManager.Proxy.getAdDataLoader();
            Class<?> listenerClass = AdDataListenerProxy.loadListenerClass();
            InvocationHandler handler = new AdDataListenerProxy(response);
            // The proxy is defined in the same class loader as the listener interface. Its handler
            // forwards onSuccess, onNoAd and onFailure to response.
            Object listener = Proxy.newProxyInstance(loader, new Class<?>[]{listenerClass}, handler);
            // The method is looked up on every call by its exact signature: String, long, Map and
            // the listener interface. A mismatch throws and ends in the catch below.
            Object invokeResult = Reflect.from(loader, DELEGATE_CLASS_NAME)
                    .method("load", String.class, long.class, Map.class, listenerClass)
                    .invoke(loaderDelegate, mzId, timeout, queries, listener);
            requestProxy = new AdRequestProxy(invokeResult);
        } catch (Exception e) {
            AdManager.handleException(e);
            notifyFailure(response, "time out");
            requestProxy = new AdRequestProxy(null);
        }
        return requestProxy;
    }

    @Override
    public AdRequest load(final String mzId, AdResponse response) {
        return load(mzId, -1, response);
    }

    @Override
    public AdRequest load(final String mzId, Map<String, String> queries, AdResponse response) {
        return load(mzId, -1, queries, response);
    }

    /**
     * Posts the callback so it runs on the main thread. A null response is skipped.
     */
    private void notifyFailure(final AdResponse response, final String message) {
        if (response != null) {
            AdManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    response.onFailure(message);
                }
            });
        }
    }

    @Override
    public AdData load(String mzId, long timeout) {
        // The cast selects the synchronous Map overload. A bare null would be ambiguous, because
        // it would also match the AdResponse overload.
        return load(mzId, timeout, (Map<String, String>) null);
    }

    @Override
    public AdData load(String mzId, long timeout, Map<String, String> queries) {
        // Stays null for an empty mzId, on any exception, and when the delegate returns null, so
        // callers must check the result for null.
        AdData.ProxyWrapper proxyWrapper = null;
        try {
            if (TextUtils.isEmpty(mzId)) {
                AdLog.e("mzid is empty");
                return null;
            }
            ClassLoader loader = AdManager.getClassLoader();
            Object loaderDelegate = AdManager.Proxy.getAdDataLoader();
            Object invokeResult = Reflect.from(loader, DELEGATE_CLASS_NAME)
                    .method("load", String.class, long.class, Map.class)
                    .invoke(loaderDelegate, mzId, timeout, queries);
            if (invokeResult != null) {
                proxyWrapper = new AdData.ProxyWrapper(invokeResult);
            }
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return proxyWrapper;
    }

    @Override
    public AdData load(String mzId) {
        return load(mzId, -1);
    }

    @Override
    public AdData load(String mzId, Map<String, String> queries) {
        return load(mzId, -1, queries);
    }
}
