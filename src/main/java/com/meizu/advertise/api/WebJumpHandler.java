/*
 * Callback that receives a jump request made of a URL, ad data and a Bundle, with a nested
 * InvocationHandler that lets an interface loaded by name call a WebJumpHandler.
 */
package com.meizu.advertise.api;

import android.os.Bundle;

import com.meizu.reflect.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public interface WebJumpHandler {

    public static final String KEY_URL = "url";

    public static final String KEY_DATA = "data";

    public static final String KEY_BUNDLE = "bundle";

    public void onJump(String url, AdData data, Bundle bundle);

    static class Proxy implements InvocationHandler {

        static Class<?> loadInterfaceClass(ClassLoader classloader) throws Exception {
            // Resolves the interface by name in the given loader; a lookup failure is thrown to
            // the caller.
            return Reflect.from(classloader, "com.meizu.advertise.plugin.web.IWebJumpHandler").clazz();
        }

        public static Object newProxyInstance(ClassLoader classloader, Class<?> clazz, WebJumpHandler handler) {
            // A null handler yields null rather than a proxy; otherwise the proxy implements only
            // clazz and is defined in classloader.
            return handler == null ? null : java.lang.reflect.Proxy.newProxyInstance(classloader, new Class[]{clazz}, new Proxy(handler));
        }

        private WebJumpHandler handler;

        Proxy(WebJumpHandler handler) {
            this.handler = handler;
        }

        @Override
        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
            // equals and hashCode use identity, so the proxy works as a map key without calling
            // the handler.
            if (method.getDeclaringClass() == Object.class) {
                if ("hashCode".equals(method.getName())) {
                    return System.identityHashCode(o);
                }
                if ("equals".equals(method.getName())) {
                    return o == objects[0];
                }
            }
            // Only onJump is forwarded. equals and hashCode answer for the proxy, every other method
            // returns null.
            if ("onJump".equals(method.getName())) {
                String url = (String) objects[0];
                // The raw ad object is wrapped in AdData.ProxyWrapper before it reaches the
                // handler.
                AdData data = new AdData.ProxyWrapper(objects[1]);
                Bundle bundle = (Bundle) objects[2];
                handler.onJump(url, data, bundle);
            }
            return null;
        }
    }
}
