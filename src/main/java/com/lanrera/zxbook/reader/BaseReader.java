/*
 * Drives a paginated book reader: main-thread calls open a book or jump to a position through
 * RxJava chains that load book, user and chapter data on a worker pool and apply the result on the
 * main thread. A ring of previous, current and next page layouts is recomputed from the current
 * layout's start position on draws and rotated on turns, and the ad helper can mark any layout as
 * an interstitial page. Position, chapter times, bookmarks, notes and shelf records are saved
 * while reading and in closeBook. Subclasses supply loading and lifecycle hooks; gotoPending,
 * currentBook and the shared disposables tie the asynchronous steps together.
 */
package com.lanrera.zxbook.reader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.PowerManager;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dangdang.reader.dread.jni.DangConfig;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ThreadUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.reader.ad.Interstitial.InterstitialAdContainer;
import com.lanrera.zxbook.reader.ad.ReaderAdHelper;
import com.lanrera.zxbook.reader.bookmark.BookmarkManager;
import com.lanrera.zxbook.reader.bookmark.BookmarkRecord;
import com.lanrera.zxbook.reader.config.AutoPlayState;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.DayTheme;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme;
import com.lanrera.zxbook.reader.entrance.FreeReadAwardManager;
import com.lanrera.zxbook.reader.entrance.ReadAwardManager;
import com.lanrera.zxbook.reader.exception.BookException;
import com.lanrera.zxbook.reader.exception.ChapterExpiredException;
import com.lanrera.zxbook.reader.exception.ReaderException;
import com.lanrera.zxbook.reader.menu.SelectionMenu;
import com.lanrera.zxbook.reader.model.BookFormat;
import com.lanrera.zxbook.reader.model.Book;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.online.BaseChapter;
import com.lanrera.zxbook.reader.model.online.ChapterPageInfo;
import com.lanrera.zxbook.reader.model.online.OnlineBook2;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.note.NoteListDialogActivity;
import com.lanrera.zxbook.reader.note.NoteManager;
import com.lanrera.zxbook.reader.record.ReadProgressManager;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.render.BitmapPool;
import com.lanrera.zxbook.reader.render.PageLayout;
import com.lanrera.zxbook.reader.render.PageRenderer;
import com.lanrera.zxbook.reader.render.PageType;
import com.lanrera.zxbook.reader.render.ReadPageImpl;
import com.lanrera.zxbook.reader.resource.ReaderResources;
import com.lanrera.zxbook.reader.selection.TextSelectionHelper;
import com.lanrera.zxbook.reader.stats.ReaderStatsManager;
import com.lanrera.zxbook.reader.tts.TtsManager;
import com.lanrera.zxbook.reader.animation.PageTurnView;
import com.lanrera.zxbook.smarttouch.SmartTouchService;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.AppStateTracker;
import com.lanrera.zxbook.utils.CacheUtil;
import com.lanrera.zxbook.utils.PerfTrace;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.TimeUtils;
import com.lanrera.zxbook.view.AdClickView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;

import io.reactivex.Scheduler;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the controller the page-turn view calls back into and also listens to reading config,
 * bookmark, TTS and user changes. The constructor registers the config, user and note listeners,
 * loadBookData adds the bookmark listener, and destroy removes all four.
 */
