/*
 * Implements the download engine on OkHttp. Each call builds a request with the given method, no
 * body and the given headers, then runs it synchronously on the calling thread. The reply is
 * wrapped so callers see only the code, headers, body stream and close.
 */
package com.lanrera.android.downloader;

import android.support.annotation.Keep;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * OkHttp 下载引擎
 */
@Keep
public class OkHttpEngine implements DownloadEngine {
    private OkHttpClient mOkHttpClient;

    /**
     * With no client supplied, one is built lazily on the first request.
     */
    public OkHttpEngine() {
    }

    public OkHttpEngine(OkHttpClient okHttpClient) {
        this.mOkHttpClient = okHttpClient;
    }

    @Override
    public Response perform(String url, String method, Map<String, String> headers) throws IOException {
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .method(method, (RequestBody) null);

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header() replaces any earlier value with the same name.
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }

        Request request = requestBuilder.build();
        // Blocks on the calling thread; network failures surface as IOException.
        okhttp3.Response response = getOkHttpClient().newCall(request).execute();
        return new OkHttpResponse(response);
    }


    /**
     * Synchronized so that concurrent first requests build only one client, which is then shared.
     */
    private synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder().build();
        }
        return mOkHttpClient;
    }

    static class OkHttpResponse implements Response {
        private okhttp3.Response okHttpResponse;

        OkHttpResponse(okhttp3.Response response) {
            this.okHttpResponse = response;
        }

        @Override
        public int getCode() {
            return okHttpResponse.code();
        }

        @Override
        public String getHeader(String name) {
            return okHttpResponse.header(name);
        }

        @Override
        public InputStream getInputStream() {
            return okHttpResponse.body().byteStream();
        }

        @Override
        public void close() {
            // Releases the response body and its connection.
            okHttpResponse.close();
        }
    }
}
