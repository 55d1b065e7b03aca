/*
 * Runs one HTTP request per load with AsyncHttpClient, parses the JSON body into ResponseType with
 * Gson, converts it through the subclass's convertResponseToTarget and delivers the resulting
 * TargetType. The response type is read at construction from the subclass's first generic
 * argument. Subclasses supply the URL and may override the parameters, the client and the Gson
 * instance. Starting redelivers any stored result and sends a request when no response is stored
 * or content has changed; stopping cancels the request in flight.
 */
package com.meizu.media.ebook.common;

import android.content.Context;
import android.support.v4.content.Loader;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.util.ReflectUtils;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;

/**
 * Abstract base class of Loader for http request.
 *
 * Note: the data loaded will still be retained when
 * {@link AsyncHttpLoader#stopLoading()} is called.  You need to call
 * {@link AsyncHttpLoader#reset()} to forcibly release the data if you are not use it again.
 *
 *
 */
public abstract class AsyncHttpLoader<ResponseType, TargetType> extends Loader<TargetType> {
    private static final String TAG = AsyncHttpLoader.class.getSimpleName();
    /**
     * One static thread is shared by every instance and is used only to run cancellations off the
     * calling thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private AsyncHttpClient httpClient;
    private HttpMethod method;
    /**
     * Null until a response is dispatched, and cleared again by a cancel or a reset.
     * onStartLoading sends a new request whenever this is null, even if resultData still holds a
     * value.
     */
    private HttpLoaderData<ResponseType> loaderData;
    private TypeToken<ResponseType> responseTypeToken;
    private RequestHandle requestHandle;
    private TargetType resultData;

    /**
     * Stores away the application context associated with context.
     * Since Loaders can be used across multiple activities it's dangerous to
     * store the context directly, use #getApplicationContext() to retrieve
     * the Application's Context.
     *
     * @param context used to retrieve the application context
     */
    public AsyncHttpLoader(Context context, AsyncHttpClient httpClient, HttpMethod method) {
        super(Preconditions.checkNotNull(context.getApplicationContext()));
        this.httpClient = Preconditions.checkNotNull(httpClient);
        this.method = Preconditions.checkNotNull(method);
        // Reads the first type argument of the concrete subclass; for example, a loader declared
        // as extending AsyncHttpLoader<Foo, Bar> parses responses as Foo.
        Type responseType = ReflectUtils.getSuperclassTypeParameter(this.getClass(), 0);
        responseTypeToken = (TypeToken<ResponseType>) TypeToken.get(responseType);
    }

    protected void onStartLoading() {
        if (resultData != null) {
            // If we currently have a result available, deliver it
            // immediately.
            dispatchResult(resultData, false);
        }

        if (takeContentChanged() || loaderData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        // Any unfinished request is cancelled first, so only one request handle is tracked at a
        // time.
        cancelLoad();
        GsonHttpResponseHandler<ResponseType> responseHandler = new GsonHttpResponseHandler<ResponseType>(getGson(), responseTypeToken) {
            @Override
            public void onSuccess(int i, Header[] headers, String response, ResponseType responseData) {
                Log.d(TAG, "request success: url: " + AsyncHttpLoader.this.getUrl() + ", isDeleted code: " + i + ", response: " + response);

                HttpLoaderData<ResponseType> httpLoaderData = new HttpLoaderData<>();
                httpLoaderData.isFailure = false;
                httpLoaderData.data = responseData;
                httpLoaderData.rawData = response;
                dispatchResponse(httpLoaderData);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String response, ResponseType responseData) {
                // Failures are dispatched the same way as successes, with isFailure set, so
                // convertResponseToTarget also runs on the body of a failed response.
                Log.d(TAG, "request error, url: " + AsyncHttpLoader.this.getUrl() + ", isDeleted code: " + i + ", error response: " + responseData + ", throwable: " + throwable);
                HttpLoaderData<ResponseType> httpLoaderData = new HttpLoaderData<>();
                httpLoaderData.isFailure = true;
                httpLoaderData.data = responseData;
                httpLoaderData.rawData = response;
                dispatchResponse(httpLoaderData);
            }
        };


        // A null from the overridable getAsyncHttpClient means the client passed to the
        // constructor is used.
        AsyncHttpClient client = getAsyncHttpClient();
        if (client == null) {
            client = httpClient;
        }
        // Parameters from the deprecated map are added first, and the RequestParams hook runs
        // afterwards, so it can add to or overwrite them.
        RequestParams params = new RequestParams(getParams());
        getParams(params);
        // A null method is treated as GET. Any method other than GET or POST sends nothing and
        // leaves requestHandle unchanged.
        if (method == null || method == HttpMethod.GET) {
            requestHandle  = client.get(getContext(), getUrl(), params, responseHandler);
        } else if (method == HttpMethod.POST) {
            requestHandle = client.post(getContext(), getUrl(), params, responseHandler);
        }
    }

    protected void dispatchResponse(HttpLoaderData<ResponseType> httpLoaderData) {
        // A response that arrives while the loader is stopped is discarded: it is neither stored
        // nor converted nor delivered.
        if (isStarted()) {
            this.loaderData = httpLoaderData;
            dispatchResult(convertResponseToTarget(httpLoaderData.data), true);
        }

    }

    protected void dispatchResult(TargetType data, boolean isHttpData) {
        if (isStarted()) {
            this.resultData = data;
            deliverResult(data);
        }
    }

    public abstract String getUrl();

    public abstract TargetType convertResponseToTarget(ResponseType response);


    @Deprecated
    public Map<String, String> getParams() {
        return null;
    }

    public void getParams(RequestParams params) {

    }

    public AsyncHttpClient getAsyncHttpClient() {
        return null;
    }

    public Gson getGson() {
        return null;
    }

    public boolean cancelLoad() {
        return onCancelLoad();
    }

    @Override
    protected boolean onCancelLoad() {
        boolean ret = false;
        // Only an unfinished request is cancelled, and only then is true returned. Clearing
        // loaderData makes the next start send a fresh request.
        if (requestHandle != null && !requestHandle.isFinished()) {
            final RequestHandle tmpRequestHandle = requestHandle;
            // cancel the request on a background thread
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    tmpRequestHandle.cancel(true);
                }
            });
            ret = true;
            requestHandle = null;
            loaderData = null;
        }
        return ret;
    }

    /**
     * True only while the loader is started and its request handle is neither finished nor
     * cancelled.
     */
    public boolean isLoading() {
        return isStarted() && requestHandle != null &&
                !requestHandle.isFinished() && !requestHandle.isCancelled();
    }

    public TargetType getResultData() {
        return resultData;
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * The stored response and result are cleared, so the next start issues a new request.
     */
    protected void onReset() {
        loaderData = null;
        resultData = null;
    }

    /**
     * Holds the parsed body, the raw response string and whether the request failed, for one
     * response.
     */
    public static class HttpLoaderData<D> {
        public D data;
        public String rawData;
        public boolean isFailure;
    }

}
