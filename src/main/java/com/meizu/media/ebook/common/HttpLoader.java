/*
 * Loads a single JSON response inside an AsyncTaskLoader's background thread and returns it parsed
 * as T. The target type is read at construction from the subclass's generic argument. Subclasses
 * supply the URL and may override params, HTTP client and Gson; each of these defaults to null,
 * and a null falls back to a shared instance. loadInBackground sends a GET or POST through a
 * blocking client and takes the result from a GsonHttpResponseHandler.
 */
package com.meizu.media.ebook.common;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.util.ReflectUtils;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 基于json api的loader
 *
 * @param <T> 返回结果对应本地数据结构
 */
public abstract class HttpLoader<T> extends AsyncTaskLoader<T> {
    /**
     * 默认httpClient
     */
    private static final SyncHttpClient defaultSyncHttpClient = new SyncHttpClient();

    /**
     * 返回类型
     */
    private TypeToken<T> typeToken;

    /**
     * 请求方式
     */
    private HttpMethod method;

    /**
     * 构造函数，请求方式默认为 {@link com.meizu.media.ebook.common.enums.HttpMethod#GET}
     */
    public HttpLoader(Context context) {
        this(context, HttpMethod.GET);
    }

    /**
     * 构造
     *
     * @param method  请求方式
     */
    public HttpLoader(Context context, HttpMethod method) {
        super(Preconditions.checkNotNull(context));
        this.method = Preconditions.checkNotNull(method);
        // T is resolved from the runtime subclass's declared type argument, so the subclass must
        // name a concrete type for Gson to know what to build.
        Type rawType = ReflectUtils.getSuperclassTypeParameter(getClass(), 0);
        typeToken = (TypeToken<T>) TypeToken.get(rawType);
    }

    /**
     * 请求URL
     */
    public abstract String getUrl();

    /**
     * 请求参数
     */
    public Map<String, String> getParams() {
        return null;
    }

    /**
     * 自定义http client
     */
    public SyncHttpClient getSyncHttpClient() {
        return null;
    }

    /**
     * 自定义Gson
     */
    public Gson getGson() {
        return null;
    }

    @Override
    public final T loadInBackground() {
        GsonHttpResponseHandler<T> handler = new GsonHttpResponseHandler<T>(getGson(), typeToken);

        SyncHttpClient syncHttpClient = getSyncHttpClient();
        if (syncHttpClient == null) {
            syncHttpClient = defaultSyncHttpClient;
        }

        RequestParams requestParams = new RequestParams(getParams());
        // A method other than GET or POST sends no request, and the handler's data then stays
        // null.
        if (method == null || method == HttpMethod.GET) {
            syncHttpClient.get(getContext(), getUrl(), requestParams, handler);
        } else if (method == HttpMethod.POST) {
            syncHttpClient.post(getContext(), getUrl(), requestParams, handler);
        }

        // SyncHttpClient blocks until the response is handled, so the handler is complete at this
        // point. A failed response returns null even when its error body was parsed.
        return handler.isFailure() ? null : handler.getData();
    }
}
