package com.meizu.media.ebook.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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
import com.meizu.media.ebook.data.BookshelfRecord;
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

/**
 * Chapter list for one book. bookType selects the source: 1 is the server catalog grouped by
 * volume, 2 is the open reader's EPUB table of contents, and any other value in showChapters is
 * the saved TXT chapter list. With followNightMode set, the list is shown inside the reader and
 * takes the reader's color profile. Otherwise it uses the day theme and sets up its own action
 * bar.
 */
@SuppressWarnings("deprecation")
public class ChapterFragment extends RecyclerViewFragment {

    public static final String ARGUMENT_BOOK_ID = "ChapterFragment.BookId";
    public static final String ARGUMENT_BOOK_TYPE = "ChapterFragment.BookType";
    public static final String ARGUMENT_BOOK_PATH = "ChapterFragment.BookPath";
    public static final String ARGUMENT_FOLLOW_NIGHTMODE = "ChapterFragment.Follow";
    public static final String ARGUMENT_CHAPTER_NAME = "ChapterFragmeng.ChapterName";
    public static final String ARGUMENT_CHAPTER_INDEX = "ChapterFragment.ChapterIndex";

    long bookId;
    int bookType;
    String bookPath;
    String chapterName;
    boolean followNightMode;
    int chapterIndex;
    private FBReaderApp fbReaderApp;
    private ActionBar actionBar;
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
    List<BookContentManager.Chapter> chapters;
    List<ChapterFragment$ChapterWithVolume> chaptersWithVolume;
    boolean bookBoughtFlag = false;
    private ChapterFragment$LoadChapterListTask loadTask;
    private MainThreadEventListener<BookBuyEvent> buyListener;
    RelativeLayout bottomLayout;
    Button buyButton;
    private int positiveButtonBackground;
    private MzAuthenticator authenticator;
    Runnable pendingAction;
    IEBookService bookService;
    ServerApi.BookDetail.Value bookDetail;
    private int targetPosition;
    List<TOCTree> tocTrees;
    List<TxtChapter> txtChapters;
    VerticalRecyclerViewFastScroller fastScroller;
    TextView emptyView;
    ContextParam contextParam;

