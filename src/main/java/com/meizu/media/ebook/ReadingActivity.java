package com.meizu.media.ebook;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;
import butterknife.InjectView;
import com.artifex.mupdfdemo.MuPDFAlert;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.PdfRenderStateCallback;
import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.EpubWrap;
import com.dangdang.reader.dread.jni.WrapClass;
import com.flyme.systemui.smarttouch.ISmartTouchService;
import com.meizu.account.oauth.MzAuthenticator;
import com.meizu.common.app.LoadingDialog;
import com.meizu.common.app.SlideNotice;
import com.meizu.common.widget.Switch;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.enums.DownloadState;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.common.enums.PopupMenuType;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.event.MainThreadStickyEventListener;
import com.meizu.media.ebook.data.tts.BookContentSource;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.event.AddNoteFinishEvent;
import com.meizu.media.ebook.event.BookNoteChangedEvent;
import com.meizu.media.ebook.event.DeleteCommentThoughtEvent;
import com.meizu.media.ebook.event.NetworkEvent;
import com.meizu.media.ebook.event.PagingProgressEvent;
import com.meizu.media.ebook.event.ScrollFinishEvent;
import com.meizu.media.ebook.fragment.BookLoadingFragment;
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
import com.meizu.media.ebook.service.IEBookService;
import com.meizu.media.ebook.tts.TtsClientHelper;
import com.meizu.media.ebook.tts.TtsPlayer;
import com.meizu.media.ebook.tts.TtsPluginDownloader;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.DiscreteSlider;
import com.meizu.media.ebook.widget.OptionPopupWindow;
import com.meizu.media.ebook.widget.TtsSettingPopupHelper;
import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * Reading screen for text books and PDFs. It also receives DangDang book state changes and text
 * view state changes, and acts as the reader's application window.
 */
