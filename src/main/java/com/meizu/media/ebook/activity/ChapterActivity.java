/*
 * Shows a book's chapter list as a dimmed overlay above the reader and turns a tapped row into a
 * jump back into reading. onCreate reads the book id, type, path and current chapter from the
 * intent, sets colors, wires the RecyclerView and calls loadChapters. loadChapters fills one of
 * four lists by type: volume-grouped online catalogs loaded on an io thread, or link chapters, TOC
 * entries or txt chapters taken from the open FBReaderApp or a saved record. refreshList, Adapter
 * and chapterClickListener repeat the same bookType tests, so these tests must stay in step. The
 * download button authenticates, opens DownloadActivity, and on its result queues the chosen
 * chapters.
 */
package com.meizu.media.ebook.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.account.oauth.MzAuthListener;
import com.meizu.account.oauth.MzAuthenticator;
import com.meizu.common.app.LoadingDialog;
import com.meizu.common.widget.CompleteToast;
import com.meizu.media.ebook.DownloadActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.CP;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.common.event.MainThreadStickyEventListener;
import com.meizu.media.ebook.controller.BookReadingController;
import com.meizu.media.ebook.controller.BookReadingControllerHelper;
import com.meizu.media.ebook.dangdang.formate.epub.EPubLinkChapter;
import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.ReadJumpPosition;
import com.meizu.media.ebook.data.TxtChapterRecode;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.data.source.BookOrderSource;
import com.meizu.media.ebook.data.source.OrderRecordRepository;
import com.meizu.media.ebook.entity.EpubCategory;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.event.NetworkEvent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.service.IEBookService;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBRecyclerView;
import com.meizu.media.ebook.widget.ScrollingLinearLayoutManager;
import com.meizu.media.ebook.widget.fastscroller.VerticalRecyclerViewFastScroller;

import flyme.support.v7.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.inject.Inject;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.txt.TxtChapter;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;

public class ChapterActivity extends Activity implements BookReadingController{

    /**
     * When this extra is true the list runs in follow mode: it goes fullscreen, takes colors and
     * brightness from the running FBReaderApp, binds the e-book service, scrolls to the current
     * chapter and may show the download button. When it is false all of these are skipped and a
     * white theme is used.
     */
    public static final String ARGUMENT_FOLLOW_NIGHTMODE = "ChapterActivity.Follow";
    /**
     * Request code for DownloadActivity; a RESULT_OK with this code makes onActivityResult queue
     * the selected chapters and reload the list.
     */
    public static final int REQUEST_CODE_DOWNLOAD = 1101;
    /**
     * Request code for the account screen launched by the authentication listener; a RESULT_OK
     * with it restarts startAuthentication.
     */
    public static final int REQUEST_CODE_FLYME = 1;

    private View topView;

    /**
     * Read from the intent, with -1 as the default when the extra is absent.
     */
    private long bookId;//书籍ID
    private int bookType;//书籍类型
    private boolean online;
    private String cpBookId;
    private boolean followNightMode;
    private String bookPath;
    private String bookName;

    private List<TOCTree> tocTrees;//本地Epub
    private List<EPubLinkChapter> linkChapters;
    private List<TxtChapter> txtChapters;//本地Txt
    /**
     * Flat rows for the online list. Each volume change inserts a header entry (volumeName set,
     * chapter null) before the chapter entries (chapter set, volumeName null); buildChapterList
     * builds the rows.
     */
    private List<ChapterWithVolume> volumeChapters;

    /**
     * Catalog for online books, filled on an io thread in loadChapters and read on the main thread
     * once the load reports back.
     */
    private List<BookContentManager.Chapter> chapters;

    /**
     * -1 means there is no current chapter. For online lists the value is matched against
     * Chapter.getIndex(); for the local, txt and offline link lists it is matched against the
     * adapter position.
     */
    public int mCurrentReadChapterIdx;//当前阅读章节index
    public String mCurrentReadChapterName ;//当前阅读章节名
    private ServerApi.BookDetail.Value bookDetail;

    /**
     * Row in volumeChapters near the current chapter: the chapter index plus one for each volume
     * header that begins before it. buildChapterList has a traced example.
     */
    private int scrollIndex;

    private EBRecyclerView chapterList;
    private Adapter adapter;
    private ImageButton downloadButton;

    private LayoutInflater inflater;
    private View dividerView;
    private TextView emptyView;
    private LinearLayout emptyViewContainer;
    private VerticalRecyclerViewFastScroller fastScroller;

    private Intent intent;
    private ContextParam contextParam;

    private Context context;

    private ColorProfile colorProfile;
    private FBReaderApp fbReaderApp;
    /**
     * Action held while Flyme authentication runs; it runs after a successful service call and is
     * cleared afterwards, and onError also clears it.
     */
    private Runnable pendingAction;
    private MzAuthenticator authenticator;
    private IEBookService eBookService;
    private SafeHandler handler;

    /**
     * backgroundColor, textColor and highLightColor hold resource ids passed to getResources(),
     * and under the RETRO theme backgroundColor is read as a drawable id. The float fields are
     * view alphas from 0 to 1.
     */
    private int backgroundColor;
    private int textColor;
    private float regularChapterTextAlpha;
    private float chapterTextAlpha;
    private float secondlyTextAlpha;
    private int highLightColor;
    private int chapterLockDrawable;
    private float iconAlpha;
    private int fastScrollerDrawable;
    private float dimTextAlpha;

    private RelativeLayout titleContainer;
    private TextView titleView;

    @Inject
    BookReadingManager readingManager;
    @Inject
    BookContentManager contentManager;
    @Inject
    ChineseAllDownloadManager downloadManager;
    @Inject
    AuthorityManager authorityManager;
    @Inject
    BookReadingControllerHelper readingControllerHelper;

