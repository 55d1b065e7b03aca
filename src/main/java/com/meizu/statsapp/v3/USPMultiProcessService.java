/*
 * Runs a bound service that exposes the statistics SDK to other processes through a binder stub.
 * The first onBind reads the pkgType, pkgKey and initconfig extras and starts a single-thread
 * executor. On that thread it loads the plugin, builds SDKInstanceImpl through the plugin's class
 * loader and wraps it in an SDKInstanceReflector. The stub's binder is returned at once, without
 * waiting for that work. Each stub method forwards to the reflector or to PluginMgr once the
 * background task has set them, and before that does nothing or returns null or false; onDestroy
 * shuts the executor down.
 */
package com.meizu.statsapp.v3;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.meizu.statsapp.v3.plugin.PluginMgr;
import com.meizu.statsapp.v3.utils.log.Logger;
import com.meizu.statsapp.v3.utils.reflect.ReflectionCache;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class USPMultiProcessService extends Service {
    /**
     * Log tag for every message this service writes.
     */
    private String tag = USPMultiProcessService.class.getSimpleName();
    /**
     * Set once inside onBind's synchronized block; a non-null value means initialization has
     * already been started for this service instance.
     */
    private IInterface sdkStub;
    /**
     * Single-thread executor created in onBind that runs the plugin load; onDestroy shuts it down
     * under the same lock.
     */
    private ScheduledExecutorService executor;
    /**
     * Written by the executor thread only after the SDK object was built; binder threads read it
     * and treat null as not ready or failed.
     */
    private SDKInstanceReflector sdkInstanceReflector;
    /**
     * Assigned on the executor thread before the plugin is loaded, so getSdkVersion and
     * checkPluginUpdate can see it even when building the SDK object later fails.
     */
    private PluginMgr pluginMgr;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder sdkBinder = null;
        Logger.d(tag, "onBind intent: " + intent);
        // Locks on the service so that concurrent onBind calls, and onBind against onDestroy,
        // cannot create two executors or two stubs.
        synchronized (this) {
            if (sdkStub == null) {
                // A missing pkgType extra becomes 0; missing pkgKey or initconfig extras leave
                // null strings that are passed unchanged to the SDK constructor.
                final int pkgType = intent.getIntExtra("pkgType", 0);
                final String pkgKey = intent.getStringExtra("pkgKey");
                final String initConfig = intent.getStringExtra("initconfig");

                executor = Executors.newSingleThreadScheduledExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        long ts = System.currentTimeMillis();
                        // ts was taken on the previous line, so this first timing is close to 0;
                        // the second log shows the real cost of loading and construction.
                        Logger.d(tag, "##### sdkInstanceImpl 1, " + (System.currentTimeMillis() - ts));

                        pluginMgr = new PluginMgr(USPMultiProcessService.this);
                        // Must finish before getDexClassLoader is used, because SDKInstanceImpl is
                        // looked up only through the plugin's class loader.
                        pluginMgr.loadPlugin();
                        try {
                            Class sdkInstanceImpl = pluginMgr.getDexClassLoader().loadClass("com.meizu.statsapp.v3.lib.plugin.sdk.SDKInstanceImpl");
                            // The parameter types here must match, in order, the arguments passed
                            // to newInstance below: context, package type, key, config string and
                            // plugin version.
                            Constructor c_sdkInstanceImpl = sdkInstanceImpl.getDeclaredConstructor(Context.class, int.class, String.class, String.class, String.class);
                            c_sdkInstanceImpl.setAccessible(true);
                            Object instance = c_sdkInstanceImpl.newInstance(USPMultiProcessService.this, pkgType, pkgKey, initConfig, pluginMgr.getUsedVersion());
                            // Registers the loaded class with the shared ReflectionCache before
                            // the reflector that wraps the instance is created.
                            ReflectionCache.build().addExtra(instance.getClass());
                            // Assigned last, so stub calls see a reflector only after construction
                            // succeeded.
                            sdkInstanceReflector = new SDKInstanceReflector(instance);
                            Logger.d(tag, "##### sdkInstanceImpl 2, " + (System.currentTimeMillis() - ts));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Built right after the task is queued; calls that arrive before the background
                // task sets the reflector are dropped.
                sdkStub = new SDKInstanceInterfaceStub();
                sdkBinder = sdkStub.asBinder();
                Logger.d(tag, "onBind return binder: " + sdkBinder);
            }

        }
        return sdkBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(tag, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(tag, "onStartCommand intent: " + intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(tag, "onDestroy");
        synchronized (this) {
            if (executor != null) {
                // shutdown lets an already queued load finish but accepts no new tasks.
                executor.shutdown();
            }
        }
    }

    /**
     * Binder implementation whose methods each check for a ready reflector or PluginMgr and
     * otherwise do nothing or return null or false.
     */
    class SDKInstanceInterfaceStub extends ISDKInstanceInterfaces.Stub {

        @Override
        public void onEvent(String event, String label, Map map) throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.sendEvent(event, label, map);
            }
        }

        @Override
        public void onEventRealtime(String event, String label, Map map) throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.sendEventRealtime(event, label, map);
            }
        }

        @Override
        public void onEventLib(String event, String label, Map map, String libname) throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.sendEventLib(event, label, map, libname);
            }
        }

        @Override
        public void onEventRealtimeLib(String event, String label, Map map, String libname) throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.sendEventRealtimeLib(event, label, map, libname);
            }
        }

        @Override
        public void onLog(String topic, Map map) throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.sendLog(topic, map);
            }
        }

        @Override
        public void onLogRealtime(String topic, Map map) throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.sendLogRealtime(topic, map);
            }
        }

        @Override
        public void onBackgroundUse(long startTime, long endTime, long duration) throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.reportBackgroundUse(startTime, endTime, duration);
            }
        }

        @Override
        public void onPageStart(String pageId) throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.startPage(pageId);
            }
        }

        @Override
        public void onPageStop(String pageId) throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.stopPage(pageId);
            }
        }

        @Override
        public void setSource(String source) throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.setSource(source);
            }
        }

        @Override
        public String getSource() throws RemoteException {
            // Returns null both before initialization completes and when the SDK object could not
            // be built.
            String result = null;
            if (sdkInstanceReflector != null) {
                result = sdkInstanceReflector.getSource();
            }
            return result;
        }

        @Override
        public void setActive(boolean active) throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.setActive(active);
            }
        }

        @Override
        public void setDebug(boolean enable) throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.setDebug(enable);
            }
        }

        @Override
        public boolean isActive() throws RemoteException {
            // Defaults to false when the SDK object is not available.
            boolean result = false;
            if (sdkInstanceReflector != null) {
                result = sdkInstanceReflector.isActive();
            }
            return result;
        }

        @Override
        public boolean isDebug() throws RemoteException {
            boolean result = false;
            if (sdkInstanceReflector != null) {
                result = sdkInstanceReflector.isDebug();
            }
            return result;
        }

        @Override
        public void setAttributes(Map properties) throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.addSubjectProperties(properties);
            }
        }

        @Override
        public void setBulkLimit(int limit) throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.setBulkLimit(limit);
            }
        }

        @Override
        public String getSessionId() throws RemoteException {
            String result = null;
            if (sdkInstanceReflector != null) {
                result = sdkInstanceReflector.getSessionId();
            }
            return result;
        }

        @Override
        public String getUMID() throws RemoteException {
            String result = null;
            if (sdkInstanceReflector != null) {
                result = sdkInstanceReflector.getUMID();
            }
            return result;
        }

        @Override
        public String getFlymeUID() throws RemoteException {
            String result = null;
            if (sdkInstanceReflector != null) {
                result = sdkInstanceReflector.getFlymeUID();
            }
            return result;
        }

        @Override
        public void onForeground() throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.onForeground();
            }
        }

        @Override
        public void onBackground() throws RemoteException {
            if (sdkInstanceReflector != null) {
                sdkInstanceReflector.onBackground();
            }
        }

        @Override
        public String getSdkVersion() throws RemoteException {
            // Reads PluginMgr rather than the reflector, so a version can be returned even if
            // SDKInstanceImpl failed to load.
            String result = null;
            if (pluginMgr != null) {
                result = pluginMgr.getUsedVersion();
            }
            return result;
        }

        @Override
        public void checkPluginUpdate() throws RemoteException {
            // Skipped until the background task has created pluginMgr.
            if (pluginMgr != null) {
                pluginMgr.update();
            }
        }
    }
}