public abstract class BaseReader implements ReaderController, ReadingConfig.AutoReadListener,
        ReadingConfig.ConfigListener, ReadingConfig.DisplayListener, BookmarkManager.BookmarkChangeListener,
        TtsManager.TtsListener, UserChangeListener, LoadingDialogTransformer.LoadingView {
    protected final String tag = "Reader";

    private PageTurnView readerView;
    private StateLayout stateLayout;
    protected ReaderActivity readerActivity;
    /**
     * Hidden while the reader is shown and revealed by onHide; bound in onResume and unbound in
     * onBookOpened.
     */
    private SmartTouchService screenKeeper;
    /**
     * Screen-bright wake lock, acquired with a timeout in clearSelection and released in
     * releaseWakeLock. destroy sets it to null, after which both methods return at once.
     */
    private PowerManager.WakeLock wakeLock;
    private PageRenderer pageRenderer;
    /**
     * Cached pool behind scheduler. open, gotoPosition, resize and bookmark reloads run on it, and
     * updateReadingRecord posts its saves to it; destroy shuts it down.
     */
    private ExecutorService executor;
    private Scheduler scheduler;
    private TextSelectionHelper selectionHelper;
    /**
     * Both award managers get the same start time in startReadingRecord and onStart, and 0 when
     * saveReadingProgress stops them.
     */
    protected final FreeReadAwardManager readingTracker;
    protected final ReadAwardManager readingTimer;
    /**
     * Consulted on page draws, turns, touches and hit tests; its showInterstitialAd(book, page)
     * answer decides whether a layout is treated as an ad page instead of text.
     */
    protected ReaderAdHelper adController;
    /**
     * Created and registered in the constructor and removed in destroy; keeps the loaded book's
     * note list and per-chapter position lists in step with NoteManager.
     */
    private NoteManager.NoteChangeListener noteListener;

    /**
     * True from the start of open or gotoPosition until the success or error handler runs. While
     * it is set, canScroll refuses page turns.
     */
    private boolean gotoPending;
    /**
     * Set by consumeSizePending when a config change arrives with no book loaded; openInternal
     * consumes it once currentBook is set, so the deferred resize runs after loading.
     */
    private boolean sizePending;
    /**
     * Whether initUserData has run for the current userId; cleared whenever openInternal sees a
     * different user id.
     */
    private boolean userLoaded;

    /**
     * -1 before any open and after closeBook, so the next openInternal sees a changed id and
     * reloads user data, unless the signed-in id is itself -1.
     */
    private long userId = -1;
    private Book currentBook;
    /**
     * Stored by ensurePendingPosition and consumed by getCurrentPosition, which jumps to it.
     */
    private ReadPosition pendingPosition;

    /**
     * The first three layouts form a ring that turnPage rotates; preDrawPage is a scratch layout
     * that recordPageBitmap fills, so pre-drawing never changes the live three. loadBookData
     * replaces all four with layouts from the book, and closeBook resets only the ring to fresh
     * instances.
     */
    private PageLayout previousPage = new ReadPageImpl();
    private PageLayout currentPage = new ReadPageImpl();
    private PageLayout nextPage = new ReadPageImpl();
    private PageLayout preDrawPage = new ReadPageImpl();

    /**
     * Shared by open and gotoPosition: each disposes the previous chain before starting its own,
     * so a newer jump cancels an older one still loading.
     */
    private Disposable openDisposable;
    /**
     * Disposed and replaced on each size reset, so only the newest relayout keeps emitting
     * positions.
     */
    private Disposable resizeDisposable;
    /**
     * Held so that a new startTts disposes a play request not yet delivered.
     */
    private Disposable ttsDisposable;
    /**
     * Collects every chain started here. closeBook clears it, which disposes pending work but
     * keeps it usable; destroy disposes it for good.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Builds the NoteManager listener. Added and deleted notes update both the book's note list
     * and the chapter position lists used for drawing, then redraw; changed notes only prune the
     * note list and do not redraw.
     */
    private NoteManager.NoteChangeListener createNoteListener() {
        return new NoteManager.NoteChangeListener() {
            @Override
            public void onNotesAdded(BookNoteModel... notes) {
                BookModel book = getBookInfo();
                if (book == null) {
                    return;
                }
                // Every added note joins the list, but only notes whose isNote() holds get a
                // chapter position below.
                book.getNotes().addAll(Arrays.asList(notes));
                for (BookNoteModel note : notes) {
                    if (!note.isNote()) continue;

                    // Starts from the current chapter and switches to the chapter looked up by
                    // alignChapterId only when the current chapter's hasChapter accepts that id;
                    // otherwise the position is added to the current chapter.
                    Chapter chapter = book.getCurrentChapter();
                    if (chapter.hasChapter(note.alignChapterId)) {
                        chapter = book.getChapterById(note.alignChapterId);
                    }
                    // The position is built from the note's four align fields; onNotesDeleted
                    // rebuilds one with the same values to remove it again.
                    ReadPosition position = new ReadPosition();
                    position.chapterId = note.alignChapterId;
                    position.paragraphIndex = note.alignParagraphIndex;
                    position.elementIndex = note.alignElementIndex;
                    position.charIndex = note.alignCharIndex;
                    chapter.getPositions().add(position);
                }
                refreshPageView();
            }

            @Override
            public void onNotesChanged(BookNoteModel... notes) {
                if (currentBook == null) {
                    return;
                }
                for (BookNoteModel note : notes) {
                    // Notes with the mark flag set are left alone; for the others, every entry
                    // with the same id is removed, scanning from the end so removals do not shift
                    // indices still to be visited.
                    if (note.mark) continue;

                    List<BookNoteModel> ref = currentBook.getNotes();
                    for (int i = ref.size() - 1; i >= 0; i--) {
                        BookNoteModel bookNoteModel = ref.get(i);
                        if (bookNoteModel.id == note.id) {
                            ref.remove(i);
                        }
                    }
                }
            }

            @Override
            public void onNotesDeleted(BookNoteModel... notes) {
                BookModel book = getBookInfo();
                if (book == null) {
                    return;
                }
                for (BookNoteModel note : notes) {
                    if (!note.isNote()) continue;

                    Chapter chapter = book.getCurrentChapter();
                    if (chapter.hasChapter(note.alignChapterId)) {
                        chapter = book.getChapterById(note.alignChapterId);
                    }
                    ReadPosition position = new ReadPosition();
                    position.chapterId = note.alignChapterId;
                    position.paragraphIndex = note.alignParagraphIndex;
                    position.elementIndex = note.alignElementIndex;
                    position.charIndex = note.alignCharIndex;
                    // remove matches through ReadPosition's equals, against a position rebuilt
                    // from the same align fields that onNotesAdded used.
                    chapter.getPositions().remove(position);
                }

                // Unlike onNotesChanged, only one entry per id is removed here: the scan runs from
                // the end and stops at the first match, which is the last occurrence in the list.
                List<BookNoteModel> ref = book.getNotes();
                for (BookNoteModel note : notes) {
                    for (int i = ref.size() - 1; i >= 0; i--) {
                        BookNoteModel bookNoteModel = ref.get(i);
                        if (bookNoteModel.id == note.id) {
                            ref.remove(i);
                            break;
                        }
                    }
                }
                refreshPageView();
            }
        };
    }

    /**
     * Wires the view and state layout to this reader, then builds the helpers. The scheduler needs
     * the executor first, and the helpers built after it receive this reader; the note listener is
     * registered last and removed in destroy.
     */
    public BaseReader(ReaderActivity readerActivity, PageTurnView readerView, StateLayout stateLayout) {
        this.readerActivity = readerActivity;
        this.readerView = readerView;
        this.readerView.setReader(this);
        this.stateLayout = stateLayout;
        // A tap anywhere on the state layout opens the menu popup.
        this.stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopup();
            }
        });
        this.screenKeeper = new SmartTouchService(readerActivity);
        this.screenKeeper.setHideSmartTouch(true);
        // The shared bitmap pool is initialised here and cleared again in destroy.
        BitmapPool.getInstance().init();
        // The lock is only created here; clearSelection is the one place that acquires it, always
        // with a timeout.
        this.wakeLock = ((PowerManager) readerActivity.getApplicationContext().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Reader");
        this.pageRenderer = new PageRenderer(readerView);
        ReadingConfig.getInstance().addConfigListener(this);
        UserManager.getInstance().addUserListener(this);
        executor = Executors.newCachedThreadPool(ThreadUtil.threadFactory("Reader", false));
        scheduler = Schedulers.from(executor);
        selectionHelper = new TextSelectionHelper(this, readerActivity);
        adController = new ReaderAdHelper(readerActivity, this);
        readingTimer = new ReadAwardManager(this);
        readingTracker = new FreeReadAwardManager(this);
        noteListener = createNoteListener();
        NoteManager.getInstance().addListener(noteListener);
    }

    /**
     * Loads a book and shows a position. The chain checks the book, runs openInternal on the
     * reader pool, calls onBookLoaded on the main thread, pauses 100 ms, prepares the target
     * chapter, and ends in onGotoPositionSuccess on the main thread. Every error reaches the error
     * consumer on the main thread.
     */
    @Override
    @MainThread
    public final void open(@NonNull final BookModel book, @Nullable final ReadPosition position) {
        Logger.d(tag, "open() called with: book = [" + book + "], position = [" + position + "]");
        // 自动翻页暂停了且跳转到同一本书的时候，忽略掉
        if (ReadingConfig.getInstance().isAutoReadPaused() && currentBook != null) {
            if (currentBook.equals(book)) {
                return;
            } else {
                ReadingConfig.getInstance().setAutoReadPaused(false);
            }
        }
        // A newer open or jump cancels any open still in flight.
        if (openDisposable != null) {
            openDisposable.dispose();
        }
        stateLayout.showLoading();
        // Bookmark syncing stays off until onGotoPositionSuccess turns it back on; the error
        // handlers leave it off.
        BookmarkManager.getInstance().setSyncing(false);
        // Set before any work so that page turns are refused while the chain runs; the success,
        // error and book-error handlers clear it.
        gotoPending = true;
        // Switching books closes the old one first, so its progress, chapter time and shelf record
        // are saved under the old user. This runs before openDisposable is reassigned, so the
        // clear inside closeBook cannot cancel the new chain. Reopening the same book keeps
        // currentBook, and openInternal then skips the full load.
        if (currentBook != null && !currentBook.equals(book)) {
            closeBook();
            refreshPageView();
        }
        openDisposable = Observable.fromCallable(new Callable<BookModel>() {
            @Override
            public BookModel call() throws Exception {
                // A null book becomes a BookException here, so it reaches the error consumer and
                // goes through handleOpenError like any other load failure.
                if (book == null) {
                    throw new BookException("book is null!");
                }
                return book;
            }
        }).doOnNext(new Consumer<BookModel>() {
            @Override
            public void accept(BookModel book) throws Exception {
                setLoadingText(book);
                openInternal((Book) book, position);
            }
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<BookModel>() {
            @Override
            public void accept(BookModel book) throws Exception {
                onBookLoaded(book);
            }
        }).observeOn(scheduler).delay(100L, TimeUnit.MILLISECONDS).doOnNext(new Consumer<BookModel>() {
            @Override
            public void accept(BookModel book) throws Exception {
                ReadPosition newPosition = position;
                // Falls back to the book's current position when no position was given or when its
                // chapter id is not found in this book; onUserChanged and the retry handlers pass
                // null and land here.
                if (newPosition == null || currentBook.getChapterById(newPosition.chapterId) == null) {
                    newPosition = currentBook.getCurrentPosition();
                }
                prepareChapter(newPosition);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BookModel>() {
            @Override
            public void accept(BookModel book) throws Exception {
                // The book's last-read time and the reading timers get the same moment, so
                // updateRecordOnClose measures duration from the start of this open.
                onGotoPositionSuccess();
                long now = TimeUtils.currentTimeMillis();
                book.setTime(now);
                startReadingRecord(now);
                PerfTrace.mark("reader open success");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e(tag, "open error", throwable);
                StatTracker2.reportError(String.valueOf(book), throwable);
                // Expired chapters are checked first and recover through a full reopen of the
                // loaded book instead of showing an error.
                if (throwable instanceof ChapterExpiredException) {
                    //章节过期
                    Logger.w(tag, "open: chapter expire!");
                    reOpenCurrentBook();
                } else if (throwable instanceof BookException) {
                    BookException bookException = ((BookException) throwable);
                    // The subclass gets the first chance; only when handleOpenError returns false
                    // does the book-error layout with its retry appear.
                    boolean handled = handleOpenError((Book) book, position, bookException);
                    if (!handled) {
                        onPrepareBookError(book, position, bookException);
                    }
                } else {
                    onGotoPositionError(throwable);
                }
                // The read-start statistic is reset on every failure path, whichever branch ran.
                ReaderStatsManager.getInstance().resetReadStart();
                PerfTrace.mark("reader open error");
            }
        });
        addDisposable(openDisposable);
    }


    /**
     * Called at the end of onResume, after the renderer, smart touch, timers and ads have been
     * restarted.
     */
    protected abstract void onPrepareReader();

    /**
     * Called from onBookOpened after reading progress is saved and before the shelf record is
     * written.
     */
    protected abstract void onResumeReader();

    /**
     * Called at the end of onStart, after missing start times have been filled in.
     */
    protected abstract void onLoadReader();

    /**
     * The only work onStop does.
     */
    protected abstract void onReaderStopped();

    /**
     * Called first in closeBook, while currentBook is still set.
     */
    protected abstract void onCloseReader();

    /**
     * Called first in destroy, before the book is closed.
     */
    protected abstract void onReleaseReader();

    /**
     * Called at the end of both onGotoPositionSuccess and onGotoPositionError, but not after a
     * book error.
     */
    protected abstract void onPageLoaded();

    /**
     * Runs on the open worker once per user id; openInternal calls it again only after the id
     * changes or closeBook resets it.
     */
    protected abstract void initUserData(long userId, Book book);

    /**
     * Lays out one chapter during a resize; layoutChapter wraps it in the chapter's reset and
     * release.
     */
    protected abstract void loadChapterData(long userId, Book book, Chapter chapter);

    /**
     * Runs in loadBookData right after CacheUtil.prepare and before the reading record, bookmarks,
     * notes, highlights and page layouts are loaded.
     */
    @WorkerThread
    protected abstract void initBook(long userId, @NonNull Book book) throws BookException;

    /**
     * 书籍加载完后
     */
    @WorkerThread
    protected abstract void afterBookLoad(@NonNull Book book);

    /**
     * Runs on the main thread between the worker load and the chapter preparation of open.
     */
    private void onBookLoaded(BookModel book) {
        adController.onChapterEnd(book);
    }

    public void attachAdClickView(AdClickView view) {
        this.adController.setClickView(view);
    }

    /**
     * Starts the stats timer and both award managers from the same time; called on open success
     * and on every onResume.
     */
    private void startReadingRecord(long time) {
        ReaderStatsManager.getInstance().startReadTimer();
        readingTimer.startReading(time);
        readingTimer.onResume();
        readingTracker.startReadTracking(time);
        readingTracker.refresh();
    }

    /**
     * 在子线程里加载完数据
     */
    @WorkerThread
    private void openInternal(Book book, ReadPosition position) throws BookException, ReaderException {
        Logger.d(tag, "openInternal: book = " + book + ", position = " + position);
        // User data reloads when the signed-in id differs from the one last loaded; the new id is
        // also handed to readingTimer.setBookId.
        long newUserId = UserManager.getInstance().getUserId();
        if (userId != newUserId) {
            userId = newUserId;
            readingTimer.setBookId(userId);  /* uid改变 */
            userLoaded = false;
        }
        if (!userLoaded) {
            initUserData(userId, book);
            userLoaded = true;
        }

        // Full book data loads only when no book is held. Failures that are not BookException are
        // wrapped, so the open error handler treats every load failure as a book error.
        if (currentBook == null) {
            try {
                loadBookData(book);
            } catch (BookException e) {
                throw e;
            } catch (Exception e) {
                throw new BookException(e);
            }
            // currentBook is set only after a successful load, so a failed load leaves it null and
            // the next open retries the full load.
            currentBook = book;

            // A resize that arrived before any book was loaded is applied now that currentBook is
            // set.
            if (sizePending) {
                consumeSizePending(true);
            }
        }

    }

    @WorkerThread
    private void loadBookData(Book book) throws BookException {
        CacheUtil.prepare();
        initBook(userId, book);

        // A saved record is used only if its chapter still exists in the book; otherwise
        // createRecord starts a new one at the first chapter.
        ReadingRecord record = ReadProgressManager.getInstance().getRecord(userId, book);
        if (record == null || book.getChapterById(record.chapterId) == null) {
            record = createRecord(userId, book);
        }
        book.setReadingRecord(record);
        // The bookmark listener is added on each full load and removed in destroy.
        BookmarkManager.getInstance().addListener(this);
        List<BookmarkRecord> records = BookmarkManager.getInstance().findRecords(userId, book.getBookId(), book.getBookPath());
        // Bookmarks, notes and highlights are cleared before filling, so a reload of the same book
        // object does not duplicate entries.
        book.getBookmarks().clear();
        book.getBookmarks().addAll(records);

        List<BookNoteModel> notes = NoteManager.getInstance().loadNotes(userId, book);
        book.getNotes().clear();
        book.getNotes().addAll(notes);

        List<BookNoteModel> allBookHighlights = NoteManager.getInstance().loadNotesByRange(userId, book.getBookId(), book.getBookPath());
        book.getHighlights().clear();
        book.getHighlights().addAll(allBookHighlights);

        book.setInShelf(BookShelfManager.getInstance().hasRecordForBook(userId, book));

        // The book supplies its own page layouts; a book that throws UnsupportedOperationException
        // here fails as a BookException, so open shows the book-error layout.
        try {
            currentPage = book.getPageLayout();
            nextPage = book.getPageLayout();
            previousPage = book.getPageLayout();
            preDrawPage = book.getPageLayout();
        } catch (UnsupportedOperationException e) {
            throw new BookException(e);
        }

        afterBookLoad(book);
    }

    /**
     * Makes the jump target the reading position and loads its chapter synchronously. Every
     * chapter the target rejects is invalidated, the target is loaded and stamped with a read
     * start time, and the record then moves from the requested position to the start of the page
     * holding it.
     */
    @WorkerThread
    private void prepareChapter(@NonNull ReadPosition newPosition) throws ReaderException {
        if (currentBook == null) return;

        //更新跳转位置
        updateReadingRecord(newPosition);

        //跳转的章节加载章节内容
        Chapter jumpChapter = currentBook.getChapterById(newPosition.chapterId);
        List<Chapter> chapters = currentBook.getChapters();
        for (int i = 0; i < chapters.size(); i++) {
            Chapter chapter = chapters.get(i);
            // hasChapter decides which chapters keep their data; any chapter whose hasChapter
            // rejects the target id is invalidated.
            if (!chapter.hasChapter(jumpChapter.getChapterId())) {
                chapter.invalidate();
            }
        }
        prefetchChapter(userId, jumpChapter, true);
        jumpChapter.setReadStartTime(TimeUtils.currentTimeMillis());
        // Positions flagged as a chapter's last page are kept as given. Any other position is
        // snapped to its page start: a position in the middle of page 3 becomes the position where
        // page 3 begins.
        if (!newPosition.isChapterLastPage()) {
            updateReadingRecord(jumpChapter.getPositionAt(jumpChapter.getPageIndexOf(newPosition)));
        }
    }

    /**
     * Loads one chapter on the calling thread, bracketed by reset and release so release still
     * runs when loading throws. The condition reduces to: load when the chapter is not ready, or
     * when it is ready and tryLoadChapter asks for a reload. After a load, an empty neighbour page
     * on that side triggers a redraw so it picks up the new text.
     */
    @WorkerThread
    private void prefetchChapter(long userId, Chapter chapter, boolean isForward) throws ReaderException {
        chapter.reset();
        try {
            if (!chapter.isReady() || (chapter.isReady() && tryLoadChapter(userId, currentBook, chapter, isForward))) {
                doLoadChapter(userId, currentBook, chapter, isForward);
                chapter.setLoaded(true);
                // Redraws are posted to the UI thread because this method runs on worker threads.
                if (isForward && nextPage.isEmpty()) {
                    ThreadUtil.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            refreshPageView();
                        }
                    });
                }
                if (!isForward && previousPage.isEmpty()) {
                    ThreadUtil.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            refreshPageView();
                        }
                    });
                }
            }
        } finally {
            chapter.release();
        }
    }

    /**
     * Asked only for chapters already ready; returning true makes prefetchChapter load them again.
     */
    protected abstract boolean tryLoadChapter(long uid, Book book, Chapter chapter, boolean forward);

    /**
     * Receives the BookException failures of open first; returning true suppresses the book-error
     * layout and its retry.
     */
    protected abstract boolean handleOpenError(Book book, ReadPosition position, BookException bookException);

    /**
     * Does the actual load inside prefetchChapter; a ChapterExpiredException thrown here makes
     * open, gotoPosition and prefetch reopen the whole book.
     */
    @WorkerThread
    protected abstract void doLoadChapter(long userId, Book book, Chapter chapter, boolean forward) throws ReaderException;

    /**
     * 准备重新打开新的书籍
     */
    protected abstract void prepareReopen(Book book);

    /**
     * Shows the prepared position: the current layout starts at the book's current position with
     * page index 0, ad state is reset, neighbours are computed, the view redraws and loading
     * hides. Adjacent chapters are then prefetched in the background, and gotoPending is cleared
     * only after the neighbours exist, so page turns cannot start on unprepared layouts.
     */
    @MainThread
    private void onGotoPositionSuccess() {
        Logger.d(tag, "gotoPositionSuccess() called");
        ReadPosition startPosition = currentBook.getCurrentPosition();
        currentPage.setStartPosition(startPosition);
        currentPage.setPageIndex(0);
        adController.releaseAds();
        adController.resetAdState();
        adController.updateAdVisibility(currentBook, currentPage, false);
        adController.onChapterStart(currentBook);
        prepareNextPage(currentPage, nextPage, false);
        preparePreviousPage(currentPage, previousPage, false);
        refreshPageView();
        stateLayout.hideLoading();
        BookmarkManager.getInstance().setSyncing(true);
        // prefetch ignores null chapters, so the first and last chapters simply skip the missing
        // side.
        Chapter currentChapter = currentBook.getChapterById(startPosition.chapterId);
        Chapter nextChapter = currentBook.getNextChapter(currentChapter);
        Chapter previousChapter = currentBook.getPreviousChapter(currentChapter);
        prefetch(userId, previousChapter, false);
        prefetch(userId, nextChapter, true);
        gotoPending = false;
        // When the auto-read paused flag is set, reading aloud restarts from the new position.
        if (ReadingConfig.getInstance().isAutoReadPaused()) {
            startTts();
        }
        onPageLoaded();
    }

    /**
     * Clears the page ring and shows the error layout with a retry that reopens currentBook from
     * its current position.
     */
    @MainThread
    private void onGotoPositionError(Throwable throwable) {
        Logger.e(tag, "gotoPositionError() called", throwable);
        currentPage.clear();
        previousPage.clear();
        nextPage.clear();
        refreshPageView();
        String toastMsg = null;
        // ReaderException code 2 puts its message on the error layout; code 1 shows it as a toast
        // instead and leaves the layout message null; any other failure shows the layout without a
        // message.
        if (throwable instanceof ReaderException) {
            int code = ((ReaderException) throwable).getCode();
            if (code == 2) {
                toastMsg = throwable.getMessage();
            } else if (code == 1) {
                ToastUtil.showShort(throwable.getMessage());
            }
        }
        stateLayout.showErrorMessage(toastMsg);
        BookmarkManager.getInstance().setSyncing(false);
        stateLayout.setOnRetryClickListener(new StateLayout.RetryListener() {
            @Override
            public void onRetry() {
                open(currentBook, null);
            }
        });
        gotoPending = false;
        // The flag is cleared, so a later successful jump does not restart reading aloud.
        if (ReadingConfig.getInstance().isAutoReadPaused()) {
            ReadingConfig.getInstance().setAutoReadPaused(false);
        }
        onPageLoaded();
    }

    /**
     * Book-level failure: shows the book-error layout, and its retry runs prepareReopen and opens
     * the same book at the same position. Unlike onGotoPositionError it neither touches the
     * auto-read flag nor calls onPageLoaded.
     */
    @MainThread
    private void onPrepareBookError(final BookModel book, final ReadPosition position, BookException e) {
        Logger.e(tag, "prepareBookError() called with: book = [" + book + "], position = [" + position + "]", e);
        currentPage.clear();
        previousPage.clear();
        nextPage.clear();
        refreshPageView();
        stateLayout.showBookError();
        BookmarkManager.getInstance().setSyncing(false);
        stateLayout.setOnRetryClickListener(new StateLayout.RetryListener() {
            @Override
            public void onRetry() {
                prepareReopen((Book) book);
                open(book, position);
            }
        });
        gotoPending = false;
    }

    /**
     * Logs and does nothing when no book is loaded; prepareReopen runs between closing and
     * reopening so the subclass can reset the book first.
     */
    @Override
    @MainThread
    public final void reOpenCurrentBook() {
        Logger.d(tag, "reOpenCurrentBook call");
        // The book is captured before closeBook nulls currentBook. With currentBook null, open
        // goes through a full load.
        Book loadedBook = currentBook;
        if (loadedBook == null) {
            Logger.e(tag, "reOpenCurrentBook: mBook == null");
            return;
        }
        closeBook();
        prepareReopen(loadedBook);
        open(loadedBook, null);
    }

    /**
     * Jumps within the loaded book. The ring is cleared and redrawn blank, prepareChapter runs on
     * the reader pool wrapped by LoadingDialogTransformer with this reader as its LoadingView, and
     * onGotoPositionSuccess shows the result. It does not reload book or user data, so a book must
     * already be loaded.
     */
    @Override
    @MainThread
    public final void gotoPosition(@NonNull final ReadPosition position) {
        Logger.d(tag, "gotoPosition: readPosition = " + position);
        if (openDisposable != null) {
            openDisposable.dispose();
        }
        currentPage.clear();
        previousPage.clear();
        nextPage.clear();
        refreshPageView();
        gotoPending = true;
        openDisposable = Observable.just(position).doOnNext(new Consumer<ReadPosition>() {
            @Override
            public void accept(ReadPosition position) throws Exception {
                prepareChapter(position);
            }
        }).subscribeOn(scheduler).compose(new LoadingDialogTransformer(this)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ReadPosition>() {
            @Override
            public void accept(ReadPosition position) throws Exception {
                onGotoPositionSuccess();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // An expired chapter reopens the book without reporting; any other failure is
                // reported with the book and position before the error layout shows.
                if (throwable instanceof ChapterExpiredException) {
                    //章节过期
                    Logger.w(tag, "gotoPosition: chapter exception! pos: " + position);
                    reOpenCurrentBook();
                } else {
                    StatTracker2.reportGotoError(String.valueOf(currentBook), String.valueOf(position), throwable);
                    onGotoPositionError(throwable);
                }
            }
        });
        addDisposable(openDisposable);
    }

    /**
     * 跳到下一章
     */
    public final void gotoNextChapter() {
        if (currentBook == null) {
            Logger.e(tag, "gotoNextChapter: mBook == null");
            return;
        }
        // The neighbour is found from the book's current chapter, not from the page on screen, and
        // the jump goes to that chapter's start; at the last chapter it logs and stays put.
        Chapter nextChapter = currentBook.getNextChapter(currentBook.getCurrentChapter());
        if (nextChapter == null) {
            Logger.e(tag, "gotoNextChapter: nextChapter == null");
            return;
        }
        gotoPosition(nextChapter.getStartPosition());
    }

    /**
     * 跳到上一章
     */
    public final void gotoPreviousChapter() {
        if (currentBook == null) {
            Logger.e(tag, "gotoPreviousChapter: mBook == null");
            return;
        }
        // Lands on the previous chapter's start position, not on its last page.
        Chapter previousChapter = currentBook.getPreviousChapter(currentBook.getCurrentChapter());
        if (previousChapter == null) {
            Logger.e(tag, "gotoPreviousChapter: previousChapter == null");
            return;
        }
        gotoPosition(previousChapter.getStartPosition());
    }

    @Override
    public long getBookId() {
        return userId;
    }

    /**
     * Loads one neighbour chapter in the background on RxJava's computation scheduler. Null
     * chapters are ignored, which covers both ends of the book. The chain joins
     * compositeDisposable, so closeBook cancels prefetches still pending; an expired chapter
     * reopens the book on the UI thread, and every error is logged and otherwise dropped.
     */
    public final void prefetch(final long uid, final Chapter chapter, final boolean forward) {
        if (chapter == null) {
            return;
        }
        addDisposable(Observable.just(true).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                prefetchChapter(uid, chapter, forward);
            }
        }).subscribeOn(Schedulers.computation()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                Logger.d(tag, "prefetch success: " + "uid = " + uid + ", forward = " + forward + ", chapter = " + chapter);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

                if (throwable instanceof ChapterExpiredException) {
                    ThreadUtil.runOnUi(() -> {
                        Logger.i(tag, "prefetch: reopen");
                        reOpenCurrentBook();
                    });
                }
                Logger.e(tag, "prefetch error: " + "uid = " + uid + ", forward = " + forward + ", chapter = " + chapter, throwable);
            }
        }));
    }

    /**
     * Binds a drawn bitmap to the layout for a slot. Neighbour layouts are recomputed from the
     * current page first so they match the screen. When the ad helper treats the page as an
     * interstitial, drawPage paints onto the bitmap and the layout is not given it as text.
     */
    @Override
    public final void setPageBitmap(Bitmap bitmap, PageType pageIndex) {
        Logger.d(tag, "paint: pageIndex = " + pageIndex + " mbook : " + currentBook);
        if (currentBook == null) {
            return;
        }

        PageLayout page = null;
        switch (pageIndex) {
            case PREVIOUS:
                preparePreviousPage(currentPage, previousPage, false);
                page = previousPage;
                break;
            case NEXT:
                prepareNextPage(currentPage, nextPage, false);
                page = nextPage;
                break;
            default:
                page = currentPage;
                break;
        }
        boolean tryShowAd = adController.showInterstitialAd(currentBook, page);
        if (!tryShowAd) {
            page.setBitmap(bitmap);
            adController.showSplashAd(currentBook, bitmap, page);
            if (adController.isRewardVideoEligible(currentBook, page)) {
                adController.drawAdOnCanvas(bitmap);
            }
        } else {
            drawPage(bitmap, page);
        }
    }

    /**
     * Same slot selection as setPageBitmap, then reset() on the chosen layout before returning it.
     */
    @Override
    public PageLayout getPageLayout(PageType pageIndex) {
        PageLayout page = null;
        switch (pageIndex) {
            case PREVIOUS:
                preparePreviousPage(currentPage, previousPage, false);
                page = previousPage;
                break;
            case NEXT:
                prepareNextPage(currentPage, nextPage, false);
                page = nextPage;
                break;
            default:
                page = currentPage;
                break;
        }
        page.reset();
        return page;
    }

    /**
     * Pre-draw variant of setPageBitmap: every slot is computed into preDrawPage, so the live
     * previous, current and next layouts stay as they are. The splash ad is drawn only when
     * auto-read is possible for this book.
     */
    @Override
    public final void recordPageBitmap(Bitmap bitmap, PageType pageType) {
        Logger.d(tag, "preDraw: pageIndex = " + pageType);
        PageLayout layout = null;
        switch (pageType) {
            case PREVIOUS:
                preparePreviousPage(currentPage, preDrawPage, false);
                layout = preDrawPage;
                break;
            case NEXT:
                prepareNextPage(currentPage, preDrawPage, false);
                layout = preDrawPage;
                break;
            default:
                // For the current slot the scratch layout copies the current page's index and
                // start position.
                preDrawPage.setPageIndex(currentPage.getPageIndex());
                preDrawPage.setStartPosition(currentPage.getStartPosition());
                layout = preDrawPage;
                break;
        }

        boolean tryShowAd = adController.showInterstitialAd(currentBook, layout);
        if (!tryShowAd) {
            layout.setBitmap(bitmap);
            if (ReadingConfig.getInstance().canAutoRead(currentBook)) {
                adController.showSplashAd(currentBook, bitmap, layout);
            }
            if (adController.isRewardVideoEligible(currentBook, layout)) {
                adController.drawAdOnCanvas(bitmap);
            }
        } else {
            drawPage(bitmap, layout);
        }
    }

    /**
     * Used for interstitial pages: book type 0 also gets readingTimer's entrance drawn, then the
     * ad helper paints onto the bitmap.
     */
    private void drawPage(Bitmap bitmap, PageLayout page) {
        if (currentBook.getBookType() == 0) {
            readingTimer.drawEntrance(bitmap, page);
        }
        adController.showInterstitialAd(bitmap, page);
    }

    public void setInterstitialAd(InterstitialAdContainer container) {
        adController.setInterstitialContainer(container);
    }

    public void setAdContainer(ViewGroup container) {
        adController.bindAdView(container);
    }

    /**
     * Pauses ads; onLayoutRefresh resumes them.
     */
    protected void onThemeChanged() {
        adController.pauseAds();
    }

    /**
     * Derives the next layout's start from the current layout's start. The next index is set to
     * current plus one before any check, even when no start can be found. The load flag, passed as
     * true only by turnPage, prefetches the chapter after the next one when the turn crosses into
     * a new chapter.
     */
    private void prepareNextPage(PageLayout currentPage, PageLayout nextPage, boolean load) {
        nextPage.setPageIndex(currentPage.getPageIndex() + 1);
        ReadPosition pageStartPosition = currentPage.getStartPosition();
        if (pageStartPosition == null) {
            Logger.w(tag, "prepareNextPage: startPosition == null");
            nextPage.setStartPosition(null);
            return;
        }

        // An interstitial current page does not advance the text: the next page starts where the
        // ad page started.
        boolean tryShowAd = adController.showInterstitialAd(currentBook, currentPage);
        if (tryShowAd) {
            nextPage.setStartPosition(pageStartPosition);
            return;
        }
        Chapter chapter = currentBook.getChapterById(pageStartPosition.chapterId);
        if (chapter == null) {
            Logger.w(tag, "prepareNextPage: chapter == null");
            nextPage.setStartPosition(null);
            return;
        }
        // Example: a non-empty page starting on page 4 of a chapter, with containsPosition false,
        // gives the position of page 5; an empty current page gives the following chapter's start.
        if (currentPage.isEmpty() || chapter.containsPosition(pageStartPosition)) {
            //当前页为空，或者已到本章末尾，下一页从下一章开始
            Chapter next = currentBook.getNextChapter(chapter);
            if (next == null) {
                Logger.w(tag, "prepareNextPage: nextChapter == null");
                nextPage.setStartPosition(null);
                return;
            }
            nextPage.setStartPosition(next.getStartPosition());
            if (load) {
                Chapter nextNext = currentBook.getNextChapter(next);
                prefetch(userId, nextNext, true);
            }
        } else {
            int pageIndex = chapter.getPageIndexOf(pageStartPosition);
            // An unknown page index returns without touching the next layout's start, so it keeps
            // whatever it held.
            if (pageIndex == -1) {
                Logger.w(tag, "prepareNextPage: pageIndex == ReadPage.UNKNOWN_PAGE_INDEX");
                return;
            }
            //还在当前章节内翻页，直接设置为下一页的起始位置
            nextPage.setStartPosition(chapter.getPositionAt(pageIndex + 1));
        }
    }

    /**
     * Mirror of prepareNextPage: index minus one, and the previous chapter's end position when the
     * current page is empty or isPositionBefore accepts its start. The interstitial check here is
     * made on the previous layout itself.
     */
    private void preparePreviousPage(PageLayout currentPage, PageLayout previousPage, boolean load) {
        previousPage.setPageIndex(currentPage.getPageIndex() - 1);
        ReadPosition pageStartPosition = currentPage.getStartPosition();
        if (pageStartPosition == null) {
            Logger.w(tag, "preparePreviousPage: startPosition == null");
            previousPage.setStartPosition(null);
            return;
        }

        boolean tryShowAd = adController.showInterstitialAd(currentBook, previousPage);
        if (tryShowAd) {
            previousPage.setStartPosition(pageStartPosition);
            return;
        }

        Chapter chapter = currentBook.getChapterById(pageStartPosition.chapterId);
        if (chapter == null) {
            Logger.w(tag, "preparePreviousPage: chapter == null");
            previousPage.setStartPosition(null);
            return;
        }
        if (currentPage.isEmpty() || chapter.isPositionBefore(pageStartPosition)) {
            //当前页没数据，或者当前页是起始页，需要加载上一章的最后一页
            Chapter previous = currentBook.getPreviousChapter(chapter);
            if (previous == null) {
                Logger.w(tag, "preparePreviousPage: previousChapter == null");
                previousPage.setStartPosition(null);
                return;
            }
            previousPage.setStartPosition(previous.getEndPosition());
            if (load) {
                Chapter previousPrevious = currentBook.getPreviousChapter(previous);
                prefetch(userId, previousPrevious, false);
            }
        } else {
            // Example: a page starting on page 4 of a chapter gives the position of page 3.
            int pageIndex = chapter.getPageIndexOf(pageStartPosition);
            if (pageIndex == -1) {
                Logger.w(tag, "preparePreviousPage: pageIndex == ReadPage.UNKNOWN_PAGE_INDEX");
                return;
            }
            pageIndex--;
            Logger.d(tag, "preparePreviousPage: pageIndex = " + pageIndex);
            previousPage.setStartPosition(chapter.getPositionAt(pageIndex));
        }
    }

    @Override
    @Nullable
    public final Book getBookInfo() {
        return currentBook;
    }

    @Override
    public boolean isPageLoaded(PageType which) {
        switch (which) {
            case NEXT:
                return nextPage.isEmpty();
            case PREVIOUS:
                return previousPage.isEmpty();
            default:
                return currentPage.isEmpty();
        }
    }

    /**
     * Shows the empty-page tip and reopens the book at the current page start; with the same book
     * still loaded, open skips the full load and reruns only the user check and chapter
     * preparation.
     */
    @Override
    public void prepareTurn(PageType which) {
        ToastUtil.showShort(R.string.zx_reader_empty_page_tips);
        if (currentBook != null) {
            open(currentBook, currentPage.getStartPosition());
        }
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PageLayout getPageInfo() {
        return currentPage;
    }

    protected boolean isGotoPending() {
        return gotoPending;
    }

    protected boolean isAtChapterStart() {
        return currentBook != null && currentBook.isVisible(currentPage.getStartPosition());
    }

    protected boolean isAtChapterEnd() {
        return currentBook != null && currentBook.isAtEnd(currentPage.getStartPosition());
    }

    /**
     * No page turns without a book, while a jump is pending, past the edge the book reports, or
     * before the page to turn to is prepared (its chapter not yet loaded).
     */
    @Override
    public final boolean isPageAvailable(PageType pageIndex) {
        if (currentBook == null) {
            return false;
        }
        switch (pageIndex) {
            case NEXT:
                prepareNextPage(currentPage, nextPage, false);
                // Preparing the neighbour here refreshes nextPage before its emptiness is tested.
                return !nextPage.isEmpty() && !isAtChapterEnd() && !isGotoPending();
            case PREVIOUS:
                preparePreviousPage(currentPage, previousPage, false);
                return !previousPage.isEmpty() && !isAtChapterStart() && !isGotoPending();
            default:
                return true;
        }

    }

    /**
     * Any manual scroll clears the auto-read paused flag.
     */
    @Override
    public void onScrollStart(PageType isForward) {
        if (ReadingConfig.getInstance().isAutoReadPaused()) {
            ReadingConfig.getInstance().setAutoReadPaused(false);
        }
    }

    /**
     * Decides whether a tap is consumed before normal page handling. Ad taps win; on an
     * interstitial page readingTimer gets the touch next; otherwise only direction 1 on an
     * unfinished book is tested against the continue-reading button at the bottom centre.
     */
    @Override
    public boolean handleTouch(int direction, float x, float y) {
        boolean tapAd = adController.onAdClick(currentBook, currentPage, direction, x, y);
        if (tapAd) {
            return true;
        }
        if (adController.showInterstitialAd(currentBook, currentPage)) {
            tapAd = readingTimer.onTouch(readerActivity, direction, x, y);
        }
        if (tapAd) {
            return true;
        }
        if (direction == 1 && currentBook != null && !currentBook.isFinished()) {
            int windowWidth = ReadingConfig.getInstance().getWindowWidth();
            int windowHeight = ReadingConfig.getInstance().getWindowHeight();
            int readNextViewWidth = ResourceUtils.getDimen(R.dimen.zx_distance_88);
            int readNextViewHeight = ResourceUtils.getDimen(R.dimen.zx_distance_32);
            // Example: a 1080×1920 window with dimens resolving to 264 and 96 pixels gives
            // buttonLeft 408 and buttonBottom 1824, so a tap hits when 408 < x < 672 and y > 1824;
            // all bounds are strict.
            int buttonLeft = windowWidth / 2 - readNextViewWidth / 2;
            int buttonBottom = windowHeight - readNextViewHeight;
            boolean tapBtn = (x > buttonLeft
                    && x < (buttonLeft + readNextViewWidth)
                    && y > buttonBottom);
            if (tapBtn) {
                //底部继续阅读按钮
                showToast("reader_menu_bottom");
                if (currentBook.isFinished()) {
                    refreshPageView();
                }
            }
            return tapBtn;
        } else {
            // tapAd is always false here, since every true value has already returned.
            return tapAd;
        }
    }

    /**
     * Completes a turn by rotating the three layouts instead of rebuilding them. For NEXT the old
     * next is finalised with prefetching, previous takes the old current, current takes the old
     * next, and the old previous is recycled as the new next and recomputed; PREVIOUS mirrors
     * this. Any other slot changes nothing but still saves the position.
     */
    @Override
    public final void turnPage(PageType isForward) {
        Logger.d(tag, "onScrollingFinished: pageIndex = " + isForward);
        switch (isForward) {
            case PREVIOUS:
                preparePreviousPage(currentPage, previousPage, true);
                PageLayout discardPage = nextPage;
                nextPage = currentPage;
                currentPage = previousPage;
                previousPage = discardPage;
                preparePreviousPage(currentPage, previousPage, false);
                break;
            case NEXT:
                prepareNextPage(currentPage, nextPage, true);
                PageLayout discardPage1 = previousPage;
                previousPage = currentPage;
                currentPage = nextPage;
                nextPage = discardPage1;
                prepareNextPage(currentPage, nextPage, false);
                break;
            default:
                break;
        }

        //记录当前位置，供章节切换监听回调判断
        updateReadingRecord(currentPage.getStartPosition());
        // On a non-empty page, bookmark syncing follows the ad state. An empty current page is
        // left alone only when the previous page has content and the current one is an
        // interstitial; otherwise the book is reopened at that start so the missing chapter is
        // loaded.
        boolean isAd = adController.showInterstitialAd(currentBook, currentPage);
        if (!currentPage.isEmpty()) {
            adController.updateAdVisibility(currentBook, currentPage, true);
            adController.updateAdVisibility(currentBook, currentPage);
            BookmarkManager.getInstance().setSyncing(!isAd);
        } else {
            Logger.w(tag, "onScrollingFinished: mCurrentPage is empty");
            Book loadedBook = currentBook;
            if (loadedBook == null) {
                Logger.d(tag, "onScrollingFinished: mBook == null");
                return;
            }

            if (!previousPage.isEmpty() && isAd) {
                return;
            }

            Logger.w(tag, "onScrollingFinished: insertPagePrevious is empty");
            open(loadedBook, currentPage.getStartPosition());
        }
    }

    /**
     * Bookmark syncing is off while the current page is an interstitial.
     */
    @Override
    public void applyPageSettings() {
        boolean isAd = adController.showInterstitialAd(currentBook, currentPage);
        adController.updateAdVisibility(currentBook, currentPage, true);
        BookmarkManager.getInstance().setSyncing(!isAd);
    }

    /**
     * Book type 0 is reported when no book is loaded; the user label comes from UserManager for
     * userId, and ads are closed after reporting.
     */
    @Override
    public void reportEvent(String action, String from) {
        boolean isLocal = currentBook instanceof LocalBook;
        String infoFlow = adController.getInfoFlowAdState();
        String dayNightState = ReadingConfig.getInstance().getThemeStyle().getMode().name();
        UserInfo userInfo = UserManager.getInstance().getUserInfo(userId);
        StatTracker2.reportReadEvent(action, from, isLocal, currentBook == null ? 0 : currentBook.getBookType(), userInfo.userLabel, infoFlow, dayNightState);
        adController.onCloseAds();
    }

    /**
     * Starts reading aloud at the current page of the current chapter, on the main thread,
     * disposing a previous request not yet delivered. Each refusal (no book, a locked chapter that
     * needs purchase, a chapter with no pages) clears the auto-read paused flag; a missing book
     * throws so the error consumer logs it, and a null chapter does nothing.
     */
    private void startTts() {
        if (ttsDisposable != null) {
            ttsDisposable.dispose();
        }
        ttsDisposable = Observable.just(true).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (currentBook == null) {
                            ReadingConfig.getInstance().setAutoReadPaused(false);
                            throw new Exception("mBook is null");
                        }

                        Chapter chapter = currentBook.getCurrentChapter();
                        final ReadPosition readPosition = currentBook.getCurrentPosition();
                        if (chapter != null) {
                            // The page index is taken from the book's current position before the
                            // lock check.
                            int pageIndex = chapter.getPageIndexOf(readPosition);
                            if (chapter instanceof BaseChapter) {
                                BaseChapter baseChapter = (BaseChapter) chapter;
                                if (baseChapter.isLocked() && baseChapter.isPurchaseRequired()) {
                                    ReadingConfig.getInstance().setAutoReadPaused(false);
                                    ToastUtil.showShort("需购买章节");
                                    return;
                                }
                            }
                            Logger.d(tag, "ttsPlay chapter id = " + chapter.getChapterId() + " name = " + chapter.getName());
                            if (!chapter.getPages().isEmpty()) {
                                TtsManager.getInstance().play(currentBook, chapter, pageIndex);
                            } else {
                                Logger.e(tag, "ttsPlay pageInfo empty");
                                ReadingConfig.getInstance().setAutoReadPaused(false);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(tag, "ttsPlay exception : " + throwable);
                    }
                });
        addDisposable(ttsDisposable);
    }

    /**
     * Moves the book's reading record to a position and saves it; a missing book, position or
     * chapter stops it early. On a chapter change it also closes out the old chapter's time,
     * starts the new one, reports the switch, continues or stops reading aloud, and notifies
     * onChapterSwitched on the UI thread, since calls arrive from both worker and main threads.
     */
    private void updateReadingRecord(ReadPosition readPosition) {
        Logger.d(tag, "updateReadingRecord");
        Book loadedBook = currentBook;
        if (loadedBook == null) {
            Logger.e(tag, "updateReadingRecord: book == null");
            return;
        }

        if (readPosition == null) {
            Logger.e(tag, "updateReadingRecord: position == null");
            return;
        }

        Chapter chapter = loadedBook.getChapterById(readPosition.chapterId);
        if (chapter == null) {
            Logger.e(tag, "updateReadingRecord: chapter == null");
            return;
        }

        ReadingRecord record = loadedBook.getPageLoader();
        // The old chapter id is read before the record is overwritten; in the other order every
        // call would compare the record with itself and never see a change.
        boolean chapterChanged = record.chapterId != chapter.getChapterId();
        long oldChapterId = record.chapterId;
        long newChapterId = chapter.getChapterId();
        record.chapterId = readPosition.chapterId;
        record.chapterName = chapter.getName();
        record.paragraphIndex = readPosition.paragraphIndex;
        record.elementIndex = readPosition.elementIndex;
        record.charIndex = readPosition.charIndex;
        record.latestChapterIdx = chapter.getCurrentIndex();
        // The record is saved on every call, not only on chapter changes, on the reader's worker
        // (ReadProgressManager is for worker threads; page turns come here on the main thread).
        executor.execute(() -> ReadProgressManager.getInstance().saveRecord(record));

        if (chapterChanged) {
            Chapter oldChapter = loadedBook.getChapterById(oldChapterId);
            chapter.setReadStartTime(TimeUtils.currentTimeMillis());
            // 数据统计
            boolean isOffline = !(loadedBook instanceof OnlineBook2);
            long onlineBookId = 0;
            if (loadedBook instanceof OnlineBook2) {
                onlineBookId = ((OnlineBook2) loadedBook).getOnlineBookId();
            }
            String chapterId = String.valueOf(chapter.getChapterId());
            // The old chapter's elapsed time is stored and its start reset to 0.
            saveChapterTime(onlineBookId, oldChapter);
            UserInfo userInfo = UserManager.getInstance().getUserInfo(userId);
            StatTracker2.reportReadingRecord(loadedBook.getBookPath(), String.valueOf(onlineBookId), chapterId, userInfo.userLabel, isOffline, loadedBook.getBookType());
            if (ReadingConfig.getInstance().isAutoReadPaused()) {
                //自动阅读还在，切到下一章，接着播放
                if (chapter.isReady()) {
                    Logger.d(tag, "updateReadingRecord : " + ReadingConfig.getInstance().getPageMode());
                    // With page mode CHAPTER_END, reading aloud stops at the chapter boundary;
                    // otherwise it restarts in the new chapter, and only when that chapter is
                    // ready.
                    if (ReadingConfig.getInstance().getPageMode() == AutoPlayState.CHAPTER_END) {
                        ReadingConfig.getInstance().setAutoReadPaused(false);
                    } else {
                        startTts();
                    }
                }
            }
            ThreadUtil.runOnUi(() -> {
                onChapterSwitched(chapter, oldChapter);
                adController.onChapterUpdated(currentBook, currentPage);
            });
        }
    }

    /**
     * Runs on the UI thread after the record already names the new chapter.
     */
    @MainThread
    public abstract void onChapterSwitched(Chapter chapter, Chapter oldChapter);

    /**
     * Restarts the wake lock's timeout: a held lock is released, then acquired again for
     * getAutoCloseMillis milliseconds, after which Android releases it. Returns at once after
     * destroy has nulled the lock.
     */
    @Override
    public final void clearSelection() {
        if (wakeLock == null) {
            return;
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock.acquire(ReadingConfig.getInstance().getAutoCloseMillis());
        Logger.d(tag, "acquireWakeLock");
    }

    /**
     * Releases only a held lock, since releasing an unheld reference-counted wake lock throws.
     */
    public final void releaseWakeLock() {
        if (wakeLock == null) {
            return;
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        Logger.d(tag, "releaseWakeLock");
    }

    @Override
    public final void hideSelectionMenu() {
        pageRenderer.startRendering();
    }

    @Override
    public final void dismissPopups() {
        pageRenderer.stopRendering();
    }

    @Override
    public final void onHide() {
        screenKeeper.setHideSmartTouch(false);
        readerActivity.exitFullscreen();
    }

    @Override
    public final void onShow() {
        screenKeeper.setHideSmartTouch(true);
        readerActivity.applyFullscreenState();
    }

    @Override
    public void refreshPages() {
        adController.onChapterUpdated(currentBook, currentPage);
    }

    @Override
    public void reloadCurrentPage() {
        adController.updateAdVisibility(currentBook, currentPage, false);
    }

    /**
     * Restarts the reader: app state resumed, renderer started, any half-finished turn cancelled,
     * smart touch bound, reading timers restarted, stats released and ads started, then the
     * subclass hook.
     */
    @Override
    public final void onResume() {
        AppStateTracker.getInstance().onResume();
        hideSelectionMenu();
        readerView.onTurnCancel();
        screenKeeper.bind();
        startReadingRecord(TimeUtils.currentTimeMillis());
        ReaderStatsManager.getInstance().release();
        adController.onStart();
        onPrepareReader();
    }

    /**
     * Pauses the reader: app state paused, renderer stopped, smart touch unbound, ads stopped,
     * reading time saved with the timers given 0, then the subclass hook and a shelf record saved
     * with notification.
     */
    @Override
    public final void onBookOpened() {
        Logger.d(tag, "performPause() called");
        AppStateTracker.getInstance().onPause();
        dismissPopups();
        readerView.refreshView();
        screenKeeper.unbind();
        adController.onStop();
        saveReadingProgress(false);
        onResumeReader();
        saveBookShelfRecord(true);
    }

    /**
     * Stops the stats read with the shelf flag and hands 0 to both award managers as their start
     * time; updateRecordOnClose passes true and onBookOpened false.
     */
    private void saveReadingProgress(boolean shelf) {
        ReaderStatsManager.getInstance().stopReading(userId, getBookInfo(), shelf);
        readingTimer.startReading(0L);
        readingTracker.startReadTracking(0L);
    }

    /**
     * true re-arms the wake lock and, while the menu is hidden, updates ad visibility; false
     * releases the wake lock and refreshes ads for the chapter. The subclass hook runs in both
     * cases.
     */
    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            clearSelection();
            screenKeeper.resetSmartTouchEnable();
            if (!readerActivity.isMenuShowing() && currentBook != null) {
                adController.updateAdVisibility(currentBook, currentPage, false);
            }
        } else {
            releaseWakeLock();
            if (currentBook != null) {
                adController.onChapterUpdated(currentBook, currentPage);
            }
        }
        onLoadingStateChanged(loading);
    }

    /**
     * Returns true when the tap was spent on stopping auto-read or clearing its paused flag; only
     * one of the two is cleared per call, the enabled flag first.
     */
    @Override
    public boolean hasNextChapter() {
        //自动阅读中，点击呼出菜单直接暂停自动阅读
        if (ReadingConfig.getInstance().isAutoReadEnabled()) {
            ReadingConfig.getInstance().setAutoReadEnabled(false);
            return true;
        }
        //自动翻页暂停，点击屏幕，自动翻页重启
        if (ReadingConfig.getInstance().isAutoReadPaused()) {
            ReadingConfig.getInstance().setAutoReadPaused(false);
            return true;
        }
        return false;
    }

    protected abstract void onLoadingStateChanged(boolean show);

    /**
     * Fills in start times that are still 0: the book's last-read time, together with both award
     * managers, and the current chapter's read start. A zero is what updateRecordOnClose and
     * saveChapterTime skip as not started.
     */
    @Override
    public final void onStart() {
        Book loadedBook = currentBook;
        if (loadedBook != null) {
            if (loadedBook.getLastReadTime() == 0) {
                //initial first open
                long now = TimeUtils.currentTimeMillis();
                loadedBook.setTime(now);
                readingTimer.startReading(now);
                readingTracker.startReadTracking(now);
            }

            Chapter currentChapter = loadedBook.getCurrentChapter();
            if (currentChapter != null && currentChapter.getReadStartTime() == 0) {
                currentChapter.setReadStartTime(TimeUtils.currentTimeMillis());
            }
        }
        onLoadReader();
    }

    @Override
    public final void onStop() {
        onReaderStopped();
    }

    /**
     * After destroy has disposed the composite, RxJava disposes anything added to it at once.
     */
    protected final void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * Trace: with no book, consumeSizePending sets the pending flag and returns true, so nothing
     * else runs. With a book and no pending flag it returns false and resetSize(sizeChanged) runs.
     * With a book and a pending flag it runs resetSize(true), clears the flag and returns false,
     * so resetSize(sizeChanged) runs as well.
     */
    @Override
    public final void onConfigChanged(boolean sizeChanged) {
        Logger.d(tag, "onConfigChanged sizeChanged : " + sizeChanged);
        boolean consume = consumeSizePending(false);
        if (consume) {
            return;
        }
        resetSize(sizeChanged);
    }

    /**
     * Both EPUB formats reset the native config on any change. A change without a size change only
     * redraws. A size change lays out the current chapter first and shows its new page start, then
     * lays out the rest in the background and emits again; each emission repositions the ring on
     * the main thread.
     */
    private void resetSize(boolean size) {
        Logger.d(tag, "resetSize: " + size);
        if (currentBook != null) {
            if (currentBook.getBookFormat() == BookFormat.EPUB || currentBook.getBookFormat() == BookFormat.EPUB_DANG) {
                DangConfig.getInstance().resetConfig();
            }
        }
        if (!size) {
            refreshPageView();
            return;
        }
        if (resizeDisposable != null) {
            resizeDisposable.dispose();
        }
        resizeDisposable = Observable.create(new io.reactivex.ObservableOnSubscribe<ReadPosition>() {
            @Override
            public void subscribe(ObservableEmitter<ReadPosition> e) throws Exception {
                Book loadedBook = currentBook;
                // With no book the emitter returns without emitting anything.
                if (loadedBook == null) {
                    return;
                }
                Chapter chapter = loadedBook.getCurrentChapter();
                layoutChapter(userId, loadedBook, chapter);
                //布局更新以后，重新计算页码
                ReadPosition startPosition = chapter.getPositionAt(chapter.getPageIndexOf(loadedBook.getCurrentPosition()));
                e.onNext(startPosition);
                //再在后台重新排版其余章节
                List<Chapter> chapters = loadedBook.getChapters();
                for (Chapter c : chapters) {
                    // The loop stops as soon as e.isDisposed() reports true, between chapters.
                    if (e.isDisposed()) return;
                    if (!c.equals(chapter)) {
                        layoutChapter(userId, loadedBook, c);
                    }
                }
                e.onNext(startPosition);
            }
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReadPosition>() {
                    @Override
                    public void accept(ReadPosition position) throws Exception {
                        currentPage.setStartPosition(position);
                        prepareNextPage(currentPage, nextPage, false);
                        preparePreviousPage(currentPage, previousPage, false);
                        refreshPageView();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(tag, "onConfigChanged", throwable);
                    }
                });
        addDisposable(resizeDisposable);
    }

    /**
     * 配置变化的时候，如果当前没有加载书，就不立即刷新，这个boolean就是存储变化的事件，用来等加载了以后再更新。
     */
    private boolean consumeSizePending(boolean reset) {
        if (currentBook != null) {
            if (sizePending) {
                sizePending = false;
                resetSize(true);
            }
        } else {
            sizePending = true;
        }
        return sizePending;
    }


    /**
     * Indices 0, -1 and 1 match the ring's current, previous and next slots. Also resumes ads
     * paused by onThemeChanged and applies the orientation from config.
     */
    @Override
    public void onLayoutRefresh() {
        adController.resumeAds();
        currentPage.setPageIndex(0);
        previousPage.setPageIndex(-1);
        nextPage.setPageIndex(1);
        if (ReadingConfig.getInstance().isLandscape()) {
            readerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            readerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onAutoReadChanged(boolean direction, int animation) {
        readerView.setTurnState(direction, animation);
    }

    /**
     * On: clears the view's pages and starts reading aloud. Off: stops speech and clears the
     * book's selection, which is then redrawn.
     */
    @MainThread
    @Override
    public void onPageStyleChanged(boolean isOn) {
        Logger.d(tag, "onSpeechChanged start : " + isOn);
        if (isOn) {
            readerView.clearPages();
            startTts();
        } else {
            TtsManager.getInstance().stop();
            if (currentBook != null) {
                currentBook.setSelection((TextRegion) null);
                refreshPageView();
            }
        }
    }

    @Override
    public void onLayoutInvalidated() {
        gotoNextChapter();
    }

    @Override
    public void onPreviousChapterRequested() {
        gotoPreviousChapter();
    }

    @Override
    public void onSpeechToneChanged() {
        TtsManager.getInstance().setTone(ReadingConfig.getInstance().getSpeechTone());
    }

    @Override
    public void onSpeechSpeedChanged() {
        TtsManager.getInstance().setSpeed(ReadingConfig.getInstance().getSpeechSpeed());
    }


    /**
     * Same reset/release bracket as prefetchChapter, so release runs even when loading throws.
     */
    private void layoutChapter(long userId, Book book, Chapter chapter) {
        chapter.reset();
        try {
            loadChapterData(userId, book, chapter);
        } finally {
            chapter.release();
        }
    }

    /**
     * Reloads the book under the new account: closeBook saves under the old user and resets
     * userId, and open with a null position resumes at the book's current position. Skipped for a
     * local book while its current page is an interstitial.
     */
    @Override
    public void onUserChanged(User user) {
        if (currentBook == null) return;
        if (adController.showInterstitialAd(currentBook, currentPage) && currentBook instanceof LocalBook) {
            return;
        }
        Book loadedBook = currentBook;
        closeBook();
        open(loadedBook, null);
    }

    /**
     * finishBook reads currentBook and userId, so it runs before both are reset. The ring gets
     * fresh layouts while preDrawPage keeps its instance, and clearing the composite cancels loads
     * still running for the old book.
     */
    @Override
    public final void closeBook() {
        onCloseReader();
        if (currentBook != null) {
            finishBook(currentBook);
        }
        currentBook = null;
        currentPage = new ReadPageImpl();
        nextPage = new ReadPageImpl();
        previousPage = new ReadPageImpl();
        userId = -1;
        compositeDisposable.clear();
    }

    @MainThread
    public abstract void onBookClose(@NonNull Book book);

    /**
     * updateRecordOnClose runs first because it reports the time and then zeroes the book's
     * last-read time.
     */
    private void finishBook(@NonNull BookModel book) {
        updateRecordOnClose();
        saveProgressOnClose();
        saveBookShelfRecord(false);
        onBookClose((Book) book);
    }

    /**
     * Closes the book before the listeners are removed and the composite is disposed; nulling the
     * wake lock after releasing it turns later wake-lock calls into no-ops, and the executor stops
     * taking new work.
     */
    @Override
    public final void destroy() {
        onReleaseReader();
        ReaderStatsManager.getInstance().scheduleUploadReadHistory(getBookId());
        closeBook();
        ReadingConfig.getInstance().removeConfigListener(this);
        BookmarkManager.getInstance().removeListener(this);
        UserManager.getInstance().removeUserListener(this);
        compositeDisposable.dispose();
        releaseWakeLock();
        pageRenderer.release();
        screenKeeper.release();
        wakeLock = null;
        executor.shutdown();
        selectionHelper.release();
        adController.releaseAds();
        BitmapPool.getInstance().clear();
        ReaderResources.getInstance().clear();
        NoteManager.getInstance().removeListener(noteListener);
    }

    /**
     * Reports the time since the book's last-read stamp and zeroes it, so a second close returns
     * early. Example: a stamp of 1,000,000 and a current time of 1,600,000 report a duration of
     * 600,000 ms. The theme label stays empty for themes that are neither DayTheme nor NightTheme.
     */
    private void updateRecordOnClose() {
        BookModel book = getBookInfo();
        if (book == null) {
            return;
        }
        long lastTime = book.getLastReadTime();
        if (lastTime == 0) {
            return;
        }

        long bookId = book.getBookId();
        long currentTime = TimeUtils.currentTimeMillis();
        saveReadingProgress(true);
        book.setTime(0);
        String bookSource = book.getBookPath();

        String dayOrNight = "";
        ReaderTheme style = ReadingConfig.getInstance().getThemeStyle();
        if (style instanceof DayTheme) {
            dayOrNight = "day_theme";
        } else if (style instanceof NightTheme) {
            dayOrNight = "night_theme";
        }
        long duration = currentTime - lastTime;
        StatTracker2.reportReadTime(bookSource, String.valueOf(bookId), dayOrNight, duration);
    }

    /**
     * Only online books record the current chapter's time at close; other books leave it
     * untouched.
     */
    private void saveProgressOnClose() {
        BookModel book = getBookInfo();
        if (book == null) {
            return;
        }
        if (!(book instanceof OnlineBook2)) {
            return;
        }
        OnlineBook2 onlineBook = (OnlineBook2) book;
        Chapter currentChapter = onlineBook.getCurrentChapter();
        saveChapterTime(onlineBook.getOnlineBookId(), currentChapter);
    }

    /**
     * Records the span from the chapter's read start to now and resets the start to 0, so the same
     * stretch is not stored twice; null chapters and zero starts are skipped.
     */
    private void saveChapterTime(long chapterSet, Chapter chapter) {
        if (chapter == null) {
            return;
        }
        long chapterTime = chapter.getReadStartTime();
        if (chapterTime == 0) {
            return;
        }
        ReaderStatsManager.getInstance().recordReadHistory(getBookId(), chapterSet, chapter.getChapterId(), chapterTime, TimeUtils.currentTimeMillis());
        chapter.setReadStartTime(0);
    }

    /**
     * Local books are type 0 with their path; all others are type 1, with id and author filled
     * only for OnlineBook2. The chapter index comes from the last chapter in the list, which must
     * not be empty, and the position is copied from the reading record, with elementIndex stored
     * as wordIndex.
     */
    private void saveBookShelfRecord(boolean notifyAssistant) {
        if (currentBook == null) {
            return;
        }

        long onlineBookId = 0;
        int bookType = 0;
        String author = "";
        String localPath = "";
        if (currentBook instanceof LocalBook) {
            bookType = 0;
            localPath = ((LocalBook) currentBook).getLocalPath();
        } else {
            bookType = 1;
            if (currentBook instanceof OnlineBook2) {
                OnlineBook2 onlineBook = (OnlineBook2) currentBook;
                onlineBookId = onlineBook.getOnlineBookId();
                author = onlineBook.getBookAuthor();
            }
        }


        List<Chapter> chapters = currentBook.getChapters();
        Chapter chapter = chapters.get(chapters.size() - 1);
        int chapterIndex = 0;
        if (chapter instanceof ChapterPageInfo) {
            chapterIndex = ((ChapterPageInfo) chapter).getIndex();
        }
        BookShelfRecord record = new BookShelfRecord(onlineBookId, currentBook.getTitle(), localPath, null, bookType,
                chapterIndex);
        record.auth = author;

        ReadingRecord readingRecord = currentBook.getPageLoader();
        record.chapterId = readingRecord.chapterId;
        record.paragraphIndex = readingRecord.paragraphIndex;
        record.wordIndex = readingRecord.elementIndex;
        record.charIndex = readingRecord.charIndex;
        BookShelfManager.getInstance().addRecordWithFolder(record, userId, notifyAssistant);
    }

    /**
     * The selection is stored on the book and redrawn; the view is reset only when the selection
     * actually changed.
     */
    @Override
    public void onTextSelectionChanged(boolean selectionChanged, ReadPosition startPosition, ReadPosition endPosition) {
        if (currentBook == null) {
            return;
        }

        TextRegion textRegion = new TextRegion();
        textRegion.setStartPosition(startPosition);
        textRegion.setEndPosition(endPosition);
        currentBook.setSelection(textRegion);
        refreshPageView();

        if (selectionChanged) {
            readerView.onReset();
        }
    }

    public PageTurnView getReaderView() {
        return readerView;
    }

    /**
     * Captures the book position once; later calls keep the first capture until getCurrentPosition
     * consumes it.
     */
    @Override
    public void ensurePendingPosition() {
        if (pendingPosition == null) {
            pendingPosition = currentBookPosition();
        }
    }

    /**
     * When a position is pending this jumps to it and clears it, so an immediate second call
     * returns null.
     */
    @Override
    public ReadPosition getCurrentPosition() {
        ReadPosition readPosition = pendingPosition;
        if (pendingPosition != null) {
            gotoPosition(pendingPosition);
            pendingPosition = null;
        }
        return readPosition;
    }

    private ReadPosition currentBookPosition() {
        if (currentBook != null) {
            return currentBook.getCurrentPosition();
        }
        return null;
    }

    /**
     * Reports whether the book accepts its own current position as valid; false without a book.
     */
    @Override
    public boolean isLoading() {
        if (currentBook != null) {
            return currentBook.isValidPosition(currentBook.getCurrentPosition());
        }
        return false;
    }

    /**
     * The text comes from the page holding the current position, and the chapter name from the
     * reading record.
     */
    @Override
    public void addBookmark() {
        if (currentBook != null) {
            ReadPosition readPosition = currentBook.getCurrentPosition();
            String chapterName = currentBook.getPageLoader().chapterName;
            String bookmark = getBookmarkText(readPosition);
            if (!bookmark.isEmpty()) {
                HashMap<String, String> params = new HashMap<>();
                StatTracker2.reportEvent("add_bookmark", "reader", params);
                currentBook.addBookmark(getBookId(), chapterName, bookmark, readPosition);
            }
        }
    }

    /**
     * Concatenates the paragraph texts of that page until the total passes 30 characters, without
     * trimming. Example: paragraphs of 20 and 15 characters give 35 characters and stop before a
     * third. Falls back to the bookmark resource string when no text was found.
     */
    private String getBookmarkText(ReadPosition readPosition) {
        StringBuilder text = new StringBuilder();
        Chapter chapter = currentBook.getCurrentChapter();
        List<PageInfo> pages = chapter.getPages();
        if (!pages.isEmpty()) {
            PageInfo pageInfo = pages.get(chapter.getPageIndexOf(readPosition));
            for (ParagraphInfo paragraphInfo : pageInfo.getParagraphs()) {
                String paragraphText = getText(paragraphInfo);
                if (!TextUtils.isEmpty(paragraphText)) {
                    text.append(paragraphText);
                    if (text.length() > 30) {
                        break;
                    }
                }
            }
        }
        return text.length() == 0 ? ResourceUtils.getString(R.string.zx_bookmark) : text.toString();
    }

    @Override
    public void saveProgress() {
        if (currentBook != null) {
            currentBook.saveProgress(getBookId(), currentBookPosition());
        }
    }

    /**
     * Reloads the book's bookmarks on the reader pool and swaps the list on the main thread before
     * redrawing.
     */
    @Override
    public void onBookmarkChanged() {
        if (currentBook != null) {
            addDisposable(Observable.just(currentBook).map(new Function<BookModel, List<BookmarkRecord>>() {
                @Override
                public List<BookmarkRecord> apply(BookModel bookModel) throws Exception {
                    return BookmarkManager.getInstance().findRecords(userId, bookModel.getBookId(), bookModel.getBookPath());
                }
            }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BookmarkRecord>>() {
                @Override
                public void accept(List<BookmarkRecord> bookmarkRecords) throws Exception {
                    currentBook.getBookmarks().clear();
                    currentBook.getBookmarks().addAll(bookmarkRecords);
                    refreshPageView();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger.d(tag, "onBookmarkChanged exception : " + throwable);
                }
            }));
        }

    }

    @Override
    public void refreshPageView() {
        readerView.refreshView();
        readerView.releaseResources();
        readerView.clearCache();
    }

    @Override
    public void refreshPage(PageType pageType, boolean enable) {
        readerView.setPageReady(pageType, enable);
    }

    @Override
    public boolean isPageReady() {
        return readerView.isAnimating();
    }

    /**
     * A page read aloud is done: the reader turns to the next one.
     */
    @Override
    public void syncFromTTSToReader() {
        readerView.onReset();
    }

    /**
     * Reading aloud stopped before its end: the reader leaves reading-aloud mode.
     */
    @Override
    public void onTtsInterrupt() {
        ThreadUtil.runOnUi(() -> ReadingConfig.getInstance().setAutoReadPaused(false));
    }

    @Override
    public void hideMenu() {
        readerView.onSlideEnd();
    }

    public void showSelectionMenu(SelectionMenu selectionMenu) {
        selectionHelper.show(selectionMenu);
    }

    @Override
    public boolean isSelecting() {
        return selectionHelper.hasSelection();
    }

    @Override
    public void dismissSelectionMenu() {
        selectionHelper.clearSelection();
    }

    @Override
    public void startSelection(float x, float y) {
        selectionHelper.onLongPress(x, y);
    }

    @Override
    public void extendSelection(float x, float y, boolean isStart) {
        selectionHelper.onDragSelection(x, y, isStart);
    }

    @Override
    public void updateSelection(float x, float y) {
        selectionHelper.onSelectionDrag(x, y);
    }

    /**
     * Ends the selection, records ad exposure for the current page, and tells readingTimer whether
     * that page is an interstitial.
     */
    @Override
    public void drawOverlay() {
        selectionHelper.onSelectionEnd();
        adController.onPageExposed(currentBook, currentPage);
        readingTimer.onPageChanged(adController.showInterstitialAd(currentBook, currentPage), currentPage);
    }

    @Override
    public void updateSelection(TextRegion textRegion, ReadPosition position) {
        selectionHelper.updateSelection(textRegion, position);
    }

    /**
     * Setting a selection also clears the book's highlight.
     */
    @Override
    public void setSelection(TextRegion textRegion) {
        selectionHelper.setSelection(textRegion);
        if (getBookInfo() != null) {
            getBookInfo().setHighlight((TextRegion) null);
        }
        refreshPageView();
    }

    @Override
    public void addSelection(TextRegion textRegion) {
        selectionHelper.addSelection(textRegion);
    }

    @Override
    public void updateNote(TextRegion textRegion) {
        selectionHelper.updateNote(textRegion);
    }

    @Override
    public void deleteNote(TextRegion textRegion) {
        selectionHelper.deleteNote(textRegion);
    }

    /**
     * Interstitial pages carry no text, so this and the other position and rect lookups below
     * return null on them.
     */
    @Override
    @Nullable
    public TextRegion getHighlightRegion(float x, float y) {
        if (adController.showInterstitialAd(currentBook, currentPage)) return null;
        return selectionHelper.getSelectionAt(x, y);
    }

    /**
     * Returns without showing rects when the current layout has no chapter.
     */
    @Override
    public void addHighlight(TextRegion textRegion, List<Rect> list) {
        Chapter chapter = getPageInfo().getChapter();
        if (chapter == null) {
            return;
        }
        PageInfo pageInfo = chapter.getPages()
                .get(chapter.getPageIndexOf(getPageInfo().getStartPosition()));
        List<ParagraphInfo> paraList = pageInfo.getParagraphs();
        if (paraList != null) {
            for (ParagraphInfo bean : paraList) {
                if (bean.getEndPosition().compareTo(textRegion.getEndPosition()) > 0) {
                    bean.getEndPosition();
                    break;
                }
            }
        }
        selectionHelper.showNoteRects(textRegion, list);
    }

    @Override
    public boolean isSelectionAnimating() {
        return selectionHelper.isSelectionAnimating();
    }

    @Override
    public void cancelSelection() {
        selectionHelper.cancelSelection();
    }

    /**
     * A long press may start a selection only on a text page, with no vertical animation and
     * auto-read neither moving nor enabled.
     */
    @Override
    public boolean canLongPress() {
        return !adController.showInterstitialAd(currentBook, currentPage)
                && !ReadingConfig.getInstance().isUpDownAnimation()
                && !ReadingConfig.getInstance().isAutoReadMoving()
                && !ReadingConfig.getInstance().isAutoReadEnabled();
    }

    /**
     * Redraws, then opens the note list dialog for the given position.
     */
    @Override
    public void addBookmark(ReadPosition position) {
        refreshPageView();
        NoteListDialogActivity.start(readerActivity, getBookInfo(), position);
    }

    @Override
    @Nullable
    public List<Rect> getHighlightRects(TextRegion textRegion) {
        if (adController.showInterstitialAd(currentBook, currentPage)) return null;
        return currentPage.getRects(textRegion);
    }

    @Override
    @Nullable
    public ReadPosition getPosition(int x, int y) {
        if (adController.showInterstitialAd(currentBook, currentPage)) return null;
        return currentPage.getPositionAt(x, y);
    }

    @Override
    public void showLoading() {
        stateLayout.showLoading();
    }

    @Override
    public void showContent() {
        stateLayout.showContent();
    }

    @Override
    public void onPageLoadFailed() {
        stateLayout.showError();
    }

    /**
     * Called from the worker step of open, so the book-detail lookup runs off the main thread and
     * the text change is posted to the UI.
     */
    private void setLoadingText(BookModel book) {
        // Online books get the EPUB text when their format, or the format from their book detail
        // when none is set, is EPUB; all other books keep the default text.
        int textId = R.string.zx_loading_to_load;
        if (book instanceof OnlineBook2) {
            BookFormat format = book.getBookFormat();
            if (format == null) {
                format = BookFormat.fromBean(BookManager.getInstance().getBookDetail(book.getBookId()));
            }
            if (BookFormat.EPUB.equals(format)) {
                textId = R.string.zx_loading_to_load_epub;
            }
        }
        if (stateLayout != null) {
            final int finalTextId = textId;
            ThreadUtil.runOnUi(() -> stateLayout.setProgressText(finalTextId));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (adController != null) {
            adController.onAdActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onLayoutChanged(boolean isVerticalDirection) {}

    /**
     * Fresh record for a book with no usable saved one: the id is set only for OnlineBook2 and the
     * path only for LocalBook. It points at the first chapter, or chapter id 0 when there is none,
     * and the name is filled only when that id resolves to a chapter.
     */
    private static ReadingRecord createRecord(long userId, BookModel bookModel) {
        long bookId = 0;
        if (bookModel instanceof OnlineBook2) {
            bookId = ((OnlineBook2) bookModel).getBookId();
        }
        String path = "";
        if (bookModel instanceof LocalBook) {
            path = ((LocalBook) bookModel).getPath();
        }
        ReadingRecord record = new ReadingRecord();
        record.uid = userId;
        record.bookId = bookId;
        record.path = path;

        Chapter firstChapter = bookModel.getFirstChapter();
        record.chapterId = firstChapter == null ? 0 : firstChapter.getChapterId();
        Chapter chapter = bookModel.getChapterById(record.chapterId);
        if (chapter != null) {
            record.chapterName = chapter.getName();
        }
        return record;
    }
}