    private MainThreadStickyEventListener<NetworkEvent> networkListener;
    /**
     * Stays UNKNOWN until the sticky network event arrives after onStart; isNetworkAvailable
     * treats UNKNOWN the same as NONE.
     */
    protected NetworkManager.NetworkType mNetworkType = NetworkManager.NetworkType.UNKNOWN;
    /**
     * Order matters here: window setup and injection come first, colors are applied before
     * initViews reads them, and initViews allocates the per-type lists before loadChapters fills
     * them. The network listener is created here but only starts listening in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();
        followNightMode = intent.getBooleanExtra(ARGUMENT_FOLLOW_NIGHTMODE, false);
        // fbReaderApp is assigned only in follow mode, so a later null fbReaderApp means follow
        // mode is off or no reader instance exists.
        if(followNightMode){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fbReaderApp = FBReaderApp.Instance();
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        View contentView = View.inflate(this,R.layout.activity_chapter, null);
        // If the layout or its top_view cannot be found, onCreate stops before setContentView and
        // leaves every field below unset.
        if (contentView == null) return;
        topView = contentView.findViewById(R.id.top_view);
        if (topView == null) return;
        setContentView(contentView);

        // Fills the @Inject managers. loadChapters and the click handlers use contentManager,
        // authorityManager and readingManager, so this call must come before them.
        InjectUtils.injects(this, this);

        // Sets a transparent background and dims the window behind to half, so the list sits over
        // the reader.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);

        }
        // top_view is the area outside the list; tapping it closes the activity through finish and
        // its close animation.
        topView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChapterActivity.this.finish();
            }
        });
        context = this;
        bookId = intent.getLongExtra("open_category_bookid", -1);
        bookType = intent.getIntExtra("open_category_booktype",-1);
        online = intent.getBooleanExtra("open_category_online",false);
        cpBookId = intent.getStringExtra("open_category_cp_bookid");
        bookPath = intent.getStringExtra("open_category_bookpath");
        mCurrentReadChapterIdx  = intent.getIntExtra("open_category_chapterid", -1);
        mCurrentReadChapterName = intent.getStringExtra("open_category_chaptername");
        bookName = intent.getStringExtra("bookname");
        // A ContextParam supplied by the caller wins; otherwise one is built as a CATEGORY entry
        // for this book id.
        if(intent.getParcelableExtra("argument_context_param") != null){
            contextParam = intent.getParcelableExtra("argument_context_param");
        }else{
            contextParam = new ContextParam(ContextParam.EntryType.CATEGORY,bookId);
        }
        inflater = LayoutInflater.from(this);

        initColorProfile();
        initViews();

        // orientation 1 = vertical
        chapterList.setLayoutManager(new ScrollingLinearLayoutManager(this,
                1, false, 1000));
        // The fast scroller follows the list through its scroll listener. refreshList and
        // updateDownloadButton later enable it only for lists longer than 40 rows.
        fastScroller.setRecyclerView(chapterList);
        chapterList.addOnScrollListener(fastScroller.getOnScrollListener());
        adapter = new Adapter();
        chapterList.setAdapter(adapter);
        loadChapters();

        networkListener = new MainThreadStickyEventListener<NetworkEvent>(){
            @Override
            public void onEventMainThread(NetworkEvent eBookEvent) {
                onNetworkChanged(eBookEvent.getNetworkType());
            }
        };
        handler = new SafeHandler(this);
        authenticator = new MzAuthenticator(getApplicationContext(), "basic");
        // Reader brightness is stored on a 0 to 255 scale and scaled to the 0 to 1 window value;
        // for example, 128 becomes about 0.50. A stored value of 0 or less, including the -1
        // default, leaves the system brightness unchanged.
        if(followNightMode && fbReaderApp != null) {
            if(fbReaderApp.isChangeReadingBrightness()) {
                int brightness = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", MODE_PRIVATE).getInt("screen_brightness", -1);
                if (brightness > 0) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
                    getWindow().setAttributes(lp);
                }
            }
            // The service is bound only in follow mode. Without it authenticateInBackground
            // returns false, so a pending action never runs.
            eBookService = EBookUtils.bindEBookService(this);
        }
    }

    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a finished
     * activity alive. Message 1, posted by queueChapterDownload when a toast was requested, shows
     * the download-started toast; other codes only reach the base handler.
     */
    static class SafeHandler extends Handler {
        WeakReference<ChapterActivity> activityRef;
        SafeHandler(ChapterActivity chapterActivity){
            activityRef = new WeakReference<ChapterActivity>(chapterActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ChapterActivity chapterActivity = activityRef.get();
                    if(chapterActivity != null){
                        CompleteToast.makeText(chapterActivity.getApplicationContext(), chapterActivity.getString(R.string.download_started),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
    /**
     * Network events are received only between onStart and onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        networkListener.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(networkListener != null) networkListener.stopListening();
    }

    /**
     * Unbinds only in follow mode, matching the bind done in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(followNightMode) {
            EBookUtils.unbindEBookService(this);
            eBookService = null;
        }
    }

    /**
     * Every close, including the outside tap and chapter jumps, plays the close-from-top animation
     * instead of the default.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_close_from_top);
    }

    protected void onNetworkChanged(NetworkManager.NetworkType type) {
        mNetworkType = type;
    }

    /**
     * Outside follow mode, or when there is no reader instance, the built-in day colors are used.
     * Otherwise the reader's current ColorProfile is used, and initViews also reads it.
     */
    private void initColorProfile() {
        if (!followNightMode || fbReaderApp == null) {
            applyColorProfile(null);
            return;
        }
        colorProfile = fbReaderApp.getColorProfile();
        applyColorProfile(colorProfile);
    }

    /**
     * Looks up a profile by the name the reader currently holds; it is used only to theme the
     * download prompt in queueChapterDownload.
     */
    private ColorProfile loadColorProfile(){
        return ColorProfile.getColorProfile(fbReaderApp.getColorProfileName());
    }
    /**
     * Copies a profile into the color fields, or the day defaults when the profile is null. Both
     * regularChapterTextAlpha and chapterTextAlpha come from mRegularChapterTextAlpha, and
     * dimTextAlpha reuses mSecondlyTextAlpha. The defaults give 1.0 for normal text, 0.6 for
     * secondary text and icons, and 0.4 for the empty message.
     */
    private void applyColorProfile(ColorProfile colorProfile){
        if (colorProfile != null) {
            backgroundColor = colorProfile.mCDBackgroundColor;
            textColor = colorProfile.mPrimaryTextColor;
            regularChapterTextAlpha = colorProfile.mRegularChapterTextAlpha;
            chapterTextAlpha = colorProfile.mRegularChapterTextAlpha;
            secondlyTextAlpha = colorProfile.mSecondlyTextAlpha;
            highLightColor = colorProfile.mHighLightColor;
            chapterLockDrawable = colorProfile.mChapterLockDrawable;
            iconAlpha = colorProfile.mIconAlpha;
            fastScrollerDrawable = colorProfile.mFastScrollerDrawable;
            dimTextAlpha = colorProfile.mSecondlyTextAlpha;
        }else {
            backgroundColor = R.color.white;
            textColor = R.color.black;
            regularChapterTextAlpha = 1f;
            chapterTextAlpha = 1f;
            secondlyTextAlpha = 0.6f;
            highLightColor = R.color.reading_highlight_color_default;
            chapterLockDrawable = R.drawable.ic_lock_day;
            iconAlpha = 0.6f;
            fastScrollerDrawable = R.drawable.ic_fastscroller;
            dimTextAlpha = 0.4f;
        }
    }

    /**
     * One row of the online list: a header when volumeName is non-null, otherwise a chapter.
     * buildChapterList never sets both fields.
     */
    class ChapterWithVolume {
        public BookContentManager.Chapter chapter;
        public String volumeName;
        public ChapterWithVolume(String volume, BookContentManager.Chapter chapter){
            this.chapter = chapter;
            this.volumeName = volume;
        }
    }

    /**
     * Appends to volumeChapters, which loadChapters clears first. A header is added each time a
     * non-null volume differs from the last one seen. scrollIndex starts at the current index and
     * gains one for each header whose first chapter index is below it. Take volume A holding
     * indices 0 and 1 and volume B holding 2 and 3: with current index 3, the rows are A,0,1,B,2,3
     * and scrollIndex ends at 5, the row of chapter 3. With current index 2 it ends at 3, which is
     * B's header.
     */
    private void buildChapterList(){
        String currentVolume = "";
        scrollIndex = mCurrentReadChapterIdx;

        for (BookContentManager.Chapter chapter : chapters) {

            if (chapter.getVolumn() != null && !chapter.getVolumn().equals(currentVolume)) {
                currentVolume = chapter.getVolumn();
                if (chapter.getIndex() < mCurrentReadChapterIdx){
                    scrollIndex++;
                }
                volumeChapters.add(new ChapterWithVolume(currentVolume, null));
            }

            volumeChapters.add(new ChapterWithVolume(null, chapter));
        }
    }
    /**
     * Local EPUB and txt rows share epub_chapter_item, which has one title view. Link rows and
     * online rows share chapter_item, which has volume, title and lock views.
     */
    private TxtChapterViewHolder createTxtViewHolder(ViewGroup parent){
        View view = inflater.inflate(R.layout.epub_chapter_item, parent, false);
        return new TxtChapterViewHolder(view);
    }

    /**
     * Returns a resource id: the profile's background in follow mode, plain white otherwise.
     */
    private int getBackgroundColorRes(){
        return followNightMode ? backgroundColor : android.R.color.white;
    }

    private LocalChapterViewHolder createLocalViewHolder(ViewGroup parent){
        View view = inflater.inflate(R.layout.epub_chapter_item, parent, false);
        return new LocalChapterViewHolder(view);
    }
    private LinkChapterViewHolder createLinkViewHolder(ViewGroup parent){
        View view = inflater.inflate(R.layout.chapter_item, parent, false);
        return new LinkChapterViewHolder(view);
    }
    private ChapterViewHolder createChapterViewHolder(ViewGroup parent){
        View view = inflater.inflate(R.layout.chapter_item, parent, false);
        return new ChapterViewHolder(view);
    }

    /**
     * Fills the list that matches bookType. The test A || B && online groups as A || (B &&
     * online), so the online catalog path covers every ChineseAll book but only online Dang EPub.
     * Only the first branch loads off the main thread; the other branches call refreshList
     * directly.
     */
    private void loadChapters() {
        if (bookType == StartBookIntent.BookTypeChineseAll || bookType == StartBookIntent.BookTypeDangEPub && online){

            // Existing lists are reused, so a reload after a download result starts from empty
            // lists instead of appending a second copy.
            if(volumeChapters != null){
                volumeChapters.clear();
            }else{
                volumeChapters = new ArrayList<ChapterWithVolume>();
            }

            if (chapters != null){
                chapters.clear();
            }else{
                chapters = new ArrayList<BookContentManager.Chapter>();
            }

            Observable
                    .create(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Boolean> e) throws Exception {
                            // The book detail is taken from the cache first, and from the store
                            // only on a cache miss. It is kept in bookDetail for the download
                            // button, row colors and click handling.
                            bookDetail =
                                    (ServerApi.BookDetail.Value) contentManager.getCachedContent(BookContentManager.ContentType.BOOK_DETAIL, bookId);
                            if(bookDetail == null){
                                bookDetail =
                                        (ServerApi.BookDetail.Value)contentManager.getStoreContent(BookContentManager.ContentType.BOOK_DETAIL, bookId);
                            }
                            // A null catalog adds nothing, which leaves chapters empty, so
                            // updateDownloadButton shows the empty view.
                            List<BookContentManager.Chapter> chapterLoaded = BookCatalogManager.getInstance().loadChapterList(
                                    bookId, authorityManager.getUid(),bookDetail);
                            if (chapterLoaded != null)
                                chapters.addAll(chapterLoaded);
                            e.onNext(true);
                            e.onComplete();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                            // Runs on the main thread after the io work. chapters was allocated
                            // above, so this branch builds the rows and updates the button. Any
                            // exception thrown during the load reaches the error consumer below
                            // and shows the empty view.
                            if (chapters != null) {
                                buildChapterList();
                                updateDownloadButton();
                            } else {
                                showEmptyView();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                            showEmptyView();
                        }
                    });
        }else if(bookType != StartBookIntent.BookTypeLocal && bookType != StartBookIntent.BookTypeDangEPub){
                if(bookPath != null && !bookPath.isEmpty()){
                    TxtChapterRecode cR =TxtChapterRecode.load(bookPath);
                    if(cR !=null){
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<TxtChapter>>(){}.getType();
                        txtChapters = gson.fromJson(cR.chapters, listType);
                    }
                }

            refreshList();
        }else if(bookType == StartBookIntent.BookTypeLocal){
            FBReaderApp fbreader = FBReaderApp.Instance();
            if(fbreader != null && fbreader.Model != null){
                TOCTree tocTree = fbreader.Model.TOCTree;
                EpubCategory ec = new EpubCategory(tocTree);
                tocTrees.addAll(ec.getItems());
            }

            refreshList();
        }else if(bookType == StartBookIntent.BookTypeDangEPub){
            FBReaderApp fbreader = FBReaderApp.Instance();
            if(fbreader != null && fbreader.Model != null){
                List<EPubLinkChapter>  elc = fbreader.Model.Book.getDangChapters();
                linkChapters  = new ArrayList<>();
                if(elc != null){
                    for(EPubLinkChapter lc : elc){
                        if (!TextUtils.isEmpty(lc.label)) {
                            linkChapters.add(lc);
                        }
                    }
                }
            }

            refreshList();

        }
    }

    /**
     * Decides between the list and the empty view for the three local list types. Local EPUB and
     * link lists need more than 2 entries to be shown, and txt lists need more than 1. The fast
     * scroller is enabled above 40 entries; otherwise the plain scrollbar is used. The list
     * scrolls one row above the current chapter, so current index 10 gives position 9. The
     * download button is always hidden for these types.
     */
    private void refreshList(){
        if(StartBookIntent.BookTypeLocal == bookType){
            if(tocTrees.isEmpty() || tocTrees.size() <= 2){
                showEmptyView();
            }else{
                if(tocTrees.size() > 40){
                    fastScroller.setEnabled(true);
                }else{
                    fastScroller.setEnabled(false);
                    chapterList.setVerticalScrollBarEnabled(true);
                }
                adapter.notifyDataSetChanged();
                chapterList.scrollToPosition(mCurrentReadChapterIdx -1);
            }
        }else if(StartBookIntent.BookTypeDangEPub == bookType && !online){
            if(linkChapters == null || linkChapters.size() <= 2){
                showEmptyView();
            }else{
                if(linkChapters.size() > 40){
                    fastScroller.setEnabled(true);
                }else{
                    fastScroller.setEnabled(false);
                    chapterList.setVerticalScrollBarEnabled(true);
                }
                adapter.notifyDataSetChanged();
                chapterList.scrollToPosition(mCurrentReadChapterIdx -1);
            }

        }else{
            if(txtChapters.isEmpty() || txtChapters.size() <= 1 ){
                showEmptyView();
            }else{

                if(txtChapters.size() > 40){
                    fastScroller.setEnabled(true);
                }else{
                    fastScroller.setEnabled(false);
                    chapterList.setVerticalScrollBarEnabled(true);
                }
                adapter.notifyDataSetChanged();
                chapterList.scrollToPosition(mCurrentReadChapterIdx -1);
            }

        }
        downloadButton.setVisibility(View.GONE);
    }

    /**
     * Hides the list and the scroller and shows the message in the theme text color at
     * dimTextAlpha, which is 0.4 with the day defaults.
     */
    private void showEmptyView(){
        chapterList.setVisibility(View.GONE);
        fastScroller.setVisibility(View.GONE);

        emptyView.setTextColor(getResources().getColor(textColor));
        emptyView.setAlpha(dimTextAlpha);
        emptyViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the online rows, then decides whether the download button is visible. With no rows the
     * empty view replaces the list. Outside follow mode the button is always hidden. In follow
     * mode the list scrolls two rows above scrollIndex, and the button stays visible unless the
     * checks below find nothing left to download or no right to download it.
     */
    private void updateDownloadButton(){
        boolean showDownloadButton = true;
        if(volumeChapters.isEmpty()){
            showEmptyView();
            return;
        }else{
            if(volumeChapters.size() > 40){
                fastScroller.setEnabled(true);
            }else{
                fastScroller.setEnabled(false);
                chapterList.setVerticalScrollBarEnabled(true);
            }
            adapter.notifyDataSetChanged();

            if (followNightMode) {
                chapterList.scrollToPosition(scrollIndex - 2);
                // A non-zero payType in the book detail hides the button without further checks.
                if (bookDetail != null && bookDetail.payType != 0)
                    showDownloadButton = false;
                else {
                    // allPayDownloadable is decided this way: a purchase record with no
                    // owned-chapter list counts as full access. With an owned-chapter list, any
                    // chapter that has a non-empty volume and still needs pay revokes it. Without
                    // a purchase it falls back to isBookFree.
                    boolean allDownload = true;
                    BookOrderRecord record = OrderRecordRepository.getInstance().loadRecordBlock(bookId, authorityManager.getUid());
                    boolean allPayDownloadable = false;
                    if (record != null && record.isPurchased()) {
                        if (record.getOwnChapters() == null || record.getOwnChapters().isEmpty()) {
                            allPayDownloadable = true;
                        } else {
                            allPayDownloadable = true;
                            for (BookContentManager.Chapter checkChapter : chapters) {
                                if (checkChapter.getVolumn() != null && !checkChapter.getVolumn().isEmpty()
                                        && checkChapter.isNeedPay()) {
                                    allPayDownloadable = false;
                                    break;
                                }
                            }
                        }
                    } else {
                        allPayDownloadable = readingManager.isBookFree(bookId);
                    }

                    // allDownload stays true only if every chapter with a non-empty volume is
                    // downloaded. Otherwise it is set true when the download manager already has
                    // at least as many pending chapters for this book as are missing. Only the
                    // counts are compared, so 5 missing and 5 pending counts as done.
                    if (allPayDownloadable) {
                        List<BookContentManager.Chapter> waitDownloadChapters = new ArrayList<BookContentManager.Chapter>();
                        for (BookContentManager.Chapter checkChapter : chapters) {
                            if (checkChapter.getVolumn() != null && !checkChapter.getVolumn().isEmpty()
                                    && !checkChapter.isDownloaded()) {
                                waitDownloadChapters.add(checkChapter);
                                allDownload = false;
                            }
                        }

                        if (!allDownload) {
                            LinkedHashMap<Long, BookContentManager.Chapter> pendingChapters = downloadManager
                                    .getPendingChapter(bookId);

                            if (pendingChapters != null && waitDownloadChapters.size() <= pendingChapters.size()) {
                                allDownload = true;
                            }
                        }
                    }

                    // For a book with status 0, the button is hidden when there is no purchase,
                    // and also when a purchased book is fully downloadable and downloaded. For any
                    // other status it is hidden only when both of those flags hold.
                    if (bookDetail != null && bookDetail.status == 0) {
                        if (record == null || !record.isPurchased()) {
                            showDownloadButton = false;
                        } else {
                            if (allDownload && allPayDownloadable) {
                                showDownloadButton = false;
                            }
                        }
                    } else if (allDownload && allPayDownloadable) {
                        showDownloadButton = false;
                    }
                }
            } else {
                showDownloadButton = false;
            }
            if (showDownloadButton)
                downloadButton.setVisibility(View.VISIBLE);
            else
                downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the views and colors them. Under the RETRO theme backgroundColor is applied as a
     * drawable, otherwise as a color; outside follow mode fixed white and black are used. It also
     * allocates the list that loadChapters expects: chapters and volumeChapters for ChineseAll,
     * tocTrees for Local, and txtChapters for every other type. Link chapters and the online Dang
     * EPub lists are created in loadChapters.
     */
    private void initViews(){
        chapterList = (EBRecyclerView) findViewById(R.id.chapter_list_content);

        emptyView = (TextView) findViewById(R.id.chapter_emptyview);
        emptyViewContainer = (LinearLayout) findViewById(R.id.chapter_empty_view_container);
        fastScroller = (VerticalRecyclerViewFastScroller) findViewById(R.id.fast_scroller);
        dividerView = findViewById(R.id.chapter_divider_view);
        downloadButton = (ImageButton)findViewById(R.id.chapter_list_download);
        titleContainer = (RelativeLayout)findViewById(R.id.chapter_list_title_container);
        titleView = (TextView)findViewById(R.id.chapter_list_title);

        if (followNightMode && colorProfile != null) {
            if (colorProfile.getThemeType() == ColorProfile.ThemeType.RETRO) {
                chapterList.setBackground(getResources().getDrawable(backgroundColor));
                titleContainer.setBackground(getResources().getDrawable(backgroundColor));
                emptyViewContainer.setBackground(getResources().getDrawable(backgroundColor));
            } else {
                chapterList.setBackgroundColor(getResources().getColor(backgroundColor));
                titleContainer.setBackgroundColor(getResources().getColor(backgroundColor));
                emptyViewContainer.setBackgroundColor(getResources().getColor(backgroundColor));
            }
            downloadButton.setImageResource(colorProfile.mDownloadButtonDrawable);
            downloadButton.setAlpha(colorProfile.mIconAlpha);
            dividerView.setBackgroundColor(getResources().getColor(colorProfile.mContentDividerColor));
            titleView.setTextColor(getResources().getColor(textColor));
            titleView.setAlpha(regularChapterTextAlpha);
        } else {
            chapterList.setBackgroundColor(getResources().getColor(R.color.white));
            titleView.setTextColor(getResources().getColor(R.color.black));
            titleContainer.setBackgroundColor(getResources().getColor(R.color.white));
            emptyViewContainer.setBackgroundColor(getResources().getColor(R.color.white));
            dividerView.setBackgroundColor(getResources().getColor(R.color.text_color_black_10));
        }
        // applyColorProfile always sets fastScrollerDrawable, either from the profile or from the
        // day default.
        fastScroller.setHandleBackground(getResources().getDrawable(fastScrollerDrawable));

        if(StartBookIntent.BookTypeChineseAll == bookType){
            chapters = new ArrayList<>();
            volumeChapters = new ArrayList<ChapterWithVolume>();
        }else if(StartBookIntent.BookTypeLocal == bookType){
            tocTrees = new ArrayList<>();
        }else{
            txtChapters = new ArrayList<>();
        }

        // The download button works only in follow mode with a known, connected network. Every
        // other case, including an online device outside follow mode, shows the network dialog.
        // The successful path authenticates, then opens DownloadActivity for this book and waits
        // for REQUEST_CODE_DOWNLOAD.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isNetworkAvailable() && followNightMode){
                    requestAutheticatedAction(new Runnable() {
                        @Override
                        public void run() {
                            final Intent downloadIntent = new Intent();
                            downloadIntent.putExtra("open_category_bookid", bookId);
                            downloadIntent.putExtra("bookname", bookName);
                            downloadIntent.putExtra(DownloadActivity.ARGUMENT_FOLLOW_NIGHTMODE, true);
                            if (contextParam != null)
                                downloadIntent.putExtra("argument_context_param", contextParam);
                            downloadIntent.setClass(context,DownloadActivity.class);
                            startActivityForResult(downloadIntent, REQUEST_CODE_DOWNLOAD);
                            StatsUtils.enterChaptersPurchase(3);
                        }
                    });
                }else{
                    networkNotAvailable();
                }

            }
        });
    }

    /**
     * A logged-in user with no network is sent to the account center, and the action is dropped.
     * Otherwise the action runs at once if Flyme authentication already holds, or waits in
     * pendingAction while authentication runs.
     */
    public void requestAutheticatedAction(Runnable action) {
        if(authorityManager.isLogin() && mNetworkType == NetworkManager.NetworkType.NONE){
            EBookUtils.startAccountCenterActivity(this);
            return;
        }
        if (authorityManager.isFlymeAuthenticated()) {
            action.run();
        } else {
            pendingAction = action;
            authenticate();
        }
    }

    public void authenticate(){
        startAuthentication();
    }

    /**
     * Asks MzAuthenticator for a token. If the authenticator hands back an intent, the account
     * screen starts with REQUEST_CODE_FLYME, and a successful result calls this method again. A
     * token is passed to the e-book service in a background AsyncTask behind a cancelable loading
     * dialog. onError drops the pending action and shows a failure toast.
     */
    private void startAuthentication(){

        MzAuthListener listener = new MzAuthListener(){
            public void onHandleIntent(Intent intent){
                ChapterActivity.this.startActivityForResult(intent, REQUEST_CODE_FLYME);
            }

            public void onSuccess(final String authToken){
                (new AsyncTask<Void, Void, Boolean>() {
                    private LoadingDialog loadingDialog;

                    // Cancelling the dialog cancels the task, and AsyncTask then skips
                    // onPostExecute, so onAuthenticated does not run.
                    protected void onPreExecute() {
                        loadingDialog = LoadingDialog.show(context,
                                ChapterActivity.this.getString(R.string.authenticating),
                                null, true, new DialogInterface.OnCancelListener(){
                                    public void onCancel(DialogInterface dialog){
                                        cancel(true);
                                    }
                                }
                        );
                    }

                    // Returns true only if the bound service accepted the token without a
                    // RemoteException; with no bound service it returns false.
                    protected Boolean authenticateInBackground(Void... params) {
                        if (eBookService != null) {
                            try {
                                eBookService.authenticate(authToken);
                                return true;
                            } catch (RemoteException e) {
                                Log.d("RemoteException", "authenticate error: " + e);
                            }
                        }
                        return false;
                    }


                    protected Boolean doInBackground(Void... params) {
                        return authenticateInBackground(params);
                    }

                    // Runs the saved action only if the service call succeeded and the authority
                    // manager now reports Flyme authentication. pendingAction is cleared either
                    // way, so it cannot run twice.
                    protected void onAuthenticated(Boolean result) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (result && pendingAction != null && authorityManager.isFlymeAuthenticated()) {
                            pendingAction.run();
                        }
                        pendingAction = null;
                    }

                    protected void onPostExecute(Boolean result) {
                        onAuthenticated(result);
                    }
                }).execute(new Void[0]);
            }
            public void onError(String msg){
                pendingAction = null;
                Toast.makeText(context, ChapterActivity.this.getString(R.string.authentication_failure), Toast.LENGTH_SHORT).show();
            }
        };

        authenticator.getAuthToken(false,listener);
    }

    /**
     * On a download result, the SELECT extra holds the chosen chapter ids and show_download_toast
     * asks for a toast. The book is added to the shelf when this user has no shelf record for it,
     * the chapters are queued, and the list is reloaded so the download state refreshes. An absent
     * or empty selection gives an empty list, which queueChapterDownload treats as a request for
     * all free chapters.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        long[] selectIds= null;
        boolean needToast = false;
        if (requestCode == REQUEST_CODE_DOWNLOAD && resultCode == RESULT_OK ) {
            if(data != null){
                selectIds = data.getLongArrayExtra("SELECT");
            }
            if(data != null){
                needToast = data.getBooleanExtra("show_download_toast", false);
            }
            List<Long> selectChapterList = new ArrayList<Long>();
            if(null != selectIds){
                for(int i = 0; i < selectIds.length;i++){
                    selectChapterList.add(selectIds[i]);
                }
            }
            final List<Long> chapterList = new ArrayList<Long>(selectChapterList);

            if(BookshelfRecord.loadUserMZBook(bookId, authorityManager.getUid()) == null && readingManager != null) {
                readingManager.saveToBookshelf(bookId, contextParam,false);
                readingManager.finishAddShelfTask(ChapterActivity.this);
            }

            if (contentManager != null) {
                queueChapterDownload(bookId, chapterList, needToast);
            }

            loadChapters();

        }else if(requestCode == REQUEST_CODE_FLYME && resultCode == RESULT_OK){
            startAuthentication();
        }
    }

    /**
     * The chapters parameter is the list of selected chapter ids and shadows the chapters field.
     * The catalog is reloaded and matched against the ids. The result goes to downloadManager with
     * a runnable that posts the toast message and calls downloadIfReadable. Errors and completion
     * are ignored, so a failed catalog load queues nothing.
     */
    private void queueChapterDownload(final long bookId, final List chapters,
                                      final boolean showToast) {
        BookCatalogManager.getInstance()
                .loadChapterListAsync(bookId, authorityManager.getUid(), bookDetail)
                .subscribe(new Observer<List<BookContentManager.Chapter>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull List<BookContentManager.Chapter> chapterList) {
                        onChaptersLoaded(chapterList);
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    public void onChaptersLoaded(@NonNull List<BookContentManager.Chapter> chapterList) {
                        final List<BookContentManager.Chapter> selectDownloadChapterList = new ArrayList<BookContentManager.Chapter>();

                        // With no ids, every chapter that is free or does not need pay is chosen.
                        // Otherwise only chapters whose id appears in the list are kept, in
                        // catalog order.
                        if (chapters == null || chapters.isEmpty()) {
                            for (BookContentManager.Chapter checkChapter : chapterList) {
                                if (checkChapter.isFree() || !checkChapter.isNeedPay()) { // 免费章节
                                    selectDownloadChapterList.add(checkChapter);
                                }
                            }
                        } else {
                            for (BookContentManager.Chapter checkChapter : chapterList) {
                                if (chapters.contains(checkChapter.getId()))
                                    selectDownloadChapterList.add(checkChapter);
                            }
                        }
                        Runnable download = new Runnable() {
                            @Override
                            public void run() {
                                if (showToast)
                                    handler.sendEmptyMessage(1);
                                ChapterActivity.this.downloadIfReadable(bookId,
                                        selectDownloadChapterList);
                            }
                        };
                        // Sums the chosen chapters' word counts and passes twice the sum; chapters
                        // of 3000 and 2000 words give 10000.
                        long wordCount = 0;
                        for(BookContentManager.Chapter chapter:selectDownloadChapterList){
                            wordCount += chapter.getWordCount();
                        }
                        // Passes the runnable, that size figure, the reader's color profile and
                        // the current network type; the runnable is not run here.
                        downloadManager.downloadBook(
                                ChapterActivity.this,
                                download,
                                null,
                                wordCount*2,
                                loadColorProfile(),
                                mNetworkType);

                    }
                });
    }

