/*
 * Dynamic-proxy handler for the plugin's exposure-listener interface that forwards onExposed to a
 * host AdExposeHandler. The handler is held weakly, so once it is collected, later calls become
 * no-ops. hashCode and equals use identity so the proxy can serve as a key.
 */
package com.meizu.advertise.proxy;

import com.meizu.advertise.api.AdExposeHandler;
import com.meizu.advertise.api.AdManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OnExposedListenerProxy implements InvocationHandler {

    private static Class<?> listenerClass;

    static Class<?> loadListenerClass() throws Exception {
        if (listenerClass == null) {
            listenerClass = AdManager.getClassLoader().loadClass(
                    "com.meizu.advertise.plugin.views.listener.IOnExposedListener");
        }
        return listenerClass;
    }

    /**
     * Weak so that the plugin-side proxy does not keep the host handler reachable.
     */
    private WeakReference<AdExposeHandler> handlerRef;

    public OnExposedListenerProxy(AdExposeHandler handler) {
        handlerRef = new WeakReference<>(handler);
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
        AdExposeHandler handler;
        // The referent is read once into a local, so it cannot be cleared between the null check
        // and the onExposed call.
        if (handlerRef != null && (handler = handlerRef.get()) != null
                && "onExposed".equals(method.getName())) {
            handler.onExposed();
        }
        return null;
    }
}
