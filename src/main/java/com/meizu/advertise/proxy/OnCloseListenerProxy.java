/*
 * Invocation handler behind the dynamic proxy that implements the plugin's close-listener
 * interface. It answers hashCode and equals by identity and forwards onClose to the host
 * OnCloseListener currently set. The plugin interface class is loaded once from the plugin class
 * loader and cached.
 */
package com.meizu.advertise.proxy;

import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.OnCloseListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class OnCloseListenerProxy implements InvocationHandler {

    private static Class<?> listenerClass;
    private OnCloseListener listener;

    static Class<?> loadListenerClass() throws Exception {
        if (listenerClass == null) {
            listenerClass = AdManager.getClassLoader().loadClass(
                    "com.meizu.advertise.plugin.views.listener.IOnCloseListener");
        }
        return listenerClass;
    }

    void setListener(OnCloseListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // hashCode and equals are answered by identity so the proxy behaves consistently as a key
        // or in comparisons.
        if (method.getDeclaringClass() == Object.class) {
            if ("hashCode".equals(method.getName())) {
                return System.identityHashCode(proxy);
            }
            if ("equals".equals(method.getName())) {
                return proxy == args[0];
            }
        }
        // Any other method, or onClose while no listener is set, does nothing and returns null.
        if (listener != null && "onClose".equals(method.getName())) {
            listener.onClose();
        }
        return null;
    }

}