    /**
     * Downloads only if an order record loads and readingManager says the book can be read with
     * that record. Nothing happens when no record is available. The download is reported with the
     * context param and uses the book detail's cp_id.
     */
    private void downloadIfReadable(final long bookId,
                                    final List<BookContentManager.Chapter> downloadChapters) {
        OrderRecordRepository.getInstance().loadRecord(bookId, authorityManager.getUid(),
                new BookOrderSource.GetRecordCallback() {


                    @Override
                    public void onDataNotAvailable() {

                    }

                    @Override
                    public void onRecordLoaded(BookOrderRecord record) {
                        if (readingManager.isBookOkToRead(bookDetail, record)) { // 可以预下载
                            EBookUtils.reportDownloadEvent(bookDetail, contextParam);
                            downloadManager.downloadBook(bookId,
                                    downloadChapters, 0,
                                    bookDetail.cp_id, true);

                        }
                    }
                });
    }
    /**
     * Shows a two-button dialog whose positive button opens system settings in a new task. The
     * dialog uses the reader's profile in follow mode when a reader exists, and a day profile
     * otherwise.
     */
    public void networkNotAvailable(){

        EBookUtils.showDoubleButtonAlertDialog(this, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }, null,
                getString(R.string.network_not_available_tip), null,
                R.string.setup_network_connect, R.string.cancel,
                fbReaderApp != null && followNightMode ? fbReaderApp.getColorProfile() :
                        new ColorProfile(ColorProfile.ThemeType.DAY), false);
    }

