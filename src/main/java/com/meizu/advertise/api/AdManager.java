/*
 * Host-side entry point for an ad SDK whose real implementation lives in a dynamically installed
 * plugin. init keeps the application context and may start installPlugin, which runs install once
 * on a single-thread executor through a shared FutureTask. Public setters record each value plus a
 * matching "was set" flag, and forward it through Proxy only once sInstalled is true; install
 * later replays every flagged value, so settings made before the plugin is ready are not lost.
 * Proxy reaches the plugin-side AdManager class by reflection. Its one-argument forms first call
 * getClassLoader, which blocks in waitForInstall for up to sTimeout milliseconds.
 */
package com.meizu.advertise.api;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meizu.advertise.log.AdLog;
import com.meizu.advertise.proxy.AdDataLoaderProxy;
import com.meizu.dynamic.InstallConfig;
import com.meizu.dynamic.PluginException;
import com.meizu.dynamic.PluginInfo;
import com.meizu.dynamic.PluginManager;
import com.meizu.reflect.Reflect;
import com.meizu.statsapp.UsageStatsProxy;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdManager {

    private static final long TIMEOUT = 500L;

    /**
     * Created eagerly when the class loads, so get() normally returns this instance without
     * building a new one.
     */
    private static AdManager sAdManager = new AdManager();
    private static Context sContext;
    /**
     * Set by install() on the executor thread once PluginManager.install returns, whether or not
     * it produced a PluginInfo; volatile so setters on other threads see it and switch to
     * forwarding directly.
     */
    private static volatile boolean sInstalled;
    /**
     * Created at most once by installPlugin under the class lock; waitForInstall reads its result
     * with a timeout.
     */
    private static FutureTask<PluginInfo> sInstallFuture;

    private static String sAppId;
    /**
     * Each sSet flag records that the matching setter was called at least once; install() replays
     * only flagged values, so an option never set keeps whatever default the plugin has.
     */
    private static volatile boolean sSetDebug;
    private static volatile boolean sSetNightMode;
    private static volatile boolean sSetWebJumpHandler;
    private static volatile boolean sSetFlymeToken;
    private static volatile boolean sSetLocationEnable;
    private static volatile boolean sSetOfflineNoticeFactory;
    private static volatile boolean sSetBlockNetworkImage;

    /**
     * Milliseconds that waitForInstall blocks on the install future; changed by setTimeout.
     */
    private static long sTimeout = 500;
    private static boolean sDebug = false;
    private static boolean sNightMode;
    /**
     * Set by preload() so that install() triggers a preload as soon as the plugin is ready.
     */
    private static volatile boolean sPreload;
    private static WebJumpHandler sWebJumpHandler;
    private static String sToken;
    private static boolean sOpenApi;
    /**
     * Starts as true, but it is sent to the plugin only after setLocationEnable has been called.
     */
    private static boolean sLocationEnable = true;
    private static OfflineNoticeFactory sOfflineNoticeFactory;
    private static boolean sBlockNetworkImage;

    private static Handler sMainHandler;
    /**
     * Cleared after the first wait that succeeds, so later calls skip waiting; it stays true after
     * a failed wait, so the next call waits again on the same future.
     */
    private static boolean sShouldWait = true;
    private static Executor sExecutor;
    /**
     * Whether the plugin-side AdManager has received its context and app id through getClassLoader
     * or newPluginContext; install() sends them on its own path and does not touch this flag.
     */
    private static boolean mInit;

    /**
     * The same object is returned by getAdDataLoader to every caller.
     */
    private static AdDataLoaderProxy sAdDataLoaderProxy = new AdDataLoaderProxy();

    /**
     * All useful state is static, so the returned instance carries nothing of its own.
     */
    @Deprecated
    public static synchronized AdManager get() {
        if (sAdManager == null) {
            sAdManager = new AdManager();
        }
        return sAdManager;
    }

    private AdManager() {

    }

    /**
     * Only the first call takes effect, because later calls see sContext already set. An
     * Application is kept as is, and any other context is replaced by its application context. A
     * null context throws NullPointerException. When PluginManager.isFirstInstalled returns true,
     * no install starts here; it starts on the first waitForInstall instead.
     */
    public static void init(Context context, String webAppId) {
        if (sContext == null) {
            if (context instanceof Application) {
                sContext = context;
            } else {
                sContext = context.getApplicationContext();
            }
            sAppId = webAppId;
            if (!PluginManager.isFirstInstalled(context, "3.5.7")) {
                installPlugin();
            }

            Log.d("AdLog-Host", "package: " + context.getPackageName() + ", host version: 3.5.7");
        }
    }

    /**
     * The value is stored and flagged first so install() can replay it. If the plugin is already
     * installed, it is also forwarded now, and that call may block in getClassLoader.
     */
    public static void setDebug(boolean debug) {
        sDebug = debug;
        sSetDebug = true;
        if (sInstalled) {
            Proxy.setDebug(debug);
        }
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * Takes effect on the next waitForInstall. A value of 0 or less makes FutureTask.get time out
     * at once unless the install has already finished.
     */
    public static void setTimeout(long timeout) {
        sTimeout = timeout;
    }

    /**
     * synchronized so that concurrent callers create at most one FutureTask; later calls return
     * without doing anything. The executor has a single worker thread and an unbounded queue.
     */
    private static synchronized void installPlugin() {
        if (sInstallFuture == null) {
            Callable<PluginInfo> callable = new Callable<PluginInfo>() {
                @Override
                public PluginInfo call() throws Exception {
                    return install();
                }
            };
            sInstallFuture = new FutureTask<>(callable);
            if (sExecutor == null) {
                sExecutor = new ThreadPoolExecutor(1, 1,
                        60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            }
            sExecutor.execute(sInstallFuture);
        }
    }

    /**
     * Runs on the executor thread. It builds the install config with the plugin package, version,
     * bundled asset name and an AdUpdater whose update() returns a downloaded file or null, then
     * calls PluginManager.install.
     */
    private static PluginInfo install() {
        InstallConfig installConfig = new InstallConfig();
        installConfig.setPackageName("com.meizu.advertise.plugin");
        installConfig.setVersionName("3.5.7");
        installConfig.setVersionCode(3005007);
        installConfig.setHostVersionName("3.5.7");
        installConfig.setAssetsName("com.meizu.advertise.plugin.apk");
        installConfig.setHasLib(false);
        installConfig.setInstallAsyncFirstTime(false);
        installConfig.setUpdater(new AdUpdater(sContext));

        PluginInfo pluginInfo = PluginManager.install(sContext, installConfig);
        // Set before the replay below, so setters called from this point forward their values
        // directly instead of relying on the replay.
        sInstalled = true;
        if (pluginInfo != null) {
            ClassLoader classLoader = pluginInfo.getClassLoader();

            // The plugin gets its context and app id before any replayed setting, keeping the same
            // order as a fresh start.
            Proxy.initContext(pluginInfo.newContext(sContext), classLoader);
            Proxy.setAppId(sAppId, classLoader);

            // replay settings made before the plugin was installed
            if (sSetDebug) {
                Proxy.setDebug(sDebug, classLoader);
            }
            if (sSetNightMode) {
                Proxy.setNightMode(sNightMode, classLoader);
            }
            if (sSetWebJumpHandler) {
                Proxy.setWebJumpHandler(sWebJumpHandler, classLoader);
            }
            if (sSetFlymeToken) {
                Proxy.setFlymeToken(sToken, sOpenApi, classLoader);
            }
            if (sSetLocationEnable) {
                Proxy.setLocationEnable(sLocationEnable, classLoader);
            }
            if (sSetOfflineNoticeFactory) {
                Proxy.setOfflineNoticeFactory(sOfflineNoticeFactory, classLoader);
            }
            if (sPreload) {
                Proxy.preload(classLoader);
            }
            if (sSetBlockNetworkImage) {
                Proxy.setBlockNetworkImage(sBlockNetworkImage, classLoader);
            }
        }

        return pluginInfo;
    }

    /**
     * Any failure of the wait, whether a timeout, an install exception or an interrupt, is
     * rethrown as PluginException with the same message. Example: with sTimeout 500 and an install
     * taking 800 ms, the first caller gets the exception and sShouldWait stays true, so a later
     * call waits again on the same future.
     */
    private static void waitForInstall() throws PluginException {
        if (sShouldWait) {
            installPlugin();
            try {
                sInstallFuture.get(sTimeout, TimeUnit.MILLISECONDS);
                sShouldWait = false;
            } catch (Exception e) {
                throw new PluginException("time out");
            }
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Callers must handle the exception thrown when the install does not finish in time. The
     * loader is fetched from PluginManager by package name, not from the future's PluginInfo.
     */
    public static ClassLoader getClassLoader() throws Exception {
        waitForInstall();
        ClassLoader classLoader = PluginManager.getClassLoader("com.meizu.advertise.plugin");
        if (!mInit) {
            Proxy.initContext(PluginManager.newContext(sContext, "com.meizu.advertise.plugin"), classLoader);
            Proxy.setAppId(sAppId, classLoader);
            mInit = true;
        }
        return classLoader;
    }

    /**
     * Wraps the caller's context for the plugin package, and on first use also initializes the
     * plugin-side AdManager the same way getClassLoader does.
     */
    public static Context newPluginContext(Context context) throws Exception {
        waitForInstall();
        Context pluginContext = PluginManager.newContext(context, "com.meizu.advertise.plugin");
        if (!mInit) {
            ClassLoader classLoader = PluginManager.getClassLoader("com.meizu.advertise.plugin");
            Proxy.initContext(PluginManager.newContext(sContext, "com.meizu.advertise.plugin"), classLoader);
            Proxy.setAppId(sAppId, classLoader);
            mInit = true;
        }
        return pluginContext;
    }

    /**
     * Called from every Proxy catch block. Without a context, init never ran, so only a log line
     * is written and PluginManager is not involved.
     */
    public static void handleException(Exception exception) {
        if (sContext == null) {
            AdLog.e("init fail: Context is null");
        } else {
            AdLog.e("handle exception", exception);
            PluginManager.handleException(sContext, exception, "com.meizu.advertise.plugin");
        }
    }

    public static void setNightMode(boolean nightMode) {
        sNightMode = nightMode;
        sSetNightMode = true;
        if (sInstalled) {
            Proxy.setNightMode(nightMode);
        }
    }

    /**
     * Before install, this reports true only if setNightMode(true) was called. After install, it
     * reads the plugin's value, and a failed reflective call yields false.
     */
    public static boolean isNightMode() {
        return sInstalled ? Proxy.isNightMode() : sSetNightMode && sNightMode;
    }

    /**
     * The flag is set even when this returns false, so install() performs the preload later;
     * before install the result is always false.
     */
    public static boolean preload() {
        sPreload = true;
        return sInstalled && Proxy.preload();
    }

    public static void setWebJumpHandler(WebJumpHandler webJumpHandler) {
        sWebJumpHandler = webJumpHandler;
        sSetWebJumpHandler = true;
        if (sInstalled) {
            Proxy.setWebJumpHandler(webJumpHandler);
        }
    }

    public static AdDataLoader getAdDataLoader() {
        return sAdDataLoaderProxy;
    }

    public static void setLocationEnable(boolean locationEnable) {
        sLocationEnable = locationEnable;
        sSetLocationEnable = true;
        if (sInstalled) {
            Proxy.setLocationEnable(locationEnable);
        }
    }

    /**
     * Returns the host-side value, which stays true until setLocationEnable(false) is called; the
     * plugin is not queried.
     */
    public static boolean isLocationEnable() {
        return sLocationEnable;
    }

    /**
     * The main-looper handler is created on first use and then reused. The runnable is posted, so
     * it runs later even when the caller is already on the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.post(runnable);
    }

    /**
     * Reflective calls into the plugin's AdManager.
     */
    public static class Proxy {

        /**
         * Each two-argument method calls the static method of the same name on the plugin-side
         * AdManager loaded through the given class loader. Reflective failures are passed to
         * handleException and not rethrown.
         */
        static void initContext(Context context, ClassLoader classLoader) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .method("init", Context.class).invoke(null, context);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setAppId(String webAppId, ClassLoader classLoader) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .method("setAppId", String.class).invoke(null, webAppId);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setNightMode(boolean nightMode, ClassLoader classLoader) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .method("setNightMode", boolean.class).invoke(null, nightMode);
            } catch (Exception e) {
                handleException(e);
            }
        }

        /**
         * The one-argument forms fetch the class loader first. They can therefore block up to
         * sTimeout, and a PluginException from an unfinished install is reported through
         * handleException.
         */
        static void setDebug(boolean debug) {
            try {
                setDebug(debug, getClassLoader());
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setNightMode(boolean nightMode) {
            try {
                setNightMode(nightMode, getClassLoader());
            } catch (Exception e) {
                handleException(e);
            }
        }

        static boolean preload(ClassLoader classLoader) {
            boolean success = false;
            try {
                // If the plugin returns null, the unboxing cast throws; that is caught, and the
                // result stays false.
                success = (Boolean) Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .method("preload").invoke(null);
            } catch (Exception e) {
                handleException(e);
            }
            return success;
        }

        static boolean preload() {
            boolean success = false;
            try {
                ClassLoader classLoader = getClassLoader();
                success = preload(classLoader);
            } catch (Exception e) {
                handleException(e);
            }
            return success;
        }

        static boolean isNightMode() {
            boolean nightMode = false;
            try {
                nightMode = (Boolean) Reflect.from(getClassLoader(), "com.meizu.advertise.plugin.AdManager")
                        .method("isNightMode").invoke(null);
            } catch (Exception e) {
                handleException(e);
            }
            return nightMode;
        }

        static void setWebJumpHandler(WebJumpHandler webJumpHandler, ClassLoader classLoader) {
            try {
                // The host handler is wrapped in a proxy that implements the interface as loaded
                // by the plugin's class loader, and the method is looked up with that interface as
                // its parameter type.
                Class interfaceClass = WebJumpHandler.Proxy.loadInterfaceClass(classLoader);
                Object handlerObject = WebJumpHandler.Proxy.newProxyInstance(classLoader, interfaceClass, webJumpHandler);
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .method("setWebJumpHandler", interfaceClass).invoke(null, handlerObject);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setWebJumpHandler(WebJumpHandler webJumpHandler) {
            try {
                setWebJumpHandler(webJumpHandler, getClassLoader());
            } catch (Exception e) {
                handleException(e);
            }
        }


        static void setLocationEnable(boolean locationEnable, ClassLoader classLoader) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .method("setLocationEnable", boolean.class).invoke(null, locationEnable);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setLocationEnable(boolean locationEnable) {
            try {
                setLocationEnable(locationEnable, getClassLoader());
            } catch (Exception e) {
                handleException(e);
            }
        }

        /**
         * Returns null when the install wait or the reflective call fails.
         */
        public static Object getAdDataLoader() {
            Object loaderObject = null;
            try {
                loaderObject = Reflect.from(getClassLoader(), "com.meizu.advertise.plugin.AdManager")
                        .method("getAdDataLoader").invoke(null);
            } catch (Exception e) {
                handleException(e);
            }
            return loaderObject;
        }

        /**
         * The token and the openApi flag are passed together in a single reflective call.
         */
        static void setFlymeToken(String token, boolean openApi, ClassLoader classLoader) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .method("setFlymeToken", String.class, boolean.class)
                        .invoke(null, token, openApi);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setFlymeToken(String token, boolean openApi) {
            try {
                setFlymeToken(token, openApi, getClassLoader());
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setDebug(boolean debug, ClassLoader classLoader) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .method("setDebug", boolean.class).invoke(null, debug);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setOfflineNoticeFactory(OfflineNoticeFactory factory) {
            try {
                setOfflineNoticeFactory(factory, getClassLoader());
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setOfflineNoticeFactory(OfflineNoticeFactory factory, ClassLoader classLoader) {
            try {
                // Unlike the web jump handler, the delegate type and proxy here are obtained
                // without the plugin class loader.
                Class delegateClass = OfflineNoticeFactory.Proxy.getDelegateClass();
                Object delegate = OfflineNoticeFactory.Proxy.newProxyInstance(factory);
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .method("setOfflineNoticeFactory", delegateClass).invoke(null, delegate);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setBlockNetworkImage(boolean blockNetworkImage, ClassLoader classLoader) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .method("setBlockNetworkImage", boolean.class).invoke(null, blockNetworkImage);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setBlockNetworkImage(boolean blockNetworkImage) {
            try {
                setBlockNetworkImage(blockNetworkImage, getClassLoader());
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Both values share one flag, so the replay in install() always sends them as a pair.
     */
    public static void setFlymeToken(String token, boolean openApi) {
        sToken = token;
        sOpenApi = openApi;
        sSetFlymeToken = true;
        if (sInstalled) {
            Proxy.setFlymeToken(token, openApi);
        }
    }

    /**
     * Event methods use getOnlineInstance, while page methods use getInstance; each passes
     * sContext, which is null until init runs.
     */
    private static void onEventLib(String appKey, String eventId, Map<String, String> params) {
        UsageStatsProxy.getOnlineInstance(sContext, true).onEvent(appKey, eventId, params);
    }

    private static void onEvent(String eventId, String label, Map<String, String> params) {
        UsageStatsProxy.getOnlineInstance(sContext, true).onEvent(eventId, label, params);
    }

    private static void onPageStart(String pageName) {
        UsageStatsProxy.getInstance(sContext, true).onPageStart(pageName);
    }

    private static void onPageStop(String pageName) {
        UsageStatsProxy.getInstance(sContext, true).onPageStop(pageName);
    }

    /**
     * The factory kept here is the one install() wraps again and replays.
     */
    public static void setOfflineNoticeFactory(OfflineNoticeFactory factory) {
        sOfflineNoticeFactory = factory;
        sSetOfflineNoticeFactory = true;
        if (sInstalled) {
            Proxy.setOfflineNoticeFactory(factory);
        }
    }

    public static void setBlockNetworkImage(boolean blockNetworkImage) {
        sBlockNetworkImage = blockNetworkImage;
        sSetBlockNetworkImage = true;
        if (sInstalled) {
            Proxy.setBlockNetworkImage(blockNetworkImage);
        }
    }

    /**
     * Returns the host-side value only, which stays false until setBlockNetworkImage(true) is
     * called.
     */
    public static boolean isBlockNetworkImage() {
        return sBlockNetworkImage;
    }
}
