/*
 * Keeps favorite ("collect") changes for books and book lists in step between the local caches and
 * the server. collect() runs on a background task: it edits the cached id lists (and, for books,
 * the cached book list), posts a CollectChangeEvent, then sends the change, and a failed send goes
 * into the shared static collectRunnables queue. After startWork(), a Timer resends a fresh copy
 * of every queued change every 60 seconds, and each success removes its entry again. The queue
 * holds at most one change per id and type, because addRunnable drops matching entries first.
 */
package com.meizu.media.ebook.model;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.event.CollectChangeEvent;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;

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
public class CollectingManager {
    private static final String TAG = CollectingManager.class.getSimpleName();
    /**
     * Type values sent to the server; collect() treats TYPE_BOOK as a book and any other value as
     * a book list when it picks caches and casts obj.
     */
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_BOOK_LIST = 2;
    /**
     * Pending changes the server has not confirmed, shared by all instances because it is static.
     * Every iteration and compound edit below synchronizes on the list itself, since the
     * synchronizedList wrapper does not guard iterators.
     */
    private static List<CollectRunnable> collectRunnables = Collections.synchronizedList(new ArrayList<CollectRunnable>());
    /**
     * Initial task: startWork() cancels it and builds the task that the timer actually runs, so
     * this one only matters if stopWork() cancels it first.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (collectRunnables != null) {
                synchronized (collectRunnables) {
                    for (CollectRunnable collectRunnable : collectRunnables) {
                        CollectRunnable collectRunnable1 = new CollectRunnable(collectRunnable);
                        Thread thread = new Thread(collectRunnable1);
                        thread.setPriority(Thread.MIN_PRIORITY);
                        executor.execute(thread);
                    }
                }
            }
        }
    };

    /**
     * Both this and executor are created by startWork(); executor stays null until then, so no
     * tick may run before it.
     */
    private Timer timer;
    private ExecutorService executor;
    /**
     * Shared by every collect() call, each of which overwrites it with the request it builds.
     */
    HttpRequestHelper<ServerApi.Favorite.Value> favoriteRequest = null;

    @Inject
    BookContentManager bookContentManager;

    @Inject
    HttpClientManager httpClientManager;

    @Inject
    AuthorityManager authorityManager;

    int retryCount = 0;

    @Inject
    public CollectingManager() {

    }

