/*
 * Parses an HTTP response body into a T with Gson, using the TypeToken given at construction. It
 * keeps the parsed value, the raw text and a failure flag so callers can read them after the
 * request ends. The base handler calls parseResponse for successful and failed responses alike,
 * and the empty onSuccess and onFailure are hooks for subclasses such as the anonymous handler in
 * HttpRequestHelper.
 */
package com.meizu.media.ebook.common;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.meizu.media.ebook.util.EBookUtils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class GsonHttpResponseHandler<T> extends BaseJsonHttpResponseHandler<T> {
    private static final String TAG = GsonHttpResponseHandler.class.getSimpleName();
    /**
     * This is the shared Gson used when the constructor receives a null one.
     */
    private static final Gson DEFAULT_GSON = EBookUtils.getUnderscoreGson();

    private Gson gson;
    private TypeToken<T> typeToken;

    private boolean failure;
    private T data;
    private String rawData;

    public GsonHttpResponseHandler(TypeToken<T> typeToken) {
        this(DEFAULT_GSON, typeToken);
    }

    public GsonHttpResponseHandler(Gson gson, TypeToken<T> typeToken) {
        this.gson = gson != null ? gson : DEFAULT_GSON;
        this.typeToken = Preconditions.checkNotNull(typeToken);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
            String rawJsonData, T errorResponse) {
    }

    @Override
    protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        // The raw text and failure flag are stored before parsing, so getRawData and isFailure
        // still report them when Gson throws.
        rawData = rawJsonData;
        failure = isFailure;

        try {
            data = gson.fromJson(rawJsonData, typeToken.getType());
        } catch (Exception e) {
            Log.d(TAG, "parse json error: " + e);
            // When parsing fails, data keeps whatever value it held before this call.
            throw e;
        }

        return data;
    }

    public boolean isFailure() {
        return failure;
    }

    public T getData() {
        return data;
    }

    public String getRawData() {
        return rawData;
    }

    @Override
    public String toString() {
        return "handle type: " + typeToken.getType() + ", raw type: " + typeToken.getRawType();
    }

    @Override
    public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
        super.onPreProcessResponse(instance, response);
    }
}
