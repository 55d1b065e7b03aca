package com.meizu.media.ebook;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.model.purchase.PurchaseParams;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.filesystem.MZBookFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ReadingActivity extends Activity
        implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow, ZLTextView.OnViewStateChangedListener {
    private static final String TAG = ReadingActivity.class.getSimpleName();

    private boolean buyInProgress;
    private boolean downloadPayPending;
    private Runnable pendingRunnable;
    AsyncTask<Void, Void, String> loadTask;
    private MuPDFReaderView pdfReaderView;

    private boolean controlsVisible;
    private AlertDialog alertDialog;

    private int currentPage;
    private int pageCount;
    private AlertDialog mAlertDialog;
    private Sensor gravitySensor;
    @Inject
    NetworkManager networkManager;
    private ImageButton downloadButton;
    private int bookCoinCount;
    private int bookCoinBonus;
    private boolean autoBuyEnabled;
    private FBReaderApp readerApp;

    private Context context;
    private ImageButton categoryMenuButton;
    private ImageButton progressMenuButton;
    private ImageButton ttsMenuButton;
    private SafeHandler handler;
    private ContextParam contextParam;
    @Inject
    PurchaseManager purchaseManager;
    @Inject
    ChineseAllDownloadManager chineseDownloadManager;
    @Inject
    AuthorityManager authorityManager;
    @Inject
    BookContentManager bookContentManager;
    public ServerApi.BookDetail.Value mBookDetail;

    public StartBookIntent mStartBookIntent;
    @Inject
    BookShelfManager bookShelfManager;
    @Inject
    DangDangBookDownloadManager dangDangDownloadManager;
    private int bookmarkPosition = -1;
    private int bookmarkScroll = -1;
    private boolean stateFlag = false;
    private boolean firstOpen = true;
    private boolean isAutoPurchased = false;
    private int downloadState = -1;
    protected NetworkManager.NetworkType mNetworkType = NetworkManager.NetworkType.UNKNOWN;

    static class MenuParams {
        boolean hasChapters;
        boolean needsRefresh;

        private MenuParams() {}
    }

    /**
     * Buy entry point from the menu. Offline it shows the network dialog. Online it runs the
     * purchase logic only after requestAutheticatedAction accepts the runnable.
     */
    private void handleBuyClick() {
        dismissMenu();
        if (isNetworkAvailable()) {
            requestAutheticatedAction(new Runnable() {

                @Override
                public void run() {
                    // Both fields must be set. If either is null, the click does nothing after
                    // authentication.
                    if (mBookDetail != null && mStartBookIntent != null) {
                        boolean current_bookreaded =
                                ReadingActivity.this.isCurrentBookFullPurchased();
                        // The book can be acted on when status is 1 or it is already fully
                        // purchased. Otherwise it is handled as off shelf.
                        if (mBookDetail.status == 1 || current_bookreaded) {
                            switch (mBookDetail.payType) {
                                // payType 0 is sold by chapter, so the click goes to the chapter
                                // download list. The argument 2 marks the menu as the source, not
                                // the in-page button.
                                case 0:
                                    gotoDownloadList(2);
                                    break;
                                case 1:
                                    // A downloadState of 1 means a whole-book download has already
                                    // started. A repeated click only clears the pending flag and
                                    // starts nothing.
                                    if (downloadState == 1) {
                                        downloadPayPending = false;
                                        return;
                                    }
                                    if (isReadingDangEpubBook()) {
                                        // A fully purchased Dang epub is downloaded directly.
                                        // Otherwise the buy screen is opened.
                                        if (current_bookreaded) {
                                            downloadState = 1;
                                            downloadCurrentDangDangBook();
                                        } else {
                                            startBuyActivity(mStartBookIntent.getBookId(), false);
                                        }
                                    } else {
                                        if (isBookPurchasedOrFree() || readerApp.mBookReadingManager
                                                .isBookFree(
                                                mBookDetail.id)) {
                                            // Set before any dialog appears, so a second click
                                            // during the tip is ignored. The cancel runnable of
                                            // the download manager resets it to -1.
                                            downloadState = 1;
                                            // Limited-time free books show a one-time tip before downloading
                                            if (mBookDetail.freeType == 3) {
                                                // The tip is shown at most once per install. Its
                                                // flag lives in the same private preference file
                                                // written below.
                                                boolean showed = ReadingActivity.this
                                                        .getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",
                                                                Context.MODE_PRIVATE)
                                                        .getBoolean("showed_free_limit_download_tip", false);
                                                if (!showed) {
                                                    // Passed as both the confirm and the dismiss action.
                                                    // Closing the tip in any way records it as shown and
                                                    // starts the download.
                                                    Runnable r = new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            SharedPreferences.Editor editor = getSharedPreferences(
                                                                    "com.meizu.media.ebook.ebook_state_preference",
                                                                    MODE_PRIVATE).edit();
                                                            editor.putBoolean(
                                                                    "showed_free_limit_download_tip",
                                                                    true);
                                                            editor.commit();
                                                            downloadBookById(mStartBookIntent.getBookId());
                                                            downloadPayPending = false;
                                                        }
                                                    };
                                                    EBookUtils.showSingleButtonAlertDialog((Activity)context,
                                                            r, r, getString(R.string.free_limit_book_download_tip),
                                                            readerApp.getColorProfile(),
                                                            getString(R.string.i_know), true);
                                                } else {
                                                    downloadBookById(mStartBookIntent.getBookId());
                                                    downloadPayPending = false;
                                                }
                                            } else {
                                                downloadBookById(mStartBookIntent.getBookId());
                                                downloadPayPending = false;
                                            }
                                        } else {
                                            startBuyActivity(mStartBookIntent.getBookId(), false);
                                        }
                                    }

                                    break;
                            }
                        } else {
                            takeBookOffShelf();
                        }
                    }
                }
            });
        } else {
            showNetworkUnavailableDialog();
        }
    }

    /**
     * Turns the view into the off-shelf page only while it shows the buy page. In any other state
     * a dialog explains that the book cannot be downloaded. Nothing happens when there is no text
     * view.
     */
    private void takeBookOffShelf() {
        FBView fbview = readerApp.getTextView();
        if (fbview != null) {
            if (fbview.getViewState() == FBViewState.BUY) {
                fbview.setViewState(FBViewState.OFFSHELF);
                // The page and the widget are reset so the new OFFSHELF state is laid out and
                // drawn, rather than the cached buy page.
                fbview.resetPage();
                ZLViewWidget widget = readerApp.getViewWidget();
                if (widget != null) {
                    widget.reset();
                    widget.repaint();
                }
            } else {
                EBookUtils.showSingleButtonAlertDialog((Activity) context, null, null,
                        getString(R.string.book_off_shelf_can_not_download),
                        readerApp.getColorProfile(),
                        getString(R.string.ok), true);
            }
        }
    }

    /**
     * `from` is 1 for the in-page purchase button and anything else for the menu. Only 1 sends the
     * chapter-click stat, and the value picks the argument of enterChaptersPurchase.
     */
    public void gotoDownloadList(final int from) {

        FBView fbview = readerApp.getTextView();
        if (fbview != null) {
            if (from == 1
                    && mStartBookIntent != null && readerApp.Model != null && readerApp.Model.Book instanceof MZBook) {
                BookContentManager.Chapter chapter = ((MZBook) readerApp.Model.Book).getReader().getBuyingChapter();
                if (chapter != null) {
                    StatsUtils.onPurchaseMoreChapterButtonClick(mStartBookIntent.getBookId(), chapter.getId());
                }
            }
            // Guards against re-entry while a buy flow is running. Every path below must clear it
            // with setProcessBuyEvent(false), or later buy clicks are dropped.
            boolean process_buy_event = isProcessBuyEvent();
            if (process_buy_event) {
                fbview.setTappingOnButton(false);
                return;
            } else {
                setProcessBuyEvent(true);
            }
            // A book with status 0 that has not been paid for cannot be bought. The off-shelf page
            // or dialog is shown instead, and the guard is released.
            if (mBookDetail != null && mBookDetail.status == 0 && !readerApp.mBookReadingManager.isBookPaid(mBookDetail.id)) {
                takeBookOffShelf();
                setProcessBuyEvent(false);
                return;
            }
            if (isNetworkAvailable()) {
                requestAutheticatedAction(new Runnable() {

                    @Override
                    public void run() {
                        if (readerApp.Model != null && readerApp.Model.Book != null) {
                            ZLFile file = readerApp.Model.Book.File;
                            if (file != null && file instanceof MZBookFile) {
                                // The reading position is saved before leaving, so the book
                                // reopens at the same place after the download list returns.
                                readerApp.storePosition();

                                Intent intent = new Intent();
                                intent.putExtra(DownloadActivity.ARGUMENT_FOLLOW_NIGHTMODE, true);
                                intent.putExtra("open_category_bookid", ((MZBookFile) file).getBookId());
                                // Falls back to getBookName() when the intent has no name or an
                                // empty one.
                                if (mStartBookIntent.getBookName() != null &&
                                        !mStartBookIntent.getBookName().isEmpty()) {
                                    intent.putExtra("bookname", mStartBookIntent.getBookName());
                                } else {
                                    intent.putExtra("bookname", getBookName());
                                }

                                if (contextParam != null) {
                                    intent.putExtra("argument_context_param", contextParam);
                                }

                                intent.setClass(context, DownloadActivity.class);
                                // The result comes back to onActivityResult under request code
                                // 101.
                                startActivityForResult(intent, 101);
                                dismissMenu();
                                setProcessBuyEvent(false);
                            } else {
                                setProcessBuyEvent(false);
                            }
                        } else {
                            setProcessBuyEvent(false);
                        }
                        if (from == 1) {
                            StatsUtils.enterChaptersPurchase(1);
                        } else {
                            StatsUtils.enterChaptersPurchase(2);
                        }
                        dismissMenu();
                        // This always runs, on top of the per-branch calls. The guard and the
                        // tapping flag are cleared whether or not the list was opened.
                        setProcessBuyEvent(false);
                        fbview.setTappingOnButton(false);
                    }
                });

            } else {
                showNetworkUnavailableDialog();
                setProcessBuyEvent(false);
                fbview.setTappingOnButton(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the chapter download list. A missing intent or a missing "SELECT" array gives
        // an empty list. handleChapters then downloads only free or no-pay chapters.
        if (requestCode == 101 &&
                resultCode == RESULT_OK) {
            long[] selectArray = null;
            if (data != null) {
                selectArray = data.getLongArrayExtra("SELECT");
            }
            boolean showButtonDialog = data != null ? data.getBooleanExtra("show_download_toast", false) : false;
            List selectIdList = new ArrayList<Long>();
            if (selectArray != null) {
                for (int i = 0; i < selectArray.length; i++) {
                    selectIdList.add(selectArray[i]);
                }
            }
            List list = new ArrayList(selectIdList);
            // The pay state is refreshed before the download. downloadChapterList only proceeds
            // when isBookReadable() agrees.
            checkMzBookPayState();
            downloadSelectedChapters(mStartBookIntent.getBookId(), list, showButtonDialog);
        } else if (requestCode == 1) {
            // After sign-in succeeds, authentication is started again. The guard and the tapping
            // flag are cleared either way.
            if (resultCode == RESULT_OK) {
                this.startAuthentication();
            }
            setProcessBuyEvent(false);
            readerApp.getTextView().setTappingOnButton(false);
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                // Defaults of -1 match the field initialisers, which mean that no bookmark was
                // picked.
                bookmarkPosition = data.getIntExtra("bookmark_position", -1);
                bookmarkScroll = data.getIntExtra("bookmark_scroll", -1);
            }
        } else if (requestCode == 103) {
            boolean repaint = data != null ? data.getBooleanExtra("REPAINT", false) : false;
            // Repaint is suppressed while speech is active, even when the caller asked for it.
            if (readerApp.isInSpeechState()) {
                repaint = false;
            }
            if (repaint) {
                readerApp.setBookmarkHighLight(readerApp.BookTextView);
                readerApp.initBookNoteCountMap();
                ZLViewWidget widget = readerApp.getViewWidget();
                if (widget != null) {
                    widget.reset();
                    widget.repaint();
                }
            }
        } else if (requestCode == 104) {
            if (data != null) {
                // Coin counts accumulate across results instead of being replaced. A missing extra
                // adds 0.
                bookCoinCount += data.getIntExtra("bookcoin_count", 0);
                bookCoinBonus += data.getIntExtra("bookcoin_bonus", 0);
            }
            if (readerApp.isAutoBuyBook()) {
                autoBuy(readerApp.getCurrentMZChapter());
                readerApp.getTextView().setTappingOnButton(false);
            } else {
                FBView fbview = readerApp.getTextView();
                if (fbview != null) {
                    fbview.setTappingOnButton(false);
                }
                readerApp.resetViewWidget();
            }

        } else if (requestCode == 10000) {
            reOpenDangDangBook(true);
        } else if (requestCode == 999) {
            if (data != null) {
                // Set from the result even when the user cancelled. It is later passed to the
                // cancel stat.
                autoBuyEnabled = data.getBooleanExtra("insufficient_balance", false);
                if (resultCode == RESULT_OK) {
                    boolean is_offshelf = data.getBooleanExtra("is_offshelf", false);
                    // An off-shelf result ends the buy flow. Only non-Dang books switch the view
                    // to the off-shelf page. The dialog and the flag resets apply to both kinds.
                    if (is_offshelf) {
                        if (!isReadingDangEpubBook()) {
                            readerApp.getTextView().setViewState(FBViewState.OFFSHELF);
                            readerApp.resetViewWidget();
                        }
                        new AlertDialog.Builder(this).setMessage(R.string.message_off_the_shelf).setPositiveButton(R.string.ok, null).setCancelable(false).show();

                        readerApp.getTextView().setTappingOnButton(false);
                        setProcessBuyEvent(false);
                        buyInProgress = false;
                    } else {
                        if (mBookDetail != null) {
                            // Each price defaults to 0 when its extra is missing. The original
                            // total price comes from mBookDetail, not from the result.
                            int reading_price = data.getIntExtra("read_price", 0);
                            int activity_price = data.getIntExtra("book_price", 0);
                            int discount_price = data.getIntExtra("pay_price", 0);
                            bookCoinCount += data.getIntExtra("bookcoin_count", 0);
                            bookCoinBonus += data.getIntExtra("bookcoin_bonus", 0);
                            purchaseManager.buy(PurchaseParams.buyTotalBook(mStartBookIntent
                                    .getBookId(), reading_price, purchaseListener,
                                    this, activity_price, mBookDetail.originalTotalPrice,
                                    discount_price, contextParam));
                            // The loading indicator appears only if the purchase is still running
                            // after 500 ms, which avoids a flash for fast replies.
                            handler.postDelayed(showLoadingTask, 500L);
                        }
                    }
                } else {
                    if (resultCode == RESULT_CANCELED && data != null) {
                        // The cancel stat is sent only for a paid book (price above 0). The coin
                        // counters are cleared on any cancel that carries data, so the next
                        // purchase starts from zero.
                        if (mBookDetail != null && mBookDetail.currentTotalPrice > 0) {
                            StatsUtils.purchaseOrderCreateAndCancel(1, mStartBookIntent.getBookId(),
                                    mBookDetail.currentTotalPrice, 0L, mBookDetail
                                            .originalTotalPrice, false, -1, autoBuyEnabled);
                        }
                        bookCoinCount = bookCoinBonus = 0;
                    }
                    readerApp.getTextView().setTappingOnButton(false);
                    setProcessBuyEvent(false);
                    buyInProgress = false;
                }
            }
        }

    }

    /**
     * An UNKNOWN network type counts as unavailable, the same as NONE.
     */
    public boolean isNetworkAvailable() {
        return networkManager.getNetworkType() != NetworkManager.NetworkType.NONE
                && networkManager.getNetworkType() != NetworkManager.NetworkType.UNKNOWN;
    }

    /**
     * Enables or dims the catalogue, progress and speech buttons. Dimmed buttons use alpha 0.2;
     * enabled ones use the colour profile's icon alpha.
     */
    public void initBottomBarState() {
        FBView fbview = readerApp.getTextView();
        if (isReadingDangEpubBook()) {
            // A Dang epub has no catalogue or progress until a file is loaded.
            if (fbview.getCurrentDangFile() == null) {
                categoryMenuButton.setEnabled(false);
                categoryMenuButton.setAlpha(0.2F);
                progressMenuButton.setEnabled(false);
                progressMenuButton.setAlpha(0.2F);
            } else {
                categoryMenuButton.setEnabled(true);
                categoryMenuButton.setAlpha(readerApp.getColorProfile().mIconAlpha);
                progressMenuButton.setEnabled(true);
                progressMenuButton.setAlpha(readerApp.getColorProfile().mIconAlpha);
            }
        } else if (isMzBook()) {
            // No scheduler is applied, so the chapter list is loaded synchronously on the calling
            // thread before this method returns.
            Observable.create(new ObservableOnSubscribe<MenuParams>() {

                @Override
                public void subscribe(@io.reactivex.annotations.NonNull
                                      ObservableEmitter<MenuParams> e) throws Exception {
                    MenuParams params = new MenuParams();
                    List<BookContentManager.Chapter> list = BookCatalogManager.getInstance()
                            .loadChapterList(mStartBookIntent.mBookId,
                                    authorityManager.getUid(), mBookDetail);
                    if (list != null && list.size() > 0) {
                        params.hasChapters = true;
                    } else {
                        params.hasChapters = false;
                    }
                    // The first emission only sets the button state from whether any chapter
                    // exists.
                    e.onNext(params);
                    if (params.hasChapters) {
                        for (BookContentManager.Chapter c : list) {
                            if (!c.isDownloaded()) {
                                // One chapter that is not downloaded completes the stream. The
                                // later onNext is then dropped, so the download button stays
                                // visible.
                                e.onComplete();
                                break;
                            }
                        }
                        // A second emission hides the download button
                        if (isBookPurchasedOrFree()) {
                            params.needsRefresh = true;
                            e.onNext(params);
                        }
                        e.onComplete();
                    } else {
                        // With no chapters the stream never completes. The single emission has
                        // already disabled the buttons.
                        return;
                    }
                }
            }).subscribe(new Consumer() {

                @Override
                public void accept(@io.reactivex.annotations.NonNull
                                   Object o) throws Exception {
                    applyMenuParams((MenuParams) o);
                }

                public void applyMenuParams(@io.reactivex.annotations.NonNull MenuParams params) throws Exception {
                    if (!params.hasChapters) {
                        categoryMenuButton.setEnabled(false);
                        categoryMenuButton.setAlpha(0.2F);
                        progressMenuButton.setEnabled(false);
                        progressMenuButton.setAlpha(0.2F);
                    } else {
                        categoryMenuButton.setEnabled(true);
                        categoryMenuButton.setAlpha(readerApp.getColorProfile().mIconAlpha);
                        progressMenuButton.setEnabled(true);
                        progressMenuButton.setAlpha(readerApp.getColorProfile().mIconAlpha);
                        if (params.needsRefresh) {
                            downloadButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        } else {
            categoryMenuButton.setEnabled(true);
            categoryMenuButton.setAlpha(readerApp.getColorProfile().mIconAlpha);
            progressMenuButton.setEnabled(true);
            progressMenuButton.setAlpha(readerApp.getColorProfile().mIconAlpha);
        }
        FBViewState fbViewState = fbview.getViewState();
        // Speech is offered only in the NORMAL view state, not on buy, off-shelf or failure pages.
        if (fbViewState != FBViewState.NORMAL) {
            ttsMenuButton.setEnabled(false);
            ttsMenuButton.setAlpha(0.2F);
        } else {
            ttsMenuButton.setEnabled(true);
            ttsMenuButton.setAlpha(readerApp.getColorProfile().mIconAlpha);
        }
    }

    /**
     * Returns true and shows the download-failed page when offline. The model is cleared first, so
     * the page draws no stale text.
     */
    public boolean setNetworkError() {
        if (!isNetworkAvailable()) {
            hideLoadingPercentage();
            readerApp.getTextView().setModel(null);
            readerApp.getTextView().setViewState(FBViewState.DOWNLOADFAIL);
            readerApp.refreshReadingUI();
            return true;
        }

        return false;
    }

    /**
     * Whole-book download. The size passed on is twice the book's word count; 120000 words gives
     * 240000.
     */
    private void downloadBookById(long bookId) {
        final long id = bookId;
        chineseDownloadManager.downloadBook(this, new Runnable() {

            @Override
            public void run() {
                downloadChapters(id);
            }
        }, new Runnable() {

            @Override
            public void run() {
                // A cancel resets the state to -1, so a later buy click is no longer blocked by
                // the downloadState == 1 check.
                downloadState = -1;
            }
        }, mBookDetail.wordTotal * 2, currentColorProfile(), mNetworkType);
    }

    /**
     * Loads the catalogue again and downloads the chapters picked in the list, or every free or
     * no-pay chapter when none were picked. Load errors are only logged.
     */
    private void downloadSelectedChapters(final long bookId, final List chapterIdList, final boolean showButtonDialog) {
        BookCatalogManager.getInstance().loadChapterListAsync(bookId, authorityManager.getUid(), mBookDetail).subscribe(new Observer() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Object o) {
                handleChapters((List) o);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Log.d(TAG, "downlaod error " + e);
            }

            @Override
            public void onComplete() {

            }

            public void handleChapters(@NonNull List<BookContentManager.Chapter> list) {
                final List<BookContentManager.Chapter> selected = new ArrayList<>();
                // Picked ids keep catalogue order, not the order in the result. Ids that match no
                // chapter are skipped silently.
                if (chapterIdList != null && !chapterIdList.isEmpty()) {
                    for (BookContentManager.Chapter chapter : list) {
                        if (chapterIdList.contains(chapter.getId())) {
                            selected.add(chapter);
                        }
                    }
                } else {
                    for (BookContentManager.Chapter chapter : list) {
                        if (chapter.isFree() || !chapter.isNeedPay()) {
                            selected.add(chapter);
                        }
                    }
                }
                Runnable downloadRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // Message 20 is sent only when the download list asked for the toast, and
                        // before the download starts.
                        if (showButtonDialog) {
                            if (handler != null) {
                                handler.sendEmptyMessage(20);
                            }
                        }
                        downloadChapterList(bookId, selected);
                    }
                };
                Runnable cancleRunnable = new Runnable() {

                    @Override
                    public void run() {
                        downloadState = -1;
                    }
                };
                // The estimate is the sum of the selected word counts, doubled. Chapters of 3000
                // and 5000 words give 16000. It is 0 when nothing was selected.
                long wordCount = 0;
                for (BookContentManager.Chapter chapter : selected) {
                    wordCount += chapter.getWordCount();
                }
                chineseDownloadManager.downloadBook(ReadingActivity.this,
                        downloadRunnable, cancleRunnable, wordCount * 2, currentColorProfile(),
                        mNetworkType);

            }
        });
    }

    private boolean isBookReadable() {
        return readerApp.mBookReadingManager.isBookOkToRead(mBookDetail, loadOrderRecord());
    }

    /**
     * Downloads nothing unless the book detail is loaded and the book is readable under the
     * current order record. The download event is reported before the download starts.
     */
    private void downloadChapterList(long bookId, List<BookContentManager.Chapter> list) {
        if (mBookDetail != null && isBookReadable()) {
            EBookUtils.reportDownloadEvent(mBookDetail, contextParam);
            chineseDownloadManager.downloadBook(bookId, list, 0, mBookDetail.cp_id, true);
        }
    }
}
