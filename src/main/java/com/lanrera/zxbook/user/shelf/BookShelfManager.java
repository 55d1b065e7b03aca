/*
 * Keeps the user's bookshelf rows in a local DAO, pushes additions and deletions to the shelf
 * service, and merges the server's shelf back in. Most writes run on one single-thread scheduler.
 * The blocking entry points check the thread name and run inline when they are already on that
 * thread, because a single thread waiting on its own queue would never proceed. Online books are
 * stored with status 1 until they are uploaded, a successful upload sets status 0, and removing a
 * logged-in user's online book sets status 2 until the delete call succeeds. Listeners hear about
 * inserts, removals and in-place updates on the main thread, and receive the full list after an
 * account change or sync.
 */
package com.lanrera.zxbook.user.shelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.common.assistant.MzCardService;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.record.ReadProgressManager;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.online.OnlineBook;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.local.LocalTextChapter;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.DefaultObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadFactory;

import okhttp3.RequestBody;
import okhttp3.MediaType;

/**
 * Singleton that keeps the user's shelf records in the local DAO and mirrors them to the server.
 * Rows are keyed by uid, bookId and path. uid -1L stands for records with no logged-in user: the
 * uploads skip them and sync refuses them. Status 1 and 0 rows are shown on the shelf.
 * Status 2 rows are only waiting for their deletion to be uploaded.
 */