    /**
     * REQUEST_CODE_FLYME matches the code 1 used for the account intent in ChapterFragment$3.
     * REQUEST_CODE_DOWNLOAD matches the 1101 used to start DownloadChapterActivity in
     * ChapterFragment$2$1.
     */
    public static final int REQUEST_CODE_FLYME = 1;
    public static final int REQUEST_CODE_DOWNLOAD = 1101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state takes precedence over the arguments. Both use the same keys that
        // onSaveInstanceState writes.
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
        // Colors must be resolved here, before any view is built, because onViewCreated and the
        // view holders read these fields.
        loadColorProfile();
        buyListener = new ChapterFragment$1(this);
        // Sets bookBoughtFlag when a purchase of this book is announced. onResume reloads the list
        // when the flag is set.
        buyListener.startListening();
        authenticator = new MzAuthenticator(getActivity(), "basic");
        // The book service is bound only inside the reader. onDestroyView unbinds under the same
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
        // Injection must come before loadChapters, because the load task reads bookContentManager.
        InjectUtils.injects(this.getActivity(), this);
        setLoadingTitle(getResources().getString(R.string.loading_txt));
        setRecyclerViewShown(false);
        layoutInflater = LayoutInflater.from(getActivity());
        loadChapters();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload after a purchase happens only for catalog books shown standalone, and only once
        // a list has already been built.
        if (1 == bookType) {
            if (!followNightMode && chaptersWithVolume != null && !chaptersWithVolume.isEmpty()) {
                if (bookBoughtFlag) {
                    loadChapters();
                }
            }
        }
    }

    /**
     * New lists are created on every call, so a second load does not append to the rows of the
     * first.
     */
    private void loadChapters() {
        if (1 == bookType) {
            chapters = new ArrayList<BookContentManager.Chapter>();
            chaptersWithVolume = new ArrayList<ChapterFragment$ChapterWithVolume>();
        } else if (2 == bookType) {
            tocTrees = new ArrayList<TOCTree>();
        } else {
            txtChapters = new ArrayList<TxtChapter>();
        }
        // The previous task is cancelled so that its onPostExecute does not run over the new load.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ChapterFragment$LoadChapterListTask(this, bookType);
        loadTask.execute();
    }

    /**
     * Shows EPUB (type 2) or TXT lists. Catalog books go through showVolumeChapters instead.
     */
    final void showChapters() {
        if (isDetached()) {
            return;
        }
        // The list should now be shown.
        setRecyclerViewShown(true, isResumed());
        MzRecyclerView mRecyclerView = getRecyclerView();
        if (2 == bookType) {
            // Two or fewer EPUB entries, or one or fewer TXT chapters, count as having no usable
            // table of contents.
            if (tocTrees.isEmpty() || tocTrees.size() <= 2) {
                showEmptyView();
            } else {
                // The fast-scroll handle is enabled only for lists longer than 40 rows. Shorter
                // lists use the plain scrollbar.
                if (tocTrees.size() > 40) {
                    fastScroller.setEnabled(true);
                    fastScroller.resetSrollerY(bottomLayout.getHeight());
                } else {
                    fastScroller.setEnabled(false);
                    mRecyclerView.setVerticalScrollBarEnabled(true);
                }
                adapter.notifyDataSetChanged();
                // Targets the row just before chapterIndex.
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
        // The download bar applies only to catalog books.
        bottomLayout.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        getRecyclerView().setVisibility(View.GONE);
        fastScroller.setVisibility(View.GONE);
        emptyView.setTextColor(getResources().getColor(textColor));
        emptyView.setAlpha(unDownloadTextAlpha);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the catalog list with its volume headers and decides whether the bottom buy/download
     * bar appears. The bar is considered only inside the reader and when bookDetail.payType is 0,
     * so bookDetail must be loaded by then.
     */
    final void showVolumeChapters() {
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
                // targetPosition already counts the volume headers above the current chapter (see
                // buildChapterWithVolume). The list is scrolled two rows before it.
                mRecyclerView.scrollToPosition(targetPosition - 2);
                if (bookDetail.payType == 0) {
                    buyButton.setBackground(getResources().getDrawable(
                            positiveButtonBackground));
                    bottomLayout.setBackgroundColor(getResources().getColor(backgroundColor));
                    ServerApi.OrderRecord.Value orderRecord = (ServerApi.OrderRecord.Value) bookContentManager.getStoreContent(BookContentManager.ContentType.ORDER_INFO, bookId);
                    if (orderRecord == null) {
                        // no purcase record in database
                        orderRecord = (ServerApi.OrderRecord.Value) bookContentManager.getCachedContent(BookContentManager.ContentType.ORDER_INFO, bookId);
                    }
                    boolean isPurchased = orderRecord != null && orderRecord.purchased;
                    // false when a purchased book still has chapters in a volume that need paying
                    boolean allPaidFlag = true;
                    // Only chapters that belong to a volume are checked, and only when the order
                    // lists chapter ids.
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
                            // Counts as downloading when at least as many chapters are pending as
                            // are missing. For example, 3 missing and 5 pending hides the bar.
                            if (pendingChapters != null && needDownChapterList.size() <= pendingChapters.size()) {
                                isDownloading = true;
                            }
                        }
                    }
                    // There is nothing to offer when everything is paid and is either on the
                    // device or already queued.
                    boolean nothingToDownload = allPaidFlag && (allDownLoadedFlag || isDownloading);
                    // mark download all list bottom view
                    if (bookDetail != null && bookDetail.status == 0) {
                        // With status 0, the bar needs a purchase and something left to offer.
                        // With any other status, it shows whenever something is left.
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
                // The scroller is repositioned for the bar's height once the bar is hidden.
                fastScroller.resetSrollerY(bottomLayout.getHeight());
            }
            return;
        }
        showEmptyView();
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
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
        // fastScroller is assigned only in ensureList, so that must have run before fastScroller
        // is used below.
        final MzRecyclerView mRecyclerView = getRecyclerView();
        if (followNightMode) {
            mRecyclerView.setBackgroundColor(getResources().getColor(backgroundColor));
        } else {
            mRecyclerView.setBackgroundColor(getResources().getColor(2131755326));
        }
        fastScroller.setHandleBackground(getResources().getDrawable(fastScrollerDrawable));
        ActionBarUtils.initActionBarHeight(getActivity());
        int titleHeight = 0;
        // Standalone, the list and the fast scroller are both pushed down by the title height.
        // Inside the reader the offset stays 0.
        if (!followNightMode) {
            titleHeight = EBookUtils.getTitleHeight(getActivity());
            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), titleHeight, mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());
        }
        mRecyclerView.setLayoutManager(new ScrollingLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false, getResources().getInteger(R.integer.recyclerview_slide_duration)));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fastScroller.getLayoutParams();
        lp.topMargin = titleHeight;
        fastScroller.setLayoutParams(lp);
        fastScroller.setRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        setRecyclerViewLayoutManager(mRecyclerView);
        adapter = new ChapterFragment$Adapter(this);
        setAdapter(adapter);
    }

    /**
     * Replaces the layout manager while keeping the first fully visible row in view. With no
     * previous manager, the list starts at row 0.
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
        // The load task is cancelled so that its onPostExecute does not reach views that are gone.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (buyListener != null) {
            buyListener.stopListening();
        }
        // Same condition as the bind in onCreate.
        if (followNightMode) {
            bookService = null;
            EBookUtils.unbindEBookService(getActivity());
        }
        if (fastScroller != null) {
            fastScroller.resetScroller();
        }
        super.onDestroyView();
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
     * There are three cases. Logged in but offline opens the account center. Already authenticated
     * runs the action at once. Otherwise the action waits in pendingAction until a token arrives,
     * and is dropped on error.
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
        this.authenticator.getAuthToken(false, new ChapterFragment$3(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is the result from DownloadChapterActivity; the "SELECT" extra holds the chosen
        // chapter ids. A missing or empty selection still downloads: downloadChapters then takes
        // every free or non-paying chapter.
        if (requestCode == REQUEST_CODE_DOWNLOAD) {
            if (resultCode == Activity.RESULT_OK) {
                long[] ids = null;
                if (data != null) {
                    ids = data.getLongArrayExtra("SELECT");
                }
                List<Long> valueList = new ArrayList<Long>();
                if (ids != null) {
                    for (long j : ids) {
                        valueList.add(j);
                    }
                }
                List<Long> needDownCids = new ArrayList<Long>(valueList);
                // The book is added to the bookshelf first if it is not there yet.
                if (BookshelfRecord.loadMZBook(bookId) == null) {
                    bookReadingManager.saveToBookshelf(bookId, contextParam, false);
                }
                downloadChapters(bookId, needDownCids);
                loadChapters();
            }
        }
        // This is the return from the account screen opened by ChapterFragment$3; it retries the
        // token request.
        if (requestCode == REQUEST_CODE_FLYME && resultCode == Activity.RESULT_OK) {
            requestAuthToken();
        }
    }

    /**
     * Picks chapters from the local catalog: either the given ids or, when none are given, every
     * chapter that is free or needs no payment. A null catalog yields an empty list. The download
     * itself runs later through the ChapterFragment$4 callback.
     */
    private void downloadChapters(long bookId, List<Long> chapterList) {
        List<BookContentManager.Chapter> needDownloadChapters;
        List<BookContentManager.Chapter> chapters = bookContentManager.getBookCatalog(bookId);
        needDownloadChapters = new ArrayList<BookContentManager.Chapter>();
        if (chapters != null) {
            if (chapterList == null || chapterList.isEmpty()) {
                for (BookContentManager.Chapter chapter : chapters) {
                    if (chapter.isFree() || !chapter.isNeedPay()) {
                        needDownloadChapters.add(chapter);
                    }
                }
            } else {
                for (BookContentManager.Chapter chapter2 : chapters) {
                    if (chapterList.contains(Long.valueOf(chapter2.getId()))) {
                        needDownloadChapters.add(chapter2);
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
        // The size passed is twice the total word count. For example, chapters of 1000 and 2500
        // words give 7000.
        chineseAllDownloadManager.downloadBook(getActivity(), callback, null, size * 2, currentColorProfile(), mNetworkType);
    }

    /**
     * fbReaderApp is assigned only in followNightMode (see loadColorProfile), so this depends on
     * that mode.
     */
    private ColorProfile currentColorProfile() {
        return ColorProfile.getColorProfile(fbReaderApp.getColorProfileName());
    }

    /**
     * Inside the reader, the reader's current profile is used. Standalone, or when no reader
     * instance exists, the day theme is used.
     */
    private void loadColorProfile() {
        if (followNightMode) {
            fbReaderApp = (FBReaderApp) FBReaderApp.Instance();
            if (fbReaderApp != null) {
                applyColorProfile(fbReaderApp.getColorProfile());
                return;
            }
        }
        applyColorProfile(ColorProfile.getColorProfile("day_theme"));
    }

    /**
     * Downloads only when isBookOkToRead accepts bookDetail and the stored order record; otherwise
     * nothing happens.
     */
    final void downloadChapterList(long bookId, List<BookContentManager.Chapter> needDownloadChapters) {
        ServerApi.OrderRecord.Value orderRecord = (ServerApi.OrderRecord.Value) bookContentManager.getStoreContent(BookContentManager.ContentType.ORDER_INFO, bookId);
        if (bookReadingManager.isBookOkToRead(bookDetail, orderRecord)) {
            EBookUtils.reportDownloadEvent(bookDetail, contextParam);
            chineseAllDownloadManager.downloadBook(bookId, needDownloadChapters, 0, bookDetail.cp_id, true);
        }
    }

    /**
     * These fields hold resource ids and alpha values. Views resolve the ids later through
     * getResources().
     */
    private void applyColorProfile(ColorProfile profile) {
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
        // Inside the reader, the action bar is left untouched.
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
        // Login state handling applies only when standalone.
        if (!followNightMode) {
            super.onLoginState(model);
        }
    }

    @Override
    protected void onLoginStateChanged(boolean model) {
        // Same rule as onLoginState.
        if (!followNightMode) {
            super.onLoginStateChanged(model);
        }
    }

    /**
     * NONE and UNKNOWN both count as offline.
     */
    public boolean isNetworkAvailable() {
        return (mNetworkType == NetworkManager.NetworkType.NONE || mNetworkType == NetworkManager.NetworkType.UNKNOWN) ? false : true;
    }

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
        return new ChapterFragment$LocalChapterViewHolder(this, layoutInflater.inflate(R.layout.fbreader_text, parent, false));
    }

    /**
     * Returns a color resource id, not a color; callers pass it to getColor.
     */
    final int itemBackgroundColor() {
        return followNightMode ? backgroundColor : android.R.color.white;
    }

    ChapterFragment$TxtChapterViewHolder createTxtChapterViewHolder(ViewGroup parent) {
        return new ChapterFragment$TxtChapterViewHolder(this, layoutInflater.inflate(R.layout.fbreader_text, parent, false));
    }

    ChapterFragment$ChapterViewHolder createChapterViewHolder(ViewGroup parent) {
        return new ChapterFragment$ChapterViewHolder(this, layoutInflater.inflate(R.layout.fbreader_mirror_content, parent, false));
    }
}