public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow, ZLTextView.OnViewStateChangedListener{
    public static final String ACTION_OPEN_BOOK = "android.fbreader.action.VIEW";
    public static final String FEATURE_FORCETOUCH = "android.hardware.touchscreen.forcetouch";
    public static final int FILEPROVIDER_PATH_PREFIX_LEN = 6;
    public static final String FILEPROVIDER_URI_PREFIX = "content://com.meizu.filemanager.fileprovider/files";
    public static final int REQUSET_DEPOSIT = 104;
    private static final String TAG = ReadingActivity.class.getSimpleName();
    private boolean controlsVisible;
    private boolean isBookLoaded;
    private boolean isLoaded;
    private boolean animating;
    private boolean isFirstLaunch;
    private OptionPopupWindow optionPopup;
    private boolean isMenuShowing;
    private ObjectAnimator alphaAnimator;
    private Runnable hideMenuTask;
    private Runnable detailTask;
    private Runnable bindRunnable;
    private Runnable showMenuTask;
    private GetRecommendBookAction recommendBookAction;
    private boolean isPaused;
    private String bookPath;
    private int pageIndex;
    private int pageCount;
    private String bookFormat;
    private MuPDFCore muPdfCore;
    private String pdfFilePath;
    AsyncTask<Void, Void, String> loadTask;
    private SensorEventListener sensorListener;
    private boolean autoBrightnessCheck;
    private View topBar;
    private View bottomBar;
    private View moreMenuView;
    private View toolbarLayout;
    private LinearLayout bottomMenuLayout;
    private View dialogPanel;
    private View brightnessPanelView;
    private RelativeLayout.LayoutParams topBarParams;
    private RelativeLayout.LayoutParams bottomBarParams;
    private RelativeLayout.LayoutParams bottomMenuLayoutParams;
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private boolean isFullScreen;
    private Intent startIntent;
    private boolean isNewIntent;
    private MainThreadEventListener<DeleteCommentThoughtEvent> deleteCommentListener;
    private Dialog progressDialog;
    private MuPDFReaderView pdfReaderView;
    private View overlayView;
    private boolean isPdfLoaded;
    private TextView pageIndicator;
    private RelativeLayout pdfBottomBar;
    private ImageButton menuToggleButton;
    private ImageButton actionButton;
    private ViewAnimator menuAnimator;
    private AlertDialog.Builder alertBuilder;
    private com.artifex.mupdfdemo.AsyncTask<Void, Void, MuPDFAlert> alertTask;
    private AlertDialog alertDialog;
    private int pdfPageWidth;
    private int pdfPageHeight;
    private boolean alertsActive;
    private int lastTouchX;
    private int lastTouchY;
    private ISmartTouchService smartTouchService;
    private ServiceConnection serviceConnection;
    private AlertDialog confirmDialog;
    private boolean sensorRegistered;
    private SensorManager sensorManager;
    private Sensor gravitySensor;
    @Inject
    NetworkManager networkManager;
    private Button bookNoteMenuButton;
    private Button bookDetailMenuButton;
    private Button showBookmarkMenuButton;
    private View bookmarkMenuDivider;
    private View bookNoteMenuDivider;
    private View bookDetailMenuDivider;
    private View settingMenuDivider;
    private Button progressButton;
    private ImageButton backButton;
    private ImageButton addToBookshelfButton;
    private TextView chapterTitleText;
    private TextView chapterPageText;
    private ImageButton noteButton;
    private ImageButton downloadButton;
    private Button prevChapterButton;
    private Button nextChapterButton;
    private LinearLayout jumpLayout;
    private ImageView coverImage;
    private TextView jumpText;
    private SeekBar progressSeekBar;
    private TextView chapterNameView;
    private TextView pageNumberView;
    private TextView brightnessTitleView;
    private ProgressBar pagingProgressBar;
    private SeekBar brightnessSeekBar;
    private ImageView brightnessIcon;
    private MediaPlayer mediaPlayer;
    private int bookCoinCount;
    private int bookCoinBonus;
    private boolean autoBuyEnabled;
    private boolean isTtsPlaying;
    private long readStartTime;
    private long totalReadTime;
    private long readingDuration;
    private TtsSettingPopupHelper ttsSettingPopup;
    private TtsPluginDownloader ttsPluginDownloader;
    private FBReaderApp readerApp;
    private Context context;
    /**
     * volatile so every thread reads the latest book reference.
     */
    private volatile Book currentBook;
    private RelativeLayout rootLayout;
    private ZLAndroidWidget readerWidget;
    private FrameLayout bookFrame;
    private View bottomBackground;
    private ImageButton categoryMenuButton;
    private ImageButton progressMenuButton;
    private ImageButton displayMenuButton;
    private ImageButton ttsMenuButton;
    private ImageButton moreMenuButton;
    private Button bookmarkMenuButton;
    boolean inTtsMode;
    private MainThreadEventListener<TtsPlayer.TtsPlayerEvent> ttsPlayerListener;
    private SafeHandler handler;
    private int ttsSpeakModel;
    private boolean isTtsInitialized;
    private Runnable pendingAction;
    private ServerApi.UserShelfBook userShelfBook;
    private ExecutorService executor;
    private boolean isAutoPurchased;
    private TtsClientHelper ttsClientHelper;
    private LoadingDialog loadingDialog;
    private SlideNotice slideNotice;
    private boolean isNoticeShowing;
    private StatsUtils.SceneParams sceneParams;
    private long lastReadBookId;
    private MzAuthenticator authenticator;
    private IEBookService ebookService;
    private boolean isServiceBound;
    private WrapClass dangReader;
    private boolean bookOpen;
    private ImageView brightnessIconBig;
    private Switch autoBrightnessSwitch;
    private int brightnessLevel;
    private RadioGroup pageModeGroup;
    private RadioGroup fontFamilyRadioGroup;
    private RadioButton fontFamilyDefaultButton;
    private RadioButton fontFamilyFzssButton;
    private ImageView fontIcon;
    private ImageView fontDecreaseIcon;
    private DiscreteSlider fontSizeSlider;
    private RadioButton dayThemeButton;
    private RadioButton retroThemeButton;
    private RadioButton eyeProtectionThemeButton;
    private RadioButton nightThemeButton;
    private View brightnessDividerView;
    private SharedPreferences statePreferences;
    private SharedPreferences.Editor preferenceEditor;
    private BookContentManager.Chapter currentChapter;
    private ContextParam contextParam;
    private MainThreadStickyEventListener<PagingProgressEvent> pagingProgressListener;
    private MainThreadStickyEventListener<NetworkEvent> networkListener;
    private MainThreadStickyEventListener<ScrollFinishEvent> scrollFinishListener;
    private MainThreadStickyEventListener<BookNoteChangedEvent> bookNoteChangedListener;
    private MainThreadEventListener<AddNoteFinishEvent> addNoteFinishListener;
    private MainThreadEventListener<BookContentSource.LoadNxtChapterEvent> loadNextChapterListener;
    private MainThreadEventListener<TtsPlayer.OnSpeechEvent> speechListener;
    private boolean isReleased;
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
    public ServerApi.BookDetail.Value mBookDetail;
    public BookLoadingFragment mBookLoadingFragment;
    protected SharedPreferences mPreference;
    public StartBookIntent mStartBookIntent;
    @InjectView(com.meizu.media.ebook.R.id.tts_btn_close)
    ImageView mTtsBtnClose;
    @InjectView(com.meizu.media.ebook.R.id.tts_btn_paly)
    ImageView mTtsBtnPaly;
    @InjectView(com.meizu.media.ebook.R.id.tts_btn_setting)
    ImageView mTtsBtnSetting;
    @Inject
    BookNoteManager bookNoteManager;
    @Inject
    BookShelfManager bookShelfManager;
    @Inject
    DangDangBookDownloadManager dangDangBookDownloadManager;
    private boolean fromExternalFile;
    private boolean isFirstRead;
    private boolean isPageTurning;
    private int bookmarkPosition = -1;
    private int bookmarkScroll = -1;
    private boolean dialogShowing = false;
    private boolean isOverlayShown = false;
    private boolean checkedReadingProgress = false;
    private boolean isTtsPaused = false;
    private int pageCounter = 0;
    private boolean contentVisible = true;
    private boolean isFirstOpen = true;
    private boolean alertsWaiting = false;
    private boolean isPdfReflow = false;
    public BigDecimal mProgressBeforeReflowChange = new BigDecimal(-1);
    private int currentOrientation = -1;
    private boolean keepScreenOn = false;
    private float gravityThreshold = 20.0F;
    private float brightnessRatio = 0.25F;
    private boolean isFirstResume = true;
    private int pendingJumpIndex = -1;
    private boolean deleteDialogShowing = false;
    private boolean isChapterActivityStarted = false;
    /**
     * Set to -1 when a download completes. While a download is in progress onBookState sets it to
     * 3 for VIP books and 1 otherwise, and it ignores every update while the value is 2.
     */
    private int downloadState = -1;
    private PopupMenuType popupMenuType = null;
    protected NetworkManager.NetworkType mNetworkType = NetworkManager.NetworkType.UNKNOWN;
    private IntentFilter batteryIntentFilter = new IntentFilter();

    /**
     * The dialog is created on the first run and reused afterwards, and the message is set again
     * on every run. It cannot be cancelled, so the user cannot dismiss it with back.
     */
    Runnable showLoadingTask = new Runnable() {
        @Override
        public void run() {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(ReadingActivity.this);
                loadingDialog.setCancelable(false);
            }
            loadingDialog.setMessage(getString(com.meizu.media.ebook.R.string.mzuc_wait_tip));
            loadingDialog.show();
        }
    };

    // Passes the battery level in percent to the text view.
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 0);
            // Nothing is passed while the reader has no text view.
            FBView textView = readerApp.getTextView();
            if (textView != null) {
                // The percentage is truncated by integer division, e.g. level 3 with scale 4 gives
                // 300 / 4 = 75, and level 45 with scale 100 gives 45.
                textView.setBatteryScale(level * 100 / scale);
            }
        }

    };

    private PdfRenderStateCallback renderStateCallback = new PdfRenderStateCallback() {
        @Override
        public void onRenderStateChange(View displayedView, int state) {
            // Only a render of the page currently on screen may change the view state; renders of
            // other pages are ignored.
            if (pdfReaderView != null && pdfReaderView.getDisplayedView() == displayedView
                    && readerApp != null && readerApp.getTextView() != null) {
                FBViewState viewState = readerApp.getTextView().getViewState();
                // RESETING and LOADING are left alone, so a render finishing in the middle of a
                // reset or load cannot mark the view NORMAL early.
                if (viewState != FBViewState.RESETING && viewState != FBViewState.LOADING) {
                    readerApp.getTextView().setViewState(FBViewState.NORMAL);
                }
            }
        }
    };

    /**
     * thoughtReceiver handles only broadcasts with this action.
     */
    private IntentFilter addThoughtFilter = new IntentFilter("action_add_paragraph_thought");

    BroadcastReceiver thoughtReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isReadingDangEpubBook()) {
                Bundle bookThought = intent.getBundleExtra("bookThought");
                int begin;
                int end;
                if (bookThought != null) {
                    begin = bookThought.getInt("startElement");
                    end = bookThought.getInt("endElement");
                    // The current DangDang page index is needed to map element offsets to
                    // on-screen rectangles.
                    BaseJniWarp.EPageIndex dangIndex = readerApp.BookTextView.getCurrentDangIndex();
                    // Without a current page index the broadcast is dropped and no note dialog
                    // opens.
                    if (dangIndex == null) {
                        return;
                    }
                    BaseJniWarp.EPoint ePoint = new BaseJniWarp.EPoint();
                    BaseJniWarp.ERect[] rects = EpubWrap.getInstance().getSelectedRectsByIndex(dangIndex, begin, end);
                    if (rects != null && rects.length > 0) {
                        // Widen the selection to the whole paragraph under the centre of its last rectangle.
                        ePoint.x = (rects[rects.length - 1].left + rects[rects.length - 1].right) / 2.0F;
                        float top = rects[rects.length - 1].top;
                        ePoint.y = (rects[rects.length - 1].bottom + top) / 2.0F;
                        int[] paraStartEndIndex = EpubWrap.getInstance().getParaStartAndEndIndexByPoint(dangIndex, ePoint);
                        // The paragraph bounds replace the selection only when the lookup returns
                        // something; otherwise the original startElement and endElement are kept.
                        if (paraStartEndIndex != null && paraStartEndIndex.length > 0) {
                            begin = paraStartEndIndex[0];
                            end = paraStartEndIndex[1];
                        }
                    }
                } else {
                    // With no bookThought bundle the note covers the range 0 to 0.
                    end = 0;
                    begin = 0;
                }

                // When online, the dialog opens only after requestAutheticatedAction() runs it.
                // The final copies let the anonymous Runnable capture the range. When offline, the
                // dialog opens at once without that step.
                if (isNetworkAvailable()) {
                    final int start = begin;
                    final int finish = end;
                    requestAutheticatedAction(new Runnable(){
                        @Override
                        public void run() {
                            showEditNoteDialog(false, true, start, finish);
                        }
                    });
                } else {
                    showEditNoteDialog(false, true, begin, end);
                }
            } else {
                // Books that are not DangDang EPUBs go through writeBookThought() instead of
                // range-based notes.
                writeBookThought(false, true);
            }
        }
    };

    Runnable refreshUITask = new Runnable() {

        @Override
        public void run() {
            // The full refresh runs only when the idle-only refresh reports false.
            if(!readerApp.refreshReadingUIOnlyIdle()) {
                refreshUISafely();
            }
        }
    };
    private boolean bookLoadEnabled = false;
    /**
     * Stays -1.0 until the first state update for this book, then holds the latest fraction,
     * reaching 1.0F on completion.
     */
    private float downloadProgress = -1.0F;

    ChineseAllDownloadManager.DownloadStateListener downloadStateListener = new ChineseAllDownloadManager.DownloadStateListener() {
        Runnable bookReadyTask = new Runnable() {
            @Override
            public void run() {
                handleBookReady();
            }
        };

        @Override
        public void onBookState(long bookId, DownloadState state, float progress, boolean isVipBook) {
            // Updates are ignored entirely while downloadState is 2, and only events for the book
            // this activity was started with are taken; events for other downloads are dropped.
            if (downloadState != 2 && bookId == mStartBookIntent.getBookId()) {
                downloadProgress = progress;
                // Only an exact 1.0F counts as finished. Completion resets downloadState to -1,
                // and with no book detail loaded yet nothing else happens apart from the message
                // below.
                if (progress == 1.0F) {
                    downloadState = -1;
                    if (mBookDetail != null) {
                        // A payType of 1 only raises dialogShowing and does not open the book; any
                        // other pay type schedules the ready task.
                        if (mBookDetail.payType == 1) {
                            dialogShowing = true;
                        } else {
                            // Removing before posting means a burst of completion events within
                            // 500 ms leads to a single handleBookReady() call, run 500 ms after
                            // the last one.
                            handler.removeCallbacks(bookReadyTask);
                            handler.postDelayed(bookReadyTask, 500L);
                        }
                    }
                } else if (isVipBook) {
                    downloadState = 3;
                } else {
                    downloadState = 1;
                }
                // Message 4 goes out for every accepted update, including the completing one, so
                // the handler sees the new progress and state each time.
                handler.sendEmptyMessage(4);
            }
        }

        @Override
        public void onChapterState(long bookId, long chapterId, DownloadState state, float progress) {
        }
    };

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case com.meizu.media.ebook.R.id.bookmark_menu:
                    // The bookmark item acts only while its button is enabled; the other items
                    // always act on click.
                    if(bookmarkMenuButton.isEnabled()) {
                        popupMenuType = PopupMenuType.MENU_MAIN;
                        dismissMenu();
                        StatsUtils.clickMoreMark();
                        toggleBookmark();
                    }
                    break;
                case com.meizu.media.ebook.R.id.show_bookmark_menu:
                    popupMenuType = PopupMenuType.MENU_MAIN;
                    dismissMenu();
                    StatsUtils.clickMoreShowMark();
                    // The tab choice is stored before openCatalog(). apply() updates the in-memory
                    // preferences immediately and writes to disk in the background.
                    getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", 0)
                            .edit().putInt("chaptertab", 1)
                            .apply();
                    openCatalog();
                    break;
                case com.meizu.media.ebook.R.id.book_note_menu:
                    popupMenuType = PopupMenuType.MENU_MAIN;
                    dismissMenu();
                    // Without a start intent the menu is closed but the note list does not open.
                    if(mStartBookIntent != null) {
                        StatsUtils.clickMoreShowNote();
                        Intent bookNoteIntent = new Intent();
                        bookNoteIntent.putExtra(BookNoteActivity.ARGUMENT_FOLLOW_NIGHTMODE, true);
                        bookNoteIntent.putExtra(BookNoteActivity.ARGUMENT_CP_BOOK_ID, mStartBookIntent.mCPBookId);
                        bookNoteIntent.putExtra(BookNoteActivity.ARGUMENT_CP_TYPE, mStartBookIntent.getCPType());
                        bookNoteIntent.putExtra("open_category_bookid", mStartBookIntent.getBookId());
                        bookNoteIntent.putExtra("bookname", mStartBookIntent.getBookName());
                        // The file path is passed only for books that are not Meizu books.
                        if(!isMzBook()) {
                            bookNoteIntent.putExtra("open_category_bookpath", mStartBookIntent.getPath());
                        }

                        bookNoteIntent.setClass(context, BookNoteActivity.class);
                        // Request code 103 identifies the note list's result and must stay
                        // distinct from REQUSET_DEPOSIT (104).
                        ReadingActivity.this.startActivityForResult(bookNoteIntent, 103);
                    }
                    break;
                case com.meizu.media.ebook.R.id.book_detail_menu:
                    popupMenuType = PopupMenuType.MENU_MAIN;
                    dismissMenu();
                    // The full book detail is preferred; otherwise the detail screen is opened by
                    // id and name from the start intent. With neither, only the menu closes.
                    if(mBookDetail != null) {
                        StatsUtils.clickMoreShowBookDetail();
                        Intent bookDetailIntent = new Intent("com.meizu.media.ebook.bookdetail");
                        bookDetailIntent.putExtra("argument_book", mBookDetail);
                        bookDetailIntent.putExtra("argument_context_param", contextParam);
                        // argument_replace is false on both paths to the detail screen.
                        bookDetailIntent.putExtra("argument_replace", false);
                        ReadingActivity.this.startActivity(bookDetailIntent);
                    } else if (mStartBookIntent != null) {
                        StatsUtils.clickMoreShowBookDetail();
                        Intent bookDetailIntent = new Intent("com.meizu.media.ebook.bookdetail");
                        bookDetailIntent.putExtra("book_detail.id", mStartBookIntent.mBookId);
                        bookDetailIntent.putExtra("book_detail.name", mStartBookIntent.mBookName);
                        bookDetailIntent.putExtra("argument_context_param", contextParam);
                        bookDetailIntent.putExtra("argument_replace", false);
                        ReadingActivity.this.startActivity(bookDetailIntent);
                    }
                    break;
                case com.meizu.media.ebook.R.id.setting_menu:
                    popupMenuType = PopupMenuType.MENU_MAIN;
                    dismissMenu();
                    StatsUtils.clickMoreShowSetting();
                    Intent intentSetting = new Intent("com.meizu.media.ebook.setting");
                    ReadingActivity.this.startActivity(intentSetting);
                    break;
                default:
                    break;
            }
        }
    };
}
