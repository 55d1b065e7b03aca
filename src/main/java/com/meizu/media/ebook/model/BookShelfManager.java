/*
 * Keeps the local bookshelf table in step with the server for the signed-in user. Pulling fetches
 * the cloud shelf and moves books added while signed out to the current uid. It then merges each
 * cloud entry by comparing favor times in milliseconds, queues catalog updates and, for sync mode
 * 1, uploads the local shelf back. Refreshing fetches compact book details in batches of ten on a
 * supplied executor and rewrites names, status, chapter counts and covers, sharing the
 * coverChanged and coverDownloadPending flags with cover download callbacks. Upload, delete and
 * push-id calls keep their pending state in a private preference file, so a later call can tell
 * whether the server has the latest list.
 */
package com.meizu.media.ebook.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.BookshelfRecord_Table;
import com.meizu.media.ebook.data.EBookDatabase;
import com.meizu.media.ebook.data.ReadingRecord;
import com.meizu.media.ebook.data.ReadingRecord_Table;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.fragment.BookshelfFragment;
import com.meizu.media.ebook.fragment.UpdateNotificationFragment;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per injection graph, so the cover flags and the lazily opened preferences are
 * shared by every caller.
 */
@Singleton
public class BookShelfManager {
    public static final String TAG = "BookShelfManager";

    /**
     * Used for every preference access and for the device IMEI in the push-id signature;
     * uploadBookshelfDel is the only method that checks it for null.
     */
    @Inject
    Context context;
    @Inject
    AuthorityManager authorityManager;
    @Inject
    HttpClientManager httpClientManager;
    @Inject
    BookReadingManager bookReadingManager;
    @Inject
    BookContentManager bookContentManager;
    @Inject
    DownloadManager downloadManager;
    @Inject
    NetworkManager networkManager;
    @Inject
    DangDangBookDownloadManager dangDangBookDownloadManager;

    /**
     * Opened lazily from the ebook_state_preference file by whichever method needs it first; it
     * stays null until then.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Callback for a cover download. onCoverReady runs inside a background AsyncTask after the
     * downloaded file has been handled, with success true only for a SUCCEEDED task.
     */
    public abstract static class CoverDownloadFinishListener {
        public abstract void onCoverReady(boolean success);
    }

    /**
     * Written by applyBookCompact and by successful cover callbacks; reset to false at the start
     * of each updateBookshelfRecord pass.
     */
    boolean coverChanged = false;
    /**
     * Becomes true once any record in the pass has started a cover download; a cover callback
     * writes the deferred updateTime only while this is true.
     */
    boolean coverDownloadPending = false;

    /**
     * Field injection fills the collaborators only after this constructor returns, so it must not
     * use them.
     */
    @Inject
    public BookShelfManager() {
    }

    /**
     * Every shelf record except book_type 3, newest favor_time first (the false flag sorts
     * descending).
     */
    private List<BookshelfRecord> queryBookshelfRecords() {
        return new Select().from(BookshelfRecord.class).where(BookshelfRecord_Table.book_type.notEq(3))
                .orderBy(BookshelfRecord_Table.favor_time, false).queryList();
    }

    /**
     * Returns the serial book ids on the current user's shelf as a JSON array string. It returns
     * "[]" when context or bookContentManager is unset or no ids are found. uploadBookshelfIds
     * compares this exact string with its cached copy, so an unchanged list sends no request.
     */
    public String getNeedPushBooksInBookShelf() {
        List<Long> list = null;
        if (context != null && this.bookContentManager != null) {
            list = UpdateNotificationFragment.getSerialBookIdInShelf(this.authorityManager.getUid());
        }
        if (EBookUtils.isListEmpty(list)) {
            return "[]";
        }
        return EBookUtils.getIdentityGson().toJson(list);
    }

    /**
     * Builds the underscore-named JSON used to report shelf books. Times go from milliseconds to
     * seconds and progress from a 0..1 fraction to a whole percent, truncated: favorTime
     * 1,650,000,123,456 gives topTime 1,650,000,123, and readProgress 0.456f gives 45. Position
     * fields come from the latest reading record for the book and uid and keep their defaults when
     * there is none. Returns null when the list is null or holds only nulls.
     */
    public static String getReportShelfBooks(Context mContext, String mUid, List<BookshelfRecord> list) {
        List<ServerApi.UserShelfBook> msUserBookList = new ArrayList();
        if (list == null) {
            return null;
        }
        for (BookshelfRecord record : list) {
            if (record != null) {
                ServerApi.UserShelfBook ub = new ServerApi.UserShelfBook();
                ub.bookId = record.bookId;
                ub.topTime = record.favorTime / 1000;
                // operateTime is the current time, read again for each record, not a time stored
                // on the record.
                ub.operateTime = EBookUtils.getCurrentTime(mContext) / 1000;
                ub.bookProgress = (int) (100.0f * record.readProgress);
                ReadingRecord readingRecord = ReadingRecord.loadLatest(ub.bookId, mUid);
                if (readingRecord != null) {
                    ub.chapterId = readingRecord.currentChapterId;
                    ub.paragraphIdx = readingRecord.currentParagraph;
                    ub.wordIdx = readingRecord.currentElement;
                    ub.charIdx = readingRecord.currentChar;
                    ub.fileId = readingRecord.fileId;
                }
                msUserBookList.add(ub);
            }
        }
        if (msUserBookList.size() == 0) {
            return null;
        }
        return EBookUtils.getUnderscoreGson().toJson(msUserBookList);
    }

