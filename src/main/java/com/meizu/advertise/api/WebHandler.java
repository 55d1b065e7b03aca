/*
 * Forwards lifecycle and action calls to a class loaded by name through AdManager's class loader,
 * calling it only by reflection. The constructor builds one instance of that class from a context
 * AdManager derives from the activity, the WebView and proxied versions of the factory and title
 * listener. Each instance method then invokes the same-named method on that instance. Class,
 * constructor and Method handles are looked up on first use and cached in static fields shared by
 * all WebHandler objects. Failures, including lookup errors and exceptions from the invoked code,
 * go to AdManager.handleException instead of propagating.
 */
package com.meizu.advertise.api;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.webkit.WebView;

import com.meizu.advertise.proxy.DownloadDialogFactoryProxy;
import com.meizu.advertise.proxy.WebTitleChangedListenerProxy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class WebHandler {

    /**
     * Resolved once by loadPluginClass and reused by every handle lookup below; stays null until a
     * load succeeds.
     */
    private static Class<?> pluginClass;

    /**
     * Loads the target class only while the cache is empty; if loadClass throws, the field stays
     * null so the next call tries again, and the exception reaches the caller's catch block.
     */
    private static Class<?> loadPluginClass() throws Exception {
        if (pluginClass == null) {
            pluginClass = AdManager.getClassLoader().loadClass("com.meizu.advertise.plugin.web.WebHandler");
        }
        return pluginClass;
    }

    /**
     * Cached public constructor, shared by all instances, taking a ContextWrapper, a WebView and
     * the two delegate types.
     */
    private static Constructor<?> pluginConstructor;

    /**
     * Receiver for every instance method; if construction failed it stays null, so each later
     * instance call makes Method.invoke throw NullPointerException, which lands in
     * handleException.
     */
    private Object pluginInstance;

    public WebHandler(Activity activity, WebView webView, DownloadDialogFactory factory, WebTitleChangedListener listener) {
        try {
            if (pluginConstructor == null) {
                // getConstructor finds only public constructors, and the parameter types must
                // match the target's signature exactly, with the two listener types taken from the
                // proxy helpers' delegate classes.
                Constructor<?> constructor = loadPluginClass().getConstructor(ContextWrapper.class, WebView.class, DownloadDialogFactoryProxy.getDelegateClass(), WebTitleChangedListenerProxy.getDelegateClass());
                constructor.setAccessible(true);
                pluginConstructor = constructor;
            }

            // The object passed on is the context AdManager builds from the activity, not the
            // activity itself, and it fills the ContextWrapper parameter.
            Context context = AdManager.newPluginContext(activity);
            // The factory and listener are wrapped so the target receives objects of its own
            // delegate types that stand for the caller's ones.
            pluginInstance = pluginConstructor.newInstance(context, webView, DownloadDialogFactoryProxy.newProxyInstance(factory), WebTitleChangedListenerProxy.newProxyInstance(listener));
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    private static Method onCreateMethod;

    public void onCreate(Bundle savedInstanceState) {
        try {
            if (onCreateMethod == null) {
                // getDeclaredMethod matches only methods declared on the target class itself,
                // including non-public ones, which is why setAccessible follows.
                Method method = loadPluginClass().getDeclaredMethod("onCreate", Bundle.class);
                method.setAccessible(true);
                onCreateMethod = method;
            }
            // An exception thrown inside the target arrives wrapped in InvocationTargetException
            // and is handled the same way as a lookup failure.
            onCreateMethod.invoke(pluginInstance, savedInstanceState);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    private static Method onRefreshMethod;

    public void onRefresh() {
        try {
            if (onRefreshMethod == null) {
                Method method = loadPluginClass().getDeclaredMethod("onRefresh");
                method.setAccessible(true);
                onRefreshMethod = method;
            }
            onRefreshMethod.invoke(pluginInstance);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    private static Method onCopyUrlMethod;

    public void onCopyUrl() {
        try {
            if (onCopyUrlMethod == null) {
                Method method = loadPluginClass().getDeclaredMethod("onCopyUrl");
                method.setAccessible(true);
                onCopyUrlMethod = method;
            }
            onCopyUrlMethod.invoke(pluginInstance);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    private static Method onOpenWithBrowserMethod;

    public void onOpenWithBrowser() {
        try {
            if (onOpenWithBrowserMethod == null) {
                Method method = loadPluginClass().getDeclaredMethod("onOpenWithBrowser");
                method.setAccessible(true);
                onOpenWithBrowserMethod = method;
            }
            onOpenWithBrowserMethod.invoke(pluginInstance);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    private static Method onBackPressedMethod;

    public void onBackPressed() {
        try {
            if (onBackPressedMethod == null) {
                Method method = loadPluginClass().getDeclaredMethod("onBackPressed");
                method.setAccessible(true);
                onBackPressedMethod = method;
            }
            onBackPressedMethod.invoke(pluginInstance);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    private static Method onSaveInstanceStateMethod;

    /**
     * Passes the same Bundle through, so whatever the target writes into outState is saved along
     * with the caller's state.
     */
    public void onSaveInstanceState(Bundle outState) {
        try {
            if (onSaveInstanceStateMethod == null) {
                Method method = loadPluginClass().getDeclaredMethod("onSaveInstanceState", Bundle.class);
                method.setAccessible(true);
                onSaveInstanceStateMethod = method;
            }
            onSaveInstanceStateMethod.invoke(pluginInstance, outState);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    private static Method onResumeMethod;

    public void onResume() {
        try {
            if (onResumeMethod == null) {
                Method method = loadPluginClass().getDeclaredMethod("onResume");
                method.setAccessible(true);
                onResumeMethod = method;
            }
            onResumeMethod.invoke(pluginInstance);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    private static Method onStartMethod;

    public void onStart() {
        try {
            if (onStartMethod == null) {
                Method method = loadPluginClass().getDeclaredMethod("onStart");
                method.setAccessible(true);
                onStartMethod = method;
            }
            onStartMethod.invoke(pluginInstance);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    private static Method onRestartMethod;

    public void onRestart() {
        try {
            if (onRestartMethod == null) {
                Method method = loadPluginClass().getDeclaredMethod("onRestart");
                method.setAccessible(true);
                onRestartMethod = method;
            }
            onRestartMethod.invoke(pluginInstance);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    private static Method onPauseMethod;

    public void onPause() {
        try {
            if (onPauseMethod == null) {
                Method method = loadPluginClass().getDeclaredMethod("onPause");
                method.setAccessible(true);
                onPauseMethod = method;
            }
            onPauseMethod.invoke(pluginInstance);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    private static Method onStopMethod;

    public void onStop() {
        try {
            if (onStopMethod == null) {
                Method method = loadPluginClass().getDeclaredMethod("onStop");
                method.setAccessible(true);
                onStopMethod = method;
            }
            onStopMethod.invoke(pluginInstance);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    private static Method onDestroyMethod;

    /**
     * Only forwards the call; pluginInstance and the cached handles stay set afterwards, so later
     * calls still reach the same target.
     */
    public void onDestroy() {
        try {
            if (onDestroyMethod == null) {
                Method method = loadPluginClass().getDeclaredMethod("onDestroy");
                method.setAccessible(true);
                onDestroyMethod = method;
            }
            onDestroyMethod.invoke(pluginInstance);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    private static Method onDownloadCompleteMethod;

    /**
     * Static and needs no WebHandler: the target method is looked up with a long parameter and
     * invoked with a null receiver, which works only if it is static there.
     */
    public static void onDownloadComplete(long downloadId) {
        try {
            if (onDownloadCompleteMethod == null) {
                Method method = loadPluginClass().getDeclaredMethod("onDownloadComplete", long.class);
                method.setAccessible(true);
                onDownloadCompleteMethod = method;
            }
            // downloadId is boxed to Long and unboxed by reflection to match the long parameter.
            onDownloadCompleteMethod.invoke(null, downloadId);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    private static Method onInstallCompleteMethod;

    /**
     * Same static pattern as onDownloadComplete, passing the path string through unchanged, null
     * included.
     */
    public static void onInstallComplete(String apkPath) {
        try {
            if (onInstallCompleteMethod == null) {
                Method method = loadPluginClass().getDeclaredMethod("onInstallComplete", String.class);
                method.setAccessible(true);
                onInstallCompleteMethod = method;
            }
            onInstallCompleteMethod.invoke(null, apkPath);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

}