    /**
     * Stops the periodic retry; queued changes stay in collectRunnables and are sent again once
     * startWork() runs.
     */
    public void stopWork(){
        if(timerTask!= null){
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Creates a new timer, thread pool and task each time, because a cancelled TimerTask cannot be
     * scheduled again. The first tick runs at once (delay 0), then every 60 * 1000 = 60000 ms.
     */
    public void startWork(){
        timer = new Timer();
        executor = Executors.newCachedThreadPool();
        // Cancelling the previous task also stops an earlier call's timer from resending anything,
        // since that task was the only one it had.
        if(timerTask!= null){
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (collectRunnables != null) {
                    // The lock is held for the whole loop, so addRunnable or removeRunnable on
                    // another thread waits until every entry has been handed to the pool.
                    synchronized (collectRunnables) {
                        for (CollectRunnable collectRunnable : collectRunnables) {
                            // Each entry is copied rather than run, so every retry gets a newly
                            // built request while the queued entry stays in the list as the record
                            // of the pending change.
                            CollectRunnable collectRunnable1 = new CollectRunnable(collectRunnable);
                            Thread thread = new Thread(collectRunnable1);
                            thread.setPriority(Thread.MIN_PRIORITY);
                            // The pool only calls the Thread's run(), which calls
                            // CollectRunnable.run() on a pool thread.
                            executor.execute(thread);
                        }
                    }
                }
            }
        };
        timer.schedule(timerTask, 0, 60 * 1000);
    }

    /**
     * One pending favorite change: item id, type, and flag (1 to collect, 0 to un-collect, as
     * collect() sets it), each with its own request. It is run as a plain Runnable. Its request's
     * callbacks update the shared queue: success removes the matching entry and failure puts a
     * fresh one back.
     */
    class CollectRunnable extends TimerTask {
        private long id;
        private int type;
        private int flag;
        private HttpRequestHelper<ServerApi.Favorite.Value> favoriteRequest;

        public long getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getFlag() {
            return flag;
        }

        /**
         * The request reads id, type and flag when its params are built, so both constructors set
         * those fields before calling this.
         */
        private void createRequest(){
            favoriteRequest = new HttpRequestHelper<ServerApi.Favorite.Value>(ServerApi.Favorite.METHOD, true) {
                @Override
                public void onFailure(int statusCode, ServerApi.Favorite.Value content, Throwable error) {
                    handleFailure(statusCode, content, error);
                }

                @Override
                public void onSuccess(int statusCode, ServerApi.Favorite.Value content) {
                    handleSuccess(statusCode, content);
                }

                @Override
                public String getUrl() {
                    return ServerApi.Favorite.getUrl();
                }

                @Override
                public void getParams(RequestParams params) {
                    params.put("id", id);
                    params.put("type", type);
                    params.put("flag", flag);
                    // signUserParams gets flag, id and type, the same three values put above.
                    params.put("sign", EBookUtils.signUserParams(flag, id, type));
                }

                public void handleSuccess(int statusCode, ServerApi.Favorite.Value value) {
                    // The new CollectRunnable serves only as a key: matches() compares id and
                    // type, so this removes the queued entry whatever its flag.
                    CollectingManager.CollectRunnable collectRunnable = new CollectingManager.CollectRunnable(id, type, flag);
                    removeRunnable(collectRunnable);
                }

                public void handleFailure(int statusCode, ServerApi.Favorite.Value value, Throwable error) {
                    // Re-queues the change; addRunnable replaces any entry with the same id and
                    // type, so repeated failures leave one entry.
                    CollectingManager.CollectRunnable collectRunnable = new CollectingManager.CollectRunnable(id, type, flag);
                    addRunnable(collectRunnable);
                }

                @Override
                public AsyncHttpClient getAsyncHttpClient() {
                    return httpClientManager.getUserSyncClient();
                }
            };
        }

        public CollectRunnable(long id, int type, int flag) {
            this.id = id;
            this.type = type;
            this.flag = flag;
            createRequest();
        }

        /**
         * Copies id, type and flag but builds its own request, so a copy and its original never
         * share one.
         */
        public CollectRunnable(CollectRunnable run) {
            this.id = run.getId();
            this.type = run.getType();
            this.flag = run.getFlag();
            createRequest();
        }

        /**
         * Equality on id and type only, with flag ignored, so a later collect or un-collect of the
         * same item counts as the same entry. Example: (42, 1, 1) matches (42, 1, 0) but not (42,
         * 2, 1). A null argument gives false.
         */
        public boolean matches(CollectRunnable collectRunnable) {
            if(collectRunnable != null &&
                    id == collectRunnable.getId() && type == collectRunnable.getType()){
                return true;
            }
            return false;
        }

        /**
         * Starts one more thread for doRequest(), so the calling thread returns at once.
         */
        @Override
        public void run() {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    favoriteRequest.doRequest();
                }
            })).start();
        }
    }


    /**
     * Replace-or-insert under the list lock, so the timer cannot iterate between the removal and
     * the append. Example: queue [(42, 1, 1)] plus (42, 1, 0) leaves [(42, 1, 0)].
     */
    private void addRunnable(CollectRunnable collectRunnable) {
        synchronized(collectRunnables){
            Iterator<CollectRunnable> itr = collectRunnables.iterator();
            while(itr.hasNext()) {
                CollectRunnable element = itr.next();
                if(element.matches(collectRunnable)) {
                    itr.remove();
                }
            }
            collectRunnables.add(collectRunnable);
        }
    }

    /**
     * Removes every entry with the same id and type; nothing happens if none is queued.
     */
    private void removeRunnable(CollectRunnable collectRunnable) {
        synchronized(collectRunnables){
            Iterator<CollectRunnable> itr = collectRunnables.iterator();
            while(itr.hasNext()) {
                CollectRunnable element = itr.next();
                if (element.matches(collectRunnable)) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * collected is the current state, not the wanted one. Local caches are edited and the event
     * posted before the server call, and a server failure is queued for the timer's retry. For
     * TYPE_BOOK obj is cast to ServerApi.Book, otherwise to a book list.
     */
    public void collect(final long id, final int type, final boolean collected, final boolean needReget,
                        final Object obj) {
        LogUtils.d("id  = " + id + ", collected = " + collected);
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // an already collected item is un-collected (flag 0), otherwise collected (flag 1)
                final int flag = collected ? 0 : 1;
                // Logged only on failure; for example type 1 and id 42 give "book 42 collect
                // fail".
                String failMsg = "";
                if (type == TYPE_BOOK) {
                    failMsg += "book";
                } else {
                    failMsg += "bookList";
                }
                failMsg += (" " + id + " collect fail");
                //1、设置缓存
                BookContentManager.ContentType contentType = null;
                // Book ids and book-list ids live under separate cache types; every type other
                // than TYPE_BOOK goes to the book-list one.
                if (type == TYPE_BOOK) {
                    contentType = BookContentManager.ContentType.COLLECTED_BOOK_IDS;
                } else {
                    contentType = BookContentManager.ContentType.COLLECTED_BOOK_LIST_IDS;
                }
                if (type == TYPE_BOOK) {
                    // Books also keep the full book objects under COLLECTED_BOOK_LIST. contains
                    // and remove rely on ServerApi.Book equality, and a missing list starts empty
                    // so the first collect can add to it.
                    ServerApi.UserBookCollection.Value value = getCachedBook(BookContentManager.ContentType.COLLECTED_BOOK_LIST);
                    if (value == null) {
                        value = new ServerApi.UserBookCollection.Value();
                        value.books = new ArrayList<ServerApi.Book>();
                    }
                    if (collected) {
                        if (value.books.contains(((ServerApi.Book) obj))) {
                            value.books.remove(((ServerApi.Book) obj));
                        }
                    } else {
                        if (!value.books.contains(((ServerApi.Book) obj))) {
                            value.books.add(((ServerApi.Book) obj));
                        }
                    }
                    cacheAndStoreBook(BookContentManager.ContentType.COLLECTED_BOOK_LIST, value);
                }

                ServerApi.FavoriteList.Value value = getCachedContent(contentType);
                // A pull is started when nothing is cached or a refresh is asked for; the local
                // edit is then applied to the pulled list, as AttendingManager does.
                if (value == null || needReget) {
                    bookContentManager.pullContent(contentType, 0);
                    value = getCachedContent(contentType);
                }
                // If the pull still left nothing cached, the id list is not edited, yet the event
                // and the server request below still go out.
                if (value != null) {
                    if (value.ids == null) {
                        value.ids = new ArrayList<Long>();
                    }
                    if (collected) {
                        if (value.ids.contains(id)) {
                            // id is a long, so it boxes to Long and List.remove(Object) removes it
                            // by value, not by index.
                            value.ids.remove(id);
                        }
                    } else {
                        if (!value.ids.contains(id)) {
                            value.ids.add(id);
                        }
                    }
                    cacheAndStoreContent(contentType, value);
                }
                // Listeners hear of the change before the server answers; flag is the new state (1
                // collected, 0 not).
                if (type == TYPE_BOOK) {
                    EventBus.getDefault().post(new CollectChangeEvent(type, flag, (ServerApi.Book) obj));
                } else {
                    EventBus.getDefault().post(new CollectChangeEvent(type, flag, ((ServerApi.UserBookListCollection.BookList) obj)));
                }
                //2、服务器同步
                final String finalFailMsg = failMsg;
                // Same request as CollectRunnable builds, with logging added. It is sent straight
                // from this background task, and only a failure hands the change to the timer.
                favoriteRequest = new HttpRequestHelper<ServerApi.Favorite.Value>(ServerApi.Favorite.METHOD, true) {

                    @Override
                    public void onFailure(int statusCode, ServerApi.Favorite.Value content, Throwable error) {
                        handleFailure(statusCode, content, error);
                    }

                    @Override
                    public void onSuccess(int statusCode, ServerApi.Favorite.Value content) {
                        handleSuccess(statusCode, content);
                    }

                    @Override
                    public String getUrl() {
                        return ServerApi.Favorite.getUrl();
                    }

                    @Override
                    public void getParams(RequestParams params) {
                        params.put("id", id);
                        params.put("type", type);
                        params.put("flag", flag);
                        params.put("sign", EBookUtils.signUserParams(flag, id, type));
                    }

                    public void handleSuccess(int statusCode, ServerApi.Favorite.Value value) {
                        retryCount = 0;
                        LogUtils.d(value.message);
                        // Also clears any retry an earlier failure left queued for this item.
                        removeRunnable(new CollectRunnable(id, type, flag));
                    }

                    public void handleFailure(int statusCode, ServerApi.Favorite.Value value, Throwable error) {
                        // Queued in collectRunnables, so the timer retries the change until the
                        // server takes it.
                        addRunnable(new CollectRunnable(id, type, flag));
                        LogUtils.e(finalFailMsg);
                    }

                    @Override
                    public AsyncHttpClient getAsyncHttpClient() {
                        return httpClientManager.getUserSyncClient();
                    }
                };
                favoriteRequest.doRequest();
                return null;
            }
        }.execute();
    }

    /**
     * Sends one favorite change for many ids at once. On success it removes each of those ids from
     * the cached book-id list and calls listener.refreshView(), so listener must not be null. Only
     * COLLECTED_BOOK_IDS is edited, whatever type is.
     */
    public void batchCollect(final long [] ids, final int flag, final int type, final BatchCollectListener listener){
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                //1、设置缓存
                final ServerApi.FavoriteList.Value cachedContent = getCachedContent(BookContentManager.ContentType.COLLECTED_BOOK_IDS);
                // A pull is started when nothing is cached, but cachedContent stays null, so a
                // later success skips the cache edit and only refreshes the view.
                if(cachedContent == null){
                    bookContentManager.pullContent(BookContentManager.ContentType.COLLECTED_BOOK_IDS, 0);
                }

                //2、服务器同步
                new HttpRequestHelper<ServerApi.FavoriteBatch.Value>(ServerApi.Favorite.METHOD, true) {

                    @Override
                    public void onFailure(int statusCode, ServerApi.FavoriteBatch.Value content, Throwable error) {
                        handleFailure(statusCode, content, error);
                    }

                    @Override
                    public void onSuccess(int statusCode, ServerApi.FavoriteBatch.Value content) {
                        handleSuccess(statusCode, content);
                    }

                    @Override
                    public String getUrl() {
                        return ServerApi.FavoriteBatch.getUrl();
                    }

                    @Override
                    public void getParams(RequestParams params) {
                        // The ids become a JSON array, e.g. {3, 7} gives "[3,7]"; the same string
                        // is sent and signed.
                        String idsListStr = new Gson().toJson(ids);
                        params.put("ids", idsListStr);
                        params.put("type", type);
                        params.put("flag", flag);
                        params.put("sign", EBookUtils.signUserParams(flag, idsListStr, type));
                    }

                    public void handleSuccess(int statusCode, ServerApi.FavoriteBatch.Value value) {
                        if(cachedContent != null && cachedContent.ids != null) {
                            // Each long boxes to Long, so List.remove(Object) drops the first
                            // equal element of the cached list.
                            for(long id : ids) {
                                if (cachedContent.ids.contains(id)) {
                                    cachedContent.ids.remove(id);
                                }
                            }
                            cacheAndStoreContent(BookContentManager.ContentType.COLLECTED_BOOK_IDS, cachedContent);
                        }
                        listener.refreshView();
                    }

                    public void handleFailure(int statusCode, ServerApi.FavoriteBatch.Value value, Throwable error) {
                    }

                    @Override
                    public AsyncHttpClient getAsyncHttpClient() {
                        return httpClientManager.getUserSyncClient();
                    }
                }.doRequest();
                return null;
            }
        }.execute();
    }

    /**
     * Looks in the memory cache, then in the stored copy, both under key 0, and returns null only
     * when neither holds anything. When the authority manager reports no authenticated user and
     * something was found, a new empty list is returned instead. collect() then edits and stores a
     * list holding only its own change.
     */
    public ServerApi.FavoriteList.Value getCachedContent(BookContentManager.ContentType contentType){
        ServerApi.FavoriteList.Value cachedContent = (ServerApi.FavoriteList.Value)bookContentManager.getCachedContent(contentType, 0);
        if(cachedContent == null){
            cachedContent = (ServerApi.FavoriteList.Value)bookContentManager.getStoreContent(contentType, 0);
        }
        if(!authorityManager.isFlymeAuthenticated() && cachedContent != null){
            cachedContent = new ServerApi.FavoriteList.Value();
            cachedContent.ids = new ArrayList<Long>();
        }
        return cachedContent;
    }

    /**
     * Same lookup and authentication rule as getCachedContent, for the full book collection.
     */
    public ServerApi.UserBookCollection.Value getCachedBook(BookContentManager.ContentType contentType){
        ServerApi.UserBookCollection.Value cachedContent =
                (ServerApi.UserBookCollection.Value)bookContentManager.getCachedContent(contentType, 0);
        if(cachedContent == null){
            cachedContent = (ServerApi.UserBookCollection.Value)bookContentManager.getStoreContent(contentType, 0);
        }
        if(!authorityManager.isFlymeAuthenticated() && cachedContent != null){
            cachedContent = new ServerApi.UserBookCollection.Value();
            cachedContent.books = new ArrayList<ServerApi.Book>();
        }
        return cachedContent;
    }

    /**
     * storeCachedContent is given no value, so the value is cached first for it to be written.
     */
    public void cacheAndStoreBook(BookContentManager.ContentType contentType, ServerApi.UserBookCollection.Value value){
        bookContentManager.cacheContent(contentType, 0, value);
        bookContentManager.storeCachedContent(contentType, 0);
    }

    public void cacheAndStoreContent(BookContentManager.ContentType contentType, ServerApi.FavoriteList.Value value){
        bookContentManager.cacheContent(contentType, 0, value);
        bookContentManager.storeCachedContent(contentType, 0);
    }

    /**
     * Drops both the memory cache and the stored copy for the type; the retry queue is left alone.
     */
    public void clearData(BookContentManager.ContentType contentType){
        bookContentManager.clearCachedContents(contentType);
        bookContentManager.deleteStoredContents(contentType);
    }

    /**
     * Empties the retry queue before pulling both id lists again on a background task, so unsent
     * changes are discarded rather than resent.
     */
    public void updateCollectData(){
        new AsyncTask<Void, Integer, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                synchronized (collectRunnables) {
                    collectRunnables.clear();
                }
                bookContentManager.pullContent(BookContentManager.ContentType.COLLECTED_BOOK_IDS, 0);
                bookContentManager.pullContent(BookContentManager.ContentType.COLLECTED_BOOK_LIST_IDS, 0);
                return null;
            }
        }.execute();
    }

    /**
     * Called from batchCollect's success callback once the cache edit is done.
     */
    public interface BatchCollectListener{
        public void refreshView();
    }
}