    /**
     * Shelf records with report_status 1, which updateNotLoginAddedBooks sets when it moves a
     * signed-out book to the signed-in uid; book_type 3 is excluded.
     */
    public static List<BookshelfRecord> getNeedReportReadingProgressRecords() {
        return new Select().from(BookshelfRecord.class).where(BookshelfRecord_Table.book_type.notEq(3))
                .and(BookshelfRecord_Table.report_status.eq(1)).queryList();
    }

    /**
     * Collects book ids in list order. A null or empty list gives an empty, non-null list, and
     * duplicate ids are kept.
     */
    public static List<Long> getReportShelfBookIds(List<BookshelfRecord> needCoverage) {
        List<Long> bookIdsList = new ArrayList();
        if (needCoverage != null && needCoverage.size() != 0) {
            for (BookshelfRecord record : needCoverage) {
                bookIdsList.add(Long.valueOf(record.bookId));
            }
        }
        return bookIdsList;
    }

    /**
     * Sends the serial-book id list to the push endpoint only when it differs from the last list
     * the server accepted, which is cached under book_shelf_upload_ids_list. With retry true, a
     * failure triggers one more full call with retry false.
     */
    public void uploadBookshelfIds(final boolean retry) {
        if (this.sharedPreferences == null) {
            this.sharedPreferences = this.context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
        }
        final String ids = getNeedPushBooksInBookShelf();
        String cacheIds = this.sharedPreferences.getString("book_shelf_upload_ids_list", "");
        // An empty cache can never equal the result, because getNeedPushBooksInBookShelf returns
        // at least "[]". A cleared cache therefore always forces a resend.
        if (!TextUtils.equals(ids, cacheIds)) {
            new HttpRequestHelper<ServerApi.YunPush.Value>(ServerApi.YunPush.METHOD, true) {
                // Belongs to this request object only. The retry runs as a fresh call with retry
                // false, which never retries, so each original call makes at most one extra
                // request.
                private int retryCount = 0;

                @Override
                public void getParams(RequestParams params) {
                    params.put("ids", ids);
                    // The signature covers the ids string together with the device IMEI and
                    // Build.SERIAL, so the same ids sign differently on another device.
                    params.put("sign", EBookUtils.signParams(ids, EBookUtils.getIMEI(BookShelfManager.this.context),
                            Build.SERIAL));
                }

                @Override
                public String getUrl() {
                    return ServerApi.YunPush.getUrl();
                }

                @Override
                public AsyncHttpClient getAsyncHttpClient() {
                    return httpClientManager.getUserSyncClient();
                }

                @Override
                public void onSuccess(int statusCode, ServerApi.YunPush.Value value) {
                    handleSuccess(statusCode, value);
                }

                @Override
                public void onFailure(int statusCode, ServerApi.YunPush.Value value, Throwable error) {
                    handleFailure(statusCode, value, error);
                }

                public void handleSuccess(int statusCode, ServerApi.YunPush.Value value) {
                    if (value != null) {
                        // Value 1 caches the sent ids so an unchanged list is not sent again; any
                        // other value clears the cache so the next call resends. A null value
                        // leaves the cache as it was.
                        if (value.value == 1) {
                            BookShelfManager.this.sharedPreferences.edit()
                                    .putString("book_shelf_upload_ids_list", ids).apply();
                        } else {
                            BookShelfManager.this.sharedPreferences.edit()
                                    .putString("book_shelf_upload_ids_list", "").apply();
                        }
                    }
                }

                public void handleFailure(int statusCode, ServerApi.YunPush.Value value, Throwable error) {
                    if (!retry || this.retryCount >= 3) {
                        return;
                    }
                    // Re-reads the id list, so the retry sends the current list, and skips the
                    // request if that list now matches the cache.
                    BookShelfManager.this.uploadBookshelfIds(false);
                    this.retryCount++;
                }
            }.doRequest();
        }
    }

    /**
     * Fetches compact details for the given ids and returns whatever the success callback stored
     * in result before doRequest returned. The result is null on failure or when no callback has
     * run by then. syncBookCompacts calls this from doInBackground.
     */
    public ServerApi.BookCompact.BookCompactValues getBookCompactDetail(final Long[] ids) {
        final HttpResult<ServerApi.BookCompact.BookCompactValues> result = new HttpResult();
        new HttpRequestHelper<HttpResult<ServerApi.BookCompact.BookCompactValues>>(ServerApi.BookDetailCompact.METHOD, true) {
            @Override
            public void getParams(RequestParams params) {
                // The ids are sent as a JSON array of numbers, for example [12,34].
                Gson gson = new Gson();
                params.put("ids", gson.toJson(ids));
            }

            @Override
            public String getUrl() {
                return ServerApi.BookDetailCompact.getUrl();
            }

            @Override
            public AsyncHttpClient getAsyncHttpClient() {
                return BookShelfManager.this.httpClientManager.getUserSyncClient();
            }

            @Override
            public void onSuccess(int statusCode, HttpResult<ServerApi.BookCompact.BookCompactValues> resultValue) {
                handleSuccess(statusCode, resultValue);
            }

            @Override
            public void onFailure(int statusCode, HttpResult<ServerApi.BookCompact.BookCompactValues> resultValue, Throwable error) {
                handleFailure(statusCode, resultValue, error);
            }

            public void handleSuccess(int statusCode, HttpResult<ServerApi.BookCompact.BookCompactValues> resultValue) {
                result.value = resultValue.value;
            }

            public void handleFailure(int statusCode, HttpResult<ServerApi.BookCompact.BookCompactValues> resultValue, Throwable error) {
                Log.d(BookShelfManager.TAG, "getBookCompactDetail() onFailure", error);
            }
        }.doRequest();
        return result.value;
    }

