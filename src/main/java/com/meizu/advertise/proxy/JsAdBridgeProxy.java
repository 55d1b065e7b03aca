/*
 * Builds a JSONObject for an ad by calling a static build method, found by reflection and cached,
 * on a class loaded through AdManager's class loader. It passes the action, the unwrapped ad data,
 * the ad index and the source client rect. Any failure is logged, and the caller gets an empty
 * JSONObject instead of null.
 */
package com.meizu.advertise.proxy;

import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.log.AdLog;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class JsAdBridgeProxy {

    private static Class<?> jsAdBridgeClass;
    private static Method buildMethod;

    private static Class<?> loadJsAdBridgeClass() throws Exception {
        if (jsAdBridgeClass == null) {
            jsAdBridgeClass = AdManager.getClassLoader().loadClass("com.meizu.advertise.plugin.js.JsAdBridge");
        }
        return jsAdBridgeClass;
    }

    /**
     * Only the first successful lookup is cached. An ad data class passed later is not compared
     * with it.
     */
    private static Method lookupBuildMethod(Class<?> aClass) throws Exception {
        if (buildMethod == null) {
            Method method = loadJsAdBridgeClass().getDeclaredMethod("build", String.class, aClass, String.class, String.class);
            method.setAccessible(true);
            buildMethod = method;
        }
        return buildMethod;
    }

    public static JSONObject build(String action, AdData adData, String adIndex, String srcClientRect) {
        try {
            Class<?> adDataClass = AdData.Proxy.getDelegateClass();
            Object adDataDelegate = adData != null ? ((AdData.ProxyWrapper) adData).getDelegate() : null;
            // The null receiver means build must be static, or the call throws and an empty object
            // is returned. A null adData is forwarded as null instead of being unwrapped.
            return (JSONObject) lookupBuildMethod(adDataClass).invoke(null, action, adDataDelegate, adIndex, srcClientRect);
        } catch (Exception e) {
            AdLog.e("build json object exception", e);
        }
        return new JSONObject();
    }

}
