/*
 * Tracks a user's reading state for store and local books: it resolves which chapter to open,
 * saves the reading position and shelf progress to the local database, decides whether a book or
 * chapter must be paid for, and adds books to the bookshelf. Local writes always come first.
 * Network reports follow, either on a single background executor that uploads progress or on an
 * AsyncTask that uploads shelf additions. A successful progress upload resets report_status on the
 * listed shelf rows. A preference flag records whether a shelf addition is still waiting to be
 * sent. isBookFreeCauseActivities only sees activities once a getActivities request has finished.
 */
package com.meizu.media.ebook.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.compaign.task.CompaignTaskManager;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.data.BookFile;
import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.BookshelfRecord_Table;
import com.meizu.media.ebook.data.ChapterContent;
import com.meizu.media.ebook.data.DownloadedBookRecord;
import com.meizu.media.ebook.data.ReadingRecord;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.data.source.OrderRecordRepository;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.FileUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.geometerplus.fbreader.formats.fb2.FB2Plugin;
import org.geometerplus.fbreader.formats.oeb.OEBPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLImageProxy;
import org.geometerplus.zlibrary.ui.android.image.InputStreamImageData;

/**
 * Injected as a single instance, so the executor and the cached activity list below are shared by
 * every caller of this manager.
 */
@Singleton
public class BookReadingManager {

    private static final String TAG = BookReadingManager.class.getSimpleName();

    @Inject
    Context context;

    @Inject
    AuthorityManager authorityManager;

    @Inject
    HttpClientManager httpClientManager;

    @Inject
    BookContentManager bookContentManager;

    @Inject
    PurchaseManager purchaseManager;

    @Inject
    DownloadManager downloadManager;

    @Inject
    NetworkManager networkManager;

    /**
     * Created lazily by the two background recordReading overloads. Because it has one thread,
     * queued progress uploads run one at a time, in the order they were submitted.
     */
    private ExecutorService executorService;
    /**
     * Last activity list received by getActivities. It is null before the first reply, after a
     * failed request and after invalidateActivities, and in each of those cases
     * isBookFreeCauseActivities returns false.
     */
    private ServerApi.UserActivityList.Value activityList;
    private int defaultLimit = 1000;

    @Inject
    BookReadingManager() {
    }

    /**
     * Sends a request for the user's activity list, signed with the user parameters, through the
     * user async client. The callbacks only overwrite activityList, so the caller gets no result
     * back and must read the list later through isBookFreeCauseActivities.
     */
    public void getActivities() {
        new HttpRequestHelper<HttpResult<ServerApi.UserActivityList.Value>>(ServerApi.UserActivityList.METHOD, false) {
            @Override
            public void onFailure(int statusCode, HttpResult<ServerApi.UserActivityList.Value> result, Throwable error) {
                handleFailure(statusCode, (HttpResult) result, error);
            }

            @Override
            public void onSuccess(int statusCode, HttpResult<ServerApi.UserActivityList.Value> result) {
                handleSuccess(statusCode, (HttpResult) result);
            }

            @Override
            public String getUrl() {
                return ServerApi.UserActivityList.getUrl();
            }

            @Override
            public void getParams(RequestParams requestParams) {
                requestParams.put("sign", EBookUtils.signUserParams());
            }

            public void handleSuccess(int statusCode, HttpResult<ServerApi.UserActivityList.Value> result) {
                activityList = result.value;
            }

            public void handleFailure(int statusCode, HttpResult<ServerApi.UserActivityList.Value> result, Throwable error) {
                // A failure drops any earlier list instead of keeping activities that may have
                // changed since.
                activityList = null;
            }

            @Override
            public AsyncHttpClient getAsyncHttpClient() {
                return httpClientManager.getUserAsyncClient();
            }
        }.doRequest();
    }

    /**
     * Holds the result of getReadingInfo. Its fields are assigned only from inside this class, so
     * instances come from that method.
     */
    public static class ReadingInfo {
        private long bookId;
        private long chapterId;
        private String chapterName;

        public long getBookId() {
            return bookId;
        }

        public long getChapterId() {
            return chapterId;
        }

        public String getChapterName() {
            return chapterName;
        }
    }

