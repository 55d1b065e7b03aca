/*
 * Sends one GET or POST and parses the JSON reply into ResponseType. It either blocks the caller
 * (sync) or works asynchronously through client callbacks. Subclasses give the URL and may
 * override params, client and Gson; they receive the result in onSuccess or onFailure. Afterwards
 * the data, raw text and failure flag can be read through mResponseHandler. An asynchronous
 * request started on a thread without a Looper is moved to one shared HandlerThread, and any
 * exception while building or sending the request becomes an onFailure with status 0.
 */
package com.meizu.media.ebook.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.util.ReflectUtils;

import java.lang.reflect.Type;
import java.util.Map;

import org.apache.http.Header;

public abstract class HttpRequestHelper<ResponseType> {
    private static final String TAG = HttpRequestHelper.class.getSimpleName();
    private static final AsyncHttpClient defaultAsyncClient = new AsyncHttpClient();
    private static final SyncHttpClient defaultSyncClient = new SyncHttpClient();
    /**
     * A single worker thread, started when the class loads, is shared by every instance for
     * requests that are posted rather than run inline.
     */
    private static Handler workHandler;
    static {
        HandlerThread handlerThread = new HandlerThread("HttpRequestHelper");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    private final TypeToken<ResponseType> typeToken;
    private RequestHandle requestHandle;
    private HttpMethod method;
    private boolean sync;
    /**
     * This is set by the success, failure and cancel callbacks, or by the error path in doRequest.
     * It is never reset.
     */
    private boolean finished;

    /**
     * This stays null until doRequest's runnable runs, and until then getData and getRawData
     * return null and isFailure returns false.
     */
    protected GsonHttpResponseHandler<ResponseType> mResponseHandler;

    private void markFinished() {
        finished = true;
    }

    public HttpRequestHelper(HttpMethod method, boolean sync) {
        this.method = Preconditions.checkNotNull(method);
        this.sync = sync;
        Type rawType = ReflectUtils.getSuperclassTypeParameter(getClass(), 0);
        typeToken = (TypeToken<ResponseType>) TypeToken.get(rawType);
    }

    public abstract String getUrl();

    public void onSuccess(int statusCode, ResponseType data) {
    }

    public void onFailure(int statusCode, ResponseType errorResponse, Throwable throwable) {
    }

    public AsyncHttpClient getAsyncHttpClient() {
        return null;
    }

    public Map<String, String> getParams() {
        return null;
    }

    /**
     * This lets a subclass add entries directly to the RequestParams after the map from
     * getParams() has been copied in.
     */
    public void getParams(RequestParams requestParams) {
    }

    public Gson getGson() {
        return null;
    }

    /**
     * This does nothing before the client has returned a handle, or once the request has finished.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        if (requestHandle != null && !requestHandle.isFinished()) {
            requestHandle.cancel(mayInterruptIfRunning);
        }
    }

    public boolean isCancelled() {
        if (requestHandle != null) {
            return requestHandle.isCancelled();
        }

        return false;
    }

    public ResponseType getData() {
        return mResponseHandler != null ? mResponseHandler.getData() : null;
    }

    public String getRawData() {
        return mResponseHandler != null ? mResponseHandler.getRawData() : null;
    }

    public boolean isFailure() {
        return mResponseHandler != null ? mResponseHandler.isFailure() : false;
    }

    public boolean isFinished() {
        return finished;
    }

    public ResponseType doRequest() {
        // requestHandle is assigned only inside the runnable, so this check rejects a second call
        // only after the first request has reached the client.
        Preconditions.checkState(requestHandle == null, "request already started");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mResponseHandler = new GsonHttpResponseHandler<ResponseType>(
                            getGson(), typeToken) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString, ResponseType data) {
                            HttpRequestHelper.this.onSuccess(statusCode, data);
                            // finished is set after the subclass callback returns, so isFinished
                            // is still false while onSuccess runs.
                            markFinished();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                String rawJsonData, ResponseType errorResponse) {
                            Log.w(HttpRequestHelper.TAG, "request error, url: " + getUrl()
                                    + ", isDeleted code: " + statusCode
                                    + ", error response: " + errorResponse
                                    + ", throwable: " + throwable);
                            HttpRequestHelper.this.onFailure(statusCode, errorResponse, throwable);
                            markFinished();
                        }

                        @Override
                        public void onCancel() {
                            markFinished();
                        }
                    };

                    AsyncHttpClient asyncHttpClient = getAsyncHttpClient();
                    if (asyncHttpClient == null) {
                        // A client supplied by the subclass must match the sync flag: it must be a
                        // SyncHttpClient exactly when sync is true. A mismatch fails checkState
                        // and is reported through the catch block as onFailure(0, null, e).
                        asyncHttpClient = sync ? defaultSyncClient : defaultAsyncClient;
                    } else {
                        Preconditions.checkState(
                                (asyncHttpClient instanceof SyncHttpClient) == sync);
                    }

                    RequestParams requestParams = new RequestParams(getParams());
                    getParams(requestParams);

                    // Methods other than GET and POST leave requestHandle null, fire no callback
                    // and never mark the request finished.
                    if (method == HttpMethod.GET) {
                        requestHandle = asyncHttpClient
                                .get(getUrl(), requestParams, mResponseHandler);
                    } else if (method == HttpMethod.POST) {
                        requestHandle = asyncHttpClient
                                .post(getUrl(), requestParams, mResponseHandler);
                    }
                } catch (Exception e) {
                    // Any exception while building or sending, including the checkState above, is
                    // logged, reported through onFailure, and the request is marked finished.
                    Log.d(TAG, "http request error: " + e);
                    // The check stops a request that a callback has already marked finished from
                    // being reported as failed a second time.
                    if (!finished) {
                        HttpRequestHelper.this.onFailure(0, null, e);
                        markFinished();
                    }
                }
            }
        };

        // 异步调用且当前线程无Looper时，在工作线程发起请求
        if (sync || Looper.myLooper() != null) {
            // The request runs inline when the call is synchronous or the current thread has a
            // Looper to receive callbacks.
            runnable.run();
        } else {
            // The request is posted to the worker thread, and doRequest returns without waiting.
            workHandler.post(runnable);
        }

        // A sync call returns the parsed body, which is also filled for a failed response whose
        // body parsed. An async call always returns null, and its results arrive only through the
        // callbacks.
        return sync ? mResponseHandler.getData() : null;
    }
}
