/*
 * Defines the ad data a host app reads and reports events on, and bridges it to an object that
 * lives in the separately loaded plugin. Proxy calls each plugin method by name through reflection
 * on the plugin's AdData class, which it resolves with AdManager's class loader on every call. It
 * turns a missing delegate or any failure into a fixed default, after passing the exception to
 * AdManager.handleException. ProxyWrapper is the constructible form: it keys each Proxy by the
 * plugin object's key in a process-wide cache of weak references, so wrappers of one key share one
 * Proxy and its listener registrations. Listeners go the other way, wrapped in dynamic proxies
 * that implement the plugin's listener interface.
 */
package com.meizu.advertise.api;

import android.content.Context;

import com.meizu.reflect.Reflect;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends Serializable; for ProxyWrapper only the key survives serialization, and the plugin
 * object is found again through the cache.
 */
public interface AdData extends Serializable {
    String getTitle();
    List<String> getDesc();
    List<String> getIcon();
    List<String> getImage();
    String getLabel();

    int getIconWidth();
    int getIconHeight();
    int getImageWidth();
    int getImageHeight();
    int getStyleType();

    boolean isExpired();
    boolean isClosable();
    /**
     * Deprecated in favour of onAdClick, which also hands a Context to the plugin.
     */
    @Deprecated void onClick();
    void onAdClick(Context context);
    void onButtonClick(Context context);
    /**
     * Reaches the plugin's method named onExposed, not onExposure.
     */
    void onExposure();
    void onClose();

    String getDownloadPackageName();
    void onDownloadStart();
    void onDownloadComplete();
    void onInstalledComplete();
    boolean isDownloadStyle();
    String getAppName();
    /**
     * The plugin's own status enum is translated into DownloadInstallTask.Status by constant name.
     */
    DownloadInstallTask.Status getStatus();
    int getDownloadProgress();

    /**
     * Through Proxy, adding the same listener twice registers it with the plugin only once.
     */
    void addDataChangedListener(AdDataChangedListener listener);
    void removeDataChangedListener(AdDataChangedListener listener);

    /**
     * Holds one plugin object and forwards each AdData call to it. Every method follows one
     * pattern: return the default (null, an empty list, 0, false or Status.DEFAULT) when there is
     * no delegate, else resolve the plugin class and invoke the method of that name. An exception
     * goes to AdManager.handleException and the same default is returned.
     */
    class Proxy implements AdData {
        /**
         * Unlike the instance methods, this declares Exception and lets a failed lookup reach the
         * caller.
         */
        public static Class<?> getDelegateClass() throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
            return pluginAdDataClass.clazz();
        }

        /**
         * The plugin-side object. It is null for the placeholder that ProxyWrapper.getProxy
         * builds, and then every method returns its default without touching the plugin.
         */
        private Object delegate;

        /**
         * Maps a caller's listener to the dynamic proxy registered with the plugin for it. The
         * same object must be passed back on removal, and a present key means the listener is
         * already registered.
         */
        private Map<AdDataChangedListener, Object> delegateListeners = new HashMap<>();
        /**
         * Maps a caller's listener to the handler behind its dynamic proxy, kept so that removal
         * can cut the caller's listener off from it.
         */
        private Map<AdDataChangedListener, AdDataChangedListener.Proxy> listenerProxies = new HashMap<>();

        /**
         * Private, so instances are made only inside AdData, as ProxyWrapper does.
         */
        private Proxy(Object object) {
            delegate = object;
        }

        private Object getDelegate() {
            return delegate;
        }

