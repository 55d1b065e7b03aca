/*
 * Keeps a user's book notes and highlights in the local DBFlow table in step with the server. User
 * edits are pushed up, and a per-book sync compares local rows with the server's id and
 * update-time list to decide what to upload, download, delete or add. Work runs as AsyncTasks on
 * two single-thread executors, so tasks on one executor run one after another in submission order.
 * Each sync step hands its result to the next through EventHandler messages, whose cases queue the
 * follow-up task, and finished changes are announced with a sticky BookNoteChangedEvent. A row
 * with status 1 is a deletion still to be reported, and noteId 0 means the server has not yet
 * assigned an id.
 */
package com.meizu.media.ebook.model;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.data.BookThoughtData_Table;
import com.meizu.media.ebook.data.EBookDatabase;
import com.meizu.media.ebook.event.AddNoteFinishEvent;
import com.meizu.media.ebook.event.BookNoteChangedEvent;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Injected as a singleton, so both executors and the handler are shared by every caller. Public
 * entry points never make network requests on the caller's thread; they queue them on the
 * executors.
 */
@Singleton
public class BookNoteManager {

    /**
     * Supplies the user-authenticated HTTP client that every request helper in this class returns
     * from getAsyncHttpClient.
     */
    @Inject
    HttpClientManager httpClientManager;

    /**
     * Every queuing method except onUserLogin checks isFlymeAuthenticated first. It also supplies
     * the uid that local rows are filtered by and stamped with.
     */
    @Inject
    AuthorityManager authorityManager;

    /**
     * Single worker for the per-book sync chain: list load, upload, download and saving downloaded
     * notes. Because it has one thread, these steps never overlap each other.
     */
    private ExecutorService syncExecutor;
    /**
     * Separate single worker for new-note adds and the login migration, so these can run at the
     * same time as a sync step on syncExecutor.
     */
    private ExecutorService noteExecutor;

    /**
     * Receives the step results that sync callbacks post and turns each one into the next queued
     * task.
     */
    EventHandler handler;

    @Inject
    public BookNoteManager() {
        syncExecutor = Executors.newSingleThreadExecutor();
        noteExecutor = Executors.newSingleThreadExecutor();

        // Created with no Looper argument, so it binds to the looper of the thread that constructs
        // this manager, and handleMessage runs on that thread.
        handler = new EventHandler();
    }

    /**
     * Queues a server add for a thought that has no noteId yet. notifyOnFinish makes
     * AddNewNoteTask post an AddNoteFinishEvent; user edits request it and sync-driven adds do
     * not.
     */
    public void addNewNote(BookThoughtData thought, boolean notifyOnFinish) {
        // Thoughts on local books are never sent to the server.
        if (thought.isLocalBookThought()) {
            LogUtils.i("本地记录无需上报");
            return;
        }

        // When the user is not signed in, nothing is queued. The row keeps noteId 0, which
        // LoadBookNoteListTask treats as an add the next time it loads that row.
        if (authorityManager.isFlymeAuthenticated()) {
            new AddNewNoteTask(notifyOnFinish).executeOnExecutor(noteExecutor, thought);
        }
    }

    /**
     * Called only from the handler, with the ids the list sync found newer on the server or
     * missing locally. An empty list queues nothing.
     */
    private void downloadNotes(List<Long> noteIds, long bookId) {
        if (authorityManager.isFlymeAuthenticated() && noteIds.size() > 0) {
            new DownloadBookNotesTask(bookId).executeOnExecutor(syncExecutor, noteIds);
        }
    }

    /**
     * Receives full notes fetched by DownloadBookNotesTask and queues their save on syncExecutor,
     * behind any sync step already waiting there.
     */
    private void syncLocalNotes(List<ServerApi.ServerBookNote> serverNotes) {
        if (authorityManager.isFlymeAuthenticated() && serverNotes.size() > 0) {
            new SyncLocalNotesTask().executeOnExecutor(syncExecutor, serverNotes);
        }
    }

