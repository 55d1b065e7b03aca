/*
 * Retries a request once after a successful token refresh when the inner header interceptor
 * reports a 401 through UnauthorizedException. A request carrying do_not_refresh_token skips this
 * handling after the marker is stripped. A refresh happens only when there is a token to refresh,
 * taken from the request or the config.
 */
package com.lanrera.network.interceptor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.NetworkConfig;
import com.lanrera.network.RequestHeader;
import com.lanrera.network.UnauthorizedException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RefreshTokenInterceptor implements Interceptor {

    private NetworkConfig config;

    public RefreshTokenInterceptor(NetworkConfig config) {
        this.config = config;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String doNotRefresh = request.header(RequestHeader.DO_NOT_REFRESH_TOKEN);
        // The marker's presence alone, with any value, disables refresh for this request.
        if (doNotRefresh != null) {
            //去掉一次性header后直接请求
            return chain.proceed(request.newBuilder()
                    .removeHeader(RequestHeader.DO_NOT_REFRESH_TOKEN)
                    .build());
        }
        try {
            return chain.proceed(request);
        } catch (UnauthorizedException e) {
            // This request has not yet passed through HttpCommonInterceptor, so a per-request
            // access_token header is still visible here.
            String accessToken = request.header(RequestHeader.ACCESS_TOKEN);
            if (accessToken == null) {
                accessToken = config.accessToken();
            }
            //只有需要authorization的请求，重试
            if (!TextUtils.isEmpty(accessToken)) {
                // Runs synchronously on the thread executing the request, blocking it until the
                // refresh finishes.
                boolean success = config.refreshToken();
                Logger.d("RefreshTokenInterceptor", "refreshToken: " + success);
                if (success) {
                    // The retry reruns HttpCommonInterceptor on the original request, which now
                    // reads the refreshed token from config unless the request carried its own
                    // access_token. A second 401 propagates.
                    return chain.proceed(request);
                }
            }
            throw e;
        }
    }
}