        /**
         * Not part of AdData; ProxyWrapper uses the result as its cache key. It is null when there
         * is no delegate or the call fails, and all such wrappers share the cache entry under the
         * null key. For example, two plugin objects whose getKey both throw end up behind the
         * first one's Proxy for as long as it lives.
         */
        String getKey() {
            if (delegate == null) {
                return null;
            }

            try {
                // The class is looked up on each call rather than kept, so every call uses
                // whatever loader AdManager.getClassLoader returns at that moment.
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("getKey").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return null;
        }

        @Override
        public String getTitle() {
            if (delegate == null) {
                return null;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("getTitle").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return null;
        }

        @Override
        public List<String> getDesc() {
            // List getters return Collections.emptyList() when there is no delegate or the call
            // fails, so callers can iterate without a null check; that list is immutable.
            if (delegate == null) {
                return Collections.emptyList();
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("getDesc").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return Collections.emptyList();
        }

        @Override
        public List<String> getIcon() {
            if (delegate == null) {
                return Collections.emptyList();
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("getIcon").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return Collections.emptyList();
        }

        @Override
        public List<String> getImage() {
            if (delegate == null) {
                return Collections.emptyList();
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("getImage").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return Collections.emptyList();
        }

        @Override
        public String getLabel() {
            if (delegate == null) {
                return null;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("getLabel").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return null;
        }

        @Override
        public int getIconWidth() {
            // Int getters return 0 when there is no delegate or the call fails, which callers
            // cannot tell apart from a real 0 reported by the plugin.
            if (delegate == null) {
                return 0;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("getIconWidth").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return 0;
        }

        @Override
        public int getIconHeight() {
            if (delegate == null) {
                return 0;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("getIconHeight").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return 0;
        }

        @Override
        public int getImageWidth() {
            if (delegate == null) {
                return 0;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("getImageWidth").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return 0;
        }

        @Override
        public int getImageHeight() {
            if (delegate == null) {
                return 0;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("getImageHeight").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return 0;
        }

        @Override
        public int getStyleType() {
            if (delegate == null) {
                return 0;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("getStyleType").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return 0;
        }

        @Override
        public boolean isExpired() {
            // Without a delegate, or after a failure, an ad reads as neither expired nor closable.
            if (delegate == null) {
                return false;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("isExpired").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return false;
        }

        @Override
        public boolean isClosable() {
            if (delegate == null) {
                return false;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("isClosable").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return false;
        }

        @Override
        public void onClick() {
            // Void callbacks do nothing without a delegate and report failures only through
            // AdManager.handleException, so the caller cannot tell whether the plugin received the
            // event.
            if (delegate == null) {
                return;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                pluginAdDataClass.method("onClick").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Override
        public void onAdClick(Context context) {
            if (delegate == null) {
                return;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                // The caller's Context is replaced by the one AdManager.newPluginContext builds
                // from it before it reaches the plugin; if that call throws, the plugin method is
                // not called.
                context = AdManager.newPluginContext(context);
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                pluginAdDataClass.method("onAdClick", Context.class).invoke(delegate, context);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Override
        public void onButtonClick(Context context) {
            if (delegate == null) {
                return;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                context = AdManager.newPluginContext(context);
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                pluginAdDataClass.method("onButtonClick", Context.class).invoke(delegate, context);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Override
        public void onExposure() {
            if (delegate == null) {
                return;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                // The plugin's method is named onExposed. If no method of that name is found, the
                // failure shows only through handleException.
                pluginAdDataClass.method("onExposed").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Override
        public void onClose() {
            if (delegate == null) {
                return;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                pluginAdDataClass.method("onClose").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Override
        public String getDownloadPackageName() {
            if (delegate == null) {
                return null;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("getDownloadPackageName").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return null;
        }

        @Override
        public void onDownloadStart() {
            if (delegate == null) {
                return;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                pluginAdDataClass.method("onDownloadStart").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Override
        public void onDownloadComplete() {
            if (delegate == null) {
                return;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                pluginAdDataClass.method("onDownloadComplete").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Override
        public void onInstalledComplete() {
            if (delegate == null) {
                return;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                pluginAdDataClass.method("onInstalledComplete").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Override
        public boolean isDownloadStyle() {
            if (delegate == null) {
                return false;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("isDownloadStyle").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return false;
        }

        @Override
        public String getAppName() {
            if (delegate == null) {
                return null;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("getAppName").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return null;
        }

        @Override
        public DownloadInstallTask.Status getStatus() {
            if (delegate == null) {
                return DownloadInstallTask.Status.DEFAULT;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                Enum<?> statusEnum = pluginAdDataClass.method("getStatus").invoke(delegate);
                // The conversion goes by constant name, so the two enums must share names. A
                // plugin constant with no local counterpart makes valueOf throw
                // IllegalArgumentException, and a null result throws NullPointerException; both
                // are caught and yield DEFAULT.
                return DownloadInstallTask.Status.valueOf(statusEnum.name());
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return DownloadInstallTask.Status.DEFAULT;
        }

        @Override
        public int getDownloadProgress() {
            if (delegate == null) {
                return 0;
            }

            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                return pluginAdDataClass.method("getDownloadProgress").invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return 0;
        }

        @Override
        public void addDataChangedListener(AdDataChangedListener listener) {
            // A listener already present in delegateListeners is skipped, so repeated adds
            // register one plugin-side proxy.
            if (delegate == null || delegateListeners.containsKey(listener)) {
                return;
            }

            try {
                // IAdDataChangedListener and listenerClass are both the plugin's listener
                // interface. The first gives the parameter type for looking up the plugin's
                // addDataChangedListener, and the second is the interface the dynamic proxy
                // implements.
                Class<?> IAdDataChangedListener = AdDataChangedListener.Proxy.getDelegateClass();
                ClassLoader classLoader = AdManager.getClassLoader();

                Class<?> listenerClass = AdDataChangedListener.Proxy.getDelegateClass();
                AdDataChangedListener.Proxy listenerProxy = new AdDataChangedListener.Proxy(listener);
                // The dynamic proxy is defined in the plugin's class loader and implements the
                // plugin's interface, so the plugin can call it; each call lands in
                // listenerProxy.invoke.
                Object pluginDataChangedLinstener = java.lang.reflect.Proxy.newProxyInstance(classLoader, new Class[]{listenerClass}, listenerProxy);

                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                pluginAdDataClass.method("addDataChangedListener", IAdDataChangedListener).invoke(delegate, pluginDataChangedLinstener);

                // Both maps are filled only after the plugin accepted the proxy, so a failed add
                // leaves no entry and a later add tries again.
                delegateListeners.put(listener, pluginDataChangedLinstener);
                listenerProxies.put(listener, listenerProxy);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Override
        public void removeDataChangedListener(AdDataChangedListener listener) {
            if (delegate == null) {
                return;
            }

            // The entry is removed before the plugin call, so the listener counts as unregistered
            // here even if that call fails. For a listener that was never added, the plugin is
            // handed null.
            Object pluginDataChangedLinstener = delegateListeners.remove(listener);

            try {
                Class<?> listenerClass = AdDataChangedListener.Proxy.getDelegateClass();
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect pluginAdDataClass = Reflect.from(classLoader, "com.meizu.advertise.plugin.data.AdData");
                pluginAdDataClass.method("removeDataChangedListener", listenerClass).invoke(delegate, pluginDataChangedLinstener);
            } catch (Exception e) {
                AdManager.handleException(e);
            }

            // Runs whether or not the plugin call succeeded. Clearing the handler's listener cuts
            // off the caller's listener even if the plugin still holds the proxy.
            AdDataChangedListener.Proxy listenerProxy = listenerProxies.remove(listener);
            if (listenerProxy != null) {
                listenerProxy.setListener(null); // recycle listener and ensure not throw exception when call it
            }
        }
    }

    /**
     * The AdData that callers build from a plugin object. Each method forwards to the shared Proxy
     * of its key, and equality and hashing use that key alone.
     */
    class ProxyWrapper implements AdData {

        /**
         * Shared by all instances. Each entry holds its Proxy weakly and the wrappers hold it
         * strongly, so a cached Proxy and its plugin object go once no wrapper of the key is left.
         */
        private static Map<String, WeakReference<Proxy>> proxyCache =
                Collections.synchronizedMap(new HashMap<String, WeakReference<Proxy>>());

        /**
         * The plugin object's key, possibly null. It is the only state kept through serialization
         * and the sole basis of equals and hashCode.
         */
        private String key;

        /** The shared Proxy of the key; not serialized, so a deserialized copy looks it up. */
        private transient Proxy proxy;

        /**
         * getKey is called on a fresh Proxy even when an earlier Proxy ends up being reused, so
         * each construction makes one reflective call into the plugin.
         */
        public ProxyWrapper(Object object) {
            Proxy proxy = new Proxy(object);
            key = proxy.getKey();
            // The first Proxy stored for a key wins while a wrapper holds it. A later object with
            // the same key is dropped, and this wrapper uses the earlier one, together with the
            // listeners registered on it.
            WeakReference<Proxy> cached = proxyCache.get(key);
            this.proxy = cached != null ? cached.get() : null;
            if (this.proxy == null) {
                this.proxy = proxy;
                synchronized (proxyCache) { // wrappers are made on the loaders' threads too
                    // Drops entries whose Proxy has been collected; this runs only when a new
                    // Proxy is about to be stored. Iterating a view of a synchronizedMap is not
                    // covered by the map's own locking, hence the explicit lock.
                    for (Iterator<WeakReference<Proxy>> it = proxyCache.values().iterator(); it.hasNext(); ) {
                        if (it.next().get() == null) it.remove();
                    }
                }
                proxyCache.put(key, new WeakReference<>(proxy));
            }
        }

        /**
         * Never returns null. When the cache holds no live entry for this key, as in a new
         * process, a Proxy without a delegate is returned, so calls yield the fixed defaults.
         */
        private Proxy getProxy() {
            // A Proxy found in the cache is stored in the field and from then on held by this
            // wrapper. The delegate-less fallback is not stored, so each call repeats the lookup;
            // a deserialized wrapper therefore starts reaching the plugin once a new wrapper of
            // its key is built.
            if (proxy == null) {
                WeakReference<Proxy> cached = proxyCache.get(key);
                proxy = cached != null ? cached.get() : null;
            }
            return proxy != null ? proxy : new Proxy(null);
        }

        /**
         * Returns the plugin object, or null when only the fallback is available.
         */
        public Object getDelegate() {
            return getProxy().getDelegate();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ProxyWrapper that = (ProxyWrapper) o;

            // Two wrappers built over different plugin objects with the same key are equal, in
            // line with the cache handing them one Proxy.
            return key != null ? key.equals(that.key) : that.key == null;
        }

        @Override
        public int hashCode() {
            // A null key hashes to 0, consistent with equals treating two null keys as equal.
            return key != null ? key.hashCode() : 0;
        }

        @Override
        public String getTitle() {
            // Each AdData method from here on goes through getProxy(), so a wrapper with no live
            // Proxy answers with Proxy's null-delegate defaults.
            return getProxy().getTitle();
        }

        @Override
        public List<String> getDesc() {
            return getProxy().getDesc();
        }

        @Override
        public List<String> getIcon() {
            return getProxy().getIcon();
        }

        @Override
        public List<String> getImage() {
            return getProxy().getImage();
        }

        @Override
        public String getLabel() {
            return getProxy().getLabel();
        }

        @Override
        public int getIconWidth() {
            return getProxy().getIconWidth();
        }

        @Override
        public int getIconHeight() {
            return getProxy().getIconHeight();
        }

        @Override
        public int getImageWidth() {
            return getProxy().getImageWidth();
        }

        @Override
        public int getImageHeight() {
            return getProxy().getImageHeight();
        }

        @Override
        public int getStyleType() {
            return getProxy().getStyleType();
        }

        @Override
        public boolean isExpired() {
            return getProxy().isExpired();
        }

        @Override
        public boolean isClosable() {
            return getProxy().isClosable();
        }

        @Override
        public void onClick() {
            getProxy().onClick();
        }

        @Override
        public void onAdClick(Context context) {
            getProxy().onAdClick(context);
        }

        @Override
        public void onButtonClick(Context context) {
            getProxy().onButtonClick(context);
        }

        @Override
        public void onExposure() {
            getProxy().onExposure();
        }

        @Override
        public void onClose() {
            getProxy().onClose();
        }

        @Override
        public String getDownloadPackageName() {
            return getProxy().getDownloadPackageName();
        }

        @Override
        public void onDownloadStart() {
            getProxy().onDownloadStart();
        }

        @Override
        public void onDownloadComplete() {
            getProxy().onDownloadComplete();
        }

        @Override
        public void onInstalledComplete() {
            getProxy().onInstalledComplete();
        }

        @Override
        public boolean isDownloadStyle() {
            return getProxy().isDownloadStyle();
        }

        @Override
        public String getAppName() {
            return getProxy().getAppName();
        }

        @Override
        public DownloadInstallTask.Status getStatus() {
            return getProxy().getStatus();
        }

        @Override
        public int getDownloadProgress() {
            return getProxy().getDownloadProgress();
        }

        @Override
        public void addDataChangedListener(AdDataChangedListener listener) {
            // Listeners live on the shared Proxy, so a listener added through one wrapper can be
            // removed through another of the same key. With only the fallback, add and remove do
            // nothing.
            getProxy().addDataChangedListener(listener);
        }

        @Override
        public void removeDataChangedListener(AdDataChangedListener listener) {
            getProxy().removeDataChangedListener(listener);
        }
    }
}