    /**
     * Both NONE and UNKNOWN count as unavailable, so this returns false until the first network
     * event arrives.
     */
    public boolean isNetworkAvailable(){
        return (mNetworkType != NetworkManager.NetworkType.NONE &&
                mNetworkType != NetworkManager.NetworkType.UNKNOWN);
    }

    /**
     * Bookmark jumps are not handled by this list.
     */
    @Override
    public void startBookReadingActivity(Bookmark bookmark) {
    }

    @Override
    public void startBookReadingActivity(BookContentManager.Chapter chapter, ContextParam contextParam) {
        readingControllerHelper.startBookReadingActivity(this, chapter, contextParam);
    }

    @Override
    public void startBookReadingActivity(TOCTree.Reference reference) {
        readingControllerHelper.startBookReadingActivity(this, reference);
    }

    @Override
    public void startBookReadingActivity(TxtChapter txtChapter) {
        readingControllerHelper.startBookReadingActivity(this, txtChapter);
    }

    /**
     * MZBook shelf records and local shelf records both go to the same local helper call.
     */
    @Override
    public void startBookReadingActivityMZBook(BookshelfRecord bookshelfRecord) {
        readingControllerHelper.startBookReadingActivityLocal(this, bookshelfRecord);
    }

    @Override
    public void startBookReadingActivityLocal(BookshelfRecord bookshelfRecord) {
        readingControllerHelper.startBookReadingActivityLocal(this, bookshelfRecord);
    }

