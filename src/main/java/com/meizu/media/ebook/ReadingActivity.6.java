package com.meizu.media.ebook;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.artifex.mupdfdemo.MuPDFAlert;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.MuPDFView;
import com.artifex.mupdfdemo.ReaderView;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.data.BookPage;
import com.meizu.media.ebook.data.BookPageIndex;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookNoteManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;

import hugo.weaving.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.filesystem.MZBookFile;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class ReadingActivity extends Activity implements DangDangBookDownloadManager
        .OnDangDangBookStateChangedListener, ZLApplicationWindow, ZLTextView.OnViewStateChangedListener {
    private static final String ACTION_CONTINUE_READING = "com.meizu.media.ebook.continuereading";
    public static final String KEY_OPEN_BOOK_INTENT = "open_book_intent";
    public static final String KEY_SCENE_PARAMS = "scene_params";
    private static final String PACKAGE_INSTALL_FILE_PROVIDER = "content://com.meizu.filemanager.fileprovider/files";
    private static final String FLYME_SCHEME = "flyme";
    private static final String DIRECT_TRY_READING = "/direct/try_reading";

    @Inject
    NetworkManager networkManager;

    @Inject
    PurchaseManager purchaseManager;

    @Inject
    ChineseAllDownloadManager chineseDownloadManager;

    @Inject
    AuthorityManager authorityManager;

    @Inject
    BookContentManager bookContentManager;

    @Inject
    BookNoteManager bookNoteManager;

    @Inject
    DangDangBookDownloadManager dangDangDownloadManager;


    private boolean buyInProgress;
    private ContextParam contextParam;
    private boolean checkedReadingProgress = false;
    private int catalogEndIndex = -1;

    /** 当前阅读的书籍ID及阅读计时，切换书籍时用于记录阅读时长 */
    private long lastReadBookId;
    private long lastSaveTime;
    private long mTotalReadTime;

    private volatile Book currentBook;
    private FBReaderApp readerApp;
    private StatsUtils.SceneParams sceneParams;
    private SafeHandler handler;
    protected NetworkManager.NetworkType mNetworkType = NetworkManager.NetworkType.UNKNOWN;
    private boolean bookOpen;
    private boolean fromExternalFile;
    private boolean isLoaded;
    private boolean isTtsPaused;
    private boolean activityVisible;
    boolean needRefresh;
    private boolean actionHidden = false;
    private ServerApi.UserShelfBook userShelfBook;
    public ServerApi.BookDetail.Value mBookDetail;

    public StartBookIntent mStartBookIntent;
    private int downloadState = -1;

    private MuPDFCore muPdfCore;
    private MuPDFReaderView pdfReaderView;
    private com.artifex.mupdfdemo.AsyncTask<Void, Void, MuPDFAlert> alertTask;
    AsyncTask<Void, Void, String> loadTask;
    private View overlayView;

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!readerApp.refreshReadingUIOnlyIdle()) {
                refreshUISafely();
            }
        }
    };

    public void gotoRecordChapter() {
        if (readerApp.Model != null) {
            readerApp.BookTextView.setModel(null);
            if (readerApp.Model != null) {
                readerApp.Model.reset();
            }
        }

        final FBView fbView = readerApp.getTextView();
        if (fbView != null) {
            fbView.setViewState(FBViewState.LOADING);
            final ZLViewWidget widget = readerApp.getViewWidget();
            if (widget != null) {
                widget.repaint();
                MZBookFile file = new MZBookFile(
                        mStartBookIntent.getBookId(),
                        mStartBookIntent.getBookName(),
                        mStartBookIntent.getChapterId());
                file.setChapterName(mStartBookIntent.getChapterName());
                file.setUsingStoredPosition(!mStartBookIntent.isReadFromBegin());

                if (file != null) {
                    readerApp.Model = null;
                    readerApp.openFile(file);
                } else {
                    showLoadFailure();
                }
            }
        }
    }

    public void setBookOpen(boolean open) {
        bookOpen = open;
    }

    public boolean isCheckedReadingProgress(){
        if(bookOpen) {
            if(mStartBookIntent == null || (mStartBookIntent.getBookType() != 1
                    && TextUtils.isEmpty(mStartBookIntent.mCPBookId))) {
                setCheckedReadingProgress(true);
            }
            return checkedReadingProgress;
        }
        return true;
    }

    public void setCheckedReadingProgress(boolean value){
        checkedReadingProgress = value;
    }

    public ServerApi.UserShelfBook getReportBookInfo(){
        if(mStartBookIntent.getBookType() == 1
                || !TextUtils.isEmpty(mStartBookIntent.mCPBookId)){
            return userShelfBook;
        }else {
            return null;
        }
    }

    private void loadBookDetail(boolean isNetworkAvailable) {
        ServerApi.BookDetail.Value bookDetail = null;

        bookDetail = readerApp.mBookReadingManager.getBookDetail(mStartBookIntent.getBookId());
        if(bookDetail != null) {
            this.catalogEndIndex = bookDetail.catalogTotal;
        }

        if (isNetworkAvailable && bookDetail == null) {
            bookDetail = (ServerApi.BookDetail.Value) readerApp.mBookContentManager.pullContent(BookContentManager.ContentType.BOOK_DETAIL,
                    mStartBookIntent.getBookId());
        }

        if (BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(), authorityManager.getUid()) != null) {
            readerApp.mBookContentManager.storeCachedContent(BookContentManager.ContentType.BOOK_DETAIL, mStartBookIntent.getBookId());
        }

        if (bookDetail != null) {
            this.mBookDetail = bookDetail;
        }
    }

    protected MZBookFile fileFromIntent() {
        MZBookFile file = null;
        long startChapterId = mStartBookIntent.getChapterId();
        boolean isNetworkAvailable = isNetworkAvailable();
        loadBookDetail(isNetworkAvailable);

        List<BookContentManager.Chapter> chapters = BookCatalogManager.getInstance().loadChapterList(mStartBookIntent.getBookId(),
                authorityManager.getUid(), mBookDetail);
        if (mBookDetail == null || chapters == null) {
            showLoadFailure();
            LogUtils.d("get catalog fail");

            return file;
        }

        if (mBookDetail != null) {
            mStartBookIntent.setBookName(mBookDetail.name);
            bookNoteManager.syncBookNotes(mBookDetail.id);
        }

        if (startChapterId <= 0) {
            BookReadingManager.ReadingInfo info = readerApp.mBookReadingManager.getReadingInfo(mStartBookIntent.getBookId(), null);
            if (info != null) {
                mStartBookIntent.setChapterId(info.getChapterId());
                mStartBookIntent.setChapterName(info.getChapterName());
            } else {
                boolean isOnShelf = BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(), authorityManager.getUid()) != null;
                if (!isOnShelf) {
                    // not on the shelf: start with the first chapter
                    BookContentManager.Chapter chapter = chapters.get(0);
                    mStartBookIntent.setChapterId(chapter.getId());
                    mStartBookIntent.setChapterName(chapter.getName());
                } else {
                    showLoadFailure();
                    LogUtils.d("get readingInfo fail");

                    return file;
                }
            }
        }

        file = new MZBookFile(
                mStartBookIntent.getBookId(),
                mStartBookIntent.getBookName(),
                mStartBookIntent.getChapterId());
        file.setChapterName(mStartBookIntent.getChapterName());
        file.setUsingStoredPosition(!mStartBookIntent.isReadFromBegin());

        // when reading from begin, reposition to start page in the chapter.
        if (mStartBookIntent.isReadFromBegin()) {
            BookPage bookPage = BookPage.load(startChapterId,
                    ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue());
            if (bookPage != null) {
                ArrayList<BookPageIndex> tmpIndexList = EBookUtils.convertFileToPage(bookPage.pageIndex);
                if (!tmpIndexList.isEmpty() && tmpIndexList.size() == bookPage.totalPage) {
                    bookPage.currentPage = 1;
                    bookPage.save();
                } else {
                    // page index recover if empty or illegal
                    bookPage.delete();
                }
            }
        }

        if (mStartBookIntent.getStartPosition() != null) {
            file.setBookMark(mStartBookIntent.getStartPosition());
        }

        return file;
    }

    private void showLoadFailure() {
        final FBView fbView = readerApp.getTextView();
        if (fbView != null) {
            hideLoadingPercentage();
            fbView.setViewState(FBViewState.GETINFOFAIL);
            readerApp.resetViewWidget();
        }
    }

    public String getBookName() {
        String bookName = "";
        if (mStartBookIntent != null && mStartBookIntent.getBookName() != null) {
            bookName = mStartBookIntent.getBookName();
        } else if (mStartBookIntent != null && mStartBookIntent.getBookId() != 0) {
            ServerApi.BookDetail.Value value = (ServerApi.BookDetail.Value) readerApp.mBookContentManager.getContent(BookContentManager.ContentType.BOOK_DETAIL, mStartBookIntent.getBookId());
            if (value != null) {
                mStartBookIntent.setBookName(value.name);
                bookName = value.name;
            }
        } else {
            LogUtils.w("getBookName but mStartBookIntent not prepared");
        }
        return bookName;
    }

    private static boolean isTxtBook(String path) {
        return path.endsWith("txt") || path.endsWith("TXT");
    }

    private static boolean isPdfBook(String path) {
        String suffixName = path.substring(path.lastIndexOf(".") + 1);
        return suffixName.equalsIgnoreCase("pdf");
    }

    public static boolean isEPubBook(String path) {
        if (TextUtils.isEmpty(path)) return false;
        String suffixName = path.substring(path.lastIndexOf(".") + 1);
        return suffixName.equalsIgnoreCase("ePub");
    }

    public void reOpenDangDangBook(boolean isNewIntent) {
        openBookFromIntent(getIntent(), isNewIntent);
    }

    public boolean downloadCurrentDangDangBook() {
        return dangDangDownloadManager.checkAndShowDialogForDownload(this, authorityManager, mStartBookIntent.mBookId, mStartBookIntent.mCPBookId,
                mNetworkType, currentColorProfile(), new Runnable() {
            @Override
            public void run() {
                downloadState = -1;
                if (readerApp.Model == null || !TextUtils.equals(mStartBookIntent.getPath(), readerApp.Model.Book.File.getPath())) {
                    finish();
                }
            }
        });
    }
    
    @DebugLog
    private void openBookFromIntent(Intent intent, boolean isNewIntent) {
        resetTtsState();

        if (!isNewIntent && currentBook != null) {
            return;
        }

        if (handler == null) {
            return;
        }

        final StartBookIntent tempBookIntent = mStartBookIntent;
        if (TextUtils.equals(intent.getAction(), ACTION_CONTINUE_READING)) {
            mStartBookIntent = new StartBookIntent();
            EBookUtils.ContinueReadingInfo continueReadingInfo =
                    EBookUtils.getContinueReading(getApplicationContext());
            if (continueReadingInfo == null) {
                finish();
                return;
            }
            BookshelfRecord record;
            if(continueReadingInfo.isLocal) {
                record = BookshelfRecord.loadLocalOnShelfBook(continueReadingInfo.bookdId);
            } else {
                record = BookshelfRecord.loadUserMZBook(continueReadingInfo.bookdId, authorityManager.getUid());
                if (record == null) {
                    // fall back to the latest record of this book
                    record = BookshelfRecord.loadLastedMZBook(continueReadingInfo.bookdId);
                }
            }
            if (record == null) {
                brokenFile();
                return;
            }

            mStartBookIntent.setEntryType(ContextParam.EntryType.BOOKSHELF);
            mStartBookIntent.setEntryId(0);
            mStartBookIntent.setBookId(record.bookId);
            mStartBookIntent.setReadFromBegin(false);
            mStartBookIntent.setBookName(record.bookName);
            readerApp.setBookName(getBookName());

            if(continueReadingInfo.isLocal) {
                if (record.path == null) {
                    brokenFile();
                    return;
                }
                mStartBookIntent.setPath(record.path);
                if (isTxtBook(record.path)) {
                    mStartBookIntent.setBookType(3);
                    reloadBookView();
                } else if (isEPubBook(record.path)) {
                    mStartBookIntent.setPath(record.path);
                    readEpubBook();
                } else if(isPdfBook(record.path)){
                    if (pdfReaderView != null) {
                        pdfReaderView.applyToChildren(new ReaderView.ViewMapper() {
                            @Override
                            public void applyToView(View view) {
                                ((MuPDFView) view).releaseBitmaps();
                            }
                        });
                    }
                    if (muPdfCore != null) {
                        muPdfCore.onDestroy();
                    }
                    if (alertTask != null) {
                        alertTask.cancel(true);
                        alertTask = null;
                    }
                    muPdfCore = null;
                    mStartBookIntent.setBookType(4);
                    openFileBook();
                } else {
                    mStartBookIntent.setBookType(2);
                    reopenCurrentBook();
                }
            } else {
                if (isEPubBook(record.path)) {
                    mStartBookIntent.mCPBookId = record.cpBookId;
                    mStartBookIntent.setPath(record.path);
                    readEpubBook();
                } else {
                    mStartBookIntent.setBookType(1);
                    mStartBookIntent.setChapterId(-1);
                    loadBookRecord(record);
                }
            }
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle == null || !bundle.containsKey(KEY_OPEN_BOOK_INTENT)) {
                Uri uri = intent.getData();
                if (uri != null && TextUtils.equals(FLYME_SCHEME, uri.getScheme())) {
                    String path = uri.getPath();
                    if (TextUtils.equals(DIRECT_TRY_READING, path)) {
                        long id = EBookUtils.parseLong(uri.getQueryParameter("id"));
                        mStartBookIntent = new StartBookIntent();
                        mStartBookIntent.setBookType(1);
                        mStartBookIntent.setBookId(id);
                        mStartBookIntent.setReadFromBegin(false);
                        openBookFromShelf();
                    }
                } else {
                    fromExternalFile = true;
                    String filePath;
                    Uri intent_uri = intent.getData();

                    if(intent_uri == null) {
                        Log.e("wtf", "intetn data null");
                        return;
                    }

                    if (intent_uri.toString().startsWith("content://com.android.email.attachmentprovider")) {
                        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                        Cursor cursor = getContentResolver().query(intent_uri, filePathColumn, null, null, null);
                        if (cursor == null) {
                            return;
                        }

                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        filePath = cursor.getString(columnIndex);
                        cursor.close();
                    } else if (intent_uri.toString().startsWith(PACKAGE_INSTALL_FILE_PROVIDER)) {
                        filePath = intent_uri.getPath().substring(6);
                    } else if (intent_uri.toString().startsWith("content://")) {
                        filePath = intent_uri.getPath().substring(6);
                    } else {
                        filePath = intent_uri.getPath();
                    }

                    if (readerApp.isInSpeechState()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                exitTtsMode(true);
                            }
                        });
                    }
                    readerApp.Model = null;
                    mStartBookIntent = new StartBookIntent();
                    mStartBookIntent.setPath(filePath);

                    // process bookName locally
                    BookshelfRecord record = BookshelfRecord.loadLocalBookByPath(intent_uri.getPath());
                    if (record != null) {
                        mStartBookIntent.setBookName(record.bookName);
                        mStartBookIntent.setBookId(record.bookId);
                        mStartBookIntent.setReadFromBegin(false);
                    } else {
                        File file = new File(filePath);
                        long max_id = 0;
                        List<BookshelfRecord> list = BookshelfRecord.loadLocalBooklist();
                        for (BookshelfRecord r: list) {
                            if (r.bookId >= max_id) {
                                max_id = r.bookId;
                            }
                        }

                        String fileName = file.getName();
                        if (fileName.lastIndexOf('.') > 0) {
                            mStartBookIntent.setBookName(fileName.substring(0, fileName.lastIndexOf('.')));
                        } else {
                            mStartBookIntent.setBookName(fileName);
                        }
                        mStartBookIntent.setBookId(max_id + 1);
                    }
                    readerApp.setBookName(getBookName());

                    if(isEPubBook(filePath)) {
                        mStartBookIntent.setBookType(6);
                        initEpubEngine();
                        openLocalBook(true);
                    } else if (isTxtBook(filePath)) {
                        mStartBookIntent.setBookType(3);
                        reloadBookView();
                    } else if (isPdfBook(filePath)) {
                        if (pdfReaderView != null) {
                            pdfReaderView.applyToChildren(new ReaderView.ViewMapper() {
                                @Override
                                public void applyToView(View view) {
                                    ((MuPDFView) view).releaseBitmaps();
                                }
                            });
                        }
                        if (muPdfCore != null) {
                            muPdfCore.onDestroy();
                        }
                        if (alertTask != null) {
                            alertTask.cancel(true);
                            alertTask = null;
                        }
                        muPdfCore = null;
                        mStartBookIntent.setBookType(4);
                        openFileBook();
                    } else {
                        mStartBookIntent.setBookType(2);
                        reopenCurrentBook();
                    }
                }

                actionHidden = isCurrentBookAddToBookShelf();
            } else {
                fromExternalFile = false;

                long originId = mStartBookIntent != null ? mStartBookIntent.getBookId() : -1;

                mStartBookIntent = (StartBookIntent) bundle.get(KEY_OPEN_BOOK_INTENT);
                sceneParams = (StatsUtils.SceneParams) bundle.getSerializable(KEY_SCENE_PARAMS);
                if (mStartBookIntent != null && originId != -1 && originId !=
                        mStartBookIntent.getBookId()
                        && readerApp.isInSpeechState()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            exitTtsMode(true);
                        }
                    });
                }
                readerApp.setBookName(getBookName());

                actionHidden = isCurrentBookAddToBookShelf();
                switch (mStartBookIntent.getBookType()) {
                    case 1:
                        setBookOpen(true);
                        openBookFromShelf();
                        break;
                    case 2:
                        reopenCurrentBook();
                        break;
                    case 3:
                        reloadBookView();
                        break;
                    case 4:
                        openFileBook();
                        break;
                    case 6:
                        readEpubBook();
                        break;
                    default:
                        break;
                }
            }

            saveContinueReading();
        }

        if(mStartBookIntent != null && mStartBookIntent.getEntryId() != -1 &&
                mStartBookIntent.getEntryType() != null) {
            contextParam = new ContextParam(mStartBookIntent.getEntryType(),
                    mStartBookIntent.getEntryId(),
                    mStartBookIntent.getContentType(),
                    mStartBookIntent.getContextId());
            contextParam.setRecommendationParam(new StatsUtils.RecommendationParams(
                    new StatsUtils.SceneParams(sceneParams, "BOOK_DETAIL",
                            0, 0,"", ""),
                    sceneParams));
            contextParam.setEntryName(mStartBookIntent.getEntryName());
            contextParam.setUserId(authorityManager.getUid());

            if (isTtsPaused || (tempBookIntent != null
                    && tempBookIntent.mBookId != mStartBookIntent.mBookId)) {
                isTtsPaused = false;
                if(mBookDetail != null) {
                    if(mStartBookIntent.getBookType() == 1) {
                        boolean authorized = (readerApp != null && readerApp.mBookReadingManager != null)
                                ? readerApp.mBookReadingManager.isBookPaid(mBookDetail.id) : false;
                        StatsUtils.readBook(mBookDetail.id,
                                mBookDetail.rootCategoryId,
                                mBookDetail.category,
                                contextParam,
                                authorized ? 2 : 1,
                                actionHidden);
                    } else {
                        boolean isWholePurchased = !TextUtils.isEmpty(mStartBookIntent.mCPBookId)
                                ? (mStartBookIntent == null ? false : purchaseManager.isBookFullPurchased(mStartBookIntent.mBookId)) : false;
                        StatsUtils.readBook(mBookDetail.id,
                                mBookDetail.rootCategoryId,
                                mBookDetail.category,
                                contextParam,
                                isWholePurchased ? 2 : 1,
                                actionHidden);
                    }
                } else {
                    StatsUtils.readBook(mStartBookIntent.getBookId(),
                            0,
                            null,
                            contextParam,
                            TextUtils.isEmpty(mStartBookIntent.mCPBookId) ? 0 : 2,
                            actionHidden);
                }
            }
        }

        if (mStartBookIntent != null && mStartBookIntent.getBookId() != lastReadBookId && isReadingOnlineBook()) {
            if (lastReadBookId != 0) {
                StatsUtils.recordReadTime(lastReadBookId, System.currentTimeMillis() - lastSaveTime + mTotalReadTime);
            }

            lastReadBookId = mStartBookIntent.getBookId();
            mTotalReadTime = 0;
            lastSaveTime = System.currentTimeMillis();
        }
    }
}
