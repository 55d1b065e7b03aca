/*
 * Gives an app one process-wide entry point for analytics calls, which are carried out by a bound
 * service in the same package. The constructor checks its inputs and confirms the service is
 * declared. It then queues the binding on a single-thread executor and registers activity
 * callbacks that turn resume and pause into foreground, background and one-use events. The
 * executor has one thread, and the bind task blocks it until the connection callback fires, so
 * every task queued after it, including the boot-up event, runs only once the remote interface is
 * set or binding has failed. Event methods queue a task that forwards to the remote interface,
 * while the getters call it directly on the caller's thread and return null when it is absent or
 * throws.
 */
package com.meizu.statsapp.v3;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meizu.statsapp.v3.utils.log.EncryptLogger;
import com.meizu.statsapp.v3.utils.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class USPMultiProcess3 {
    private static String TAG = USPMultiProcess3.class.getSimpleName();
    /**
     * Set once by init under lock; volatile so the unlocked first check in init and getInstance
     * sees a fully built object.
     */
    private static volatile USPMultiProcess3 instance;

    /**
     * Remote proxy, written by the ServiceConn callbacks on the main thread and read by executor
     * tasks and by the direct getters; null before connection and after disconnection.
     */
    private ISDKInstanceInterfaces sdkInstance;
    private ServiceConn serviceConn;
    /**
     * Single worker thread: tasks run strictly in submission order, so the bind task queued first
     * gates all later forwarding tasks.
     */
    private ScheduledExecutorService executor;
    private Context context;
    private ApplicationLifecycleManager lifecycleManager;
    private Application application;

    /**
     * Throws IllegalArgumentException for a null application, a null or empty pkgKey, a null
     * config or API level 15 or lower, and IllegalStateException when the service is not declared;
     * no binding or callback work starts in those cases.
     */
    private USPMultiProcess3(Application application, int pkgType, final String pkgKey, final InitConfig initConfig) {
        if (application == null) {
            throw new IllegalArgumentException("The context is null!");
        }
        if (TextUtils.isEmpty(pkgKey)) {
            throw new IllegalArgumentException("pkgKey is null!");
        }
        if (null == initConfig) {
            throw new IllegalArgumentException("initConfig is null!");
        }
        // ICE_CREAM_SANDWICH_MR1 is API 15, so only API 16 and above pass.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            throw new IllegalArgumentException("android OS version too low!");
        }

        this.application = application;
        this.context = this.application.getApplicationContext();

        // With debug logging on, logs go through an EncryptLogger rooted at the app's external
        // files directory; getExternalFilesDir returns null when that storage is unavailable, and
        // then no hook is set.
        if (Logger.sDebug) {
            File file = this.context.getExternalFilesDir(null);
            if (null != file)
                Logger.setHook(new EncryptLogger(file.getAbsolutePath()));
        }

        long ls = System.currentTimeMillis();
        Logger.d(TAG, "##### uspMultiProcess3 init");

        executor = Executors.newSingleThreadScheduledExecutor();

        // Fails fast when the package does not declare USPMultiProcessService, since binding would
        // have nothing to connect to.
        if (!isMultiProcessSupported(this.context)) {
            throw new IllegalStateException("uspMultiProcess3 is not support multi process");
        }

        // Queued first so the blocking bind holds the single worker until connected; every later
        // task sees the result of the bind.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                bindProcessService(pkgType, pkgKey, initConfig);
            }
        });

        // Registered right away on the calling thread, so activity events that arrive before the
        // bind finishes still queue their foreground and use tasks behind it.
        registerLifecycleCallbacks();

        // Unless disabled in the config, a _bootup_ event is queued behind the bind and so reaches
        // the service once connected.
        if (!initConfig.noBootUp) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    USPMultiProcess3.this.onEvent("_bootup_", null, null);
                }
            });
        }

        long le = System.currentTimeMillis();
        Logger.d(TAG, "##### uspMultiProcess3 init complete, " + (le - ls));
    }

    private static final Object lock = new Object();

    /**
     * Double-checked locking: only the first successful call builds the instance, and later calls
     * with other arguments are ignored. If the constructor throws, instance stays null and a later
     * call tries again.
     */
    public static void init(Application application, PkgType pkgType, String pkgKey, InitConfig config) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new USPMultiProcess3(application, pkgType.value(), pkgKey, config);
                }
            }
        }
    }

    /**
     * Same as the other init, but with a freshly constructed InitConfig holding its default
     * settings.
     */
    public static void init(Application application, PkgType pkgType, String pkgKey) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    InitConfig initConfig = new InitConfig();
                    instance = new USPMultiProcess3(application, pkgType.value(), pkgKey, initConfig);
                }
            }
        }
    }

    /**
     * Throws until an init call has succeeded; it never creates the instance itself.
     */
    public static USPMultiProcess3 getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    "uspMultiProcess3 is not initialised - " + "invoke at least once with parameterised init"
            );
        }

        return instance;
    }

    /**
     * Kept for callers; does nothing.
     */
    @Deprecated
    public void setCtaOk() {
    }

    /**
     * A null actionId is dropped without a log. The task reads sdkInstance when it runs, not at
     * call time, and attrs is not copied here, so it is sent as it stands then. A RemoteException
     * is logged and the event is lost, with no retry.
     */
    public void onEvent(final String actionId, final String tag, final Map<String, String> attrs) {
        if (null != actionId) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (sdkInstance == null) {
                            Logger.w(TAG, "onEvent, iSDKInstanceInterface is NULL!");
                        } else {
                            sdkInstance.onEvent(actionId, tag, attrs);
                        }
                    } catch (RemoteException e) {
                        Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
                    }
                }
            });
        }
    }

    /**
     * Same queuing and error handling as onEvent, but calls the remote onEventRealtime.
     */
    public void onEventRealtime(final String actionId, final String tag, final Map<String, String> attrs) {
        if (null != actionId) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (sdkInstance == null) {
                            Logger.w(TAG, "onEventRealtime, iSDKInstanceInterface is NULL!");
                        } else {
                            sdkInstance.onEventRealtime(actionId, tag, attrs);
                        }
                    } catch (RemoteException e) {
                        Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
                    }
                }
            });
        }
    }

    /**
     * Like onEvent with an extra libName, which is forwarded without a null check.
     */
    public void onEventLib(final String actionId, final String tag, final Map<String, String> attrs, final String libName) {
        if (null != actionId) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (sdkInstance == null) {
                            Logger.w(TAG, "onEventLib, iSDKInstanceInterface is NULL!");
                        } else {
                            sdkInstance.onEventLib(actionId, tag, attrs, libName);
                        }
                    } catch (RemoteException e) {
                        Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
                    }
                }
            });
        }
    }

    /**
     * Realtime counterpart of onEventLib, with the same null filter and queuing.
     */
    public void onEventRealtimeLib(final String actionId, final String tag, final Map<String, String> attrs, final String libName) {
        if (null != actionId) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (sdkInstance == null) {
                            Logger.w(TAG, "onEventRealtimeLib, iSDKInstanceInterface is NULL!");
                        } else {
                            sdkInstance.onEventRealtimeLib(actionId, tag, attrs, libName);
                        }
                    } catch (RemoteException e) {
                        Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
                    }
                }
            });
        }
    }

    /**
     * Log variant with no tag; a null actionId is dropped, otherwise it is queued and forwarded
     * like onEvent.
     */
    public void onLog(final String actionId, final Map<String, String> attrs) {
        if (null != actionId) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (sdkInstance == null) {
                            Logger.w(TAG, "onLog, iSDKInstanceInterface is NULL!");
                        } else {
                            sdkInstance.onLog(actionId, attrs);
                        }
                    } catch (RemoteException e) {
                        Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
                    }
                }
            });
        }
    }

    public void onLogRealtime(final String actionId, final Map<String, String> attrs) {
        if (null != actionId) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (sdkInstance == null) {
                            Logger.w(TAG, "onLogRealtime, iSDKInstanceInterface is NULL!");
                        } else {
                            sdkInstance.onLogRealtime(actionId, attrs);
                        }
                    } catch (RemoteException e) {
                        Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
                    }
                }
            });
        }
    }

    /**
     * Queued unconditionally; the three values go to the service unchecked, so no relation between
     * start, end and duration is enforced here.
     */
    public void onBackgroundUse(final long start, final long end, final long duration) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (sdkInstance == null) {
                        Logger.w(TAG, "onBackgroundUse, iSDKInstanceInterface is NULL!");
                    } else {
                        sdkInstance.onBackgroundUse(start, end, duration);
                    }
                } catch (RemoteException e) {
                    Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
                }
            }
        });
    }

    /**
     * Null page names are dropped. Start and stop reach the service in the order called, because
     * both go through the one worker thread.
     */
    public void onPageStart(final String pageName) {
        if (null != pageName) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (sdkInstance == null) {
                            Logger.w(TAG, "onPageStart, iSDKInstanceInterface is NULL!");
                        } else {
                            sdkInstance.onPageStart(pageName);
                        }
                    } catch (RemoteException e) {
                        Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
                    }
                }
            });
        }
    }

    /**
     * Pairs with onPageStart; nothing here checks that a start came first.
     */
    public void onPageStop(final String pageName) {
        if (null != pageName) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (sdkInstance == null) {
                            Logger.w(TAG, "onPageStop, iSDKInstanceInterface is NULL!");
                        } else {
                            sdkInstance.onPageStop(pageName);
                        }
                    } catch (RemoteException e) {
                        Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
                    }
                }
            });
        }
    }

    /**
     * Unlike the other setters, a null source is not filtered and is forwarded as is.
     */
    public void setSource(final String source) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (sdkInstance == null) {
                        Logger.w(TAG, "setSource, iSDKInstanceInterface is NULL!");
                    } else {
                        sdkInstance.setSource(source);
                    }
                } catch (RemoteException e) {
                    Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, not the executor, so it does not wait for queued tasks. A
     * getSource right after setSource may not see the new value, and before connection it returns
     * null.
     */
    public String getSource() {
        String ret = null;
        if (sdkInstance == null) {
            Logger.w(TAG, "getSource, iSDKInstanceInterface is NULL!");
        } else {
            try {
                ret = sdkInstance.getSource();
            } catch (RemoteException e) {
                Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
            }
        }

        return ret;
    }

    /**
     * A null map is dropped; otherwise the map is forwarded like an event.
     */
    public void setAttributes(final Map<String, String> attrs) {
        if (null != attrs) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (sdkInstance == null) {
                            Logger.w(TAG, "setAttributes, iSDKInstanceInterface is NULL!");
                        } else {
                            sdkInstance.setAttributes(attrs);
                        }
                    } catch (RemoteException e) {
                        Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
                    }
                }
            });
        }
    }

    /**
     * Deprecated no-ops kept for callers; isActive and isDebug always return false.
     */
    @Deprecated
    public void setActive(boolean bActive) {
    }
    
    @Deprecated
    public boolean isActive() {
        return false;
    }

    @Deprecated
    public void setDebug(boolean debug) {
    }

    @Deprecated
    public boolean isDebug() {
        return false;
    }

    /**
     * Direct call like getSource; returns null when not connected or when the remote call throws
     * RemoteException.
     */
    public String getSessionId() {
        String ret = null;
        if (sdkInstance == null) {
            Logger.w(TAG, "getSessionId, iSDKInstanceInterface is NULL!");
        } else {
            try {
                ret = sdkInstance.getSessionId();
            } catch (RemoteException e) {
                Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
            }
        }

        return ret;
    }

    /**
     * Same direct, null-on-failure pattern as getSessionId.
     */
    public String getUMID() {
        String ret = null;
        if (sdkInstance == null) {
            Logger.w(TAG, "getUMID, iSDKInstanceInterface is NULL!");
        } else {
            try {
                ret = sdkInstance.getUMID();
            } catch (RemoteException e) {
                Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
            }
        }

        return ret;
    }

    /**
     * Same direct, null-on-failure pattern as getSessionId.
     */
    public String getFlymeUID() {
        String ret = null;
        if (sdkInstance == null) {
            Logger.w(TAG, "getFlymeUID, iSDKInstanceInterface is NULL!");
        } else {
            try {
                ret = sdkInstance.getFlymeUID();
            } catch (RemoteException e) {
                Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
            }
        }

        return ret;
    }

    /**
     * Same direct, null-on-failure pattern; the version comes from the remote side, not from this
     * class.
     */
    public String getSdkVersion() {
        String ret = null;
        if (sdkInstance == null) {
            Logger.w(TAG, "getSdkVersion, iSDKInstanceInterface is NULL!");
        } else {
            try {
                ret = sdkInstance.getSdkVersion();
            } catch (RemoteException e) {
                Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
            }
        }

        return ret;
    }

    /**
     * Queued like the public events, so foreground and background notices stay in order with the
     * events the lifecycle code sends.
     */
    private void notifyForeground() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (sdkInstance == null) {
                        Logger.w(TAG, "onForeground, iSDKInstanceInterface is NULL!");
                    } else {
                        sdkInstance.onForeground();
                    }
                } catch (RemoteException e) {
                    Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
                }
            }
        });
    }

    private void notifyBackground() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (sdkInstance == null) {
                        Logger.w(TAG, "onBackground, iSDKInstanceInterface is NULL!");
                    } else {
                        sdkInstance.onBackground();
                    }
                } catch (RemoteException e) {
                    Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
                }
            }
        });
    }

    /**
     * Replaces any earlier manager so only one set of callbacks stays registered; called once,
     * from the constructor.
     */
    private void registerLifecycleCallbacks() {
        // 拦截所有应用页面事件，通过页面事件感知程序前后台状态
        if (null != application) {
            if (null != lifecycleManager) {
                application.unregisterActivityLifecycleCallbacks(lifecycleManager);
                lifecycleManager = null;
            }

            lifecycleManager = new ApplicationLifecycleManager();
            application.registerActivityLifecycleCallbacks(lifecycleManager);
        }
    }

    /**
     * Infers foreground time from activity resume and pause in this process and reports each
     * foreground span as an _onceuse_ event. Its callbacks and handler messages all run on the
     * main thread, so startTime and endTime need no locking.
     */
    class ApplicationLifecycleManager implements Application.ActivityLifecycleCallbacks {
        /**
         * Message code for the delayed end-of-use check.
         */
        private final int onceUseMsg = 1;

        /**
         * Time this manager was built; used as the start when the delayed check fires without any
         * resume having set startTime.
         */
        private long createTime;

        /**
         * Zero means no foreground span is open; set on the first resume and cleared after each
         * check.
         */
        private long startTime = 0;
        private long endTime = 0;

        private Handler handler;

        private ApplicationLifecycleManager() {
            createTime = System.currentTimeMillis();

            // Uses the main looper so the delayed check runs on the same thread as the activity
            // callbacks.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == onceUseMsg) {
                        Logger.d(TAG, "msg.what: ONCE_USE");

                        // Example: the manager is created at 5,000, an activity pauses at 8,000
                        // with no resume seen, and the check fires. Foreground is sent now,
                        // startTime becomes 5,000, and a 3,000 ms use is reported.
                        if (startTime == 0) {
                            // 没有进入前台，以 application create 时间为前台时间，完成一个使用周期
                            notifyForeground();
                            startTime = createTime;
                        }

                        // 前台转后台事件
                        notifyBackground();

                        // Reads startTime and endTime before the reset below clears them.
                        reportOnceUse();

                        // 重置
                        startTime = 0;
                        endTime = 0;
                    }
                }
            };
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.d(TAG, "onActivityResumed, process:" + Process.myPid());

            // Only the first resume of a span opens it; moving between activities keeps the
            // original start.
            if (startTime == 0) {
                // 前台初始启动时间
                notifyForeground();
                startTime = System.currentTimeMillis();
            }

            // Cancels a pending end check, so a pause followed by a resume within a second, such
            // as switching activities, does not end the span.
            handler.removeMessages(onceUseMsg);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.d(TAG, "onActivityPaused, process:" + Process.myPid());

            // 以最后一个 activity pause 的时间为后台创建时间
            endTime = System.currentTimeMillis();

            handler.removeMessages(onceUseMsg);
            // Example: resume at 10,000 and pause at 70,000, with no resume within 1,000 ms. The
            // check fires near 71,000, sends background, and reports start 10,000, end 70,000,
            // duration 60,000. Each pause restarts the one-second wait.
            handler.sendEmptyMessageDelayed(onceUseMsg, 1000);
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

        private void reportOnceUse() {
            // 判断有效性
            long duration = endTime - startTime;
            Logger.d(TAG, "onceUse, startTime:" + startTime + ", endTime:" + endTime + ", duration:" + duration);

            // Drops the report if either time is unset or the span is not positive, such as a
            // resume and a pause in the same millisecond.
            if (startTime <= 0 || endTime <= 0 || duration <= 0) {
                return;
            }

            // 上报 once use
            Map<String, String> attrs = new HashMap<>();
            attrs.put("startTime", String.valueOf(startTime));
            attrs.put("endTime", String.valueOf(endTime));
            attrs.put("duration", String.valueOf(duration));

            // Goes through onEvent, so the report is queued after the background notice sent just
            // before it.
            USPMultiProcess3.this.onEvent("_onceuse_", null, attrs);
        }
    }

    /**
     * Returns true only if the package manager finds USPMultiProcessService in this app's own
     * package; a null manager or NameNotFoundException yields false.
     */
    private boolean isMultiProcessSupported(Context context) {
        boolean ret = false;

        PackageManager pm = context.getPackageManager();
        if (null != pm) {
            ComponentName cn = new ComponentName(context.getPackageName(), USPMultiProcessService.class.getName());
            try {
                ServiceInfo si = pm.getServiceInfo(cn, 0);
                if (null != si) {
                    Logger.d(TAG, "support multi process");
                    ret = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // no service
            }
        }

        return ret;
    }

    /**
     * Runs on the worker thread. The config is sent as the string from its toString, not as an
     * object.
     */
    private void bindProcessService(int pkgType, String pkgKey, InitConfig initConfig) {
        Intent intent = new Intent(context, USPMultiProcessService.class);
        intent.putExtra("pkgType", pkgType);
        intent.putExtra("pkgKey", pkgKey);
        intent.putExtra("initconfig", initConfig.toString());

        this.serviceConn = new ServiceConn();

        // BIND_AUTO_CREATE starts the service if it is not running. A false result means no
        // connection will come, so the wait below is skipped and sdkInstance stays null.
        boolean state = context.bindService(intent, this.serviceConn, Context.BIND_AUTO_CREATE);
        Logger.d(TAG, "bindService, " + this.serviceConn + " result: " + state);

        // 绑定异步等待收到 onServiceConnected 回调后 Bind 调用才返回，防止收到数据但 sdkInstance 还没设置的情况
        if (state) {
            // Waits in a loop on the connection's monitor so a spurious wakeup cannot end it
            // early. The worker thread, and every task queued behind it, stays blocked until
            // onServiceConnected sets connected.
            synchronized (this.serviceConn) {
                try {
                    while (!this.serviceConn.connected) {
                        this.serviceConn.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, and the thread moves on to later tasks,
                    // which may then see a null sdkInstance.
                    Logger.w(TAG, "Exception:" + e.toString() + " -Cause:" + e.getCause());
                }
            }
        }
    }

    class ServiceConn implements ServiceConnection {
        /**
         * Guarded by this object's monitor; set once on connection and never cleared.
         */
        private boolean connected;

        private ServiceConn() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                Logger.d(TAG, "onServiceConnected, " + service);
                // asInterface returns a local object or a proxy. If it throws, the failure is
                // logged and sdkInstance keeps its old value, but the waiter below is still
                // released.
                sdkInstance = ISDKInstanceInterfaces.Stub.asInterface(service);
            } catch (Exception e) {
                Logger.e(TAG, "Exception onServiceConnected:" + e.toString() + " -Cause:" + e.getCause());
            }

            // 唤醒 bindProcessService 中的等待，用同一个锁
            synchronized (serviceConn) {
                // Set under the same lock the waiter holds, so the notifyAll cannot slip in
                // between the waiter's check and its wait.
                serviceConn.connected = true;
                serviceConn.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d(TAG, "onServiceDisconnected, " + name);
            // Tasks run after this take the null branch and only log; unbinding here means this
            // connection gets no further callbacks.
            sdkInstance = null;
            context.unbindService(this);
        }

    }

}
