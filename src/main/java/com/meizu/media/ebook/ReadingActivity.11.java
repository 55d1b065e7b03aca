package com.meizu.media.ebook;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import com.artifex.mupdfdemo.MuPDFAlert;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.MuPDFView;
import com.artifex.mupdfdemo.ReaderView;
import com.dangdang.reader.dread.jni.EpubWrap;
import com.meizu.common.app.SlideNotice;
import com.meizu.media.ebook.common.enums.DownloadState;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.event.MainThreadStickyEventListener;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.tts.BookContentSource;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.event.AddNoteFinishEvent;
import com.meizu.media.ebook.event.BookNoteChangedEvent;
import com.meizu.media.ebook.event.DeleteCommentThoughtEvent;
import com.meizu.media.ebook.event.HideGuideEvent;
import com.meizu.media.ebook.event.NetworkEvent;
import com.meizu.media.ebook.event.PagingProgressEvent;
import com.meizu.media.ebook.event.ScrollFinishEvent;
import com.meizu.media.ebook.fragment.BookLoadingFragment;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.service.IEBookService;
import com.meizu.media.ebook.tts.TtsClientHelper;
import com.meizu.media.ebook.tts.TtsPlayer;
import com.meizu.media.ebook.tts.TtsPluginDownloader;
import com.meizu.media.ebook.tts.TtsUtils;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.OptionPopupWindow;
import com.meizu.media.ebook.widget.TtsSettingPopupHelper;

import de.greenrobot.event.EventBus;

