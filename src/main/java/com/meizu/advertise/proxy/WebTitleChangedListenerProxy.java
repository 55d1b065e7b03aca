/*
 * Adapts a host WebTitleChangedListener to the plugin's own title-listener interface through a
 * java.lang.reflect.Proxy. Because the constructor is private, newProxyInstance is the only way to
 * get a handler. It returns an object typed only by the plugin interface, ready to be handed to
 * plugin code. onTitleChanged calls are forwarded with their first argument cast to String.
 */
package com.meizu.advertise.proxy;

import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.WebTitleChangedListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class WebTitleChangedListenerProxy implements InvocationHandler {

    private static Class<?> listenerClass;
    private WebTitleChangedListener listener;

    public static Class<?> getDelegateClass() throws Exception {
        if (listenerClass == null) {
            listenerClass = AdManager.getClassLoader().loadClass(
                    "com.meizu.advertise.plugin.web.WebTitleChangedListener");
        }
        return listenerClass;
    }

    /**
     * Failures in loading the plugin interface propagate to the caller rather than being handled
     * here.
     */
    public static Object newProxyInstance(WebTitleChangedListener listener) throws Exception {
        InvocationHandler proxy = new WebTitleChangedListenerProxy(listener);
        return Proxy.newProxyInstance(AdManager.getClassLoader(),
                new Class[]{getDelegateClass()}, proxy);
    }

    private WebTitleChangedListenerProxy(WebTitleChangedListener listener) {
        this.listener = listener;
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
        if (listener != null && "onTitleChanged".equals(method.getName())) {
            // Expects the title as the first argument; a non-String value throws
            // ClassCastException back to the plugin caller.
            String title = (String) args[0];
            listener.onTitleChanged(title);
        }
        return null;
    }

}
