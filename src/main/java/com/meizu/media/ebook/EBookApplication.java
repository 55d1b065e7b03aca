/*
 * Sets up process-wide state when the app process starts, and tears parts of it down on terminate
 * and under memory pressure. onCreate first opens the DBFlow database with a listener that turns
 * on write-ahead logging. It then builds the Dagger component and injects this object's network,
 * authority and lazy HTTP client managers, and only after that starts a background task that
 * installs LeakCanary, the image loader and the crash handler and starts the listeners. The two
 * sticky-event listeners push device and user properties into the lazily created HTTP client
 * manager, so they rely on injection having run first. Library, sharing, stats and native EPUB
 * setup then continue on the main thread while the task runs.
 */
package com.meizu.media.ebook;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.dangdang.reader.dread.jni.DrmWarp;
import com.dangdang.reader.dread.jni.EpubWrap;
import com.flyme.perf.OomCrashHandler;
import com.meizu.compaign.CompaignConfig;
import com.meizu.flyme.activeview.utils.ImageCacheUtils;
import com.meizu.media.ebook.common.event.StickyEventListener;
import com.meizu.media.ebook.data.EBookDatabase;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.data.source.OrderRecordRepository;
import com.meizu.media.ebook.event.AuthorityDeviceProperties;
import com.meizu.media.ebook.event.AuthorityUserProperties;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.util.Constant;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.share.utils.ShareToWeChatUtils;
import com.meizu.share.utils.ShareToWeiBoUtils;
import com.meizu.statsapp.v3.PkgType;
import com.meizu.statsapp.v3.UsageStatsProxy3;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import dagger.Lazy;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.geometerplus.zlibrary.core.sqliteconfig.ZLSQLiteConfig;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageManager;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public class EBookApplication extends MultiDexApplication {
    private static final String TAG = EBookApplication.class.getSimpleName();

    public static final boolean mIsInternalTest = false;
    public static boolean mIsAlreadyInit = false;
    public static boolean mIsDownFromServer = false;
    public static final int MAX_ACTIVITIY_STACK_SIZE = 10;

    /**
     * These three fields are set by component.inject(this) in onCreate and are null before it, so
     * nothing that reads them may run earlier.
     */
    @Inject NetworkManager networkManager;
    /**
     * Lazy defers creating the HTTP client manager until the first get(), which here is the first
     * property event; later get() calls return that same instance.
     */
    @Inject Lazy<HttpClientManager> httpClientManagerLazy;
    @Inject AuthorityManager authorityManager;

    /**
     * Built once in onCreate and handed out by getEBookComponent; null until onCreate has reached
     * that point.
     */
    private EBookComponent component;
    private final List<Activity> activities = new ArrayList<>();
    private RefWatcher refWatcher;

    /**
     * Forwards each device properties event to the HTTP client manager; it receives events only
     * between startListening in the background task and stopListening in onTerminate.
     */
    private StickyEventListener<AuthorityDeviceProperties> devicePropertiesListener =
            new StickyEventListener<AuthorityDeviceProperties>() {
                @Override
                public void onEvent(AuthorityDeviceProperties authorityPropertiesEvent) {
                    httpClientManagerLazy.get().setDeviceProperties(authorityPropertiesEvent.getProperties());
                }
            };
    private StickyEventListener<AuthorityUserProperties> userPropertiesListener =
            new StickyEventListener<AuthorityUserProperties>(Integer.MAX_VALUE) {
                @Override
                public void onEvent(AuthorityUserProperties authorityPropertiesEvent) {
                    Map<String, String> props = authorityPropertiesEvent.getProperties();
                    // Logs only whether the access_token key has a value, never the token itself.
                    Log.d(TAG, "set user properties, access_token present: " + (props.get("access_token") != null));
                    httpClientManagerLazy.get().setUserProperties(props);
                    SharedPreferences pref = getSharedPreferences("sp_book_coin", MODE_APPEND);
                    if (pref != null) {
                        // Every user properties event overwrites the cached coin_balance with -1,
                        // so a balance saved under earlier properties is not kept; apply() writes
                        // to disk asynchronously.
                        pref.edit().putInt("coin_balance", -1).apply();
                    }
                }
            };

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: " + hashCode());
        super.onCreate();
        UsageStatsProxy3.init(this, PkgType.APP, "YOUR_USAGE_STATS_APP_KEY");
        Abase.setContext(this);
        // The work in this task reads the injected fields and starts the listeners, so execute()
        // is called only after component.inject(this) below.
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // getRefWatcher returns null until this line has run on the background thread.
                refWatcher = LeakCanary.install(EBookApplication.this);
                Constant.init(EBookApplication.this);
                EBookUtils.initImageLoader(EBookApplication.this);
                networkManager.startListening();
                OomCrashHandler.installExceptionHandler(EBookApplication.this);
                devicePropertiesListener.startListening();
                userPropertiesListener.startListening();
                authorityManager.init();
                return null;
            }
        };
        // DBFlow is initialised before the component is built, so it is configured before any
        // injected manager is created.
        initDatabase();

        component = DaggerEBookComponent.builder()
                .eBookModule(new EBookModule(this))
                .build();
        // Must come before asyncTask.execute(): the task calls networkManager.startListening() and
        // authorityManager.init(), and the listeners it starts call httpClientManagerLazy.get(),
        // all null until this injection.
        component.inject(this);

        asyncTask.execute();

        //FBReader add for lib init
        new ZLAndroidLibrary(this);
        new ZLSQLiteConfig(this);
        new ZLAndroidImageManager();
        Abase.setContext(this);
        StatsUtils.init(this);
        ShareToWeChatUtils.initContext(this);
        ShareToWeiBoUtils.initContext(this);
        CompaignConfig.setStatusIconRsid(R.drawable.mz_push_notification_small_icon);
        CompaignConfig.setNotifyIconRsid(R.drawable.ic_launcher);

        EpubWrap epubShell = EpubWrap.getInstance();
        // Initialises the DrmWarp singleton with the two key file paths from Constant; the result
        // is only logged when it equals 1, and no return value stops startup.
        int ret = DrmWarp.getInstance().init(Constant.getDangPubKeyPath(this), Constant.getDangPriKeyPath(this));
        if (ret == 1) {
            LogUtils.d("dang get key result code " + ret);
        }
        // Native EPUB logging is switched on (1) only while a monkey test is driving the device,
        // and off (0) in every other run.
        if (ActivityManager.isUserAMonkey()) {
            epubShell.AllowPrintLog(1);
        } else {
            // 不是监测状态时关闭日志
            epubShell.AllowPrintLog(0);
        }

        MSecurity.init();
    }

    @DebugLog
    private void initDatabase() {
        FlowManager.init(new FlowConfig.Builder(this).build());
        // The cast requires EBookDatabase's helper to be a FlowSQLiteOpenHelper; any other helper
        // type throws ClassCastException and aborts onCreate.
        FlowSQLiteOpenHelper flowSQLiteOpenHelper = (FlowSQLiteOpenHelper) FlowManager.getDatabase(EBookDatabase.class).getHelper();
        flowSQLiteOpenHelper.setDatabaseListener(new DatabaseHelperListener() {
            @Override
            public void onOpen(@NonNull DatabaseWrapper database) {
                // On each open, write-ahead logging is enabled so reads can run alongside a write;
                // the elapsed milliseconds and whether SQLite accepted the switch are logged.
                long start = System.currentTimeMillis();
                SQLiteDatabase sqLiteDatabase = ((AndroidDatabase) database).getDatabase();
                if (sqLiteDatabase != null) {
                    boolean bEnableWAL = sqLiteDatabase.enableWriteAheadLogging();
                    LogUtils.i("setWriteAheadLoggingEnabled Finished, cost time :" + (System.currentTimeMillis() - start) +
                            "  result:" + bEnableWAL);
                }

            }

            // The create, upgrade and downgrade callbacks only log, so no schema work happens in
            // this listener.
            @Override
            public void onCreate(@NonNull DatabaseWrapper database) {
                LogUtils.i("onCreate");

            }

            @Override
            public void onUpgrade(@NonNull DatabaseWrapper database, int oldVersion, int newVersion) {
                LogUtils.i("onUpgrade: oldVersion:" + oldVersion + " newVersion:" + newVersion);

            }

            @Override
            public void onDowngrade(@NonNull DatabaseWrapper database, int oldVersion, int newVersion) {
                LogUtils.i("onDowngrade: oldVersion:" + oldVersion + " newVersion:" + newVersion);
            }
        });
    }

    /**
     * Null until the background task started in onCreate has installed LeakCanary.
     */
    public RefWatcher getRefWatcher() {
        return refWatcher;
    }

    /**
     * Stops the three listeners started in onCreate and releases the order record and catalog
     * singletons.
     */
    @Override
    public void onTerminate() {
        Log.d(TAG, "onTerminate: " + hashCode());
        super.onTerminate();
        networkManager.stopListening();
        devicePropertiesListener.stopListening();
        userPropertiesListener.stopListening();
        OrderRecordRepository.getInstance().release();
        BookCatalogManager.getInstance().release();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_MODERATE is 60, so only MODERATE and COMPLETE (80) clear the caches; level
        // 40 (BACKGROUND) or 20 (UI_HIDDEN) skips this block and only requests a GC.
        if (level >= TRIM_MEMORY_MODERATE) {
            // The ImageLoader is configured by the background task, so this check keeps the clear
            // from running against a loader that has no configuration yet.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().clearMemoryCache();
            }
            ImageCacheUtils.getInstance().clearCache();

            EBookUtils.clearBookShelfRecords();
            OrderRecordRepository.getInstance().release();
        }
        // Runs at every trim level and only asks the VM to collect garbage.
        System.gc();
    }

    /**
     * Returns the single component built in onCreate, or null if called before that.
     */
    public EBookComponent getEBookComponent() {
        return component;
    }
}
