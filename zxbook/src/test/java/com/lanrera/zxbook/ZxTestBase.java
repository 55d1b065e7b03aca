package com.lanrera.zxbook;

import android.app.Application;

import com.lanrera.android.logger.LogHandler;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.NetworkConfig;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Interceptor;
import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertTrue;

/**
 * Starts the content server replacement on a free local port and joins the program's client
 * (ApiServiceFactory) to it, with the user the test signs in.
 */
public abstract class ZxTestBase {
    protected static ZxServer server;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    /** The signed-in user, sent by the client as the uid header; -1 before a sign-in. */
    protected static long uid = -1;
    protected static String token;

    /** The program's network settings as far as the tests need them: hosts, user, token. */
    static class TestNetworkConfig implements NetworkConfig {
        @Override public String versionName() { return "6.1.732"; }
        @Override public int versionCode() { return 6001732; }
        @Override public String androidId() { return null; }
        @Override public String uniqueId() { return "test"; }
        @Override public String accessToken() { return token; }
        @Override public long uid() { return uid; }
        @Override public String getZxUdid() { return "test"; }
        @Override public String baseUrl() { return Config.CBOOK_HOST.getValue(); }
        @Override public List<Interceptor> interceptors() { return new ArrayList<>(); }
        @Override public void onEvent(String type, String eventId, Map<String, String> params) { }
        @Override public boolean refreshToken() { return false; }
        @Override public String pushGtId() { return null; }
        @Override public String pushMzId() { return null; }
        @Override public String pushJgId() { return null; }
        @Override public LogHandler logHandler() { return null; }
    }

    @BeforeClass
    public static void startServer() {
        server = ZxServer.start();
    }

    @Before
    public void joinClient() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        ApiServiceFactory.getInstance().init(app, new TestNetworkConfig());
        uid = -1;
        token = null;
    }

    /** Signs in as a new guest of a device of its own, through the account service. */
    protected static long signIn() throws Exception {
        AuthEntity entity = onWorker(() -> ApiServiceFactory.getInstance().create(AuthService.class)
                .validateGuestToken(Config.FUSER_HOST.getValue(), "guest", "", "", null, UUID.randomUUID().toString()).getValue());
        uid = entity.user.id;
        token = entity.accessToken;
        return uid;
    }

    /** Network and database calls are not allowed on the main thread: they run on a worker. */
    protected static <T> T onWorker(Callable<T> call) throws Exception {
        return WORKER.submit(call).get();
    }

    /** Lets the main looper run what was posted to it until the condition holds (a minute at most). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