    /**
     * Applies a compact only when its time is newer than record.updateTime; otherwise the record
     * is left untouched. Id, name, end status and catalog count are copied and saved. When the
     * cover URL changed, image is cleared, a download starts and updateTime is not written here. A
     * failed download then leaves the compact looking newer on the next pass, and a successful one
     * writes bc.time from the callback.
     */
    private void applyBookCompact(ServerApi.BookCompact bookCompact, BookshelfRecord record) {
        boolean coverChanged = false;
        if (bookCompact != null && record.updateTime < bookCompact.time) {
            final ServerApi.BookCompact bc = bookCompact;
            final BookshelfRecord bookRecord = record;
            record.bookId = bookCompact.id;
            record.bookName = bookCompact.name;
            // A change in end status flips the update-push setting for this uid and book:
            // endStatus 0 turns it on, any other value turns it off.
            if (record.bookType != bookCompact.endStatus) {
                if (bookCompact.endStatus == 0) {
                    EBookUtils.updateBookUpdatePushStatus(this.authorityManager.getUidLong(),
                            bookCompact.id, true);
                } else {
                    EBookUtils.updateBookUpdatePushStatus(this.authorityManager.getUidLong(),
                            bookCompact.id, false);
                }
            }
            record.bookType = bookCompact.endStatus;
            // A changed catalog count stores the new count and sets newestChapter to 5; an
            // unchanged count leaves both fields as they were.
            if (record.serialCount != bookCompact.catalogTotal) {
                record.serialCount = bookCompact.catalogTotal;
                record.newestChapter = 5;
            }
            // record.imageOnline must be non-null here, or equals throws.
            boolean imageChanged = !record.imageOnline.equals(bookCompact.image);
            if (imageChanged) {
                coverChanged = true;
            }
            // Each applied compact overwrites the instance flag, so a later record without a cover
            // change sets it back to false until a cover callback sets it true.
            this.coverChanged = coverChanged;
            if (imageChanged) {
                // Clearing image marks the local cover as missing until the download callback
                // handles the new file.
                record.image = null;
            }
            record.imageOnline = bookCompact.image;
            // Saved before the download starts, so the new imageOnline and the cleared image
            // persist even if the download fails.
            record.save();
            if (imageChanged) {
                downloadBookCover(this.downloadManager, this.authorityManager.getUid(), record.bookId,
                        record.imageOnline, new CoverDownloadFinishListener() {
                    public void onCoverReady(boolean success) {
                        if (success) {
                            // Reloads the record for the current uid instead of reusing
                            // bookRecord, so the write sees changes made while the download ran.
                            // Nothing is written if the book is no longer on this user's shelf.
                            BookshelfRecord userRecord = BookshelfRecord.loadUserMZBook(
                                    bookRecord.bookId, BookShelfManager.this.authorityManager.getUid());
                            if (userRecord != null) {
                                BookShelfManager.this.coverChanged = true;
                                if (BookShelfManager.this.coverDownloadPending) {
                                    userRecord.updateTime = bc.time;
                                    userRecord.save();
                                }
                            }
                        }
                    }
                });
                // Set after downloadBookCover has been called. A callback that finishes before
                // this line skips the deferred updateTime write.
                this.coverDownloadPending = true;
                return;
            }
            record.updateTime = bookCompact.time;
            record.save();
        }
    }

