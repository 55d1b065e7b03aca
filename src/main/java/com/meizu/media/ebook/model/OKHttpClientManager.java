/*
 * Builds the Retrofit instances used for server calls: an HTTP and an HTTPS base URL, each paired
 * with either a public client or an authenticated client. Both clients share the same timeouts and
 * retry setting. Both add request headers through interceptors that read device and user property
 * maps at send time. Sticky listeners replace those maps whenever new AuthorityDeviceProperties or
 * AuthorityUserProperties events arrive, so later requests pick up new values without the clients
 * being rebuilt.
 */
package com.meizu.media.ebook.model;

import com.meizu.media.ebook.common.event.StickyEventListener;
import com.meizu.media.ebook.event.AuthorityDeviceProperties;
import com.meizu.media.ebook.event.AuthorityUserProperties;
import com.meizu.media.ebook.model.serverapi.BaseServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 使用okhttp
 *
 */
public class OKHttpClientManager {

    /**
     * Each OkHttp client is shared by two Retrofit instances, so its connection pool and
     * interceptor serve both HTTP and HTTPS calls.
     */
    OkHttpClient publicClient;
    OkHttpClient oauthClient;

    Retrofit httpRetrofit;
    Retrofit httpOauthRetrofit;

    Retrofit httpsRetrofit;
    Retrofit httpsOauthRetrofit;

    /**
     * Null until the first matching event arrives, and the interceptors treat null as no headers
     * to add.
     */
    Map<String, String> deviceProperties;
    Map<String, String> userProperties;

    private StickyEventListener<AuthorityDeviceProperties> deviceListener = new StickyEventListener<AuthorityDeviceProperties>() {

        @Override
        public void onEvent(AuthorityDeviceProperties event) {
            // The map reference is swapped, so the next request through either client uses the new
            // device headers.
            deviceProperties = event.getProperties();
        }
    };

    private StickyEventListener<AuthorityUserProperties> userListener = new StickyEventListener<AuthorityUserProperties>(Integer.MAX_VALUE) {


        @Override
        public void onEvent(AuthorityUserProperties event) {
            LogUtils.d("set user properties");
            userProperties = event.getProperties();
        }

    };

    @Inject
    public OKHttpClientManager() {
        OkHttpClient.Builder builderOauth = newClientBuilder();
        builderOauth.addInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();

                // Device properties are copied first and user properties second, so the user value
                // wins for a shared key; if both set "a", only the user's value is sent.
                Map<String, String> headers = new HashMap<>();
                if (deviceProperties != null) {
                    headers.putAll(deviceProperties);
                }
                if (userProperties != null) {
                    headers.putAll(userProperties);
                }
                if (headers != null) {
                    addHeaders(builder, headers);
                }

                // The original request is left unchanged, and a rebuilt copy with the added
                // headers is sent on.
                return chain.proceed(builder.build());

            }
        });

        OkHttpClient.Builder builderPublic = newClientBuilder();
        builderPublic.addInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                // The public client sends device headers only, never user properties.
                if (deviceProperties != null) {
                    addHeaders(builder, deviceProperties);
                }
                return chain.proceed(builder.build());

            }
        });

        oauthClient = builderOauth.build();
        publicClient = builderPublic.build();

        httpRetrofit = newRetrofitBuilder(
                BaseServerApi.getPublicUrl(), publicClient).build();
        httpOauthRetrofit = newRetrofitBuilder(
                BaseServerApi.getOauthUrl(), oauthClient).build();

        httpsRetrofit = newRetrofitBuilder(
                BaseServerApi.getHttpsPublicUrl(), publicClient).build();
        httpsOauthRetrofit = newRetrofitBuilder(
                BaseServerApi.getHttpsOauthUrl(), oauthClient).build();


        deviceListener.startListening();
        userListener.startListening();
    }

    private OkHttpClient.Builder newClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connecting may take up to 15 seconds, and reads and writes up to 20 each;
        // retryOnConnectionFailure lets OkHttp retry after connection problems.
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        return builder;
    }

    private Retrofit.Builder newRetrofitBuilder(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(EBookUtils.getUnderscoreGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client);
    }



    private void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // addHeader appends rather than replaces, so a header already on the request keeps
                // its value and gains a second one.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }


    /**
     * The getters hand out the shared instances built in the constructor; nothing is rebuilt per
     * call.
     */
    public Retrofit getHttpRetrofit() {
        return httpRetrofit;
    }

    public Retrofit getHttpOauthRetrofit() {
        return httpOauthRetrofit;
    }

    public Retrofit getHttpsRetrofit() {
        return httpsRetrofit;
    }

    public Retrofit getHttpsOauthRetrofit() {
        return httpsOauthRetrofit;
    }
}
