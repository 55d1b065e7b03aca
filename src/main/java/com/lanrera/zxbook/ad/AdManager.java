/*
 * Sets up the ad SDK and keeps ad state in one shared instance. init registers the providers and
 * starts VelriZoSdk. It then marks network use as allowed, clears cached ad rule config when the
 * stored version differs from a constant, and subscribes to user changes. After that, each user
 * change forces a config update. refreshAdConfig additionally waits for setAdPermitted(true).
 * Reward video results are passed on to every listener in a set.
 */
package com.lanrera.zxbook.ad;

import android.app.Application;

import com.lanrera.android.ad.base.InitConfig;
import com.lanrera.android.ad.base.VelriZoSdk;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoAwardInfo;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoFinishedListener;
import com.lanrera.zxbook.hybrid.partner.PartnerWebsiteRemoteProcessActivity;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.pkg.PackageWatcher;

import java.util.HashSet;
import java.util.Set;

/**
 * Singleton ad setup. init must run once with the Application before config refreshes or
 * user-change refreshes can happen.
 */
public class AdManager implements UserChangeListener {
    private static AdManager instance = new AdManager();

    /**
     * initialized is set at the start of doInit and read by registerUserListener. netPermitted is
     * set by markNetPermitted during init, or by setNetPermitted.
     */
    private boolean initialized, netPermitted;

    /**
     * Starts false, so refreshAdConfig returns early until setAdPermitted(true) is called.
     */
    private boolean adPermitted;

    /**
     * A HashSet, so adding the same listener twice keeps one entry, and the order of notification
     * is not defined.
     */
    private Set<RewardVideoFinishedListener> rewardListeners = new HashSet<>();

    private AdManager() {
    }

    public void setAdPermitted(boolean adPermitted) {
        this.adPermitted = adPermitted;
    }

    public void setNetPermitted(boolean netPermitted) {
        this.netPermitted = netPermitted;
    }

    public static AdManager getInstance() {
        return instance;
    }

    public static void init(Application application) {
        // Order matters: doInit must set initialized before registerUserListener checks it, or the
        // user listener would not be added.
        getInstance().doInit(application);
        getInstance().markNetPermitted();
        getInstance().registerUserListener();
    }

    private void doInit(Application application) {
        initialized = true;
        AdProviderRegistry.registerAll();
        InitConfig initConfig = new InitConfig();
        // The stats sink, the Application and the deep-link handler all go into InitConfig before
        // VelriZoSdk.init. Ad deep links are opened through PartnerWebsiteRemoteProcessActivity.
        initConfig.setStats(AdStatsReporter.getInstance());
        initConfig.setApplication(application);
        initConfig.setDebug(false);
        initConfig.setAdInteraction((context, deepLink) -> PartnerWebsiteRemoteProcessActivity.start(context, deepLink));
        VelriZoSdk.getInstance().init(initConfig);
        PackageWatcher packageWatcher = new PackageWatcher(application);
        packageWatcher.register();
    }

    private void registerUserListener() {
        if (initialized) {
            //注册用户信息变化监听
            UserManager.getInstance().addUserListener(this);
        } else {
            Logger.w("AdHelper", "have not init adHelper");
        }
    }

    private void markNetPermitted() {
        netPermitted = true;
        checkAdConfigVersion();
    }

    public void refreshAdConfig() {
        if (!netPermitted) {
            Logger.d("AdHelper", "need net permission to refresh ad config");
            return;
        }
        if (!adPermitted) {
            Logger.d("AdHelper", "need ad permission to refresh ad config");
            return;
        }

        Logger.d("AdHelper", "AdHelper---refreshAdConfig() called");
        AdRuleConfigManager.getInstance().updateConfig(true);
    }

    /**
     * 检查广告配置version是否有变化，有变化则清空广告数据
     */
    private void checkAdConfigVersion() {
        // The constant is compared with the long stored under "version_code". On a mismatch the
        // cached ad rule config is cleared and the constant is stored, so the clear happens once
        // per change of the constant.
        long currentVersion = 6001732L;
        long oldVersion = PreferenceUtil.getLong("version_code");
        if (currentVersion != oldVersion) {
            Logger.d("ZxAdLogger", "version is different, clear Ad Config");
            AdRuleConfigManager.getInstance().clearConfig();
            PreferenceUtil.putLong("version_code", currentVersion);
        }
    }

    @Override
    public void onUserChanged(User user) {
        Logger.d("AdHelper", "AdHelper --- onUserChanged() and refreshAdConfig");
        AdRuleConfigManager.getInstance().updateConfig(true);
    }

    public void addRewardListener(RewardVideoFinishedListener listener) {
        if(rewardListeners!=null) {
            rewardListeners.add(listener);
        }
    }


    public void removeRewardListener(RewardVideoFinishedListener listener) {
        if(rewardListeners!=null) {
            rewardListeners.remove(listener);
        }
    }

    public void notifyRewardVideoFinished(RewardVideoAwardInfo info, boolean finish, boolean error) {
        Logger.d("AdHelper", "AdHelper---notifyRewardVideoFinished() called with: finish = [" + finish + "], error = [" + error + "]");
        if (rewardListeners != null) {
            for (RewardVideoFinishedListener listener : rewardListeners) {
                listener.onRewardVideoFinished(info,finish, error);
            }
        }
    }
}
