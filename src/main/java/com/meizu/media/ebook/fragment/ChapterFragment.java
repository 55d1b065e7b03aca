package com.meizu.media.ebook.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.account.oauth.MzAuthenticator;
import com.meizu.media.common.utils.ActionBarUtils;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.source.OrderRecordRepository;
import com.meizu.media.ebook.event.BookBuyEvent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.service.IEBookService;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.widget.ScrollingLinearLayoutManager;
import com.meizu.media.ebook.widget.fastscroller.VerticalRecyclerViewFastScroller;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.inject.Inject;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.txt.TxtChapter;
import com.meizu.media.ebook.DownloadChapterActivity;
import com.meizu.media.ebook.util.StatsUtils;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;
import com.meizu.common.app.LoadingDialog;
import android.widget.Toast;
import com.meizu.account.oauth.MzAuthListener;
import android.support.v4.app.FragmentActivity;
import com.meizu.media.ebook.controller.BookReadingController;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdater;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import butterknife.ButterKnife;
import butterknife.InjectView;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.meizu.media.ebook.data.TxtChapterRecode;
import com.meizu.media.ebook.entity.EpubCategory;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import android.annotation.SuppressLint;

@SuppressWarnings("deprecation")
public class ChapterFragment extends RecyclerViewFragment {

    /**
     * Keys shared by the arguments bundle and the saved-state bundle; onCreate reads every value
     * from whichever of the two it uses.
     */
    public static final String ARGUMENT_BOOK_ID = "ChapterFragment.BookId";
    public static final String ARGUMENT_BOOK_TYPE = "ChapterFragment.BookType";
    public static final String ARGUMENT_BOOK_PATH = "ChapterFragment.BookPath";
    public static final String ARGUMENT_FOLLOW_NIGHTMODE = "ChapterFragment.Follow";
    public static final String ARGUMENT_CHAPTER_NAME = "ChapterFragmeng.ChapterName";
    public static final String ARGUMENT_CHAPTER_INDEX = "ChapterFragment.ChapterIndex";

    long bookId;
    /**
     * Decides which list is filled and shown: 1 uses chapters and chaptersWithVolume, 2 uses
     * tocTrees, and any other value uses txtChapters. Every branch in this class tests it the same
     * way.
     */
    int bookType;
    String bookPath;
    String chapterName;
    boolean followNightMode;
    /**
     * The current chapter. For type 1 it is compared with Chapter.getIndex, for the other types
     * with the row position; -1 turns highlighting off in the adapter.
     */
    int chapterIndex;
    private FBReaderApp fbReaderApp;
    private ActionBar actionBar;
    /**
     * The fields from here to positiveButtonBackground are written only by applyColorProfile. Most
     * of the ints are color or drawable resource ids that are passed to getColor or getDrawable,
     * and the floats are view alpha values.
     */
    private int backgroundColor;
    int textColor;
    private int optionTitleAlpha;
    float regularTextAlpha;
    float unDownloadTextAlpha;
    int highLightColor;
    int lockDrawable;
    float lockIconAlpha;
    int dividerDrawable;
    @Inject
    BookReadingManager bookReadingManager;
    @Inject
    BookContentManager bookContentManager;
    @Inject
    ChineseAllDownloadManager chineseAllDownloadManager;
    @Inject
    AuthorityManager authorityManager;
    private LayoutInflater layoutInflater;
    private int fastScrollerDrawable;
    int volumeIconDrawable;
    /**
     * chapters is the flat catalog. chaptersWithVolume is the adapter's list for type 1: the same
     * chapters with a header entry before each new volume. loadChapters replaces both, and
     * LoadChapterListTask fills them off the main thread.
     */
    List<BookContentManager.Chapter> chapters;
    List<ChapterFragment$ChapterWithVolume> chaptersWithVolume;
    /**
     * Set by ChapterFragment$1 when a purchase event for this book arrives; onResume reads it to
     * reload the catalog.
     */
    boolean bookBoughtFlag = false;
    private ChapterFragment$LoadChapterListTask loadTask;
    private MainThreadEventListener<BookBuyEvent> buyListener;
    RelativeLayout bottomLayout;
    Button buyButton;
    private int positiveButtonBackground;
    private MzAuthenticator authenticator;
    /**
     * Action waiting for authentication. ChapterFragment$3$1 runs it if the attempt leaves the
     * user authenticated and clears it afterwards; ChapterFragment$3.onError also clears it.
     */
    Runnable pendingAction;
    IEBookService bookService;
    /**
     * Filled by LoadChapterListTask for type 1 only, from the cached content and then the stored
     * content. It stays null until then, and for the other types.
     */
    ServerApi.BookDetail.Value bookDetail;
    /**
     * Position of the current chapter in chaptersWithVolume once volume header rows are counted;
     * computed by buildChapterWithVolume.
     */
    private int targetPosition;
    List<TOCTree> tocTrees;
    List<TxtChapter> txtChapters;
    VerticalRecyclerViewFastScroller fastScroller;
    TextView emptyView;
    ContextParam contextParam;

