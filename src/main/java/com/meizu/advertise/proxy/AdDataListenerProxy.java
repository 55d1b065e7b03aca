package com.meizu.advertise.proxy;

import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.AdResponse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Handler behind a dynamic proxy implementing the plugin's IAdDataListener. It forwards callbacks
 * to the host AdResponse by method name. A null response means every call is ignored, and every
 * call other than equals and hashCode returns null.
 */
class AdDataListenerProxy implements InvocationHandler {

    private static Class<?> listenerClass;
    private AdResponse response;

    /**
     * Resolved once through the plugin class loader and cached for all instances.
     */
    static Class<?> loadListenerClass() throws Exception {
        if (listenerClass == null) {
            listenerClass = AdManager.getClassLoader().loadClass("com.meizu.advertise.plugin.data.IAdDataListener");
        }
        return listenerClass;
    }

    AdDataListenerProxy(AdResponse response) {
        this.response = response;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            if ("hashCode".equals(method.getName())) {
                return System.identityHashCode(proxy);
            }
            if ("equals".equals(method.getName())) {
                return proxy == args[0];
            }
        }
        if (response != null) {
            String name = method.getName();
            if ("onSuccess".equals(name)) {
                Object delegate = args[0];
                AdData adData = new AdData.ProxyWrapper(delegate);
                response.onSuccess(adData);
            } else if ("onNoAd".equals(name)) {
                // These casts rely on the plugin signatures onNoAd(long) and onFailure(int). The
                // boxed arguments are unboxed here.
                long customerId = ((long) args[0]);
                response.onNoAd(customerId);
            } else if ("onFailure".equals(name)) {
                int statusCode = ((int) args[0]);
                response.onFailure("request ad fail: statusCode = " + statusCode);
            }
        }
        return null;
    }
}
