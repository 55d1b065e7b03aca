/*
 * Downloads chapter text for books through two RxJava pipelines and reports per-chapter and
 * per-book progress to registered listeners. downloadBook filters the chosen chapters and adds
 * their word and chapter counts to a per-book DownloadSizeParams kept in sizeParams. It then
 * pushes the batch into the small or the large pipeline, depending on its size. Each pipeline asks
 * the server for per-chapter URLs in one call, fetches each chapter by provider type, and hands
 * every result to one shared observer. That observer updates the counters, saves the content and
 * notifies listeners. The pipelines are set up in the constructor, and their emitters exist only
 * after subscription has run.
 */
package com.meizu.media.ebook.model;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Objects;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.enums.DownloadState;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.data.ChapterContent;
import com.meizu.media.ebook.data.EBookDatabase;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import hugo.weaving.DebugLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class ChineseAllDownloadManager extends BaseDownloadManager {

    private static final String logTag = ChineseAllDownloadManager.class.getSimpleName();
    /**
     * Injected fields are assigned after the constructor returns, so only code that runs later,
     * such as the pipeline stages and listener dispatch, may use them.
     */
    @Inject
    HttpClientManager httpClientManager;
    @Inject
    BookReadingManager bookReadingManager;
    @Inject
    BookContentManager bookContentManager;

    /**
     * Single sink shared by both pipelines. Its onNext can be entered from two threads at once,
     * which is why counter updates lock the DownloadSizeParams.
     */
    private Observer<DownloadContentResult> resultObserver;

    /**
     * Captured when each pipeline is subscribed. They stay null until that subscription runs on
     * its new thread, and downloadBook drops batches while they are null.
     */
    private ObservableEmitter<DownloadBookParams> smallBatchEmitter;
    private ObservableEmitter<DownloadBookParams> largeBatchEmitter;

    /**
     * Only downloads of this type save a downloaded-book record on completion;
     * DOWNLOAD_TYPE_CHAPTER downloads never do.
     */
    public final int DOWMLOAD_TYPE_TOTAL = 1;
    public final int DOWNLOAD_TYPE_CHAPTER = 2;

    public final int DOWNLOAD_STRING = 1;
    public final int DOWNLOAD_TXT_FILE = 2;
    public final int DOWNLOAD_DEDAO_EPUB = 3;

    private Object lock = new Object();
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor(mThreadFactory);

    private ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
    private ConcurrentLinkedQueue<ChapterContent> pendingSaves=new ConcurrentLinkedQueue <>();

    //第一级关键字为ListenerKey,第二级关键字为Listener,Listener必须为强引用,否则容易被GC
    private Multimap<ListenerKey, DownloadStateListener> listeners = Multimaps.synchronizedMultimap(LinkedListMultimap.<ListenerKey, DownloadStateListener>create());

    private SaveTask saveTask = new SaveTask();

    /**
     * Progress counters per book id, shared by every in-flight batch for that book. An entry is
     * removed once its counted chapters have all finished or failed, or when nothing was counted.
     */
    private Map<Long, DownloadSizeParams> sizeParams = new ConcurrentHashMap <>();

    private Handler handler;

    @Inject
    public ChineseAllDownloadManager() {
        HandlerThread handlerThread = new HandlerThread(ChineseAllDownloadManager.class.getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // Subscribes both pipelines. Subscription happens on new threads, so the emitters may
        // still be null right after the constructor returns.
        setupPipelines();
    }

    @Override
    public void stopAll() {

    }

    @Override
    public void startAll() {

    }

    public boolean isDownloading(long bookId) {
        return false;
    }
    /**
     * Reports true while any book still has an entry in sizeParams, that is, while some counted
     * chapter has not yet produced a result.
     */
    public boolean isDownloading() {
        boolean dowloading = !sizeParams.isEmpty();
        Log.d(logTag, "is downloading: " + dowloading);
        return dowloading;
    }

    /**
     * Runs a GET against the given URL with download parameters built from the two ids. Returns
     * the summary field of the parsed response, or null when the response or its data is missing.
     */
    private String fetchBookSummary(String url, final String bookId, final String cpId) {
        ServerApi.ChineseAllResult result = new HttpRequestHelper<ServerApi.ChineseAllResult>(HttpMethod.GET, true){

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public Gson getGson() {
                return EBookUtils.getIdentityGson();
            }

            @Override
            public Map<String, String> getParams() {
                return EBookUtils.makeDownloadParams(bookId, cpId);
            }
        }.doRequest();

        return result!=null && result.data!=null?result.data.summary:null;
    }

    /**
     * Requests the URL with the device client and reads the collected body right after the get
     * call returns, expecting a JSON object whose content field holds the chapter text. A failure,
     * an empty body or a body without content all yield null, which the pipeline treats as a
     * failed chapter.
     */
    private String fetchChapterText(String url) {
        final StringBuffer downloadContent = new StringBuffer();
        TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtils.e(String.valueOf(throwable));
                if (!TextUtils.isEmpty(responseString)) {
                    LogUtils.e(responseString);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                downloadContent.append(responseString);
            }
        };

        httpClientManager.getDeviceSyncClient().get(url, textHttpResponseHandler);
        if(!TextUtils.isEmpty(downloadContent)) {
            try {
                JSONObject jsonObject = new JSONObject(downloadContent.toString());
                return jsonObject.getString("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private class SaveTask implements Runnable {
        @Override
        public void run() {
            if (!pendingSaves.isEmpty()) {
                FlowManager.getDatabase(EBookDatabase.class).executeTransaction(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        while (!pendingSaves.isEmpty()) {
                            pendingSaves.poll().save();
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts a chapter-type download only for a book whose status is non-zero or that the user has
     * paid for, and only when storage is not reported full; otherwise it does nothing.
     */
    public void downloadAroundChapterContent(List<BookContentManager.Chapter> chapters, ServerApi.BookCompact bookCompact, boolean notifyBook) {
        if (bookCompact != null && (bookCompact.status != 0 || bookReadingManager.isBookPaid(bookCompact.id))) {
            if (!EBookUtils.isNoFreeStorage()) {
                downloadBook(bookCompact.id, chapters, DOWNLOAD_TYPE_CHAPTER, bookCompact.cp_id, notifyBook);
            }
        }
    }

    public LinkedHashMap<Long, BookContentManager.Chapter> getPendingChapter(long currentChapterId) {
        return null;
    }

    /**
     * Sends one chapter event to two audiences: listeners keyed to this exact chapter, then
     * listeners keyed to the whole book (chapter id -1). Each list is a snapshot, so a listener
     * may register or unregister during the callback.
     */
    private void notifyChapterListeners(long bookId, long chapterId, DownloadState state, float progress) {
        //分发事件给关注单个章节的listener.
        ListenerKey listenerKey = new ListenerKey(bookId, chapterId);
        Collection<DownloadStateListener> singleChapterListeners = copyListeners(listenerKey);
        for (DownloadStateListener listener : singleChapterListeners) {
            listener.onChapterState(bookId, chapterId, state, progress);
        }

        //分发事件给关注整本书的listener.
        listenerKey = new ListenerKey(bookId, -1);
        Collection<DownloadStateListener> allChapterListeners = copyListeners(listenerKey);
        for (DownloadStateListener listener : allChapterListeners) {
            listener.onChapterState(bookId, chapterId, state, progress);
        }
    }

    /**
     * Whole-book listeners get onBookState only when notifyBook is set. The downloaded-book record
     * is saved only for a FINISHED event with progress exactly 1 on a DOWMLOAD_TYPE_TOTAL
     * download. For example, if the last counted chapter fails, the state is FAILED and no record
     * is saved.
     */
    private void notifyBookListeners(long bookId, DownloadState state, float progress, int type, boolean notifyBook, boolean finish) {
        //分发事件给关注整本书的listener.
        ListenerKey listenerKey = new ListenerKey(bookId, -1);
        Collection<DownloadStateListener> allChapterListeners = copyListeners(listenerKey);
        if (notifyBook) {
            for (DownloadStateListener listener : allChapterListeners) {
                listener.onBookState(bookId, state, progress, finish);
            }
        }
        if (state == DownloadState.FINISHED && progress == 1f && DOWMLOAD_TYPE_TOTAL == type) {
            bookReadingManager.saveDownloadedBookRecord(bookId);
        }
    }

    public interface DownloadStateListener {

        void onChapterState(long bookId, long chapterId, DownloadState state, float progress);

        void onBookState(long bookId, DownloadState state, float progress, boolean finish);
    }

    /**
     * Called after the counters already include this result. The book counts as finished once
     * every counted chapter has finished or failed; its sizeParams entry is then removed so
     * isDownloading can turn false. Progress is downloaded words over total words, capped at 1:
     * 3000 of 12000 words gives 0.25.
     */
    private void handleResult(DownloadContentResult contentResult) {
        boolean hasContent = !TextUtils.isEmpty(contentResult.content);
        DownloadSizeParams downloadSizeParams = contentResult.sizeParams;
        boolean bookFinished;
        synchronized (downloadSizeParams) {
            bookFinished = downloadSizeParams.totalCount == downloadSizeParams.failedCount + downloadSizeParams.finishedCount;
        }
        if (bookFinished) {
            sizeParams.remove(contentResult.bookId);
        }
        DownloadState state = hasContent ? DownloadState.FINISHED : DownloadState.FAILED;
        float progress = Math.min(1f, (float) downloadSizeParams.downloadedWords / (float) downloadSizeParams.totalWords);
        notifyChapterListeners(contentResult.bookId, contentResult.chapter.getId(), state, progress);

        // Book listeners, and with them the downloaded-book record, are reached only when the
        // batch asked for book notifications.
        if (contentResult.notifyBook) {
            notifyBookListeners(contentResult.bookId, state, progress, contentResult.type, contentResult.notifyBook, bookFinished);
        }
    }

    private void setupPipelines() {
        resultObserver = new Observer<DownloadContentResult>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull DownloadContentResult downloadResult) {
                applyResult(downloadResult);
            }

            // A result whose chapter is null, as when the server returns a catalog id that is not
            // in the batch, changes no counter and notifies no one.
            public void applyResult(@NonNull DownloadContentResult downloadResult) {
                boolean hasContent = !TextUtils.isEmpty(downloadResult.content);
                if (downloadResult.chapter != null) {
                    downloadResult.chapter.setDownloadState(hasContent ? DownloadState.FINISHED : DownloadState.FAILED);
                    ChapterContent chapterContent = new ChapterContent();
                    chapterContent.chapterId = downloadResult.chapter.getId();
                    chapterContent.bookId = downloadResult.bookId;
                    chapterContent.updateTime = EBookUtils.getCurrentTime(Abase.getContext());
                    DownloadSizeParams downloadSizeParams = downloadResult.sizeParams;
                    // Both pipelines may update the same book's counters concurrently. The
                    // increments are therefore done under the DownloadSizeParams lock before
                    // handleResult reads them.
                    synchronized (downloadSizeParams) {
                    if (hasContent) {
                        downloadSizeParams.downloadedWords += downloadResult.chapter.getWordCount();
                        downloadSizeParams.finishedCount++;
                    } else {
                        downloadSizeParams.failedCount++;
                    }
                    }
                    // Only a successful chapter is encoded and saved, synchronously on the
                    // pipeline thread, before listeners hear FINISHED. A failed chapter stores
                    // nothing.
                    if (hasContent) {
                        chapterContent.content = downloadResult.content;
                        chapterContent.encode();
                        chapterContent.save();
                        handleResult(downloadResult);
                    } else {
                        handleResult(downloadResult);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Errors reaching the shared observer are logged and rethrown as a
                // RuntimeException rather than handled.
                LogUtils.e(String.valueOf(e));
                throw new RuntimeException(e);
            }

            @Override
            public void onComplete() {
                LogUtils.i("onComplete");
                throw new RuntimeException("wtf onComplete");
            }
        };


        /**
         * smallBatch pipeline 处理15章以内的下载
         */
        Observable<DownloadBookParams> smallbatch = Observable.create(new ObservableOnSubscribe<DownloadBookParams>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DownloadBookParams> e) throws Exception {
                LogUtils.d("subscribe");
                smallBatchEmitter = e;
            }
        });

        /**
         * largeBatch pipeline 处理15章及以上的下载
         */
        Observable<DownloadBookParams> largeBatch = Observable.create(new ObservableOnSubscribe<DownloadBookParams>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DownloadBookParams> e) throws Exception {
                LogUtils.d("subscribe");
                largeBatchEmitter = e;
            }
        });


        // The two pipelines are built the same way but run independently, so a short download is
        // not queued behind a long one.
        subscribePipeline(smallbatch);
        subscribePipeline(largeBatch);
    }


    /**
     * Builds one pipeline: a batch is expanded into per-chapter jobs, each job is fetched, and the
     * results go to resultObserver. Work after observeOn runs on an io-scheduler thread. Because
     * flatMap's inner sources are plain lists, jobs within one pipeline are fetched one at a time,
     * in order.
     */
    private void subscribePipeline(Observable<DownloadBookParams> observable) {
        observable
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .flatMap(new Function<DownloadBookParams, ObservableSource<DownloadContentParams>>() {
                    @Override
                    public ObservableSource<DownloadContentParams> apply(@NonNull DownloadBookParams bookParams) throws Exception {

                        // Marking every chapter DOWNLOADING here is what makes a later
                        // multi-chapter downloadBook call skip chapters that are still in flight.
                        List<Long> catalogIds = new ArrayList <>();
                        Map<Long, BookContentManager.Chapter> catalogChaptersMap = new HashMap <>();
                        for (BookContentManager.Chapter chapter : bookParams.chapters) {
                            catalogIds.add(chapter.getId());
                            catalogChaptersMap.put(chapter.getId(), chapter);
                            chapter.setDownloadState(DownloadState.DOWNLOADING);
                        }
                        LogUtils.d("downloadBookParams received:" + bookParams.chapters.size());

                        ServerApi.DownloadUrls.Value urls = requestDownloadUrls(bookParams.bookId, catalogIds);

                        List<DownloadContentParams> downloadContentParams = new ArrayList <>();

                        // With URLs, one job is made per returned pair and matched to its chapter
                        // by catalog id; a chapter the server omits gets no job. Without URLs,
                        // every chapter gets a job with no URL and provider type -1, which fails
                        // it.
                        if (urls != null && urls.urls != null) {
                            for (ServerApi.DownloadUrls.DownloadUrlPair pair : urls.urls) {
                                DownloadContentParams contentParams = new DownloadContentParams(bookParams);
                                contentParams.chapter = catalogChaptersMap.get(pair.catalog_id);
                                contentParams.url = pair.url;
                                contentParams.providerType = urls.provider_type;
                                downloadContentParams.add(contentParams);
                            }
                        } else {
                            for (BookContentManager.Chapter chapter : bookParams.chapters) {
                                DownloadContentParams contentParams = new DownloadContentParams(bookParams);
                                contentParams.chapter = chapter;
                                contentParams.url = null;
                                contentParams.providerType = -1;
                                downloadContentParams.add(contentParams);
                            }
                        }

                        return Observable.fromIterable(downloadContentParams);
                    }
                })
                .map(new io.reactivex.functions.Function<DownloadContentParams, DownloadContentResult>() {
                    @Override
                    public DownloadContentResult apply(@NonNull DownloadContentParams contentParams) throws Exception {
                        // A result whose content stays null is treated downstream as a failed
                        // chapter. This covers missing URLs, provider types other than 100 and 1,
                        // and fetch failures.
                        DownloadContentResult downloadResult = new DownloadContentResult(contentParams);
                        if (contentParams.url==null || contentParams.providerType==-1) {
                            LogUtils.e("错误的章节：" + (contentParams.chapter != null ? contentParams.chapter.getName() : "NullChapterName"));
                        } else if(contentParams.providerType == 100) {
                                downloadResult.content = fetchChapterText(contentParams.url);
                        } else if(contentParams.providerType == 1) {
                            BookContentManager.Chapter chapter = contentParams.chapter;
                            if (chapter != null) {
                                // For this provider type, the chapter's cp book and cp chapter ids
                                // are sent as the request's book and cp parameters.
                                downloadResult.content = fetchBookSummary(contentParams.url, chapter.getCpBookId(), chapter.getCpChapterId());
                            } else {
                                LogUtils.e("can't find chapter");
                            }
                        }
                        return downloadResult;
                    }
                })
                .subscribe(resultObserver);
    }

    /**
     * Sends the batch's catalog ids to the download-URL endpoint with the user client. Returns the
     * response's value, or null when no data came back.
     */
    private ServerApi.DownloadUrls.Value requestDownloadUrls(final long bookId, final List<Long> catalogIds) {
        HttpRequestHelper<HttpResult<ServerApi.DownloadUrls.Value>> bookLinkRequestHelper = new HttpRequestHelper<HttpResult<ServerApi.DownloadUrls.Value>>(ServerApi.DownloadUrls.METHOD, true){
            @Override
            public void onSuccess(int statusCode, HttpResult<ServerApi.DownloadUrls.Value> result) {
            }

            @Override
            public void onFailure(int statusCode, HttpResult<ServerApi.DownloadUrls.Value> value, Throwable throwable) {

            }

            @Override
            public String getUrl() {
                return ServerApi.DownloadUrls.getUrl();
            }

            @Override
            public void getParams(RequestParams params) {
                Gson gson = new Gson();
                // The ids go as a JSON array string such as [101,102]. That same string is what
                // gets signed, so the two must stay identical.
                String catalogIdsStr = gson.toJson(catalogIds);
                params.put("catalog_ids", catalogIdsStr);
                params.put("book_id", bookId);
                // The timestamp is in whole seconds: a current time of 1234567 ms becomes 1234.
                int timeStamp = (int) (EBookUtils.getCurrentTime(Abase.getContext()) / 1000);
                params.put("timestamp",timeStamp);
                params.put("sign", EBookUtils.signUserParams(bookId, catalogIdsStr, timeStamp));
            }

            @Override
            public AsyncHttpClient getAsyncHttpClient() {
                return httpClientManager.getUserSyncClient();
            }
        };
        // The callbacks are empty; the outcome is read from getData after doRequest returns.
        bookLinkRequestHelper.doRequest();
        return (bookLinkRequestHelper.getData() != null ? bookLinkRequestHelper.getData().value : null);
    }

    @DebugLog
    public void downloadBook(long bookId, List<BookContentManager.Chapter> chapterList, int type, int cpId, boolean notifyBook) {
        if(chapterList == null || chapterList.isEmpty()) {
            Log.e(logTag, "download empty list");
        }

        // Works on a copy of chapterList, so the skipping below leaves the caller's list
        // unchanged.
        List<BookContentManager.Chapter> chapts = new ArrayList<BookContentManager.Chapter>(chapterList);

        DownloadBookParams downloadBookParams = new DownloadBookParams();
        downloadBookParams.bookId = bookId;
        downloadBookParams.type = type;
        downloadBookParams.cpId = cpId;
        downloadBookParams.notifyBook = notifyBook;


        // An existing entry is reused. A second batch for a book that is still downloading
        // therefore adds to the same totals, and progress covers both batches.
        DownloadSizeParams downloadSizeParams = sizeParams.get(bookId);
        if (downloadSizeParams == null) {
            downloadSizeParams = new DownloadSizeParams();
            sizeParams.put(bookId, downloadSizeParams);
        }
        downloadBookParams.sizeParams = downloadSizeParams;

        int skipped = 0;
        Iterator<BookContentManager.Chapter> iterator = chapts.iterator();
        int receivedSize = chapts.size();
        while (iterator.hasNext()) {
            BookContentManager.Chapter chapter = iterator.next();
            DownloadState downloadState = chapter.getDownloadState();
            //跳过下载完成的章节，以及多章下载时，跳过正在下载的章节
            if(downloadState == DownloadState.FINISHED || (downloadState == DownloadState.DOWNLOADING && receivedSize != 1)) {
                LogUtils.d("skip chapter: " + chapter.getName()+" DownloadState:" + downloadState);
                iterator.remove();
                skipped++;
            } else {
                downloadSizeParams.totalWords += chapter.getWordCount();
                downloadSizeParams.totalCount += 1;
            }
        }
        downloadBookParams.chapters = chapts;
        // If nothing was counted, the entry is dropped so isDownloading is not held true; the
        // empty batch is still sent on.
        if (downloadSizeParams.totalCount == 0) {
            sizeParams.remove(bookId);
        }
        LogUtils.d("用户选中" + receivedSize + " skiped:" + skipped);

        int size = downloadBookParams.chapters.size();

        // Routing is by the count after skipping. For example, 20 chosen chapters with 5 already
        // finished leaves 15, which goes to the large pipeline, while 14 would go to the small
        // one. A batch pushed before the matching emitter exists is dropped.
        if (size >= 15) {
            //route to largeBatch sub pipeline
            if (largeBatchEmitter != null) {
                largeBatchEmitter.onNext(downloadBookParams);
            }
        } else if (size >= 0){
            if (smallBatchEmitter != null) {
                smallBatchEmitter.onNext(downloadBookParams);
            }
        }
    }

    /**
     * One downloadBook request as it enters a pipeline. sizeParams points at the book's shared
     * counters in the map, not at a copy.
     */
    static class DownloadBookParams {
        protected DownloadSizeParams sizeParams;
        protected List<BookContentManager.Chapter> chapters;
        protected int type;
        protected int cpId;
        protected long bookId;
        protected boolean notifyBook;

        private DownloadBookParams() {
            super();
        }
    }

    /**
     * Per-book counters. totalWords and totalCount grow in downloadBook, and the other three grow
     * in the result observer. The book is done when finishedCount plus failedCount equals
     * totalCount.
     */
    static class DownloadSizeParams {
        protected long totalWords;
        protected long downloadedWords;
        protected int totalCount;
        protected int finishedCount;
        protected int failedCount;

        private DownloadSizeParams() {
        }
    }

    /**
     * One chapter fetch job. It carries the batch's fields so each result can be handled without
     * the batch.
     */
    static class DownloadContentParams {
        protected BookContentManager.Chapter chapter;
        protected int providerType;
        protected long bookId;
        protected int type;
        protected int cpId;
        protected String url;
        protected boolean notifyBook;
        protected DownloadSizeParams sizeParams;

        protected DownloadContentParams(DownloadBookParams bookParams) {
            super();
            this.bookId = bookParams.bookId;
            this.type = bookParams.type;
            this.cpId = bookParams.cpId;
            this.notifyBook = bookParams.notifyBook;
            this.sizeParams = bookParams.sizeParams;
        }
    }

    /**
     * The outcome of one job; a null or empty content means the chapter failed.
     */
    static class DownloadContentResult {
        protected BookContentManager.Chapter chapter;
        protected long bookId;
        protected int type;
        protected int cpId;
        protected boolean notifyBook;
        protected String content;
        protected DownloadSizeParams sizeParams;

        protected DownloadContentResult(DownloadContentParams contentParams) {
            super();
            this.bookId = contentParams.bookId;
            this.type = contentParams.type;
            this.cpId = contentParams.cpId;
            this.notifyBook = contentParams.notifyBook;
            this.chapter = contentParams.chapter;
            this.sizeParams = contentParams.sizeParams;
        }
    }

    /**
     * Combines both ids, so keys that are equal under equals also hash equally.
     */
    private static int hashKeys(long x, long y) {
        return Objects.hashCode(x, y);
    }

    /**
     * Copies under the multimap's own lock, because a synchronized multimap's collection views
     * must be iterated while holding it. Callers then dispatch from the copy without holding the
     * lock.
     */
    private Collection<DownloadStateListener> copyListeners(ListenerKey listenerKey) {
        synchronized (listeners) {
            return new ArrayList<>(listeners.get(listenerKey));
        }
    }

    /**
     * Whole-book listeners are stored under chapter id -1 and receive both chapter and book events
     * for that book. The multimap keeps duplicates, so adding the same listener twice makes it
     * called twice.
     */
    public void addBookListener(long bookId, DownloadStateListener listener) {
        ListenerKey listenerKey = new ListenerKey(bookId, -1);
        listeners.put(listenerKey, listener);
    }

    public void addChapterListener(long bookId, long chapterId, DownloadStateListener listener) {
        ListenerKey listenerKey = new ListenerKey(bookId, chapterId);
        listeners.put(listenerKey, listener);
    }

    public void removeBookListener(long bookId, DownloadStateListener listener) {
        ListenerKey listenerKey = new ListenerKey(bookId, -1);
        // Removes one matching key-listener pair.
        listeners.remove(listenerKey, listener);
    }

    /**
     * Despite the name, this clears every book and chapter listener.
     */
    public void removeBookListener() {
        listeners.clear();
    }

    public void removeChapterListener(long bookId, long chapterId, DownloadStateListener listener) {
        ListenerKey listenerKey = new ListenerKey(bookId, chapterId);
        listeners.remove(listenerKey, listener);
    }

    /**
     * Value key for the listener multimap. New instances built from the same ids find existing
     * entries, because equals and hashCode compare only the two ids.
     */
    static class ListenerKey {
        private long bookId;
        private long chapterId;

        public ListenerKey(long bookId, long chapterId) {
            this.bookId = bookId;
            this.chapterId = chapterId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ListenerKey that = (ListenerKey) o;
            return Objects.equal(bookId, that.bookId) &&
                    Objects.equal(chapterId, that.chapterId);
        }

        @Override
        public int hashCode() {
            return ChineseAllDownloadManager.hashKeys(bookId, chapterId);
        }
    }
}