import hugo.weaving.DebugLog;
import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import org.geometerplus.android.fbreader.api.ApiServerImplementation;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class ReadingActivity extends Activity implements
        DangDangBookDownloadManager.OnDangDangBookStateChangedListener,
        ZLApplicationWindow,
        ZLTextView.OnViewStateChangedListener {

    private static final String TAG = ReadingActivity.class.getSimpleName();

    private FBReaderApp myFBReaderApp;
    AsyncTask<Void, Void, String> myOpenBookTask;
    @Inject
    ChineseAllDownloadManager chineseDownloadManager;
    @Inject
    DangDangBookDownloadManager dangDangDownloadManager;
    @Inject
    BookShelfManager bookShelfManager;
    @Inject
    AuthorityManager authorityManager;
    @Inject
    NetworkManager networkManager;
    public BookLoadingFragment mBookLoadingFragment;
    public StartBookIntent mStartBookIntent;
    private boolean myShowStatusBarFlag;
    private boolean isMenuShowing;
    private boolean isBookmarked;
    private boolean isFirstOpen = true;
    private boolean forceNoteRefresh = false;
    private int mOriginalScreenOffTimeout;
    private boolean isLoginRequired;
    private boolean isFirstLaunch;
    private boolean fromExternalFile;
    private Intent startIntent;
    private OptionPopupWindow optionPopup;
    private SlideNotice slideNotice;

    private ZLAndroidWidget androidWidget;

    private IEBookService bookService;

    private long mReadingDuration;

    private IntentFilter batteryFilter = new IntentFilter();
    private MediaPlayer mediaPlayer;

    private boolean isScrolling;
    private boolean isBookLoaded;
    private boolean isChapterActivityStarted;
    private boolean isInForeground;

    private MuPDFCore muPdfCore;
    private int currentPage;
    private int pageCount;
    private com.artifex.mupdfdemo.AsyncTask<Void, Void, MuPDFAlert> alertTask;

    private MuPDFReaderView pdfReaderView;
    private AlertDialog mAlertDialog;

    private boolean controlsVisible;
    private String bookFormat;
    private boolean isTtsPlaying;

    private TtsSettingPopupHelper ttsSettingPopup;
    private TtsPluginDownloader ttsPluginDownloader;
    private TtsClientHelper ttsClientHelper;
    private MainThreadEventListener<TtsPlayer.TtsPlayerEvent> ttsPlayerListener;
    private View bottomBackground;

    private long lastSaveTime;// start of the current reading segment
    private long mTotalReadTime;// reading time accumulated over previous segments
    private long lastReadBookId;

    private SafeHandler handler;

    private Runnable hideMenuTask;
    private Runnable deferredTask;
    private Runnable delayedTask;

    private MainThreadStickyEventListener<PagingProgressEvent> pagingProgressListener;
    private MainThreadStickyEventListener<NetworkEvent> mNetworkEventListener;
    private MainThreadStickyEventListener<ScrollFinishEvent> mScrollFinishListener;
    private MainThreadStickyEventListener<BookNoteChangedEvent> bookNoteChangedListener;
    private MainThreadEventListener<AddNoteFinishEvent> addNoteFinishListener;
    private MainThreadEventListener<BookContentSource.LoadNxtChapterEvent> loadNextChapterListener;
    private MainThreadEventListener<TtsPlayer.OnSpeechEvent> mSpeechListener;
    private MainThreadEventListener<DeleteCommentThoughtEvent> deleteCommentListener;

    /**
     * -1 until a download state is recorded; onResume replays completion only for state 1.
     */
    private int downloadState = -1;
    private boolean actionHidden = false;

    /**
     * Progress is sent through the handler as message 22 with the value in arg1. The call does
     * nothing until both the loading fragment and the handler exist.
     */
    public void updateLoadingProgress(int progress){
        if (mBookLoadingFragment != null && handler != null) {
            Message message = Message.obtain();
            message.what = 22;
            message.arg1 = progress;
            handler.sendMessage(message);
            Log.d(TAG, "update loading progress-------> " + progress);
        }
    }

    /**
     * Sent as message 23 under the same conditions as updateLoadingProgress.
     */
    public void hideLoadingPercentage() {
        if (mBookLoadingFragment != null && handler != null) {
            Message message = Message.obtain();
            message.what = 23;
            handler.sendMessage(message);
            Log.d(TAG, "hide loading percentage");
        }
    }

    private int brightnessLevel;
    private ExecutorService executor;

    @Override
    @DebugLog
    protected void onResume() {
        super.onResume();
        StatsUtils.setStatSource(this, null);
        lastSaveTime = System.currentTimeMillis();
        networkManager.updateNetworkInfo();

        // The reader app can still be attached to another activity. In that case speech mode is
        // ended, the menu is closed, and the collection is rebound so the book is reopened from
        // startIntent once the service connects. The app is then pointed back at this activity.
        if (myFBReaderApp.getAppContext() != this) {
            LogUtils.e("myFBReaderApp.getAppContext()  is not correct");
            if (myFBReaderApp.isInSpeechState()) {
                exitTtsMode(true);
            }
            dismissMenu();
            getBookCollection().checkServiceConnected();
            getBookCollection().bindToService(this ,new Runnable() {
                @Override
                public void run()
                {
                    openBookFromIntent(startIntent, true);
                }
            });
            myFBReaderApp.setActivity(this);
            myFBReaderApp.setWindow(this);
            registerReadingActions();
        }

        // Outside speech mode any leftover TTS highlight is cleared. In speech mode, a view that
        // is not in the NORMAL state cannot keep speaking, so TTS is stopped.
        if (!myFBReaderApp.isInSpeechState()) {
            myFBReaderApp.BookTextView.clearTssHightlight();
            bottomBackground.setVisibility(View.INVISIBLE);
        } else {
            if (myFBReaderApp.BookTextView.getViewState() != FBViewState.NORMAL) {
                exitTtsMode(true);
            }
        }
        bindSmartTouchService();
        isScrolling = false;
        mReadingDuration = System.currentTimeMillis();
        isInForeground = true;
        isBookLoaded = false;
        isChapterActivityStarted = false;
        if (authorityManager != null && authorityManager.isFlymeAuthenticated()) {
            StatsUtils.reportAuthorizate();
        }

        brightnessLevel = myFBReaderApp.getCurrentBrightness();

        if (myFBReaderApp.isChangeReadingBrightness()) {
            setScreenBrightness(brightnessLevel);
        } else {
            resetScreenBrightness();
        }

        ApiServerImplementation.sendEvent(this, "startReading");
        // bookLoadEnabled is cleared in onStop, so on every return after a stop the book is
        // re-read from the collection and applied.
        if (!bookLoadEnabled) {
            getBookCollection().bindToService(this, new Runnable() {
                @Override
                public void run() {
                    BookModel model = myFBReaderApp.Model;
                    if (model != null && model.Book != null) {
                        applyBookUpdate(myFBReaderApp.Collection.getBookById(model.Book.getId()));
                    }
                }
            });
            TtsUtils.sendEventToBackground(13);
        }

        TtsPluginDownloader.onReadingActivityEnter();

        if (mStartBookIntent != null && mStartBookIntent.getBookType() != 4) {
            pagingProgressListener.startListening();
        }

        registerReceiver(batteryReceiver, batteryFilter);
        isHighlightSelected = true;

        if (mStartBookIntent != null && isMzBook()) {
            chineseDownloadManager.addBookListener(mStartBookIntent.getBookId(), downloadStateListener);
            // The download listener is removed in onPause. A download that finished while the
            // activity was paused is replayed here as FINISHED at 1.0, but only when downloadState
            // is 1 and the manager no longer reports it as downloading.
            if (downloadState == 1
                    && !chineseDownloadManager.isDownloading(mStartBookIntent.getBookId())) {
                downloadStateListener.onBookState(mStartBookIntent.getBookId(), DownloadState.FINISHED, 1.0F, true);
            }
        }

        updateBookShelfAdd();

        // The guide check runs 300 ms after resume. onStop clears the handler, so leaving sooner
        // cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGuideIfFirstStart();
            }
        }, 300L);

        SharedPreferences pref = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", 0);
        // Note counts are reloaded only when the stored hide_other_thought value differs from the
        // field, or when forceNoteRefresh is set.
        if (pref.getBoolean("hide_other_thought", false) != hideOtherThoughts || forceNoteRefresh) {
            hideOtherThoughts = pref.getBoolean("hide_other_thought",false);
            initBookNoteCount();
        }
    }

    public void uploadBookshelfAdd(BookshelfRecord bookshelfRecord) {
        // Null records and type 3 records are never uploaded.
        if (bookshelfRecord != null && bookshelfRecord.bookType != 3) {
            bookShelfManager.uploadBookshelfAdd(EBookUtils.convertBookShelfRecord(this, bookshelfRecord));
        }
    }

    /**
     * The shelf update runs on the executor, queued behind hideMenuTask when one is set. After
     * onDestroy shuts the executor down, both are silently skipped.
     */
    public void updateBookShelfAdd() {
        Runnable shelfAddTask = new Runnable() {
            @Override
            public void run() {
                BookshelfRecord bookshelfRecord = null;
                if (mStartBookIntent != null) {
                    // Book type 1 and Dang epub books use the per-user record for the current uid;
                    // all others use the local shelf record. With no matching record nothing is
                    // saved or uploaded.
                    if (mStartBookIntent.getBookType() == 1
                            || isReadingDangEpubBook()) {
                        bookshelfRecord = BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(),
                                authorityManager.getUid());
                    } else {
                        bookshelfRecord = BookshelfRecord.loadLocalOnShelfBook(mStartBookIntent.getBookId());
                    }
                    if (bookshelfRecord != null) {
                        bookshelfRecord.favorTime = EBookUtils.getCurrentTime(ReadingActivity.this);
                        // The stored progress is never exactly zero after this update.
                        if (bookshelfRecord.readProgress == 0) {
                            bookshelfRecord.readProgress = 0.0001f;
                        }
                        // Type 3 records keep their existing uid and are never uploaded (see
                        // uploadBookshelfAdd).
                        if (authorityManager != null && authorityManager.getUid() != null && bookshelfRecord.bookType != 3) {
                            bookshelfRecord.uid = authorityManager.getUid();
                        }
                        bookshelfRecord.newestChapter = 0;
                        bookshelfRecord.save();
                        uploadBookshelfAdd(bookshelfRecord);
                    }
                }
            }
        };
        if (executor != null && !executor.isShutdown()) {
            if (hideMenuTask != null) {
                executor.execute(hideMenuTask);
            }
            executor.execute(shelfAddTask);
        }

    }

    public static void fullScreenChange(Activity activity, boolean fullScreen) {
        Window window = activity.getWindow();
        final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (fullScreen) {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        window.setAttributes(attrs);
    }

    @Override
    protected void onPause() {
        // Type 4 books only restore the displayed page on the first launch. All other types stop
        // the reading timer and progress listening, and detach the download listener that onResume
        // adds.
        if (mStartBookIntent != null) {
            if (mStartBookIntent.getBookType() == 4) {
                if (isFirstLaunch) {
                    isFirstLaunch = false;
                    pdfReaderView.setDisplayedViewIndex(currentPage - 1);
                }
            } else {
                if (isTtsPlaying) {
                    EventBus.getDefault().post(new HideGuideEvent());
                }
                myFBReaderApp.stopTimer();
                pagingProgressListener.stopListening();
                if (mStartBookIntent != null && isMzBook()) {
                    chineseDownloadManager.removeBookListener(mStartBookIntent.getBookId(), downloadStateListener);
                }
            }
        }
        // Closes the current reading segment into mTotalReadTime and starts a new one. For
        // example, 300000 ms read before this pause plus an earlier 180000 ms gives 480000 ms.
        mTotalReadTime += (System.currentTimeMillis() - lastSaveTime);
        lastSaveTime = System.currentTimeMillis();

        // isHighlightSelected is the flag that tracks whether batteryReceiver is registered:
        // onResume sets it after registering. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the flag must stay paired with the registerReceiver
        // call.
        if (isHighlightSelected) {
            unregisterReceiver(batteryReceiver);
            isHighlightSelected = false;
        }

        unbindSmartTouchService();

        super.onPause();
    }

    @Override
    @DebugLog
    protected void onStop() {
        TtsUtils.sendEventToBackground(5);
        TtsPluginDownloader.onReadingActivityExit();
        bookLoadEnabled = false;
        isFirstOpen = true;
        if (mStartBookIntent != null && mStartBookIntent.getBookType() == 1) {
            StatsUtils.pageStopOnlineReading();
        }
        StatsUtils.pageStopReading();
        ApiServerImplementation.sendEvent(this, "stopReading");
        if (mNetworkEventListener != null) {
            mNetworkEventListener.stopListening();
        }

        if (bookNoteChangedListener != null) {
            bookNoteChangedListener.stopListening();
        }

        if (mScrollFinishListener != null) {
            mScrollFinishListener.stopListening();
        }

        if (addNoteFinishListener != null) {
            addNoteFinishListener.stopListening();
        }

        if (isLoginRequired) {
            setScreenOffTimeout(mOriginalScreenOffTimeout);
        }

        FBView textView = myFBReaderApp.getTextView();
        if (mStartBookIntent != null && textView != null) {
            if (mStartBookIntent.getBookType() != 4
                    && mStartBookIntent.getBookType() != 5) {
                // Types other than 4 and 5 use the FBReader widget. Progress is saved and the
                // widget reset only when no scroll is in flight; during a scroll only the view
                // widget and its bitmap are cleared.
                androidWidget.myScreenIsTouched = false;
                if (!isBookLoaded) {
                    androidWidget.terminateAnim();
                }

                if (!isScrolling) {
                    saveReadingProgress();
                    myFBReaderApp.resetViewWidget();
                } else {
                    ZLViewWidget viewWidget = myFBReaderApp.getViewWidget();
                    if (viewWidget != null) {
                        viewWidget.reset();
                        viewWidget.clearBitmap();
                    }
                }
            } else {
                if (muPdfCore != null) {
                    destroyAlertWaiter();
                    muPdfCore.stopAlerts();

                    // mReadingDuration holds a start timestamp from onResume; from here on it
                    // holds the elapsed milliseconds of this visit.
                    mReadingDuration = System.currentTimeMillis() - mReadingDuration;
                    // Reading is recorded only when actionHidden is set.
                    if (actionHidden) {
                        BookshelfRecord book = BookshelfRecord.loadLocalBookByPath(mStartBookIntent.getPath());
                        BigDecimal currentPageNum = null;
                        BigDecimal totalPageNum = null;

                        // Book type 5 takes its position from the FBReader text view; the other
                        // branch uses the MuPDF page counters.
                        if (mStartBookIntent.getBookType() == 5) {
                            ZLTextView.PagePosition pagePosition = textView.pagePosition(ZLView.PageIndex.current);
                            if (pagePosition != null) {
                                currentPageNum = new BigDecimal(pagePosition.Current * 100f);
                                totalPageNum = new BigDecimal(pagePosition.Total);
                            }
                        } else {
                            currentPageNum = new BigDecimal(currentPage * 100f);
                            totalPageNum = new BigDecimal(pageCount);
                        }

                        if (currentPageNum != null && totalPageNum != null
                                && currentPageNum.doubleValue() > 0 && totalPageNum.doubleValue() > 0) {
                            // Progress is a percentage rounded half-up to two decimals. For
                            // example, page 37 of 120 gives 3700 / 120 = 30.83. The preceding
                            // check guarantees a positive divisor.
                            BigDecimal progressBigDecimal = currentPageNum.divide(totalPageNum, 2, BigDecimal.ROUND_HALF_UP);
                            myFBReaderApp.mBookReadingManager.recordReading(
                                    book.bookId, -1L, "", progressBigDecimal.floatValue(),
                                    mReadingDuration, true, null, 0, 0, 0, 0,
                                    textView.getViewState() == FBViewState.END, null);
                        }
                    }
                }

                // The reflow flag is stored per format and book id, while the page index is stored
                // per format only. commit writes synchronously here; onDestroy writes the same
                // keys with apply.
                if (actionHidden && bookFormat != null) {
                    SharedPreferences pref = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", 0);
                    SharedPreferences.Editor ed = pref.edit();
                    if (mStartBookIntent.getBookType() == 5) {
                        ed.putBoolean("reflow" + bookFormat + mStartBookIntent.getBookId(), true);
                    } else if (pdfReaderView != null) {
                        ed.putBoolean("reflow" + bookFormat + mStartBookIntent.getBookId(), false);
                        ed.putInt("page" + bookFormat, pdfReaderView.getDisplayedViewIndex());
                    }
                    ed.commit();
                }
            }
            // Drops every pending runnable and message, including the delayed guide check and
            // loading-progress updates. This, together with the following resets, runs only when
            // both a start intent and a text view exist.
            handler.removeCallbacksAndMessages(null);
            userShelfBook = null;
            checkedReadingProgress = true;
        }
        unregisterSensorListener();
        if (slideNotice != null && slideNotice.isShowing()) {
            slideNotice.cancelNotice();
        }
        authListener.stopListening();
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // The reported time is every closed segment plus whatever has passed since lastSaveTime.
        // Nothing is reported while lastReadBookId is still 0.
        if (lastReadBookId != 0L) {
            StatsUtils.recordReadTime(lastReadBookId, (System.currentTimeMillis() - lastSaveTime) + mTotalReadTime);
        }
        TtsPluginDownloader.destroySafely();
        ttsPluginDownloader = null;
        BookContentSource.getInstance().release();
        if (myFBReaderApp.isInSpeechState()) {
            exitTtsMode(true);
        }
        myFBReaderApp.setIsInSpeechMode(false);
        ttsSettingPopup.cancelStopTimer();
        ttsPlayerListener.stopListening();
        stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        ttsClientHelper.unbindEBookService();

        // The PDF-side state of types 4 and 5 is torn down here; muPdfCore is nulled last.
        if (mStartBookIntent != null && (mStartBookIntent.getBookType() == 4
                || mStartBookIntent.getBookType() == 5)) {

            if (bookFormat != null) {
                SharedPreferences pref = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", 0);
                SharedPreferences.Editor ed = pref.edit();
                if (mStartBookIntent.getBookType() == 5) {
                    ed.putBoolean("reflow" + bookFormat + mStartBookIntent.getBookId(), true);
                } else if (pdfReaderView != null) {
                    ed.putBoolean("reflow" + bookFormat + mStartBookIntent.getBookId(), false);
                    ed.putInt("page" + bookFormat, pdfReaderView.getDisplayedViewIndex());
                }
                ed.apply();
            }

            // Free frame's and bitmap's FBitmap memory
            if (pdfReaderView != null) {
                // Every child of the reader view is cast to MuPDFView to release its bitmaps.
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
        }

        if (showingMenu()) {
            dismissMenu();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(thoughtReceiver);
        bookService = null;

        isMenuShowing = false;
        dialogShowing = false;
        mAlertDialog = null;
        getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", 0).edit().remove("chaptertab").apply();
        hideMenuTask = null;
        // shutdownNow also interrupts queued shelf updates; later calls to updateBookShelfAdd then
        // see a shut-down executor and do nothing.
        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
        getBookCollection().unbind(this);
        EBookUtils.unbindEBookService(this);
        deleteCommentListener.stopListening();
        if (myFBReaderApp != null) {
            FBView textView = myFBReaderApp.getTextView();
            if (textView != null) {
                textView.unRegisterViewStateChangedListener(this);
            }
        }
        if (dangDangDownloadManager != null) {
            dangDangDownloadManager.removeOnDangDangBookStateChangedListener(this);
        }

        // Dang epub parse data and the model are cleared only while the reader app still belongs
        // to this activity. A newer activity that has taken over the app keeps its model.
        if (isReadingDangEpubBook() &&
                myFBReaderApp.BookTextView != null &&
                myFBReaderApp.BookTextView.getModel() != null &&
                myFBReaderApp.getAppContext() == this) {
            EpubWrap.getInstance().cancelParse();
            EpubWrap.getInstance().clearData();
            myFBReaderApp.resetDangPageIndex();
            myFBReaderApp.BookTextView.getModel().clearResource();
            myFBReaderApp.BookTextView.setModel(null);
        }
        isOverlayShown = false;
        //清空当前下载列表的任务
        dangDangDownloadManager.clearMobileDownloadList();
        //如果是在移动网络下，停止所有的下载任务
        if (networkManager.getNetworkType() == NetworkManager.NetworkType.MOBILE) {
            Log.d(TAG, "SWITCH TO MOBILE NETWORK : STOP all download tasks");
            dangDangDownloadManager.stopAll();
        }
        super.onDestroy();
        // These two listeners are stopped after super.onDestroy, unlike the rest of the teardown.
        loadNextChapterListener.stopListening();
        mSpeechListener.stopListening();
    }

    @Override
    public boolean onSearchRequested() {
        final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // The cancel listener removes itself, so SearchManager holds no reference to it after the
        // first cancel.
        searchManager.setOnCancelListener(new SearchManager.OnCancelListener() {
            @Override
            public void onCancel() {
                searchManager.setOnCancelListener(null);
            }
        });
        // The search box is prefilled with the stored text search pattern.
        startSearch(myFBReaderApp.TextSearchPatternOption.getValue(), true, null, false);
        return true;
    }

    /**
     * 当当的selection panel
     */
    public void showDangDangSelectionPanel(int left, int top, int right, int bottom) {
        // The action mode depends on the selection. An existing highlight gets a delete action, a
        // selected highlight gets the thought action, and anything else gets the highlight action.
        if (!isFinishing()) {
            dismissMenu();
            optionPopup = new OptionPopupWindow(this);
            optionPopup.setOutsideTouchable(true);

            BookThoughtData thought = findSelectedHighlight();
            if (thought != null) {
                optionPopup.startPopupActionMode(androidWidget, new DeleteCallBack(thought));
            } else if (hasSelectedHighlight()) {
                optionPopup.startPopupActionMode(androidWidget, new ThoughtCallBack());
            } else {
                optionPopup.startPopupActionMode(androidWidget, new HighLightCallback());
            }
            RectF anchorRectFLeft = new RectF(left, top, right, bottom);
            // isInMultiWindowMode is only queried when EBookUtils.isAboveAndroidM() holds;
            // otherwise the popup is told the window is not in multi-window mode.
            if (EBookUtils.isAboveAndroidM()) {
                optionPopup.showOptions(androidWidget, anchorRectFLeft, isInMultiWindowMode());
            } else {
                optionPopup.showOptions(androidWidget, anchorRectFLeft,
                        false);
            }
        }
    }

    public void showSelectionPanel(Object... parm) {
        if (isFinishing()) {
            return;
        }
        dismissMenu();
        // Does nothing while a popup is already showing, so repeated selection callbacks do not
        // stack popups.
        if (optionPopup != null && optionPopup.isShowing()) {
            return;
        }
        if (isFinishing()) {
            return;
        }

        // The Dang epub path needs exactly four Integer arguments in the order left, top, right,
        // bottom; any other count falls through to the generic options panel.
        if (parm != null && parm.length == 4 && myFBReaderApp.BookTextView.isReadingDangEpubBook()) {
            showDangDangSelectionPanel((Integer) parm[0], (Integer) parm[1], (Integer) parm[2], (Integer) parm[3]);
            return;
        }

        showOptionsPanel();
    }

    private boolean dialogShowing = false;

    private boolean checkedReadingProgress = false;

    private boolean isHighlightSelected = false;

    private boolean hideOtherThoughts = true;

    private ServerApi.UserShelfBook userShelfBook;

    private boolean bookLoadEnabled;

    private boolean isOverlayShown = false;
}
