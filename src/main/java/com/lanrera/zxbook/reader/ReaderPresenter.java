package com.lanrera.zxbook.reader;

import com.lanrera.zxbook.reader.bookmark.BookmarkManager;
import com.lanrera.zxbook.reader.bookmark.BookmarkRecord;
import com.lanrera.zxbook.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.NetworkUtils;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.config.BatchDiscount;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.cp.dangdang.CpException;
import com.lanrera.zxbook.reader.animation.PageTurnView;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme;
import com.lanrera.zxbook.reader.theme.ThemeMode;
import com.lanrera.zxbook.reader.entrance.FreeReadAwardDialog;
import com.lanrera.zxbook.reader.entrance.FreeReadAwardView;
import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.reader.exception.BookException;
import com.lanrera.zxbook.reader.exception.CopyrightException;
import com.lanrera.zxbook.reader.exception.ReaderException;
import com.lanrera.zxbook.reader.exit.ExitReaderPresenter;
import com.lanrera.zxbook.reader.exit.ExitDialog;
import com.lanrera.zxbook.reader.exit.ExitView;
import com.lanrera.zxbook.reader.loader.PageMode;
import com.lanrera.zxbook.reader.loader.local.ChapterLoader;
import com.lanrera.zxbook.reader.loader.local.LocalBookLoader;
import com.lanrera.zxbook.reader.loader.online.ChapterPurchaseLoader;
import com.lanrera.zxbook.reader.loader.online.TextLoader;
import com.lanrera.zxbook.reader.menu.MenuView;
import com.lanrera.zxbook.reader.model.Book;
import com.lanrera.zxbook.reader.model.BookFormat;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.local.LocalChapter;
import com.lanrera.zxbook.reader.model.online.BaseChapter;
import com.lanrera.zxbook.reader.model.online.ChapterPageInfo;
import com.lanrera.zxbook.reader.model.online.OnlineBook;
import com.lanrera.zxbook.reader.model.online.OnlineBook2;
import com.lanrera.zxbook.reader.model.text.TextChapter;
import com.lanrera.zxbook.reader.page.PageListener;
import com.lanrera.zxbook.reader.page.ReadRecommendActivity;
import com.lanrera.zxbook.reader.purchase.AwardConfig;
import com.lanrera.zxbook.reader.purchase.BuyBookDialogActivity;
import com.lanrera.zxbook.reader.purchase.PurchaseListener;
import com.lanrera.zxbook.reader.purchase.PurchaseView;
import com.lanrera.zxbook.reader.purchase.PurchaseViewConfirmDialog;
import com.lanrera.zxbook.reader.purchase.PurchaseViewHelper;
import com.lanrera.zxbook.reader.purchase.RecommendDiscount;
import com.lanrera.zxbook.reader.render.BitmapPool;
import com.lanrera.zxbook.reader.render.PageLayout;
import com.lanrera.zxbook.reader.render.PageType;
import com.lanrera.zxbook.reader.stats.ReadTrackManager;
import com.lanrera.zxbook.reader.tts.TtsManager;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;
import com.lanrera.zxbook.user.purchase.PurchaseException;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.DialogActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordManager;
import com.lanrera.zxbook.user.shelf.BookShelfListener;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.sync.ShelfSyncManager;
import com.lanrera.zxbook.utils.DeviceUtil;
import com.lanrera.zxbook.utils.TimeUtils;
import com.lanrera.zxbook.utils.WordCountFormatter;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.dialog.AlertDialogs;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogHelper;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogView;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class ReaderPresenter extends BaseReader implements ReadingConfig.DisplayListener,
        ReadingConfig.AutoCloseListener, ReadingConfig.ThemeListener, MenuView.OnShowListener, MenuView.OnDismissListener,
        PurchaseListener, BookShelfListener, RecommendDialogView {

    /**
     * The download or file-error hint from showDownloadDialog, kept so onReleaseReader can dismiss
     * it when the reader goes away.
     */
    private Dialog hintDialog;
    private MenuView menuView;
    /**
     * The add-to-shelf exit dialog from hasNextChapter, kept so onReleaseReader can dismiss it
     * while it is still added.
     */
    private ExitDialog exitDialog;
    /**
     * Helper behind the purchase panel. setPurchaseView replaces it and destroys the previous one
     * first, so only one helper holds this presenter as its listener.
     */
    private PurchaseViewHelper purchasePresenter;
    private FreeReadAwardView freeReadAwardView;
    /**
     * Written by every updatePurchaseView call and reset to false in onCloseReader; resumeTts
     * hands it to the exit helper's onExitReader.
     */
    private boolean canBuy;//当前是否余额足够
    /**
     * The batch-discount confirm dialog opened by showRecommendDiscount; startTts dismisses and
     * clears it, and onRecommendDiscountCharged pushes a new balance into it while it is showing.
     */
    private PurchaseViewConfirmDialog recommendDiscountDialog;

    /**
     * Maps a local file path to the sync id made the first time that file is synced, so later sync
     * taps for the same path reuse one id for the life of this presenter.
     */
    private HashMap<String, String> syncUuids = new HashMap<>();

    /**
     * In this class only scheduleTimeOver adds to this container, so cancelTimeOverTask's clear()
     * cancels a pending free-time timer; the container can still be used after clear().
     */
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * SystemClock.elapsedRealtime() at the last stop, or 0 when there has been no stop or the last
     * long pause was already handled; onLoadReader measures the pause against it.
     */
    private long lastPauseTime = 0;

    /**
     * One loader of each kind per presenter: the local pair handles LocalBook and LocalChapter,
     * and the purchase and text loaders handle OnlineBook and BaseChapter.
     */
    private LocalBookLoader localBookLoader;
    private ChapterLoader chapterLoader;
    private ChapterPurchaseLoader chapterPurchaseLoader;
    private TextLoader textLoader;

    private ExitView exitHelper;
    private StateLayout stateLayout;
    private RecommendDialogHelper recommendHelper;
    /**
     * Each listener added here has a matching remove call in onReleaseReader, because the
     * singletons would otherwise keep calling this presenter after its activity is gone. The
     * recommend helper follows the activity lifecycle and starts loading its dialog data at once.
     */
    public ReaderPresenter(ReaderActivity readerActivity, PageTurnView pageTurnView, StateLayout stateLayout) {
        super(readerActivity, pageTurnView, stateLayout);
        this.readerActivity = readerActivity;
        this.exitHelper = new ExitReaderPresenter(readerActivity,this);
        this.stateLayout = stateLayout;
        // Night theme gives the state layout its dark look and other themes the light one (as the
        // catalog's bookmark page does). onThemeChanged applies the same rule, and the two must stay in step.
        if (ReadingConfig.getInstance().getThemeStyle() instanceof NightTheme) {
            stateLayout.showDarkTheme();
        } else {
            stateLayout.showLightTheme();
        }

        // Loaders are created before any listener is registered, so a callback that arrives during
        // construction already finds them.
        localBookLoader = new LocalBookLoader();
        chapterLoader = new ChapterLoader();
        chapterPurchaseLoader = new ChapterPurchaseLoader();
        textLoader = new TextLoader();

        // Keep these four adds paired with the four removes in onReleaseReader, in both
        // directions.
        ReadingConfig.getInstance().addDisplayListener(this);
        ReadingConfig.getInstance().addAutoCloseListener(this);
        ReadingConfig.getInstance().addAutoReadListener(this);
        ReadingConfig.getInstance().addThemeListener(this);

        // TTS callbacks land in the methods in the reader tts listener section below;
        // onReleaseReader sets the callback back to null.
        TtsManager.getInstance().setCallback(this);
        TtsManager.getInstance().addListener(this);

        BookShelfManager.getInstance().addListener(this);
        recommendHelper = new RecommendDialogHelper(this);
        // The helper sees the activity's lifecycle events, and loadRecommendDialog starts fetching
        // right away so checkLoginThen can show the dialog later without waiting.
        readerActivity.getLifecycle().addObserver(recommendHelper);
        recommendHelper.loadRecommendDialog();
    }

    @Override
    public Activity getActivity() {
        return readerActivity;
    }

    /**
     * Returns before touching the entrance view when awards are off on this device. Otherwise
     * freeReadAwardView must already be set through setFreeReadAwardView, or this throws. Any
     * non-zero state installs a click listener that opens the award dialog; state 0 only updates
     * the view's state.
     */
    @Override
    public void updateFreeReadAward(ReadAwardBean readAwardBean, int state) {
        if (DeviceUtil.isAwardDisabled()) {
            return;
        }
        freeReadAwardView.setState(state);
        if (state != 0) {
            freeReadAwardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReadAwardDialog(readAwardBean);
                    StatTracker2.trackClick("click_free_read_award_entrance","reader");
                }
            });
        }
    }

    /**
     * The dialog receives the total read time as it stands when opened; confirming asks the
     * reading tracker to claim the award.
     */
    private void showReadAwardDialog(ReadAwardBean readAwardBean) {
        FreeReadAwardDialog freeReadAwardDialog = new FreeReadAwardDialog(readerActivity, readAwardBean, readingTracker.getTotalReadTime());
        freeReadAwardDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readingTracker.receiveAward();
            }
        });
        freeReadAwardDialog.show();
    }

    @Override
    protected void initUserData(long bookId, Book book) {
        startReadingRecord(bookId);
        UserManager.getInstance().refreshUser(bookId);
    }

    /**
     * Despite what it is called from, the work here is a credit refresh: Single.just(true) carries
     * no data and only triggers refreshCredits on getScheduler(), off the main thread. The
     * disposable goes into addDisposable so the work can be cancelled with the reader.
     */
    private void startReadingRecord(long bookId) {
        addDisposable(io.reactivex.Single.just(true).subscribeOn(getScheduler()).doOnSuccess(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                Logger.d("Reader", "update credits start");
                PurchaseManager.getInstance().refreshCredits(bookId);
                Logger.d("Reader", "update credits success");
            }
        }).subscribe());
    }

    /**
     * Must be called before updateFreeReadAward reaches a non-disabled device, since that method
     * uses the view without a null check.
     */
    public void setFreeReadAwardView(FreeReadAwardView freeReadAwardView) {
        this.freeReadAwardView = freeReadAwardView;
    }

    /**
     * The menu gets a reference back to this presenter and reports show and hide through
     * onMenuShow and onMenuHide.
     */
    public void setMenuView(MenuView menuView) {
        this.menuView = menuView;
        this.menuView.setReader(this);
        this.menuView.setOnShowListener(this);
        this.menuView.setOnDismissListener(this);
    }

    /**
     * Destroying the old helper first keeps a replaced panel from still reporting clicks to this
     * presenter.
     */
    public void setPurchaseView(PurchaseView purchaseView) {
        if (this.purchasePresenter != null) {
            this.purchasePresenter.destroy();
        }
        this.purchasePresenter = new PurchaseViewHelper(purchaseView, this);
    }

    /**
     * Runs after BaseReader has loaded a book. The read track is saved for every book. For online
     * books outside the EPUB_DANG format, purchase info is synced and book info refreshed in the
     * background, and every online book gets its ad-award setup and tracker visibility. The open
     * stat fires for all books, with isVip left false for anything that is not an OnlineBook.
     */
    @Override
    protected void afterBookLoad(@NonNull Book book) {
        ReadTrackManager.getInstance().saveTrack(book);
        boolean isLoc = book instanceof LocalBook;
        boolean isVip = false;
        if (book instanceof OnlineBook) {
            OnlineBook onlineBook = (OnlineBook) book;
            //cp当当不需要订购检查
            if (book.getFormat() != BookFormat.EPUB_DANG) {
                syncPurchaseInfo(onlineBook);
                refreshBookInfo(onlineBook);
            }
            isVip = onlineBook.isVip();
            onBookLoaded(book);
            readingTracker.setVisible(true);

        }
        StatTracker2.trackBookOpen(isLoc, isVip);
    }

    /**
     * Runs chapterPurchaseLoader.refresh on getScheduler() and only logs the boolean result on the
     * main thread. A failure is logged and not rethrown, so a refresh error does not stop reading.
     */
    private void refreshBookInfo(final OnlineBook book) {
        addDisposable(Observable.just(book)
                .map(new Function<OnlineBook, Boolean>() {
                    @Override
                    public Boolean apply(OnlineBook onlineBook) throws Exception {
                        Logger.d("Reader", "refreshBookInfo: book = " + onlineBook);
                        return chapterPurchaseLoader.refresh(onlineBook);
                    }
                })
                .subscribeOn(getScheduler())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        Logger.d("Reader", "refreshBookInfo complete: book = " + book + ", success = " + b);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("Reader", "refreshBookInfo error: book = " + book, throwable);
                    }
                }));
    }

    /**
     * Fire-and-forget purchase sync: the reader-level id from getBookId() and the online book's
     * own id are both passed, and subscribeOn moves the doOnSuccess work onto getScheduler().
     */
    private void syncPurchaseInfo(OnlineBook book) {
        addDisposable(io.reactivex.Single.just(book)
                .doOnSuccess(new Consumer<OnlineBook>() {
                    @Override
                    public void accept(OnlineBook book) throws Exception {
                        PurchaseManager.syncPurchaseInfo(getBookId(), book.getBookId());
                    }
                })
                .subscribeOn(getScheduler()).subscribe());
    }

    /**
     * Called after each page load: the purchase panel is recomputed for the new page, free-reading
     * expiry is checked, and the menu refreshes only when one has been attached.
     */
    @Override
    protected void onPageLoaded() {
        updatePurchaseView();
        checkFreeExpired();
        if (menuView != null) {
            menuView.refresh();
        }
    }

    /**
     * When BookManager reports the free period as over, the user sees a toast, a stat is sent, and
     * the free state is cleared right after for this book id. Local books and a missing book are
     * skipped.
     */
    private void checkFreeExpired() {
        final Book book = getBookInfo();
        if (book == null) {
            return;
        }
        if (book instanceof OnlineBook) {
            long bookId = ((OnlineBook) book).getBookId();
            if (BookManager.getInstance().isFreeExpired(bookId)) {
                ToastUtil.showShort(R.string.zx_free_expired);
                StatTracker2.trackFreeExpired(bookId);
                BookManager.getInstance().clearFree(bookId);
            }
        }
    }

    /**
     * Only the timer from scheduleTimeOver is held here, so this clear stops a pending onTimeOver
     * and nothing else in this class.
     */
    private void cancelTimeOverTask() {
        disposables.clear();
    }

    /**
     * Any earlier timer is cancelled first, so at most one is pending. With no bean, no deadline
     * or an expired award, no new timer is started. Otherwise the delay is the deadline minus now:
     * deadline 1,000,000 and now 940,000 give a 60,000 ms timer that calls onTimeOver on the main
     * thread.
     */
    private void scheduleTimeOver(AdAwardBean awardBean) {
        cancelTimeOverTask();
        long now = TimeUtils.now();
        if (awardBean == null || awardBean.deadline == null || awardBean.hasExpired()) {
            return;
        }
        // deadline is a boxed value that was null-checked above, so the subtraction unboxes it
        // only after that test.
        Disposable disposable = Observable.timer(awardBean.deadline - now, TimeUnit
                .MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(aLong -> ReaderPresenter.this.onTimeOver(),
                        e -> Logger.w("Reader", "postTimeOverAction: ", e));
        disposables.add(disposable);

    }

    /**
     * Fires when the award's deadline passes. Unlike checkFreeExpired it does not ask BookManager
     * whether the period is over; it shows its own toast and clears the free state for online
     * books.
     */
    private void onTimeOver() {
        final Book book = getBookInfo();
        if (book == null) {
            return;
        }
        if (book instanceof OnlineBook) {
            long bookId = ((OnlineBook) book).getBookId();
            ToastUtil.showShort(R.string.zx_free_time_expired);
            StatTracker2.trackFreeExpired(bookId);
            BookManager.getInstance().clearFree(bookId);
        }
    }

    @Override
    protected boolean handleOpenError(Book book, ReadPosition readPosition, BookException e) {
        if (e instanceof CopyrightException) {
            if (!(book instanceof OnlineBook2)) {
                throw new IllegalStateException("no copyright for book: " + book);
            }
            OnlineBook2 onlineBook = (OnlineBook2) book;
            final long bookId = onlineBook.getBookId();
            final String bookName = onlineBook.getName();
            ReadRecommendActivity.startNoCopyright(readerActivity, bookId, bookName);
            readerActivity.finish();
            return true;
        }
        if (e instanceof CpException) {
            CpException cpException = (CpException) e;
            if (book instanceof OnlineBook) {
                return !showDownloadDialog(cpException, (OnlineBook) book, readPosition);
            }
        }
        return false;
    }

    /**
     * Returns true when no dialog is shown: any type other than 1, 4 or 5. Types 1 and 4 use the
     * download hint text and type 5 uses the file-error text. For example, type 5 shows the
     * file-error dialog and returns false, so handleOpenError returns true. The dialog cannot be
     * cancelled; Cancel finishes the activity, and Confirm sets forceDownload on the book and
     * calls open again at the same position, which can be null.
     */
    private boolean showDownloadDialog(final CpException e, @NonNull final OnlineBook book, @Nullable final ReadPosition readPosition) {
        int type = e.getType();
        switch (type) {
            case 1:
            case 4:
            case 5:
                break;
            default:
                return true;
        }
        int strId = R.string.zx_download_hint;
        if (type == 5) {
            strId = R.string.zx_file_error_hint;
        }
        // Stored in the field so onReleaseReader can dismiss it if the activity ends while it is
        // open.
        hintDialog = new AlertDialogs.AlertDialogBuilder(readerActivity)
                .setMessage(strId)
                .setCancelable(false)
                .setPositiveText(R.string.zx_confirm)
                .setNegativeText(R.string.zx_cancel)
                .setOnClickListener((dialog, which) -> {
                    switch (which) {
                        default:
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            readerActivity.finish();
                            dialog.dismiss();
                            break;
                        case Dialog.BUTTON_POSITIVE:
                            dialog.dismiss();
                            book.setForceDownload(true);
                            open(book, readPosition);
                            break;
                    }
                }).show();
        return false;
    }

    /**
     * Before a reopen, every BaseChapter marked both purchased and paid has its paid flag cleared,
     * the same flag onChapterBought clears for one chapter. updatePurchaseView prices only
     * chapters still marked paid, so these chapters no longer carry a price.
     */
    @Override
    protected void prepareReopen(Book book) {
        if (book instanceof OnlineBook) {
            List<Chapter> chapterList = ((OnlineBook) book).getChapters();
            for (Chapter chapter : chapterList) {
                if (chapter instanceof BaseChapter) {
                    BaseChapter baseChapter = (BaseChapter) chapter;
                    if (baseChapter.isPurchased() && baseChapter.isPaid()) {
                        baseChapter.setPaid(false);
                    }
                }
            }
        }
    }

    /**
     * The exit helper learns of the book first for both book kinds. ReadingConfig's local flag is
     * set before loading because the layout and turn modes are kept separately for local and
     * online books. Online books also reload the exit helper after the purchase loader has run.
     */
    @Override
    protected void initBook(long bookId, @NonNull Book book) throws BookException {
        exitHelper.onBookLoaded(book);
        if (book instanceof LocalBook) {
            ReadingConfig.getInstance().setLocalBook(true);
            LocalBook localBook = (LocalBook) book;
            localBookLoader.load(bookId, localBook);
        } else if (book instanceof OnlineBook) {
            ReadingConfig.getInstance().setLocalBook(false);
            OnlineBook onlineBook = (OnlineBook) book;
            chapterPurchaseLoader.load(bookId, onlineBook);
            exitHelper.reload();
        }
    }

    /**
     * Returns true when the chapter has to be loaded again. That happens when its stored page mode
     * no longer matches the config, when a BaseChapter says it needs a reload, or, with autoBuy on
     * an online book, when an auto-buy record exists for it. For example, after the user switches
     * turn mode, the chapter's old PageMode differs and the result is true.
     */
    @Override
    protected boolean tryLoadChapter(long bookId, Book book, Chapter chapter, boolean autoBuy) {
        final boolean local = book instanceof LocalBook;
        if (!getPageMode(local).equals(chapter.getPageMode())) {
            return true;
        }
        if (chapter instanceof BaseChapter) {
            BaseChapter baseChapter = (BaseChapter) chapter;
            if (baseChapter.needsReload()) {
                return true;
            }
        }
        if (autoBuy && book instanceof OnlineBook) {
            OnlineBook onlineBook = (OnlineBook) book;
            return AutoBuyRecordManager.getInstance().isAutoBuy(onlineBook.getBookId(), bookId);
        }
        return false;
    }

    /**
     * Builds a new PageMode on each call from the current layout and turn mode for the given book
     * kind, so later config changes are not shared with chapters stamped earlier.
     */
    @NonNull
    private PageMode getPageMode(final boolean local){
        final PageMode listener = new PageMode();
        listener.layoutMode = ReadingConfig.getInstance().getLayoutMode(local);
        listener.turnMode = ReadingConfig.getInstance().getTurnMode(local);
        return listener;
    }
    /**
     * The page mode and page listener are set on the chapter before loading, so the loaders lay it
     * out with the current modes and ad slots.
     */
    @Override
    protected void doLoadChapter(long bookId, Book book, Chapter chapter, boolean canUserRead) throws ReaderException {
        final boolean local = book instanceof LocalBook;
        chapter.setPageMode(getPageMode(local));
        // The in-page and chapter-end ad slots come at the frequencies of the ad strategy the
        // server sent for this kind of book; -1 (the strategy has none) lays out no slot.
        chapter.setPageListener(new PageListener(adController.getAdState().getInsertionPageFrequency(local),
                adController.getAdState().getInsertionChapterFrequency(local)));
        // A local book whose chapter is not a LocalChapter, or an online book whose chapter is not
        // a BaseChapter, loads nothing here.
        if (local) {
            LocalBook localBook = (LocalBook) book;
            if (chapter instanceof LocalChapter) {
                LocalChapter localChapter = (LocalChapter) chapter;
                chapterLoader.load(bookId, localBook, localChapter);
            }
        } else if (book instanceof OnlineBook) {
            OnlineBook onlineBook = (OnlineBook) book;
            if (chapter instanceof BaseChapter) {
                BaseChapter baseChapter = (BaseChapter) chapter;
                // autoBuyChapter runs before textLoader.load on the same thread, so a chapter
                // bought here is marked before its text loads; when canUserRead is false no
                // purchase is tried.
                if (canUserRead) {
                    autoBuyChapter(bookId, onlineBook, baseChapter);
                }
                textLoader.load(bookId, onlineBook, baseChapter);
            }
        }
    }

    /**
     * Lays a chapter out again from its text, e.g. after the page size changed.
     */
    @Override
    protected void loadChapterData(long bookId, Book book, Chapter chapter) {
        // The book is cast to match the chapter's type, so a LocalChapter has to come with a
        // LocalBook and a BaseChapter with an OnlineBook, or the cast throws.
        if (chapter instanceof LocalChapter) {
            chapterLoader.layout(bookId, (LocalBook) book, (LocalChapter) chapter);
        } else if (chapter instanceof BaseChapter) {
            textLoader.layout(bookId, (OnlineBook) book, (BaseChapter) chapter);
        }
    }

    /**
     * Same dispatch as loadChapterData, but it asks the matching loader to unload the chapter;
     * other chapter types are left alone.
     */
    protected void onChapterUnloaded(long bookId, Book book, Chapter chapter) {
        if (chapter instanceof LocalChapter) {
            LocalChapter localChapter = (LocalChapter) chapter;
            chapterLoader.unload(bookId, (LocalBook) book, localChapter);
        } else if (chapter instanceof BaseChapter) {
            BaseChapter baseChapter = (BaseChapter) chapter;
            textLoader.unload(bookId, (OnlineBook) book, baseChapter);
        }
    }

    /**
     * After the base class handles the new user, the exit helper reloads, since its offers depend
     * on who is logged in.
     */
    @Override
    public void onUserChanged(User user) {
        super.onUserChanged(user);

        exitHelper.reload();
    }

    /**
     * Tries a purchase only when an auto-buy record exists for this book and buying is not
     * disabled, using the book's price for the chapter. A PurchaseException is logged and
     * swallowed, so doLoadChapter goes on to load the text whatever the outcome.
     */
    @WorkerThread
    private void autoBuyChapter(long bookId, OnlineBook onlineBook, BaseChapter baseChapter) {
        try {
            if (!AutoBuyRecordManager.getInstance().isAutoBuy(onlineBook.getBookId(), bookId)) {
                return;
            }
            if (onlineBook.isBuyDisabled()) {
                return;
            }
            int chapterPrice = onlineBook.getChapterPrice(baseChapter);
            buyChapter(bookId, onlineBook, baseChapter, chapterPrice, true);
        } catch (PurchaseException e) {
            Logger.e("Reader", "buyChapter: ", e);
        }
    }

    /**
     * A jump to a new position can land on a chapter with a different price or lock, so the panel
     * is recomputed.
     */
    public void onGotoPositionSuccess() {
        updatePurchaseView();
    }

    /**
     * Recomputes the purchase panel for the page on screen. The chapter stays null for local
     * books, for chapters that are not BaseChapter, and on extra pages, and only a paid chapter is
     * given a price. For example, in landscape with a 30-coin chapter and 20 cached coins,
     * matchParent is false and enough is false. The results go to canBuy, the exit helper and the
     * purchase helper, even when the book or chapter is null.
     */
    private void updatePurchaseView() {
        Book book = getBookInfo();
        OnlineBook onlineBook = null;
        if (book instanceof OnlineBook) {
            onlineBook = (OnlineBook) book;
        }
        BaseChapter chapter = null;
        Chapter currentChapter;
        if (book != null && (currentChapter = book.getCurrentChapter()) instanceof BaseChapter) {
            chapter = (BaseChapter) currentChapter;
        }
        // getPageInfo() is used without a null check here, unlike findPageBookmark, so this needs
        // a current page layout.
        PageLayout pageLayout = getPageInfo();
        if (pageLayout.isExtraPage()) {
            chapter = null;
        }
        int price = 0;
        if (onlineBook != null && chapter != null && chapter.isPaid()) {
            price = onlineBook.getChapterPrice(chapter);
        }
        boolean isLandScape = ReadingConfig.getInstance().isLandscape();
        // The panel keeps full width in portrait, or in landscape when the chapter is free.
        boolean isFree = price == 0;
        boolean matchParent = !isLandScape || isFree;
        Logger.d("Reader", "setupPurchaseView: " +
                "matchParent: " + matchParent +
                ", landscape: " + isLandScape +
                ", free: " + isFree +
                ", chapter: " + chapter);
        ReadingConfig.getInstance().setMatchParent(matchParent);
        boolean enough = true;
        // Only a locked chapter of an online book can make the balance short. Credits come from
        // the cache, counted as 0 when none are cached, and are compared with the whole-book price
        // for books charged per book and with the chapter price otherwise.
        if (onlineBook != null && chapter != null && chapter.isLocked()) {
            CreditsBean creditsBean = PurchaseManager.getInstance().getCachedCredits(getBookId());
            int credits = creditsBean == null ? 0 : creditsBean.totalAmount;
            if (credits < (onlineBook.isChargedByBook() ? onlineBook.getBookPrice() : price)) {
                enough = false;
            }
        }
        canBuy = enough;
        exitHelper.setBalanceEnough(enough);
        purchasePresenter.requestPurchaseView(onlineBook, chapter, price, getBookId());
    }

    /**
     * Page settings can change orientation and layout, both of which feed matchParent, so the
     * panel is recomputed after the base class applies them.
     */
    @Override
    public void applyPageSettings() {
        super.applyPageSettings();
        updatePurchaseView();
    }

    /**
     * When the new page style failed, the menu that triggered it is closed; on success it stays
     * open.
     */
    @MainThread
    @Override
    public void onPageStyleChanged(boolean success) {
        super.onPageStyleChanged(success);

        if (!success) {
            menuView.hide();
        }
    }

    /**
     * Tries, in order, whatever should take the place of a step past the last chapter; each step
     * that returns true stops the rest. A next chapter from the base class hides the menu and
     * returns true. Next come hiding an open menu and the exit helper's dialog. With no book, or a
     * book already on the shelf, the result is false. An OnlineBook2 not yet on the shelf gets the
     * add-to-shelf exit dialog and returns true, and other books return false.
     */
    @Override
    public boolean hasNextChapter() {
        if (super.hasNextChapter()) {
            menuView.hide();
            return true;
        }
        if (menuView.hide()) {
            return true;
        }
        if(exitHelper.tryShowDialog()){
            return true;
        }
        Book book = getBookInfo();
        if (book == null) {
            return false;
        }
        if (book.isInShelf()) {
            return false;
        }

        if (book instanceof OnlineBook2) {
            OnlineBook2 onlineBook = (OnlineBook2) book;
            // The dialog receives the book's name, then the current chapter's name (empty when
            // there is none), then its cp book id, in that argument order.
            String bookPath = onlineBook.getName();
            String bookName = onlineBook.getCpBookId();
            Chapter currentChapter = onlineBook.getCurrentChapter();
            String chapterPath = currentChapter != null ? currentChapter.getName() : "";
            exitDialog = ExitDialog.show(readerActivity.getSupportFragmentManager(), bookPath, chapterPath, bookName);
            // Both choices finish the activity; adding first goes through addToShelf with the
            // source that shows the confirmation toast.
            exitDialog.setListener(new ExitDialog.Listener() {
                @Override
                public void onExit() {
                    StatTracker2.trackExitWithoutAdd();
                    readerActivity.finish();
                }

                @Override
                public void onAddToShelf() {
                    addToShelf("reader_dialog");
                    readerActivity.finish();
                }
            });
            StatTracker2.trackExitDialogShow();
            return true;
        }
        return false;
    }

    /**
     * Builds a shelf record for the open book. Local books get id 0, their file path, an empty key
     * and type 0. Other books get type 1 and an empty path, with id and key taken from OnlineBook2
     * and left 0 and empty otherwise. The last chapter's index is used when it is a BaseChapter,
     * else 0. The book is marked as on the shelf at once, and only the two listed sources show a
     * toast.
     */
    public void addToShelf(String from) {
        Book book = getBookInfo();
        if (book == null) {
            return;
        }
        long bookId;
        String path;
        String key;
        int type;

        if (book instanceof LocalBook) {
            LocalBook localBook = (LocalBook) book;
            bookId = 0;
            path = localBook.getPath();
            key = "";
            type = 0;
        } else {
            bookId = 0;
            path = "";
            key = "";
            if (book instanceof OnlineBook2) {
                OnlineBook2 onlineBook = (OnlineBook2) book;
                bookId = onlineBook.getBookId();
                key = onlineBook.getCpBookId();
            }
            type = 1;
        }
        // The chapter list must not be empty: with no chapters, get(size - 1) is get(-1) and
        // throws.
        List<Chapter> chapterList = book.getChapters();
        Chapter lastChapter = chapterList.get(chapterList.size() - 1);
        int lastChapterIndex = 0;
        if (lastChapter instanceof BaseChapter) {
            lastChapterIndex = ((BaseChapter) lastChapter).getIndex();
        }
        String bookName = book.getName();
        BookShelfRecord record = new BookShelfRecord(bookId, bookName, path, key, type, lastChapterIndex);
        BookShelfManager.getInstance().add(record, getBookId());
        StatTracker2.trackAddToShelf(record.bookId, record.bookName, from, "reader");
        book.setInShelf(true);
        if ("reader_menu_bottom".equals(from) || "reader_dialog".equals(from)) {
            ToastUtil.showShort("已加入书架");
        }
    }

    /**
     * At the start of a drag: moving forward from the last page of a chapter opens the recommend
     * page, and moving back from the first page shows the first-page tip. Both are skipped while a
     * goto is still pending, so a jump in progress does not trigger them.
     */
    @Override
    public void onScrollStart(PageType type) {
        super.onScrollStart(type);
        switch (type) {
            case NEXT:
                if (isAtChapterEnd() && !isGotoPending()) {
                    showLastPageRecommend();
                }
                break;
            case PREVIOUS:
                if (isAtChapterStart() && !isGotoPending()) {
                    showFirstPageTips();
                }
                break;
        }
    }

    /**
     * Shows the first-page tip only when a book is open.
     */
    private void showFirstPageTips() {
        if (getBookInfo() == null) {
            return;
        }
        ToastUtil.showShort(R.string.zx_reader_first_page_tips);
    }

    /**
     * Books that are not OnlineBook2 open the recommend page with book id 0 and finished set to
     * true.
     */
    private void showLastPageRecommend() {
        Book book = getBookInfo();
        if (book == null) {
            return;
        }
        long bookId = 0;
        boolean finished = true;
        if (book instanceof OnlineBook2) {
            OnlineBook2 onlineBook = (OnlineBook2) book;
            bookId = onlineBook.getBookId();
            finished = onlineBook.isFinished();
        }
        String bookName = book.getName();
        ReadRecommendActivity.start(readerActivity, bookId, finished, bookName);
    }

    /**
     * Returns true only for online books where a locked chapter is involved. A locked current
     * chapter gives true for any turn type. NEXT is true only on the last page when the next
     * chapter exists and is locked, and PREVIOUS only on the first page when the previous one is
     * locked. For example, on the last page of chapter 5 with chapter 6 locked, NEXT gives true.
     * The current chapter has to be present, since it is dereferenced after isLockedChapter.
     */
    @Override
    public boolean canTurnPage(PageType type) {
        Book book = getBookInfo();
        if (book == null) {
            return false;
        }
        if (!(book instanceof OnlineBook)) {
            return false;
        }
        PageLayout layout = getPageInfo();
        Chapter chapter = book.getCurrentChapter();
        if (isLockedChapter(chapter)) {
            return true;
        }
        switch (type) {
            case NEXT: {
                Chapter next = book.getNextChapter();
                return chapter.isLastPage(layout.getPageIndex()) && next != null && isLockedChapter(next);
            }
            case PREVIOUS: {
                Chapter previous = book.getPreviousChapter();
                return chapter.isFirstPage(layout.getPageIndex()) && previous != null && isLockedChapter(previous);
            }
        }
        return false;
    }

    /**
     * Only a BaseChapter can be locked; null and other chapter types count as unlocked.
     */
    private boolean isLockedChapter(Chapter chapter) {
        if (chapter == null) {
            return false;
        }
        if (!(chapter instanceof BaseChapter)) {
            return false;
        }
        BaseChapter baseChapter = (BaseChapter) chapter;
        return baseChapter.isLocked();
    }

    /**
     * Turns across a chapter boundary by jumping: forward goes to the next chapter's start and
     * back goes to the previous chapter's end. With no neighbour, it shows the recommend page or
     * the first-page tip instead. Local books and a missing book do nothing.
     */
    @Override
    public void onTurnPageAction(PageType turnType) {
        Book book = getBookInfo();
        if (book == null) {
            return;
        }
        if (!(book instanceof OnlineBook)) {
            return;
        }
        switch (turnType) {
            case NEXT: {
                Chapter next = book.getNextChapter();
                if (next == null) {
                    showLastPageRecommend();
                    return;
                }
                gotoPosition(next.getStartPosition());
                return;
            }
            case PREVIOUS: {
                Chapter previous = book.getPreviousChapter();
                if (previous == null) {
                    showFirstPageTips();
                    return;
                }
                gotoPosition(previous.getEndPosition());
                return;
            }
        }
    }

    /**
     * Each switch checks free-reading expiry and bumps a counter. Once ReaderConfig says the
     * layout should switch, matchParent is reset from orientation alone (full width in portrait,
     * whatever the price), the panel is laid out again, and the counter starts over.
     */
    @Override
    public void onChapterSwitched(Chapter to, Chapter from) {
        checkFreeExpired();
        ReaderConfig.countChapterSwitch();
        if (ReaderConfig.shouldSwitchLayout()) {
            boolean isLandScape = ReadingConfig.getInstance().isLandscape();
            ReadingConfig.getInstance().setMatchParent(!isLandScape);
            purchasePresenter.relayout();
            ReaderConfig.resetChapterSwitch();
        }
    }

    @Override
    public void showMenuPopup() {
        menuView.show();
    }

    @Override
    public boolean isMenuVisible() {
        return menuView.isShowing();
    }

    @Override
    public void dismissMenu() {
        menuView.hide();
    }

    /**
     * Reruns the ad-award setup and recomputes the panel for the book already loaded when the
     * reader is prepared.
     */
    @Override
    protected void onPrepareReader() {
        onBookLoaded(getBookInfo());
        updatePurchaseView();
    }

    /**
     * Does nothing, not even a reset, when awards are off in AwardConfig. Otherwise the purchase
     * helper is reset, and only ad-free online books fetch award info on the io scheduler. The
     * free-time timer is scheduled in doOnNext, still on that io thread, before the hop to the
     * main thread. There the panel refreshes only when the helper holds an award and the bean says
     * it can be received.
     */
    private void onBookLoaded(final Book book) {
        if (!AwardConfig.isEnabled()) {
            return;
        }
        purchasePresenter.reset();
        if (!(book instanceof OnlineBook)) {
            return;
        }
        if (!((OnlineBook) book).adFree) {
            return;
        }

        addDisposable(Observable
                .fromCallable(() -> purchasePresenter.getAdAwardInfo())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(new Consumer<AdAwardBean>() {
                    @Override
                    public void accept(AdAwardBean awardBean) throws Exception {
                        scheduleTimeOver(awardBean);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AdAwardBean>() {
                    @Override
                    public void accept(AdAwardBean awardBean) throws Exception {
                        if (purchasePresenter.getAdAward() == null) {
                            return;
                        }
                        if (!awardBean.canReceive) {
                            return;
                        }
                        updatePurchaseView();
                    }
                }, e -> Logger.w("Reader", "refreshAwardInfoIfNeed: ", e)));

    }

    /**
     * Resuming cancels any pending free-time timer; onBookLoaded schedules it again on the next
     * award fetch.
     */
    @Override
    protected void onResumeReader() {
        cancelTimeOverTask();
    }

    /**
     * After a stop that lasted more than 30 minutes, the online book is set to skip its first
     * check and read as new, then refreshed from the server. For example, stopping at 1,000,000 ms
     * and loading at 2,900,000 ms gives 1,900,000 ms, over the 1,800,000 limit. lastPauseTime is
     * cleared only when the limit is passed, so a shorter pause keeps its stamp until the next
     * stop overwrites it.
     */
    @Override
    protected void onLoadReader() {
        if (lastPauseTime != 0) {
            long duration = SystemClock.elapsedRealtime() - lastPauseTime;
            // 30 minutes
            if (duration > 1800000L) {
                lastPauseTime = 0;
                Book book = getBookInfo();
                if (book == null) {
                    return;
                }
                if ((book instanceof OnlineBook)) {
                    OnlineBook onlineBook = (OnlineBook) book;
                    onlineBook.setSkipFirstCheck(true);
                    onlineBook.setFirstRead(true);
                    refreshBookInfo(onlineBook);
                }
            }
        }
    }

    /**
     * Uses the elapsed-realtime clock, which keeps counting during deep sleep and ignores
     * wall-clock changes, for the pause measured in onLoadReader.
     */
    @Override
    protected void onReaderStopped() {
        lastPauseTime = SystemClock.elapsedRealtime();
    }

    /**
     * Closing the book clears canBuy and hides the purchase panel when a helper exists.
     */
    @Override
    protected void onCloseReader() {
        canBuy = false;
        if (purchasePresenter != null) {
            purchasePresenter.hidePurchaseView();
        }
    }

    /**
     * Tears down what the constructor and setters set up: the local file is closed, open dialogs
     * are dismissed, the purchase loader is released, TTS is stopped and detached, the listeners
     * from the constructor are removed, and the purchase helper, reading timer, tracker and
     * recommend helper are released.
     */
    @Override
    protected void onReleaseReader() {
        Book book = getBookInfo();
        if (book instanceof LocalBook) {
            LocalBook localBook = (LocalBook) book;
            localBook.close();
        }
        // Open dialogs are dismissed and cleared so they do not outlive the activity. An exit dialog
        // still shown went with the activity's fragments already: only one still added is dismissed.
        if (exitDialog != null && exitDialog.isAdded()) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if(hintDialog!=null){
            hintDialog.dismiss();
            hintDialog = null;
        }

        // Only the purchase loader gets a release call here; the local, chapter and text loaders
        // are left as they are.
        chapterPurchaseLoader.release();
        TtsManager.getInstance().removeListener(this);
        // The TTS listener is removed before stop, so this presenter is not called back by the
        // stop, and the callback is set to null afterwards.
        TtsManager.getInstance().stop();
        TtsManager.getInstance().setCallback(null);
        ReadingConfig.getInstance().removeDisplayListener(this);
        ReadingConfig.getInstance().removeAutoCloseListener(this);
        ReadingConfig.getInstance().removeAutoReadListener(this);
        ReadingConfig.getInstance().removeThemeListener(this);
        BookShelfManager.getInstance().removeListener(this);

        if (purchasePresenter != null) {
            purchasePresenter.destroy();
        }
        readingTimer.onDestroy();
        readingTracker.release();
        if (recommendHelper != null) {
            recommendHelper.release();
        }
    }

    /**
     * While auto reading is paused, opening the menu also pauses TTS, and onMenuHide resumes it.
     * Online books check on the io scheduler whether they are downloaded and, on the main thread,
     * let resetSize decide about the download entry. Local books get their sync state and, when
     * the timer holds an award, a score entry that runs after login. The bookmark entry is
     * refreshed for every book that is open.
     */
    @Override
    public void onMenuShow(final MenuView view) {
        if (ReadingConfig.getInstance().isAutoReadPaused()) {
            TtsManager.getInstance().pause();
        }
        final Book book = getBookInfo();
        if (book == null) {
            return;
        }

        if (book instanceof OnlineBook) {
            final OnlineBook onlineBook = (OnlineBook) book;
            addDisposable(Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return onlineBook.isDownloaded();
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean downloaded) throws Exception {
                    resetSize(downloaded);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger.e("Reader", "onShow: ", throwable);
                }
            }));
        } else if (book instanceof LocalBook) {
            checkSync(((LocalBook) book).getPath());
            if (readingTimer.hasAward()) {
                view.setScoreEntrance((View v) -> {
                    StatTracker2.trackScoreClick("click_score_entrance_menu", "reader", readingTimer.getScoreText());
                    UserManager.getInstance().runAfterLogin(readerActivity, () -> readingTimer.onMenuClick(readerActivity)).subscribe();
                }, readingTimer.getScoreText());
            } else {
                view.setScoreEntrance(null, null);
            }
        }
        hideBookmarkMenu();
    }

    /**
     * Sets the menu's bookmark entry to whether the page start carries a bookmark, with a click
     * that toggles it.
     */
    @Override
    public void hideBookmarkMenu() {
        menuView.setBookmarkAction(hasBookmark(), view -> toggleBookmark());
    }

    /** The bookmark set at the start of the page on screen, if any. */
    private BookmarkRecord findPageBookmark() {
        // A record matches only when chapter, paragraph, element and char index all equal the
        // page's start position, and the first match in the book's list wins. Returns null when
        // there is no book or no page layout.
        Book book = getBookInfo();
        ReadPosition start = getPageInfo() == null ? null : getPageInfo().getStartPosition();
        if (book == null || start == null) {
            return null;
        }
        for (BookmarkRecord record : book.getBookmarks()) {
            if (record.chapterId == start.chapterId && record.paragraphIndex == start.paragraphIndex
                    && record.elementIndex == start.elementIndex && record.charIndex == start.charIndex) {
                return record;
            }
        }
        return null;
    }

    private boolean hasBookmark() {
        return findPageBookmark() != null;
    }

    /**
     * Adds a bookmark at the page start when none matches, otherwise removes the matching record,
     * then closes the menu so it is rebuilt with the new state next time.
     */
    private void toggleBookmark() {
        BookmarkRecord record = findPageBookmark();
        if (record == null) {
            addBookmark();
        } else {
            BookmarkManager.getInstance().removeRecord(record.uid, record.bookId, record.path, getPageInfo().getStartPosition());
        }
        menuView.hide();
    }

    /**
     * Passes a status to the menu in this order of priority: 3 when the file is synced, 2 while it
     * is syncing, and 1 when auto sync is off and the file is not ignored. Any other case gives 4
     * with no click action.
     */
    private void checkSync(String localPath) {
        ShelfSyncManager manager = ShelfSyncManager.getInstance();
        if (manager.isSynced(localPath)) {
            showSyncAction(3, localPath);
        } else if (manager.isSyncing(localPath)) {
            showSyncAction(2, localPath);
        } else if (!manager.isAutoSyncOn() && !manager.isIgnored(localPath)) {
            showSyncAction(1, localPath);
        } else {
            menuView.setSyncState(4, null);
        }
    }

    /**
     * The click waits for login and then starts syncBook from an empty Observable subscribed on
     * the main thread, so the sync starts after the login flow has returned.
     */
    private void showSyncAction(int status, String localPath) {
        menuView.setSyncState(status, view -> UserManager.getInstance().runAfterLogin(readerActivity, new Runnable() {
            @Override
            public void run() {
                Observable.empty().doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        syncBook(localPath);
                    }
                })
                        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe();
            }
        }).subscribe());
    }

    /**
     * An offline device only gets the network toast. Otherwise the path's sync id is reused, or
     * made and stored the first time, and the menu shows status 2 before the sync runs on the io
     * scheduler. On the main thread the result is toasted; a failure also reloads the shelf
     * records, and checkSync then resets the menu status from the manager's new state.
     */
    private void syncBook(String localPath) {
        if (!NetworkUtils.isOnline(menuView.getContext())) {
            ToastUtil.showShort(R.string.zx_net_exception_toast);
            return;
        }
        StatTracker2.trackEvent("click_reader_sync_local", "reader", (Map) null);

        String uuid = syncUuids.get(localPath);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            syncUuids.put(localPath, uuid);
        }
        ToastUtil.showShort("开始同步");
        menuView.setSyncState(2, null);

        String syncId = uuid;
        Observable.fromCallable(() -> ShelfSyncManager.getInstance().sync(syncId, localPath))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(success -> {
                    if (success) {
                        ToastUtil.showShort("同步成功");
                    } else {
                        ToastUtil.showShort("同步失败");
                        ShelfSyncManager.getInstance().reloadRecords(getBookId());
                    }
                    checkSync(localPath);
                }).subscribe();
    }

    /**
     * Mirrors onMenuShow: TTS resumes only when auto reading is paused.
     */
    @Override
    public void onMenuHide(MenuView view) {
        if (ReadingConfig.getInstance().isAutoReadPaused()) {
            TtsManager.getInstance().resume();
        }
    }

    /**
     * Shows the download entry only for a book that is not downloaded yet, is not in the EPUB_DANG
     * format and has charge type 0; in every other case the menu's download listener is left
     * unchanged.
     */
    private void resetSize(boolean downloaded) {
        if (downloaded) {
            return;
        }
        if (getBookInfo() == null) {
            return;
        }
        if (getBookInfo().getFormat() == BookFormat.EPUB_DANG) {
            return;
        }
        if (getBookInfo().getChargeType() != 0) {
            return;
        }
        menuView.setDownloadListener(view -> showDownloadHint());
    }

    /**
     * Picks what the download entry does for an online book. Free, VIP, non-zero charge type, or
     * ad-free with a live award adds the book to the shelf straight away. Per-chapter books start
     * the download screen from the current chapter (-1 when there is none) with type 2. Per-book
     * books look up purchase info: with none, it is synced and nothing else happens this tap; a
     * whole-book purchase adds to the shelf; otherwise the book purchase screen opens.
     */
    private void showDownloadHint() {
        Book book = getBookInfo();
        if (book == null) {
            return;
        }
        if (book instanceof OnlineBook) {
            OnlineBook onlineBook = (OnlineBook) book;
            Activity activity = readerActivity;
            AdAwardBean awardBean = purchasePresenter.getAdAward();

            if (onlineBook.isFree()
                    || onlineBook.isVip()
                    || onlineBook.getChargeType() != 0
                    || onlineBook.adFree && awardBean != null && !awardBean.hasExpired()) {
                addToShelfRecord(onlineBook);
                return;
            }

            if (onlineBook.isChargedByChapter()) {
                Chapter chapter = onlineBook.getCurrentChapter();
                long chapterId = -1;
                if (chapter != null) {
                    chapterId = chapter.getChapterId();
                }
                downloadBook(onlineBook, chapterId, 2);

            } else if (onlineBook.isChargedByBook()) {
                PurchaseInfo purchaseInfo = PurchaseManager.getPurchaseInfo(getBookId(), onlineBook.getBookId());
                if (purchaseInfo == null) {
                    Logger.w("Reader", "download: purchaseInfo == null");
                    syncPurchaseInfo(onlineBook);
                    return;
                }
                if (purchaseInfo.isWholeBuy()) {
                    addToShelfRecord(onlineBook);
                } else {
                    // The book's buy-disabled flag is passed in the last position, the one
                    // startPurchaseActivity calls isWholeBuy.
                    startPurchaseActivity(readerActivity,
                            onlineBook.getName(),
                            onlineBook.getBookPrice(),
                            onlineBook.getBookId(),
                            onlineBook.getDiscount(),
                            onlineBook.getCpBookId(),
                            onlineBook.isBuyDisabled());
                }
            }
        }
    }

    /**
     * The last chapter is cast to ChapterPageInfo for its index, so the list must be non-empty and
     * end in such a chapter. The record is built at once with type 1 and an empty path, but added
     * to the shelf only once login succeeds, on the main thread.
     */
    private void addToShelfRecord(OnlineBook book) {
        List<Chapter> chapterList = book.getChapters();
        ChapterPageInfo lastChapter = (ChapterPageInfo) chapterList.get(chapterList.size() - 1);
        BookShelfRecord record = new BookShelfRecord(book.getBookId(), book.getName(), "", book.getCpBookId(), 1, lastChapter.getIndex());
        addDisposable(UserManager.getInstance().requireLogin(readerActivity)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(aLong -> BookManager.getInstance().addToShelf(getBookId(), record)));
    }

    /**
     * Opens the book purchase screen after requireLogin emits an id other than -1, with the fixed
     * values 999 and 2 as its last two arguments. Login errors are only logged.
     */
    private void startPurchaseActivity(final Activity activity, final String bookName, final int price,
                                       final long bookId, final int discount, final String cPsbook, final boolean isWholeBuy) {
        addDisposable(UserManager.getInstance().requireLogin(activity).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (aLong != -1L) {
                    BuyBookDialogActivity
                            .start(activity,
                                    bookName,
                                    price,
                                    bookId,
                                    discount,
                                    cPsbook,
                                    isWholeBuy,
                                    999,
                                    2);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e("Reader", "startPurchaseActivity: ", throwable);
            }
        }));
    }

    /**
     * Starts the download screen from the current chapter with type 3; missing book, missing
     * chapter or a local book do nothing.
     */
    private void downloadChapter() {
        Book book = getBookInfo();
        if (book == null) {
            return;
        }
        Chapter chapter = book.getCurrentChapter();
        if (chapter == null) {
            return;
        }
        if (!(book instanceof OnlineBook)) {
            return;
        }
        downloadBook((OnlineBook) book, chapter.getChapterId(), 3);

    }

    /**
     * An ad-free book with a live award is added as a free book instead of downloaded. A book that
     * is not ad-free, or one whose award is missing or expired, opens the download screen.
     */
    private void downloadBook(OnlineBook book, long startChapterId, int downloadType) {
        AdAwardBean awardBean = purchasePresenter.getAdAward();
        if (!book.adFree || (awardBean == null || awardBean.hasExpired())) {
            DownloadActivity.start(readerActivity, book.getBookId(), startChapterId, downloadType);
        } else {
            BookManager.getInstance().addFreeBook(getBookId(), book.getBookId(), book.getName());
        }
    }

    /**
     * 购买整本书籍按钮
     */
    private void buyByBook() {
        // Opens the whole-book purchase dialog and puts the book on the shelf first. Credits are
        // then refreshed on the calling thread, which is the main thread when reached through
        // checkLoginThen. If the balance (0 when no credits come back) is below the book price,
        // the exit helper is told a recharge was triggered.
        Book book = getBookInfo();
        if (!(book instanceof OnlineBook)) {
            return;
        }
        OnlineBook onlineBook = (OnlineBook) book;
        BuyBookDialogActivity
                .start(readerActivity,
                        onlineBook.getName(),
                        onlineBook.getBookPrice(),
                        onlineBook.getBookId(),
                        onlineBook.getDiscount(),
                        onlineBook.getCpBookId(),
                        onlineBook.isBuyDisabled(),
                        999,
                        3);
        //加入书架，立即去购买
        addToShelf("buy_by_book");

        CreditsBean creditsBean = PurchaseManager.getInstance().refreshCredits(getBookId());
        if ((creditsBean != null ? creditsBean.totalAmount : 0) < onlineBook.getBookPrice()) {
            exitHelper.onRechargeTriggered();
        }
    }

    /**
     * A disabled book only shows the tip and a stat. Otherwise, on the io scheduler, the chapter
     * is bought at the shown price and the auto-buy record is brought in line with the checkbox.
     * On success onChapterBought reopens the book on the main thread. On failure the panel is
     * recomputed, and code 1002 with a different, non-zero server price shows the panel again at
     * that price; for example, shown 30 and server 35 re-request the panel at 35. Other failures
     * get the generic error toast.
     */
    private void buyCurrentChapter(boolean autoBuy, final int price) {
        Book book = getBookInfo();
        if (!(book instanceof OnlineBook)) {
            return;
        }
        final OnlineBook onlineBook = (OnlineBook) book;
        Chapter chapter = onlineBook.getCurrentChapter();
        if (!(chapter instanceof BaseChapter)) {
            return;
        }
        final BaseChapter baseChapter = (BaseChapter) chapter;
        if (onlineBook.isBuyDisabled()) {
            ToastUtil.showShort(Config.BUY_DISABLE_TIPS.getValue());
            StatTracker2.trackBuyDisabled(onlineBook.getBookId());
            return;
        }
        // The copy keeps the caller's choice reachable inside accept, where a local named autoBuy
        // holds the stored record instead.
        boolean finalAutoBuy = autoBuy;
        addDisposable(Observable.just(true)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        buyChapter(getBookId(), onlineBook, baseChapter, price, false);
                        // A checked box with no record adds one, an unchecked box with a record
                        // removes it, and matching states are left alone.
                        boolean autoBuy = AutoBuyRecordManager.getInstance().isAutoBuy(onlineBook.getBookId(), getBookId());
                        if (finalAutoBuy && !autoBuy) {
                            AutoBuyRecordManager.getInstance().add(onlineBook.getBookId(), getBookId(), onlineBook.getName());
                        } else if (!finalAutoBuy && autoBuy) {
                            AutoBuyRecordManager.getInstance().remove(onlineBook.getBookId(), getBookId());
                        }
                    }
                })
                .compose(new LoadingDialogTransformer(new LoadingDialogTransformer.LoadingViewFactory() {
                    @Override
                    public LoadingDialogTransformer.LoadingView create() {
                        return new LoadingDialog(readerActivity, readerActivity.getString(R.string.zx_purchasing));
                    }
                }, 100L))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        onChapterBought(baseChapter, book);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("Reader", "buyCurrentChapter: ", throwable);
                        updatePurchaseView();
                        if (throwable instanceof PurchaseException) {
                            PurchaseException pe = (PurchaseException) throwable;
                            if (pe.code == 1002 && pe.result != null
                                    && pe.result.serverPrice != 0 && price != pe.result.serverPrice) {
                                purchasePresenter.requestPurchaseView(onlineBook, baseChapter, pe.result.serverPrice, getBookId());
                                ToastUtil.showShort("价格已更新，需要重新购买");
                                return;
                            }
                        }
                        showBuyError();
                    }
                }));
    }

    /**
     * Shared error toast for the chapter and batch-discount purchase paths.
     */
    private void showBuyError() {
        ToastUtil.showShort("购买出错");
    }

    /**
     * Closes the batch-discount dialog if one is open, then reopens the current book so newly
     * bought chapters load.
     */
    public void startTts() {
        if (recommendDiscountDialog != null) {
            recommendDiscountDialog.dismiss();
            recommendDiscountDialog = null;
        }
        reOpenCurrentBook();
    }

    /**
     * Clearing paid before updatePurchaseView sets the chapter's price to 0 there, and open(book,
     * null) then reloads the book.
     */
    private void onChapterBought(BaseChapter baseChapter, Book book) {
        baseChapter.setPaid(false);
        updatePurchaseView();
        open(book, null);
    }

    /**
     * Returns without buying or throwing when the purchase manager says this chapter cannot be
     * purchased, after a background credit refresh, so callers carry on as after a purchase. A
     * missing or short cached balance triggers a fresh fetch, and a fetched balance below the
     * price throws 1004. For example, price 30, cached 20 and fetched 25 throw 1004, while a null
     * fetch result lets the server decide. Every failure is tracked with its message and stack
     * trace and rethrown.
     */
    private void buyChapter(long bookId, OnlineBook onlineBook, BaseChapter chapter, int price, boolean autoBuy) throws PurchaseException {
        if (!PurchaseManager.getInstance().canPurchase(bookId, onlineBook.getBookId(), chapter.getId())) {
            startReadingRecord(bookId);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("total_price", String.valueOf(price));
        map.put("book_id", String.valueOf(onlineBook.getBookId()));
        map.put("chapter_id", String.valueOf(chapter.getId()));
        map.put("book_name", String.valueOf(onlineBook.getName()));
        map.put("auto_buy", String.valueOf(autoBuy));
        try {
            CreditsBean creditsBean = PurchaseManager.getInstance().getCachedCredits(bookId);
            if (creditsBean == null || creditsBean.totalAmount < price) {
                CreditsBean pkgBean = PurchaseManager.getInstance().fetchCredits(bookId);
                if (pkgBean != null && pkgBean.totalAmount < price) {
                    throw new PurchaseException(1004);
                }
            }
            PurchaseResult result = PurchaseManager.buyChapters(onlineBook.getBookId(), new long[]{chapter.getId()}, price, autoBuy);
            // The book is shelved and the remaining credits stored before the success test, so
            // both happen even when the server reports a failure. The buy_by_chapter source shows
            // no toast, so this call is fine on the worker thread.
            addToShelf("buy_by_chapter");
            PurchaseManager.getInstance().updateRemainingCredits(result.remainingCredits, bookId);
            if (!result.success) {
                throw new PurchaseException(1002, result);
            }
            // Only a successful single-chapter buy marks the chapter in the helper; the discount
            // path below does not.
            purchasePresenter.markChapterBought(chapter);
            Logger.i("Reader", "buyChapter: " + chapter + " success!");
            StatTracker2.trackPurchase("calc_buy_single_chapter_success", "reader", map, price);
        } catch (PurchaseException e) {
            Logger.e("Reader", "buyChapter: " + chapter + " error!", e);
            map.put("exception_message", e.getMessage());
            map.put("exception_stacktrace", Log.getStackTraceString(e));
            StatTracker2.trackPurchase("calc_buy_single_chapter_fail", "reader", map, price);
            throw e;
        }
    }

    /**
     * Same flow as buyChapter for a whole batch: the eligibility check uses all of the discount's
     * chapter ids, the balance is checked against its total price, and the server receives every
     * id in one request. It is tracked under the same event names, with the starting chapter's id
     * in the map.
     */
    private void buyChapterDiscount(long bookId, OnlineBook onlineBook, BaseChapter chapter,
                                    RecommendDiscount recommendDiscount) throws PurchaseException {
        if (!PurchaseManager.getInstance().canPurchaseChapters(bookId, onlineBook.getBookId(), recommendDiscount.getChapterIds())) {
            startReadingRecord(bookId);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("total_price", String.valueOf(recommendDiscount.getTotalPrice()));
        map.put("book_id", String.valueOf(onlineBook.getBookId()));
        map.put("chapter_id", String.valueOf(chapter.getId()));
        map.put("book_name", String.valueOf(onlineBook.getName()));
        map.put("auto_buy", String.valueOf(recommendDiscount.isAutoBuy()));
        int totalPrice = recommendDiscount.getTotalPrice();
        boolean autoBuy = recommendDiscount.isAutoBuy();
        try {
            CreditsBean creditsBean = PurchaseManager.getInstance().getCachedCredits(bookId);
            if (creditsBean == null || creditsBean.totalAmount < totalPrice) {
                CreditsBean pkgBean = PurchaseManager.getInstance().fetchCredits(bookId);
                if (pkgBean != null && pkgBean.totalAmount < totalPrice) {
                    throw new PurchaseException(1004);
                }
            }
            PurchaseResult result = PurchaseManager.buyChapters(onlineBook.getBookId(),
                    recommendDiscount.getChapterIds(), totalPrice, autoBuy);
            addToShelf("buy_by_chapter");
            PurchaseManager.getInstance().updateRemainingCredits(result.remainingCredits, bookId);
            if (!result.success) {
                throw new PurchaseException(1002, result);
            }
            Logger.i("Reader", "buyChapter: " + chapter + " success!");
            StatTracker2.trackPurchase("calc_buy_single_chapter_success", "reader", map, totalPrice);
        } catch (PurchaseException e) {
            Logger.e("Reader", "buyChapter: " + chapter + " error!", e);
            map.put("exception_message", e.getMessage());
            map.put("exception_stacktrace", Log.getStackTraceString(e));
            StatTracker2.trackPurchase("calc_buy_single_chapter_fail", "reader", map, totalPrice);
            throw e;
        }
    }

    /**
     * Reads the login state on the io scheduler and acts on the main thread. A logged-in user runs
     * the callback, which may be null (refreshAll passes null), and anyone else gets the recommend
     * dialog.
     */
    private void checkLoginThen(Runnable callback) {
        addDisposable(Observable.fromCallable(() -> UserManager.getInstance().isLoggedIn())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(loggedIn -> {
                    if (loggedIn) {
                        if (callback != null) {
                            callback.run();
                        }
                    } else {
                        showRecommendDialog();
                    }
                }).subscribe());
    }

    private void showRecommendDialog() {
        recommendHelper.checkAndShow();
    }

    //=============================purchase view===============================

    @Override
    public void onBuyChapter() {
        // The buy-chapter button leads to the whole-book purchase flow in buyByBook, and only for
        // a logged-in user.
        checkLoginThen(() -> buyByBook());
    }

    @Override
    public void onBuyChapterDiscount() {
        // The discount button starts the chapter download flow for a logged-in user.
        checkLoginThen(() -> downloadChapter());
    }

    @Override
    public void onBuyWelfare() {
        // Buys the exclusive welfare package through the recharge window; a missing welfare is
        // only logged.
        ExclusiveWelfare welfare = purchasePresenter.getExclusiveWelfare();
        if (welfare != null) {
            buyWelfare(welfare);
        } else {
            Logger.e("Reader", "onBuyWelfare: welfare null!");
        }
    }

    @Override
    public void onRechargeWelfare() {
        // Same lookup as onBuyWelfare, but it goes to the recharge window with a different request
        // code.
        ExclusiveWelfare welfare = purchasePresenter.getExclusiveWelfare();
        if (welfare != null) {
            rechargeForWelfare(welfare);
        } else {
            Logger.e("Reader", "onRechargeWelfare: welfare null!");
        }
    }

    @Override
    public void onBuyCouponClick() {
        // The null check here is the only guard in front of buyCoupon, which dereferences the
        // welfare without one.
        if (purchasePresenter.getExclusiveWelfare() != null) {
            buyCoupon();
        } else {
            Logger.e("Reader", "onBuyWelfare: welfare null!");
        }
    }

    @Override
    public void onRechargeClick() {
        // Opens the recharge plans with request code 1 and tells the exit helper a recharge
        // started.
        RechargePlanActivity.startActivityForResult(readerActivity, 1, "reader");
        exitHelper.onRechargeTriggered();
    }

    /**
     * welfare.rechargePackageVo is read without a null check here, unlike buyWelfare, so the
     * welfare must carry a package.
     */
    private void rechargeForWelfare(@NonNull ExclusiveWelfare welfare) {
        RechargePlanBean.PackagesBean packagesBean = welfare.rechargePackageVo;
        DialogActivity.startRechargeWithWindow(readerActivity,
                packagesBean.money,
                packagesBean.planId,
                packagesBean.id,
                packagesBean.credits,
                packagesBean.creditsGift,
                3004);
        exitHelper.onRechargeTriggered();
    }

    /**
     * A non-online book, a chapter that is not a BaseChapter, or a disabled book stops before any
     * recharge. A missing package is logged and stops too. Otherwise the recharge window opens
     * with request code 3003 and the exit helper is told a recharge started.
     */
    private void buyWelfare(final ExclusiveWelfare welfare) {
        final Book book = getBookInfo();
        if (!(book instanceof OnlineBook)) {
            return;
        }
        final OnlineBook onlineBook = (OnlineBook) book;
        final Chapter chapter = onlineBook.getCurrentChapter();
        if (!(chapter instanceof BaseChapter)) {
            return;
        }
        final BaseChapter baseChapter = (BaseChapter) chapter;
        if (onlineBook.isBuyDisabled()) {
            StatTracker2.trackBuyDisabled(onlineBook.getBookId());
            ToastUtil.showShort(Config.BUY_DISABLE_TIPS.getValue());
            return;
        }
        RechargePlanBean.PackagesBean packagesBean = welfare.rechargePackageVo;
        if (packagesBean == null) {
            Logger.e("Reader", "buyWelfare: pkg null!");
            return;
        }

        DialogActivity.startRechargeWithWindow(readerActivity,
                packagesBean.money,
                packagesBean.planId,
                packagesBean.id,
                packagesBean.credits,
                packagesBean.creditsGift,
                3003);

        exitHelper.onRechargeTriggered();

    }

    /**
     * Requires a welfare with a coupon: both are dereferenced without checks, which holds when
     * reached through onBuyCouponClick. The coupon purchase runs on the io scheduler under a
     * loading dialog, and doOnNext shelves the book, stores the remaining credits and turns a
     * failed result into 1002. Success reopens the book, hides the panel and tracks the event; any
     * error is tracked and offers a retry.
     */
    public void buyCoupon() {
        final Book book = getBookInfo();
        if (!(book instanceof OnlineBook)) {
            return;
        }
        final OnlineBook onlineBook = (OnlineBook) book;
        final Chapter chapter = onlineBook.getCurrentChapter();
        if (!(chapter instanceof BaseChapter)) {
            return;
        }
        final BaseChapter baseChapter = (BaseChapter) chapter;
        if (onlineBook.isBuyDisabled()) {
            ToastUtil.showShort(Config.BUY_DISABLE_TIPS.getValue());
            return;
        }

        final ExclusiveWelfare welfare = purchasePresenter.getExclusiveWelfare();

        final HashMap<String, String> map = new HashMap<>();
        map.put("money", String.valueOf(welfare.couponsBean.amount));
        map.put("value", String.valueOf(welfare.couponsBean.chapters));
        map.put("new_user", String.valueOf(UserManager.getInstance().getUser(getBookId()).newUser));

        addDisposable(Observable.fromCallable(new Callable<PurchaseResult>() {
            @Override
            public PurchaseResult call() throws Exception {
                return PurchaseManager.getInstance().buyWithCoupon(onlineBook.getBookId(), baseChapter.getId(), welfare.couponsBean.amount, welfare.couponsBean.id);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(result -> {
                    addToShelf("buy_by_chapter");
                    PurchaseManager.getInstance().updateRemainingCredits(result.remainingCredits, getBookId());
                    if (!result.success) {
                        throw new PurchaseException(1002, result);
                    }
                    Logger.i("Reader", "buyCounpons: " + welfare + " success!");
                })
                .compose(new LoadingDialogTransformer(new LoadingDialogTransformer.LoadingViewFactory() {
                    @Override
                    public LoadingDialogTransformer.LoadingView create() {
                        return new LoadingDialog(readerActivity,
                                AppUtils.getContext().getString(R.string.zx_purchasing));
                    }
                }))
                .subscribe(new Consumer<PurchaseResult>() {
                    @Override
                    public void accept(PurchaseResult result) throws Exception {
                        reOpenCurrentBook();
                        purchasePresenter.hidePurchaseView();
                        StatTracker2.trackEvent("welfare_coupons_buy_success", "reader", map);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.e("Reader", "buyWelfare error!: ", e);
                        StatTracker2.trackEvent("welfare_coupons_buy_error", "reader", map);
                        showRetryDialog(welfare.type);
                    }
                }));
    }

    /**
     * Same flow as buyCoupon, but it pays with the welfare's money and id, returns early when no
     * welfare exists, and leaves the panel visible after the reopen.
     */
    public void buyWelfareBook() {
        final Book book = getBookInfo();
        if (!(book instanceof OnlineBook)) {
            return;
        }
        final OnlineBook onlineBook = (OnlineBook) book;
        final Chapter chapter = onlineBook.getCurrentChapter();
        if (!(chapter instanceof BaseChapter)) {
            return;
        }
        final BaseChapter baseChapter = (BaseChapter) chapter;
        if (onlineBook.isBuyDisabled()) {
            ToastUtil.showShort(Config.BUY_DISABLE_TIPS.getValue());
            return;
        }
        final ExclusiveWelfare welfare = purchasePresenter.getExclusiveWelfare();
        if (welfare == null) {
            Logger.e("Reader", "buyWelfare: welfare null!");
            return;
        }
        final HashMap<String, String> map = new HashMap<>();
        map.put("money", String.valueOf(welfare.money));
        map.put("value", String.valueOf(welfare.value));
        map.put("new_user", String.valueOf(UserManager.getInstance().getUser(getBookId()).newUser));

        addDisposable(Observable.fromCallable(new Callable<PurchaseResult>() {
            @Override
            public PurchaseResult call() throws Exception {
                return PurchaseManager.getInstance().buyWithWelfare(onlineBook.getBookId(), baseChapter.getId(), welfare.money, welfare.id);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(result -> {
                    addToShelf("buy_by_chapter");
                    PurchaseManager.getInstance().updateRemainingCredits(result.remainingCredits, getBookId());
                    if (!result.success) {
                        throw new PurchaseException(1002, result);
                    }
                    Logger.i("Reader", "buyWelfare: " + welfare + " success!");
                })
                .compose(new LoadingDialogTransformer(new LoadingDialogTransformer.LoadingViewFactory() {
                    @Override
                    public LoadingDialogTransformer.LoadingView create() {
                        return new LoadingDialog(readerActivity,
                                AppUtils.getContext().getString(R.string.zx_purchasing));
                    }
                }))
                .subscribe(new Consumer<PurchaseResult>() {
                    @Override
                    public void accept(PurchaseResult result) throws Exception {
                        reOpenCurrentBook();
                        StatTracker2.trackEvent("welfare_buy_success", "reader", map);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.e("Reader", "buyWelfare error!: ", e);
                        StatTracker2.trackEvent("welfare_buy_error", "reader", map);
                        showRetryDialog(welfare.type);
                    }
                }));
    }

    /**
     * The dialog has only a Retry button and cannot be cancelled. Retry reruns the purchase that
     * matches the welfare type, chapter or coupon, and any other type simply closes the dialog.
     */
    private void showRetryDialog(final String type) {
        new AlertDialogs.AlertDialogBuilder(readerActivity)
                .setMessage(R.string.zx_welfare_retry)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setPositiveColor(readerActivity.getResources().getColor(R.color.zx_theme_color))
                .setPositiveText(R.string.zx_retry)
                .setOnClickListener((dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if ("chapter".equals(type)) {
                            buyWelfareBook();
                        } else if ("coupon".equals(type)) {
                            buyCoupon();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onWelfareShow() {
        // Each time the welfare panel appears, the helper reloads its data.
        purchasePresenter.refreshWelfareView();
    }

    @Override
    public void buyRecommend(final int price) {
        // The auto-buy choice is read from the helper when the user taps, and the purchase runs
        // only after the login check.
        checkLoginThen(() -> buyCurrentChapter(purchasePresenter.isAutoBuyChecked(), price));
    }

    @Override
    public void onRechargeAndBuy() {
        // The exit helper is told of the recharge before the book check, so it happens even when
        // no book is open; the plans open with request code 1.
        checkLoginThen(() -> {
            exitHelper.onRechargeTriggered();
            Book book = getBookInfo();
            if (book == null) {
                return;
            }
            RechargePlanActivity.startActivityForResult(readerActivity, 1, "reader");
        });
    }

    @Override
    public void onRechargeAndRead() {
        // Like onRechargeAndBuy, but the recharge opens as a dialog with code 3008.
        checkLoginThen(() -> {
            exitHelper.onRechargeTriggered();
            Book book = getBookInfo();
            if (book == null) {
                return;
            }
            RechargePlanActivity.startDialogForResultWithCode(readerActivity, 1, "reader", 3008);
        });

    }

    @Override
    public void onContinue() {
        // The helper decides how reading continues after the purchase panel.
        Logger.d("Reader", "onClickContinue");
        purchasePresenter.continueRead();
    }

    @Override
    public void onJumpToChapter() {
        Logger.d("Reader", "onClickJump from chapter");
        // A blocked jump returns before anything else. Otherwise a chapter URI is built from the
        // current read position with the fixed value 15 and opened with ACTION_VIEW.
        if (ReaderConfig.isJumpBlocked(readerActivity)) {
            return;
        }
        Book book = getBookInfo();
        if (book != null) {
            ReadPosition pos = book.getReadPosition();
            Uri uri = ReaderConfig
                    .buildChapterUri(book.getBookId(), pos.chapterId, pos.paragraphIndex, pos.elementIndex, pos.charIndex, 15);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            readerActivity.startActivity(intent);
        }
    }

    @Override
    public void onJumpAppTextClick() {
        Logger.d("Reader", "onJumpAppTextClick from bill");
        // Like onJumpToChapter, but it hides the purchase panel first and builds the bill URI with
        // the fixed value 14.
        if (ReaderConfig.isJumpBlocked(readerActivity)) {
            return;
        }
        Book book = getBookInfo();
        if (book != null) {
            purchasePresenter.hidePurchaseView();
            ReadPosition pos = book.getReadPosition();
            Uri uri = ReaderConfig
                    .buildBillUri(book.getBookId(), pos.chapterId, pos.paragraphIndex, pos.elementIndex, pos.charIndex, 14);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            readerActivity.startActivity(intent);
        }
    }

    @Override
    public void refreshAll() {
        // With a null callback only the login check runs, so for a user who is not logged in this
        // just shows the recommend dialog.
        checkLoginThen(null);
    }

    @Override
    public void refreshCredits() {
        // The fetch runs inside the callback, which checkLoginThen calls on the main thread; a
        // null result shows a balance of 0.
        checkLoginThen(() -> {
            CreditsBean creditsBean = PurchaseManager.getInstance().fetchCredits(getBookId());
            int balance = 0;
            if (creditsBean != null) {
                balance = creditsBean.totalAmount;
            }
            purchasePresenter.setBalance(balance);
        });
    }

    //===============================推荐折扣=============================

    @Override
    public void showRecommendDiscount(RecommendDiscount discount) {
        // Kept in the field so startTts can dismiss it and onRecommendDiscountCharged can update
        // its balance.
        recommendDiscountDialog = new PurchaseViewConfirmDialog(getActivity(), discount, this);
        recommendDiscountDialog.show();
        StatTracker2.trackEvent("expose_reader_recommend_discount_dialog", "reader", (Map) null);
    }

    @Override
    public RecommendDiscount buildBatchDiscount() {
        // Uses only the first configured discount. From the page's chapter onward, it collects
        // chapters the helper says still need buying until chapterSize are found, and returns a
        // discount only when exactly that many exist. For example, with size 3, chapter 10 bought
        // and 11 to 13 at 20, 25 and 30, ids are [11, 12, 13] and the total is 75, with the
        // discounted price from applyDiscount(75, rate). The start name is chapter 10's and the
        // end name chapter 13's.
        List<BatchDiscount> list = PurchaseManager.getInstance().getBatchDiscounts();
        if (list != null && list.size() > 0) {
            Book book = getBookInfo();
            if (!(book instanceof OnlineBook)) {
                return null;
            }
            Chapter start = getPageInfo().getChapter();
            if (!(start instanceof BaseChapter)) {
                return null;
            }
            BatchDiscount batchDiscount = list.get(0);
            long[] array = new long[batchDiscount.chapterSize];
            int i = 0;
            int size = 0;
            Chapter end = null;
            List<Chapter> chapterList = book.getChapters();
            // Every chapter from here on is cast to BaseChapter, and the page's chapter must be in
            // the list, since indexOf returning -1 would make get(-1) throw.
            for (int index = chapterList.indexOf(start);
                    index < chapterList.size() && i < batchDiscount.chapterSize; index++) {
                BaseChapter chapter = (BaseChapter) chapterList.get(index);
                if (purchasePresenter.needPurchase(chapter)) {
                    array[i++] = chapter.getId();
                    size += chapter.getPrice();
                    end = chapter;
                }
            }
            if (batchDiscount.chapterSize == i) {
                RecommendDiscount discount = new RecommendDiscount();
                discount.setChapterCount(batchDiscount.chapterSize)
                        .setDiscountRate(batchDiscount.discountRate)
                        .setTotalPrice(size).setDiscountPrice(WordCountFormatter.applyDiscount(size, batchDiscount.discountRate))
                        .setChapterIds(array).setStartChapter(start.getName())
                        .setEndChapter(end.getName());
                return discount;
            }
        }
        return null;
    }

    @Override
    public void buyRecommendDiscount(final RecommendDiscount discount) {
        final Book book = getBookInfo();
        if (!(book instanceof OnlineBook)) {
            return;
        }
        Chapter start = getPageInfo().getChapter();
        if (!(start instanceof BaseChapter)) {
            return;
        }
        final OnlineBook onlineBook = (OnlineBook) book;
        final BaseChapter startChapter = (BaseChapter) start;
        // The batch is bought on the io scheduler under a loading dialog. On success startTts
        // closes the discount dialog and reopens the book, and errors are logged and toasted in
        // doOnError. The final subscribe has empty handlers because both outcomes are already
        // handled in the chain.
        addDisposable(Observable.just(1)
                .doOnNext(i -> buyChapterDiscount(getBookId(), onlineBook, startChapter, discount))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(new LoadingDialogTransformer(() -> new LoadingDialog(readerActivity,
                        readerActivity.getString(R.string.zx_purchasing)), 100L))
                .doOnNext(i -> {
                    startTts();
                })
                .doOnError((Consumer<Throwable>) e -> {
                    Logger.e("Reader", "buy recommend discount error!", e);
                    showBuyError();
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(i -> { }, e -> { }));
    }

    @Override
    public void onThemeChanged() {
        // After the base class applies the theme, the panel and menu are laid out and themed
        // again. A theme whose mode is not DAY also clears pooled page bitmaps and redraws the
        // pages, so none drawn in the old colours are reused.
        super.onThemeChanged();
        purchasePresenter.relayout();
        menuView.applyTheme();
        ReaderTheme theme = ReadingConfig.getInstance().getThemeStyle();
        if (theme.getMode() != ThemeMode.DAY) {
            BitmapPool.getInstance().clear();
            refreshPages();
        }
        if (theme instanceof NightTheme) {
            stateLayout.showDarkTheme();
        } else {
            stateLayout.showLightTheme();
        }
    }

    @Override
    public void onAutoCloseChanged() {
        // Auto-close changes only redraw the current page.
        reloadCurrentPage();
    }

    //=============================reader controller============================

    @Override
    public String getText(TextRegion region) {
        // Returns null when no book is open, when the region spans two chapters, or when a chapter
        // id is not found. A TextChapter is tested first and returns its whole text, without using
        // the region. Local and online chapters ask their loader for just the region's text.
        Book book = getBookInfo();
        if (book == null) {
            Logger.e("Reader", "getText: book == null");
            return null;
        }
        ReadPosition startPos = region.getStartPosition();
        ReadPosition endPos = region.getEndPosition();
        if (startPos.chapterId != endPos.chapterId) {
            Logger.w("Reader", "暂不支持跨章获取文本");
            return null;
        }
        Chapter startChapter = book.getChapter(startPos.chapterId);
        Chapter endChapter = book.getChapter(endPos.chapterId);

        if (startChapter == null || endChapter == null) {
            Logger.e("Reader", "getText: startChapter = " + startChapter + ", endChapter = " + endChapter);
            return null;
        }
        if (startChapter instanceof TextChapter) {
            return ((TextChapter) startChapter).getText();
        } else if (startChapter instanceof LocalChapter) {
            return chapterLoader.getText((LocalChapter) startChapter, region);
        } else if (startChapter instanceof BaseChapter) {
            return textLoader.getText((BaseChapter) startChapter, region);
        }
        return null;
    }

    //=============================reader tts listener============================
    @Override
    public void showToast(String source) {
        // The TTS callback passes its source straight to addToShelf, which shows a toast only for
        // the two sources listed there.
        addToShelf(source);
    }

    @Override
    public boolean isAutoReading() {
        // These TTS callbacks read from the reading timer: whether a notification should show, the
        // award minutes shown and the next award minutes.
        return readingTimer.shouldShowNotify();
    }

    @Override
    public void setReadTime(long time) {
        readingTimer.recordNotifyTime(time);
    }

    @Override
    public long getStartTime() {
        return readingTimer.getShownAwardMinutes();
    }

    @Override
    public long getEndTime() {
        return readingTimer.getNextAwardMinutes();
    }

    @Override
    public boolean isPaused() {
        // True only for a local book whose timer holds an award.
        return getBookInfo() instanceof LocalBook && readingTimer.hasAward();
    }

    @Override
    public void openTtsSetting() {
        // A tap on the TTS setting goes to the reading timer with the activity.
        readingTimer.onNotifyClick(readerActivity);
    }

    @Override
    public void stopTts() {
        // These three TTS callbacks go to the exit helper: a reload, the full-screen flag, and the
        // exit with the canBuy value from the last updatePurchaseView.
        exitHelper.reload();
    }

    @Override
    public void setFullScreen(boolean full) {
        exitHelper.chargeFinished(full);
    }

    @Override
    public void resumeTts() {
        exitHelper.onExitReader(canBuy);
    }

    @Override
    public void onRecordsUpdated(List<BookShelfRecord> records) {
    }

    public void onShelfRemoved(List<BookShelfRecord> removed) {
    }

    /**
     * Marks the open book on or off the shelf when a changed record has the same book id and path;
     * a null path counts as empty. These are the two fields addToShelf fills in, so a local record
     * with id 0 and its file path matches the open local book with those values. Empty or null
     * lists are ignored.
     */
    @Override
    public void onRecordsChanged(boolean add, List<BookShelfRecord> addedOrUpdated) {
        Book book = getBookInfo();
        if (book == null) {
            return;
        }
        if (addedOrUpdated == null || addedOrUpdated.isEmpty()) {
            return;
        }
        long oldId = book.getBookId();
        String oldPath = book.getBookPath();
        if (oldPath == null) {
            oldPath = "";
        }
        for (BookShelfRecord record : addedOrUpdated) {
            if (record.bookId == oldId && TextUtils.equals(record.path, oldPath)) {
                book.setInShelf(add);
            }
        }
    }

    @Override
    public void onReaderResumed() {
        // The helper resumes reading before the base class's onResume runs.
        purchasePresenter.continueRead();
        super.onResume();
    }

    @Override
    public void onDataLoaded() {

    }

    public void setProgress(int progress) {
        // The value received here is handed to the helper as the balance.
        purchasePresenter.setBalance(progress);
    }

    /** The user's cached balance in coins, 0 before it was fetched (the exit dialog's offers compare with it). */
    public int getBalance() {
        // Reads only the cache, so it does not block on the network.
        CreditsBean creditsBean = PurchaseManager.getInstance().getCachedCredits(getBookId());
        return creditsBean == null ? 0 : creditsBean.totalAmount;
    }

    /**
     * Returns 0 for local books and when the page has no chapter. The page's chapter is cast to
     * BaseChapter, so an online book's pages have to hold BaseChapters.
     */
    public int countPurchasableChapters() {
        if (!(getBookInfo() instanceof OnlineBook)) {
            return 0;
        }
        OnlineBook onlineBook = (OnlineBook) getBookInfo();
        BaseChapter chapter = (BaseChapter) getPageInfo().getChapter();
        if (chapter == null) {
            return 0;
        }
        return countPurchasable(onlineBook, chapter);
    }

    /**
     * Counts chapters from start to the end of the list that the helper says still need buying.
     * For example, start at index 8 of 12 with 9 and 11 already bought gives 2. start must be in
     * the list, since indexOf returning -1 makes get(-1) throw.
     */
    public int countPurchasable(OnlineBook onlineBook, BaseChapter start) {
        List<Chapter> chapters = onlineBook.getChapters();
        int count = 0;
        for (int i = chapters.indexOf(start); i < chapters.size(); i++) {
            BaseChapter chapter = (BaseChapter) chapters.get(i);
            if (purchasePresenter.needPurchase(chapter)) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onLoadingStateChanged(boolean loading) {

    }

    @Override
    public void showDialog(RecommendDialogBean dialog) {
        // Handling a recommend dialog here means reopening the current book; the dialog data
        // itself is not read.
        reOpenCurrentBook();
    }

    @Override
    public void onBookClose(@NonNull Book book) {

    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // The cast holds because the reader activity already supplies getSupportFragmentManager
        // for the exit dialog in hasNextChapter.
        return ((FragmentActivity)getActivity()).getSupportFragmentManager();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Once a recharge finishes, an open discount dialog receives the cached balance (0 when none
     * is cached) so it can recheck whether the batch is affordable; a closed or missing dialog is
     * left alone.
     */
    public void onRecommendDiscountCharged() {
        if (recommendDiscountDialog != null && recommendDiscountDialog.isShowing()) {
            CreditsBean creditsBean = PurchaseManager.getInstance().getCachedCredits(getBookId());
            int balance = 0;
            if (creditsBean != null) {
                balance = creditsBean.totalAmount;
            }
            Logger.i("Reader", "onRecommendDiscountCharged: balance: " + balance);
            recommendDiscountDialog.setBalance(balance);
        }
    }
}
