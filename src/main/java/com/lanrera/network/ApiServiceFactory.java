/*
 * Builds and caches Retrofit service proxies for interfaces annotated with ApiService, and creates
 * two OkHttp clients lazily the first time a service or the download client is requested. init
 * must be called first, because the lazy setup reads the stored context and config. Both clients
 * share one 10 MB disk cache and the same interceptor instances. They differ only in logging
 * level: full bodies for API calls, headers only for downloads. Each client gets its own Retrofit
 * with the configured base URL, Gson conversion and two call adapter factories. Created services
 * are kept per interface and client kind, so repeated calls return the same proxy.
 */
package com.lanrera.network;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.lanrera.network.interceptor.HttpCommonInterceptor;
import com.lanrera.network.interceptor.RefreshTokenInterceptor;
import com.lanrera.network.interceptor.RequestMetricsInterceptor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiServiceFactory {
    /**
     * Created eagerly; the private constructor leaves context and config null until init supplies
     * them.
     */
    private static final ApiServiceFactory instance = new ApiServiceFactory();
    private NetworkConfig config;
    private Context context;
    //api Retrofit
    private Retrofit apiRetrofit;
    //download Retrofit
    private Retrofit downloadRetrofit;
    //下载
    private OkHttpClient downloadClient;
    //缓存已创建的api service实例
    private Map<String, Object> serviceCache = new HashMap<>();

    @Keep
    public static ApiServiceFactory getInstance() {
        return instance;
    }

    @Keep
    private ApiServiceFactory() {
    }

    /**
     * Only stores references and builds nothing. Once clients exist, a later init does not reach
     * the interceptors, which keep the config they were built with, although resolve reads the new
     * base URL.
     */
    @Keep
    public void init(Context context, @NonNull NetworkConfig config) {
        this.context = context;
        this.config = config;
    }

    @Keep
    public boolean hasInit() {
        return context != null && config != null;
    }

    //初始化两个Retrofit
    private synchronized void initClients() {
        // apiRetrofit is assigned last, so a non-null value means both clients and both Retrofits
        // are ready. The method is synchronized so that concurrent first callers build only once.
        if (apiRetrofit != null) {
            return;
        }
        // Final order in each client is the config's own interceptors, then refresh, common
        // headers, logging, metrics. Refresh sits outside the header interceptor so it can catch
        // the exception thrown there on a 401 and rerun it with a new token. Logging comes after
        // the header interceptor so the added headers appear in the log.
        RefreshTokenInterceptor refreshTokenInterceptor = new RefreshTokenInterceptor(config);
        //公用Header拦截器
        HttpCommonInterceptor httpCommonInterceptor = new HttpCommonInterceptor(context, config);
        RequestMetricsInterceptor requestMetricsInterceptor = new RequestMetricsInterceptor(config);
        //本地缓存目录，10MB
        Cache cache = new Cache(context.getCacheDir(), 10 * 1024 * 1024);
        OkHttpClient okHttpClient = createClientBuilder(cache, config)
                .addInterceptor(refreshTokenInterceptor)
                .addInterceptor(httpCommonInterceptor)
                .addInterceptor(createLoggingInterceptor(config, HttpLoggingInterceptor.Level.BODY))
                .addInterceptor(requestMetricsInterceptor)
                .build();

        // Reuses the same interceptor objects as the API client, so both clients attach identical
        // headers and refresh behaviour.
        downloadClient = createClientBuilder(cache, config)
                .addInterceptor(refreshTokenInterceptor)
                .addInterceptor(httpCommonInterceptor)
                //下载只打印header信息
                .addInterceptor(createLoggingInterceptor(config, HttpLoggingInterceptor.Level.HEADERS))
                .addInterceptor(requestMetricsInterceptor)
                .build();
        //api
        apiRetrofit = createRetrofit(okHttpClient, config);
        //下载
        downloadRetrofit = createRetrofit(downloadClient, config);
    }


    private HttpLoggingInterceptor createLoggingInterceptor(NetworkConfig config, HttpLoggingInterceptor.Level level) {
        NetworkLogger networkLogger = new NetworkLogger(config);
        return new HttpLoggingInterceptor(networkLogger)
                .setLevel(level);
    }

    /**
     * A path or URL of the server as a full URL, relative paths against the base URL.
     */
    @Keep
    public String resolve(String pathOrUrl) {
        return okhttp3.HttpUrl.get(config.baseUrl()).resolve(pathOrUrl).toString();
    }

    @Keep
    public OkHttpClient getDownloadClient() {
        // Triggers the lazy setup, so calling this before init fails on the null context.
        initClients();
        return downloadClient;
    }

    private OkHttpClient.Builder createClientBuilder(Cache cache, NetworkConfig config) {
        // Each builder gets a fresh MemoryCookieJar, so cookies received by the API client are not
        // sent by the download client. Every timeout is 10 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache)
                .cookieJar(new MemoryCookieJar())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        // App-supplied interceptors are added before the built-in ones, so they see each request
        // before common headers are attached.
        for (Interceptor interceptor : config.interceptors()) {
            builder.addInterceptor(interceptor);
        }
        return builder;
    }

    private Retrofit createRetrofit(OkHttpClient client, NetworkConfig config) {
        return new Retrofit.Builder()
                .baseUrl(config.baseUrl())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addCallAdapterFactory(HttpResultCallAdapterFactory.create())
                .client(client)
                .build();
    }

    @Keep
    public <T> T create(Class<T> clazz) {
        return create(clazz, false);
    }

    @Keep
    public <T> T create(Class<T> clazz, boolean isDownload) {
        // Interfaces without the ApiService annotation are rejected before any client is built.
        ApiService apiService = clazz.getAnnotation(ApiService.class);
        if (apiService == null) {
            throw new IllegalArgumentException(clazz.getName() + " is not ApiService");
        }
        // Appending the boolean keeps API and download proxies of one interface apart, e.g.
        // "com.x.FooApi" + false gives "com.x.FooApifalse".
        String name = clazz.getName() + isDownload;
        // Locking the map makes the lookup, the lazy client setup and the insertion one step, so
        // two threads cannot create different proxies for the same key.
        synchronized (serviceCache) {
            Object service = serviceCache.get(name);
            if (service == null) {
                initClients();
                service = isDownload ? downloadRetrofit.create(clazz) : apiRetrofit.create(clazz);
                serviceCache.put(name, service);
            }
            return (T) service;
        }
    }
}
