/*
 * Values and callbacks that the networking layer pulls from the host app each time it needs them.
 * They cover identity and version data for headers, the base URL, extra interceptors, an analytics
 * hook, token refresh and a log sink.
 */
package com.lanrera.network;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.android.logger.LogHandler;

import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

@Keep
public interface NetworkConfig {

    String versionName();

    int versionCode();

    @Nullable
    String androidId();

    @Nullable
    String uniqueId();

    @Nullable
    String accessToken();

    long uid();

    String getZxUdid();

    String baseUrl();

    /**
     * Added ahead of the built-in interceptors in both clients.
     */
    @NonNull
    List<Interceptor> interceptors();

    void onEvent(String type, String eventId, Map<String, String> params);

    /**
     * Called synchronously by RefreshTokenInterceptor after a 401. Returning true causes exactly
     * one retry.
     */
    boolean refreshToken();

    String pushGtId();

    String pushMzId();

    String pushJgId();

    /**
     * May return null, in which case NetworkLogger writes only to OkHttp's default logger.
     */
    LogHandler logHandler();
}
