/*
 * Declares the host's notice callbacks. Its Proxy class adapts a host implementation to the
 * plugin's own OfflineNoticeFactory type: newProxyInstance resolves that type in the plugin class
 * loader and returns a dynamic proxy whose handler forwards showNotice and cancelNotice by method
 * name.
 */
package com.meizu.advertise.api;

import com.meizu.reflect.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public interface OfflineNoticeFactory {
    void showNotice(String content);
    void cancelNotice();

    class Proxy implements InvocationHandler {
        private OfflineNoticeFactory factory;

        /**
         * Throws whatever the reflective lookup throws, so callers must handle the failure.
         */
        public static Class<?> getDelegateClass() throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            return Reflect.from(classLoader,
                    "com.meizu.advertise.plugin.download.OfflineNoticeFactory").clazz();
        }

        /**
         * The proxy is defined in the plugin class loader so the plugin can hold it as its own
         * interface type. Failures resolving that type propagate to the caller.
         */
        public static Object newProxyInstance(OfflineNoticeFactory factory) throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            Class<?> delegateClass = getDelegateClass();
            Proxy proxy = new Proxy(factory);
            return java.lang.reflect.Proxy.newProxyInstance(classLoader,
                    new Class[] {delegateClass}, proxy);
        }

        private Proxy(OfflineNoticeFactory factory) {
            this.factory = factory;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // equals compares by identity and hashCode uses the identity hash, which keeps the two
            // consistent for the proxy.
            if (method.getDeclaringClass() == Object.class) {
                if ("hashCode".equals(method.getName())) {
                    return System.identityHashCode(proxy);
                }
                if ("equals".equals(method.getName())) {
                    return proxy == args[0];
                }
            }
            // With no factory, every call other than equals and hashCode returns null.
            if (factory == null) {
                return null;
            }
            String methodName = method.getName();
            if ("showNotice".equals(methodName)) {
                // A first argument that is not a String throws ClassCastException out of invoke.
                String content = (String) args[0];
                factory.showNotice(content);
                return null;
            } else if ("cancelNotice".equals(methodName)) {
                factory.cancelNotice();
                return null;
            }
            return method.invoke(factory, args);
        }
    }
}