    /**
     * Overwrites each field it sets from the server copy. createTime is multiplied by 1000 (1500
     * becomes 1500000), while updateTime is copied unchanged, so lastUpdateTime stays directly
     * comparable with the update times in the server's note list. isOnline is always set to 1, and
     * status takes the server's isDeleted value.
     */
    private void copyServerNoteToData(BookThoughtData thought, ServerApi.ServerBookNote serverNote) {
        thought.uid = serverNote.uid;
        thought.bookId = serverNote.bookId;
        thought.chapterId = serverNote.chapterId;
        thought.startParagraph = serverNote.startParagraph;
        thought.startElement = serverNote.startElement;
        thought.startChar = serverNote.startChar;
        thought.endParagraph = serverNote.endParagraph;
        thought.endElement = serverNote.endElement;
        thought.endChar = serverNote.endChar;
        thought.originalText = serverNote.originalText;
        thought.note = serverNote.content;
        thought.bookPath = serverNote.bookPath;
        thought.chapterName = serverNote.chapterName;
        thought.noteId = serverNote.id;
        thought.status = serverNote.isDeleted;
        thought.createTime = serverNote.createTime * 1000L;
        thought.lastUpdateTime = serverNote.updateTime;
        thought.fileId = serverNote.fileId;
        thought.isOnline = 1;
        thought.cpChapterId = serverNote.cpChapterId;
        thought.indexInBook = serverNote.fileIndex;
        thought.isHighlight = serverNote.isHighlight;
    }

    /**
     * Sends the given rows, deletion markers with status 1 included, in one request for bookId. An
     * empty list or a signed-out user queues nothing.
     */
    private void uploadNotes(List<BookThoughtData> thoughts, long bookId) {
        if (authorityManager.isFlymeAuthenticated() && thoughts.size() > 0) {
            new SyncServerNotesTask(bookId).executeOnExecutor(syncExecutor, thoughts);
        }
    }

    /**
     * Wraps one thought in a list so that single edits reuse the batch upload path, taking bookId
     * from the thought itself.
     */
    private void uploadNote(BookThoughtData thought) {
        List<BookThoughtData> thoughts = new ArrayList<>();
        thoughts.add(thought);
        uploadNotes(thoughts, thought.bookId);
    }

    /**
     * Handles a user deletion. The local row is removed at once when the server never had it;
     * otherwise it is kept as a status-1 marker until an upload is accepted.
     */
    public void onNoteDeleted(BookThoughtData thought) {
        // An empty note text sends the removal to StatsUtils.removeHighLight. This check runs
        // before the local-book check, so local books are counted too.
        if(TextUtils.isEmpty(thought.note)) {
            StatsUtils.removeHighLight(thought);
        }
        if (thought.isLocalBookThought()) {
            LogUtils.i("本地记录无需上报");
            thought.delete();
            return;
        }

        // A nonzero noteId means the server has this note, so the row is saved with status 1
        // instead of being deleted. SyncServerNotesTask deletes it once the server accepts the
        // upload. If the upload fails, the marker stays for the next syncBookNotes to reconcile.
        if (thought.noteId != 0) {
            LogUtils.d("删除记录:" + thought.bookId + "/" + thought.startParagraph);
            thought.status = 1;
            thought.save();
            uploadNote(thought);
        } else {
            // With noteId 0 there is nothing to report, so the row is simply deleted.
            LogUtils.i("记录未上传,无需删除");
            thought.delete();
        }

    }

    /**
     * Batch form of onNoteDeleted with the same per-item rule, followed by one upload for all
     * marked rows of bookId. This path does not call StatsUtils.removeHighLight.
     */
    public void onNotesDeleted(List<BookThoughtData> thoughts, long bookId) {
        List<BookThoughtData> changedThoughts = new ArrayList<>();
        for (BookThoughtData thought : thoughts) {
            // Example: three non-local thoughts with noteIds 0, 12 and 15 give one deleted row and
            // two status-1 rows, sent together in a single request.
            if (thought.noteId != 0 && !thought.isLocalBookThought()) {
                thought.status = 1;
                thought.save();
                changedThoughts.add(thought);
            } else {
                thought.delete();
            }
        }

        LogUtils.d("用户删除了" + (changedThoughts.size()) + "条笔记需要上报");
        uploadNotes(changedThoughts, bookId);
    }

    /**
     * Routes a user edit. A thought already on the server is re-sent through the batch upload; one
     * without a noteId is added with notifyOnFinish true.
     */
    public void onNoteUpdated(BookThoughtData thought) {
        if (thought.isLocalBookThought()) {
            LogUtils.i("本地记录无需上报");
            return;
        }

        if (thought.noteId != 0) {
            LogUtils.d("用户修改记录:" + thought.bookId + "/" + thought.startParagraph);
            uploadNote(thought);
        } else {
            LogUtils.d("用户新增记录:" + thought.bookId + "/" + thought.startParagraph);
            addNewNote(thought, true);
        }

    }

