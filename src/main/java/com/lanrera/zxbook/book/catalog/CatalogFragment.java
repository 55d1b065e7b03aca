/*
 * Shows a book's table of contents as volume header rows and chapter rows. The rows come either
 * from the in-memory reader book, when a file path argument is given, or from catalog, book
 * detail, purchase, download and ad-award data fetched on an io thread. initViews reads the
 * fragment arguments, applies the theme and registers for download events. initData then picks one
 * of the two loaders, and both end by filling the adapter, scrolling to the current chapter,
 * showing the download button when allowed, and reporting a catalog-shown event. Tapping a chapter
 * closes the host activity and opens the reader there. The download button either adds the book to
 * the shelf or opens the download screen, and a successful result from that screen refreshes the
 * bought marks.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.R;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.book.download.DownloadManager;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme;
import com.lanrera.zxbook.reader.theme.ThemeMode;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.EmptyObserver;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;
import com.lanrera.zxbook.widget.fastscorller.VerticalRecyclerViewFastScroller;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Handles three callbacks: chapter taps from the adapter, download-manager purchase events for
 * this book, and the retry button of the state layout, which simply reruns initData.
 */
public class CatalogFragment extends BaseFragment implements ItemClickListener, DownloadManager.DownloadListener, StateLayout.RetryListener {
    private static final String TAG = "CatalogFragment";
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.fast_scroller)
    VerticalRecyclerViewFastScroller mViewFastScroller;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;
    @BindView(R.id.download_divider)
    View mDownloadDivider;
    @BindView(R.id.tv_download)
    TextView mTvDownload;
    //目录的章节数
    @BindView(R.id.tv_chapter_count)
    TextView mTvChapterCount;
    //目录的正倒序
    @BindView(R.id.tv_sort)
    TextView mTvSort;
    @BindView(R.id.rl_sort)
    RelativeLayout mRlSort;
    private long bookId;
    /**
     * Defaults to -1 when absent. It marks the current chapter row and is the starting chapter
     * handed to the download screen.
     */
    private long chapterId;
    private String bookName;
    /**
     * 0 means the catalog was opened from book detail: day theme, no sort bar, and page name
     * "book_detail". 1 and 2 follow the reader theme and report "reader". The default is 1.
     */
    private int catalogTheme;
    private ReaderTheme theme;
    private String path;
    /**
     * Divisor that turns a chapter's page count into catalog page numbers in the path loader; 0
     * turns page numbering off.
     */
    private int words;
    /**
     * 2 makes the network loader and purchase lookup ask the server first. downloadAll also maps
     * it to a source-page code.
     */
    private int source;
    private boolean subsidyBook;
    private ItemAdapter adapter;
    /**
     * Written on the worker thread from the fetched book detail. Only type 0 offers downloading;
     * any other type makes every chapter free in createChapterItem.
     */
    @BookDetailChargeBean.Type
    int bookType;
    /**
     * Ids of downloaded chapters. They are fetched before convertData runs, because
     * createChapterItem checks each chapter against them.
     */
    private List<Long> chapterIds = new ArrayList<>();
    private AdAwardBean adAward;
    private BookDetailChargeBean bookDetail;
    private View downloadAllButton;

    /**
     * Rebuilt in place by convertData and emitted as-is by the network loader.
     * refreshPurchaseState later rewrites the bought flags of these same items.
     */
    private LinkedList<ListItem> chapterItems = new LinkedList<>();
    /**
     * Static, so it outlives any fragment instance. It is the only source of chapters for the path
     * loader, and onDestroy clears it.
     */
    private static BookModel readerBook;

    /**
     * Must be called before initData runs with a path argument; otherwise the path loader yields
     * an empty list and the empty state is shown.
     */
    public static void setReaderBook(BookModel book) {
        readerBook = book;
    }

    /**
     * A non-zero catalogTheme follows the reader's current theme style; 0 always uses the day
     * theme.
     */
    private ReaderTheme resolveTheme(int catalogTheme) {
        if (catalogTheme != 0) {
            return ReadingConfig.getInstance().getThemeStyle();
        }
        return ThemeMode.DAY.getTheme();
    }

    @Override
    public void onDestroyView() {
        // Uses the same bookId > 0 check as the registration in initViews, so only a registered
        // listener is removed.
        if (bookId > 0) {
            DownloadManager.getInstance().removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_frag_catalog;
    }

    @Override
    public void initViews(View rootView) {
        Bundle arguments = getArguments();
        // Without arguments, all later setup is skipped: fields, listeners, adapter and theming.
        // Only the error view is shown.
        if (arguments == null) {
            mStateLayout.showError();
            return;
        }

        // 0 means no book id, and then no download listener is registered.
        bookId = arguments.getLong("bookId", 0L);
        chapterId = arguments.getLong("chapterId", -1L);
        bookName = arguments.getString("bookName");
        subsidyBook = arguments.getBoolean("subsidy_book", false);
        source = arguments.getInt("source", 0);
        // A missing or empty name falls back to the generic catalog title string.
        if (TextUtils.isEmpty(bookName)) {
            bookName = getString(R.string.zx_catalog);
        }
        catalogTheme = arguments.getInt("catalogTheme", 1);
        theme = resolveTheme(catalogTheme);
        path = arguments.getString("path");
        words = arguments.getInt("words", 0);
        downloadAllButton = rootView.findViewById(R.id.btn_download_all_chapters);
        downloadAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAll();
                StatTracker2.trackEvent("download_all_chapters_click", "catalog", new HashMap());
            }
        });
        if (bookId > 0) {
            DownloadManager.getInstance().addListener(this);
        }
        // Maps each row class to its layout and holder so ItemAdapter can inflate both volume
        // headers and chapter rows.
        ViewHolderRegistry.getInstance().register(VolumeItem.class, R.layout.zx_catalog_volume_item, VolumeHolder.class);
        ViewHolderRegistry.getInstance().register(ChapterItem.class, R.layout.zx_catalog_chapter_item, ChapterHolder.class);
        mStateLayout.setOnRetryClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
        // The fast scroller needs both the recycler view and its scroll listener to keep its
        // handle in step with the list.
        mViewFastScroller.setRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(mViewFastScroller.getOnScrollListener());

        adapter = new ItemAdapter();
        adapter.setItemClickListener(this);
        mRecyclerView.setAdapter(adapter);

        mViewFastScroller.setHandleBackground(getResources().getDrawable(theme.getFastScrollerRes()));
        mDownloadDivider.setBackgroundColor(theme.getLineColor());
        mTvDownload.setTextColor(theme.getAuthorColor());
        Drawable drawable = ResourceUtils.getDrawable(theme.getDownloadIconRes());
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to a
        // 24-unit dimension square before the icon is attached.
        drawable.setBounds(0, 0, (int) ResourceUtils.getDimension(R.dimen.zx_distance_24), (int) ResourceUtils.getDimension(R.dimen.zx_distance_24));
        mTvDownload.setCompoundDrawables(drawable, null, null, null);

        // The book-detail variant has no sort control; the reader variants show it and tint the
        // labels with the theme's annotation color.
        if (catalogTheme == 0) {
            mRlSort.setVisibility(View.GONE);
        } else {
            mRlSort.setVisibility(View.VISIBLE);
            mTvSort.setTextColor(theme.getAnnotationColor());
            mTvSort.setBackgroundResource(theme.getCatalogSortBgRes());
            mTvChapterCount.setTextColor(theme.getAnnotationColor());
            mTvSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSortOrder();
                }
            });
        }
    }

    private boolean isPathEmpty() {
        return TextUtils.isEmpty(path);
    }

    /**
     * True only for network catalogs (no path) whose detail has loaded, with book type 0 and a pay
     * type of "by_chapter" or "free". This decides whether the download button appears.
     */
    private boolean isPayByChapterOrFree() {
        return isPathEmpty() && bookDetail != null && bookType == 0 &&
                ("by_chapter".equals(bookDetail.payType) || "free".equals(bookDetail.payType));
    }

    @Override
    public void initData() {
        if (isPathEmpty()) {
            loadCatalogFromNetwork();
        } else {
            loadCatalogFromPath();
        }
    }

    /**
     * Builds rows from readerBook on an io thread. Chapters with empty names are skipped. The
     * subscription is registered through doOnSubscribe, and results are shown in doOnNext on the
     * main thread.
     */
    private void loadCatalogFromPath() {
        Observable.just(path)
                .map(new io.reactivex.functions.Function<String, List<ChapterItem>>() {
                    @Override
                    public List<ChapterItem> apply(String path) throws Exception {
                        List<ChapterItem> chapters = new ArrayList<>();
                        if (readerBook != null) {
                            int pageIndex = 1;
                            for (Chapter chapter : readerBook.getChapters()) {
                                String name = chapter.getName();
                                if (TextUtils.isEmpty(name)) {
                                    continue;
                                }
                                ChapterItem chapterItem = new ChapterItem();
                                chapterItem.setName(name);
                                chapterItem.setChapterId(chapter.getChapterId());
                                chapterItem.markLocal();
                                chapterItem.setStartPosition(chapter.getStartPosition());
                                chapters.add(chapterItem);
                                if (words != 0) {
                                    // Ceiling division. With words = 10 and page counts 25, 10 and
                                    // 1, the chapters take 3, 1 and 1 pages and start at pages 1,
                                    // 4 and 5. A page count of 0 also gives 1, because (0 - 1) /
                                    // 10 is 0 in integer division.
                                    int pageCount = (chapter.getPageCount() - 1) / words + 1;
                                    chapterItem.startPage = pageIndex;
                                    pageIndex += pageCount;
                                }
                            }
                        }
                        return chapters;
                    }
                })
                .compose(new LoadingDialogTransformer<>(mStateLayout))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new io.reactivex.functions.Consumer<List<ChapterItem>>() {
                    @Override
                    public void accept(List<ChapterItem> chapterItems) throws Exception {
                        // An empty result, for example when readerBook is null, shows the empty
                        // state instead of the list.
                        if (chapterItems.isEmpty()) {
                            showEmptyState();
                        } else {
                            showChapters(chapterItems);
                        }
                    }
                })
                .doOnSubscribe(this::addDisposable)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new EmptyObserver());
    }

    private void loadCatalogFromNetwork() {
        // Source 2 turns on server-first for the catalog, purchase and downloaded-chapter lookups.
        final boolean serverFirst = source == 2;
        addDisposable(Observable.just(serverFirst)
                .map(isServerFirst -> {
                    CatalogBean readerCatalog = BookManager.getInstance().getCatalog(bookId, isServerFirst);
                    if (readerCatalog != null) {
                        // bookType is assigned only in the next step, so here it still holds its
                        // earlier value, which is 0 on the first load.
                        readerCatalog.book = BookManager.getInstance().getBookDetail(bookId, isServerFirst && bookType == 0);
                    }
                    return readerCatalog;
                }).map(readerCatalog -> {
                    // Runs on the io thread and writes bookDetail, chapterIds, adAward and
                    // bookType, which the UI methods read later. chapterIds has to be ready before
                    // convertData.
                    long userId = UserManager.getInstance().getUserId();
                    PurchaseInfo purchaseInfo = PurchaseManager.getPurchaseInfo(userId, bookId, serverFirst);
                    bookDetail = readerCatalog.book;
                    chapterIds = BookManager.getInstance().getDownloadedChapterIds(userId, bookId, readerCatalog, serverFirst);
                    boolean freeVip = UserManager.getInstance().checkFreeVip(false, userId);
                    adAward = AdAwardManager.getInstance().fetchAward();
                    bookType = bookDetail.getBookType();
                    // Passing bookType != 0 as limitFree makes every chapter of a non-zero book
                    // type free.
                    convertData(readerCatalog, purchaseInfo, freeVip,
                            adAward, bookDetail.getBookType() != 0);
                    Logger.v(TAG, "book:" + readerCatalog.book.id + "purchaseInfo: " + purchaseInfo);
                    return chapterItems;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(new LoadingDialogTransformer<>(mStateLayout))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<ListItem>>() {
                    @Override
                    public void accept(List<ListItem> listItems) throws Exception {
                        // Any exception in either mapping step, including a null catalog, skips
                        // this and goes to the error consumer below.
                        if (listItems.isEmpty()) {
                            showEmptyState();
                            return;
                        }
                        // The count is the number of rows, so volume headers are included: two
                        // volumes of three chapters each show 8.
                        mTvChapterCount.setText("本书共" + listItems.size() + "章");
                        adapter.setData(listItems);
                        adapter.notifyDataSetChanged();
                        // Scrolls to the row of chapterId, or to the top when no row matches.
                        int position = findCurrentChapterPosition(listItems);
                        mRecyclerView.scrollToPosition(position);
                        mStateLayout.showContent();
                        updateDownloadBar();
                        reportPageView();
                    }

                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        // The error view offers retry, which calls initData again.
                        Logger.e(TAG, "initData:", t);
                        mStateLayout.showError();
                    }
                })
        );
    }

    private void showEmptyState() {
        mStateLayout.setEmptyText(getString(R.string.zx_empty_catalog_msg));
        // The night theme gets its own empty-state look.
        if (theme instanceof NightTheme) {
            mStateLayout.showNightEmpty();
        } else {
            mStateLayout.showEmpty();
        }
    }

    /**
     * Fetches purchase info server-first and rewrites the bought flag of every existing chapter
     * row, then redraws the list on the main thread. Volume rows are left untouched.
     */
    private void refreshPurchaseState() {
        Observable.just(bookId)
                .map(bookId -> {
                    long uid = UserManager.getInstance().getUserId();
                    PurchaseInfo purchaseInfo = PurchaseManager.getPurchaseInfoServerFirst(uid, bookId);
                    if (chapterItems != null && chapterItems.size() != 0) {
                        for (ListItem item : chapterItems) {
                            if (item instanceof ChapterItem) {
                                ChapterItem chapterItem = (ChapterItem) item;
                                chapterItem.bought = purchaseInfo.hasBuyChapter(chapterItem.getChapterId());
                            }
                        }
                    }
                    return chapterItems;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new io.reactivex.functions.Consumer<LinkedList<ListItem>>() {
                    @Override
                    public void accept(LinkedList<ListItem> listItems) throws Exception {
                        adapter.notifyDataSetChanged();
                    }
                })
                .subscribe(new EmptyObserver());
    }

    private void updateDownloadBar() {
        // The button is only ever shown here, never hidden again; the fast scroller is then
        // redrawn.
        if (isPayByChapterOrFree()) {
            downloadAllButton.setVisibility(View.VISIBLE);
            mViewFastScroller.invalidate();
        }
    }

    private void downloadAll() {
        // Source 1 and 3 map to source page 5, source 2 to 4, and any other source to 0. The value
        // is passed to the download screen.
        int sourcePage = 0;
        switch (source) {
            case 1:
                sourcePage = 5;
                break;
            case 2:
                sourcePage = 4;
                break;
            case 3:
                sourcePage = 5;
                break;
            default:
                break;
        }

        if (bookType != 0) {
            ToastUtil.showShort("暂不支持下载");
        } else if (bookDetail != null && ("limited_free".equals(bookDetail.discountType) || "free".equals(bookDetail.payType)
                || adAward != null && !adAward.hasExpired())) {
            addBookToShelf();
        } else {
            DownloadActivity.start(this, bookId, chapterId, sourcePage);
        }
    }

    private void addBookToShelf() {
        // Waits for the login flow to give a user id, then adds the book on the main thread.
        addDisposable(UserManager.getInstance().ensureLoginForUserId(mActivity)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(uid -> {
                    if (bookDetail == null) {
                        // Without a loaded detail, only the id and a single-space name are stored;
                        // otherwise a full record with name, cover and last chapter index is
                        // added.
                        BookManager.getInstance().addBookToShelf(uid, bookId, " ");
                    } else {
                        BookShelfRecord record = new BookShelfRecord(bookDetail.id, bookDetail.name, "", bookDetail.coverUrl, 1, bookDetail.lastChapterInBookIdx);
                        BookManager.getInstance().addShelfRecord(uid, record);
                    }
                })
        );
    }

    /**
     * The display step of the path loader. It does the same as the network success handler, except
     * that it first applies the theme, because path rows are created without one.
     */
    public void showChapters(List<ChapterItem> chapters) {
        mTvChapterCount.setText("本书共" + chapters.size() + "章");
        for (ChapterItem chapterItem : chapters) {
            chapterItem.setTheme(theme);
        }
        adapter.setData(chapters);
        adapter.notifyDataSetChanged();
        int position = findCurrentChapterPosition(chapters);
        mRecyclerView.scrollToPosition(position);
        mStateLayout.showContent();
        updateDownloadBar();
        reportPageView();
    }

    private void reportPageView() {
        String pageName = "";
        // catalogTheme 0 reports "book_detail", 1 and 2 report "reader", and any other value
        // reports an empty page name.
        switch (catalogTheme) {
            case 0:
                pageName = "book_detail";
                break;
            case 1:
            case 2:
                pageName = "reader";
                break;
            default:
                break;
        }
        // 目录显示事件
        StatTracker2.trackCatalogShow(pageName);
    }

    /**
     * As a side effect, the matching row is marked current. The index counts volume rows as well,
     * and 0 is returned when nothing matches, as with the default id of -1.
     */
    private int findCurrentChapterPosition(List<? extends ListItem> list) {
        for (int i = 0; i < list.size(); i++) {
            ListItem item = list.get(i);
            if (item instanceof ChapterItem) {
                ChapterItem chapterItem = (ChapterItem) item;
                if (chapterItem.getChapterId() == chapterId) {
                    chapterItem.setCurrent(true);
                    return i;
                }
            }
        }
        return 0;
    }

    @WorkerThread
    private void convertData(CatalogBean readerCatalog, @NonNull PurchaseInfo purchaseInfo,
                             boolean freeVip, AdAwardBean adAwardBean, boolean limitFree) {
        long start = SystemClock.elapsedRealtimeNanos();
        long uid = UserManager.getInstance().getUserId();
        // Clearing first keeps a retry from appending to the rows of an earlier load.
        chapterItems.clear();
        BookDetailChargeBean book = readerCatalog.book;
        // A flat chapter list takes priority over volumes. When both are null the list stays
        // empty, which leads to the empty state.
        if (readerCatalog.chapters != null) {
            for (CatalogBean.ChapterBean chapter : readerCatalog.chapters) {
                ChapterItem chapterItem = createChapterItem(purchaseInfo, uid, book, chapter, true, freeVip, adAwardBean, limitFree);
                chapterItems.add(chapterItem);
            }
        } else if (readerCatalog.volumes != null) {
            final int volCount = readerCatalog.volumes.size();
            for (int i = 0; i < volCount; i++) {
                CatalogBean.VolumeBean volume = readerCatalog.volumes.get(i);
                VolumeItem volumeItem = new VolumeItem();
                volumeItem.setName(volume.name);
                volumeItem.setTheme(theme);
                chapterItems.add(volumeItem);

                if (volume.chapters != null) {
                    for (int j = 0; j < volume.chapters.size(); j++) {
                        // Only the last chapter of a volume has no divider. With three chapters,
                        // indexes 0 and 1 get one and index 2 does not. In the flat list every row
                        // gets a divider.
                        boolean hasDivider = j != volume.chapters.size() - 1;
                        ChapterItem chapterItem = createChapterItem(purchaseInfo, uid, book,
                                volume.chapters.get(j), hasDivider, freeVip, adAwardBean, limitFree);
                        chapterItems.add(chapterItem);
                    }
                }
            }
        }
        // Logs the elapsed time in milliseconds by dividing nanoseconds by 1,000,000.
        Logger.v(TAG, "convertData: " + (SystemClock.elapsedRealtimeNanos() - start) / 1000000.0f);
    }

    @NonNull
    private ChapterItem createChapterItem(@NonNull PurchaseInfo purchaseInfo, long uid,
                                          BookDetailChargeBean book,
                                          CatalogBean.ChapterBean chapter, boolean hasDivider,
                                          boolean freeVip, AdAwardBean adAwardBean,
                                          boolean limitFree) {
        ChapterItem chapterItem = new ChapterItem();
        chapterItem.setChapterId(chapter.id);
        chapterItem.bookId = chapter.bookId;
        chapterItem.setName(chapter.name);
        chapterItem.setCurrent(chapter.id == chapterId);
        chapterItem.setShowDivider(hasDivider);
        chapterItem.setTheme(theme);
        chapterItem.setPrice(chapter.price);
        // A chapter is free when the book's pay type is "free", when the user is a free VIP, or
        // when limitFree is set. The bought flag is kept separately.
        chapterItem.setFree("free".equals(book.payType) || freeVip || limitFree);
        chapterItem.inBookIdx = chapter.inBookIdx;
        chapterItem.bought = purchaseInfo.hasBuyChapter(chapter.id);
        chapterItem.setDownloaded(chapterIds.contains(chapter.id));

        // The ad award is attached only to books flagged as task-limited-free.
        if (book.taskLimitFree) {
            chapterItem.setAdAward(adAwardBean);
        }
        return chapterItem;
    }

    @Override
    public void onItemClick(ItemEvent itemEvent, Object data, int position) {
        switch (itemEvent) {
            case TO_READER:
                long chapterId = ((ChapterItem) data).getChapterId();
                // The host activity is finished before the reader starts. Opening by path or by
                // book id follows the same path check as initData.
                getActivity().finish();
                if (TextUtils.isEmpty(path)) {
                    ReaderActivity.startAtChapter(getActivity(), bookId, chapterId, 7);
                } else {
                    ReaderActivity.startByPathAtChapter(getActivity(), path, chapterId, 7);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // A successful download passes its result code on to the host activity and refreshes the
        // bought marks. Other request codes go to the superclass.
        if (requestCode == DownloadActivity.REQUEST_DOWNLOAD) {
            if (resultCode == DownloadActivity.RESULT_DOWNLOADED) {
                getActivity().setResult(resultCode);
                refreshPurchaseState();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onChapterPurchaseChanged(long fixBookId, String fixMsg, @NonNull Set<Long> allBuyId, @NonNull Set<Long> effectBuyId, @NonNull Set<Long> allCancelId) {
        // Only events for this book apply. Chapters in effectBuyId that are not yet marked
        // downloaded become downloaded. The loop walks the adapter rows, so it works in either
        // sort order.
        if (fixBookId == bookId) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                Object listItem = adapter.getItem(i);
                if (listItem instanceof ChapterItem) {
                    ChapterItem chapterItem = (ChapterItem) listItem;
                    if (!chapterItem.isDownloaded() && effectBuyId.contains(chapterItem.getChapterId())) {
                        chapterItem.setDownloaded(true);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Required by DownloadListener. Download progress does not change this list.
     */
    @Override
    public void onDownloadStart(long bookId, String bookName, @NonNull Set<Long> downloadingChapterIds) {

    }

    /**
     * Also left empty; the list reacts only to purchase-change events.
     */
    @Override
    public void onDownloadProgress(long bookId, String bookName, @NonNull Set<Long> downloadingChapterIds, @NonNull Set<Long> downloadedChapterIds, @NonNull Set<Long> allCancelChapterIds) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reader book, so a later instance needs setReaderBook again.
        readerBook = null;
    }

    private void toggleSortOrder() {
        if (adapter.getData() != null) {
            // Reverses the adapter's list in place, volume headers included: [V1, c1, c2] becomes
            // [c2, c1, V1].
            Collections.reverse(adapter.getData());
        }
        adapter.notifyDataSetChanged();
        // The label flips between the two order strings. The tracking flag is true whenever the
        // label is set to "倒序" and false for "正序".
        if (mTvSort.getText().equals("倒序")) {
            mTvSort.setText("正序");
            StatTracker2.trackCatalogSort(false);
        } else {
            mTvSort.setText("倒序");
            StatTracker2.trackCatalogSort(true);
        }
    }
}
