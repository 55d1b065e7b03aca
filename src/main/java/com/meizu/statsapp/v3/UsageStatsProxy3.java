/*
 * Provides a process-wide singleton front end for the statistics SDK inside the host app's own
 * process. init validates its arguments and builds the instance once. The constructor loads the
 * plugin and builds SDKInstanceImpl, either inline or as the first task on a single-thread
 * executor, registers activity lifecycle callbacks and may queue a "_bootup_" event. Reporting
 * methods queue their work on that same executor, so they run in submission order after an
 * asynchronous init. Getters read the reflector directly on the caller's thread and return null or
 * 0 until it is ready. ApplicationLifecycleManager turns activity resume and pause into foreground
 * and background notifications and a "_onceuse_" event.
 */
package com.meizu.statsapp.v3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.meizu.statsapp.v3.plugin.PluginMgr;
import com.meizu.statsapp.v3.utils.log.EncryptLogger;
import com.meizu.statsapp.v3.utils.log.Logger;
import com.meizu.statsapp.v3.utils.reflect.ReflectionCache;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class UsageStatsProxy3 {
    /**
     * Volatile so the double-checked null test in init sees a fully constructed instance.
     */
    private static volatile UsageStatsProxy3 instance;

    private static String tag = UsageStatsProxy3.class.getSimpleName();
    /**
     * Guards singleton creation in both init overloads.
     */
    private static final Object lock = new Object();
    /**
     * Single thread, so queued calls run one at a time in the order they were submitted.
     */
    private ScheduledExecutorService executor;
    /**
     * Null until initSdkInstance succeeds, and stays null if reflective construction fails; every
     * forwarding method checks it.
     */
    private SDKInstanceReflector sdkInstanceReflector;
    private PluginMgr pluginMgr;

    private Application application;
    private Context context;
    private String pkgKey;
    private int pkgType;
    private InitConfig initConfig;
    private ApplicationLifecycleManager lifecycleManager;

    /**
     * Throws IllegalArgumentException for a null application, an empty pkgKey, a null config, or
     * an API level at or below ICE_CREAM_SANDWICH_MR1, which means API 16 or newer is required.
     */
    private UsageStatsProxy3(Application application, int pkgType, String pkgKey, InitConfig initConfig) {
        if(application == null)
            throw new IllegalArgumentException("The context is null!");
        if(TextUtils.isEmpty(pkgKey))
            throw new IllegalArgumentException("pkgKey is null!");
        if(initConfig == null)
            throw new IllegalArgumentException("initConfig is null!");
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            throw new IllegalArgumentException("android OS version too low!");

        this.application = application;
        this.context = this.application.getApplicationContext();
        this.pkgKey = pkgKey;
        this.pkgType = pkgType;
        this.initConfig = initConfig;
        // Installs the encrypting log hook only in debug mode and only when external storage gives
        // a files directory; getExternalFilesDir returns null when storage is unavailable.
        if (Logger.sDebug) {
            File extRootPath = context.getExternalFilesDir(null);
            if (extRootPath != null) {
                Logger.setHook(new EncryptLogger(extRootPath.getAbsolutePath()));
            }
        }

        long ts = System.currentTimeMillis();
        Logger.d(tag, "##### UsageStatsProxy3 init");
        executor = Executors.newSingleThreadScheduledExecutor();
        // Inline init blocks the caller until the plugin is loaded and updated. Otherwise it
        // becomes the first executor task, so every call queued later runs after it.
        if (this.initConfig.initSynchronously) {
            initSdkInstance();
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    initSdkInstance();
                }
            });
        }

        // Registered whether or not SDK construction succeeds, so lifecycle events are still
        // queued and later logged as dropped if the reflector is null.
        registerLifecycleCallbacks();

        // Queued after the init task, so by the time it runs the reflector is set unless
        // construction failed.
        if (!this.initConfig.noBootUp) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // onEvent queues a further task, so the bootup event is sent after anything
                    // else already in the queue when this task runs.
                    UsageStatsProxy3.this.onEvent("_bootup_", null, null);
                }
            });
        }

        Logger.d(tag, "##### UsageStatsProxy3 init complete, " + (System.currentTimeMillis() - ts));
    }

    /**
     * Creates PluginMgr, loads the plugin and builds the SDK object through its class loader; it
     * runs either on the caller's thread or on the executor.
     */
    private void initSdkInstance() {
        long ts = System.currentTimeMillis();
        Logger.d(tag, "##### UsageStatsProxy3 inner init 1, " + (System.currentTimeMillis() - ts));

        pluginMgr = new PluginMgr(context);
        pluginMgr.loadPlugin();

        try {
            Class sdkInstanceImpl = pluginMgr.getDexClassLoader().loadClass("com.meizu.statsapp.v3.lib.plugin.sdk.SDKInstanceImpl");
            Constructor c_sdkInstanceImpl = sdkInstanceImpl.getDeclaredConstructor(Context.class, int.class, String.class, String.class, String.class);
            c_sdkInstanceImpl.setAccessible(true);
            // The configuration is passed as its toString text, and the plugin version chosen by
            // PluginMgr is passed as the last argument.
            Object instance = c_sdkInstanceImpl.newInstance(context, pkgType, pkgKey, initConfig.toString(), pluginMgr.getUsedVersion());
            ReflectionCache.build().addExtra(instance.getClass());
            sdkInstanceReflector = new SDKInstanceReflector(instance);
            Logger.d(tag, "##### UsageStatsProxy3 inner init 2, " + (System.currentTimeMillis() - ts));
        } catch (ClassNotFoundException e) {
            Logger.e(tag, e.getMessage());
        } catch (NoSuchMethodException e) {
            Logger.e(tag, e.getMessage());
        } catch (InstantiationException e) {
            Logger.e(tag, e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.e(tag, e.getMessage());
        } catch (InvocationTargetException e) {
            Logger.e(tag, e.getMessage());
        }

        // Runs after the construction attempt, whether it succeeded or not.
        pluginMgr.update();
        Logger.d(tag, "##### UsageStatsProxy3 inner init 3, " + (System.currentTimeMillis() - ts));
    }

    /**
     * initialize with default configuration
     * @param application
     * @param type
     * @param key
     */
    public static void init(Application application, PkgType type, String key) {
        // Double-checked locking: only the first successful call creates the instance, and later
        // calls with other arguments are ignored. If the constructor throws, instance stays null
        // and a later call may retry.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    InitConfig conf = new InitConfig();
                    instance = new UsageStatsProxy3(application, type.value(), key, conf);
                }
            }
        }
    }

    /**
     * init with InitConfig instance
     * @param app
     * @param pkgType
     * @param appKey
     * @param initConfig
     */
    public static void init(Application app, PkgType pkgType,
                            String appKey, InitConfig initConfig) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UsageStatsProxy3(app, pkgType.value(), appKey, initConfig);
                }
            }
        }
    }

    /**
     * Throws IllegalStateException until one of the init overloads has completed without
     * exception.
     */
    public static UsageStatsProxy3 getInstance() {
        if (instance == null) {
            throw new IllegalStateException("UsageStatsProxy3 is not initialised - invoke " +
                    "at least once with parameterised init");
        }
        return instance;
    }

    @Deprecated
    public void setCtaOk() {
    }

    /**
     *
     * @param event event code
     * @param label
     * @param keyAndValue
     */
    public void onEvent(final String event, final String label, final Map<String, String> keyAndValue) {
        // A null event is dropped before anything is queued; the label and the map may be null.
        if (event == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sdkInstanceReflector == null) {
                    Logger.w(tag, "onEvent, sdkInstanceReflector is NULL!");
                } else {
                    // The raw Map cast matches the untyped reflector signature; the map is passed
                    // by reference, so a caller who changes it before the task runs changes what
                    // is sent.
                    sdkInstanceReflector.sendEvent(event, label, (Map)keyAndValue);
                }
            }
        });

    }

    /**
     *
     * @param event event code
     * @param label
     * @param keyAndValue
     */
    public void onEventRealtime(final String event, final String label, final Map<String, String> keyAndValue) {
        if (event == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sdkInstanceReflector == null) {
                    Logger.w(tag, "onEventRealtime, sdkInstanceReflector is NULL!");
                } else {
                    sdkInstanceReflector.sendEventRealtime(event, label, keyAndValue);
                }
            }
        });
    }

    public void onEventLib(final String event, final String label, final Map<String, String> keyAndValue, final String libname) {
        if (event == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sdkInstanceReflector == null) {
                    Logger.w(tag, "onEventLib, sdkInstanceReflector is NULL!");
                } else {
                    sdkInstanceReflector.sendEventLib(event, label, (Map)keyAndValue, libname);
                }
            }
        });
    }

    public void onEventRealtimeLib(final String event, final String label, final Map<String, String> keyAndValue, final String libname) {
        if (event == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sdkInstanceReflector == null) {
                    Logger.w(tag, "onEventRealtimeLib, sdkInstanceReflector is NULL!");
                } else {
                    sdkInstanceReflector.sendEventRealtimeLib(event, label, keyAndValue, libname);
                }
            }
        });
    }

    public void onLog(final String topic, final Map<String, String> datas){
        if (topic == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sdkInstanceReflector == null) {
                    Logger.w(tag, "onLog, sdkInstanceReflector is NULL!");
                } else {
                    sdkInstanceReflector.sendLog(topic, datas);
                }
            }
        });
    }

    public void onLogRealtime(final String topic, final Map<String, String> datas){
        if (topic == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sdkInstanceReflector == null) {
                    Logger.w(tag, "onLogRealtime, sdkInstanceReflector is NULL!");
                } else {
                    sdkInstanceReflector.sendLogRealtime(topic, datas);
                }
            }
        });
    }

    /**
     * No argument check, because all three values are primitives and are forwarded unchanged.
     */
    public void onBackgroundUse(final long startTime, final long endTime, final long duration){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sdkInstanceReflector == null) {
                    Logger.w(tag, "onBackgroundUse, sdkInstanceReflector is NULL!");
                } else {
                    sdkInstanceReflector.reportBackgroundUse(startTime, endTime, duration);
                }
            }
        });
    }

    public void onPageStart(final String pageTag){
        if (pageTag ==null){
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sdkInstanceReflector == null) {
                    Logger.w(tag, "onPageStart, sdkInstanceReflector is NULL!");
                } else {
                    sdkInstanceReflector.startPage(pageTag);
                }
            }
        });
    }

    public void onPageStop(final String pageTag){
        if (pageTag == null){
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(sdkInstanceReflector == null) {
                    Logger.w(tag, "onPageStop, sdkInstanceReflector is NULL!");
                } else {
                    sdkInstanceReflector.stopPage(pageTag);
                }
            }
        });
    }

    /**
     * Queued with no null check, so a null source is forwarded as is.
     */
    public void setSource(final String source) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sdkInstanceReflector == null) {
                    Logger.w(tag, "setSource, sdkInstanceReflector is NULL!");
                } else {
                    sdkInstanceReflector.setSource(source);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, not the executor. A setSource just queued may not have run yet,
     * so an immediate getSource can still return the old value.
     */
    public String getSource() {
        String result = null;
        if(sdkInstanceReflector == null) {
            Logger.w(tag, "getSource, sdkInstanceReflector is NULL!");
            result = null;
        } else {
            result = sdkInstanceReflector.getSource();
        }
        return result;
    }

    public void setAttributes(final Map<String, String> properties) {
        // A null map is ignored; an empty map is still queued.
        if (properties == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sdkInstanceReflector == null) {
                    Logger.w(tag, "setAttributes, sdkInstanceReflector is NULL!");
                } else {
                    sdkInstanceReflector.addSubjectProperties(properties);
                }
            }
        });
    }

    /**
     * These deprecated members keep the API shape but do nothing; the getters always return false.
     */
    @Deprecated
    public void setActive(boolean isActive) {
    }

    @Deprecated
    public boolean isActive() {
        return false;
    }

    @Deprecated
    public void setDebug(boolean enable) {
    }

    @Deprecated
    public boolean isDebug(){
        return false;
    }

    public String getSessionId(){
        String result = null;
        if (sdkInstanceReflector == null) {
            Logger.w(tag, "getSessionId, sdkInstanceReflector is NULL!");
            result = null;
        } else {
            result = sdkInstanceReflector.getSessionId();
        }
        return result;
    }

    public String getUMID(){
        String result = null;
        if (sdkInstanceReflector == null) {
            Logger.w(tag, "getUMID, sdkInstanceReflector is NULL!");
        } else {
            result = sdkInstanceReflector.getUMID();
        }
        return result;
    }

    public String getFlymeUID(){
        String result = null;
        if (sdkInstanceReflector == null) {
            Logger.w(tag, "getFlymeUID, sdkInstanceReflector is NULL!");
        } else {
            result = sdkInstanceReflector.getFlymeUID();
        }
        return result;
    }

    public long getPageDuration(final String pageName){
        // Returns 0 when the SDK object is not available; the page name is passed through without
        // a null check.
        long result = 0l;
        if (sdkInstanceReflector == null) {
            Logger.w(tag, "getPageDuration, sdkInstanceReflector is NULL!");
        } else {
            result = sdkInstanceReflector.getPageDuration(pageName);
        }
        return result;
    }

    /**
     * 获取当前插件的版本号
     *
     * @return 插件版本号
     */
    public String getSdkVersion() {
        String result = null;
        // Null until initSdkInstance has created pluginMgr.
        if(pluginMgr == null) {
            Logger.w(tag, "getSdkVersion, pluginMgr is NULL!");
        } else {
            result = pluginMgr.getUsedVersion();
        }
        return result;
    }

    /**
     * for acquire the PluginMgr instance
     */
    public PluginMgr getPluginMgr() {
        // May return null while an asynchronous init has not yet reached PluginMgr creation.
        return pluginMgr;
    }

    /**
     * 通知sdk复位，使得调用lib的app重新变为前台
     */
    private void notifyForeground() {
        // Queued like the reporting calls, so the foreground signal keeps its order relative to
        // events sent before and after it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sdkInstanceReflector == null) {
                    Logger.w(tag, "onForeground, sdkInstanceReflector is NULL!");
                } else {
                    sdkInstanceReflector.onForeground();
                }
            }
        });
    }

    private void notifyBackground() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sdkInstanceReflector == null) {
                    Logger.w(tag, "onBackground, sdkInstanceReflector is NULL!");
                } else {
                    sdkInstanceReflector.onBackground();
                }
            }
        });
    }

    /**
     * Unregisters any existing manager before adding a new one, so callbacks are never attached
     * twice by this method.
     */
    private void registerLifecycleCallbacks() {
        if (application != null) {
            // don't double register the callbacks
            if (lifecycleManager != null) {
                application.unregisterActivityLifecycleCallbacks(lifecycleManager);
                lifecycleManager = null;
            }
            lifecycleManager = new ApplicationLifecycleManager();
            application.registerActivityLifecycleCallbacks(lifecycleManager);
        }
    }

    /**
     * Tracks one foreground session. resumeTime 0 means no session is open. A pause starts a
     * one-second timer whose expiry closes the session, and a resume cancels that timer.
     */
    class ApplicationLifecycleManager implements Application.ActivityLifecycleCallbacks {

        /**
         * Message code for the delayed session-close message.
         */
        private final int onceUseWhat = 1;
        private long resumeTime = 0l;
        private long pauseTime = 0l;
        private long createTime;
        private Handler handler;
        {
            createTime = System.currentTimeMillis();
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == onceUseWhat) {
                        Logger.d(tag, "msg.what: ONCE_USE");
                        // When no resume was seen, for example because the callbacks were
                        // registered after the activity had already resumed, foreground is
                        // signalled now and the construction time is used as the session start.
                        if(resumeTime == 0l) {
                            notifyForeground();
                            resumeTime = createTime;
                        }
                        notifyBackground();
                        // Report first, then clear both times so the next resume opens a fresh
                        // session.
                        reportOnceUse();
                        resumeTime = 0l;
                        pauseTime = 0l;

                    }
                }
            };
        }

        private ApplicationLifecycleManager() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.d(tag, "onActivityResumed, process:" + android.os.Process.myPid());
            // Only the first resume of a session records its start; switching between activities
            // within the one-second window keeps the original start time.
            if (resumeTime == 0l) {
                notifyForeground();
                resumeTime = System.currentTimeMillis();
            }
            // 如果进入了resumed状态，表示app没有切换到后台，清空定时器onceUse，使之不执行
            handler.removeMessages(onceUseWhat);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.d(tag, "onActivityPaused, process:" + android.os.Process.myPid());
            // Overwritten on every pause, so the last pause before a second of inactivity becomes
            // the session end.
            pauseTime = System.currentTimeMillis();
            handler.removeMessages(onceUseWhat);
            // For example, activity A pauses at 10000 and B resumes at 10300, so the message is
            // removed and the session continues. If nothing resumes, the handler fires at about
            // 11000 and closes the session with pauseTime 10000.
            handler.sendEmptyMessageDelayed(onceUseWhat, 1000);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        /**
         * 上报应用单次使用，单位毫秒
         */
        private void reportOnceUse() {
            // For example, a resume at 5000 and a pause at 65000 give a duration of 60000 ms. All
            // three values must be positive, so a session with either time still 0, or with a
            // non-positive span, is not reported.
            long duration = pauseTime - resumeTime;
            Logger.d(tag, "onceUse, startTime:" + resumeTime + ", endTime:" + pauseTime + ", duration:" + duration);
            if (resumeTime > 0 && pauseTime > 0 && duration > 0) {
                Map<String, String> props = new HashMap<>();
                props.put("startTime", String.valueOf(resumeTime));
                props.put("endTime", String.valueOf(pauseTime));
                props.put("duration", String.valueOf(duration));
                // Goes through onEvent, so the report is queued on the executor behind the
                // background notification queued just before it.
                onEvent("_onceuse_", null, props);
            }
        }
    }
}