    /**
     * Downloads coverUrl to the per-book temp path under a task keyed by the book id as a string.
     * Only the SUCCEEDED and FAILED states act. On either one, a new AsyncTask passes the final
     * state to EBookUtils.onCoverDownloadFinish and then tells the listener, if there is one,
     * whether the download succeeded, all on a background thread.
     */
    public static void downloadBookCover(DownloadManager downloadManager, final String uid, final long bookId,
            String coverUrl, final CoverDownloadFinishListener listener) {
        final String coverPath = EBookUtils.getCoverDownloadTempFilePath(bookId);
        DownloadManager.DownloadStateListener updateBookStateListener = new DownloadManager.DownloadStateListener() {
            public void onState(final DownloadManager.StateInfo info) {
                if (info.getTaskState() == DownloadManager.TaskState.SUCCEEDED
                        || info.getTaskState() == DownloadManager.TaskState.FAILED) {
                    new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... params) {
                            EBookUtils.onCoverDownloadFinish(info.getTaskState(), bookId, uid, coverPath);
                            if (listener != null) {
                                listener.onCoverReady(info.getTaskState() == DownloadManager.TaskState.SUCCEEDED);
                            }
                            return null;
                        }
                    }.execute(new Void[0]);
                }
            }
        };
        downloadManager.downloadFile(String.valueOf(bookId), coverUrl, coverPath, updateBookStateListener);
    }

    /**
     * Resets both cover flags, then splits the shelf into batches of ten and hands each batch to
     * syncBookCompacts. For 23 records the batches are [0,10), [10,20) and [20,23). The lock
     * covers only the scheduling: the batches run later on es, concurrently if es allows it, and
     * they all share the cover flags.
     */
    public synchronized void updateBookshelfRecord(ExecutorService es) {
        this.coverChanged = false;
        this.coverDownloadPending = false;
        List<BookshelfRecord> recordList = queryBookshelfRecords();
        if (recordList != null && recordList.size() != 0) {
            int i = 0;
            int total = recordList.size();
            // Query compact book details in batches of 10 records
            while (i < total) {
                int newI = Math.min(i + 10, total);
                syncBookCompacts(recordList.subList(i, newI), es);
                i = newI;
            }
        }
    }

    /**
     * Runs one batch on es. It maps the records by bookId, requests their compacts and applies
     * each returned compact to the record with the matching id. Returned books that were not asked
     * for are ignored. If two records share a bookId, only the later one in the batch gets the
     * update.
     */
    private void syncBookCompacts(List<BookshelfRecord> list, ExecutorService es) {
        if (list != null && list.size() > 0) {
            new AsyncTask<List<BookshelfRecord>, Void, Void>() {
                protected Void doInBackground(List<BookshelfRecord>... params) {
                    Map<Long, BookshelfRecord> bookShelfRecords = new HashMap(params[0].size());
                    for (BookshelfRecord record : params[0]) {
                        bookShelfRecords.put(Long.valueOf(record.bookId), record);
                    }
                    // HashMap key order, so the ids are sent in no particular order; the response
                    // is matched by id, not by position.
                    Long[] ids = new Long[bookShelfRecords.keySet().size()];
                    bookShelfRecords.keySet().toArray(ids);
                    ServerApi.BookCompact.BookCompactValues bcv = BookShelfManager.this.getBookCompactDetail(ids);
                    if (bcv != null) {
                        for (ServerApi.BookCompact bc : bcv.books) {
                            BookshelfRecord record = bookShelfRecords.get(Long.valueOf(bc.id));
                            if (record != null) {
                                BookShelfManager.this.applyBookCompact(bc, record);
                            }
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(es, new List[]{list});
        }
    }

    /**
     * Passes all arguments unchanged to BookReadingManager and returns its record.
     */
    public BookshelfRecord saveToBookshelf(long bookId, int fromType, boolean shouldReportBookshelf,
            int newestChapter) {
        return this.bookReadingManager.saveToBookshelf(bookId, fromType, shouldReportBookshelf, newestChapter);
    }

    /**
     * Only records never read (readProgress 0) with fromType 0 change: their favorTime becomes
     * currentTime, they are taken off the shelf (onShelf 0) and saved. All other records are left
     * alone.
     */
    private void resetLocalFavorTime(BookshelfRecord record, long currentTime) {
        if (record.readProgress == 0.0f && record.fromType == 0) {
            record.favorTime = currentTime;
            record.onShelf = 0;
            record.save();
        }
    }

    /**
     * Pulls the cloud shelf in a background AsyncTask and merges it into the local table. When the
     * cloud shelf is empty, recommendations exist and the user has no local books, the
     * recommendations are saved instead. onPostExecute then runs the follow-up steps once
     * doInBackground returns, whether or not the request succeeded.
     */
    public void pullBookshelfInfos(final BaseActivity activity, final int syncMode, final boolean isForcePull,
            final boolean isMzLoginFirst) {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                new HttpRequestHelper<HttpResult<ServerApi.SyncShelfBooks.Value>>(ServerApi.SyncShelfBooks.METHOD, true) {
                    @Override
                    public void getParams(RequestParams params) {
                    }

                    @Override
                    public String getUrl() {
                        return ServerApi.SyncShelfBooks.getUrl();
                    }

                    @Override
                    public AsyncHttpClient getAsyncHttpClient() {
                        return BookShelfManager.this.httpClientManager.getUserSyncClient();
                    }

                    @Override
                    public void onSuccess(int statusCode, HttpResult<ServerApi.SyncShelfBooks.Value> resultValue) {
                        handleSuccess(statusCode, resultValue);
                    }

                    @Override
                    public void onFailure(final int statusCode, final HttpResult<ServerApi.SyncShelfBooks.Value> resultValue,
                                          final Throwable error) {
                        handleFailure(statusCode, resultValue, error);
                    }

                    public void handleSuccess(int statusCode, HttpResult<ServerApi.SyncShelfBooks.Value> resultValue) {
                        if (resultValue != null && resultValue.value != null
                                && resultValue.value.books != null) {
                            // The first-load flag is written only when isMzLoginFirst is false,
                            // using commit so it is on disk before the merge continues.
                            if (!isMzLoginFirst) {
                                activity.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE)
                                        .edit()
                                        .putBoolean("is_first_Load_network_data", true)
                                        .commit();
                            }
                            ServerApi.SyncShelfBooks.Value value = resultValue.value;
                            List<Long> bookIdList = new ArrayList();
                            boolean isAddRecommandBook = false;
                            // Recommendation mode: the cloud shelf is empty and the server sent
                            // recommended books.
                            if (EBookUtils.isListEmpty(value.books) && !EBookUtils.isListEmpty(value.recommendBooks)) {
                                isAddRecommandBook = true;
                            }
                            for (int i = 0; i < value.books.size(); i++) {
                                bookIdList.add(Long.valueOf(value.books.get(i).id));
                            }
                            // Signed-out books move to the current uid before the user's books are
                            // loaded, so they take part in the merge below. In recommendation mode
                            // every on-shelf signed-out book moves; otherwise untouched ones
                            // (fromType 0, no progress) stay with the default user.
                            BookShelfManager.this.updateNotLoginAddedBooks(!isAddRecommandBook);
                            List<BookshelfRecord> allUserMZBook = BookshelfRecord.loadUserAllMZBook(BookShelfManager.this.authorityManager.getUid());
                            // The merge path runs unless the user has no local books and
                            // recommendation mode is on; only in that case are the recommendations
                            // saved below.
                            if (!EBookUtils.isListEmpty(allUserMZBook) || !isAddRecommandBook) {
                                List<Long> updateBookIds = new ArrayList();
                                if (allUserMZBook != null && allUserMZBook.size() > 0) {
                                    // lastOperateTime is in seconds; multiplying by 1000L makes it
                                    // comparable with millisecond favor times, so 1,600,000,000
                                    // becomes 1,600,000,000,000.
                                    long favorTime = value.lastOperateTime * 1000L;
                                    for (BookshelfRecord record : allUserMZBook) {
                                        // For local books missing from the cloud list: when not
                                        // forcing, a book that has fromType other than 0 or some
                                        // progress, and whose favorTime is not after the cloud's
                                        // last operation, is taken off the shelf and stamped with
                                        // the cloud time.
                                        if (!(record == null || bookIdList.contains(Long.valueOf(record.bookId)))) {
                                            if (!isForcePull && record.favorTime <= favorTime
                                                    && (record.fromType != 0 || record.readProgress != 0.0f)) {
                                                record.favorTime = favorTime;
                                                record.onShelf = 0;
                                                record.save();
                                            }
                                            // Untouched books absent from the cloud are also taken
                                            // off the shelf through resetLocalFavorTime. This is
                                            // skipped in recommendation mode, and also when a
                                            // non-forced pull has isMzLoginFirst set.
                                            if (!isAddRecommandBook && (isForcePull || !isMzLoginFirst)) {
                                                BookShelfManager.this.resetLocalFavorTime(record, favorTime);
                                            }
                                        }
                                        // Books that are in the cloud but were taken off locally
                                        // after the cloud's last operation (favorTime greater than
                                        // the cloud time and onShelf 0) go into updateBookIds. The
                                        // loop below then keeps the local removal and does not
                                        // merge the cloud entry.
                                        if (!(record == null || favorTime >= record.favorTime
                                                || !bookIdList.contains(Long.valueOf(record.bookId)))) {
                                            if (record.onShelf == 0) {
                                                updateBookIds.add(Long.valueOf(record.bookId));
                                            }
                                        }
                                    }
                                }
                                // Reading records still owned by the default user are given the
                                // current uid before the cloud entries are merged.
                                BookShelfManager.this.updateUnloginReadingProgress();
                                LogUtils.i("正在同步从云端下拉的" + value.books.size() + "条记录");
                                for (int i = 0; i < value.books.size(); i++) {
                                    ServerApi.SyncShelfBooks.ShelfBook shelfBook = value.books.get(i);
                                    // A cloud book is skipped when it is null, when its tip asks
                                    // for a newer app version code than this one, or when its
                                    // local removal is newer.
                                    if (shelfBook != null && (shelfBook.tip == null
                                            || shelfBook.tip.min_version_code <= EBookUtils.getApplicaVersionCode(activity))
                                            && !updateBookIds.contains(shelfBook.id)) {
                                        // mergeCloudShelfBook returns null when the local record
                                        // is at least as new, so the reading-record and cover
                                        // steps run only for entries that were actually written.
                                        BookshelfRecord records = BookShelfManager.this.mergeCloudShelfBook(activity, shelfBook,
                                                BookshelfRecord.loadUserMZBook(shelfBook.id,
                                                        BookShelfManager.this.authorityManager.getUid()));
                                        if (isForcePull && records != null) {
                                            BookshelfFragment.saveReadingRecord(shelfBook, records);
                                        }
                                        // A merged record with an empty local image path gets its
                                        // cover downloaded, with no listener.
                                        if (records != null && TextUtils.isEmpty(records.image)) {
                                            BookShelfManager.downloadBookCover(BookShelfManager.this.downloadManager,
                                                    BookShelfManager.this.authorityManager.getUid(),
                                                    shelfBook.id, shelfBook.image, null);
                                        }
                                    }
                                }
                                // Returning here skips the recommendation branch; onPostExecute
                                // still runs.
                                return;
                            }
                            // Recommendations are saved from last to first, and each index is
                            // passed to both the stats call and cacheAndSaveToBookShelf.
                            for (int i = resultValue.value.recommendBooks.size() - 1; i >= 0; i--) {
                                ServerApi.BookDetail.Value bookDetail = resultValue.value.recommendBooks.get(i);
                                StatsUtils.addRecommandBook(i, bookDetail.id);
                                BookshelfRecord record = BookshelfFragment.cacheAndSaveToBookShelf(activity,
                                        bookDetail, false, false, i);
                                if (record != null) {
                                    BookshelfFragment.saveReadingRecord(bookDetail, record);
                                }
                            }
                        }
                    }

                    public void handleFailure(int statusCode, HttpResult<ServerApi.SyncShelfBooks.Value> resultValue,
                                              Throwable error) {
                        Log.e(BookShelfManager.TAG, "pullBookshelfInfos onFailure", error);
                    }
                }.doRequest();
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                onSyncFinished(aVoid);
            }

            // Runs on the main thread after the pull task. uploadBookshelfInfos runs only for
            // syncMode 1, so other modes pull without pushing the local shelf back.
            protected void onSyncFinished(Void aVoid) {
                BookShelfManager.this.saveBookCatalogAndContentToDb(activity);
                BookShelfManager.this.bookReadingManager.recordReading();
                if (syncMode == 1) {
                    BookShelfManager.this.uploadBookshelfInfos(activity);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * When signed in, gives the current uid to every reading record whose new_book_id is on the
     * shelf outside book_type 3 and whose uid is the default user id or NULL. The conflict
     * argument 5 is SQLiteDatabase's CONFLICT_REPLACE value. Nothing happens when not signed in.
     */
    public void updateUnloginReadingProgress() {
        DatabaseWrapper databaseWrapper = FlowManager.getWritableDatabase(EBookDatabase.class);
        if (this.authorityManager.isFlymeAuthenticated()) {
            String uid = this.authorityManager.getUid();
            ContentValues cv = new ContentValues();
            cv.put(ReadingRecord_Table.uid.getNameAlias().getNameAsKey(), uid);
            // The row count the update returns is only logged. The WHERE clause inserts the
            // default user id constant as literal text and uses no bind arguments.
            Log.d(TAG, "updateMZBookUid Succeed with result: " + databaseWrapper.updateWithOnConflict("reading_record", cv, "(new_book_id IN (SELECT book_id FROM bookshelf_record WHERE (book_type != 3)) AND (uid = " + AuthorityManager.DEFAULT_USER_ID_STR + " OR uid IS NULL))", null, 5) + " uid: " + uid);
        }
    }

    /**
     * Builds the upload list from shelf records that are on the shelf, outside book_type 3, owned
     * by the default or current uid, and either have fromType other than 0 or some reading
     * progress. shelf_has_un_update is committed as true before the request and cleared only when
     * the server answers result 1.
     */
    public void uploadBookshelfInfos(BaseActivity curActivity) {
        List<BookshelfRecord> records = BookshelfRecord.loadAllBook();
        List<ServerApi.ShelfBook> uploadList = new ArrayList();
        for (int i = 0; i < records.size(); i++) {
            BookshelfRecord record = records.get(i);
            // record.uid must be non-null here, since equals is called on it.
            if (record != null && record.bookType != 3 && record.onShelf == 1 && (record.uid.equals(AuthorityManager.DEFAULT_USER_ID_STR) || record.uid.equals(this.authorityManager.getUid()))) {
                if (record.fromType != 0 || record.readProgress > 0.0f) {
                    ServerApi.ShelfBook ub = new ServerApi.ShelfBook();
                    ub.id = record.bookId;
                    ub.name = record.bookName;
                    ub.image = record.imageOnline;
                    if (!TextUtils.isEmpty(record.entryType)) {
                        ub.entryType = record.entryType;
                    }
                    if (record.entryId != 0) {
                        ub.entryId = record.entryId;
                    }
                    if (!TextUtils.isEmpty(record.entryName)) {
                        ub.entryName = record.entryName;
                    }
                    // favorTime in milliseconds becomes whole seconds in an int: 1,650,000,123,456
                    // ms becomes 1,650,000,123.
                    ub.shelfOperateTime = (int) (record.favorTime / 1000);
                    uploadList.add(ub);
                }
            }
        }
        if (uploadList != null && uploadList.size() != 0) {
            final String json = EBookUtils.getUnderscoreGson().toJson(uploadList);
            // More than three uploaded books, for example four, triggers the local favor-time
            // reset after the upload task.
            final boolean isFavorLogin = uploadList.size() > 3;
            if (this.sharedPreferences == null) {
                this.sharedPreferences = this.context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
            }
            // commit writes synchronously, so the pending flag is on disk before the request is
            // sent.
            this.sharedPreferences.edit().putBoolean("shelf_has_un_update", true).commit();
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... params) {
                    new HttpRequestHelper<HttpResult<ServerApi.UpLoadShelfBooks.Value>>(ServerApi.UpLoadShelfBooks.METHOD, true) {
                        @Override
                        public void getParams(RequestParams params) {
                            params.put("books", json);
                        }

                        @Override
                        public String getUrl() {
                            return ServerApi.UpLoadShelfBooks.getUrl();
                        }

                        @Override
                        public AsyncHttpClient getAsyncHttpClient() {
                            return BookShelfManager.this.httpClientManager.getUserSyncClient();
                        }

                        @Override
                        public void onSuccess(int statusCode, HttpResult<ServerApi.UpLoadShelfBooks.Value> resultValue) {
                            handleUploadResult(statusCode, resultValue);
                        }

                        @Override
                        public void onFailure(int statusCode, HttpResult<ServerApi.UpLoadShelfBooks.Value> resultValue, Throwable error) {
                            handleUploadFailure(statusCode, resultValue, error);
                        }

                        public void handleUploadResult(int statusCode, HttpResult<ServerApi.UpLoadShelfBooks.Value> resultValue) {
                            if (resultValue != null && resultValue.value != null && resultValue.value.result == 1) {
                                if (BookShelfManager.this.sharedPreferences == null) {
                                    BookShelfManager.this.sharedPreferences = BookShelfManager.this.context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
                                }
                                BookShelfManager.this.sharedPreferences.edit()
                                        .putBoolean("shelf_has_un_update", false).commit();
                                // Runs only after a result of 1, once the pending flag has been
                                // cleared.
                                BookshelfRecord.delBadBook();
                            }
                        }

                        // A failure leaves shelf_has_un_update true, so the pending state
                        // survives.
                        public void handleUploadFailure(int statusCode, HttpResult<ServerApi.UpLoadShelfBooks.Value> resultValue, Throwable error) {
                        }
                    }.doRequest();
                    return null;
                }

                protected void onPostExecute(Void aVoid) {
                    onUploadFinished(aVoid);
                }

                // Runs on the main thread after doInBackground, whatever the upload outcome. With
                // isFavorLogin set, it takes untouched books off the shelf through
                // resetLocalFavorTime, stamped with the current time.
                protected void onUploadFinished(Void aVoid) {
                    if (isFavorLogin) {
                        List<BookshelfRecord> allUserMZBook = BookshelfRecord.loadUserAllMZBook(BookShelfManager.this.authorityManager.getUid());
                        if (allUserMZBook != null) {
                            long favorTime = EBookUtils.getCurrentTime(BookShelfManager.this.context);
                            for (BookshelfRecord record : allUserMZBook) {
                                BookShelfManager.this.resetLocalFavorTime(record, favorTime);
                            }
                        }
                    }
                }
            }.execute(new Void[0]);
        }
    }

    /**
     * Passes the string unchanged to BookReadingManager; nothing here touches the pending flag.
     */
    public void uploadBookshelfAdd(final String books) {
        this.bookReadingManager.uploadBookshelfAdd(books);
    }

    /**
     * Sends a deletion list from a background task, passing books unchanged as the request's books
     * parameter. Success with result 1 clears shelf_has_un_update; a failure leaves it set.
     */
    public void uploadBookshelfDel(final String books) {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                new HttpRequestHelper<HttpResult<ServerApi.ShelfDelBook.Value>>(ServerApi.ShelfDelBook.METHOD, true) {
                    @Override
                    public void getParams(RequestParams params) {
                        params.put("books", books);
                    }

                    @Override
                    public String getUrl() {
                        return ServerApi.ShelfDelBook.getUrl();
                    }

                    @Override
                    public AsyncHttpClient getAsyncHttpClient() {
                        return BookShelfManager.this.httpClientManager.getUserSyncClient();
                    }

                    @Override
                    public void onSuccess(int statusCode, HttpResult<ServerApi.ShelfDelBook.Value> resultValue) {
                        handleDelResult(statusCode, resultValue);
                    }

                    @Override
                    public void onFailure(int statusCode, HttpResult<ServerApi.ShelfDelBook.Value> resultValue, Throwable error) {
                        handleDelFailure(statusCode, resultValue, error);
                    }

                    public void handleDelResult(int statusCode, HttpResult<ServerApi.ShelfDelBook.Value> resultValue) {
                        // Reads preferences through context instead of the cached field, so it
                        // works even if the field was never opened; a null context skips the
                        // clear.
                        if (BookShelfManager.this.context != null && resultValue != null && resultValue.value != null && resultValue.value.result == 1) {
                            BookShelfManager.this.context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE).edit().putBoolean("shelf_has_un_update", false).commit();
                        }
                    }

                    public void handleDelFailure(int statusCode, HttpResult<ServerApi.ShelfDelBook.Value> resultValue, Throwable error) {
                    }
                }.doRequest();
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                onDelFinished(aVoid);
            }

            protected void onDelFinished(Void aVoid) {
            }
        }.execute(new Void[0]);
    }

    /**
     * Merges one cloud entry into the user's local record and returns the saved record. It returns
     * null when the inputs are null or the local favorTime is at least the cloud time. Example:
     * shelfOperateTime 1,650,000,000 s becomes 1,650,000,000,000 ms, so a local favorTime of
     * 1,650,000,000,500 wins and the entry is skipped.
     */
    private BookshelfRecord mergeCloudShelfBook(BaseActivity curActivity, ServerApi.SyncShelfBooks.ShelfBook shelfBook, BookshelfRecord bookshelfRecord) {
        if (curActivity == null || shelfBook == null) {
            BookshelfRecord record;
            LogUtils.e("book is null");
            record = null;
            return record;
        }
        long cloudFavorTime = shelfBook.shelfOperateTime * 1000L;
        if (bookshelfRecord != null && bookshelfRecord.favorTime >= cloudFavorTime) {
            LogUtils.d("云端下拉记录比本地记录旧" + (shelfBook.name != null ? shelfBook.name : Long.valueOf(shelfBook.id)) + ",跳过...");
            return null;
        }
        LogUtils.d("正在同步云端记录:" + (shelfBook.name != null ? shelfBook.name : Long.valueOf(shelfBook.id)));
        if (bookshelfRecord == null) {
            bookshelfRecord = new BookshelfRecord();
        } else if (bookshelfRecord.onShelf == 0) {
            bookshelfRecord.init();
        }
        bookshelfRecord.bookId = shelfBook.id;
        bookshelfRecord.serialCount = shelfBook.catalogTotal;
        bookshelfRecord.bookType = shelfBook.endStatus;
        bookshelfRecord.imageOnline = shelfBook.image;
        bookshelfRecord.updateTime = shelfBook.time;
        // reportStatus 0 keeps the merged record out of getNeedReportReadingProgressRecords.
        // fromType 1 keeps it out of the untouched case in resetLocalFavorTime and lets it pass
        // the upload filter.
        bookshelfRecord.reportStatus = 0;
        bookshelfRecord.fromType = 1;
        if (!TextUtils.isEmpty(shelfBook.entryType)) {
            bookshelfRecord.entryType = shelfBook.entryType;
        }
        if (shelfBook.entryId != 0) {
            bookshelfRecord.entryId = shelfBook.entryId;
        }
        if (!TextUtils.isEmpty(shelfBook.entryName)) {
            bookshelfRecord.entryName = shelfBook.entryName;
        }
        bookshelfRecord.cpId = shelfBook.cp_id;
        bookshelfRecord.cpBookId = shelfBook.cpBookId;
        // Always true for an existing record that got this far. For a new or reinitialised record
        // it depends on the favorTime that the constructor or init() leaves.
        if (bookshelfRecord.favorTime <= cloudFavorTime) {
            bookshelfRecord.favorTime = cloudFavorTime;
            bookshelfRecord.onShelf = 1;
        }
        // The record is assigned to the current uid even when it was loaded for that uid already.
        bookshelfRecord.uid = this.authorityManager.getUid();
        bookshelfRecord.bookName = shelfBook.name;
        bookshelfRecord.save();
        return bookshelfRecord;
    }

    /**
     * Forces a catalog update for the book. Only for cpId 3, and only when the network type is not
     * mobile, it asks the download manager to check and show its download dialog; the supplied
     * Runnable finishes the activity.
     */
    public static void downloadBookInBackground(final BaseActivity activity, DangDangBookDownloadManager downloadManager, BookshelfRecord record) {
        BookCatalogManager.getInstance().forceUpdate("" + record.bookId);
        if (record.cpId == 3 && activity.getNetworkManager().getNetworkType() != NetworkManager.NetworkType.MOBILE) {
            downloadManager.checkAndShowDialogForDownload(activity, activity.getAuthorityManager(), record.bookId, record.cpBookId, activity.getNetworkManager().getNetworkType(), null, new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Loads every book of the activity's current user, drops book_type 3 and runs
     * downloadBookInBackground for each one in a single background task. An exception from any
     * book ends the loop silently, so the books after it are not handled in that pass.
     */
    public void saveBookCatalogAndContentToDb(final BaseActivity activity) {
        if (activity != null) {
            List<BookshelfRecord> tempList = BookshelfRecord.loadUserAllBook(activity.getAuthorityManager().getUid());
            final List<BookshelfRecord> booksToDownload = new ArrayList();
            for (int i = 0; i < tempList.size(); i++) {
                if (!(tempList.get(i).bookType == 3)) {
                    booksToDownload.add(tempList.get(i));
                }
            }
            if (booksToDownload != null && booksToDownload.size() > 0) {
                new AsyncTask<Integer, Void, Void>() {
                    protected Void doInBackground(Integer... integers) {
                        int i = 0;
                        try {
                            while (i < booksToDownload.size()) {
                                BookShelfManager.downloadBookInBackground(activity, BookShelfManager.this.dangDangBookDownloadManager, booksToDownload.get(i));
                                i++;
                            }
                        } catch (Exception e) {
                        }
                        return null;
                    }
                }.execute(new Integer[0]);
            }
        }
    }

    /**
     * Moves books added while signed out to the signed-in uid, and does nothing when the current
     * uid is the default user id. Each moved book replaces any record the signed-in user already
     * has for the same book. It also gets reportStatus 1, so getNeedReportReadingProgressRecords
     * picks it up.
     */
    public void updateNotLoginAddedBooks(boolean isForceUpdate) {
        if (this.authorityManager != null) {
            String loginedUid = this.authorityManager.getUid();
            if (!AuthorityManager.DEFAULT_USER_ID_STR.equals(loginedUid)) {
                List<BookshelfRecord> notLoginUserBooks = BookshelfRecord.loadUserAllMZBook(AuthorityManager.DEFAULT_USER_ID_STR);
                for (BookshelfRecord record : notLoginUserBooks) {
                    // Off-shelf books (onShelf 0) never move. With isForceUpdate true, a book
                    // outside book_type 3 with fromType 0 and no progress also stays: bookType 1,
                    // fromType 0, readProgress 0 is skipped, while the same book with readProgress
                    // 0.1 moves.
                    if ((!isForceUpdate || !(record.bookType != 3 && record.fromType == 0 && record.readProgress <= 0.0f)) && record.onShelf != 0) {
                        BookshelfRecord loginedUserBook = BookshelfRecord.loadUserMZBook(record.bookId, loginedUid);
                        if (loginedUserBook != null) {
                            // Deleting first leaves a single record for this book and uid after
                            // the move.
                            loginedUserBook.delete();
                        }
                        record.uid = loginedUid;
                        record.reportStatus = 1;
                        record.save();
                    }
                }
            }
        }
    }

    /**
     * Alternates a cover between two file names in the cover directory, creating the directory if
     * needed. If bookId(0).jpg has content, it is deleted and the bookId(1).jpg path is returned;
     * otherwise bookId(1).jpg is deleted and the bookId(0).jpg path is returned. For bookId 42
     * with a non-empty 42(0).jpg, the result ends in 42(1).jpg.
     */
    public static String getCoverFilePathAndDeleteOldFile(long bookId) {
        File dir = new File(Abase.getCoverPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File oldFile = new File(dir + "/" + bookId + "(0).jpg");
        File oldFile2 = new File(dir + "/" + bookId + "(1).jpg");
        // length() is 0 for a missing file, so a missing (0) file falls through to the else
        // branch.
        if (oldFile.length() > 0) {
            oldFile.delete();
            oldFile = new File(dir, bookId + "(1).jpg");
        } else {
            oldFile2.delete();
            oldFile = new File(dir, bookId + "(0).jpg");
        }
        return oldFile.getAbsolutePath();
    }
}
