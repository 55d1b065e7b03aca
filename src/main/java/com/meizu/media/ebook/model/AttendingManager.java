/*
 * Keeps the user's attended author and column id lists in step between the local content cache and
 * the server. attend changes the cached list at once, posts an AttendChangedEvent and then sends
 * the request. A failed request is queued as an AttendRunnable in the static pendingRunnables
 * list, and a success removes the queued entry for the same id and type. startWork creates the
 * executor and a timer that resends a fresh copy of each queued request every minute, and stopWork
 * cancels that timer. updateAttendData empties the queue and pulls both lists from the server.
 */
package com.meizu.media.ebook.model;

import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.event.AttendChangedEvent;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AttendingManager {

    private static final String TAG = AttendingManager.class.getSimpleName();
    /**
     * Target kinds sent as the request's type parameter; any type other than TYPE_AUTHOR selects
     * the column list when the cache content type is chosen.
     */
    public final static int TYPE_COLUMN = 1;
    public final static int TYPE_AUTHOR = 2;
    @Inject
    HttpClientManager httpClientManager;
    @Inject
    BookContentManager bookContentManager;
    @Inject
    AuthorityManager authorityManager;
    /**
     * Created in startWork; the timer task submits retries here, so startWork must run before the
     * first tick.
     */
    private ExecutorService executor;
    private Timer timer;
    /**
     * startWork cancels this task and schedules a new one with the same body, because a
     * java.util.TimerTask cannot be scheduled again once scheduled or cancelled.
     */
    private TimerTask syncTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (pendingRunnables != null) {
                // The list lock is held while iterating, so addRunnable and removeRunnable calls
                // from request callbacks cannot change the list mid-loop; each entry is copied so
                // the resend gets a newly built request object.
                synchronized (pendingRunnables) {
                    for (AttendRunnable r : pendingRunnables) {
                        AttendRunnable runnable = new AttendRunnable(r);
                        Thread t = new Thread(runnable);
                        t.setPriority(Thread.MIN_PRIORITY);
                        executor.execute(t);
                    }
                }
            }
        }
    };

    // Attend requests that failed and are waiting to be sent again
    private static List<AttendRunnable> pendingRunnables = Collections.synchronizedList(new ArrayList<AttendRunnable>());

    @Inject
    public AttendingManager() {
    }

    /**
     * Cancels the retry task and the timer; the executor is not shut down, and queued entries stay
     * in the static list to be resent after the next startWork.
     */
    public void stopWork() {
        if (syncTimerTask != null) {
            syncTimerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Creates a new executor and a new timer on every call.
     */
    public void startWork() {
        executor = Executors.newCachedThreadPool();
        timer = new Timer();
        if (syncTimerTask != null) {
            syncTimerTask.cancel();
        }
        syncTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (pendingRunnables != null) {

                    synchronized (pendingRunnables) {
                        for (AttendRunnable r : pendingRunnables) {
                            AttendRunnable runnable = new AttendRunnable(r);
                            Thread t = new Thread(runnable);
                            t.setPriority(Thread.MIN_PRIORITY);
                            executor.execute(t);
                        }
                    }
                }
            }
        };
        // A delay of 0 and a period of 60 * 1000 ms mean queued failures are retried at once on
        // start and then once a minute.
        timer.schedule(syncTimerTask, 0, 60 * 1000);
    }

    /**
     * Keeps at most one queued request per id and type: any matching entry, whatever its flag, is
     * dropped before the new one is appended, so the latest choice wins. Example: queued (5,
     * column, flag 1) followed by a failed (5, column, flag 0) leaves only the flag 0 entry.
     */
    private void addRunnable(AttendRunnable runnable) {
        synchronized (pendingRunnables) {
            Iterator<AttendRunnable> iterator = pendingRunnables.iterator();
            while (iterator.hasNext()) {
                AttendRunnable item = iterator.next();
                if (item.matches(runnable)) {
                    iterator.remove();
                }
            }
            pendingRunnables.add(runnable);
        }
    }

    /**
     * Drops every queued entry with the same id and type; the flag is not compared.
     */
    private void removeRunnable(AttendRunnable runnable) {
        synchronized (pendingRunnables) {
            Iterator<AttendRunnable> iterator = pendingRunnables.iterator();
            while (iterator.hasNext()) {
                AttendRunnable item = iterator.next();
                if (item.matches(runnable)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Makes the same local list change as attend, but posts no event and does not contact the
     * server. flag true removes id from the list and flag false adds it once. If neither the cache
     * nor the store holds the list and pullIfNotFound is set, the list is pulled first; if the
     * value is still null, nothing changes.
     */
    public void updateCache(final int id, final int type, final boolean flag, final boolean pullIfNotFound, String name) {
        BookContentManager.ContentType contentType = type == TYPE_AUTHOR ? BookContentManager.ContentType.ATTENDED_AUTHOR_IDS
                : BookContentManager.ContentType.ATTENDED_COLUMN_IDS;
        if (getCachedContent(contentType) == null && pullIfNotFound) {
            bookContentManager.pullContent(contentType, 0);
        }
        ServerApi.AttendedList.Value value = getCachedContent(contentType);
        if (value != null) {
            if (value.ids == null) {
                value.ids = new ArrayList<>();
            }
            if (flag) {
                if (value.ids.contains(id)) {
                    // The cast to Integer makes List.remove(Object) remove the value, not the
                    // element at index id.
                    value.ids.remove((Integer) id);
                }
            } else {
                if (!value.ids.contains(id)) {
                    value.ids.add(id);
                }
            }
            cacheAndStoreContent(contentType, value);
        }
    }

    public void attend(final int id, final int type, final boolean flag, final boolean pullIfNotFound, final String name) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The server flag is the inverse of the caller's flag: flag true, which removes
                // the id locally, sends 0, and false sends 1.
                final int sendFlag = flag ? 0 : 1;
                final String failMessage = (type == TYPE_COLUMN ? "column" : "author") + " " + id + " attend fail";
                BookContentManager.ContentType contentType = type == TYPE_AUTHOR ? BookContentManager.ContentType.ATTENDED_AUTHOR_IDS
                        : BookContentManager.ContentType.ATTENDED_COLUMN_IDS;
                if (getCachedContent(contentType) == null && pullIfNotFound) {
                    bookContentManager.pullContent(contentType, 0);
                }
                ServerApi.AttendedList.Value value = getCachedContent(contentType);
                if (value != null) {
                    if (value.ids == null) {
                        value.ids = new ArrayList<>();
                    }
                    if (flag) {
                        if (value.ids.contains(id)) {
                            value.ids.remove((Integer) id);
                        }
                    } else {
                        if (!value.ids.contains(id)) {
                            value.ids.add(id);
                        }
                    }
                    cacheAndStoreContent(contentType, value);
                }
                // The event is posted after the local change and before the request, so listeners
                // see the new state whether or not the server call succeeds.
                EventBus.getDefault().post(new AttendChangedEvent(type));
                new HttpRequestHelper<ServerApi.Attend.Value>(ServerApi.Attend.METHOD, true) {
                    @Override
                    public String getUrl() {
                        return ServerApi.Attend.getUrl();
                    }

                    @Override
                    public void getParams(RequestParams params) {
                        params.put("id", id);
                        params.put("type", type);
                        params.put("flag", sendFlag);
                        // The sign is computed from flag, id and type, so any change to these
                        // params must pass the same values to signUserParams.
                        params.put("sign", EBookUtils.signUserParams(sendFlag, id, type));
                    }

                    @Override
                    public void onSuccess(int code, ServerApi.Attend.Value value) {
                        // Stats are recorded only for columns with a non-null name; sendFlag 0
                        // counts as an unsubscribe.
                        if (type == TYPE_COLUMN && name != null) {
                            if (sendFlag == 0) {
                                StatsUtils.unsubscribeColumn(id, name);
                            } else {
                                StatsUtils.subscribeColumn(id, name);
                            }
                        }
                        // A success clears any queued retry for this id and type.
                        AttendRunnable runnable = new AttendRunnable(id, type, sendFlag);
                        removeRunnable(runnable);
                    }

                    @Override
                    public void onFailure(int statusCode, ServerApi.Attend.Value errorResponse, Throwable e) {
                        // The request is queued for the minute timer and replaces any older entry
                        // for the same target.
                        AttendRunnable runnable = new AttendRunnable(id, type, sendFlag);
                        addRunnable(runnable);
                        Log.e(TAG, failMessage);
                    }

                    @Override
                    public AsyncHttpClient getAsyncHttpClient() {
                        return httpClientManager.getUserSyncClient();
                    }
                }.doRequest();
                return null;
            }
        };
        // doInBackground runs the pull, the cache write and the request off the calling thread.
        task.execute();
    }

    /**
     * Looks in the in-memory cache first, then in the stored copy, both under key 0. When
     * authorityManager reports the user as not authenticated, a found value is replaced by a new
     * empty list that is not cached, so callers see no attended ids; a null result stays null.
     */
    public ServerApi.AttendedList.Value getCachedContent(BookContentManager.ContentType contentType) {
        ServerApi.AttendedList.Value value = (ServerApi.AttendedList.Value) bookContentManager.getCachedContent(contentType, 0);
        if (value == null) {
            value = (ServerApi.AttendedList.Value) bookContentManager.getStoreContent(contentType, 0);
        }
        if (!authorityManager.isFlymeAuthenticated() && value != null) {
            value = new ServerApi.AttendedList.Value();
            value.ids = new ArrayList<>();
        }
        return value;
    }

    public void cacheAndStoreContent(BookContentManager.ContentType contentType, ServerApi.AttendedList.Value ids) {
        bookContentManager.cacheContent(contentType, 0, ids);
        bookContentManager.storeCachedContent(contentType, 0);
    }

    public void clearData(BookContentManager.ContentType contentType) {
        bookContentManager.clearCachedContents(contentType);
        bookContentManager.deleteStoredContents(contentType);
    }

    /**
     * Queued retries are cleared before both lists are pulled, so old requests are not resent on
     * top of the freshly pulled state.
     */
    public void updateAttendData() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                synchronized (pendingRunnables) {
                    pendingRunnables.clear();
                }
                bookContentManager.pullContent(BookContentManager.ContentType.ATTENDED_AUTHOR_IDS, 0);
                bookContentManager.pullContent(BookContentManager.ContentType.ATTENDED_COLUMN_IDS, 0);
                return null;
            }
        };
        task.execute();
    }

    /**
     * One attend request for a target id, type and flag that can be run again; each instance
     * builds its own HttpRequestHelper, and the copy constructor lets the timer resend a queued
     * entry with a new request object.
     */
    class AttendRunnable implements Runnable {

        private long targetId;
        private int type;
        private int flag;
        private HttpRequestHelper<ServerApi.Attend.Value> request;

        public long getTargetId() {
            return targetId;
        }

        public int getType() {
            return type;
        }

        public int getFlag() {
            return flag;
        }

        /**
         * Uses the same params and sign as attend, but records no stats and posts no event;
         * success and failure update the shared queue through removeRunnable and addRunnable, so a
         * failed retry stays queued for the next tick.
         */
        private void buildRequest() {
            this.request = new HttpRequestHelper<ServerApi.Attend.Value>(ServerApi.Attend.METHOD, true) {

                @Override
                public String getUrl() {
                    return ServerApi.Attend.getUrl();
                }

                @Override
                public void getParams(RequestParams params) {
                    params.put("id", targetId);
                    params.put("type", type);
                    params.put("flag", flag);
                    params.put("sign", EBookUtils.signUserParams(flag, targetId, type));
                }

                @Override
                public void onSuccess(int code, ServerApi.Attend.Value value) {
                    AttendRunnable runnable = new AttendRunnable(targetId, type, flag);
                    removeRunnable(runnable);
                }

                @Override
                public void onFailure(int statusCode, ServerApi.Attend.Value errorResponse, Throwable e) {
                    AttendRunnable runnable = new AttendRunnable(targetId, type, flag);
                    addRunnable(runnable);
                }

                @Override
                public AsyncHttpClient getAsyncHttpClient() {
                    return httpClientManager.getUserSyncClient();
                }
            };
        }

        public AttendRunnable(long id, int type, int flag) {
            this.targetId = id;
            this.type = type;
            this.flag = flag;
            buildRequest();
        }

        public AttendRunnable(AttendRunnable runnable) {
            this.targetId = runnable.getTargetId();
            this.type = runnable.getType();
            this.flag = runnable.getFlag();
            buildRequest();
        }

        /**
         * Queue identity: same target id and type. The flag is ignored and null never matches.
         */
        public boolean matches(AttendRunnable runnable) {
            return runnable != null && targetId == runnable.getTargetId() && type == runnable.getType();
        }

        @Override
        public void run() {
            this.request.doRequest();
        }

    }

}
