/*
 * Times each request as it passes down the chain and reports the result through
 * NetworkConfig.onEvent. A response of any status is reported as request_success with its code,
 * and a thrown exception is reported as request_error with its type, message and stack trace
 * before being rethrown.
 */
package com.lanrera.network.interceptor;

import android.support.annotation.NonNull;
import android.util.Log;

import com.lanrera.network.NetworkConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestMetricsInterceptor implements Interceptor {

    private NetworkConfig config;

    public RequestMetricsInterceptor(NetworkConfig config) {
        this.config = config;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // This is the innermost application interceptor, so the URL already reflects any base_url
        // rewrite. A refresh retry is timed and reported as a separate attempt.
        Request request = chain.request();
        String url = request.url().toString();
        String method = request.method();
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // Conversion truncates: 1,234,567,890 ns elapsed is reported as "1234".
            long duration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            reportError(url, method, duration, e);
            throw e;
        }
        long duration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        int httpErrorCode = response.code();
        // A 401 also lands here as a success with code 401, because UnauthorizedException is
        // thrown by an outer interceptor.
        reportSuccess(url, method, duration, httpErrorCode);
        return response;
    }

    private void reportSuccess(String url, String method, long duration, int httpErrorCode) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("method", method);
        params.put("time", String.valueOf(duration));
        params.put("code", String.valueOf(httpErrorCode));

        // The analytics hook receives a null eventId; the data travels in the params map.
        config.onEvent("request_success", null, params);
    }

    private void reportError(String url, String method, long duration, Exception e) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("method", method);
        params.put("time", String.valueOf(duration));
        params.put("exception_type", e.getClass().getName());
        // getMessage() can be null, so this map value may be null.
        params.put("exception_message", e.getMessage());
        params.put("exception_stacktrace", Log.getStackTraceString(e));

        config.onEvent("request_error", null, params);
    }

}
