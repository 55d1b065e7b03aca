package com.meizu.media.ebook;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.SearchTaskResult;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.data.source.OrderRecordRepository;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookNoteManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.DownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.mzb.MZBookReader;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.filesystem.MZBookFile;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow, ZLTextView.OnViewStateChangedListener{

    private FBReaderApp readerApp;

    private boolean isFirstRead;
    private static final String VIEW_STATE_PREFERENCE = "com.meizu.media.ebook.ebook_state_preference";
    private View bottomBar;

    private boolean isMenuShowing;
    private boolean isBookmarked;
    private boolean fromExternalFile;

    private AlertDialog.Builder alertBuilder;

    private ImageButton menuToggleButton;
    private boolean isAutoPurchased;


    private MuPDFCore muPdfCore;

    private String bookPath2;

    private String bookFormat;

    AsyncTask<Void, Void, String> backgroundTask;

    private Runnable bindRunnable;

    private Runnable hideMenuTask;
    private Runnable pendingRunnable;

    private Runnable detailTask;

    private SafeHandler handler;

    public ServerApi.BookDetail.Value mBookDetail;
    public StartBookIntent mStartBookIntent;

    @Inject
    NetworkManager networkManager;
    @Inject
    PurchaseManager purchaseManager;
    @Inject
    ChineseAllDownloadManager chineseAllDownloadManager;
    @Inject
    AuthorityManager authorityManager;
    @Inject
    HttpClientManager httpClientManager;
    @Inject
    BookContentManager bookContentManager;
    @Inject
    DownloadManager downloadManager;
    @Inject
    BookNoteManager bookNoteManager;
    @Inject
    BookShelfManager bookShelfManager;
    @Inject
    DangDangBookDownloadManager dangDangDownloadManager;

    private Context context;
    private ExecutorService executor;
    private boolean dialogShowing = false;
    private boolean checkedReadingProgress = false;
    private boolean endOfBookPending = false;
    private boolean alertWaiting = false;
    private boolean isReflowMode = false;

    private int catalogEndIndex = -1;

    private boolean isLoaded;

    Runnable refreshUITask = new Runnable() {
        @Override
        public void run() {
            // When the idle-only refresh does not happen, a full safe refresh is done instead.
            if (!readerApp.refreshReadingUIOnlyIdle())
                refreshUISafely();

        }
    };

    /**
     * EPUB books are book type 6. A book with a CP id may first need its file downloaded or its
     * certificate fetched, and those paths return without opening.
     */
    private void readEpubBook()
    {
        LogUtils.d("Reading EPub book.");

        if(mStartBookIntent == null)
        {
            LogUtils.e("mStartBookIntent is null");
            return;
        }

        mStartBookIntent.setBookType(6);

        boolean isPurchased = false;

        if(!TextUtils.isEmpty(mStartBookIntent.mCPBookId))
        {
            isPurchased = (mStartBookIntent != null) ? purchaseManager.isBookFullPurchased(mStartBookIntent.mBookId) : false;
        }
        else
        {
            // A book without a CP id is treated as fully purchased, so the full content path and
            // certificate are used.
            isPurchased = true;
        }

        if(readerApp.BookTextView.isReadOnlineEpub(mStartBookIntent.getPath()) || !TextUtils.isEmpty(mStartBookIntent.mCPBookId))
        {
            bookNoteManager.syncBookNotes(mStartBookIntent.mBookId);
        }

        if (TextUtils.isEmpty(mStartBookIntent.getPath()) && !TextUtils.isEmpty(mStartBookIntent.mCPBookId)) {
            // The content path is derived from the book id. The last argument is true when the
            // book is not fully purchased, so it picks a different file than for a purchased copy.
            mStartBookIntent.setPath(DangDangBookDownloadManager.getContentFilePath(mStartBookIntent.mBookId, false, !isPurchased));
        }

        boolean isBookExit = (!TextUtils.isEmpty(mStartBookIntent.getPath()) && new File(mStartBookIntent.getPath()).exists());

        // The file is on disk but its certificate is missing. The certificate is requested and the
        // book is not opened here.
        if (!TextUtils.isEmpty(mStartBookIntent.mCPBookId) && mStartBookIntent != null && !TextUtils.isEmpty(mStartBookIntent.getPath()) && isBookExit)
        {
            if (!EBookUtils.isBookCertExit(mStartBookIntent.mCPBookId, isPurchased)) {
                dangDangDownloadManager.getBookCert(mStartBookIntent.mCPBookId, EBookUtils.getIMEI(ReadingActivity.this.context), authorityManager.getUid(), isPurchased, mStartBookIntent.mBookId, mStartBookIntent.getPath());
                return;
            }
        }
        else if(!TextUtils.isEmpty(mStartBookIntent.mCPBookId) && !isBookExit)
        {
            // The file is missing. A download is attempted, and when one starts the view shows
            // loading, unless a network error was reported.
            boolean isDownloaded = downloadCurrentDangDangBook();

            if(isDownloaded)
            {
                if (!setNetworkError())
                {
                    readerApp.BookTextView.setModel(null);
                    LogUtils.d("dangdang file is not exist");
                    FBView textView = readerApp.getTextView();
                    if (textView != null) {
                        textView.setViewState(FBViewState.LOADING);
                    }
                }
            }


            boolean isCertFileExit = EBookUtils.isBookCertExit(mStartBookIntent.mCPBookId, isPurchased);
            if(!isCertFileExit && !isDownloaded)
            {
                dangDangDownloadManager.getBookCert(mStartBookIntent.mCPBookId, EBookUtils.getIMEI(ReadingActivity.this.context), authorityManager.getUid(), isPurchased, mStartBookIntent.mBookId, mStartBookIntent.getPath());
            }

            // The engine is opened below only when no download was started and the certificate
            // already exists. Otherwise opening waits for the download or certificate request.
            if (isDownloaded || !isCertFileExit) {
                return;
            }
        }

        initEpubEngine();
        openLocalBook(isPurchased);
    }
    public boolean isStartFromFile() {
        return fromExternalFile;
    }

    /**
     * Opens a PDF-style file. With reflow saved and the extracted text present, the text is shown;
     * otherwise the document is rendered as book type 4.
     */
    private void openFileBook() {
        StatsUtils.openPdf();
        String fileName = mStartBookIntent.getPath();
        int lastSlashPos = fileName.lastIndexOf('/');
        if (lastSlashPos != -1) {
            fileName = fileName.substring(lastSlashPos + 1);
        }
        bookFormat = new String(fileName);
        // The name is cut at its first dot, not its last. For example, "/sdcard/My.Book.pdf" gives
        // "My.Book.pdf" and then "My", which is also the book name shown.
        int dotPos = bookFormat.indexOf('.');
        bookFormat = new String(dotPos == -1 ? bookFormat : bookFormat.substring(0, dotPos));
        readerApp.setBookName(bookFormat);
        SharedPreferences viewState = getSharedPreferences(VIEW_STATE_PREFERENCE, MODE_PRIVATE);
        // The reflow choice is stored per name plus book id. Two files with the same first name
        // part and id share it.
        boolean reflow = viewState.getBoolean("reflow" + bookFormat + mStartBookIntent.getBookId(), false);
        inflatePdfMenu();
        menuToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReflowMode(!isReflowMode);
            }
        });
        if (reflow) {
            // Reflowed text of the document, if it was extracted before
            File contentDir = new File(Abase.getContentPath());
            if (!contentDir.exists())
                contentDir.mkdirs();
            // The extracted text uses the same name-plus-id key as the reflow preference. If it is
            // missing, the document is shown unreflowed even though reflow was chosen.
            File text = new File(contentDir, bookFormat + mStartBookIntent.getBookId() + ".txt");
            if (text.exists()) {
                openTxtFile(text.getAbsolutePath());
                isReflowMode = true;
            } else {
                if(mStartBookIntent != null) {
                    mStartBookIntent.setBookType(4);
                }
                loadDocument();
                isReflowMode = false;
            }
        } else {
            if(mStartBookIntent != null) {
                mStartBookIntent.setBookType(4);
            }
            loadDocument();
            isReflowMode = false;
        }
    }


    /**
     * Drops any text model first, so the view does not keep painting the previous book while the
     * document is opened.
     */
    private void loadDocument() {
        ZLViewWidget viewWidget = readerApp.getViewWidget();
        FBView textView =  readerApp.getTextView();

        if (viewWidget != null && textView != null) {
            textView.setViewState(FBViewState.RESETING);
            readerApp.BookTextView.setModel(null);
            if (readerApp.Model != null) {
                readerApp.Model.reset();
            }
            readerApp.Model = null;
            viewWidget.repaint();
        }

        alertBuilder = new AlertDialog.Builder(this);

        // A core kept across a configuration change is reused, so the document is not opened
        // again.
        if (muPdfCore == null)
            muPdfCore = (MuPDFCore)getLastNonConfigurationInstance();
        else
        {
            LogUtils.e("core is not null");
        }

        if (muPdfCore == null) {
            bookPath2 = Uri.decode(mStartBookIntent.getPath());
            muPdfCore = openDocument(bookPath2);
            // Search results from a previously opened document are cleared.
            SearchTaskResult.set(null);
            // The document is protected: ask for the password
            if (muPdfCore != null && muPdfCore.needsPassword()) {
                Message msg = new Message();
                msg.what = 12;
                handler.sendMessage(msg);
                return;
            }
            // A document with no pages is handled the same as one that failed to open.
            if(muPdfCore != null && muPdfCore.countPages()==0)
            {
                muPdfCore = null;
            }
        }

        if (muPdfCore == null) {
            handler.sendEmptyMessage(5);

        } else {
            Message msg = new Message();
            msg.what = 11;
            handler.sendMessage(msg);
        }
    }

    private void prepareProgressTask() {
        // Built at most once, and only for an authenticated account. The run-time checks let it be
        // submitted repeatedly while doing work only once the book has loaded and before progress
        // has been checked.
        if (bindRunnable == null && authorityManager.isFlymeAuthenticated()) {
            bindRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mStartBookIntent != null && isLoaded && !checkedReadingProgress) {
                        getLastReadProgress(mStartBookIntent.mBookId);
                    }
                }
            };
        }
    }

    /**
     * A null runnable is skipped.
     */
    private void executeTask(ExecutorService executor, Runnable runnable) {
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

    private void openBookFromShelf()
    {
        loadBookRecord(null);
    }

    /**
     * A null record is loaded from the user's shelf. Message 11 is sent before any model is reset.
     */
    private void loadBookRecord(BookshelfRecord record)
    {
        handler.sendEmptyMessage(11);
        if (readerApp.Model != null) {
            readerApp.BookTextView.setModel(null);
            if (readerApp.Model != null) {
                readerApp.Model.reset();
            }
        }

        hideMenuTask = new Runnable() {
            @Override
            public void run() {
                if (!isMenuShowing && !isBookmarked)
                {
                    syncOrderRecord();
                }

                ReadingActivity.this.afterBookOpened();
            }
        };

        prepareProgressTask();
        isFirstRead = false;
        if(record == null) {
            record = BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(), authorityManager.getUid());
        }
        if(record != null) {
            // A progress below 0.001 counts as not started. Such a book only gets the start view
            // when the intent asks for the first-read check.
            if (record.readProgress < 0.001)
            {
                if(mStartBookIntent.isCheckFirstRead())
                {
                    isFirstRead = true;
                }
                else
                {
                    isFirstRead = false;
                }
            }
        }
        else
        {
            // A book with no shelf record counts as a first read only when no chapter id above 0
            // was requested.
            if(mStartBookIntent.getChapterId() <= 0)
            {
                isFirstRead = true;
            }
        }

        FBView textView = readerApp.getTextView();
        if (textView != null) {
            if (isFirstRead) {
                textView.setViewState(FBViewState.START);
            } else {
                textView.setViewState(FBViewState.RESETING);
            }
            ZLViewWidget viewWidget = readerApp.getViewWidget();
            if (viewWidget != null) {
                MZBookFile bookFile = fileFromIntent();

                if (mBookDetail != null) {
                    readerApp.BookTextView.setBookNameAndAuthor(mBookDetail.name, mBookDetail.authors);
                }
                viewWidget.reset();
                viewWidget.repaint();

                // This branch is for a book flagged as finished in "end_book_list". endStatus 0
                // queues a refresh whose result may move the reader on. Any other value shows the
                // end view directly.
                if (isEndStatus() && mBookDetail != null) {
                    if (bookFile != null) {
                        readerApp.Model = null;
                        readerApp.openFile(bookFile);
                    }

                    if (mBookDetail.endStatus == 0) {
                        if(mStartBookIntent != null)
                        {
                            SharedPreferences preferences = getSharedPreferences("update_book_list", Context.MODE_PRIVATE);
                            final String updateUrl = preferences.getString(String.valueOf(mStartBookIntent.getBookId()), null);
                            if (updateUrl != null) {
                                pendingRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Setting the flag here makes updateBookFromUrl either
                                        // reopen at the new chapter or fall back to the end view.
                                        endOfBookPending = true;
                                        updateBookFromUrl(updateUrl);
                                    }
                                };
                                // At most one of pendingRunnable and detailTask is set. A stored
                                // update URL takes precedence over a plain detail fetch.
                                detailTask = null;
                            } else {
                                pendingRunnable = null;
                                detailTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        endOfBookPending = true;
                                        getBookDetailFromNetwork();
                                    }
                                };
                            }
                        }

                        if (executor != null && !executor.isShutdown()) {
                            if (pendingRunnable != null) {
                                executor.execute(pendingRunnable);
                            }
                            if (detailTask != null) {
                                executor.execute(detailTask);
                            }
                        }
                    } else {
                        showEndView();
                    }

                    if (executor != null && !executor.isShutdown()) {
                        executor.execute(hideMenuTask);
                        executeTask(executor, bindRunnable);
                    }

                } else {
                    // A first read keeps the START state set above instead of switching to
                    // loading.
                    if(textView.getViewState() != FBViewState.START)
                    {
                        textView.setViewState(FBViewState.LOADING);
                    }
                    if (bookFile != null) {
                        readerApp.Model = null;
                        readerApp.openFile(bookFile);

                        if (isFirstRead) {
                            // An unpaid book with status 0 in the detail gets the off-shelf view
                            // instead of the start view.
                            if (mBookDetail != null && mBookDetail.status == 0 && !readerApp.mBookReadingManager.isBookPaid(mBookDetail.id)) {
                                showOffShelfView();
                            } else {
                                showStartView();
                            }
                        }

                        if(mStartBookIntent != null)
                        {
                            SharedPreferences preferences = getSharedPreferences("update_book_list", Context.MODE_PRIVATE);
                            final String updateUrl = preferences.getString(String.valueOf(mStartBookIntent.getBookId()), null);
                            if (updateUrl != null) {
                                pendingRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        updateBookFromUrl(updateUrl);
                                    }
                                };
                                detailTask = null;
                            } else {
                                pendingRunnable = null;
                                detailTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        getBookDetailFromNetwork();
                                    }
                                };
                            }
                        }

                        // Tasks are submitted in this order, but none of them is run if the
                        // executor is missing or shut down.
                        if (executor != null && !executor.isShutdown()) {
                            executor.execute(hideMenuTask);
                            executeTask(executor, bindRunnable);
                            if (pendingRunnable != null) {
                                executor.execute(pendingRunnable);
                            }
                            if (detailTask != null) {
                                executor.execute(detailTask);
                            }
                        }
                    } else {
                        showLoadFailure();
                    }
                }
            }
        } else {
            LogUtils.e("null");
        }
    }

    private void showOffShelfView() {

        FBView textView = readerApp.getTextView();
        if (textView != null) {

            textView.setViewState(FBViewState.OFFSHELF);
            ZLViewWidget viewWidget = readerApp.getViewWidget();
            if (viewWidget != null) {
                viewWidget.reset();
                viewWidget.repaint();
            }
        }

    }

    private void showStartView() {

        FBView textView = readerApp.getTextView();
        if (textView != null) {

            textView.setViewState(FBViewState.START);
            ZLViewWidget viewWidget = readerApp.getViewWidget();
            if (viewWidget != null) {
                viewWidget.reset();
                viewWidget.repaint();
            }
        }

    }

    /**
     * Besides the last-page view, this also starts fetching recommended books.
     */
    private void showEndView() {

        FBView textView = readerApp.getTextView();
        if (textView != null) {
            textView.gotoFinishView();
            textView.setViewState(FBViewState.END);
            textView.setLastPage();

            ZLViewWidget viewWidget = readerApp.getViewWidget();
            if (viewWidget != null) {
                viewWidget.reset();
                viewWidget.repaint();
            }
            getRecommendBooks();

        }

    }

    /**
     * A book is finished when "end_book_list" holds true under "end" plus its id. Without an
     * intent this is false.
     */
    public boolean isEndStatus() {
        if (mStartBookIntent != null) {
            SharedPreferences preferences = getSharedPreferences("end_book_list", Context.MODE_PRIVATE);
            return preferences.getBoolean("end" + mStartBookIntent.getBookId(), false);
        }
        return false;
    }

    /**
     * This is run from pendingRunnable on the executor, not on the UI thread. It does nothing when
     * there is no shelf record for the book.
     */
    private void updateBookFromUrl(final String url) {
        if (url == null || mStartBookIntent == null)
            return;

        BookshelfRecord record = BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(), authorityManager.getUid());

        if (record == null)
            return;

        HttpRequestHelper<ServerApi.BookUpdateInfo.Value> bookDetailRequest = new HttpRequestHelper<ServerApi.BookUpdateInfo.Value>(ServerApi.BookUpdateInfo.METHOD, true) {
            @Override
            public String getUrl() {
                return url;
            }
        };

        ServerApi.BookUpdateInfo.Value bookUpdate = bookDetailRequest.doRequest();

        // If the request fails, an end-of-book update falls back to the end view.
        if (bookUpdate == null) {
            if (endOfBookPending) {
                endOfBookPending = false;
                showEndView();
            }
            return;
        }

        try {
            final ServerApi.BookDetail.Value detail = bookUpdate.bookDetail;
            ServerApi.BookCatalog.Value catalog = bookUpdate.bookCatalogs;

            if (detail != null) {
                // The record fields are overwritten only when the server's time is newer than the
                // stored update time.
                if (!(record.updateTime >= detail.time)) {
                    record.bookId = detail.id;
                    record.bookName = detail.name;
                    if (record.bookType != detail.endStatus) {
                        // The push flag is set only when endStatus changes to 0. A change to any
                        // other value leaves it untouched.
                        if (detail.endStatus == 0) {
                            EBookUtils.updateBookUpdatePushStatus(authorityManager.getUidLong(), detail.id, true);
                        }
                    }
                    record.bookType = detail.endStatus;
                    if (record.serialCount != detail.catalogTotal) {
                        record.serialCount = detail.catalogTotal;
                    }
                    record.save();
                }

                // A changed cover URL clears the local image, so the cover is downloaded again.
                if (!record.imageOnline.equals(detail.image)) {
                    record.imageOnline = detail.image;
                    record.save();
                    record.image = null;
                    record.save();
                    BookShelfManager.downloadBookCover(downloadManager, authorityManager.getUid(), mBookDetail.id, record.imageOnline, null);
                }

                bookContentManager.cacheContent(BookContentManager.ContentType.BOOK_DETAIL, detail.id, detail);
                bookContentManager.storeCachedContent(BookContentManager.ContentType.BOOK_DETAIL, detail.id);
                if (catalog != null) {
                    BookCatalogManager.getInstance().save("" + mBookDetail.id, catalog);//保存
                }
                // The server time is stored even when it was not newer, and saved on the next
                // line.
                record.updateTime = detail.time;//保存时间

                record.save();

                // The reader's chapter list is cleared so chapters are rebuilt from the catalog
                // saved above.
                if (readerApp.Model != null && readerApp.Model.Book != null) {
                    MZBookReader reader = ((MZBook) readerApp.Model.Book).getReader();
                    if (reader != null)
                        reader.clearChapterList();
                }

                mBookDetail = detail;

                // After a successful update, the stored update URL and the finished flag are
                // removed so the next open does not repeat this refresh.
                SharedPreferences preferences = getSharedPreferences("update_book_list", Context.MODE_PRIVATE);
                String updateUrl = preferences.getString(String.valueOf(mBookDetail.id), null);
                if (updateUrl != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(String.valueOf(mStartBookIntent.getBookId()));
                    editor.commit();
                }
                SharedPreferences endList = getSharedPreferences("end_book_list", Context.MODE_PRIVATE);
                if (endList.getBoolean("end" + mStartBookIntent.getBookId(), false)) {
                    SharedPreferences.Editor editor = endList.edit();
                    editor.remove("end" + mStartBookIntent.getBookId());
                    editor.commit();
                }

                // Only an update started from the end-of-book branch sets endOfBookPending. In
                // that case the book is reopened at chapter index catalogEndIndex of the refreshed
                // catalog. The index must be set (not -1) and lie below the chapter count, or
                // nothing is reopened.
                if (endOfBookPending) {
                    endOfBookPending = false;

                    List<BookContentManager.Chapter> chapters = BookCatalogManager.getInstance().loadChapterList(detail.id, authorityManager.getUid(), detail);
                    if (chapters != null && catalogEndIndex != -1 && catalogEndIndex < chapters.size()) {
                        BookContentManager.Chapter lastContentChapter = chapters.get(catalogEndIndex);

                        if(lastContentChapter != null) {
                            // Marking progress as checked stops bindRunnable from fetching the
                            // last read position and overriding this jump. The intent is pointed
                            // at the chapter's start, with no saved position.
                            setCheckedReadingProgress(true);
                            readerApp.setNeedResetCurrentPage(true);

                            mStartBookIntent.setChapterId(lastContentChapter.getId());
                            mStartBookIntent.setChapterName(lastContentChapter.getName());
                            mStartBookIntent.setReadFromBegin(true);
                            mStartBookIntent.setStartPosition(null);

                            if (executor != null && !executor.isShutdown()) {
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        ReadingActivity.this.openBookFromShelf();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    /**
     * Returns null when there is no start intent.
     */
    private BookOrderRecord loadOrderRecord() {

        BookOrderRecord OrderRecord = null;

        if(mStartBookIntent != null) {
            OrderRecord = OrderRecordRepository.getInstance().loadRecordBlock(mStartBookIntent.getBookId(), authorityManager.getUid());
        }

        return OrderRecord;
    }

}
