/*
 * Defines the callbacks for an ad's loading and display, and a handler that lets the plugin call
 * them. newProxyInstance builds a dynamic proxy that implements the plugin's IAdListener, defined
 * through AdManager's class loader, and its calls are routed by Proxy.invoke to the caller's
 * listener.
 */
package com.meizu.advertise.api;

import com.meizu.reflect.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public interface AdListener {
    void onLoadFinished();
    void onNoAd(long waitTime);
    void onError(String msg);
    void onExposure();
    void onClick();

    /**
     * Maps calls on the plugin's IAdListener, by method name, onto the caller's AdListener. Every
     * call other than equals and hashCode returns null.
     */
    class Proxy implements InvocationHandler {

        public static Class<?> getDelegateClass() throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect pluginAdListenerClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.listener.IAdListener");
            return pluginAdListenerClass.clazz();
        }

        public static Object newProxyInstance(AdListener listener) throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            Class<?> pluginAdListenerClass = getDelegateClass();

            Proxy proxy = new Proxy(listener);
            return java.lang.reflect.Proxy.newProxyInstance(classLoader, new Class[]{pluginAdListenerClass}, proxy);
        }

        private AdListener listener;

        /**
         * Private, so handlers are made only through newProxyInstance.
         */
        private Proxy(AdListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object's equals and hashCode are answered by the proxy's identity; toString is also
            // declared by Object but falls through and yields null.
            if (method.getDeclaringClass() == Object.class) {
                if ("hashCode".equals(method.getName())) {
                    return System.identityHashCode(proxy);
                }
                if ("equals".equals(method.getName())) {
                    return proxy == args[0];
                }
            }
            if (listener == null) {
                return null;
            }

            String methodName = method.getName();
            if ("onLoadFinished".equals(methodName)) {
                listener.onLoadFinished();
            } else if ("onNoAd".equals(methodName)) {
                // The wait time arrives boxed and is unboxed as a Long.
                long waitTime = (Long) args[0];
                listener.onNoAd(waitTime);
            } else if ("onError".equals(methodName)) {
                String msg = (String) args[0];
                listener.onError(msg);
            } else if ("onExposed".equals(methodName)) {
                // The plugin reports exposure through a method named onExposed.
                listener.onExposure();
            } else if ("onClick".equals(methodName)) {
                listener.onClick();
            } else if ("onClose".equals(methodName)) {
                // SplashAdListener is checked first, so a listener that is both kinds gets only
                // onAdDismissed; a plain AdListener gets nothing on close.
                if (listener instanceof SplashAdListener) {
                    ((SplashAdListener) listener).onAdDismissed();
                } else if (listener instanceof ClosableAdListener) {
                    ((ClosableAdListener) listener).onClose();
                }

            } else if ("onDataLoadFinished".equals(methodName)) {
            }
            // Names that match no branch also end here and yield null.
            return null;
        }
    }
}