    /**
     * 同步某一本书的笔记
     * 对比本地与服务器的记录,决定哪些需要上传、下拉、删除或新增
     *
     * @param bookId 同步哪本书的笔记
     */
    public void syncBookNotes(long bookId) {
        // Only queues the list load. The rest of the chain (deletes, uploads, downloads and adds)
        // starts from that request's response callback.
        if (authorityManager.isFlymeAuthenticated()) {
            new LoadBookNoteListTask().executeOnExecutor(syncExecutor, bookId);
        } else {
            LogUtils.d("用户未登录,不同步" + bookId);
        }
    }

    /**
     * Not gated on sign-in here, because UserLoginAsyncTask checks authentication and the uid
     * itself on noteExecutor.
     */
    public void onUserLogin() {
        String uid = authorityManager.getUid();
        new UserLoginAsyncTask().executeOnExecutor(noteExecutor, uid);
    }

    /**
     * A sticky post, so a subscriber that registers later still receives the most recent
     * BookNoteChangedEvent.
     */
    private void postBookNoteChanged(long bookId) {
        EventBus.getDefault().postSticky(new BookNoteChangedEvent(bookId));
    }

    /**
     * Dispatches the four MSG_ codes to the private queuing methods, each of which re-checks
     * sign-in and skips empty lists. A message whose obj has the wrong type is dropped.
     */
    class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPLOAD_NOTES: {
                    if (msg.obj != null && msg.obj instanceof List) {
                        @SuppressWarnings("unchecked") List<BookThoughtData> thoughts = (List<BookThoughtData>) msg.obj;
                        Bundle data = msg.getData();

                        // Bundle.getLong returns 0 when BOOK_ID is absent, but
                        // LoadBookNoteListTask always sets it for this message.
                        long bookId = data.getLong(BOOK_ID);
                        uploadNotes(thoughts, bookId);
                    }
                }
                break;
                case MSG_DOWNLOAD_NOTES: {
                    if (msg.obj != null && msg.obj instanceof List) {
                        @SuppressWarnings("unchecked") List<Long> noteIds = (List<Long>) msg.obj;

                        Bundle data = msg.getData();
                        long bookId = data.getLong(BOOK_ID);

                        downloadNotes(noteIds, bookId);
                    }
                }
                break;
                // No bookId is needed here, because SyncLocalNotesTask takes it from the notes
                // themselves.
                case MSG_ADD_LOCAL_NOTES: {
                    if (msg.obj != null && msg.obj instanceof List) {
                        List<ServerApi.ServerBookNote> serverNotes = (List<ServerApi.ServerBookNote>) msg.obj;
                        syncLocalNotes(serverNotes);
                    }
                }
                break;
                case MSG_ADD_SERVER_NOTES: {
                    if (msg.obj != null && msg.obj instanceof BookThoughtData) {
                        BookThoughtData thought = (BookThoughtData) msg.obj;
                        // Sync-driven adds pass notifyOnFinish false, so no AddNoteFinishEvent is
                        // posted for them.
                        addNewNote(thought, false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Uploads one new thought and stores the server-assigned id. doInBackground returns whatever
     * doRequest returns; all local handling happens in the helper's callbacks.
     */
    class AddNewNoteTask extends AsyncTask<BookThoughtData, Void, HttpResult<ServerApi.AddNewBookNote.Value>> {
        boolean notifyOnFinish;

        public AddNewNoteTask(boolean notifyOnFinish) {
            this.notifyOnFinish = notifyOnFinish;
        }

        @Override
        protected HttpResult<ServerApi.AddNewBookNote.Value> doInBackground(BookThoughtData... params) {
            // Only the first argument is used, and addNewNote always passes exactly one thought.
            final BookThoughtData thought = params[0];

            LogUtils.i("正在新增记录到服务器:" + thought.bookId + "/" + thought.chapterName + "/" + thought.startParagraph);

            HttpRequestHelper<HttpResult<ServerApi.AddNewBookNote.Value>> request = new HttpRequestHelper<HttpResult<ServerApi.AddNewBookNote.Value>>(ServerApi.AddNewBookNote.METHOD, false) {
                @Override
                public void onFailure(int statusCode, HttpResult<ServerApi.AddNewBookNote.Value> response, Throwable throwable) {
                    handleAddFailure(statusCode, response, throwable);
                }

                @Override
                public void onSuccess(int statusCode, HttpResult<ServerApi.AddNewBookNote.Value> response) {
                    handleAddResponse(statusCode, response);
                }

                @Override
                public AsyncHttpClient getAsyncHttpClient() {
                    return httpClientManager.getUserAsyncClient();
                }

                @Override
                public String getUrl() {
                    return ServerApi.AddNewBookNote.getUrl();
                }

                @Override
                public void getParams(RequestParams params) {
                    super.getParams(params);
                    // The thought is converted to a ServerBookNote and serialised with the
                    // underscore Gson into the single "thought" form field.
                    ServerApi.ServerBookNote note = new ServerApi.ServerBookNote(thought);
                    params.put("thought", EBookUtils.getUnderscoreGson().toJson(note));
                }

                // Success path: stores the returned id and updateTime, which later syncs compare
                // against, then announces the change.
                public void handleAddResponse(int statusCode, HttpResult<ServerApi.AddNewBookNote.Value> response) {
                    super.onSuccess(statusCode, response);
                    if (response != null && response.value != null) {
                        // Setting noteId moves the row out of the noteId-0 add path of
                        // LoadBookNoteListTask and into its update-time comparison.
                        thought.noteId = response.value.id;
                        thought.lastUpdateTime = response.value.updateTime;
                        thought.save();
                        postBookNoteChanged(thought.bookId);
                        if (notifyOnFinish) {
                            EventBus.getDefault().post(new AddNoteFinishEvent(true, "", thought));
                        }
                        LogUtils.i("新增记录到服务器成功");
                        ServerApi.ServerBookNote serverBookNote = new ServerApi.ServerBookNote(thought);
                        if (authorityManager != null && serverBookNote != null) {
                            // For EPUB paths the stats use fileId as the location, and otherwise
                            // chapterId. The position is startParagraph when fileId is empty, and
                            // startElement otherwise.
                            StatsUtils.writeThoughtSuccess(serverBookNote.bookId,
                                    ReadingActivity.isEPubBook(serverBookNote.bookPath) ? serverBookNote.fileId : String.valueOf(serverBookNote.chapterId),
                                    TextUtils.isEmpty(serverBookNote.fileId) ? serverBookNote.startParagraph : serverBookNote.startElement,
                                    serverBookNote.content,
                                    response.value.id,
                                    serverBookNote.isPrivate,
                                    thought.isOnline == 1);
                        }

                    } else {
                        /* 服务器返回 120016 或 120017 时,标记status等于1 */
                        if (response != null) {
                            // Only these two codes change local state or post a failure
                            // AddNoteFinishEvent. Any other code just logs, leaving the row with
                            // noteId 0 and giving the caller no finish event.
                            switch (response.code) {
                                case 120016:
                                case 120017:
                                    thought.status = 1;
                                    thought.save();
                                    if (notifyOnFinish) {
                                        EventBus.getDefault().post(new AddNoteFinishEvent(false, response.message, thought));
                                    }
                                    break;
                            }
                        }
                        LogUtils.i("新增记录到服务器失败");
                    }
                }

                // Network or HTTP failure is only logged. The row keeps noteId 0, so a later list
                // sync queues the add again.
                public void handleAddFailure(int statusCode, HttpResult<ServerApi.AddNewBookNote.Value> response, Throwable throwable) {
                    super.onFailure(statusCode, response, throwable);
                    LogUtils.i("新增记录到服务器失败: " + throwable);
                }
            };

            return request.doRequest();
        }

    }

    /**
     * 从云端下拉数据后，新增或更新本地记录
     */
    class SyncLocalNotesTask extends AsyncTask<List<ServerApi.ServerBookNote>, Void, Void> {

        @Override
        protected Void doInBackground(List<ServerApi.ServerBookNote>... params) {
            // Only the first list is used, and syncLocalNotes always passes exactly one.
            List<ServerApi.ServerBookNote> serverNotes = params[0];

            if (serverNotes != null && serverNotes.size() != 0) {

                LogUtils.i("从服务器下拉:" + serverNotes.size() + "条记录同步到本地");

                int addCount = 0, updateCount = 0;
                /* 处理服务器数据覆盖本地数据 */
                String uid = authorityManager.getUid();
                for (ServerApi.ServerBookNote serverNote : serverNotes) {
                    // Server notes without a uid get the signed-in uid, so LoadBookNoteListTask,
                    // which filters by uid, finds them on the next sync.
                    if (serverNote.uid == null) {
                        serverNote.uid = uid;
                    }
                    // Matched by server id. An existing row has every field that
                    // copyServerNoteToData sets overwritten, local values included, because the
                    // list sync only downloads when the server copy is newer.
                    BookThoughtData thought = BookThoughtData.getBookNoteById(serverNote.id);
                    if (thought == null) {
                        thought = new BookThoughtData();

                        addCount++;
                    } else {
                        updateCount++;
                    }
                    copyServerNoteToData(thought, serverNote);
                    thought.save();
                }
                LogUtils.d("syncLocalNotes: 同步下拉" + serverNotes.size() + "条记录,新增" + addCount + "条记录,更新" + updateCount + "条记录");
                // The batch comes from one per-book download request, so only the first note's
                // bookId is announced.
                if (serverNotes.size() > 0) {
                    postBookNoteChanged(serverNotes.get(0).bookId);
                }

            } else {
                LogUtils.d("没有需要下拉的记录");
            }
            return null;
        }
    }

    /**
     * Uploads edits and deletion markers for one book and, once the server accepts them, finalises
     * them locally.
     */
    class SyncServerNotesTask extends AsyncTask<List<BookThoughtData>, Void, Void> {
        long bookId;

        public SyncServerNotesTask(long bookId) {
            this.bookId = bookId;
        }

        @Override
        protected Void doInBackground(List<BookThoughtData>... params) {
            // The transaction below works on these same objects, so the rows deleted or re-stamped
            // are exactly the ones that were sent.
            final List<BookThoughtData> thoughts = params[0];

            // Each row becomes a ServerBookNote. The whole list goes out as one JSON "thoughts"
            // field together with book_id.
            final List<ServerApi.ServerBookNote> serverNotes = new ArrayList<>();
            for (BookThoughtData thought : thoughts) {
                serverNotes.add(new ServerApi.ServerBookNote(thought));
            }

            LogUtils.d("正在同步" + serverNotes.size() + "条记录到服务器");

            HttpRequestHelper<HttpResult<ServerApi.UploadBookNotes.Value>> request = new HttpRequestHelper<HttpResult<ServerApi.UploadBookNotes.Value>>(ServerApi.UploadBookNotes.METHOD, false) {
                @Override
                public void onFailure(int statusCode, HttpResult<ServerApi.UploadBookNotes.Value> response, Throwable throwable) {
                    handleUploadFailure(statusCode, response, throwable);
                }

                @Override
                public void onSuccess(int statusCode, final HttpResult<ServerApi.UploadBookNotes.Value> responseBody) {
                    handleUploadResponse(statusCode, responseBody);
                }

                @Override
                public AsyncHttpClient getAsyncHttpClient() {
                    return httpClientManager.getUserAsyncClient();
                }

                @Override
                public String getUrl() {
                    return ServerApi.UploadBookNotes.getUrl();
                }

                @Override
                public void getParams(RequestParams params) {
                    super.getParams(params);
                    params.put("thoughts", EBookUtils.getUnderscoreGson().toJson(serverNotes));
                    params.put("book_id", String.valueOf(bookId));
                }

                public void handleUploadResponse(int statusCode, final HttpResult<ServerApi.UploadBookNotes.Value> responseBody) {
                    super.onSuccess(statusCode, responseBody);
                    // Only value.result equal to 1 counts as accepted. Otherwise the rows,
                    // status-1 markers included, stay as they are for the next sync.
                    if (responseBody.value != null && responseBody.value.result == 1) {
                        LogUtils.d("上传成功");
                        // 上传成功，删掉已删除的记录，其余记录更新时间
                        FlowManager.getDatabase(EBookDatabase.class).executeTransaction(new ITransaction() {
                            @Override
                            public void execute(DatabaseWrapper databaseWrapper) {
                                for (BookThoughtData thought : thoughts) {
                                    if (thought.status == 1) {
                                        thought.delete();
                                        continue;
                                    }
                                    // Each remaining row gets the single updateTime from the
                                    // response. For example, rows at 480 and 490 both become 500
                                    // when the server returns 500, so the next list sync sees
                                    // equal times and leaves them alone.
                                    thought.lastUpdateTime = responseBody.value.updateTime;
                                    thought.save();
                                }

                            }
                        });
                    } else {
                        LogUtils.d("上传失败");
                    }
                }

                // Only logged. The rows are unchanged and are compared again on the next
                // syncBookNotes.
                public void handleUploadFailure(int statusCode, HttpResult<ServerApi.UploadBookNotes.Value> response, Throwable throwable) {
                    super.onFailure(statusCode, response, throwable);
                    LogUtils.d("上传失败:" + throwable);
                }
            };

            request.doRequest();

            return null;
        }
    }

    /**
     * 从服务器获取笔记详情
     */
    class DownloadBookNotesTask extends AsyncTask<List<Long>, Void, List<ServerApi.ServerBookNote>> {
        /**
         * The book these ids belong to, sent as book_id alongside the id list.
         */
        long bookId;

        public DownloadBookNotesTask(long bookId) {
            this.bookId = bookId;
        }

        @Override
        protected List<ServerApi.ServerBookNote> doInBackground(List<Long>... params) {
            final List<Long> noteIds = params[0];
            // Returns before any request when there is nothing to fetch. doInBackground returns
            // null in every case, because the fetched notes travel through the handler instead.
            if (noteIds == null || noteIds.size() == 0) {
                LogUtils.d("没有记录需要下拉");
                return null;
            }

            LogUtils.d("正在下拉" + noteIds.size() + "条记录");

            HttpRequestHelper<HttpResult<ServerApi.GetBookNotes.Value>> request = new HttpRequestHelper<HttpResult<ServerApi.GetBookNotes.Value>>(ServerApi.GetBookNotes.METHOD, false) {
                @Override
                public void onFailure(int statusCode, HttpResult<ServerApi.GetBookNotes.Value> response, Throwable throwable) {
                    handleDownloadFailure(statusCode, response, throwable);
                }

                @Override
                public void onSuccess(int statusCode, HttpResult<ServerApi.GetBookNotes.Value> response) {
                    handleDownloadResponse(statusCode, response);
                }

                @Override
                public AsyncHttpClient getAsyncHttpClient() {
                    return httpClientManager.getUserAsyncClient();
                }

                @Override
                public String getUrl() {
                    return ServerApi.GetBookNotes.getUrl();
                }

                @Override
                public void getParams(RequestParams params) {
                    super.getParams(params);
                    // The ids are sent as one JSON array in the "ids" field.
                    params.put("ids", EBookUtils.getUnderscoreGson().toJson(noteIds));
                    params.put("book_id", String.valueOf(bookId));
                }

                public void handleDownloadResponse(int statusCode, HttpResult<ServerApi.GetBookNotes.Value> response) {
                    super.onSuccess(statusCode, response);
                    // A missing or empty thoughts list is treated as a failure, and nothing is
                    // queued.
                    if (response != null && response.value != null && response.value.thoughts != null && response.value.thoughts.size() > 0) {
                        // The fetched notes go back through the handler, so saving them becomes
                        // its own SyncLocalNotesTask on syncExecutor.
                        Message msg = new Message();
                        msg.what = MSG_ADD_LOCAL_NOTES;
                        msg.obj = response.value.thoughts;
                        handler.sendMessage(msg);
                        LogUtils.d("下拉" + response.value.thoughts.size() + "条记录成功");
                    } else {
                        LogUtils.d("下拉" + noteIds.size() + "条记录失败");
                    }
                }

                public void handleDownloadFailure(int statusCode, HttpResult<ServerApi.GetBookNotes.Value> response, Throwable throwable) {
                    super.onFailure(statusCode, response, throwable);
                    LogUtils.d("下拉" + noteIds.size() + "条记录失败: " + throwable);
                }
            };

            request.doRequest();

            return null;
        }
    }

    /* 从服务器载入书籍笔记列表 */
    class LoadBookNoteListTask extends AsyncTask<Long, Void, Void> {

        @Override
        protected Void doInBackground(Long... params) {
            // The single argument is the bookId passed by syncBookNotes.
            final long bookId = params[0];

            LogUtils.d("打开书籍:" + bookId + "正在下拉记录");

            final String uid = authorityManager.getUid();
            // Local side of the comparison: only this user's rows for the book, newest creation
            // time first. Rows stored under another uid are not touched by this sync.
            final List<BookThoughtData> bookThoughtList = new Select().from(BookThoughtData.class)
                    .where(BookThoughtData_Table.book_id.eq(bookId))
                    .and(BookThoughtData_Table.uid.eq(uid))
                    .orderBy(BookThoughtData_Table.create_time, false)
                    .queryList();
            // The four outcome lists are filled in the response callback and then handed off. They
            // are final so that the anonymous helper can use them.
            final List<BookThoughtData> toUploadThoughtList = new ArrayList<>();
            final List<Long> toDownloadIdList = new ArrayList<>();
            final List<BookThoughtData> toDeleteThoughtList = new ArrayList<>();
            final List<BookThoughtData> toAddThoughtList = new ArrayList<>();

            HttpRequestHelper<HttpResult<ServerApi.GetBookNoteList.Value>> bookThoughtListRequest = new HttpRequestHelper<HttpResult<ServerApi.GetBookNoteList.Value>>(ServerApi.GetBookNoteList.METHOD, false) {
                @Override
                public void onFailure(int statusCode, HttpResult<ServerApi.GetBookNoteList.Value> response, Throwable throwable) {
                    handleBookNoteListFailure(statusCode, response, throwable);
                }

                @Override
                public void onSuccess(int statusCode, HttpResult<ServerApi.GetBookNoteList.Value> response) {
                    handleBookNoteListResponse(statusCode, response);
                }

                @Override
                public AsyncHttpClient getAsyncHttpClient() {
                    return httpClientManager.getUserAsyncClient();
                }

                @Override
                public String getUrl() {
                    return ServerApi.GetBookNoteList.getUrl();
                }

                @Override
                public void getParams(RequestParams params) {
                    super.getParams(params);
                    params.put("book_id", String.valueOf(bookId));
                }

                public void handleBookNoteListResponse(int statusCode, HttpResult<ServerApi.GetBookNoteList.Value> responseBody) {
                    super.onSuccess(statusCode, responseBody);

                    // A null body, any code other than 200, or a missing value aborts the whole
                    // sync with no local changes.
                    if (responseBody == null || responseBody.code != 200 || responseBody.value == null) {
                        LogUtils.d("从服务器下拉笔记概要失败");
                        return;
                    }

                    // 1、本地没有 noteId 的记录需要新增
                    // 2、两端都有的记录比较更新时间,决定上传、下拉或删除
                    // 3、本地有但服务器没有的记录删除
                    // 4、服务器有但本地没有的记录下拉
                    Map<Long, ServerApi.GetBookNoteList.BookNoteSyncItem> serverNotes = new HashMap<>();

                    // Server items are keyed by id; if an id repeats, the last item wins.
                    for (ServerApi.GetBookNoteList.BookNoteSyncItem item : responseBody.value.thoughts) {
                        serverNotes.put(item.id, item);
                    }
                    for (BookThoughtData thought : bookThoughtList) {
                        // A row with noteId 0 was never accepted by the server, so it is queued as
                        // an add without any comparison.
                        if (thought.noteId == 0) {
                            toAddThoughtList.add(thought);
                            continue;
                        }
                        if (serverNotes.containsKey(thought.noteId)) {
                            ServerApi.GetBookNoteList.BookNoteSyncItem serverNote = serverNotes.get(thought.noteId);

                            // Deletion marker: if the server copy is not newer, the deletion is
                            // uploaded. If the server changed the note later, the local row is
                            // deleted without uploading and is not downloaded either. Example:
                            // local 100 with server 90 uploads; with server 120 it deletes
                            // locally.
                            if (thought.status == 1) {
                                if (serverNote.updateTime <= thought.lastUpdateTime) {
                                    // 上传
                                    toUploadThoughtList.add(thought);
                                } else {
                                    // 删除
                                    toDeleteThoughtList.add(thought);
                                }
                            } else {
                                // Live row: equal times mean nothing to do; otherwise the newer
                                // side wins. Example: local 100 with server 120 downloads the id,
                                // and with server 90 uploads the row.
                                if (serverNote.updateTime != thought.lastUpdateTime) {
                                    if (serverNote.updateTime > thought.lastUpdateTime) {
                                        toDownloadIdList.add(thought.noteId);
                                    } else {
                                        toUploadThoughtList.add(thought);
                                    }
                                }
                            }
                            // Removing the matched id leaves only server-only notes in the map for
                            // the download step below.
                            serverNotes.remove(thought.noteId);
                        } else {
                            // A row whose id the server no longer lists is treated as deleted on
                            // the server and is removed locally.
                            toDeleteThoughtList.add(thought);
                        }
                    }
                    // Ids still in the map exist only on the server, so they are downloaded.
                    if (serverNotes.size() > 0) {
                        for (Map.Entry<Long, ServerApi.GetBookNoteList.BookNoteSyncItem> entry : serverNotes.entrySet()) {
                            toDownloadIdList.add(entry.getValue().id);
                        }
                    }

                    LogUtils.d("同步" + uid + "/" + bookId + "记录:");
                    LogUtils.d("本地记录:" + bookThoughtList.size() + "条,服务端返回:" + responseBody.value.thoughts.size());
                    LogUtils.d("有" + toDownloadIdList.size() + "条记录需要下拉," + toUploadThoughtList.size() + "条记录需要上传," + toDeleteThoughtList.size() + "条记录需要删除,有" + toAddThoughtList.size() + "条记录需要新增");
                    // Local deletions go through DeleteNoteTask by noteId, which removes every row
                    // with those ids.
                    List<Long> deleteNoteIds = new ArrayList<>();
                    for (BookThoughtData thought : toDeleteThoughtList) {
                        deleteNoteIds.add(thought.noteId);
                    }
                    // Uses execute(), which is AsyncTask's default executor rather than
                    // syncExecutor. An empty id list makes the task do nothing.
                    new DeleteNoteTask(deleteNoteIds).execute();

                    // One Bundle carries bookId for both messages. Both messages are sent even
                    // when their lists are empty, and the handler's queuing methods drop the empty
                    // ones.
                    Bundle data = new Bundle();
                    data.putLong(BOOK_ID, bookId);
                    Message uploadMsg = new Message();
                    uploadMsg.what = MSG_UPLOAD_NOTES;
                    uploadMsg.setData(data);
                    uploadMsg.obj = toUploadThoughtList;
                    handler.sendMessage(uploadMsg);
                    Message downloadMsg = new Message();
                    downloadMsg.what = MSG_DOWNLOAD_NOTES;
                    downloadMsg.setData(data);
                    downloadMsg.obj = toDownloadIdList;
                    handler.sendMessage(downloadMsg);

                    // Each add is sent as its own message, so each becomes its own AddNewNoteTask
                    // on noteExecutor without a finish event.
                    for (BookThoughtData thought : toAddThoughtList) {
                        Message addMsg = new Message();
                        addMsg.what = MSG_ADD_SERVER_NOTES;
                        addMsg.obj = thought;
                        handler.sendMessage(addMsg);
                    }
                }

                public void handleBookNoteListFailure(int statusCode, HttpResult<ServerApi.GetBookNoteList.Value> response, Throwable throwable) {
                    super.onFailure(statusCode, response, throwable);
                    LogUtils.d("从服务器下拉笔记概要失败:" + throwable);
                }
            };
            bookThoughtListRequest.doRequest();

            return null;
        }
    }

    /**
     * Static, so it holds no reference to the manager. It deletes by note_id alone, across every
     * book and uid.
     */
    static class DeleteNoteTask extends AsyncTask<Void, Void, Void> {
        private List<Long> noteIds;

        DeleteNoteTask(List<Long> noteIds) {
            this.noteIds = noteIds;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Null or empty ids skip the query, so no empty IN clause is ever built.
            if (noteIds != null && !noteIds.isEmpty()) {
                new Delete()
                        .from(BookThoughtData.class)
                        .where(BookThoughtData_Table.note_id.in(noteIds))
                        .execute();
            }
            return null;
        }
    }

    /**
     * Message codes for EventHandler; they only need to differ from each other.
     */
    static final int MSG_UPLOAD_NOTES = 8193;
    static final int MSG_DOWNLOAD_NOTES = 8194;
    static final int MSG_ADD_LOCAL_NOTES = 8195;
    static final int MSG_ADD_SERVER_NOTES = 8196;

    /**
     * Bundle key for the bookId carried by upload and download messages.
     */
    static final String BOOK_ID = "BookId";

    /**
     * Moves notes that carry the Long.MAX_VALUE uid onto the signed-in account and queues each one
     * for a server add.
     */
    class UserLoginAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String uid = params[0];
            // Stops when the user is not signed in, or when uid is "0" or equals
            // String.valueOf(Long.MAX_VALUE), the uid value the query below selects by.
            if (!authorityManager.isFlymeAuthenticated() || uid.equals("0") || uid.equals(String.valueOf(Long.MAX_VALUE))) {
                return null;
            }

            // Selects rows whose uid is the Long.MAX_VALUE string, further limited by the
            // book_path condition exactly as written.
            List<BookThoughtData> thoughts = new Select().from(BookThoughtData.class)
                    .where(BookThoughtData_Table.uid.eq(String.valueOf(Long.MAX_VALUE)))
                    .and(BookThoughtData_Table.book_path.isNull().eq("")).queryList();
            LogUtils.i("用户登录flyme账号,共有" + thoughts.size() + "条记录需要同步到服务器");

            if (thoughts != null) {
                // Each row is re-stamped with the real uid and saved before queuing, so a later
                // per-book sync, which filters by uid, sees these rows.
                for (BookThoughtData thought : thoughts) {
                    thought.uid = uid;
                    thought.save();
                }
            }

            // Each migrated row is queued as MSG_ADD_SERVER_NOTES. addNewNote then skips
            // local-book rows and sends the rest with notifyOnFinish false.
            for (BookThoughtData thought : thoughts) {
                Message msg = new Message();
                msg.what = MSG_ADD_SERVER_NOTES;
                msg.obj = thought;
                handler.sendMessage(msg);
            }

            return null;
        }
    }
}