public class BookShelfManager implements NetworkManager.NetworkChangeListener, UserChangeListener {
    /**
     * Registered shelf observers. Because this is a set, adding the same listener twice keeps one
     * entry. The post methods iterate it on the main thread; notifyRecordsLoaded and
     * notifySyncFailed iterate it on their calling thread.
     */
    private Set<BookShelfListener> listeners = new HashSet<>();
    private BookShelfRecordDao bookShelfDao;
    /**
     * Single-thread scheduler that serializes DAO writes and upload calls. isOnSchedulerThread
     * compares against this thread name, so the two strings must stay identical. The thread is a
     * daemon, so it does not keep the process alive.
     */
    private Scheduler scheduler = new io.reactivex.internal.schedulers.SingleScheduler(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BookShelfManager-Scheduler-Thread");
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.setDaemon(true);
            return thread;
        }
    });
    private BookShelfService bookShelfService;

    /**
     * Created eagerly when the class loads, so the constructor registers with the network and user
     * managers on first access to the class.
     */
    private static final BookShelfManager INSTANCE = new BookShelfManager();

    public static BookShelfManager getInstance() {
        return INSTANCE;
    }

    private BookShelfManager() {
        initServices();
    }

    /**
     * Registers this object for connectivity and account changes and fetches the remote service
     * and the DAO. Other methods use both fields without null checks, so this must run before
     * them, which the constructor ensures.
     */
    public void initServices() {
        NetworkManager.getInstance().addNetworkChangeListener(this);
        UserManager.getInstance().addUserChangeListener(this);
        bookShelfService = ApiServiceFactory.getInstance().create(BookShelfService.class);
        bookShelfDao = AppDatabase.getInstance().getBookShelfDao();
    }

    public void addListener(BookShelfListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BookShelfListener listener) {
        listeners.remove(listener);
    }

    /**
     * Notifies listeners on the main thread. `added` is true for inserts and false when called
     * from deleteRecordsLocal. The log label is always "add".
     */
    @SuppressLint("CheckResult")
    private void postRecordsChanged(boolean added, List<BookShelfRecord> bookRecords) {
        // Listeners receive the list exactly as passed: the inserted records on add, or the
        // caller's whole request list on delete, not only the rows actually removed.
        MzCardService.startCardService(AppUtils.getContext());
        // Single.just with observeOn moves delivery to the main thread without blocking the
        // scheduler thread. Exceptions thrown by listeners land in the second consumer and are
        // only logged.
        Single.just(bookRecords)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<BookShelfRecord>>() {
                    @Override
                    public void accept(List<BookShelfRecord> bookShelfRecords) throws Exception {
                        logRecords(bookShelfRecords, "add");
                        for (BookShelfListener listener : listeners) {
                            listener.onRecordsChanged(added, bookShelfRecords);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("addRecordsSync exception : " + throwable);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void postRecordsUpdated(List<BookShelfRecord> bookRecords) {
        // Hands rows changed in place (folder, position, type) to onRecordsUpdated on the main
        // thread. An empty list is still delivered.
        MzCardService.startCardService(AppUtils.getContext());
        Single.just(bookRecords)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<BookShelfRecord>>() {
                    @Override
                    public void accept(List<BookShelfRecord> bookShelfRecords) throws Exception {
                        for (BookShelfListener listener : listeners) {
                            listener.onRecordsUpdated(bookRecords);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("BookShelfManager", "updateRecordSync exception : " + throwable);
                    }
                });
    }

    /**
     * Called on the main thread from onUserChanged with the complete shelf list, either after sync
     * or from the local fallback.
     */
    private void notifyRecordsLoaded(List<BookShelfRecord> records) {
        MzCardService.startCardService(AppUtils.getContext());
        for (BookShelfListener listener : listeners) {
            listener.onRecordsLoaded(records);
        }
    }

    private void notifySyncFailed() {
        for (BookShelfListener listener : listeners) {
            listener.onSyncFailed();
        }
    }

    /**
     * Puts bookRecord into the folder of an existing shown row with the same uid, bookId and path,
     * then refreshes that row. refreshRecords only updates rows that are already stored, so a book
     * with no matching row is neither inserted nor reported.
     */
    public void addRecordWithFolder(BookShelfRecord bookRecord, long uid, final boolean notifyAssistant) {
        Single.just(true)
                .subscribeOn(scheduler)
                .map(new io.reactivex.functions.Function<Boolean, BookShelfRecord>() {
                    @Override
                    public BookShelfRecord apply(Boolean dummy) throws Exception {
                        // Only status 0 and 1 rows count, so a row waiting for deletion (status 2)
                        // does not supply its folder.
                        List<BookShelfRecord> targetList = bookShelfDao.queryByBookAndPaths(uid, bookRecord.bookId, new String[]{bookRecord.path}, new int[]{0, 1});
                        if (targetList.size() > 0) {
                            //如果书架中有这本书了，加入到对应的folder
                            bookRecord.folderName = targetList.get(0).folderName;
                        }
                        return bookRecord;
                    }
                })
                .doOnSuccess(new io.reactivex.functions.Consumer<BookShelfRecord>() {
                    @Override
                    public void accept(BookShelfRecord newRecord) throws Exception {
                        List<BookShelfRecord> list = new ArrayList<>();
                        list.add(newRecord);
                        refreshRecords(list, uid);
                        // notifyAssistant lets callers skip the progress broadcast.
                        if (notifyAssistant) {
                            sendReadProgressBroadcast(AppUtils.getApplication());
                        }
                    }
                })
                .subscribe(new DefaultObserver());
    }

    /**
     * For each record, loads its first stored shown row and sets the new folder and the caller's
     * addTime on it. Records without a stored row are dropped.
     */
    public void moveToFolder(List<BookShelfRecord> records, String folderName, long uid) {
        Single.just(true)
                .subscribeOn(scheduler)
                .map((io.reactivex.functions.Function<Boolean, List<BookShelfRecord>>) dummy -> {
                    List<BookShelfRecord> needUpdateRecords = new ArrayList<>();
                    for (BookShelfRecord newRecord : records) {
                        List<BookShelfRecord> targetList = bookShelfDao.queryByBookAndPaths(uid, newRecord.bookId, new String[]{newRecord.path}, new int[]{0, 1});
                        if (targetList.size() > 0) {
                            targetList.get(0).folderName = folderName;
                            targetList.get(0).addTime = newRecord.addTime;
                            Logger.d("BookShelfManager", "updateBookRecordFolderName : " + targetList.get(0));
                            needUpdateRecords.add(targetList.get(0));
                        }
                    }
                    return needUpdateRecords;
                })
                .doOnSuccess((io.reactivex.functions.Consumer<List<BookShelfRecord>>) list -> {
                    // The list holds the DAO rows themselves, so prepareOnlineRecord copies their
                    // own reading position back onto them. It also sets status 1 and resets
                    // updateChapters, which queues each moved book for upload.
                    refreshRecords(list, uid);
                })
                .subscribe(new DefaultObserver());
    }

    /**
     * Rewrites each record's stored rows, tells listeners about every row touched, then pushes
     * pending additions for uid. It must run on the scheduler thread because it reads and writes
     * the DAO and makes a network call.
     */
    @SuppressLint("CheckResult")
    @WorkerThread
    private void refreshRecords(List<BookShelfRecord> records, long uid) {
        List<BookShelfRecord> needRefreshList = new ArrayList<>();
        for (BookShelfRecord bookShelfRecord : records) {
            needRefreshList.addAll(prepareOnlineRecord(bookShelfRecord, uid));
        }
        postRecordsUpdated(needRefreshList);
        uploadAddedBooks(uid);
    }

    @SuppressLint("CheckResult")
    @WorkerThread
    private List<BookShelfRecord> prepareOnlineRecord(BookShelfRecord bookShelfRecord, long uid) {
        // Copies the title, latest chapter, add time, reading position and folder from
        // bookShelfRecord onto every shown row matching uid, bookId and path. It marks those rows
        // status 1 so uploadAddedBooks sends them, and sets updateChapters to 0, treating the
        // new-chapter count as seen.
        long bookId = bookShelfRecord.bookId;
        String path = bookShelfRecord.path;
        List<BookShelfRecord> targetList = bookShelfDao.queryByBookAndPaths(uid, bookId, new String[]{path}, new int[]{0, 1});
        try {
            for (BookShelfRecord record : targetList) {
                record.addTime = bookShelfRecord.addTime;
                record.bookName = bookShelfRecord.bookName;
                record.lastUpdateChapter = bookShelfRecord.lastUpdateChapter;
                record.updateChapters = 0;

                record.chapterId = bookShelfRecord.chapterId;
                record.paragraphIndex = bookShelfRecord.paragraphIndex;
                record.wordIndex = bookShelfRecord.wordIndex;
                record.charIndex = bookShelfRecord.charIndex;
                record.status = 1;
                record.folderName = bookShelfRecord.folderName; //设置item的folderName，用于更新书架数据
                // Package and local books (types 2 and 3) become online books (type 1) and lose
                // their bookmark. For example, a type 2 row for bookId 42 becomes type 1 with
                // status 1, and after a successful upload it has status 0.
                if (record.bookType == 2 || record.bookType == 3) {
                    record.bookType = 1;
                    record.bookMark = null;
                    Logger.d("BookShelfManager", "package or inner book to online bookId = " + bookId + " bookName = " + record.bookName);
                }
            }
            bookShelfDao.update(targetList);
        } catch (Exception e) {
            Logger.e("BookShelfManager", "updateRecordSync db exception : " + e);
        }
        return targetList;
    }

    /**
     * Fire-and-forget form: wraps the record in a one-element list and lets addRecordsAsync do the
     * work on the scheduler.
     */
    public void addRecordAsync(BookShelfRecord bookRecord, long uid) {
        List<BookShelfRecord> bookRecords = new ArrayList<>();
        bookRecords.add(bookRecord);
        addRecordsAsync(bookRecords, uid);
    }

    /**
     * The reader's name for addRecordAsync.
     */
    public void add(BookShelfRecord bookRecord, long uid) {
        addRecordAsync(bookRecord, uid);
    }

    /**
     * Blocking form: returns only after the insert and the following upload attempt, network call
     * included, have finished.
     */
    public void addRecordSync(BookShelfRecord bookRecord, long uid) {
        List<BookShelfRecord> bookRecords = new ArrayList<>();
        bookRecords.add(bookRecord);
        addRecords(bookRecords, uid);
    }

    /**
     * Returns false for uid -1L, empty JSON, a server error or any exception. Returns true when
     * there was nothing to send or the upload succeeded. Callers such as sync treat false
     * as fatal.
     */
    @SuppressLint("CheckResult")
    @WorkerThread
    private boolean uploadAddedBooks(long uid) {
        // Records without a logged-in user are never uploaded.
        if (uid == -1L) {
            return false;
        }
        try {
            // Online books still waiting to be sent (status 1, type 1).
            List<BookShelfRecord> onlineRecords =
                    bookShelfDao.queryByStatusAndType(uid, new int[]{1}, new int[]{1});
            // Shown package and local books (types 2 and 3) in either status. They are sent only
            // when a reading record exists for uid and bookId, looked up with an empty path.
            List<BookShelfRecord> localRecords =
                    bookShelfDao.queryByStatusAndType(uid, new int[]{0, 1}, new int[]{2, 3});
            Logger.d("BookShelfManager", "upload add books  packageRecords = "+localRecords);
            List<BookShelfRecord> hasLocalReadingDataRecords = new ArrayList<>();
            for (BookShelfRecord record : localRecords) {
                // package/本地书只有存在阅读数据时才上传
                if (ReadProgressManager.getInstance().hasReadingRecord(uid, record.bookId, "")) {
                    hasLocalReadingDataRecords.add(record);
                }
            }
            List<BookShelfRecord> records = new ArrayList<>();
            records.addAll(onlineRecords);
            records.addAll(hasLocalReadingDataRecords);
            // Having nothing pending counts as success, so sync can continue.
            if (records.isEmpty()) {
                Logger.d("BookShelfManager", "upload added books is empty");
                return true;
            }
            Logger.d("BookShelfManager", "upload added books = " + records);
            String json = JsonUtil.toJson(records);
            if (TextUtils.isEmpty(json)) {
                Logger.e("uploadReadHistory: json is empty");
                return false;
            }
            Logger.d("BookShelfManager", "upload added books json = " + json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            HttpResultBean result = bookShelfService.addOrUpdateShelfBooks(body);
            // On success every uploaded row becomes status 0 and type 1, so a package or local
            // book that was sent is treated as an online book from then on.
            if (result.isSuccess()) {
                for (BookShelfRecord record : records) {
                    record.status = 0;
                    record.bookType = 1;
                }
                bookShelfDao.update(records);
            } else {
                // A failed result becomes an exception so the catch below logs it and returns
                // false. The DAO rows keep their status and are retried on the next upload.
                throw new IllegalStateException("BookShelfService addBooks fail" + result.getMessage());
            }
        } catch (Exception e) {
            Logger.e("BookShelfManager", "uploadAddBooks error " + e);
            return false;
        }
        return true;
    }

    /**
     * Wraps one record and removes it asynchronously through removeRecords.
     */
    public void removeRecord(BookShelfRecord bookRecord, long uid) {
        List<BookShelfRecord> bookRecords = new ArrayList<>();
        bookRecords.add(bookRecord);
        removeRecords(bookRecords, uid);
    }

    /**
     * Non-blocking. Because this map runs on the scheduler thread, addRecords sees that and
     * inserts inline; DefaultObserver receives the result.
     */
    public void addRecordsAsync(final List<BookShelfRecord> bookRecords, final long uid) {
        Single.just(true)
                .map(new io.reactivex.functions.Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean dummy) throws Exception {
                        addRecords(bookRecords, uid);
                        return true;
                    }
                })
                .subscribeOn(scheduler)
                .subscribe(new DefaultObserver());
    }

    /**
     * Lets the blocking entry points tell whether they already run on the scheduler thread. A
     * blocking wait there would queue the task behind the very task that waits for it, and it
     * would never return.
     */
    private boolean isOnSchedulerThread() {
        return Thread.currentThread().getName().equals("BookShelfManager-Scheduler-Thread");
    }

    @SuppressLint("CheckResult")
    @WorkerThread
    public void addRecords(final List<BookShelfRecord> bookRecords, final long uid) {
        // Off the scheduler, the caller blocks until the insert and upload have run on the
        // scheduler thread, so calling this from the main thread stalls it for the network call.
        if (isOnSchedulerThread()) {
            insertRecords(bookRecords, uid);
        } else {
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    insertRecords(bookRecords, uid);
                    return true;
                }
            }).subscribeOn(scheduler).blockingFirst();
        }
    }

    /**
     * Inserts each record that has no shown row for its bookId and path under uid; a row waiting
     * for deletion (status 2) does not stop a re-add. Online books (type 1) start at status 1 so
     * the upload below sends them; other types start at 0. Each inserted record object has its uid
     * and addTime overwritten. The upload runs even when nothing was inserted, which also flushes
     * earlier pending rows.
     */
    private void insertRecords(List<BookShelfRecord> bookRecords, long uid) {
        List<BookShelfRecord> filteredRecords = new ArrayList<>();
        for (BookShelfRecord bookRecord : bookRecords) {
            if (!hasRecord(bookRecord.bookId, bookRecord.path, uid)) {
                if (bookRecord.bookType == 1) {
                    bookRecord.status = 1;
                } else {
                    bookRecord.status = 0;
                }
                bookRecord.uid = uid;
                bookRecord.addTime = System.currentTimeMillis();
                filteredRecords.add(bookRecord);
                bookShelfDao.insert(bookRecord);
            }
        }
        // Listeners and the broadcast fire only when at least one record was new. A batch made up
        // only of existing books produces no notification.
        if (!filteredRecords.isEmpty()) {
            postRecordsChanged(true, filteredRecords);
            sendReadProgressBroadcast(AppUtils.getApplication());
        }
        uploadAddedBooks(uid);
    }

    /**
     * Fire-and-forget removal. deleteRecords runs inline because this map already executes on the
     * scheduler thread.
     */
    public void removeRecords(final List<BookShelfRecord> bookRecords, final long uid) {
        Single.just(true)
                .map(new io.reactivex.functions.Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean dummy) throws Exception {
                        deleteRecords(bookRecords, uid);
                        return true;
                    }
                })
                .subscribeOn(scheduler)
                .subscribe(new DefaultObserver());
    }

    @SuppressLint("CheckResult")
    @WorkerThread
    public void deleteRecords(final List<BookShelfRecord> bookRecords, final long uid) {
        // Same dispatch as addRecords: inline on the scheduler thread, otherwise the caller blocks
        // until the deletion and the delete upload finish.
        if (isOnSchedulerThread()) {
            deleteRecordsLocal(bookRecords, uid);
        } else {
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    deleteRecordsLocal(bookRecords, uid);
                    return true;
                }
            }).subscribeOn(scheduler).blockingFirst();
        }
    }

    /**
     * 通知负一屏助手卡片更新阅读进度
     */
    private void sendReadProgressBroadcast(Context context) {
        // Tells an external assistant package that reading progress changed. setPackage limits
        // delivery to that one package.
        Intent intent = new Intent("com.meizu.assistant.third.action.READ_PROGRESS_CHANGED");
        intent.setPackage("com.meizu.assistant");
        // FLAG_RECEIVER_FOREGROUND | FLAG_RECEIVER_INCLUDE_BACKGROUND
        intent.addFlags(285212672);
        context.sendBroadcast(intent);
    }

    /**
     * Removes each requested record from the shelf. Cached chapter text for each record's path is
     * deleted first, whether or not the record is actually on the shelf.
     */
    private void deleteRecordsLocal(List<BookShelfRecord> bookRecords, long uid) {
        for (BookShelfRecord bookShelfRecord : bookRecords) {
            if (bookShelfRecord != null) {
                LocalTextChapter.delete(bookShelfRecord.path);
            }
        }

        for (BookShelfRecord bookShelfRecord : bookRecords) {
            // Each incoming record is given uid before it is matched against rows queried for that
            // same uid.
            bookShelfRecord.uid = uid;
        }

        // Only shown rows (status 0 or 1) can match; rows already marked 2 are left alone.
        List<BookShelfRecord> localRecords = bookShelfDao.queryByStatusAndType(uid, new int[]{0, 1}, allBookTypes());

        List<BookShelfRecord> recordToDelete = new ArrayList<>();
        boolean hasChanged = false;
        for (BookShelfRecord record : localRecords) {
            // Matching uses BookShelfRecord.equals through List.contains.
            if (bookRecords.contains(record)) {
                // Rows of types 0, 2 and 3, and rows with no user, are removed at once. A
                // logged-in user's online book is instead marked status 2 so uploadDeletedBooks
                // can tell the server before the row goes. For example, a type 1 row with uid 7
                // becomes status 2, while the same book with uid -1L is deleted.
                if (record.bookType == 0 || record.bookType == 2 || record.bookType == 3 || uid == -1L) {
                    bookShelfDao.delete(record);
                } else {
                    record.status = 2;
                    bookShelfDao.update(record);
                }
                recordToDelete.add(record);
                hasChanged = true;
            }
        }
        logRecords(recordToDelete, "delete final records");
        if (hasChanged) {
            // The saved reading position of every removed row is dropped as well.
            for (BookShelfRecord record : recordToDelete) {
                ReadingRecord readingRecord = ReadProgressManager.getInstance().getReadingRecord(record.uid, record.bookId, record.path);
                ReadProgressManager.getInstance().deleteReadingRecord(readingRecord);
            }
            postRecordsChanged(false, bookRecords);
            sendReadProgressBroadcast(AppUtils.getApplication());
        }
        // Runs even when nothing matched, so earlier status 2 rows are retried.
        uploadDeletedBooks(uid);
    }

    /**
     * Package-private debug helper that logs each record with a label.
     */
    void logRecords(List<BookShelfRecord> records, String des) {
        for (BookShelfRecord bookShelfRecord : records) {
            Logger.d("BookShelfManager", des + " record: " + bookShelfRecord);
        }
    }

    @SuppressLint("CheckResult")
    @WorkerThread
    private boolean uploadDeletedBooks(long uid) {
        // As with additions, uid -1L never reaches the server and reports false.
        if (uid == -1L) {
            return false;
        }
        try {
            // Online books marked for deletion. The service receives their book ids as strings,
            // and on success the rows are finally removed.
            List<BookShelfRecord> records = bookShelfDao.queryByStatusAndType(uid, new int[]{2}, new int[]{1});
            if (records.isEmpty()) {
                Logger.d("BookShelfManager", "upload deleted books is empty");
                return true;
            }
            List<String> bookIdList = toBookIdList(records);
            HttpResultBean result = bookShelfService.delShelfBooks(bookIdList);
            if (result.isSuccess()) {
                // Rows are removed locally only after the server accepts the delete. On failure
                // they stay at status 2 and are sent again by the next upload.
                bookShelfDao.delete(records);
            } else {
                throw new IllegalStateException("BookShelfService delBooks fail " + result.getMessage());
            }
        } catch (Exception e) {
            Logger.e("BookShelfManager", "uploadDeleteBooks error " + e.getMessage());
            return false;
        }
        return true;
    }

    @NonNull
    private List<String> toBookIdList(List<BookShelfRecord> records) {
        List<String> bookIdList = new ArrayList<>();
        for (BookShelfRecord record : records) {
            bookIdList.add(String.valueOf(record.bookId));
        }
        return bookIdList;
    }

    /**
     * Emits the shown rows (status 1 and 0) of all four types, queried on the scheduler thread.
     */
    public Observable<List<BookShelfRecord>> getRecordsObservable(final long uid) {
        return queryRecordsObservable(uid, new int[]{1, 0}, allBookTypes());
    }

    /**
     * Returns the shown rows for uid after removing equal copies from both the result and the DAO.
     * It runs on the calling thread, not on the scheduler.
     */
    public List<BookShelfRecord> getRecordsWithoutDuplicates(final long uid) {
        List<BookShelfRecord> records = queryRecords(uid, new int[]{1, 0}, allBookTypes());
        List<BookShelfRecord> duplicates = new ArrayList<>();

        final int size = records.size();
        for (int i = 0; i < size; i++) {
            BookShelfRecord record = records.get(i);
            // A record is dropped when an equal one appears later, so the last copy is kept. For
            // [A, B, A2] with A equal to A2, only index 0 is marked.
            if (hasDuplicateAfter(record, i, records)) {
                duplicates.add(record);
            }
        }

        if (!duplicates.isEmpty()) {
            bookShelfDao.delete(duplicates);
            for (BookShelfRecord duplicate : duplicates) {
                // remove deletes the first equal element, which is the marked earlier copy. With
                // three equal copies, the two removals leave only the last one.
                records.remove(duplicate);
            }
        }
        return records;
    }

    /**
     * The shelf screens' name for getRecordsWithoutDuplicates.
     */
    @WorkerThread
    public List<BookShelfRecord> getRecords(long uid) {
        return getRecordsWithoutDuplicates(uid);
    }

    /**
     * Returns a fresh array on each call, so callers cannot alter a shared type list.
     */
    private int[] allBookTypes() {
        return new int[]{0, 1, 2, 3};
    }

    /**
     * Compares record with every later element by equals, scanning the rest of the list once for
     * each index.
     */
    private boolean hasDuplicateAfter(BookShelfRecord record, int i, List<BookShelfRecord> records) {
        for (int j = i + 1; j < records.size(); j++) {
            if (record.equals(records.get(j))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the query on the scheduler thread when subscribed and emits a single list; the emitter
     * never signals completion.
     */
    private Observable<List<BookShelfRecord>> queryRecordsObservable(
            final long uid,
            final int[] statuses,
            final int[] types) {
        return Observable.create(new ObservableOnSubscribe<List<BookShelfRecord>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BookShelfRecord>> e) throws Exception {
                e.onNext(queryRecords(uid, statuses, types));
            }
        }).subscribeOn(scheduler);
    }

    /**
     * Copies the DAO result into a new ArrayList, which getRecordsWithoutDuplicates then edits in
     * place.
     */
    @NonNull
    public List<BookShelfRecord> queryRecords(long uid, int[] statuses, int[] types) {
        List<BookShelfRecord> localRecords = bookShelfDao.queryByStatusAndType(uid, statuses, types);

        List<BookShelfRecord> records = new ArrayList<>();
        records.addAll(localRecords);
        return records;
    }

    /**
     * Returns the shown rows that either have a saved reading record with the same uid, path and
     * bookId, or carry a chapterId above 0. The reading records are loaded once and scanned for
     * each row.
     */
    @WorkerThread
    public List<BookShelfRecord> getRecordsWithReadingData(long uid) {
        List<BookShelfRecord> records = queryRecords(uid, new int[]{1, 0}, allBookTypes());

        List<ReadingRecord> readingRecords = ReadProgressManager.getInstance().getReadingRecords(uid);

        List<BookShelfRecord> recordsWhichHasReadingData = new ArrayList<>();
        for (BookShelfRecord record : records) {
            if (matchesReaderBook(record, readingRecords)) {
                recordsWhichHasReadingData.add(record);
            }
        }

        return recordsWhichHasReadingData;
    }

    private boolean matchesReaderBook(BookShelfRecord record, List<ReadingRecord> readingRecords) {
        for(ReadingRecord readingRecord : readingRecords) {
            if (record.uid == readingRecord.uid && TextUtils.equals(record.path, readingRecord.path) && record.bookId == readingRecord.bookId) {
                return true;
            }
        }
        // Fallback for books without a saved reading record: a positive chapterId stored on the
        // shelf row counts as reading data, for example a row synced with chapterId 15.
        return record.chapterId > 0;
    }

    /**
     * Returns the first shown row for bookId and bookPath under uid, or null when there is none.
     */
    @WorkerThread
    public BookShelfRecord findRecord(long bookId, String bookPath, long uid) {
        List<BookShelfRecord> existRecords = bookShelfDao.queryByBookAndPaths(uid, bookId, new String[]{bookPath}, new int[]{1, 0});
        if (existRecords == null || existRecords.isEmpty()) {
            return null;
        }
        return existRecords.get(0);
    }

    @WorkerThread
    public boolean hasRecordForBook(long uid, BookModel book) {
        // Online books are looked up by their id with an empty path, local books by id 0 with
        // their path. Any other model uses 0 and an empty path.
        long bookId = book instanceof OnlineBook ? ((OnlineBook) book).getBookId() : 0;
        String bookPath = book instanceof LocalBook ? ((LocalBook) book).getPath() : "";
        return hasRecord(bookId, bookPath, uid);
    }

    /**
     * A row counts only when its status is 1 or 0, so a row waiting for deletion reads as absent.
     * insertRecords and rebindRecordsInternal both depend on this.
     */
    @WorkerThread
    public boolean hasRecord(long bookId, String bookPath, long uid) {
        List<BookShelfRecord> records = bookShelfDao.queryByBookAndPaths(
                uid, bookId, new String[]{bookPath}, new int[]{1, 0});
        return records != null && !records.isEmpty();
    }

    /**
     * 把uid为-1的记录绑定到指定用户，该用户已有的重复记录则删除
     */
    @SuppressLint("CheckResult")
    @WorkerThread
    public void rebindRecords(final long uid) {
        // Same thread dispatch as addRecords: inline on the scheduler, otherwise the caller blocks
        // until the work is done.
        if (isOnSchedulerThread()) {
            rebindRecordsInternal(uid);
        } else {
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    rebindRecordsInternal(uid);
                    return true;
                }
            }).subscribeOn(scheduler).blockingFirst();
        }
    }

    private void rebindRecordsInternal(long uid) {
        // Takes anonymous rows of statuses 1, 2 and 0. The duplicate check below only sees the
        // user's shown rows.
        List<BookShelfRecord> localRecords = bookShelfDao.queryByStatusAndType(-1L, new int[]{1, 2, 0}, allBookTypes());
        for (BookShelfRecord record : localRecords) {
            if (hasRecord(record.bookId, record.path, uid)) {
                bookShelfDao.delete(record);
            } else {
                record.uid = uid;
                bookShelfDao.update(record);
            }
        }
    }

    /**
     * Pushes pending additions, then pending deletions, then pulls the server shelf and replaces
     * the user's synced online rows with it, emitting the resulting shown list. If either upload
     * or the pull fails, the chain stops with an error before any local row is replaced.
     * Subscription starts on the scheduler thread.
     */
    public Observable<List<BookShelfRecord>> sync(final long uid) {
        return Observable.just(true)
                .flatMap(new io.reactivex.functions.Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean dummy) throws Exception {
                        if (uid == -1L) {
                            throw new IllegalStateException("syncBookShelf user not login");
                        }
                        // Additions go first so that, after a successful upload, the new books
                        // appear in the server list pulled below.
                        if (!uploadAddedBooks(uid)) {
                            throw new IllegalStateException("syncBookShelf upload added books record fail");
                        }
                        return Observable.just(true);
                    }
                })
                .flatMap(new io.reactivex.functions.Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean dummy) throws Exception {
                        if (!uploadDeletedBooks(uid)) {
                            throw new IllegalStateException("syncBookShelf upload deleted books record fail");
                        }
                        return Observable.just(true);
                    }
                })
                .flatMap(new io.reactivex.functions.Function<Boolean, ObservableSource<HttpResultBean<List<BookShelfBean>>>>() {
                    @Override
                    public ObservableSource<HttpResultBean<List<BookShelfBean>>> apply(Boolean dummy) throws Exception {
                        return bookShelfService.pullShelfBooks();
                    }
                })
                .flatMap(new io.reactivex.functions.Function<HttpResultBean<List<BookShelfBean>>, ObservableSource<List<BookShelfRecord>>>() {
                    @Override
                    public ObservableSource<List<BookShelfRecord>> apply(HttpResultBean<List<BookShelfBean>>  result) throws Exception {
                        if (result.isSuccess()) {
                            List<BookShelfRecord> listAfterMerged = new ArrayList<>();
                            // Synced online rows (status 0, type 1). All of them are deleted and
                            // replaced by the server list, and they supply the old values for the
                            // merge.
                            List<BookShelfRecord> needClearRecords = bookShelfDao.queryByStatusAndType(uid, new int[]{0}, new int[]{1});

                            for (BookShelfBean bookShelfBean : result.getValue()) {
                                BookShelfRecord record = new BookShelfRecord(
                                        bookShelfBean.bookId,
                                        uid,
                                        bookShelfBean.name,
                                        bookShelfBean.lastChapterInBookIdx,
                                        bookShelfBean.author,
                                        "",
                                        bookShelfBean.coverUrl,
                                        1,
                                        0,
                                        System.currentTimeMillis(),
                                        bookShelfBean.chapterId, bookShelfBean.paragraphIndex, bookShelfBean.wordIndex, bookShelfBean.charIndex,bookShelfBean.folderName);
                                // When the book was already synced, local values fill the gaps the
                                // server leaves.
                                BookShelfRecord exist = findLocalRecord(needClearRecords, record.bookId);
                                if (exist != null) {
                                    // The difference becomes the new-chapter count while the local
                                    // latest chapter is kept. For example, server 120 and local
                                    // 100 give updateChapters 20, and lastUpdateChapter stays 100.
                                    record.updateChapters = record.lastUpdateChapter - exist.lastUpdateChapter;
                                    record.lastUpdateChapter = exist.lastUpdateChapter;
                                    // The local add time is kept. Cover, name and author fall back
                                    // to local values when the server sends empty strings.
                                    record.addTime = exist.addTime;
                                    record.image = TextUtils.isEmpty(bookShelfBean.coverUrl) ? exist.image : bookShelfBean.coverUrl;
                                    record.bookName = TextUtils.isEmpty(bookShelfBean.name) ? exist.bookName : bookShelfBean.name;
                                    record.auth = TextUtils.isEmpty(bookShelfBean.author) ? exist.auth : bookShelfBean.author;

                                    // A 0 from the server means no position, so each of the four
                                    // position fields keeps its local value when the server sends
                                    // 0.
                                    record.chapterId = bookShelfBean.chapterId != 0 ? bookShelfBean.chapterId : exist.chapterId;
                                    record.paragraphIndex = bookShelfBean.paragraphIndex != 0 ? bookShelfBean.paragraphIndex : exist.paragraphIndex;
                                    record.wordIndex = bookShelfBean.wordIndex != 0 ? bookShelfBean.wordIndex : exist.wordIndex;
                                    record.charIndex = bookShelfBean.charIndex != 0 ? bookShelfBean.charIndex : exist.charIndex;

                                    // The folder always comes from the server, even when it is
                                    // null or empty.
                                    record.folderName = (bookShelfBean.folderName);
                                }
                                listAfterMerged.add(record);
                            }

                            //删除服务器书架中已有的package书和本地书记录
                            List<BookShelfRecord> needDeleteRecordInPkg =
                                    bookShelfDao.queryByStatusAndType(uid, new int[]{0, 1}, new int[]{2, 3});
                            List<BookShelfRecord> pkgRecordWillDelete = new ArrayList<>();
                            // Package and local rows whose bookId the server also lists are
                            // removed so the online copy replaces them. The nested loop compares
                            // every server entry with every such row.
                            for( BookShelfBean bookShelfBean : result.getValue() ){
                                for(BookShelfRecord recordInPkg : needDeleteRecordInPkg){
                                    if ( recordInPkg.bookId == bookShelfBean.bookId ){
                                        pkgRecordWillDelete.add(recordInPkg);
                                    }
                                }
                            }
                            if(!pkgRecordWillDelete.isEmpty()){
                                logRecords(pkgRecordWillDelete,"delete repeat package books");
                                bookShelfDao.delete(pkgRecordWillDelete);
                            }

                            logRecords(needClearRecords, "sync delete local");
                            // Old synced rows are deleted before the merged list is inserted.
                            bookShelfDao.delete(needClearRecords);

                            logRecords(listAfterMerged,"sync server insert");
                            bookShelfDao.insert(listAfterMerged);
                        } else {
                            // A failed pull throws before any row is deleted or inserted.
                            throw new IllegalStateException("syncBookShelf pullAllBooks fail " + result.getMessage());
                        }
                        // The final list is read again from the DAO, so it includes pending and
                        // local books alongside the merged server books.
                        return getRecordsObservable(uid);
                    }

                    // Linear search by bookId among the synced rows; returns the first match or
                    // null.
                    private BookShelfRecord findLocalRecord(final List<BookShelfRecord> existRecords, final long bookId) {
                        for (BookShelfRecord record : existRecords) {
                            if (record.bookId == bookId) {
                                return record;
                            }
                        }

                        return null;
                    }
                }).subscribeOn(scheduler);
    }

    @Override
    public void onNetworkChange() {
        // Only a connected network triggers work; disconnects are ignored.
        if (NetworkManager.getInstance().isNetWorkConnected()) {
            Logger.d("BookShelfManager", "onConnection change sync");
            uploadPendingChanges();
        }
    }

    /**
     * Retries pending additions and deletions for the current user id on the scheduler. Return
     * values are ignored, and a user id of -1L makes both calls return at once.
     */
    private void uploadPendingChanges() {
        Single.just(true)
                .map(new io.reactivex.functions.Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean dummy) throws Exception {
                        long userId = UserManager.getInstance().getUserId();
                        uploadAddedBooks(userId);
                        uploadDeletedBooks(userId);
                        return true;
                    }
                })
                .subscribeOn(scheduler)
                .subscribe(new DefaultObserver());
    }

    /**
     * Public entry point that reruns the same load as an account change.
     */
    public void refresh(User user) {
        onUserChanged(user);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onUserChanged(final User user) {
        // With a user, the list comes from sync, and any sync error is replaced by the
        // deduplicated local list. notifySyncFailed is therefore reached only if that fallback or
        // delivery to listeners itself throws.
        if (user != null) {
            sync(user.id)
                    .onErrorReturn(new io.reactivex.functions.Function<Throwable, List<BookShelfRecord>>() {
                        @Override
                        public List<BookShelfRecord> apply(Throwable throwable) throws Exception {
                            return getRecordsWithoutDuplicates(user.id);
                        }
                    })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<List<BookShelfRecord>>() {
                        @Override
                        public void accept(List<BookShelfRecord> records) throws Exception {
                            notifyRecordsLoaded(records);
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.e("BookShelfManager", "on user change sync exception : " + throwable, throwable);
                            notifySyncFailed();
                        }
                    });
        } else {
            // Without a user, the rows stored under -1L are loaded and sent to listeners.
            getRecordsObservable(-1L)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<List<BookShelfRecord>>() {
                        @Override
                        public void accept(List<BookShelfRecord> records) throws Exception {
                            notifyRecordsLoaded(records);
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.e("BookShelfManager", "on user null change sync exception : " + throwable);
                            notifySyncFailed();
                        }
                    });
        }
    }
}
