package com.meizu.advertise.api;

import com.meizu.reflect.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public interface AdDataChangedListener {
    void onChanged();

    /**
     * Handler behind a dynamic proxy that implements the plugin's listener interface. It forwards
     * the plugin's calls to the caller's listener.
     */
    class Proxy implements InvocationHandler {
        public static Class<?> getDelegateClass() throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect pluginListenerClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdDataChangedListener");
            return pluginListenerClass.clazz();
        }

        public static Object newProxyInstance(AdDataChangedListener listener) throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            Class<?> pluginListenerClass = getDelegateClass();

            Proxy proxy = new Proxy(listener);
            return java.lang.reflect.Proxy.newProxyInstance(classLoader, new Class[]{pluginListenerClass}, proxy);
        }

        private AdDataChangedListener listener;

        public Proxy(AdDataChangedListener listener) {
            this.listener = listener;
        }

        /**
         * Setting null detaches the caller's listener. From then on every call other than equals
         * and hashCode returns null and reaches nothing.
         */
        void setListener(AdDataChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // equals and hashCode answer for the proxy itself, so it stays equal to itself.
            if ("equals".equals(method.getName()) && args != null && args.length == 1) {
                return proxy == args[0];
            }
            if ("hashCode".equals(method.getName()) && (args == null || args.length == 0)) {
                return System.identityHashCode(proxy);
            }
            Object result = null;
            if (listener != null) {
                // onChanged is called directly. Any other method, such as toString, is
                // invoked reflectively on the caller's listener.
                if("onChanged".equals(method.getName())) {
                    listener.onChanged();
                } else {
                    result = method.invoke(listener, args);
                }
            }
            return result;
        }
    }
}