    /**
     * Resolves the chapter to open. A null chapterId falls back to the latest saved reading record
     * for the current uid. An id that is zero, or still null, opens the first chapter of the
     * catalog, and so does an id that is absent from the catalog. Returns null only when the
     * catalog cannot be loaded or is empty.
     */
    @Nullable
    public ReadingInfo getReadingInfo(long bookId, Long chapterId) {
        if (chapterId == null) {
            ReadingRecord readingRecord = ReadingRecord.loadLatest(bookId, authorityManager.getUid());
            if (readingRecord != null) {
                chapterId = readingRecord.currentChapterId;
            }
        }

        // The stored book detail is handed to the catalog loader and may be null when nothing is
        // stored for this book.
        ServerApi.BookDetail.Value bookDetail =
                (ServerApi.BookDetail.Value) bookContentManager.getStoreContent(BookContentManager.ContentType.BOOK_DETAIL, bookId);

        BookContentManager.Chapter chapter = null;
        if (chapterId != null && chapterId != 0) {
            List<BookContentManager.Chapter> chapters = BookCatalogManager.getInstance().loadChapterList(bookId, authorityManager.getUid(), bookDetail);
            if (null != chapters && chapters.size() > 0) {
                for (BookContentManager.Chapter item : chapters) {
                    // Compares a primitive long with the boxed chapterId by unboxing; this cannot
                    // throw here because the branch already requires a non-null id.
                    if (item.getId() == chapterId) {
                        chapter = item;
                        break;
                    }
                }
                // Example: a saved chapter id 57 that is no longer in the catalog yields the first
                // chapter rather than null.
                if (null == chapter) {
                    chapter = chapters.get(0);
                }
            }

            if (null == chapter) {
                return null;
            } else {
                // Replaced by the chosen chapter's id, so the returned id always matches
                // chapterName, including after the fallback.
                chapterId = chapter.getId();
            }
        } else {
            List<BookContentManager.Chapter> chapters = BookCatalogManager.getInstance().loadChapterList(bookId, authorityManager.getUid(), bookDetail);
            if (null != chapters && chapters.size() > 0) {
                chapter = chapters.get(0);
            }

            if (null == chapter) {
                return null;
            }

            chapterId = chapter.getId();
        }

        ReadingInfo readingInfo = new ReadingInfo();
        readingInfo.bookId = bookId;
        readingInfo.chapterId = chapterId;
        readingInfo.chapterName = chapter.getName();

        return readingInfo;
    }

    /**
     * Returns the latest saved record for this user. When none exists, it returns a new, unsaved
     * record that points at the first chapter of the stored catalog. Returns null when there is
     * neither a record nor a non-empty catalog. The built record is not persisted here.
     */
    public ReadingRecord getReadingRecord(long bookId) {
        ReadingRecord readingRecord = ReadingRecord.loadLatest(bookId, authorityManager.getUid());
        if (readingRecord == null) {
            ServerApi.BookCatalog.Value catalog = bookContentManager.getStoredCatalog(bookId);
            if (catalog != null) {
                if (catalog.catalogs != null && catalog.catalogs.size() > 0) {
                    ServerApi.BookCatalog.Chapter chapter = catalog.catalogs.get(0);
                    readingRecord = new ReadingRecord();
                    readingRecord.bookId = bookId;
                    readingRecord.currentChapterId = chapter.id;
                    readingRecord.currentChapterName = chapter.name;
                    readingRecord.uid = authorityManager.getUid();
                }
            }
        }
        return readingRecord;
    }

