/*
 * Starts the app once per process, on the main thread, in one fixed sequence. The context, crash
 * handler and activity tracking come first, then networking and cache, then the stat trackers. The
 * user-side managers follow, then ads, update, pay, push and the act SDK, with the dialog bridge
 * last.
 */
package com.lanrera.zxbook;

import android.support.multidex.MultiDexApplication;

import com.dialog.host.DialogHost;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.ad.AdManager;
import com.lanrera.zxbook.base.cache.CacheManager;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.base.stat.ali.AliStatsTracker;
import com.lanrera.zxbook.base.stat.zxstat.ZxStatsTracker;
import com.lanrera.zxbook.common.actsdk.ActSdkInitializer;
import com.lanrera.zxbook.common.config.AppNetworkConfig;
import com.lanrera.zxbook.common.pay.PayInitializer;
import com.lanrera.zxbook.common.push.PushInitializer;
import com.lanrera.zxbook.common.stat.MzStatHandler;
import com.lanrera.zxbook.reader.ad.ChapterEndRewardConfig;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.migration.MigrationManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.signin.SigninManager;
import com.lanrera.zxbook.user.update.UpdateHelper;
import com.lanrera.zxbook.utils.ActivityStack;

/**
 * The program's Application. The context holders come first, because the singletons started
 * after them read AppUtils.getContext() when their classes load; the network comes before
 * everything that calls an API.
 */
public class ZxApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Must stay first: the lines below, and NetworkManager's later receiver registration, call
        // AppUtils.getContext().
        AppUtils.init(this);
        AppCrashHandler.install();
        // Registered before any activity starts, so ActivityStack sees every activity's lifecycle.
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        // The result is unused: this only creates the singleton now. Its receiver waits until a
        // listener is added.
        NetworkManager.getInstance();
        // The factory gets its config here, before any manager below can build an API service.
        ApiServiceFactory.getInstance().init(this, new AppNetworkConfig(this));
        CacheManager.getInstance().init();
        // All three trackers are registered before the managers below are created.
        StatTracker2.register(new AliStatsTracker(this));
        StatTracker2.register(new ZxStatsTracker(this));
        StatTracker2.register(new MzStatHandler(this));
        // These getInstance calls discard their results; they exist only to create each singleton
        // at startup.
        UserManager.getInstance();
        MigrationManager.getInstance().init();
        BookShelfManager.getInstance();
        SigninManager.getInstance();
        FeedbackManager.getInstance();
        AdManager.init(this);
        // A fresh instance whose update() is started immediately and not kept.
        new ChapterEndRewardConfig().update();
        UpdateHelper.getInstance().init(this);
        PayInitializer.initialize(this);
        PushInitializer.init(this);
        ActSdkInitializer.init(this);
        // Set last, after every manager it might show dialogs for exists.
        DialogBridge.setDialog(new DialogHost());
    }
}
