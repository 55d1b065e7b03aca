/*
 * Gives the host a cancel handle for a load in progress. It calls cancel by reflection on the
 * request object the loader returned, and caches the class and the Method statically after the
 * first lookup.
 */
package com.meizu.advertise.proxy;

import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.AdRequest;

import java.lang.reflect.Method;

public class AdRequestProxy implements AdRequest {

    private static Class<?> delegateClass;
    private static Method cancelMethod;
    private Object delegate;

    private static Class<?> loadDelegateClass() throws Exception {
        if (delegateClass == null) {
            delegateClass = AdManager.getClassLoader().loadClass("com.meizu.advertise.plugin.data.IAdDataRequest");
        }
        return delegateClass;
    }

    private static Method lookupCancelMethod() throws Exception {
        if (cancelMethod == null) {
            Method method = loadDelegateClass().getDeclaredMethod("cancel");
            method.setAccessible(true);
            cancelMethod = method;
        }
        return cancelMethod;
    }

    /**
     * delegate is null when the load failed or mzId was empty. cancel then reports the reflective
     * exception to AdManager instead of throwing.
     */
    AdRequestProxy(Object delegate) {
        this.delegate = delegate;
    }

    @Override
    public void cancel() {
        try {
            lookupCancelMethod().invoke(delegate);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}
