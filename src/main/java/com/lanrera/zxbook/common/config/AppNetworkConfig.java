/*
 * Supplies the network library's settings from app state. The base URL comes from Config; the user
 * id, access token and token refresh come from UserManager; push ids come from PushManager2. It
 * also provides device identifiers, stat tracking, fixed version values and the interceptor list.
 * The constructor adds a host-rewriting interceptor only when the zxbook.server system property is
 * set. logHandler creates the file log handler lazily, once, and registers it with
 * FeedbackManager.
 */
package com.lanrera.zxbook.common.config;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.android.logger.FileLogHandler;
import com.lanrera.android.logger.LogHandler;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.NetworkConfig;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.push.PushManager2;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.utils.identity.UniqueIdUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

public class AppNetworkConfig implements NetworkConfig {

    /**
     * Filled only in the constructor. interceptors() hands out this same list, not a copy.
     */
    private List<Interceptor> interceptorList = new ArrayList<>();

    private Application application;

    private volatile FileLogHandler logFileHandler;

    public AppNetworkConfig(Application application) {
        this.application = application;
        // The setting that points the hosts at this machine (Config) points the ad API's own host there too.
        String server = System.getProperty("zxbook.server");
        if (server != null) {
            // HttpUrl.get throws for a value that is not a well-formed http or https URL, so a bad
            // property fails construction.
            okhttp3.HttpUrl local = okhttp3.HttpUrl.get(server);
            interceptorList.add(chain -> !"api.example".equals(chain.request().url().host()) ? chain.proceed(chain.request())
                    : chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                    .scheme(local.scheme()).host(local.host()).port(local.port()).build()).build()));
        }
    }

    @Override
    public String baseUrl() {
        return Config.CBOOK_HOST.getValue();
    }


    @Override
    public long uid() {
        return UserManager.getInstance().getUserId();
    }

    @Override
    public String pushGtId() {
        return PushManager2.getInstance().getGtPushId();
    }

    @Override
    public String pushMzId() {
        return PushManager2.getInstance().getMzPushId();
    }

    @Override
    public String pushJgId() {
        return PushManager2.getInstance().getJgPushId();
    }

    @Override
    @Nullable
    public String uniqueId() {
        return UniqueIdUtils.getUniqueId();
    }

    @Override
    @Nullable
    public String accessToken() {
        return UserManager.getInstance().getAccessToken();
    }

    @Override
    public boolean refreshToken() {
        return UserManager.getInstance().refreshToken();
    }

    @Override
    public void onEvent(String category, String action, Map<String, String> attrs) {
        StatTracker2.track(category, action, attrs);
    }

    @NonNull
    @Override
    public List<Interceptor> interceptors() {
        return interceptorList;
    }

    @Override
    public int versionCode() {
        // Both version values are constants here, not read from the installed package.
        return 6001732;
    }

    @Override
    public String versionName() {
        return "6.1.732";
    }

    /**
     * Double-checked locking on the volatile field creates and registers at most one handler.
     * Without external storage it returns null without caching, so the next call tries again; the
     * return inside the lock releases the monitor.
     */
    @Override
    public LogHandler logHandler() {
        if (null == logFileHandler) {
            synchronized (this) {
                if (null == logFileHandler) {
                    FileLogHandler handler = new FileLogHandler(application);
                    File external = application.getExternalFilesDir(null);
                    if (null == external) {
                        return null;
                    }
                    handler.setLogDir(new File(external, "logs-okhttp"));
                    logFileHandler = handler;

                    // Runs only on the single call that creates the handler, so FeedbackManager
                    // gets this handler once.
                    FeedbackManager.getInstance().addLogHandler(handler);
                }
            }
        }

        return logFileHandler;
    }

    @Override
    public String getZxUdid() {
        // BuildFlags.useCompatUdid chooses which of the two device-id forms is sent.
        if (BuildFlags.useCompatUdid) {
            return DeviceUtils.getCompatZxUdid(AppUtils.getContext());
        } else {
            return DeviceUtils.getZxUdid(AppUtils.getContext());
        }
    }

    @Override
    @Nullable
    public String androidId() {
        return DeviceUtils.getAndroidId(application);
    }
}
