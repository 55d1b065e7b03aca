/*
 * Owns the app's shared HTTP clients and keeps their default headers in step with the device and
 * user properties. The four EB clients send each request through EBAsyncHttpRequest. That runner
 * gives the request a context of its own, retries failures through the client's retry handler, and
 * reports a first-attempt 401 as a RequestUnauthorized event. Device headers go to all four EB
 * clients, and user headers go only to the two user clients. The plain syncClient and
 * asyncHttpClient, and clients made by the new methods, receive no headers.
 */
package com.meizu.media.ebook.model;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.meizu.media.ebook.event.RequestUnauthorized;
import com.meizu.media.ebook.util.EBookUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

@Singleton
public class HttpClientManager {
    private static final String TAG = HttpClientManager.class.getSimpleName();
    /**
     * User clients carry both user and device headers; device clients carry device headers only.
     */
    private AsyncHttpClient userAsyncClient = new EBAsyncHttpClient();
    private SyncHttpClient userSyncClient = new EBSyncHttpClient();
    private AsyncHttpClient deviceAsyncClient = new EBAsyncHttpClient();
    private SyncHttpClient deviceSyncClient = new EBSyncHttpClient();
    private SyncHttpClient syncClient = new SyncHttpClient();
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private Map<String, String> deviceProperties = new HashMap<String, String>();
    private Map<String, String> userProperties = new HashMap<String, String>();
    /**
     * Targets of device headers; the sync clients fit here because SyncHttpClient extends
     * AsyncHttpClient.
     */
    private List<AsyncHttpClient> allAsyncClients = new ArrayList<AsyncHttpClient>();
    private List<AsyncHttpClient> userAsyncClients = new ArrayList<AsyncHttpClient>();

    class EBAsyncHttpClient extends AsyncHttpClient {
        private EBAsyncHttpClient() {
        }

