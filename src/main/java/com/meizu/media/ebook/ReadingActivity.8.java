package com.meizu.media.ebook;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.meizu.common.app.SlideNotice;
import com.meizu.common.widget.ContentToastLayout;
import com.meizu.media.ebook.common.GsonHttpResponseHandler;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.data.source.BookOrderSource;
import com.meizu.media.ebook.data.source.OrderRecordRepository;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.GuideUtil;
import com.meizu.media.ebook.util.LogUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.fbreader.ScrollingPreferences;
import org.geometerplus.fbreader.formats.mzb.MZBookReader;
import org.geometerplus.fbreader.formats.txt.TxtFile;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow, ZLTextView.OnViewStateChangedListener{
    private static final String TAG = ReadingActivity.class.getSimpleName();
    public static final int MSG_SHOW_BROKEN = 5;
    private static final int MSG_LOADING_BOOK = 11;

    /**
     * Volatile because the open methods replace it, and other threads may read the latest book.
     */
    private volatile Book currentBook;

    private boolean animating;
    private boolean brightnessPopupReady;

    AsyncTask<Void, Void, String> loadTask;
    private Runnable hideMenuTask;
    private Runnable bindRunnable;
    private ExecutorService executor;

    public StartBookIntent mStartBookIntent;

    private boolean dialogShowing = false;

    private boolean endOfBookPending = false;

    private boolean restoreEnabled = true;

    private boolean isAutoPurchased = false;

    public BigDecimal mProgressBeforeReflowChange = new BigDecimal(-1);

    // Chapter count before the catalog update; indexes the first newly added chapter.
    private int catalogEndIndex = -1;

    protected NetworkManager.NetworkType mNetworkType = NetworkManager.NetworkType.UNKNOWN;
    int lastState = 0;

    public void getLastReadProgress(final long bookId) {
        new HttpRequestHelper<HttpResult<ServerApi.DownloadYunProgress.Value>>(ServerApi.DownloadYunProgress.METHOD, false) {
            @Override
            public void onFailure(int statusCode, HttpResult<ServerApi.DownloadYunProgress.Value> httpResult, Throwable throwable) {
                handleProgressFailure(statusCode, httpResult, throwable);
            }

            @Override
            public void onSuccess(int statusCode, HttpResult<ServerApi.DownloadYunProgress.Value> httpResult) {
                handleProgress(statusCode, httpResult);
            }

            @Override
            public String getUrl() {
                return ServerApi.DownloadYunProgress.getUrl();
            }

            @Override
            public void getParams(RequestParams params) {
                params.put("id", String.valueOf(bookId));
            }

            public void handleProgress(int statusCode, HttpResult<ServerApi.DownloadYunProgress.Value> httpResult) {
                if (httpResult != null && httpResult.value != null) {
                    userShelfBook = new ServerApi.UserShelfBook();
                    userShelfBook.bookId = httpResult.value.bookId;
                    userShelfBook.chapterId = httpResult.value.chapterId;
                    userShelfBook.paragraphIdx = httpResult.value.paragraphIdx;
                    userShelfBook.wordIdx = httpResult.value.wordIdx;
                    userShelfBook.charIdx = httpResult.value.charIdx;
                    userShelfBook.operateTime = httpResult.value.operateTime;
                    userShelfBook.bookProgress = httpResult.value.bookProgress;
                    userShelfBook.fileId = httpResult.value.fileId;
                    LogUtils.i("从云端获取进度:" + userShelfBook.toString());
                    // Cloud progress triggers a position check only if none has been done yet.
                    // Progress arriving after the check is stored but not applied.
                    if (!isCheckedReadingProgress()) {
                        if (readerApp != null) {
                          readerApp.checkReadingProgress();
                        }
                    }
                }
            }

            // Failures are ignored, and the book opens at whatever position was already available.
            public void handleProgressFailure(int statusCode, HttpResult<ServerApi.DownloadYunProgress.Value> httpResult, Throwable throwable) {

            };

            @Override
            public AsyncHttpClient getAsyncHttpClient() {
                return httpClientManager.getUserAsyncClient();
            }
        }.doRequest();
    }

    private void syncOrderRecord() {
        // 第一次启动是离线状态或未登录时，不再触发orderRecord
        if(mNetworkType == NetworkManager.NetworkType.NONE || mNetworkType == NetworkManager.NetworkType.UNKNOWN || !authorityManager.isFlymeAuthenticated()){
            return;
        }
        isBookmarked = true;
        //检测是否有未同步的订单
        SyncHttpClient userSyncClient = httpClientManager.getUserSyncClient();

        GsonHttpResponseHandler<HttpResult<ServerApi.OrderRecord.Value>> orderRecord = new
                GsonHttpResponseHandler<HttpResult<ServerApi.OrderRecord.Value>>(
                EBookUtils.getUnderscoreGson(), new TypeToken<HttpResult<ServerApi.OrderRecord.Value>>() {
        });
        RequestParams params = new RequestParams();
        params.put("id", mStartBookIntent.getBookId());
        params.put("sign", EBookUtils.signUserParams(mStartBookIntent.getBookId()));
        userSyncClient.get(ServerApi.OrderRecord.getUrl(), params, orderRecord);
        if (!orderRecord.isFailure()) {
            HttpResult<ServerApi.OrderRecord.Value> httpResult = orderRecord.getData();
            if (httpResult != null && httpResult.value != null) {
                final ServerApi.OrderRecord.Value value = httpResult.value;
                if (value.purchased) {
                    final OrderRecordRepository repository = OrderRecordRepository.getInstance();
                    repository.loadRecord(mStartBookIntent.getBookId(), authorityManager.getUid(), new BookOrderSource.GetRecordCallback() {
                        @Override
                        public void onRecordLoaded(BookOrderRecord record) {
                            // A local record whose owned-chapter list is null is left untouched.
                            // Otherwise it is only rewritten when the chapter count differs from
                            // the server's, not when ids differ at equal counts.
                            if (record.getOwnChapters() != null) {
                                //判断章节数目
                                if (record.getOwnChapters().size() != value.ids.size()) {
                                    record.setOwnChapters(value.ids);
                                    repository.saveRecord(record);
                                }
                            }
                        }

                        @Override
                        public void onDataNotAvailable() {
                            // When no local record exists, a new one is created as purchased,
                            // holding the server's chapter ids.
                            BookOrderRecord orderRecord = new BookOrderRecord(mStartBookIntent.getBookId(), authorityManager.getUid(),
                                    true, value.ids);
                            repository.saveRecord(orderRecord);
                        }
                    });
                }
                isMenuShowing = true;
                isBookmarked = false;
            }
        }
    }

    public void getBookDetailFromNetwork() {
        // The work is queued on the executor and not run on the calling thread. If the executor is
        // missing or shut down, the refresh is silently dropped.
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    getBookDetail();
                }
            });
        }
    }

    public void getBookDetail() {
        ServerApi.BookCatalog.Value result = BookCatalogManager.getInstance().forceUpdate("" + mStartBookIntent.getBookId());

        // The free type is captured before the detail is refreshed, so a change can be detected
        // below. The value -1 means no earlier detail existed, and then a reopen is never
        // triggered.
        int origFreeType = -1;
        if (mBookDetail != null) {
            origFreeType = mBookDetail.freeType;
        }

        if(null != readerApp.mBookContentManager.pullContent(BookContentManager.ContentType.BOOK_DETAIL, mStartBookIntent.getBookId())){
            readerApp.mBookContentManager.storeCachedContent(BookContentManager.ContentType.BOOK_DETAIL, mStartBookIntent.getBookId());
            ServerApi.BookDetail.Value bookDetair_temp = readerApp.mBookReadingManager.getBookDetail(mStartBookIntent.getBookId());
            if(null != bookDetair_temp){
                mBookDetail = bookDetair_temp;
            }
        }

        /* Detect whether the catalog changed while the end of the book
         * was reached.
         */
        boolean catalogChanges = false;
        // A changed chapter total means the cached chapter list is stale, so it is cleared. The
        // old total is kept as the index of the first new chapter. A shrinking catalog also enters
        // here, but the bounds check below then finds no new chapter.
        if (result != null && mBookDetail != null && mBookDetail.catalogTotal != result.total) {
            catalogEndIndex = mBookDetail.catalogTotal;
            if (readerApp.Model != null && readerApp.Model.Book != null) {
                MZBook book = (MZBook) readerApp.Model.Book;
                MZBookReader reader = book.getReader();
                if (reader != null) {
                    reader.clearChapterList(); //need clear the chapter list
                }
            }
            if(endOfBookPending){
                catalogChanges = true;
            }
        }

        // If the free type changed, reopen the current book from the bookshelf.
        if (origFreeType != -1 && mBookDetail != null && origFreeType != mBookDetail.freeType) {
            endOfBookPending = false;
            if (readerApp.Model != null && readerApp.Model.Book != null) {
                MZBook book = (MZBook) readerApp.Model.Book;
                MZBookReader reader = book.getReader();
                if (reader != null) {
                    reader.clearChapterList();
                }
            }
            if (executor != null && !executor.isShutdown()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        openBookFromShelf();
                    }
                });
            }
        } else {
            BookContentManager.Chapter lastChapter = null;
            /* If the catalog changes and we are at the end of the book, then
             * we consider point to the next chapter (this is now not the
             * latest chapter) as the new end
             */
            if (catalogChanges && mBookDetail != null) {

                List<BookContentManager.Chapter> chapterList = BookCatalogManager.getInstance().loadChapterList(mBookDetail
                    .id, authorityManager.getUid(), mBookDetail);

                // Example: with 50 chapters before the update and 53 after, index 50 is the 51st
                // chapter, the first new one. The bounds check skips this when the list is missing
                // or did not grow.
                if (chapterList != null && catalogEndIndex != -1 && catalogEndIndex < chapterList.size()) {
                    lastChapter = chapterList.get(catalogEndIndex);
                }
            }

            if (lastChapter != null) {
                // The stored "end" marker for this book is removed so the reader is no longer
                // treated as having finished it. This runs before reopening at the new chapter.
                SharedPreferences preferences = getSharedPreferences("end_book_list", 0);
                SharedPreferences.Editor editor = preferences.edit();
                String key = "end" + mBookDetail.id;
                editor.remove(key);
                editor.commit();

                readerApp.setNeedResetCurrentPage(true);
                // Progress is marked as checked so that cloud or saved progress does not move the
                // reader away from the new chapter on reopen.
                setCheckedReadingProgress(true);

                mStartBookIntent.setChapterId(lastChapter.getId());
                mStartBookIntent.setChapterName(lastChapter.getName());
                mStartBookIntent.setReadFromBegin(true);
                mStartBookIntent.setStartPosition(null);

                if (executor != null && !executor.isShutdown()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            openBookFromShelf();
                        }
                    });
                }
            } else if (endOfBookPending) {
                // The OFFSHELF view is shown only when the detail status is 0 and the book is not
                // paid. Every other case falls back to the normal end view.
                if (mBookDetail != null && mStartBookIntent != null &&mBookDetail.status == 0 &&
                    !readerApp.mBookReadingManager.isBookPaid(mStartBookIntent.getBookId())) {
                    FBView textView = readerApp.getTextView();
                    if (textView != null) {
                        textView.setViewState(FBViewState.OFFSHELF);
                        textView.resetPage();
                    }
                    ZLViewWidget viewWidget = readerApp.getViewWidget();
                    if (viewWidget != null) {
                        viewWidget.reset();
                        viewWidget.repaint();
                    }
                } else {
                    showEndView();
                }
            }
            // Both branches clear the flag, so each end-of-book event is handled by at most one
            // detail refresh.
            endOfBookPending = false;
        }
    }

    private void openLocalBook(boolean isFull) {
        // The loading message is sent first so the loading state shows while the book is opened.
        handler.sendEmptyMessage(MSG_LOADING_BOOK);
        String bookUri = mStartBookIntent.getPath();
        FBView textView = readerApp.getTextView();
        if (textView != null) {
            if (!TextUtils.isEmpty(mStartBookIntent.mCPBookId)) {
                mBookDetail = readerApp.mBookReadingManager.getBookDetail(mStartBookIntent.getBookId());
            }
            mStartBookIntent.setIsFullBook(isFull);
            // This assumes a non-null Model always has a non-null Book and File. The same file is
            // reopened with the loaded Book object, with its ids and full-book flag refreshed.
            if (readerApp.Model != null && TextUtils.equals(bookUri, readerApp.Model.Book.File.getPath())) {
                textView.setViewState(FBViewState.LOADING);
                readerApp.Model.Book.setCpBookId(mStartBookIntent.mCPBookId);
                readerApp.Model.Book.setServerBookId(mStartBookIntent.getBookId());
                readerApp.Model.Book.setFullBook(isFull);
                readerApp.openBook(readerApp.Model.Book);
            } else {
                textView.setViewState(FBViewState.LOADING);
                // The text view drops its model before the Model is reset and cleared, so nothing
                // renders from a model being torn down.
                readerApp.BookTextView.setModel(null);

                if (readerApp.Model != null) {
                    readerApp.Model.reset();
                    readerApp.Model = null;
                }
                readerApp.resetViewWidget();

                ZLFile file = ZLFile.createFileByPath(bookUri);
                currentBook = findBookInFile(file);
                if (currentBook != null) {
                    currentBook.setCpBookId(mStartBookIntent.mCPBookId);
                    currentBook.setServerBookId(mStartBookIntent.getBookId());
                    currentBook.setFullBook(isFull);
                    BookshelfRecord tmpShelfRecord = BookshelfRecord.loadLocalBookByPath(mStartBookIntent.getPath());
                    if (tmpShelfRecord != null) {
                        // The shelf entry for this path is linked to the collection's book id, so
                        // later shelf lookups resolve to the opened book.
                        tmpShelfRecord.localid = currentBook.getId();
                        tmpShelfRecord.save();
                    }
                    // If no book is found for the file, nothing is opened here and no broken-file
                    // notice is sent, unlike in reopenCurrentBook.
                    readerApp.openBook(currentBook);
                }
            }
            loadBookDetail(isNetworkAvailable());
            if (executor != null && !executor.isShutdown()) {
                hideMenuTask = new Runnable() {
                    @Override
                    public void run() {
                        dialogShowing = purchaseManager.isBookFullPurchased(mStartBookIntent.getBookId());
                    }
                };
                // The progress task is prepared before bindRunnable is queued; hideMenuTask runs
                // ahead of both on the executor.
                prepareProgressTask();
                executor.execute(hideMenuTask);
                executeTask(executor, bindRunnable);
            }
            if (isEndStatus()) {
                ZLViewWidget viewWidget = readerApp.getViewWidget();
                if (viewWidget != null) {
                    viewWidget.reset();
                    viewWidget.repaint();
                }
            }
        }
    }
    private void reopenCurrentBook(){
        handler.sendEmptyMessage(MSG_LOADING_BOOK);
        String bookUri = mStartBookIntent.getPath();
        FBView textView = readerApp.getTextView();
        if (textView != null) {
            // Uses equals on the intent path, so the path must be non-null here.
            if (readerApp.Model != null && bookUri.equals(readerApp.Model.Book.File.getPath())) {
                textView.setViewState(FBViewState.LOADING);
                readerApp.openBook(readerApp.Model.Book);
            } else {
                textView.setViewState(FBViewState.LOADING);
                readerApp.BookTextView.setModel(null);

                if (readerApp.Model != null) {
                    readerApp.Model.reset();
                    readerApp.Model = null;
                }
                readerApp.resetViewWidget();
                ZLFile file = ZLFile.createFileByPath(bookUri);
                currentBook = findBookInFile(file);
                if (currentBook != null) {
                    BookshelfRecord tmpShelfRecord = BookshelfRecord.loadLocalBookByPath(mStartBookIntent.getPath());
                    if (tmpShelfRecord != null) {
                        tmpShelfRecord.localid = currentBook.getId();
                        tmpShelfRecord.save();
                    }
                    readerApp.openBook(currentBook);
                } else {
                    // A file that does not resolve to a book is reported through the handler as
                    // broken.
                    brokenFile();
                }
            }

            if (isEndStatus()) {
                showEndView();
            }
        }
    }

    public void brokenFile() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_SHOW_BROKEN);
        }
    }

    private void showOpenFailedDialog() {
        final FBView textView = readerApp.getTextView();
        if (textView != null) {
            textView.setViewState(FBViewState.OPENFAIL);
            textView.setModel(null);
            readerApp.Model = null;
            readerApp.resetViewWidget();
            // The same action serves both the button and cancellation, so any dismissal returns
            // the view to LOADING.
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    runCancelAction();
                    textView.setViewState(FBViewState.LOADING);
                }
            };
            // No dialog is shown while the activity is finishing, since it could not be attached
            // to a closing window.
            if (!isFinishing()) {
                EBookUtils.showSingleButtonAlertDialog(this, action, action,
                        getString(R.string.file_broken_tip), currentColorProfile(), null, false);
            }
        }
    }

    private void showReflowFailedNotice() {
        SlideNotice mSlideNotice = new SlideNotice(this);
        ContentToastLayout mTips = new ContentToastLayout(this);
        mTips.setToastType(2);
        mTips.setText(getString(R.string.pdf_reflow_failed));
        mSlideNotice.setCustomView(mTips);
        mSlideNotice.setOnClickNoticeListener(new
                                                  SlideNotice.OnClickNoticeListener() {
                                                      @Override
                                                      public void onClick(SlideNotice sn) {
                                                          sn.cancelNotice();
                                                      }
                                                  }
        );
        mSlideNotice.showNotice(false);
        isAutoPurchased = false;
        // -1 resets the recorded pre-reflow progress to the "no value" state before the document
        // is loaded again as book type 4.
        mProgressBeforeReflowChange = new BigDecimal(-1);
        applyAutoRotation();

        mStartBookIntent.setBookType(4);
        loadDocument();
    }

    private void openTxtFile(String txtFilePath) {
        mStartBookIntent.setBookType(5);
        handler.sendEmptyMessage(MSG_LOADING_BOOK);
        ZLViewWidget viewWidget = readerApp.getViewWidget();
        if (viewWidget != null) {
            readerApp.getTextView().setViewState(FBViewState.LOADING);
            readerApp.BookTextView.setModel(null);
            if (readerApp.Model != null) {
                readerApp.Model.reset();
            }

            TxtFile txtFile = txtFileFromIntent(mStartBookIntent.getBookId(), mStartBookIntent.getBookName(), txtFilePath);
            // The Model is nulled only after the TxtFile is built and before openFile, so opening
            // starts without the old model.
            readerApp.Model = null;
            readerApp.openFile(txtFile);
            initBookNoteCount();
            viewWidget.repaint();
            if (isEndStatus()) {
                showEndView();
            }
            initBookNoteCount();
        }
    }

    private void reloadBookView() {
        handler.sendEmptyMessage(MSG_LOADING_BOOK);
        FBView textView = readerApp.getTextView();
        if (textView != null) {
            ZLViewWidget viewWidget = readerApp.getViewWidget();
            if (viewWidget != null) {
                if (readerApp.Model != null) {
                    if (readerApp.Model.Book.File.getPath().equals(mStartBookIntent.getPath())) {
                        textView.setViewState(FBViewState.LOADING);
                        readerApp.openBook(readerApp.Model.Book);
                    } else {
                        textView.setViewState(FBViewState.LOADING);
                        readerApp.BookTextView.setModel(null);
                        if (readerApp.Model != null) {
                            readerApp.Model.reset();
                        }

                        // The path differs from the loaded book, so the old model is reset and the
                        // file is rebuilt as plain text from the intent.
                        TxtFile txtFile = txtFileFromIntent(mStartBookIntent);
                        readerApp.Model = null;
                        readerApp.openFile(txtFile);
                        viewWidget.repaint();
                    }
                } else {
                    textView.setViewState(FBViewState.LOADING);
                    TxtFile txtFile = txtFileFromIntent(mStartBookIntent);
                    readerApp.openFile(txtFile);
                    viewWidget.repaint();
                }

                if (isEndStatus()) {
                    showEndView();
                }
            }
        }
    }

    private Book findBookInFile(ZLFile file) {
        // Returns null for a null file or when no book resolves. For an archive, the first child
        // entry that maps to a book wins.
        if (file == null)
            return null;
        Book book = readerApp.Collection.getBookByFile(file);
        if (book == null && file.isArchive()) {
            for (ZLFile entry : file.children()) {
                book = readerApp.Collection.getBookByFile(entry);
                if (book != null) {
                    break;
                }
            }
        }
        return book;
    }

    private void showGuideIfFirstStart(){
        // The default is true when the key is absent, so the guide shows on the very first start.
        // The flag is then written false, so it shows only once.
        Boolean isFirstStart = prefs.getBoolean("reader_first_start",true);
        if(isFirstStart){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The new thread only posts back to the UI thread, so the guide and preference
                    // writes all run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GuideUtil guideUtil = new GuideUtil(ReadingActivity.this.context);
                            guideUtil.setTapLeftTurnPage(ScrollingPreferences.Instance().TurnPageByAnyClick.getValue());
                            guideUtil.sendMessage();
                            preferenceEditor.putBoolean("reader_first_start",false);
                            preferenceEditor.commit();
                            isTtsPlaying = true;
                        }
                    });

                }
            }).start();

        }
    }

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor preferenceEditor;
    private ObjectAnimator alphaAnimator;
    private SafeHandler handler;
    private FBReaderApp readerApp;
    private boolean isBookmarked, isMenuShowing, isTtsPlaying;
    private MuPDFReaderView pdfReaderView;
    private ServerApi.UserShelfBook userShelfBook;

    @Inject
    BookShelfManager bookShelfManager;

    @Inject
    NetworkManager networkManager;
    @Inject
    ChineseAllDownloadManager chineseDownloadManager;
    @Inject
    AuthorityManager authorityManager;
    @Inject
    HttpClientManager httpClientManager;
    @Inject
    PurchaseManager purchaseManager;
    @Inject
    BookContentManager bookContentManager;
    public ServerApi.BookDetail.Value mBookDetail;

}