    /**
     * REQUEST_CODE_FLYME is the code of the account intent in ChapterFragment$3.
     * REQUEST_CODE_DOWNLOAD is the code that starts DownloadChapterActivity in
     * ChapterFragment$2$1.
     */
    public static final int REQUEST_CODE_FLYME = 1;
    public static final int REQUEST_CODE_DOWNLOAD = 1101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so a recreated fragment uses the values
        // written by onSaveInstanceState.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getArguments();
        }
        bookId = bundle.getLong(ARGUMENT_BOOK_ID);
        bookType = bundle.getInt(ARGUMENT_BOOK_TYPE);
        bookPath = bundle.getString(ARGUMENT_BOOK_PATH);
        chapterName = bundle.getString(ARGUMENT_CHAPTER_NAME);
        followNightMode = bundle.getBoolean(ARGUMENT_FOLLOW_NIGHTMODE);
        chapterIndex = bundle.getInt(ARGUMENT_CHAPTER_INDEX);
        contextParam = bundle.getParcelable("argument_context_param");
        // The profile is applied here because onViewCreated and every bind read the resulting
        // color fields.
        loadColorProfile();
        buyListener = new ChapterFragment$1(this);
        // Listens for BookBuyEvent until onDestroy stops it.
        buyListener.startListening();
        authenticator = new MzAuthenticator(getActivity(), "basic");
        // The book service is bound only inside the reader. onDestroy unbinds under the same
        // condition, and ChapterFragment$3$1 authenticates through this binding.
        if (followNightMode) {
            bookService = EBookUtils.bindEBookService(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ARGUMENT_BOOK_ID, bookId);
        outState.putInt(ARGUMENT_BOOK_TYPE, bookType);
        outState.putString(ARGUMENT_BOOK_PATH, bookPath);
        outState.putBoolean(ARGUMENT_FOLLOW_NIGHTMODE, followNightMode);
        outState.putInt(ARGUMENT_CHAPTER_INDEX, chapterIndex);
        outState.putParcelable("argument_context_param", contextParam);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection must come before loadChapters, because the load task uses bookContentManager
        // and the holders use bookReadingManager.
        InjectUtils.injects(this.getActivity(), this);
        setLoadingTitle(getResources().getString(R.string.loading_txt));
        setRecyclerViewShown(false);
        layoutInflater = LayoutInflater.from(getActivity());
        loadChapters();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads a type 1 catalog outside the reader only after a non-empty list has been built
        // and a purchase event for this book has arrived. bookBoughtFlag is not cleared here, so
        // every later resume reloads too.
        if (1 == bookType) {
            if (!followNightMode && chaptersWithVolume != null && !chaptersWithVolume.isEmpty()) {
                if (bookBoughtFlag) {
                    loadChapters();
                }
            }
        }
    }

    private void loadChapters() {
        // New lists are created before each load because buildChapterWithVolume and the type 2
        // branch of the task append rather than replace; reusing the old lists would repeat every
        // row on a reload.
        if (1 == bookType) {
            chapters = new ArrayList<BookContentManager.Chapter>();
            chaptersWithVolume = new ArrayList<ChapterFragment$ChapterWithVolume>();
        } else if (2 == bookType) {
            tocTrees = new ArrayList<TOCTree>();
        } else {
            txtChapters = new ArrayList<TxtChapter>();
        }
        // Only one load is kept running: an earlier task is cancelled, with interruption, before
        // the new one starts.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ChapterFragment$LoadChapterListTask(this, bookType);
        loadTask.execute();
    }

    final void showChapters() {
        // Called from LoadChapterListTask.onPostExecute for types other than 1.
        if (isDetached()) {
            return;
        }
        // The list should now be shown.
        setRecyclerViewShown(true, isResumed());
        MzRecyclerView mRecyclerView = getRecyclerView();
        if (2 == bookType) {
            // A table of contents needs at least three entries, and a text book at least two
            // chapters, before the list is shown. For example, two TOC entries or a single text
            // chapter still show the empty view.
            if (tocTrees.isEmpty() || tocTrees.size() <= 2) {
                showEmptyView();
            } else {
                // More than 40 rows enables the fast scroller and repositions it using the bottom
                // bar's height. With 40 or fewer rows the list's own vertical scroll bar is used.
                if (tocTrees.size() > 40) {
                    fastScroller.setEnabled(true);
                    fastScroller.resetSrollerY(bottomLayout.getHeight());
                } else {
                    fastScroller.setEnabled(false);
                    mRecyclerView.setVerticalScrollBarEnabled(true);
                }
                adapter.notifyDataSetChanged();
                // Scrolls to position chapterIndex - 1, for example 9 for chapterIndex 10, which
                // is the row just above the one highlighted at position chapterIndex.
                mRecyclerView.scrollToPosition(chapterIndex - 1);
            }
        } else {
            if (txtChapters.isEmpty() || txtChapters.size() <= 1) {
                showEmptyView();
            } else {
                if (txtChapters.size() > 40) {
                    fastScroller.setEnabled(true);
                    fastScroller.resetSrollerY(bottomLayout.getHeight());
                } else {
                    fastScroller.setEnabled(false);
                    mRecyclerView.setVerticalScrollBarEnabled(true);
                }
                adapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(chapterIndex - 1);
            }
        }
        // These book types never use the buy/download bar.
        bottomLayout.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        // Hides the list and its scroller and shows the empty text, styled with the profile's text
        // color and the dimmed alpha used for chapters that are not downloaded.
        getRecyclerView().setVisibility(View.GONE);
        fastScroller.setVisibility(View.GONE);
        emptyView.setTextColor(getResources().getColor(textColor));
        emptyView.setAlpha(unDownloadTextAlpha);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the catalog list with its volume headers and decides whether the bottom buy/download
     * bar appears. The bar is considered only inside the reader and when bookDetail.payType is 0,
     * so it stays hidden while no detail is loaded.
     */
    final void showVolumeChapters() {
        // The bar starts out visible, and each condition below can only hide it.
        boolean showBottomLayout = true;
        MzRecyclerView mRecyclerView = getRecyclerView();
        setRecyclerViewShown(true, isResumed());
        if (!chaptersWithVolume.isEmpty()) {
            if (chaptersWithVolume.size() > 40) {
                fastScroller.setEnabled(true);
            } else {
                fastScroller.setEnabled(false);
                mRecyclerView.setVerticalScrollBarEnabled(true);
            }
            adapter.notifyDataSetChanged();
            if (followNightMode) {
                // targetPosition already counts the header rows, so this scrolls to two rows
                // before the current chapter's row.
                mRecyclerView.scrollToPosition(targetPosition - 2);
                if (bookDetail != null && bookDetail.payType == 0) {
                    buyButton.setBackground(getResources().getDrawable(
                            positiveButtonBackground));
                    bottomLayout.setBackgroundColor(getResources().getColor(backgroundColor));
                    // The order record is read from stored content first and falls back to the
                    // cache.
                    ServerApi.OrderRecord.Value orderRecord = (ServerApi.OrderRecord.Value) bookContentManager.getStoreContent(BookContentManager.ContentType.ORDER_INFO, bookId);
                    if (orderRecord == null) {
                        // no purcase record in database
                        orderRecord = (ServerApi.OrderRecord.Value) bookContentManager.getCachedContent(BookContentManager.ContentType.ORDER_INFO, bookId);
                    }
                    boolean isPurchased = orderRecord != null && orderRecord.purchased;
                    // false when a purchased book still has chapters in a volume that need paying
                    boolean allPaidFlag = true;
                    // Only chapters with a non-empty volume are checked, and only when the order
                    // record lists ids. The first such chapter that still needs paying ends the
                    // scan.
                    if (isPurchased) {
                        if (orderRecord.ids != null && !orderRecord.ids.isEmpty()) {
                            for (BookContentManager.Chapter chapter : chapters) {
                                if (chapter.getVolumn() != null && !chapter.getVolumn().isEmpty()) {
                                    if (chapter.isNeedPay()) {
                                        allPaidFlag = false;
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (bookReadingManager.isBookFree(bookId)) {
                        allPaidFlag = true;
                    }
                    boolean allDownLoadedFlag = true;
                    boolean isDownloading = false;
                    // Collects every volume chapter that is not yet downloaded. If the download
                    // manager already holds at least as many pending chapters for this book, a
                    // download is treated as running. For example, 3 missing chapters with 5
                    // pending sets isDownloading; 3 missing with 2 pending does not.
                    if (allPaidFlag) {
                        List<BookContentManager.Chapter> needDownChapterList = new ArrayList<BookContentManager.Chapter>();
                        for (BookContentManager.Chapter chapter : chapters) {
                            if (chapter.getVolumn() != null && !chapter.getVolumn().isEmpty()) {
                                if (!chapter.isDownloaded()) {
                                    allDownLoadedFlag = false;
                                    needDownChapterList.add(chapter);
                                }
                            }
                        }
                        if (!allDownLoadedFlag) {
                            LinkedHashMap<Long, BookContentManager.Chapter> pendingChapters = chineseAllDownloadManager.getPendingChapter(bookId);
                            if (pendingChapters != null && needDownChapterList.size() <= pendingChapters.size()) {
                                isDownloading = true;
                            }
                        }
                    }
                    // For status 0 the bar stays only for a purchased book with something left to
                    // download. For any other status it stays whenever something is unpaid or
                    // undownloaded. Example: status 0, purchased, all paid, 2 chapters missing and
                    // none pending leaves the bar visible.
                    boolean nothingToDownload = allPaidFlag && (allDownLoadedFlag || isDownloading);
                    // mark download all list bottom view
                    if (bookDetail != null && bookDetail.status == 0) {
                        if (!isPurchased || nothingToDownload) {
                            showBottomLayout = false;
                        }
                    } else if (nothingToDownload) {
                        showBottomLayout = false;
                    }
                } else {
                    showBottomLayout = false;
                }
            } else {
                showBottomLayout = false;
            }
            if (showBottomLayout) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
                // When the bar is hidden, the fast scroller is repositioned using the bottom
                // layout's height.
                fastScroller.resetSrollerY(bottomLayout.getHeight());
            }
            return;
        }
        // An empty catalog, from either source, shows the empty text instead of the list.
        showEmptyView();
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        // Default manager handed to RecyclerViewFragment; onViewCreated sets the managers actually
        // used.
        return new LinearLayoutManager(getActivity());
    }

    @SuppressWarnings("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_tracks_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MzRecyclerView mRecyclerView = getRecyclerView();
        // Inside the reader the list takes the profile's background; outside it is white, matching
        // itemBackgroundColorRes.
        if (followNightMode) {
            mRecyclerView.setBackgroundColor(getResources().getColor(backgroundColor));
        } else {
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // fastScroller is assigned in ensureList and must already be set here.
        fastScroller.setHandleBackground(getResources().getDrawable(fastScrollerDrawable));
        ActionBarUtils.initActionBarHeight(getActivity());
        int titleHeight = 0;
        // Outside the reader, the list's top padding and the fast scroller's top margin are set to
        // the title height. Inside the reader both stay at 0.
        if (!followNightMode) {
            titleHeight = EBookUtils.getTitleHeight(getActivity());
            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), titleHeight, mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());
        }
        // setRecyclerViewLayoutManager, called below, installs a plain LinearLayoutManager in
        // place of this one, reading the first visible position from it first.
        mRecyclerView.setLayoutManager(new ScrollingLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false, getResources().getInteger(R.integer.recyclerview_slide_duration)));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fastScroller.getLayoutParams();
        lp.topMargin = titleHeight;
        fastScroller.setLayoutParams(lp);
        fastScroller.setRecyclerView(mRecyclerView);
        // Lets the fast scroller follow scrolling done by touch on the list.
        mRecyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        setRecyclerViewLayoutManager(mRecyclerView);
        // onViewCreated runs before onActivityCreated starts the load, so the adapter exists when
        // the task's results call notifyDataSetChanged.
        adapter = new ChapterFragment$Adapter(this);
        setAdapter(adapter);
    }

    /**
     * Replaces the layout manager but keeps the place in the list: it takes the first completely
     * visible position from the current manager, which must be a LinearLayoutManager, or 0 when
     * none is set, and scrolls back to it.
     */
    public void setRecyclerViewLayoutManager(RecyclerView recyclerView) {
        int firstVisibleItemPosition = 0;
        if (recyclerView.getLayoutManager() != null) {
            firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.scrollToPosition(firstVisibleItemPosition);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask skips onPostExecute, so no show method touches views that are
        // being destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (fastScroller != null) {
            fastScroller.resetScroller();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Ends the listening started in onCreate.
        if (buyListener != null) {
            buyListener.stopListening();
        }
        // Unbinds under the same condition that bound the service in onCreate, and drops the
        // reference so no later authentication uses it.
        if (followNightMode) {
            bookService = null;
            EBookUtils.unbindEBookService(getActivity());
        }
        super.onDestroy();
    }

    @Override
    protected void ensureList() {
        super.ensureList();
        View root = getView();
        fastScroller = (VerticalRecyclerViewFastScroller) root.findViewById(R.id.vertical_recyclerview_fast_scroller);
        fastScroller.setRecyclerView(getRecyclerView());
        emptyView = (TextView) root.findViewById(R.id.empty);
        bottomLayout = (RelativeLayout) root.findViewById(R.id.bottom_download_layout);
        buyButton = (Button) root.findViewById(R.id.buy_or_download);
        buyButton.setOnClickListener(new ChapterFragment$2(this));
    }

    /**
     * Three outcomes: logged in with no network opens the account center and drops the action;
     * already authenticated runs it at once; otherwise it is stored in pendingAction and a token
     * is requested.
     */
    public void requestAutheticatedAction(Runnable action) {
        if (authorityManager.isLogin() && mNetworkType == NetworkManager.NetworkType.NONE) {
            EBookUtils.startAccountCenterActivity(getActivity());
        } else if (authorityManager.isFlymeAuthenticated()) {
            action.run();
        } else {
            this.pendingAction = action;
            authenticate();
        }
    }

    public void authenticate() {
        requestAuthToken();
    }

    private void requestAuthToken() {
        // false is passed to getAuthToken, and the result arrives in ChapterFragment$3.
        this.authenticator.getAuthToken(false, new ChapterFragment$3(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the chapter selection returned from DownloadChapterActivity.
        if (requestCode == REQUEST_CODE_DOWNLOAD) {
            if (resultCode == Activity.RESULT_OK) {
                long[] ids = null;
                if (data != null) {
                    ids = data.getLongArrayExtra("SELECT");
                }
                List<Long> valueList = new ArrayList<Long>();
                // A missing or empty SELECT extra leaves the list empty, and downloadChapters then
                // takes every free or no-pay chapter.
                if (ids != null) {
                    for (long j : ids) {
                        valueList.add(j);
                    }
                }
                List<Long> needDownCids = new ArrayList<Long>(valueList);
                // The book is put on the bookshelf first if it is not already there.
                if (BookshelfRecord.loadMZBook(bookId) == null) {
                    bookReadingManager.saveToBookshelf(bookId, contextParam, false);
                }
                downloadChapters(bookId, needDownCids);
                // Reloads so the rows show the new download state.
                loadChapters();
            }
        }
        if (requestCode == REQUEST_CODE_FLYME && resultCode == Activity.RESULT_OK) {
            // After the account screen returns OK, the token request is repeated.
            requestAuthToken();
        }
    }

    /**
     * Chooses chapters from the stored catalog and asks the download manager to download them.
     * ChapterFragment$4 later calls downloadChapterList with the same list.
     */
    private void downloadChapters(long bookId, List<Long> chapterList) {
        List<BookContentManager.Chapter> needDownloadChapters;
        List<BookContentManager.Chapter> chapters = bookContentManager.getBookCatalog(bookId);
        needDownloadChapters = new ArrayList<BookContentManager.Chapter>();
        if (chapters != null) {
            if (chapterList == null || chapterList.isEmpty()) {
                // With no selection, each chapter that is free or does not need paying is taken.
                // Otherwise only catalog chapters whose id is in the selection are taken, in
                // catalog order. A null catalog gives an empty list.
                for (BookContentManager.Chapter chapter : chapters) {
                    if (chapter.isFree() || !chapter.isNeedPay()) {
                        needDownloadChapters.add(chapter);
                    }
                }
            } else {
                for (BookContentManager.Chapter chapter : chapters) {
                    if (chapterList.contains(Long.valueOf(chapter.getId()))) {
                        needDownloadChapters.add(chapter);
                    }
                }
            }
        }
        Runnable callback = new ChapterFragment$4(this, bookId, needDownloadChapters);
        //Calculate chapters size
        long size = 0;
        for (BookContentManager.Chapter chapter : needDownloadChapters) {
            size += chapter.getWordCount();
        }
        // The summed word counts are doubled before being passed on; for example, chapters of 3000
        // and 2000 words give 5000 and then 10000.
        chineseAllDownloadManager.downloadBook(getActivity(), callback, null, size * 2, currentColorProfile(), mNetworkType);
    }

    private ColorProfile currentColorProfile() {
        // Reads the profile name from fbReaderApp, which loadColorProfile assigns only inside the
        // reader.
        return ColorProfile.getColorProfile(fbReaderApp.getColorProfileName());
    }

    private void loadColorProfile() {
        // Inside the reader the running FBReaderApp's profile is used when an instance exists; in
        // every other case the profile named day_theme is used.
        if (followNightMode) {
            fbReaderApp = (FBReaderApp) FBReaderApp.Instance();
            if (fbReaderApp != null) {
                applyColorProfile(fbReaderApp.getColorProfile());
                return;
            }
        }
        applyColorProfile(ColorProfile.getColorProfile("day_theme"));
    }

    final void downloadChapterList(long bookId, List<BookContentManager.Chapter> needDownloadChapters) {
        // The reading rights are checked again, using the order record stored for the current uid
        // together with bookDetail. Only if the check passes is the download reported and the
        // chapters queued with the book's cp_id.
        BookOrderRecord orderRecord = OrderRecordRepository.getInstance().loadRecordBlock(bookId, authorityManager.getUid());
        if (bookReadingManager.isBookOkToRead(bookDetail, orderRecord)) {
            EBookUtils.reportDownloadEvent(bookDetail, contextParam);
            chineseAllDownloadManager.downloadBook(bookId, needDownloadChapters, 0, bookDetail.cp_id, true);
        }
    }

    private void applyColorProfile(ColorProfile profile) {
        // Copies the profile's values into the fragment fields that the view holders and show
        // methods read.
        backgroundColor = profile.mCDBackgroundColor;
        textColor = profile.mPrimaryTextColor;
        optionTitleAlpha = profile.RegularTextAlphaOptionTitle.getValue();
        regularTextAlpha = profile.mRegularTextTextAlpha;
        unDownloadTextAlpha = profile.mUnDownloadChapterTextAlpha;
        highLightColor = profile.mHighLightColor;
        lockDrawable = profile.mChapterLockDrawable;
        lockIconAlpha = profile.mLockIconAlpha;
        dividerDrawable = profile.mContentDividerDrawable;
        fastScrollerDrawable = profile.mFastScrollerDrawable;
        volumeIconDrawable = profile.mVolumnIconDrawable;
        positiveButtonBackground = profile.mPositiveButtonBackground;
    }

    @Override
    public void setupActionBar(ActionBar bar) {
        // Only outside the reader is the support action bar changed: tabs are removed, a custom
        // view is enabled, the chapter list title is set and standard navigation is selected.
        if (!followNightMode) {
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.removeAllTabs();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.chapter_list));
            actionBar.setDisplayOptions(28);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    @Override
    protected void onLoginState(boolean model) {
        // Inside the reader, login-state callbacks are not passed on to RecyclerViewFragment.
        if (!followNightMode) {
            super.onLoginState(model);
        }
    }

    /**
     * Same rule as onLoginState: changes are passed on only outside the reader.
     */
    @Override
    protected void onLoginStateChanged(boolean model) {
        if (!followNightMode) {
            super.onLoginStateChanged(model);
        }
    }

    public boolean isNetworkAvailable() {
        // NONE and UNKNOWN both count as offline; every other network type counts as available.
        return (mNetworkType == NetworkManager.NetworkType.NONE || mNetworkType == NetworkManager.NetworkType.UNKNOWN) ? false : true;
    }

    /**
     * One listener is shared by the rows of all three holder types. It reads the tag that each
     * bind stores on its row.
     */
    View.OnClickListener itemClickListener = new ChapterFragment$5(this);

    private ChapterFragment$Adapter adapter;

    @SuppressWarnings("ConstantConditions")
    final void buildChapterWithVolume() {
        String currentVolName = "";
        targetPosition = chapterIndex;
        for (BookContentManager.Chapter chapter : chapters) {
            if (chapter.getVolumn() != null && !chapter.getVolumn().equals(currentVolName)) {
                currentVolName = chapter.getVolumn();
                if (chapter.getIndex() < chapterIndex) {
                    targetPosition++;
                }
                chaptersWithVolume.add(new ChapterFragment$ChapterWithVolume(this, currentVolName, null));
            }
            chaptersWithVolume.add(new ChapterFragment$ChapterWithVolume(this, null, chapter));
        }
    }

    ChapterFragment$LocalChapterViewHolder createLocalChapterViewHolder(ViewGroup parent) {
        // The EPUB and text holders share the fbreader_text row layout.
        return new ChapterFragment$LocalChapterViewHolder(this, layoutInflater.inflate(R.layout.fbreader_text, parent, false));
    }

    /**
     * Returns a color resource id; callers pass it to getColor.
     */
    final int itemBackgroundColorRes() {
        // Inside the reader backgroundColor is already a color resource id, so both branches
        // return ids of the same kind.
        return followNightMode ? backgroundColor : android.R.color.white;
    }

    ChapterFragment$TxtChapterViewHolder createTxtChapterViewHolder(ViewGroup parent) {
        return new ChapterFragment$TxtChapterViewHolder(this, layoutInflater.inflate(R.layout.fbreader_text, parent, false));
    }

    ChapterFragment$ChapterViewHolder createChapterViewHolder(ViewGroup parent) {
        // Catalog rows use fbreader_mirror_content, which holds both the chapter title and the
        // volume header views.
        return new ChapterFragment$ChapterViewHolder(this, layoutInflater.inflate(R.layout.fbreader_mirror_content, parent, false));
    }
}

/**
 * Marks the fragment as bought when a purchase event matches its bookId. Events for other books
 * are ignored.
 */
class ChapterFragment$1 extends MainThreadEventListener<BookBuyEvent> {
    final ChapterFragment fragment;

    ChapterFragment$1(ChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEventMainThread(BookBuyEvent event) {
        if (event.getBookId() == this.fragment.bookId) {
            this.fragment.bookBoughtFlag = true;
        }
    }
}

/**
 * Deferred action that opens DownloadChapterActivity for this book. It runs directly or after
 * authentication through requestAutheticatedAction.
 */
class ChapterFragment$2$1 implements Runnable {
    final ChapterFragment$2 clickListener;

    ChapterFragment$2$1(ChapterFragment$2 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.putExtra("open_category_bookid", this.clickListener.fragment.bookId);
        intent.putExtra("bookname", this.clickListener.fragment.chapterName);
        if (this.clickListener.fragment.contextParam != null) {
            intent.putExtra("argument_context_param", this.clickListener.fragment.contextParam);
        }
        intent.setAction("com.meizu.media.ebook.download");
        intent.setClass(this.clickListener.fragment.getContext(), DownloadChapterActivity.class);
        // Started from the activity with REQUEST_CODE_DOWNLOAD, the code onActivityResult checks
        // for the returned selection.
        this.clickListener.fragment.getActivity().startActivityForResult(intent, ChapterFragment.REQUEST_CODE_DOWNLOAD);
        StatsUtils.enterChaptersPurchase(3);
    }
}

/**
 * Click handler of the bottom buy/download button.
 */
class ChapterFragment$2 implements View.OnClickListener {
    final ChapterFragment fragment;

    ChapterFragment$2(ChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The button only acts inside the reader with a network. In every other case the inherited
        // no-network handling runs.
        if (this.fragment.isNetworkAvailable() && this.fragment.followNightMode) {
            this.fragment.requestAutheticatedAction(new ChapterFragment$2$1(this));
        } else {
            this.fragment.networkNotAvailable();
        }
    }
}

/**
 * Cancelling the login dialog cancels the authentication task with interruption.
 */
class ChapterFragment$3$1$1 implements DialogInterface.OnCancelListener {
    final ChapterFragment$3$1 task;

    ChapterFragment$3$1$1(ChapterFragment$3$1 task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.cancel(true);
    }
}

/**
 * Passes a fresh token to the book service in the background while a login dialog is shown, then
 * completes or drops the pending action.
 */
class ChapterFragment$3$1 extends AsyncTask<Void, Void, Void> {
    private LoadingDialog loadingDialog;
    final ChapterFragment$3 authListener;
    final String token;

    ChapterFragment$3$1(ChapterFragment$3 authListener, String token) {
        this.authListener = authListener;
        this.token = token;
    }

    @Override
    protected void onPreExecute() {
        this.loadingDialog = LoadingDialog.show(this.authListener.fragment.getActivity(), this.authListener.fragment.getString(R.string.pw_logining), null, true, new ChapterFragment$3$1$1(this));
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            IEBookService service = this.authListener.fragment.bookService;
            // bookService is bound in onCreate only inside the reader, and the buy-button path
            // that leads here also requires followNightMode.
            service.authenticate(this.token);
        } catch (RemoteException e) {
            // A remote failure is only logged. onPostExecute still runs and decides from
            // isFlymeAuthenticated.
            Log.d("RemoteException", "authenticate error: " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        // The pending action runs only if authentication now holds. It is cleared in every case,
        // so a failed attempt needs a new click.
        if (this.authListener.fragment.pendingAction != null) {
            if (this.authListener.fragment.authorityManager.isFlymeAuthenticated()) {
                this.authListener.fragment.pendingAction.run();
            }
        }
        this.authListener.fragment.pendingAction = null;
    }
}

/**
 * Receives the result of getAuthToken: an intent to show, a token, or an error.
 */
class ChapterFragment$3 implements MzAuthListener {
    final ChapterFragment fragment;

    ChapterFragment$3(ChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Its result retries the token request.
        this.fragment.getActivity().startActivityForResult(intent, ChapterFragment.REQUEST_CODE_FLYME);
    }

    @Override
    public void onSuccess(String token) {
        // The service call is moved onto a background task.
        new ChapterFragment$3$1(this, token).execute(new Void[0]);
    }

    @Override
    public void onError(String message) {
        // The pending action is dropped. The toast appears only while the fragment is still
        // attached to an activity.
        this.fragment.pendingAction = null;
        if (!this.fragment.isDetached() && this.fragment.getActivity() != null && this.fragment.isAdded()) {
            Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.pw_login_failed), Toast.LENGTH_SHORT).show();
        }
    }
}

/**
 * Callback given to downloadBook in downloadChapters. It keeps the book id and chosen chapters so
 * downloadChapterList receives them later.
 */
class ChapterFragment$4 implements Runnable {
    private final long bookId;
    private final List chapters;
    final ChapterFragment fragment;

    ChapterFragment$4(ChapterFragment fragment, long bookId, List chapters) {
        this.fragment = fragment;
        this.bookId = bookId;
        this.chapters = chapters;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        this.fragment.downloadChapterList(this.bookId, this.chapters);
    }
}

/**
 * Opens the reader at the clicked row. It does nothing unless the host activity is a
 * BookReadingController.
 */
class ChapterFragment$5 implements View.OnClickListener {
    final ChapterFragment fragment;

    ChapterFragment$5(ChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity ownerActivity = this.fragment.getActivity();
        if (ownerActivity instanceof BookReadingController) {
            BookReadingController controller = (BookReadingController) ownerActivity;
            ServerApi.OrderRecord.Value orderRecord;
            if (this.fragment.bookType == 1) {
                // Outside the reader, for a book whose status is 0, a click is ignored unless an
                // order record, stored or cached, shows a purchase.
                if (!this.fragment.followNightMode && this.fragment.bookDetail != null && this.fragment.bookDetail.status == 0) {
                    orderRecord = (ServerApi.OrderRecord.Value) this.fragment.bookContentManager.getStoreContent(BookContentManager.ContentType.ORDER_INFO, this.fragment.bookId);
                    if (orderRecord == null) {
                        orderRecord = (ServerApi.OrderRecord.Value) this.fragment.bookContentManager.getCachedContent(BookContentManager.ContentType.ORDER_INFO, this.fragment.bookId);
                    }
                    if (orderRecord == null || !orderRecord.purchased) {
                        return;
                    }
                }
                // Header rows carry a null chapter, so clicking a volume title does nothing.
                BookContentManager.Chapter chapter = ((ChapterFragment$ChapterWithVolume) v.getTag()).chapter;
                if (chapter != null) {
                    // With a book detail known to the reading manager the chapter object is
                    // passed; otherwise the reader is opened from the book and chapter ids.
                    if (this.fragment.bookReadingManager.getBookDetail(chapter.getBookId()) != null) {
                        controller.startBookReadingActivity(chapter, this.fragment.contextParam);
                    } else {
                        controller.startBookReadingActivity(chapter.getBookId(), Long.valueOf(chapter.getId()), true, this.fragment.contextParam);
                    }
                }
            } else if (this.fragment.bookType == 2) {
                // EPUB and text rows open the reader, pop the back stack and finish the chapter
                // list's activity. A null tag or a null reference is ignored.
                TOCTree tocTree = (TOCTree) v.getTag();
                if (tocTree != null) {
                    TOCTree.Reference reference = tocTree.getReference();
                    if (reference != null) {
                        controller.startBookReadingActivity(reference);
                        ownerActivity.getSupportFragmentManager().popBackStack();
                        this.fragment.getActivity().finish();
                    }
                }
            } else if (this.fragment.bookType == 3) {
                TxtChapter txtChapter = (TxtChapter) v.getTag();
                if (txtChapter != null) {
                    controller.startBookReadingActivity(txtChapter);
                    ownerActivity.getSupportFragmentManager().popBackStack();
                    this.fragment.getActivity().finish();
                }
            }
        }
    }
}

/**
 * Feeds the fragment's lists to HeaderRecyclerViewAdater. Item count, holder type and binding all
 * follow bookType, and the lists are read live on each call.
 */
class ChapterFragment$Adapter extends HeaderRecyclerViewAdater {
    final ChapterFragment fragment;

    ChapterFragment$Adapter(ChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getBasicItemCount() {
        // Any type other than 1, 2 or 3 shows no rows.
        if (this.fragment.bookType == 1) {
            return this.fragment.chaptersWithVolume.size();
        }
        if (this.fragment.bookType == 2) {
            return this.fragment.tocTrees.size();
        }
        if (this.fragment.bookType == 3) {
            return this.fragment.txtChapters.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ChapterFragment$BaseViewHolder) holder, position);
    }

    /**
     * Returns null for an unknown bookType; that case is never reached, because getBasicItemCount
     * reports no rows for it.
     */
    public ChapterFragment$BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (this.fragment.bookType == 1) {
            return this.fragment.createChapterViewHolder(parent);
        }
        if (this.fragment.bookType == 2) {
            return this.fragment.createLocalChapterViewHolder(parent);
        }
        if (this.fragment.bookType == 3) {
            return this.fragment.createTxtChapterViewHolder(parent);
        }
        return null;
    }

    public void bindItemViewHolder(ChapterFragment$BaseViewHolder holder, int position) {
        if (!this.fragment.isDetached()) {
            // The default highlight matches the row position against chapterIndex; the EPUB and
            // text types use it directly.
            boolean needHightLight = this.fragment.chapterIndex != -1 && this.fragment.chapterIndex == position;
            if (this.fragment.bookType == 1) {
                if (this.fragment.chaptersWithVolume != null && this.fragment.chaptersWithVolume.size() > position) {
                    ChapterFragment$ChapterWithVolume chapterWithVolume = this.fragment.chaptersWithVolume.get(position);
                    // Type 1 compares the chapter's own index instead, because header rows shift
                    // positions. For example, with two headers before it, chapter 5 sits at
                    // position 7 and is still the one highlighted.
                    if (chapterWithVolume.chapter == null || chapterWithVolume.chapter.getIndex() != this.fragment.chapterIndex || this.fragment.chapterIndex == -1) {
                        needHightLight = false;
                    } else {
                        needHightLight = true;
                    }
                    holder.bind(this.fragment.chaptersWithVolume.get(position), needHightLight);
                } else {
                    // Positions outside the current list bind null, and the holder then skips the
                    // row or clears its text.
                    holder.bind(null, false);
                }
            } else if (this.fragment.bookType == 2) {
                if (this.fragment.tocTrees == null || this.fragment.tocTrees.size() <= position) {
                    holder.bind(null, false);
                } else {
                    holder.bind(this.fragment.tocTrees.get(position), needHightLight);
                }
            } else if (this.fragment.bookType == 3) {
                if (this.fragment.txtChapters == null || this.fragment.txtChapters.size() <= position) {
                    holder.bind(null, false);
                } else {
                    holder.bind(this.fragment.txtChapters.get(position), needHightLight);
                }
            }
        }
    }
}

/**
 * Common base for the three row holders. bind receives the row's item, which may be null, and
 * whether to highlight it.
 */
abstract class ChapterFragment$BaseViewHolder extends RecyclerView.ViewHolder {
    final ChapterFragment fragment;

    public abstract void bind(Object obj, boolean needHightLight);

    public ChapterFragment$BaseViewHolder(ChapterFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
    }
}

/**
 * Row holder for type 1, showing either a volume header or a chapter entry in the same layout.
 */
class ChapterFragment$ChapterViewHolder extends ChapterFragment$BaseViewHolder {
    @InjectView(R.id.chapter_divider)
    View mDivider;
    @InjectView(R.id.mirror_chapter_lock)
    ImageView mFreeIcon;
    @InjectView(R.id.fbreader_volume_title)
    TextView mVolumeView;
    @InjectView(R.id.mirror_chapter_title)
    TextView mChapterTitle;
    final ChapterFragment owner;
    View itemView;

    public ChapterFragment$ChapterViewHolder(ChapterFragment fragment, View current) {
        super(fragment, current);
        this.owner = fragment;
        this.itemView = current;
        // The shared click listener is attached first. ButterKnife.inject then fills the annotated
        // fields through the generated injector.
        this.itemView.setOnClickListener(fragment.itemClickListener);
        ButterKnife.inject(this, current);
    }

    @Override
    public void bind(Object obj, boolean needHightLight) {
        if (!this.owner.isDetached() && this.owner.getActivity() != null) {
            this.itemView.setBackgroundColor(this.owner.getResources().getColor(this.owner.itemBackgroundColorRes()));
            ChapterFragment$ChapterWithVolume item = (ChapterFragment$ChapterWithVolume) obj;
            if (item != null) {
                // allDownload is true inside the reader and for books whose status is not 0 or with
                // no detail loaded. For status 0 it follows isBookPaid.
                boolean allDownload = false;
                if (this.owner.followNightMode) {
                    allDownload = true;
                } else if (this.owner.bookDetail != null && this.owner.bookDetail.status == 0) {
                    // Outside the reader, for status 0, rows are dimmed until isBookPaid reports
                    // the book as paid.
                    allDownload = this.owner.bookReadingManager.isBookPaid(this.owner.bookId);
                } else {
                    allDownload = true;
                }
                // Header row: the title and lock are hidden, and the volume name is padded with a
                // space on each side and shown in the text color, dimmed unless allDownload.
                if (item.volumeName != null) {
                    this.mChapterTitle.setVisibility(View.GONE);
                    this.mFreeIcon.setVisibility(View.GONE);
                    this.mVolumeView.setVisibility(View.VISIBLE);
                    this.mVolumeView.setText(" " + item.volumeName + " ");
                    Drawable drawable = this.owner.getResources().getDrawable(this.owner.volumeIconDrawable);
                    // setCompoundDrawablesRelative needs bounds already set, so the icon is sized
                    // to its minimum dimensions and then drawn at both the start and the end.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    this.mDivider.setBackground(this.owner.getResources().getDrawable(this.owner.dividerDrawable));
                    if (allDownload) {
                        this.mVolumeView.setTextColor(this.owner.getResources().getColor(this.owner.textColor));
                        this.mVolumeView.setAlpha(this.owner.regularTextAlpha);
                    } else {
                        this.mVolumeView.setTextColor(this.owner.getResources().getColor(this.owner.textColor));
                        this.mVolumeView.setAlpha(this.owner.unDownloadTextAlpha);
                    }
                    this.mVolumeView.setCompoundDrawablesRelative(drawable, null, drawable, null);
                } else {
                    this.mChapterTitle.setVisibility(View.VISIBLE);
                    this.mFreeIcon.setVisibility(View.VISIBLE);
                    this.mVolumeView.setVisibility(View.GONE);
                    BookContentManager.Chapter chapter = item.chapter;
                    if (chapter != null) {
                        this.mChapterTitle.setText(chapter.getName());
                        // Highlighting applies only inside the reader; outside it, the current
                        // chapter is styled like the others.
                        if (needHightLight && this.owner.followNightMode) {
                            this.mChapterTitle.setTextColor(this.owner.getResources().getColor(this.owner.highLightColor));
                            this.mChapterTitle.setAlpha(this.owner.regularTextAlpha);
                            if (chapter.isNeedPay()) {
                                this.mFreeIcon.setVisibility(View.VISIBLE);
                                this.mFreeIcon.setImageResource(this.owner.lockDrawable);
                                this.mFreeIcon.setAlpha(this.owner.lockIconAlpha);
                            } else {
                                this.mFreeIcon.setVisibility(View.GONE);
                            }
                            this.mDivider.setBackground(this.owner.getResources().getDrawable(this.owner.dividerDrawable));
                        } else {
                            this.mChapterTitle.setTextColor(this.owner.getResources().getColor(this.owner.textColor));
                            if (this.owner.followNightMode) {
                                // Inside the reader, a chapter that needs paying is dimmed and
                                // shows the profile's lock. A downloaded chapter is at full alpha,
                                // and one not yet downloaded is dimmed without a lock.
                                if (chapter.isNeedPay()) {
                                    this.mChapterTitle.setAlpha(this.owner.unDownloadTextAlpha);
                                    this.mFreeIcon.setVisibility(View.VISIBLE);
                                    this.mFreeIcon.setImageResource(this.owner.lockDrawable);
                                    this.mFreeIcon.setAlpha(this.owner.lockIconAlpha);
                                } else if (chapter.isDownloaded()) {
                                    this.mChapterTitle.setAlpha(this.owner.regularTextAlpha);
                                    this.mFreeIcon.setVisibility(View.GONE);
                                } else {
                                    this.mChapterTitle.setAlpha(this.owner.unDownloadTextAlpha);
                                    this.mFreeIcon.setVisibility(View.GONE);
                                }
                                this.mDivider.setBackground(this.owner.getResources().getDrawable(this.owner.dividerDrawable));
                            } else {
                                // Outside the reader, an unpaid book dims every row without a
                                // lock. A chapter that needs paying is dimmed and shows the icon
                                // from the layout. Other chapters use regular alpha. The divider
                                // here has no line.
                                if (!allDownload) {
                                    this.mChapterTitle.setAlpha(this.owner.unDownloadTextAlpha);
                                    this.mFreeIcon.setVisibility(View.GONE);
                                } else if (chapter.isNeedPay()) {
                                    this.mChapterTitle.setAlpha(this.owner.unDownloadTextAlpha);
                                    this.mFreeIcon.setVisibility(View.VISIBLE);
                                } else {
                                    this.mChapterTitle.setAlpha(this.owner.regularTextAlpha);
                                    this.mFreeIcon.setVisibility(View.GONE);
                                }
                                this.mDivider.setBackground(this.owner.getResources().getDrawable(R.drawable.content_divider_noline));
                            }
                        }
                    }
                }
                // The click listener reads this tag, so the header and chapter rows each carry
                // their own entry.
                this.itemView.setTag(item);
            }
        }
    }
}

/**
 * One row of the type 1 list. A header has volumeName set and chapter null; a chapter row has the
 * reverse.
 */
class ChapterFragment$ChapterWithVolume {
    public BookContentManager.Chapter chapter;
    public String volumeName;
    final ChapterFragment fragment;

    public ChapterFragment$ChapterWithVolume(ChapterFragment fragment, String volumeName, BookContentManager.Chapter chapter) {
        this.fragment = fragment;
        this.chapter = chapter;
        this.volumeName = volumeName;
    }
}

/**
 * Anonymous TypeToken subclass that keeps the generic type ArrayList<TxtChapter>, so Gson can
 * build typed TxtChapter elements.
 */
class ChapterFragment$LoadChapterListTask$1 extends TypeToken<ArrayList<TxtChapter>> {
    final ChapterFragment$LoadChapterListTask task;

    ChapterFragment$LoadChapterListTask$1(ChapterFragment$LoadChapterListTask task) {
        this.task = task;
    }
}

/**
 * Loads the chapter list for the type given at construction, writing directly into the fragment's
 * fields. The result is false only when a type 1 catalog cannot be obtained.
 */
class ChapterFragment$LoadChapterListTask extends AsyncTask<String, Void, Boolean> {
    private int bookType;
    final ChapterFragment fragment;

    public ChapterFragment$LoadChapterListTask(ChapterFragment fragment, int type) {
        this.fragment = fragment;
        this.bookType = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Boolean doInBackground(String... params) {
        // The reader instance is needed only by the type 2 branch.
        FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
        if (this.bookType == 1) {
            this.fragment.bookDetail = (ServerApi.BookDetail.Value) this.fragment.bookContentManager.getCachedContent(BookContentManager.ContentType.BOOK_DETAIL, this.fragment.bookId);
            if (this.fragment.bookDetail == null) {
                this.fragment.bookDetail = (ServerApi.BookDetail.Value) this.fragment.bookContentManager.getStoreContent(BookContentManager.ContentType.BOOK_DETAIL, this.fragment.bookId);
            }
            // A catalog held by bookContentManager is used if present; otherwise it is pulled and
            // deserialized before the volume list is built.
            this.fragment.chapters = this.fragment.bookContentManager.getBookCatalog(this.fragment.bookId);
            if (this.fragment.chapters != null) {
                this.fragment.buildChapterWithVolume();
            } else {
                ServerApi.BookCatalog.Value catalog = this.fragment.bookContentManager.pullContent(BookContentManager.ContentType.CATALOG, this.fragment.bookId);
                if (catalog == null) {
                    // A failed pull ends the load with false, and onPostExecute shows a failure
                    // toast instead of a list.
                    return Boolean.valueOf(false);
                }
                this.fragment.chapters = this.fragment.bookContentManager.deserializeCatalog(catalog, this.fragment.bookId);
                this.fragment.buildChapterWithVolume();
            }
        } else if (this.bookType == 2) {
            // The table-of-contents items are appended to the empty list created by loadChapters.
            EpubCategory category = new EpubCategory(fbreader.Model.TOCTree);
            this.fragment.tocTrees.addAll(category.getItems());
        } else if (this.fragment.bookPath != null && !this.fragment.bookPath.isEmpty()) {
            TxtChapterRecode record = TxtChapterRecode.load(this.fragment.bookPath);
            if (record != null) {
                // The parsed list replaces the one created by loadChapters.
                this.fragment.txtChapters = (List) new Gson().fromJson(record.chapters, new ChapterFragment$LoadChapterListTask$1(this).getType());
            }
        }
        return Boolean.valueOf(true);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Nothing is shown once the fragment is detached or has no activity.
        if (this.fragment.isDetached() || this.fragment.getActivity() == null) {
            return;
        }
        if (result.booleanValue()) {
            if (this.bookType == 1) {
                this.fragment.showVolumeChapters();
            } else {
                this.fragment.showChapters();
            }
        } else {
            Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.tip_load_chapter_failed), Toast.LENGTH_SHORT).show();
        }
    }
}

/**
 * Row holder for the type 2 table of contents. bind sets the entry's text, uses the highlight
 * color for the current row and stores the TOCTree as the click tag.
 */
@SuppressLint("InflateParams")
class ChapterFragment$LocalChapterViewHolder extends ChapterFragment$BaseViewHolder {
    @InjectView(R.id.chapter_divider)
    View mDivider;
    @InjectView(R.id.fbReadText)
    TextView mTextView;
    final ChapterFragment owner;
    View itemView;

    public ChapterFragment$LocalChapterViewHolder(ChapterFragment fragment, View current) {
        super(fragment, current);
        this.owner = fragment;
        this.itemView = current;
        this.itemView.setOnClickListener(fragment.itemClickListener);
        ButterKnife.inject(this, current);
    }

    @Override
    public void bind(Object obj, boolean needHightLight) {
        if (!this.owner.isDetached() && this.owner.getActivity() != null) {
            this.itemView.setBackgroundColor(this.owner.getResources().getColor(this.owner.itemBackgroundColorRes()));
            TOCTree tocTree = (TOCTree) obj;
            if (tocTree != null) {
                this.mTextView.setText(tocTree.getText());
                if (needHightLight) {
                    this.mTextView.setTextColor(this.owner.getResources().getColor(this.owner.highLightColor));
                } else {
                    this.mTextView.setTextColor(this.owner.getResources().getColor(this.owner.textColor));
                }
                this.mTextView.setAlpha(this.owner.regularTextAlpha);
            } else {
                // A null entry clears the text and stores a null tag, which the click listener
                // ignores.
                this.mTextView.setText("");
            }
            this.mDivider.setBackground(this.owner.getResources().getDrawable(this.owner.dividerDrawable));
            this.itemView.setTag(tocTree);
        }
    }
}

/**
 * Row holder for text-file chapters. It works like the table-of-contents holder but shows
 * TxtChapter titles and stores the TxtChapter as the tag.
 */
@SuppressLint("InflateParams")
class ChapterFragment$TxtChapterViewHolder extends ChapterFragment$BaseViewHolder {
    @InjectView(R.id.chapter_divider)
    View mDivider;
    @InjectView(R.id.fbReadText)
    TextView mTextView;
    final ChapterFragment owner;
    View itemView;

    public ChapterFragment$TxtChapterViewHolder(ChapterFragment fragment, View current) {
        super(fragment, current);
        this.owner = fragment;
        this.itemView = current;
        this.itemView.setOnClickListener(fragment.itemClickListener);
        ButterKnife.inject(this, current);
    }

    @Override
    public void bind(Object obj, boolean needHightLight) {
        if (!this.owner.isDetached() && this.owner.getActivity() != null) {
            this.itemView.setBackgroundColor(this.owner.getResources().getColor(this.owner.itemBackgroundColorRes()));
            TxtChapter txtChapter = (TxtChapter) obj;
            if (txtChapter != null) {
                this.mTextView.setText(txtChapter.getTitle());
                if (needHightLight) {
                    this.mTextView.setTextColor(this.owner.getResources().getColor(this.owner.highLightColor));
                } else {
                    this.mTextView.setTextColor(this.owner.getResources().getColor(this.owner.textColor));
                }
                this.mTextView.setAlpha(this.owner.regularTextAlpha);
            } else {
                // A null chapter clears the text and leaves a null tag that the click listener
                // skips.
                this.mTextView.setText("");
            }
            this.mDivider.setBackground(this.owner.getResources().getDrawable(this.owner.dividerDrawable));
            this.itemView.setTag(txtChapter);
        }
    }
}