        /**
         * Only logs a request made before EBookUtils.sNetworkPermitted is set and still sends it,
         * wrapped in an EBAsyncHttpRequest.
         */
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client,
                                                       HttpContext httpContext, HttpUriRequest uriRequest, String contentType,
                                                       ResponseHandlerInterface responseHandler, Context context) {
            if (!EBookUtils.sNetworkPermitted) {
                Log.d(TAG, "use network before permitted");
            }
            return new EBAsyncHttpRequest(client, httpContext, uriRequest,
                    responseHandler);
        }
    }

    class EBSyncHttpClient extends SyncHttpClient {
        private EBSyncHttpClient() {
        }

        /**
         * Same wrapping as EBAsyncHttpClient; the sync base class runs the request on the calling
         * thread.
         */
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client,
                                                       HttpContext httpContext, HttpUriRequest uriRequest, String contentType,
                                                       ResponseHandlerInterface responseHandler, Context context) {
            if (!EBookUtils.sNetworkPermitted) {
                Log.d(TAG, "use network before permitted");
            }
            return new EBAsyncHttpRequest(client, httpContext, uriRequest,
                    responseHandler);
        }
    }

    /**
     * Replaces the library's run loop so a request can use a private context and act on 401
     * responses. Cancellation is checked between every step, so a cancel stops further callbacks;
     * the first check that sees it sends one cancel message.
     */
    class EBAsyncHttpRequest extends AsyncHttpRequest {
        private final AbstractHttpClient client;
        private final HttpContext context;
        private final HttpUriRequest request;
        private final ResponseHandlerInterface responseHandler;
        /**
         * Failed attempts so far; the 401 check applies only while it is 0.
         */
        private int retryCount;
        private boolean preProcessed;
        private boolean cancelNotified;
        private final AtomicBoolean cancelled = new AtomicBoolean();
        /**
         * Set once post-processing ends; from then on no cancel message is sent.
         */
        private volatile boolean done;

        public EBAsyncHttpRequest(AbstractHttpClient client, HttpContext context,
                                  HttpUriRequest request, ResponseHandlerInterface responseHandler) {
            super(client, context, request, responseHandler);
            this.client = Preconditions.checkNotNull(client, "client");
            // Each request keeps its connection in a context of its own: the client's one context is shared by every
            // request on it, so another thread's released connection was read there and the request failed with
            // "Connection has been shut down". Cookies and the like are still found in the shared parent.
            this.context = new BasicHttpContext(Preconditions.checkNotNull(context, "context"));
            this.request = Preconditions.checkNotNull(request, "request");
            this.responseHandler = Preconditions.checkNotNull(responseHandler, "responseHandler");
        }

        /**
         * Empty overrides, so no pre- or post-processing hooks run for these requests.
         */
        @Override
        public void onPreProcessRequest(AsyncHttpRequest request) {
        }

        @Override
        public void onPostProcessRequest(AsyncHttpRequest request) {
        }

        /**
         * Callbacks go start, then success or failure from the request, then finish. An
         * IOException from the retry loop becomes a failure message, unless the request was
         * cancelled; then it is only logged.
         */
        @Override
        public void run() {
            if (isCancelled()) {
                return;
            }
            if (!preProcessed) {
                preProcessed = true;
                onPreProcessRequest(this);
            }
            if (isCancelled()) {
                return;
            }
            responseHandler.sendStartMessage();
            if (isCancelled()) {
                return;
            }
            try {
                makeRequestWithRetries();
            } catch (IOException e) {
                if (!isCancelled()) {
                    responseHandler.sendFailureMessage(0, null, null, e);
                } else {
                    AsyncHttpClient.log.e("AsyncHttpRequest",
                            "makeRequestWithRetries returned error", e);
                }
            }
            if (isCancelled()) {
                return;
            }
            responseHandler.sendFinishMessage();
            if (isCancelled()) {
                return;
            }
            onPostProcessRequest(this);
            done = true;
        }

        /**
         * A URI without a scheme throws MalformedURLException, which is an IOException, so the
         * retry loop's IOException branch handles it. Range handlers add their resume headers
         * before sending. Each response step is skipped once the request is cancelled.
         */
        private void makeRequest() throws IOException {
            if (isCancelled()) {
                return;
            }
            if (request.getURI().getScheme() == null) {
                // subclass of IOException so processed in the caller
                throw new MalformedURLException("No valid URI scheme was provided");
            }
            if (responseHandler instanceof RangeFileAsyncHttpResponseHandler) {
                ((RangeFileAsyncHttpResponseHandler) responseHandler)
                        .updateRequestHeaders(request);
            }
            HttpResponse response = client.execute(request, context);
            if (!isCancelled()) {
                checkUnauthorized(response);
                responseHandler.onPreProcessResponse(responseHandler, response);
                if (!isCancelled()) {
                    responseHandler.sendResponseMessage(response);
                    if (!isCancelled()) {
                        responseHandler.onPostProcessResponse(responseHandler,
                                response);
                    }
                }
            }
        }

        /**
         * On a first-attempt 401, posts RequestUnauthorized with the URI and consumes the body so
         * the connection is released. It then throws IllegalStateException. The inner catches in
         * makeRequestWithRetries do not match that exception, so it reaches the outer catch, and
         * the request ends with an IOException failure on that attempt.
         */
        private synchronized void checkUnauthorized(HttpResponse response) throws IOException {
            if (response.getStatusLine().getStatusCode() == 401 && retryCount == 0) {
                Log.d(TAG, "unauthorized request: " + request.getURI() + ", headers: " + userProperties.keySet());
                EventBus.getDefault().post(new RequestUnauthorized(request.getURI().toString()));
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {
                        Log.d(TAG, "failed to release unauthorized response", e);
                    }
                }
                throw new IllegalStateException("unauthorized trigger retry");
            }
        }

        /**
         * Loops until makeRequest returns or the client's retry handler declines, and sends a
         * retry message for each accepted retry. retryCount grows before each decision: the first
         * failure asks with 1, the second with 2. A handler allowing three retries declines at 4,
         * after four attempts, and the last cause is thrown. Any other exception leaves the loop
         * at once as an IOException.
         */
        private void makeRequestWithRetries() throws IOException {
            boolean retry = true;
            IOException cause = null;
            HttpRequestRetryHandler retryHandler = client
                    .getHttpRequestRetryHandler();
            try {
                while (retry) {
                    try {
                        makeRequest();
                        return;
                    } catch (UnknownHostException e) {
                        // an unknown host is only retried when this is not the first attempt
                        cause = new IOException("UnknownHostException exception: "
                                + e.getMessage());
                        retry = (retryCount > 0)
                                && retryHandler.retryRequest(e, ++retryCount, context);
                    } catch (NullPointerException e) {
                        // Wrapped so the retry handler and the final failure both see an
                        // IOException.
                        cause = new IOException("NPE in HttpClient: " + e.getMessage());
                        retry = retryHandler.retryRequest(cause, ++retryCount, context);
                    } catch (IOException e) {
                        if (isCancelled()) {
                            // Eating exception, as the request was cancelled
                            return;
                        }
                        cause = e;
                        retry = retryHandler.retryRequest(cause, ++retryCount, context);
                    }
                    if (retry) {
                        responseHandler.sendRetryMessage(retryCount);
                    }
                }
            } catch (Exception e) {
                // catch anything else to ensure failure message is propagated
                AsyncHttpClient.log.e("AsyncHttpRequest", "Unhandled exception origin cause",
                        e);
                cause = new IOException("Unhandled exception: " + e.getMessage());
            }

            throw (cause);
        }

        @Override
        public boolean isCancelled() {
            boolean cancelled = this.cancelled.get();
            if (cancelled) {
                notifyCancelOnce();
            }
            return cancelled;
        }

        /**
         * Sends the cancel message at most once, and never after run has finished; synchronized
         * with checkUnauthorized on this object.
         */
        private synchronized void notifyCancelOnce() {
            if (!done && cancelled.get() && !cancelNotified) {
                cancelNotified = true;
                responseHandler.sendCancelMessage();
            }
        }

        @Override
        public boolean isDone() {
            return isCancelled() || done;
        }

        /**
         * The flag is set before the abort, so any check after the aborted execute returns sees
         * the cancel; the result is always true.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            cancelled.set(true);
            request.abort();
            return isCancelled();
        }

        /**
         * Tags live on the response handler, so setRequestTag and getTag share them.
         */
        @Override
        public AsyncHttpRequest setRequestTag(Object tag) {
            responseHandler.setTag(tag);
            return this;
        }

        @Override
        public Object getTag() {
            return responseHandler.getTag();
        }
    }

    @Inject
    public HttpClientManager() {
        // Gives the four EB clients three retries and turns off connection reuse for them; the two
        // plain clients get the same retry setting but keep reuse.
        allAsyncClients.add(deviceAsyncClient);
        allAsyncClients.add(deviceSyncClient);
        allAsyncClients.add(userAsyncClient);
        allAsyncClients.add(userSyncClient);
        for (AsyncHttpClient client : allAsyncClients) {
            // Up to three retries, 1500 ms apart.
            client.setMaxRetriesAndTimeout(3, 1500);
            // No connection is kept for the next request: a cancel landing as an answer ends puts its shut-down
            // connection back into the pool as reusable (HttpClient's BasicManagedEntity marks it after
            // abortConnection unmarked it), and the next request on it failed at once with "Connection already shutdown".
            ((DefaultHttpClient) client.getHttpClient()).setReuseStrategy(new NoConnectionReuseStrategy());
        }
        syncClient.setMaxRetriesAndTimeout(3, 1500);
        asyncHttpClient.setMaxRetriesAndTimeout(3, 1500);
        userAsyncClients.add(userAsyncClient);
        userAsyncClients.add(userSyncClient);
    }

    /**
     * Each call makes a new EB client that is not in allAsyncClients, so it gets no device or user
     * headers and keeps the library's retry and reuse defaults.
     */
    public AsyncHttpClient newAsyncHttpClient() {
        return new EBAsyncHttpClient();
    }

    public SyncHttpClient newSyncHttpClient() {
        return new EBSyncHttpClient();
    }

    public AsyncHttpClient getUserAsyncClient() {
        return userAsyncClient;
    }

    public SyncHttpClient getUserSyncClient() {
        return userSyncClient;
    }

    public AsyncHttpClient getDeviceAsyncClient() {
        return deviceAsyncClient;
    }

    public SyncHttpClient getDeviceSyncClient() {
        return deviceSyncClient;
    }

    public SyncHttpClient getSyncClient() {
        return syncClient;
    }

    public AsyncHttpClient getAsyncHttpClient() {
        return asyncHttpClient;
    }

    private void applyHeaders(AsyncHttpClient client, Map<String, String> properties) {
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            client.addHeader(entry.getKey(), entry.getValue());
        }
    }

    private void removeHeaders(AsyncHttpClient client, Set<String> keys) {
        for (String key : keys) {
            client.removeHeader(key);
        }
    }

    /**
     * Keys are read from the old map before it is swapped, removed from each client, and then the
     * new map is applied, so keys missing from the new map disappear. Example: old {A, B} and new
     * {A} removes A and B, then adds A back with its new value. A null argument clears all device
     * headers. The user clients are in both lists, so they go through this twice.
     */
    public void setDeviceProperties(Map<String, String> properties) {
        Set<String> oldKeys = deviceProperties.keySet();
        if (properties != null) {
            deviceProperties = new LinkedHashMap<String, String>(properties);
        } else if (deviceProperties.size() > 0) {
            deviceProperties = new LinkedHashMap<String, String>();
        }
        for (AsyncHttpClient client : allAsyncClients) {
            removeHeaders(client, oldKeys);
            applyHeaders(client, deviceProperties);
        }
        for (AsyncHttpClient client : userAsyncClients) {
            removeHeaders(client, oldKeys);
            applyHeaders(client, deviceProperties);
        }
    }

    /**
     * Same swap for user headers, applied only to the two user clients.
     */
    public void setUserProperties(Map<String, String> properties) {
        Set<String> oldKeys = userProperties.keySet();
        if (properties != null) {
            userProperties = new LinkedHashMap<String, String>(properties);
        } else if (userProperties.size() > 0) {
            userProperties = new LinkedHashMap<String, String>();
        }
        for (AsyncHttpClient client : userAsyncClients) {
            removeHeaders(client, oldKeys);
            applyHeaders(client, userProperties);
        }
    }
}