    /**
     * Adds or refreshes a local file on the shelf. The new id is one more than the largest bookId
     * among local books, and a record already found by path also receives a new id. For epub and
     * fb2 files the embedded cover is extracted and written as a JPEG. A null file saves nothing.
     */
    public void addLocalBookFromFileManager(Context context, final BookFile file, final long localid) {
        BookshelfRecord book = null;
        if (null != file) {
            long bookId = 0;
            List<BookshelfRecord> localbooks = BookshelfRecord.loadLocalBooklist();
            for (BookshelfRecord bookshelfRecord : localbooks) {
                // Running maximum over the local books. With no local books it stays 0, so the new
                // book gets id 1. Example: ids 3, 7 and 5 leave 7, and the book becomes 8.
                bookId = (bookshelfRecord.bookId < bookId) ? bookId : bookshelfRecord.bookId;
            }

            String bookName = file.name;
            // The extension is stripped only when the last dot is not the first character. For
            // example, "notes.txt" becomes "notes", while ".hidden" keeps its full name.
            if (file.name.lastIndexOf(".") > 0) {
                bookName = file.name.substring(0, file.name.lastIndexOf("."));
            }

            book = BookshelfRecord.loadLocalBookIfExist(file.path);
            if (book == null) {
                book = new BookshelfRecord();
            } else {
                // Reuses the row found by path, calling init() on it before the assignments below
                // overwrite its fields.
                book.init();
            }

            book.bookName = bookName;

            book.path = file.path;
            book.fileSize = -1;
            book.bookType = 3;
            book.favorTime = EBookUtils.getCurrentTime(context);
            book.onShelf = 1;

            book.localid = localid;
            book.fromType = 1;

            // we get book cover;
            if (file.ext.toLowerCase().equalsIgnoreCase("epub") || file.ext.toLowerCase().equalsIgnoreCase("fb2")) {
                final ZLPhysicalFile bookfile = (ZLPhysicalFile) ZLFile.createFileByPath(file.path);
                // Epub files go through the OEB plugin and fb2 files through the FB2 plugin. Only
                // a ZLImageProxy result is processed; any other result leaves book.image unset.
                ZLImage image = (file.ext.toLowerCase().equalsIgnoreCase("epub") ? new OEBPlugin() : new FB2Plugin())
                        .readCover(bookfile);
                if (image instanceof ZLImageProxy) {
                    ((ZLImageProxy) image).synchronize();
                    final InputStreamImageData data = new InputStreamImageData(((ZLImageProxy) image).getRealImage());
                    if (data != null) {
                        // process with bitmap;
                        Bitmap bit = data.decodeWithOptions(new BitmapFactory.Options());
                        if (bit != null) {
                            File storageDir = EBookUtils.getCoverPath();
                            // The cover file is named after the book name, and an existing file of
                            // that name is deleted first so the new JPEG replaces it.
                            File coverFile = new File(storageDir, bookName + ".jpg");
                            if (coverFile.exists()) {
                                coverFile.delete();
                            }
                            FileOutputStream curfile;
                            BufferedOutputStream curOut = null;
                            try {
                                curfile = new FileOutputStream(coverFile);
                                curOut = new BufferedOutputStream(curfile);
                                // Written as JPEG at quality 85. book.image is assigned only after
                                // flush succeeds, so a write error leaves the record without a
                                // local cover.
                                bit.compress(Bitmap.CompressFormat.JPEG, 85, curOut);
                                curOut.flush();
                                book.image = coverFile.getAbsolutePath();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Closing the buffered stream also closes the FileOutputStream
                                // beneath it.
                                if (curOut != null) {
                                    try {
                                        curOut.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Both the id and a second favorTime reading are taken after the cover work, so
            // favorTime reflects the time when extraction finished.
            book.bookId = bookId + 1;

            book.onShelf = 1;
            book.favorTime = EBookUtils.getCurrentTime(context);
        }

        if (book != null) {
            book.save();
        }
    }

    /**
     * Queues an upload of one book's shelf progress on the single-thread executor. Nothing is sent
     * unless authorityManager reports an authenticated account. The record is loaded and
     * serialized on the worker thread, so it includes what the caller saved before queuing.
     */
    public void recordReading(final long bookId) {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (authorityManager.isFlymeAuthenticated()) {
                    String uid = authorityManager.getUid();
                    BookshelfRecord record = BookshelfRecord.loadUserMZBook(bookId, uid);
                    String bookProgress = BookShelfManager.getReportShelfBooks(context, uid, Arrays.asList(record));
                    uploadReadProgress(Arrays.asList(bookId), bookProgress);
                }
            }
        });
    }

    /**
     * Queues an upload of every record that BookShelfManager returns as needing a progress report.
     * Unlike the single-book overload, it does not check authentication itself. uploadReadProgress
     * returns early when the id list is empty or the serialized string is null.
     */
    public void recordReading() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                List<BookshelfRecord> records = BookShelfManager.getNeedReportReadingProgressRecords();
                String bookProgress = BookShelfManager.getReportShelfBooks(context, authorityManager.getUid(), records);
                uploadReadProgress(BookShelfManager.getReportShelfBookIds(records), bookProgress);
            }
        });
    }