    @Override
    public void startBookReadingActivity(long bookId, @Nullable Long chapterId, boolean isReading, ContextParam contextParam) {
        readingControllerHelper.startBookReadingActivity(this, bookId, chapterId, isReading, contextParam, authorityManager.getUid());
    }

    /**
     * Each holder type receives its list's element as an Object, or null for a position past the
     * end of the list, and casts it itself.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView){
            super(itemView);
        }

        public abstract void bindItem(Object chapter,boolean isReading);
    }
    /**
     * Row for online catalogs. ButterKnife.inject binds its views, and its click goes to
     * chapterClickListener. That listener is a field initialised when the activity is constructed,
     * so it is already set when holders are created.
     */
    class ChapterViewHolder extends BaseViewHolder{
        @InjectView(R.id.chapter_volume_view)
        TextView mVolumeView;
        @InjectView(R.id.chapter_title)
        TextView mChapterTitle;
        @InjectView(R.id.chapter_free_icon)
        ImageView mFreeIcon;

        View rowView;
        public ChapterViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            rowView.setOnClickListener(chapterClickListener);
            ButterKnife.inject(this, itemView);
        }

        /**
         * Volume headers show only the volume name. Chapter rows pick text color, alpha and the
         * lock icon from three cases. Dimmed rows use secondlyTextAlpha times chapterTextAlpha,
         * which is 0.6 times 1.0 with the day defaults. A null item leaves the views and the tag
         * as they were.
         */
        public void bindItem(Object object,boolean isReading){
            if (colorProfile != null && colorProfile.getThemeType() == ColorProfile.ThemeType.RETRO) {
                rowView.setBackground(getResources().getDrawable(getBackgroundColorRes()));
            } else {
                rowView.setBackgroundColor(getResources().getColor(getBackgroundColorRes()));
            }

            ChapterWithVolume chapterWithVolume = (ChapterWithVolume) object;
            if (chapterWithVolume != null) {
                // In follow mode every row counts as paid; otherwise a book detail that could not
                // be loaded counts as status 0.
                boolean isPaid = followNightMode || (bookDetail != null && bookDetail.status != 0) || readingManager.isBookPaid(bookId);
                // Headers use full chapterTextAlpha for a paid book and secondlyTextAlpha
                // otherwise; in follow mode isPaid is always true.
                if(chapterWithVolume.volumeName != null){
                    mChapterTitle.setVisibility(View.GONE);
                    mFreeIcon.setVisibility(View.GONE);
                    mVolumeView.setVisibility(View.VISIBLE);
                    mVolumeView.setText(chapterWithVolume.volumeName);
                    if (isPaid) {
                        mVolumeView.setTextColor(getResources().getColor(textColor));
                        mVolumeView.setAlpha(chapterTextAlpha);
                    } else {
                        mVolumeView.setTextColor(getResources().getColor(textColor));
                        mVolumeView.setAlpha(secondlyTextAlpha);
                    }
                }else{
                    mChapterTitle.setVisibility(View.VISIBLE);
                    mFreeIcon.setVisibility(View.VISIBLE);
                    mVolumeView.setVisibility(View.GONE);
                    BookContentManager.Chapter chapter = chapterWithVolume.chapter;
                    if (chapter != null) {
                        mChapterTitle.setText(chapter.getName());
                        // The current chapter is highlighted only in follow mode; outside it the
                        // current row falls through to the normal cases.
                        if (isReading && followNightMode) {
                            mChapterTitle.setAlpha(chapterTextAlpha);
                            mChapterTitle.setTextColor(getResources()
                                    .getColor(highLightColor));
                            if (chapter.isNeedPay()) {
                                mFreeIcon.setVisibility(View.VISIBLE);
                                mFreeIcon.setImageResource(chapterLockDrawable);
                                mFreeIcon.setAlpha(iconAlpha);
                            } else {
                                mFreeIcon.setVisibility(View.GONE);
                            }
                        } else {
                            mChapterTitle.setTextColor(getResources().getColor(textColor));
                            // In follow mode, chapters that need pay are dimmed and show the lock,
                            // free chapters not yet downloaded are dimmed without it, and
                            // downloaded ones are shown at full alpha.
                            if (followNightMode) {
                                if (chapter.isNeedPay()) {
                                    mChapterTitle.setAlpha(secondlyTextAlpha
                                            * chapterTextAlpha);
                                    mFreeIcon.setVisibility(View.VISIBLE);
                                    mFreeIcon.setImageResource(chapterLockDrawable);
                                    mFreeIcon.setAlpha(iconAlpha);
                                } else {
                                    if (!chapter.isDownloaded()) {
                                        mChapterTitle.setAlpha(secondlyTextAlpha
                                                * chapterTextAlpha);
                                        mFreeIcon.setVisibility(View.GONE);
                                    } else {
                                        mChapterTitle.setAlpha(chapterTextAlpha);
                                        mFreeIcon.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // Outside follow mode, every chapter of an unpaid book is dimmed.
                                // For a paid book, chapters that need pay are dimmed and show the
                                // icon, but no image is set for it here.
                                if (!isPaid) {
                                    mChapterTitle.setAlpha(secondlyTextAlpha
                                            * chapterTextAlpha);
                                    mFreeIcon.setVisibility(View.GONE);
                                } else {
                                    if (chapter.isNeedPay()) {
                                        mChapterTitle.setAlpha(secondlyTextAlpha
                                                * chapterTextAlpha);
                                        mFreeIcon.setVisibility(View.VISIBLE);
                                        mFreeIcon.setAlpha(iconAlpha);
                                    } else {
                                        mChapterTitle.setAlpha(chapterTextAlpha);
                                        mFreeIcon.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
                // The tag is the ChapterWithVolume that chapterClickListener reads. Header rows
                // carry one too, with a null chapter.
                rowView.setTag(chapterWithVolume);
            }
        }

    }
    /**
     * Row for offline Dang EPub link chapters on the same chapter_item layout; it has no volume
     * headers and no download state.
     */
    class LinkChapterViewHolder extends BaseViewHolder{
        @InjectView(R.id.chapter_volume_view)
        TextView mVolumeView;
        @InjectView(R.id.chapter_title)
        TextView mChapterTitle;
        @InjectView(R.id.chapter_free_icon)
        ImageView mFreeIcon;
        View rowView;

        public LinkChapterViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            rowView.setOnClickListener(chapterClickListener);
            ButterKnife.inject(this, itemView);
        }

        /**
         * Uses the same cases as ChapterViewHolder, keyed on needPay. In follow mode every free
         * link chapter is shown at full alpha.
         */
        public void bindItem(Object object,boolean isReading){
            if (colorProfile != null && colorProfile.getThemeType() == ColorProfile.ThemeType.RETRO) {
                rowView.setBackground(getResources().getDrawable(getBackgroundColorRes()));
            } else {
                rowView.setBackgroundColor(getResources().getColor(getBackgroundColorRes()));
            }

            EPubLinkChapter epubLinkChapter = (EPubLinkChapter) object;
            if (epubLinkChapter != null) {
                boolean isPaid = followNightMode || (bookDetail != null && bookDetail.status != 0) || readingManager.isBookPaid(bookId);
                    mChapterTitle.setVisibility(View.VISIBLE);
                    mFreeIcon.setVisibility(View.VISIBLE);
                    mVolumeView.setVisibility(View.GONE);
                    if (epubLinkChapter != null) {
                        mChapterTitle.setText(epubLinkChapter.label);
                        if (isReading && followNightMode) {
                            mChapterTitle.setAlpha(chapterTextAlpha);
                            mChapterTitle.setTextColor(getResources()
                                    .getColor(highLightColor));
                            if (epubLinkChapter.needPay) {
                                mFreeIcon.setVisibility(View.VISIBLE);
                                mFreeIcon.setImageResource(chapterLockDrawable);
                                mFreeIcon.setAlpha(iconAlpha);
                            } else {
                                mFreeIcon.setVisibility(View.GONE);
                            }
                        } else {
                            mChapterTitle.setTextColor(getResources().getColor(textColor));
                            if (followNightMode) {
                                if (epubLinkChapter.needPay) {
                                    mChapterTitle.setAlpha(secondlyTextAlpha
                                            * chapterTextAlpha);
                                    mFreeIcon.setVisibility(View.VISIBLE);
                                    mFreeIcon.setImageResource(chapterLockDrawable);
                                    mFreeIcon.setAlpha(iconAlpha);
                                } else {
                                        mChapterTitle.setAlpha(chapterTextAlpha);
                                        mFreeIcon.setVisibility(View.GONE);
                                    }
                            } else {
                                if (!isPaid) {
                                    mChapterTitle.setAlpha(secondlyTextAlpha
                                            * chapterTextAlpha);
                                    mFreeIcon.setVisibility(View.GONE);
                                } else {
                                    if (epubLinkChapter.needPay) {
                                        mChapterTitle.setAlpha(secondlyTextAlpha
                                                * chapterTextAlpha);
                                        mFreeIcon.setVisibility(View.VISIBLE);
                                        mFreeIcon.setAlpha(iconAlpha);
                                    } else {
                                        mChapterTitle.setAlpha(chapterTextAlpha);
                                        mFreeIcon.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }


                // The offline Dang EPub click branch casts this EPubLinkChapter tag back.
                rowView.setTag(epubLinkChapter);
            }
        }
    }

    /**
     * Title-only row. For offline Dang EPub it reads an EPubLinkChapter, otherwise a TOCTree. The
     * current row takes the highlight color, and every row uses chapterTextAlpha. A null item gets
     * empty text and a null tag.
     */
    class LocalChapterViewHolder extends BaseViewHolder{
        @InjectView(R.id.epub_chapter_title)
        TextView mTextView;
        View rowView;

        public LocalChapterViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            rowView.setOnClickListener(chapterClickListener);
            ButterKnife.inject(this, itemView);
        }

        public void bindItem(Object object,boolean isReading){
            if (colorProfile != null && colorProfile.getThemeType() == ColorProfile.ThemeType.RETRO) {
                rowView.setBackground(getResources().getDrawable(getBackgroundColorRes()));
            } else {
                rowView.setBackgroundColor(getResources().getColor(getBackgroundColorRes()));
            }

            if(bookType == StartBookIntent.BookTypeDangEPub && !online){
                EPubLinkChapter chapter = (EPubLinkChapter)object;
                if(chapter != null){
                    mTextView.setText(chapter.label);
                    if (isReading){
                        mTextView.setTextColor(getResources().getColor(highLightColor));
                    }else{
                        mTextView.setTextColor(getResources().getColor(textColor));
                    }
                    mTextView.setAlpha(chapterTextAlpha);
                }else{
                    mTextView.setText("");
                }
                rowView.setTag(chapter);
            }else{
                TOCTree tocTree = (TOCTree)object;
                if(tocTree != null){
                    mTextView.setText(tocTree.getText());
                    if (isReading){
                        mTextView.setTextColor(getResources().getColor(highLightColor));
                    }else{
                        mTextView.setTextColor(getResources().getColor(textColor));
                    }
                    mTextView.setAlpha(chapterTextAlpha);
                }else{
                    mTextView.setText("");
                }
                rowView.setTag(tocTree);
            }

        }
    }

    /**
     * Title-only row for txt chapters, with the same highlight and null handling as the local row.
     * Its tag is the TxtChapter read on click.
     */
    class TxtChapterViewHolder extends BaseViewHolder{
        @InjectView(R.id.epub_chapter_title)
        TextView mTextView;

        View rowView;
        public TxtChapterViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            rowView.setOnClickListener(chapterClickListener);
            ButterKnife.inject(this, itemView);
        }

        public void bindItem(Object object,boolean isReading){
            if (colorProfile != null && colorProfile.getThemeType() == ColorProfile.ThemeType.RETRO) {
                rowView.setBackground(getResources().getDrawable(getBackgroundColorRes()));
            } else {
                rowView.setBackgroundColor(getResources().getColor(getBackgroundColorRes()));
            }


                TxtChapter txtChapter = (TxtChapter)object;
                if(txtChapter != null){
                    mTextView.setText(txtChapter.getTitle());
                    if (isReading){
                        mTextView.setTextColor(getResources().getColor(highLightColor));
                    }else{
                        mTextView.setTextColor(getResources().getColor(textColor));
                    }
                    mTextView.setAlpha(chapterTextAlpha);
                }else{
                    mTextView.setText("");
                }
                rowView.setTag(txtChapter);
            }
    }
    /**
     * Supplies the basic rows of HeaderRecyclerViewAdapter. Its bookType tests mirror
     * loadChapters: online catalogs first, then offline Dang EPub, Local and LocalTxt. A type that
     * matches none of them gets a null holder and a count of 0.
     */
    class Adapter extends HeaderRecyclerViewAdapter {
        private Adapter() {
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            BaseViewHolder baseViewHolder = (BaseViewHolder)holder;
            bindBasicItemViewHolder(baseViewHolder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return createBasicItemViewHolder(parent,viewType);
        }



        public BaseViewHolder createBasicItemViewHolder(ViewGroup parent,int viewType){
            BaseViewHolder holder = null;
            if(bookType == StartBookIntent.BookTypeChineseAll || bookType == StartBookIntent.BookTypeDangEPub && online){
                holder = createChapterViewHolder(parent);
            }else if(bookType == StartBookIntent.BookTypeDangEPub){
                holder = createLinkViewHolder(parent);
            }else if(bookType == StartBookIntent.BookTypeLocal){
                holder = createLocalViewHolder(parent);
            }else if(bookType == StartBookIntent.BookTypeLocalTxt){
                holder = createTxtViewHolder(parent);
            }
            return holder;
        }

        /**
         * isReading first compares the position with the current index. Online rows replace that
         * with a match on Chapter.getIndex, so headers are never current: with rows A,0,1,B,2,3
         * and current index 2, row 4 is highlighted and row 2 is not.
         */
        public void bindBasicItemViewHolder(BaseViewHolder holder,int position){
            boolean isReading = (mCurrentReadChapterIdx != -1 && mCurrentReadChapterIdx == position);
            if(bookType == StartBookIntent.BookTypeChineseAll || bookType == StartBookIntent.BookTypeDangEPub && online){
                if (volumeChapters != null && volumeChapters.size() > position) {
                    ChapterWithVolume chapterWithVolume = volumeChapters.get(position);
                    if(chapterWithVolume.chapter != null
                            && chapterWithVolume.chapter.getIndex() == mCurrentReadChapterIdx
                            && mCurrentReadChapterIdx != -1){
                        isReading = true;
                    }else{
                        isReading = false;
                    }
                    holder.bindItem(volumeChapters.get(position),isReading);
                }else{
                    holder.bindItem(null,false);
                }
            }else if(bookType == StartBookIntent.BookTypeDangEPub){
                if(linkChapters != null  && linkChapters.size() > position){
                    holder.bindItem(linkChapters.get(position),isReading);
                }else{
                    holder.bindItem(null,false);
                }
            }else if(bookType == StartBookIntent.BookTypeLocal){
                if(tocTrees != null  && tocTrees.size() > position){
                    holder.bindItem(tocTrees.get(position),isReading);
                }else{
                    holder.bindItem(null,false);
                }
            }else if(bookType == StartBookIntent.BookTypeLocalTxt){
                if(txtChapters != null  && txtChapters.size() > position){
                    holder.bindItem(txtChapters.get(position),isReading);
                }else{
                    holder.bindItem(null,false);
                }
            }
        }

        /**
         * Counts the list that matches the type; initViews or loadChapters must already have
         * allocated that list.
         */
        @Override
        public int getBasicItemCount() {
            int count = 0;
            if(bookType == StartBookIntent.BookTypeChineseAll || bookType == StartBookIntent.BookTypeDangEPub && online){
                count = volumeChapters.size();
            }else if(bookType == StartBookIntent.BookTypeDangEPub){
                count = linkChapters.size();
            }else if(bookType == StartBookIntent.BookTypeLocal){
                count = tocTrees.size();
            }else if(bookType == StartBookIntent.BookTypeLocalTxt){
                count = txtChapters.size();
            }
            return count;
        }
    }

    /**
     * Reads the row tag set in bindItem and acts by book type. Only the local, txt and offline
     * Dang EPub jumps close the list; online taps start the reader and leave this activity open.
     */
    private View.OnClickListener chapterClickListener = new View.OnClickListener(){
        public void onClick(View v) {

            if(bookType == StartBookIntent.BookTypeChineseAll){

                // Outside follow mode, a book with status 0 opens only for a user with a purchase
                // record; otherwise the tap is ignored.
                if (!followNightMode &&
                        bookDetail != null && bookDetail.status == 0) {
                    BookOrderRecord record = OrderRecordRepository.getInstance().loadRecordBlock(bookId, authorityManager.getUid());
                    if (record == null || !record.isPurchased()) {
                        return;
                    }
                }
                // Before a chapter opens, any end-of-book mark stored in end_book_list under end
                // plus the book detail id is removed.
                if (bookDetail != null) {
                    SharedPreferences endBookList = getSharedPreferences("end_book_list", MODE_PRIVATE);
                    if (endBookList.getBoolean("end"+bookDetail.id , false)) {
                        SharedPreferences.Editor edit = endBookList.edit();
                        edit.remove("end"+bookDetail.id);
                        edit.commit();
                    }
                }
                BookContentManager.Chapter chapter = ((ChapterWithVolume)v.getTag()).chapter;
                if (chapter != null) {
                    // In follow mode the reader's current place is pushed as a jump position
                    // first. On a BUY page only the chapter id and name are saved; otherwise the
                    // exact page start is saved as paragraph, element and char index.
                    if (followNightMode && fbReaderApp != null && fbReaderApp.getTextView() != null) {
                        if (fbReaderApp.getTextView().getViewState() == FBViewState.BUY) {
                            ReadJumpPosition readJumpPosition = new ReadJumpPosition(ReadJumpPosition.PositionType.Chapter);
                            readJumpPosition.setChapterId(fbReaderApp.getCurrentMZChapterId());
                            readJumpPosition.setChapterName(fbReaderApp.getCurrentChapterName());
                            fbReaderApp.addJumpPosition(readJumpPosition);
                        } else {
                            ReadJumpPosition readJumpPosition = new ReadJumpPosition(ReadJumpPosition.PositionType.FixPosition);
                            readJumpPosition.setChapterId(fbReaderApp.getCurrentMZChapterId());
                            readJumpPosition.setChapterName(fbReaderApp.getCurrentChapterName());
                            readJumpPosition.setFixPosition(new ZLTextFixedPosition(
                                    fbReaderApp.BookTextView.myCurrentPage.StartCursor.getParagraphIndex(),
                                    fbReaderApp.BookTextView.myCurrentPage.StartCursor.getElementIndex(),
                                    fbReaderApp.BookTextView.myCurrentPage.StartCursor.getCharIndex()));
                            fbReaderApp.addJumpPosition(readJumpPosition);
                        }
                    }
                    // Without a cached book detail the reader starts from the book and chapter ids
                    // with isReading true; otherwise it starts from the Chapter object.
                    if (readingManager.getBookDetail(chapter.getBookId()) == null) {
                        startBookReadingActivity(chapter.getBookId(), chapter.getId(), true, contextParam);
                    } else {
                        startBookReadingActivity(chapter, contextParam);
                    }
                }
            }else if(bookType == StartBookIntent.BookTypeDangEPub){
                if(!online){
                        EPubLinkChapter chapter = (EPubLinkChapter)v.getTag();
                        if(chapter != null){
                            // A link chapter with a file runs preInfo first when it needs
                            // repaging, then jumps to its page in the running reader. A chapter
                            // without a file jumps with both coordinates at Integer.MAX_VALUE.
                            // Either way the list closes only if a reader instance exists.
                            if(chapter.file != null){
                                Preconditions.checkNotNull(chapter);
                                if(chapter.file.needRePage){
                                    chapter.file.preInfo();
                                }

                                FBReaderApp app = FBReaderApp.Instance();
                                if(app!= null){
                                    app.BookTextView.gotoPage(chapter.indexInBook, chapter.getIndexInChapter());
                                    finish();
                                }
                            }else{
                                FBReaderApp app = FBReaderApp.Instance();
                                if(app!= null){
                                    app.BookTextView.gotoPage(Integer.MAX_VALUE, Integer.MAX_VALUE);
                                    finish();
                                }
                            }
                        }
                }else{
                    // Online Dang EPub opens ReadingActivity only when the book detail exists and
                    // has a non-zero status. A tapped header row has a null chapter and is only
                    // logged.
                    if(bookDetail != null && bookDetail.status != 0){
                        BookContentManager.Chapter chapter = ((ChapterWithVolume)v.getTag()).chapter;
                        if (chapter == null) {
                            LogUtils.e("\u7ae0\u8282\u4e0d\u5b58\u5728:");
                        } else {
                            Intent intent = ReadingActivity.makeStartIntent(ChapterActivity.this,
                                    chapter.getBookId(),
                                    chapter.getId(), chapter.getName(),
                                    false, contextParam,
                                    CP.DANGDANG,
                                    cpBookId,chapter.getCpChapterId(),
                                    "");
                            startActivity(intent);
                        }
                    }
                }
            }else if(bookType == StartBookIntent.BookTypeLocal){
                //直接跳转
                TOCTree tocTree = (TOCTree)v.getTag();
                // Local jumps save the current page start as a LocalFixPosition when fbReaderApp,
                // which is set only in follow mode, exists, then open the target and close the
                // list.
                if(tocTree != null){
                    TOCTree.Reference ref = tocTree.getReference();
                    if(ref != null){
                        if (fbReaderApp != null) {
                        ReadJumpPosition readJumpPosition = new ReadJumpPosition(ReadJumpPosition.PositionType.LocalFixPosition);
                        readJumpPosition.setFixPosition(new ZLTextFixedPosition(
                                fbReaderApp.BookTextView.myCurrentPage.StartCursor.getParagraphIndex(),
                                fbReaderApp.BookTextView.myCurrentPage.StartCursor.getElementIndex(),
                                fbReaderApp.BookTextView.myCurrentPage.StartCursor.getCharIndex()));
                        fbReaderApp.addJumpPosition(readJumpPosition);
                        }
                        startBookReadingActivity(ref);
                        finish();

                    }
                }
            }else if(bookType == StartBookIntent.BookTypeLocalTxt){
                //直接跳转
                TxtChapter txtChapter = (TxtChapter)v.getTag();
                // Same as the local branch: save the page start when a reader exists, open the txt
                // chapter, then close the list.
                if(txtChapter != null){
                    if (fbReaderApp != null) {
                    ReadJumpPosition readJumpPosition = new ReadJumpPosition(ReadJumpPosition.PositionType.LocalFixPosition);
                    readJumpPosition.setFixPosition(new ZLTextFixedPosition(
                            fbReaderApp.BookTextView.myCurrentPage.StartCursor.getParagraphIndex(),
                            fbReaderApp.BookTextView.myCurrentPage.StartCursor.getElementIndex(),
                            fbReaderApp.BookTextView.myCurrentPage.StartCursor.getCharIndex()));
                    fbReaderApp.addJumpPosition(readJumpPosition);
                    }
                    startBookReadingActivity(txtChapter);
                    finish();
                }
            }

        }
    };
}