    /**
     * Saves the reader's position (chapter, paragraph, element and char) on every path. For local
     * books, readProgress is stored as given. For other books, when the current chapter and a
     * positive count are known, readProgress is treated as progress within that chapter and
     * converted to whole-book progress. While authenticated, store books get reportStatus 1, which
     * setShelfBookStatus resets to 0 after a successful upload.
     */
    public void recordReading(long bookId, long chapterId, String chapterName,
                              float readProgress, long updateTime,
                              boolean isLocalBook,
                              BookContentManager.Chapter curchapter, int chaptercount,
                              int currentParagraph, int currentElement, int currentChar, boolean noSenData, String file_id) {
        long curTime = EBookUtils.getCurrentTime(context);
        // Loaded per uid. A missing record is created here so the first position write has a row
        // to save.
        ReadingRecord readingRecord = ReadingRecord.loadLatest(bookId, authorityManager.getUid());
        if (readingRecord == null) {
            readingRecord = new ReadingRecord();
            readingRecord.bookId = bookId;
            readingRecord.uid = authorityManager.getUid();
        }
        readingRecord.fileId = file_id;

        if (isLocalBook) {
            readingRecord.currentChapterId = chapterId;
            readingRecord.currentChapterName = chapterName;
            readingRecord.currentParagraph = currentParagraph;
            readingRecord.currentElement = currentElement;
            readingRecord.currentChar = currentChar;
            // async().save() returns before the write completes, while the shelf record below is
            // saved synchronously.
            readingRecord.async().save();

            BookshelfRecord book = BookshelfRecord.loadLocalOnShelfBook(bookId);
            if (book != null) {
                book.readProgress = readProgress;
                // Floor for local progress. Example: readProgress 0.05 is stored as 0.1.
                if (book.readProgress < 0.1) {
                    book.readProgress = 0.1f;
                }
                book.touchTime = curTime;
                book.favorTime = curTime;
                book.save();
            }
        } else {
            readingRecord.currentChapterId = chapterId;
            readingRecord.currentChapterName = chapterName;
            readingRecord.currentParagraph = currentParagraph;
            readingRecord.currentElement = currentElement;
            readingRecord.currentChar = currentChar;
            readingRecord.async().save();
            // modify book last update time;
            if (null != curchapter && chaptercount > 0) {
                // Overall progress is a percentage, with a 1-based chapter index. For example,
                // chaptercount 10, index 3 and readProgress 50 give (2 * 100) / 10 + 50 / 10
                // = 25. The (index - 1) * 100 product is computed in int before the cast to
                // double.
                float calProgress = (float) ((double) ((curchapter.getIndex() - 1) * 100) / (double) chaptercount) + readProgress / chaptercount;
                // Example: index 10 of 10 with readProgress 100 gives 900/10 + 100/10 = 100. This
                // branch sets exactly 100f whenever the last chapter is fully read.
                if (curchapter.getIndex() == chaptercount && readProgress == 100.00) {
                    calProgress = 100.00f;
                }

                if (calProgress < 0.1) {
                    calProgress = 0.1f;
                }

                BookshelfRecord book = BookshelfRecord.loadUserMZBook(bookId, authorityManager.getUid());
                if (book != null) {
                    book.readProgress = calProgress;
                    book.touchTime = curTime;
                    book.favorTime = curTime;
                    if (authorityManager.isFlymeAuthenticated()) {
                        book.reportStatus = 1;
                    }
                    book.save();

                    // noSenData suppresses only this upload. The branch below without a chapter
                    // always queues one.
                    if (!noSenData) {
                        recordReading(bookId);
                    }
                }
            } else {
                // Without a current chapter or a positive count, readProgress is stored unchanged,
                // with no 0.1 floor.
                BookshelfRecord book = BookshelfRecord.loadUserMZBook(bookId, authorityManager.getUid());
                if (book != null) {
                    book.touchTime = curTime;
                    book.favorTime = curTime;
                    book.readProgress = readProgress;
                    if (authorityManager.isFlymeAuthenticated()) {
                        book.reportStatus = 1;
                    }
                    book.save();
                    recordReading(bookId);
                }
            }
        }
    }

    /**
     * Sets report_status to 0 on every shelf row whose book_id is in the list. No uid filter is
     * applied. A null or empty list returns without touching the database.
     */
    public static void setShelfBookStatus(List<Long> booklist) {
        if (booklist == null || booklist.size() == 0) {
            return;
        }
        SQLite.update(BookshelfRecord.class)
                .set(BookshelfRecord_Table.report_status.eq(0))
                .where(BookshelfRecord_Table.book_id.in(booklist))
                .execute();
    }

    /**
     * Posts the serialized progress string as the books parameter, using the user sync client. It
     * runs on the calling thread, which is the executor worker when called from the recordReading
     * overloads. Null or empty input sends nothing. A failed request leaves report_status as it
     * was.
     */
    public void uploadReadProgress(final List<Long> bookList, final String bookstring) {
        if (null == bookList || bookList.size() == 0 || bookstring == null) {
            return;
        }

        new HttpRequestHelper<ServerApi.ReportShelfBooks.Value>(ServerApi.ReportShelfBooks.METHOD, true) {
            @Override
            public void onFailure(int statusCode, ServerApi.ReportShelfBooks.Value result, Throwable error) {
                handleFailure(statusCode, result, error);
            }

            @Override
            public void onSuccess(int statusCode, ServerApi.ReportShelfBooks.Value result) {
                handleSuccess(statusCode, result);
            }

            @Override
            public String getUrl() {
                return ServerApi.ReportShelfBooks.getUrl();
            }

            @Override
            public void getParams(RequestParams requestParams) {
                requestParams.put("books", bookstring);
            }

            public void handleSuccess(int statusCode, ServerApi.ReportShelfBooks.Value bookDetail) {
                if (null != bookDetail) {
                    // Example: a reply value of 1 for ids [4, 9] resets report_status on both
                    // rows. Any other value, or a null body, changes nothing.
                    if (bookDetail.value == 1) {
                        setShelfBookStatus(bookList);
                    }
                }
            }

            public void handleFailure(int statusCode, ServerApi.ReportShelfBooks.Value bookDetail, Throwable error) {

            }

            @Override
            public AsyncHttpClient getAsyncHttpClient() {
                return httpClientManager.getUserSyncClient();
            }
        }.doRequest();
    }

    /**
     * After this, isBookFreeCauseActivities returns false until getActivities succeeds again.
     */
    public void invalidateActivities() {
        activityList = null;
    }

    /**
     * Builds an order value from the repository lookup for this book and uid. Returns true only
     * when that value exists and is marked purchased.
     */
    public boolean isBookPaid(long bookId) {
        ServerApi.OrderRecord.Value record = ServerApi.OrderRecord.Value.build(
                OrderRecordRepository.getInstance().loadRecordBlock(bookId, authorityManager.getUid()));

        return record != null && record.purchased;
    }

    /**
     * A null detail is never readable. A detail with status 0 needs a purchased order record,
     * while any other status is readable without one.
     */
    public boolean isBookOkToRead(ServerApi.BookDetail.Value bookDetail, BookOrderRecord record) {
        if (bookDetail != null) {
            if (bookDetail.status == 0) {
                if (record == null || !record.isPurchased()) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Scans the cached activities for one that has not yet expired. Only types 1 and 2 with scope
     * 1 make the result true. Scopes 2 to 4 and all other types are passed over, so bookId does
     * not affect the answer.
     */
    public boolean isBookFreeCauseActivities(long bookId) {
        if (activityList == null || activityList.activities == null) {
            return false;
        }
        for (ServerApi.UserActivityList.UserActivity item : activityList.activities) {
            // expireTime is in seconds, so the millisecond clock is divided by 1000. Example:
            // expireTime 1000 stays valid while currentTimeMillis is below 1,000,000.
            if (item.expireTime > System.currentTimeMillis() / 1000) { // valid only when expire time is in future
                switch (item.type) {
                    case 1:
                    case 2:
                        switch (item.scope) {
                            case 1:
                                return true; // we don't need to check next activity because it's free anyway
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                break;
                        }
                        break;
                }
            }
        }

        return false;
    }

    /**
     * Checks in order: a book-level free rule, an active activity, and then ownership and chapter
     * pricing. Without a book detail, the free rules and the ownership check are skipped, leaving
     * only the chapter's own price and its free-chapter count. A null chapter needs payment unless
     * an earlier rule has already returned false.
     */
    public boolean isChapterNeedPay(long bookId, BookContentManager.Chapter curchapter) {
        ServerApi.BookDetail.Value bookDetail = getBookDetail(bookId);

        if (bookDetail != null) {
            if (bookDetail.freeType == 1) {
                return false;
            } else if (bookDetail.freeType == 3) {
                long curtime = EBookUtils.getCurrentTime(Abase.getContext());
                long endtime = Integer.valueOf(bookDetail.limitTimeEnd).intValue();
                long starttime = Integer.valueOf(bookDetail.limitTimeBegin).intValue();
                if (endtime > curtime / 1000 && starttime < curtime / 1000) {
                    return false;
                }
            } else if (bookDetail.currentTotalPrice == 0) {
                return false;
            }
        }

        if (isBookFreeCauseActivities(bookId)) {
            return false;
        }

        BookOrderRecord orderRecord = OrderRecordRepository.getInstance().loadRecordBlock(bookId, authorityManager.getUid());
        boolean buyAllChapters = false;
        if (bookDetail != null) {
            if (orderRecord != null && orderRecord.isPurchased()) {
                // A purchased order with no owned-chapter list counts as owning the whole book.
                // Otherwise only the chapter ids in that list are owned.
                if (orderRecord.getOwnChapters() == null || orderRecord.getOwnChapters().isEmpty()) {
                    buyAllChapters = true;
                } else if (curchapter != null) {
                    if (orderRecord.getOwnChapters().contains(curchapter.getId())) {
                        buyAllChapters = true;
                    }
                }
            }
        }

        if (curchapter != null) {
            // Example: freeChapter 20 makes chapters with index 1 to 20 free, whatever their price
            // or purchase state.
            if (curchapter.getPrice() == 0 || (curchapter.getIndex() <= curchapter.getFreeChapter()) || buyAllChapters) {
                return false;
            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * Reads the detail through getBookDetail, which tries the cache and then the store.
     */
    public boolean isBookFree(long bookId) {
        ServerApi.BookDetail.Value bookDetail = getBookDetail(bookId);
        return isBookFree(bookId, bookDetail);
    }

    /**
     * Applies the same book-level rules as isChapterNeedPay, but for the whole book. freeType 1 is
     * free. freeType 3 is free only inside its time window. Any other type is free only when
     * currentTotalPrice is not positive. A null detail is not free. Activities and purchases play
     * no part here.
     */
    public boolean isBookFree(long bookId, ServerApi.BookDetail.Value bookDetail) {
        if (bookDetail != null) {
            if (bookDetail.freeType == 1) {
                // free regardless of price
            } else if (bookDetail.freeType == 3) {
                long curtime = EBookUtils.getCurrentTime(Abase.getContext());
                long endtime = Integer.valueOf(bookDetail.limitTimeEnd).intValue();
                long starttime = Integer.valueOf(bookDetail.limitTimeBegin).intValue();
                if (endtime > curtime / 1000 && starttime < curtime / 1000) {
                    return true;
                } else {
                    return false;
                }
            } else if (bookDetail.currentTotalPrice > 0) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public boolean isChapterDownloaded(long chapterId) {
        return ChapterContent.isChapterDownloaded(chapterId);
    }

    /**
     * Returns null when no content row exists for the chapter.
     */
    public String getChapterContent(long chapterId) {
        ChapterContent chapterContent = ChapterContent.loadByChapterId(chapterId);
        return chapterContent != null ? chapterContent.getContent() : null;
    }

    /**
     * Tries the in-memory cache first, then the store. A hit in the store is cached so later calls
     * skip the store, while a miss in both returns null without caching anything.
     */
    public ServerApi.BookDetail.Value getBookDetail(long bookId) {
        ServerApi.BookDetail.Value bookDetail =
                (ServerApi.BookDetail.Value) bookContentManager.getCachedContent(BookContentManager.ContentType.BOOK_DETAIL, bookId);
        if (bookDetail == null) {
            bookDetail = (ServerApi.BookDetail.Value) bookContentManager.getStoreContent(BookContentManager.ContentType.BOOK_DETAIL, bookId);
            if (bookDetail != null) {
                bookContentManager.cacheContent(BookContentManager.ContentType.BOOK_DETAIL, bookId, bookDetail);
            }
        }

        return bookDetail;
    }

    /**
     * Prefers the stored full detail and falls back to the stored compact entry for the same id.
     */
    public ServerApi.BookCompact getBookCompact(long bookId) {
        ServerApi.BookDetail.Value bookCompact =
                (ServerApi.BookDetail.Value) bookContentManager.getStoreContent(BookContentManager.ContentType.BOOK_DETAIL, bookId);

        return bookCompact == null ? (ServerApi.BookDetail.Value) bookContentManager.getStoreContent(BookContentManager.ContentType.BOOK_DETAIL_COMPACT, bookId) : bookCompact;
    }


    /**
     * Puts a store book on the current user's shelf without reporting it to the server.
     * favorOffset lowers favorTime by 10 per step, so offsets 0, 1 and 2 give now, now - 10 and
     * now - 20. Offline or silent saves copy a bundled cover resource; otherwise a cover download
     * is started. Returns null when no detail is stored or context is null.
     */
    public BookshelfRecord saveToBookshelf(long bookId, final int favorOffset, boolean silence, int fromType) {
        ServerApi.BookCompact bookDetail = getBookCompact(bookId);

        if (bookDetail == null) {
            LogUtils.e("book is null");
            return null;
        }

        BookshelfRecord shelfRecord = BookshelfRecord.loadUserMZBook(bookId, authorityManager.getUid());
        if (shelfRecord == null) {
            shelfRecord = new BookshelfRecord();
            if (context != null) {
                if (bookDetail.endStatus == 0) {
                    // Update pushes are enabled only for a new record whose endStatus is 0. A
                    // reused record keeps its existing setting.
                    EBookUtils.updateBookUpdatePushStatus(authorityManager.getUidLong(), bookId, true);
                }
            }
        } else {
            shelfRecord.init();
        }
        shelfRecord.bookId = bookId;
        shelfRecord.serialCount = bookDetail.catalogTotal;
        shelfRecord.bookType = bookDetail.endStatus;

        shelfRecord.updateTime = bookDetail.time;
        shelfRecord.favorTime = EBookUtils.getCurrentTime(context) - favorOffset * 10;
        shelfRecord.uid = authorityManager.getUid();
        shelfRecord.imageOnline = bookDetail.image;
        shelfRecord.onShelf = 1;
        shelfRecord.reportStatus = 0;

        shelfRecord.cpId = bookDetail.cp_id;
        shelfRecord.cpBookId = bookDetail.cpBookId;

        shelfRecord.fromType = fromType;
        shelfRecord.fromId = 0;

        // Checked after the record is filled but before anything is saved, so a null context
        // leaves the database untouched.
        if (context == null) {
            return null;
        }

        SharedPreferences prefs = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
        if (prefs != null) {
            // add book statistics
            StatsUtils.addBookshelfBook(0,
                    0,
                    bookId,
                    prefs.getInt("read_choice", 0),
                    prefs.getInt("preference_for_first_start", 0),
                    shelfRecord.bookType == 3
            );
        }

        String path = null;
        String imagePath = null;
        File storageDir = EBookUtils.getCoverPath();
        File coverFile = new File(storageDir, bookId + ".jpg");
        path = bookDetail.image;
        imagePath = coverFile.getAbsolutePath();

        if (networkManager.getNetworkType() == NetworkManager.NetworkType.NONE || silence) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = context.getResources().openRawResource(EBookUtils.mIdToBookImage.get((int) bookId));
                out = new FileOutputStream(storageDir + "/" + bookId + ".jpg");
                byte[] buffer = new byte[8 * 1024];
                int count = 0;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }

                // The streams are closed here before the file check. closeQuietly in the finally
                // block covers the path where an exception is thrown.
                out.close();
                in.close();

                if (coverFile.exists()) {
                    shelfRecord.image = imagePath;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(in);
                FileUtils.closeQuietly(out);
            }
        } else {
            // path is the detail's online image URL. The download is handed to downloadManager,
            // and shelfRecord.image is not set on this path.
            BookShelfManager.downloadBookCover(downloadManager, authorityManager.getUid(), bookId, path, null);
        }

        shelfRecord.bookName = bookDetail.name;
        shelfRecord.touchTime = EBookUtils.getCurrentTime(context);
        shelfRecord.save();
        context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);

        return shelfRecord;
    }

    /**
     * Completes the pending campaign task only when the stored action type is the add-to-shelf
     * task. It then clears type, param and action so the task cannot be completed a second time. A
     * null activity leaves the pending state untouched.
     */
    public void finishAddShelfTask(Activity currentActivity) {
        if (currentActivity != null) {
            int compaignType = EBookUtils.getCompaignType();
            String compaignParam = EBookUtils.getCompaignParam();
            if (EBookUtils.getActionType() == EBookUtils.TASK_ADD_BOOKSHELF) {
                CompaignTaskManager.finishTask(currentActivity, compaignType, compaignParam);
                EBookUtils.setCompaignParam(null);
                EBookUtils.setCompaignType(-1);
                EBookUtils.setActionType(-1);
            }
        }
    }

    /**
     * Sets shelf_has_un_update before any check, so the flag stays true when the upload is skipped
     * (not authenticated, or network unknown or none) or when it fails. Only a reply with result 1
     * clears it. The request itself runs on the AsyncTask's background thread.
     */
    public void uploadBookshelfAdd(final String bookstring) {
        Log.e("qqq", "add book");
        context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE)
                .edit().putBoolean("shelf_has_un_update", true).commit();
        if (authorityManager == null || !authorityManager.isFlymeAuthenticated() ||
                networkManager == null || networkManager.getNetworkType() == NetworkManager.NetworkType.UNKNOWN
                || networkManager.getNetworkType() == NetworkManager.NetworkType.NONE) {
            return;
        }

        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                new HttpRequestHelper<HttpResult<ServerApi.ShelfAddBooks.Value>>(ServerApi.UpLoadShelfBooks.METHOD, true) {
                    @Override
                    public void onFailure(int statusCode, HttpResult<ServerApi.ShelfAddBooks.Value> result, Throwable error) {
                        handleFailure(statusCode, (HttpResult) result, error);
                    }

                    @Override
                    public void onSuccess(int statusCode, HttpResult<ServerApi.ShelfAddBooks.Value> result) {
                        handleSuccess(statusCode, (HttpResult) result);
                    }

                    @Override
                    public String getUrl() {
                        return ServerApi.ShelfAddBooks.getUrl();
                    }

                    @Override
                    public void getParams(RequestParams requestParams) {
                        requestParams.put("books", bookstring);
                    }

                    public void handleSuccess(int statusCode, HttpResult<ServerApi.ShelfAddBooks.Value> result) {
                        if (context != null) {
                            if (result != null) {
                                if (result.value != null) {
                                    // Any other result, a null body or a failure leaves the flag
                                    // set, so the addition stays marked as unsent.
                                    if (result.value.result == 1) {
                                        context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE)
                                                .edit().putBoolean("shelf_has_un_update", false).commit();
                                    }
                                }
                            }
                        }
                    }

                    public void handleFailure(int statusCode, HttpResult<ServerApi.ShelfAddBooks.Value> result, Throwable error) {

                    }

                    @Override
                    public AsyncHttpClient getAsyncHttpClient() {
                        return httpClientManager.getUserSyncClient();
                    }
                }.doRequest();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }
        }.execute();

    }

    /**
     * Adds a store book to the shelf from a user action. It records click and add statistics,
     * saves the record, and then uploads the addition as a one-item JSON list. Entry fields from
     * param are kept in both the record and the upload. forceToHeap stores touchTime 0 instead of
     * now. Returns false when no detail is stored, context is null or preferences are missing.
     */
    public boolean saveToBookshelf(long bookId, ContextParam param, boolean forceToHeap) {
        StatsUtils.clickMenuAddBookshelf(bookId, param);

        ServerApi.BookCompact bookDetail = getBookCompact(bookId);
        if (bookDetail == null) {
            LogUtils.e("book is null");
            return false;
        }

        BookshelfRecord shelfRecord = BookshelfRecord.loadUserMZBook(bookId, authorityManager.getUid());
        if (shelfRecord == null) {
            shelfRecord = new BookshelfRecord();
            if (context != null) {
                if (bookDetail.endStatus == 0) {
                    EBookUtils.updateBookUpdatePushStatus(authorityManager.getUidLong(), bookId, true);
                }
            }
        } else {
            shelfRecord.init();
        }

        if(param != null){
            shelfRecord.entryType = String.valueOf(param.getEntryType());
            shelfRecord.entryId = param.getEntryId();
            shelfRecord.entryName = param.getEntryName();
        }

        shelfRecord.bookId = bookId;
        shelfRecord.serialCount = bookDetail.catalogTotal;
        shelfRecord.bookType = bookDetail.endStatus;

        shelfRecord.imageOnline = bookDetail.image;
        shelfRecord.updateTime = bookDetail.time;
        shelfRecord.onShelf = 1;
        shelfRecord.reportStatus = 0;

        shelfRecord.cpId = bookDetail.cp_id;
        // For cpId 3 the record also gets a content file path from DangDangBookDownloadManager.
        // Its last argument is true when the book is not fully purchased, and fileSize is set to
        // -1 alongside it.
        if (shelfRecord.cpId == 3) {
            boolean allPurchase = purchaseManager.isBookFullPurchased(shelfRecord.bookId);
            shelfRecord.path = DangDangBookDownloadManager.getContentFilePath( shelfRecord.bookId, false, !allPurchase );
            shelfRecord.fileSize = -1;
        }
        shelfRecord.cpBookId = bookDetail.cpBookId;

        if(param != null){
            // Only content type 2 with a positive content id is stored as the source. Everything
            // else, including a null param, becomes fromType 1 with fromId 0.
            if(param.getContentId() > 0 && param.getContentType() == 2){
                shelfRecord.fromType = 2;
                shelfRecord.fromId = param.getContentId();
            } else {
                shelfRecord.fromType = 1;
                shelfRecord.fromId = 0;
            }
        } else {
            shelfRecord.fromType = 1;
            shelfRecord.fromId = 0;
        }


        if (context == null) {
            return false;
        }

        SharedPreferences prefs = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
        if (prefs == null) {
            return false;
        }

        // add book statistics
        StatsUtils.addBookshelfBook(1,
                0,
                bookId,
                prefs.getInt("read_choice", 0),
                prefs.getInt("preference_for_first_start", 0),
                shelfRecord.bookType == 3
        );

        shelfRecord.favorTime = EBookUtils.getCurrentTime(context);
        shelfRecord.uid = authorityManager.getUid();


        String path = null;
        // we download book image;
        String imageFilePath = BookShelfManager.getCoverFilePathAndDeleteOldFile(bookId);

        // Unlike the other overload, only a missing network selects the bundled cover. The copy is
        // written under Abase.getCoverPath(), and image is set only if imageFilePath exists
        // afterwards.
        if (networkManager.getNetworkType() == NetworkManager.NetworkType.NONE) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = context.getResources().openRawResource(EBookUtils.mIdToBookImage.get((int) bookId));
                out = new FileOutputStream(Abase.getCoverPath() + "/" + bookId + ".jpg");
                byte[] buffer = new byte[8 * 1024];
                int count = 0;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();

                if (new File(imageFilePath).exists()) {
                    shelfRecord.image = imageFilePath;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(in);
                FileUtils.closeQuietly(out);
            }
        } else {
            path = bookDetail.image;
            BookShelfManager.downloadBookCover(downloadManager, authorityManager.getUid(), bookId, path, null);
        }

        shelfRecord.bookName = bookDetail.name;
        if (forceToHeap) {
            shelfRecord.touchTime = 0;
        } else {
            shelfRecord.touchTime = EBookUtils.getCurrentTime(context);
        }
        shelfRecord.save();

        List<ServerApi.ShelfBook> bookitemlist = new ArrayList<ServerApi.ShelfBook>();

        ServerApi.ShelfBook bookitem = new ServerApi.ShelfBook();
        bookitem.id = shelfRecord.bookId;
        bookitem.image = shelfRecord.imageOnline;
        bookitem.name = shelfRecord.bookName;
        // shelfOperateTime is the current time in seconds, narrowed to int.
        bookitem.shelfOperateTime = (int) (EBookUtils.getCurrentTime(context) / 1000);

        // Entry fields are copied only when non-empty or non-zero, so an item built without param
        // keeps the ShelfBook defaults.
        if(!TextUtils.isEmpty(shelfRecord.entryType)) {
            bookitem.entryType = shelfRecord.entryType;
        }
        if(shelfRecord.entryId != 0) {
            bookitem.entryId = shelfRecord.entryId;
        }
        if(!TextUtils.isEmpty(shelfRecord.entryName)) {
            bookitem.entryName = shelfRecord.entryName;
        }

        bookitemlist.add(bookitem);

        Gson gson = EBookUtils.getUnderscoreGson();
        String json = gson.toJson(bookitemlist);

        // Called after save, so the book stays on the local shelf even when the upload is skipped
        // or fails. In those cases the pending-upload flag remains true.
        uploadBookshelfAdd(json);

        return true;
    }

    /**
     * Saves a new DownloadedBookRecord that holds only the book id.
     */
    public void saveDownloadedBookRecord(long bookId) {
        DownloadedBookRecord downloadedBook = new DownloadedBookRecord();
        downloadedBook.bookId = bookId;
        downloadedBook.save();
    }
}
