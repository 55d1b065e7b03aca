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
import com.meizu.media.ebook.tts.TtsBackgroundDownloader;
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
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import com.meizu.common.widget.CompleteToast;
import com.meizu.media.ebook.data.BookPageIndex;
import com.meizu.media.ebook.data.ReadJumpPosition;
import com.meizu.media.ebook.tts.TtsUtils;
import com.meizu.media.ebook.util.ScreenUtils;
import java.util.List;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;
import com.meizu.common.widget.ContentToastLayout;
import com.meizu.media.ebook.data.AutoBuyBook;
import com.meizu.media.ebook.event.BookBuyEvent;
import com.meizu.media.ebook.model.purchase.PurchaseListener;
import com.meizu.media.ebook.model.purchase.PurchaseType;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import de.greenrobot.event.EventBus;
import hugo.weaving.DebugLog;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.formats.mzb.MZBookReader;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import android.util.Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.activity.BookThoughtsActivity;
import com.meizu.media.ebook.activity.ParagraphThoughtsActivity;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.enums.ThemeMode;
import com.meizu.media.ebook.dangdang.formate.epub.DangEPubFile;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.purchase.PurchaseParams;
import java.util.ArrayList;
import android.os.Message;
import com.meizu.media.ebook.common.enums.CP;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.ReadingRecord;
import com.meizu.media.ebook.dxplugin.PluginInitializer;
import com.meizu.media.ebook.ebooklibrary.IReaderManager;
import com.meizu.media.ebook.ebooklibrary.IReaderPlayerControl;
import com.meizu.media.ebook.ebooklibrary.SpeechData;
import com.meizu.media.ebook.model.BaseDownloadManager;
import org.geometerplus.fbreader.formats.txt.TxtFile;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.json.JSONException;
import org.json.JSONObject;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import com.artifex.mupdfdemo.MuPDFView;
import com.artifex.mupdfdemo.ReaderView;
import com.meizu.media.ebook.data.BookPage;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.model.BookReadingManager;
import java.io.File;
import org.geometerplus.zlibrary.core.filesystem.MZBookFile;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import com.artifex.mupdfdemo.SearchTaskResult;
import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.source.OrderRecordRepository;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.SyncHttpClient;
import com.meizu.media.ebook.common.GsonHttpResponseHandler;
import com.meizu.media.ebook.data.source.BookOrderSource;
import com.meizu.media.ebook.util.GuideUtil;
import org.geometerplus.fbreader.fbreader.ScrollingPreferences;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import butterknife.ButterKnife;
import com.meizu.common.app.PermissionDialogBuilder;
import com.meizu.compaign.task.CompaignTaskManager;
import com.meizu.media.ebook.data.BookToClear;
import com.meizu.media.ebook.data.tts.SpeechWord;
import com.meizu.media.ebook.dxplugin.PluginManager;
import com.meizu.media.ebook.util.InjectUtils;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.hardware.SensorEvent;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import com.meizu.media.ebook.dangdang.config.ReadConfig;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.geometerplus.android.fbreader.AutoDeductAction;
import org.geometerplus.android.fbreader.BuyBookAction;
import org.geometerplus.android.fbreader.ClickAddCommentAction;
import org.geometerplus.android.fbreader.ClickBookNoteCountArea;
import org.geometerplus.android.fbreader.ClickRecommendAction;
import org.geometerplus.android.fbreader.ClickTotalBookNoteCountAction;
import org.geometerplus.android.fbreader.DownloadAction;
import org.geometerplus.android.fbreader.ProcessHyperlinkAction;
import org.geometerplus.android.fbreader.SelectionCopyAction;
import org.geometerplus.android.fbreader.SelectionHidePanelAction;
import org.geometerplus.android.fbreader.SelectionShareAction;
import org.geometerplus.android.fbreader.SelectionShowPanelAction;
import org.geometerplus.android.fbreader.ShowEditNotePopupAction;
import org.geometerplus.android.fbreader.ShowMenuAction;
import org.geometerplus.android.fbreader.ShowTOCAction;
import org.geometerplus.android.fbreader.libraryService.CancelBuyBookAction;
import org.geometerplus.fbreader.fbreader.BrokenFileAction;
import org.geometerplus.fbreader.fbreader.GotoDownloadListAciton;
import org.geometerplus.fbreader.fbreader.HideMenuAction;
import org.geometerplus.fbreader.fbreader.ReDownloadAction;
import org.geometerplus.fbreader.fbreader.ReGetBookInfo;
import org.geometerplus.fbreader.fbreader.RechargeAction;
import org.geometerplus.fbreader.fbreader.ShowPagingAction;
import org.geometerplus.fbreader.fbreader.StartSettingAction;
import org.geometerplus.fbreader.fbreader.TurnPageAction;
import org.geometerplus.fbreader.fbreader.UpdatePageIndexAction;
import android.app.SearchManager;
import android.graphics.RectF;
import android.view.Window;
import android.view.WindowManager;
import com.meizu.media.ebook.event.HideGuideEvent;
import org.geometerplus.android.fbreader.api.ApiServerImplementation;
import android.view.KeyEvent;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.fbreader.BookNoteHighlighting;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.text.hyphenation.ZLTextHyphenator;
import org.geometerplus.zlibrary.text.view.ZLTextHighlighting;
import org.geometerplus.zlibrary.ui.android.view.AndroidFontUtil;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import com.meizu.media.ebook.util.FontFactory;
import android.animation.Animator;
import android.app.ProgressDialog;
import com.meizu.media.ebook.data.ChapterContent;
import com.meizu.media.ebook.data.DownloadedBookRecord;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import org.geometerplus.fbreader.formats.mzb.ChapterLoader;
import com.meizu.media.ebook.dangdang.formate.DangEPubModel;
import com.meizu.media.ebook.dangdang.formate.epub.EPubLinkChapter;
import com.meizu.media.ebook.data.tts.SpeechDataRepository;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.meizu.media.ebook.activity.ChapterActivity;
import com.meizu.media.ebook.entity.EpubCategory;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import android.app.ActivityManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import com.meizu.media.ebook.data.BookFile;
import com.meizu.media.ebook.fragment.BottomBuyDialogActivity;
import com.meizu.media.ebook.util.EBookStatus;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import com.meizu.account.oauth.MzAuthListener;
import com.meizu.media.ebook.util.StatusbarColorUtils;
import org.geometerplus.zlibrary.core.util.ZLColor;
import android.util.Xml;
import com.artifex.mupdfdemo.Hit;
import com.artifex.mupdfdemo.MuPDFAlert.ButtonPressed;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.meizu.media.ebook.activity.ShareActivity;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import org.geometerplus.fbreader.book.Author;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import android.content.res.Configuration;
import android.graphics.Point;
import android.support.annotation.MainThread;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import butterknife.OnClick;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Handler;
import com.meizu.compaign.sdkcommon.utils.MD5Util;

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
    private boolean isFirstLaunch = true;
    private OptionPopupWindow optionPopup;
    private boolean isMenuShowing;
    private ObjectAnimator alphaAnimator;
    private Runnable hideMenuTask;
    private Runnable detailTask;
    private Runnable bindRunnable;
    private Runnable showMenuTask;
    private GetRecommendBookAction recommendBookAction;
    private boolean isPaused;
    private String compaignParam;

    int compaignType = 0;
    private int pageCount;
    private String bookFormat;
    private MuPDFCore muPdfCore;
    private String pdfFilePath;
    AsyncTask<Void, Void, String> loadTask;
    private SensorEventListener sensorListener;
	private boolean autoBrightnessCheck = false;
    private View topBar;
    private View bottomBar;
    private View moreMenuView; // 顶部菜单栏
    private LinearLayout toolbarLayout;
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
    private boolean sensorRegistered = false;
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

    private boolean isAutoPurchased = false;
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

    /**
     * 电子书处于加载过程中时显示的Fragment
     */
    public BookLoadingFragment mBookLoadingFragment = null;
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
    private boolean isEpubEngineInitialized = false;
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
                // MSG_DOWNLOAD_STATE_CHANGE goes out for every accepted update, including the completing one, so
                // the handler sees the new progress and state each time.
                handler.sendEmptyMessage(MSG_DOWNLOAD_STATE_CHANGE);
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
                    getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE)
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

    private boolean downloadPayPending;
    private int screenHeight;
    private int screenWidth;
    private RelativeLayout bottomBar2;

    int actionType = 0;
    private IEBookService bookService;

    @Inject
    ChineseAllDownloadManager chineseDownloadManager;

    // When set, the theme listener does not report theme clicks to the stats.
    private boolean brightnessPopupReady;
    private boolean endOfBookPending = false;

    private View.OnClickListener mainMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean downloadAgain = true;
            FBView fbview = readerApp.getTextView();
            if (fbview == null) {
                return;
            }

            // While the more menu is open, any menu click only closes it and returns to the main
            // menu. The clicked button's own action is not run.
            if (moreMenuView.isShown() && popupMenuType == PopupMenuType.MENU_MORE) {
                moreMenuView.setVisibility(View.GONE);
                popupMenuType = PopupMenuType.MENU_MAIN;
                return;
            }
            switch (v.getId()) {
                case R.id.category_menu:
                    hideMenus();
                    StatsUtils.clickCatalog();
                    openChapterList();
                    break;
                case R.id.progress_menu:
                    if (progressMenuButton.isEnabled()) {
                        if (popupMenuType != PopupMenuType.MENU_PROGRESS) {
                            hideMenus();

                            StatsUtils.clickProgress();
                            updateProgressOrPaging();
                        }
                    }
                    break;
                case R.id.tts_menu: {
                    StatsUtils.onTtsButtonClick();
                    // Starts TTS through initTts. ttsStartRunnable below uses start instead.
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            enterTtsMode();
                            intiTtsContentPos();
                            ttsClientHelper.initTts();
                        }
                    };
                    SharedPreferences sharedPreferences = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
                    // true when no forced plugin update is pending
                    boolean noForcedUpdate = sharedPreferences.getInt("preference_force_update_plugin", 0) == 0;

                    // TTS starts at once if the plugin is available and either no forced update is
                    // pending or there is no network. An update check still follows in both cases.
                    if (TtsUtils.isPluginAvailable(ReadingActivity.this)
                            && (noForcedUpdate || mNetworkType == NetworkManager.NetworkType.NONE)) {
                        runnable.run();
                        StatsUtils.startTtsPluginNormal();
                        TtsPluginDownloader.checkForUpdate(getApplicationContext(), httpClientManager);
                        break;
                    }
                    ttsPluginDownloader = TtsPluginDownloader.getInstance(ReadingActivity.this, currentColorProfile(), bookService);
                    if (ttsPluginDownloader.isInDownloadingActivity(ReadingActivity.this)) {
                        // Passes true only when a forced plugin update is pending. The download
                        // path is taken only if isInDownloadingActivity returns true.
                        ttsPluginDownloader.checkPluginAndDownloadIfNeeded(noForcedUpdate ? false : downloadAgain);
                    }
                    break;
                }
                case R.id.display_menu:
                    if (displayMenuButton.isEnabled()) {
                        if (popupMenuType != PopupMenuType.MENU_BRIGHT) {
                            hideMenus();
                            StatsUtils.clickBrightness();
                            showBrightnessPanel();
                        }
                    }
                    break;
                case R.id.more_menu:
                    // The more menu toggles only while the bottom bar is visible. A second click
                    // closes it.
                    if (bottomBar.isShown()) {
                        if (moreMenuView.isShown()) {
                            moreMenuView.setVisibility(View.GONE);
                            break;
                        }
                        StatsUtils.clickMore();

                        // Bookmarking is offered only in NORMAL view state. A null or empty
                        // bookmark list for the current page counts as no bookmark, so the button
                        // offers to add one.
                        if (fbview.getViewState() == FBViewState.NORMAL) {
                            List<Bookmark> currentMarksInPage = fbview.getBookmarksInPage(ZLView.PageIndex.current);
                            if (currentMarksInPage == null || currentMarksInPage.isEmpty()) {
                                bookmarkMenuButton.setText(getString(R.string.add_bookmark_menu));
                            } else {
                                bookmarkMenuButton.setText(getString(R.string.delete_bookmark_menu));
                            }
                            bookmarkMenuButton.setEnabled(true);
                            bookmarkMenuButton.setAlpha(1.0f);
                        } else {
                            bookmarkMenuButton.setText(getString(R.string.add_bookmark_menu));
                            bookmarkMenuButton.setEnabled(false);
                            // Outside NORMAL state the button is disabled and dimmed to 30%
                            // opacity.
                            bookmarkMenuButton.setAlpha(0.3f);
                        }

                        // Book details are shown for book type 1, or for type 6 only when it has a
                        // non-empty mCPBookId.
                        if (mStartBookIntent != null && (mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll ||
                                (mStartBookIntent.getBookType() == StartBookIntent.BookTypeDangEPub && !TextUtils.isEmpty(mStartBookIntent.mCPBookId)))) {
                            bookDetailMenuButton.setVisibility(View.VISIBLE);
                            bookDetailMenuDivider.setVisibility(View.VISIBLE);
                        } else {
                            bookDetailMenuButton.setVisibility(View.GONE);
                            bookDetailMenuDivider.setVisibility(View.GONE);
                        }
                        Drawable drawable = getResources().getDrawable(readerApp.getColorProfile().mPopMoreDialogBackgroundDrawable);
                        moreMenuView.setBackground(drawable);
                        moreMenuView.setVisibility(View.VISIBLE);
                        popupMenuType = PopupMenuType.MENU_MORE;
                    }
                    break;
                default:
                    hideMenus();
                    break;
            }

        }
    };


    private View.OnClickListener menuClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If the more menu was open, this click only dismisses it.
            boolean handled = dissmissMoreMenu();
            if (handled) {
                return;
            }

            switch (v.getId()) {
                case R.id.menu_back:
                    dismissMenu();
                    // When actionHidden is set, back cancels directly. Otherwise the user is asked
                    // about adding the book to the bookshelf.
                    if (actionHidden) {
                        runCancelAction();
                    } else {
                        showAddToBookShelfDialog();
                    }
                    break;
                case R.id.menu_download:
                    // The flag is set before handleBuyClick so it is already true while the
                    // purchase flow runs.
                    downloadPayPending = true;
                    StatsUtils.clickDownload();
                    handleBuyClick();
                    break;
                case R.id.menu_add_to_bookshelf:
                    addToBookShelf();
                    dismissMenu();
                    CompleteToast.makeText(
                            getApplicationContext(),
                            getString(R.string.added_to_bookshelf),
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.menu_top_reflow:
                    dismissMenu();
                    setReflowMode(false);
                    break;
                default:
                    break;
            }

        }
    };

    private View.OnClickListener chapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.revoke_jump_container:
                    gotoJumpPosition();
                    break;

                case R.id.popup_prev_chapter: {
                    // false selects the previous chapter. The next-chapter case passes true.
                    gotoNextChapter(false, null, true);
                    break;
                }
                case R.id.popup_next_chapter: {
                    FBView fbView = readerApp.getTextView();
                    // In START view state, "next" turns one page instead of jumping to the next
                    // chapter. It then enables the seek bar and fills in the title and progress.
                    if (fbView != null && fbView.getViewState() == FBViewState.START) {
                        // The page turn is sent as if tapped 50 dp in from the right screen edge.
                        // For example, on a 1080 px wide screen with density 3, that is x = 930
                        // and y = 3.
                        readerApp.runAction("nextPage", (int) (ScreenUtils.getScreenWidth(context) - 50.0F * ScreenUtils.getDensity(context)), (int) ScreenUtils.getDensity(context));
                        String title;
                        // Before the reader is ready, the title falls back to the book name from
                        // the start intent.
                        if (readerApp.isReady()) {
                            title = ((MZBook) readerApp.Model.Book).getReader().getReadingChapterName();
                        } else {
                            title = mStartBookIntent.getBookName();
                        }

                        chapterNameView.setText(title);
                        progressSeekBar.setEnabled(true);
                        ZLTextView.PagePosition pagePosition = new ZLTextView.PagePosition(1, fbView.getTotalPage());
                        // Total is checked for zero before it is used as a divisor. For example,
                        // page 1 of 200 gives progress 1 * 100 / 200 = 0.
                        if (pagePosition != null && pagePosition.Current != 0 && pagePosition.Total != 0) {
                            progressSeekBar.setProgress(pagePosition.Current * 100 / pagePosition.Total);
                            showPageText(pagePosition);
                        }
                        break;
                    }

                    gotoNextChapter(true, null, true);

                    break;
                }
                default:
                    break;
            }

        }
    };

    private RadioGroup.OnCheckedChangeListener themeCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // commit writes the preference synchronously before the theme action runs.
            final SharedPreferences.Editor editor = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE).edit();
            // The theme is marked as changed by the reader only while the top bar is shown.
            if (topBar.isShown()) {
                readerApp.setChangeReadingTheme(true);
            }
            switch (checkedId) {
                case R.id.theme_retro_button:
                    editor.putString("last_reading_theme", "retro_theme");
                    editor.commit();
                    readerApp.runAction("retro");
                    if (!brightnessPopupReady) {
                        StatsUtils.clickThemeRetro();
                    }
                    break;
                case R.id.theme_ep_button:
                    editor.putString("last_reading_theme", "eye_protection_theme");
                    editor.commit();
                    readerApp.runAction("ep");
                    if (!brightnessPopupReady) {
                        StatsUtils.clickThemeEye();
                    }
                    break;
                case R.id.theme_night_button:
                    // Night is not written to last_reading_theme. The stored value keeps the last
                    // day, retro or eye-protection choice.
                    readerApp.runAction("night");
                    if (!brightnessPopupReady) {
                        StatsUtils.clickThemeNight();
                    }
                    break;
                // Any id other than retro, eye protection or night is treated as the day theme.
                default:
                    editor.putString("last_reading_theme", "day_theme");
                    editor.commit();
                    readerApp.runAction("day");
                    if (!brightnessPopupReady) {
                        StatsUtils.clickThemeNormal();
                    }
                    break;
            }
            // The Dang reader is re-themed only once the EPUB engine is set up and a reader exists.
            if (isEpubEngineInitialized) {
                if (dangReader != null) {
                    applyThemeToDangReader();
                }
            }
            // brightnessPopupReady suppresses stats for exactly one theme change. It is cleared
            // below, so set it just before a programmatic check.
            if (!brightnessPopupReady) {
                StatsUtils.clickThemeOn(currentThemeType().toString());
            }
            onColorProfileChange(currentColorProfile(), true);
            brightnessPopupReady = false;
        }
    };

    private SeekBar.OnSeekBarChangeListener progressSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Page start before dragging, kept so the jump can be revoked.
        private ZLTextFixedPosition jumpStartPosition;

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Programmatic setProgress calls land here with fromUser false. They neither arm the
            // jump nor update the page label.
            if (fromUser) {
                isPageTurning = true;
                FBView fbView = readerApp.getTextView();
                if (fbView != null) {
                    ZLTextView.PagePosition pagePosition;
                    // Page numbers are read only in NORMAL view state. In any other state the
                    // label keeps its previous text while dragging.
                    if (fbView.getViewState() == FBViewState.NORMAL) {
                        pagePosition = fbView.getPageIndex(ZLView.PageIndex.current);
                    } else {
                        pagePosition = null;
                    }
                    if (pagePosition != null) {
                        // Maps the 0–100 seek progress onto a page index using integer division.
                        // For example, with 250 pages and progress 40 this gives 100. At progress
                        // 100 it gives 250, which equals Total and is one past the last index.
                        int page = pagePosition.Total * progress / 100;
                        // When the computed page equals Total, it is clamped to Total - 1 so the
                        // last page is looked up instead of an index past the end.
                        BookPageIndex bookPageIndex = fbView.getBookpageIndex(page == pagePosition.Total ? page - 1 : page);
                        if (bookPageIndex != null) {
                            showPageText(new ZLTextView.PagePosition(bookPageIndex.getPage(), pagePosition.Total));
                        }
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Reset at every touch start, so only this drag can arm the jump in
            // onStopTrackingTouch.
            isPageTurning = false;
            FBView fbView = readerApp.getTextView();
            if (fbView != null) {
                // Captures the current page start as a fixed position so the jump can be revoked.
                // If there is no start cursor, no jump entry is added when the drag ends.
                if (fbView.myCurrentPage.StartCursor != null) {
                    jumpStartPosition = new ZLTextFixedPosition(readerApp.getTextView().myCurrentPage.StartCursor
                            .getParagraphIndex(),
                            readerApp.getTextView().myCurrentPage.StartCursor.getElementIndex(),
                            readerApp.getTextView().myCurrentPage.StartCursor.getCharIndex());
                } else {
                    jumpStartPosition = null;
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            FBView fbView = readerApp.getTextView();
            // The page jump runs only if onProgressChanged saw a user-driven change during this
            // drag. A tap that leaves the thumb in place does nothing.
            if (fbView != null && isPageTurning) {
                StatsUtils.clickProgressBar();
                int progress = bar.getProgress();
                ZLTextView.PagePosition pagePosition;
                if (fbView.getViewState() == FBViewState.NORMAL) {
                    pagePosition = readerApp.getTextView().getPageIndex(ZLView.PageIndex.current);
                } else {
                    pagePosition = null;
                }
                if (pagePosition != null) {
                    int page = pagePosition.Total * progress / 100;
                    ZLTextView textView = readerApp.getTextView();
                    if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
                        int targetPage = page == pagePosition.Total ? page - 1 : page;
                        BookPageIndex bookPageIndex = readerApp.getTextView().getBookpageIndex(targetPage);
                        if (bookPageIndex != null) {
                            textView.gotoPage(bookPageIndex, bookPageIndex.getPage());
                            showPageText(new ZLTextView.PagePosition(bookPageIndex.getPage(), pagePosition.Total));
                            readerApp.resetViewWidget();
                        }
                    } else if (isReadingDangEpubBook()) {
                        // Same clamp to the last index as in the book-type 1 branch.
                        if (page == pagePosition.Total) {
                            page--;
                        }
                        // Dang EPUB books record their own jump position here, before moving. That
                        // is why the jumpStartPosition entry below skips them.
                        saveJumpPosition();
                        textView.gotoPage(textView.myCurrentPage.getDangIndexInBook(), page);
                        // The jump uses the 0-based page, and the label shows page + 1. For
                        // example, with 250 pages and progress 100, the page is clamped to 249,
                        // the jump goes to 249, and the label shows 250.
                        showPageText(new ZLTextView.PagePosition(++page, pagePosition.Total));
                    } else {
                        textView.gotoPage(page);
                        textView.resetLocalPageIndex();
                        showPageText(new ZLTextView.PagePosition(page, pagePosition.Total));
                        readerApp.resetViewWidget();
                    }
                    // A revocable jump is recorded only if the page start was captured when the
                    // drag began. Book type 1 also stores the chapter name and id.
                    if (jumpStartPosition != null) {
                        if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
                            ReadJumpPosition position = new ReadJumpPosition(ReadJumpPosition.PositionType.FixPosition);
                            position.setChapterName(getCurrentChapterName());
                            position.setChapterId(readerApp.getCurrentMZChapterId());
                            position.setFixPosition(jumpStartPosition);
                            readerApp.addJumpPosition(position);
                        } else if (!isReadingDangEpubBook()) {
                            ReadJumpPosition position = new ReadJumpPosition(ReadJumpPosition.PositionType.LocalFixPosition);
                            position.setFixPosition(jumpStartPosition);
                            readerApp.addJumpPosition(position);
                        }
                        updateJumpButton();
                    }
                }
                // Chapter buttons are refreshed only for books that are not MZ books.
                if (!isMzBook()) {
                    updateChapterButtons();
                }
                // Cleared so a later stop without a user drag does not jump again.
                isPageTurning = false;
            }
        }
    };

    // Starts reading aloud once the text view shows a normal page.
    Runnable ttsStartRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing unless the book text view shows a normal page. The TTS mode is entered
            // and the content position set before speaking starts.
            if (readerApp == null || readerApp.BookTextView.getViewState() != FBViewState.NORMAL) {
                return;
            }
            enterTtsMode();
            intiTtsContentPos();
            ttsClientHelper.start();
        }
    };

    private boolean actionHidden = false;
  private boolean buyInProgress;
  private Runnable refreshTask;
  private View contentView;
  private ZLAndroidWidget androidWidget;
  private int lastIndex = -1;
  private boolean loaded = false;
  private boolean firstShow = true;
  private boolean processBuyEvent = false;
  int counter = 0;
  /**
   * Every purchase callback clears buyInProgress and processBuyEvent and hides the loading dialog,
   * so a later purchase can start. Keep this true when adding a branch.
   */
  private PurchaseListener purchaseListener = new PurchaseListener() {
    @Override
    public void needConfirm(int chapterOffset, int otherId, int batchCount) {
      dismissLoading();
      readerApp.getTextView().setTappingOnButton(false);
      setProcessBuyEvent(false);
      buyInProgress = false;
      showBuyDialog(true);
    }

    @Override
    public void onSuccess(PurchaseType type, List<Long> bookIds, boolean isAutoBuy, String chapterId) {
      // A null or empty id list returns before any state is reset, so the busy flags and the
      // loading dialog stay as they were. Only the first id is used.
      if (bookIds == null || bookIds.isEmpty())
        return;

      long bookId = bookIds.get(0);
      buyInProgress = false;
      dismissLoading();
      setProcessBuyEvent(false);
      stopPlayback();
      // The download-pay event is counted only when the purchase came from the download flow. The
      // flag is cleared either way, so the next success is not counted twice.
      if (downloadPayPending) {
        StatsUtils.clickDownloadPay();
      }
      downloadPayPending = false;
      EventBus.getDefault().post(new BookBuyEvent(bookId));
      /**
       * add analysis data
       */
      switch (type) {
        case TOTAL:
          if (!isAutoBuy) {
            CompleteToast.makeText(getApplicationContext(), getString(R.string.pay_succeed), Toast.LENGTH_SHORT).show();
            // The toast shows for every manual whole-book purchase, but stats and finishing the
            // buy task need contextParam. This branch reads mBookDetail, so mBookDetail is
            // expected to be set.
            if (contextParam != null) {
              StatsUtils.purchaseBook(mBookDetail.id, mBookDetail.rootCategoryId, mBookDetail.category, mBookDetail.currentTotalPrice,
                      1, contextParam,
                      1, 0, autoBuyEnabled, false);
              // close the task
              EBookUtils.finishBuyBookTask(ReadingActivity.this);
            }
          }
          break;
        case SINGLE_CHAPTER:
          // This branch reads currentChapter for the price, so currentChapter is expected to be
          // set for a chapter purchase.
          if (contextParam != null) {
            StatsUtils.purchaseBook(mBookDetail.id, mBookDetail.rootCategoryId, mBookDetail.category, currentChapter.getPrice(),
                    0, contextParam,
                    1, 0, bookCoinCount > 0, readerApp.getAutoBuyButtonState());
            // close the task
            EBookUtils.finishBuyBookTask(ReadingActivity.this);
          }
          CompleteToast.makeText(context, getString(R.string.pay_succeed), Toast.LENGTH_SHORT).show();
          //购买章节时，判断是否处于自动订购显示的状态，并且存储订单状态
          if (readerApp.isAuthorizationForAutoBuy() && readerApp.getAutoBuyButtonState()) {
            AutoBuyBook autoBook = AutoBuyBook.load(bookId, authorityManager.getUid());
            if (autoBook == null) {
              autoBook = new AutoBuyBook();
              autoBook.bookId = bookId;
              autoBook.uid = authorityManager.getUid();
              autoBook.name = getBookName();
              autoBook.createTime = EBookUtils.getCurrentTime(context);
              autoBook.save();
            }
          }
          break;
        default:
          break;
      }
      resetTtsState();
      // DangDang epub path. The view shows LOADING and the intent is marked purchased. Reading
      // then resumes at the saved position with no cp chapter id, and the book is downloaded.
      if (isReadingDangEpubBook()) {
        readerApp.getTextView().setViewState(FBViewState.LOADING);
        readerApp.refreshReadingUI();
        handler.sendEmptyMessage(MSG_LOADING_BOOK);
        mStartBookIntent.setPurchased(true);
        readerApp.showBookTextView();
        FBView fbview = readerApp.getTextView();
        if (fbview != null) {
          fbview.setViewState(FBViewState.LOADING);
        }
        // try to download dangdang book if has bought
        if (mStartBookIntent != null) {
          mStartBookIntent.setReadFromBegin(false);
          mStartBookIntent.mCpChapterId = null;
        }
        downloadCurrentDangDangBook();
      } else {
        // Other books reopen a chapter only when the chapter being bought is the one on screen. A
        // downloaded chapter opens after a 500 ms delay on the handler; a missing one is
        // downloaded again.
        if (readerApp.Model.Book != null) {
          final MZBookReader reader = ((MZBook) readerApp.Model.Book).getReader();
          final BookContentManager.Chapter chapter = reader.getBuyingChapter();
          if (chapter != null && chapter.getId() == readerApp.getCurrentMZChapterId()) {
            if (chapter.isDownloaded()) {
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  reader.gotoChapter(chapter);
                }
              }, 500L);
            } else {
              reader.setDownloadingChapter(chapter);
              reader.reDownloadChapter();
            }
          }
        }
        // Only a whole-book purchase downloads the full book.
        if (type == PurchaseType.TOTAL) {
          downloadBookById(bookId);
        }
      }
      if (isReadingDangEpubBook()) {
        saveReadingProgress();
      }
    }

    @Override
    public void onFailed(int reason, String chapterId) {
      /**
       * add analysis data
       */
      StatsUtils.purchaseFail(reason);

      buyInProgress = false;
      dismissLoading();
      setProcessBuyEvent(false);
      downloadPayPending = false;
      downloadState = -1;
      // The flags above are reset even when the activity is destroyed. Dialogs and the TTS reset
      // only run while it is alive.
      if (!isDestroyed()) {
        // 123123 and 0 are treated as a user cancel and only logged. A code not listed below falls
        // through to the server exception dialog, which is skipped while finishing.
        if (reason == 123123 || reason == 0) {
          LogUtils.d("user cancel order");
        } else if (reason == 120005) {
          // The off-shelf view state is applied only to non-DangDang books. The message dialog
          // shows for both.
          if (!isReadingDangEpubBook()) {
            readerApp.getTextView().setViewState(FBViewState.OFFSHELF);
            readerApp.resetViewWidget();
          }
          new AlertDialog.Builder(ReadingActivity.this).setMessage(R.string.message_off_the_shelf).setPositiveButton(R.string.ok,
                  null).setCancelable(false).show();
        } else if (reason == 120031) {
          readerApp.resetViewWidget();
        } else if (reason == 999) {
          new AlertDialog.Builder(ReadingActivity.this).setTitle(R.string.title_off_shelf_but_pay).setMessage(
          R.string.msg_into_coin).setPositiveButton(R.string.okay, null).setOnDismissListener(new DialogInterface
                  .OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
              if (!isReadingDangEpubBook()) {
                readerApp.getTextView().setViewState(FBViewState.OFFSHELF);
                readerApp.resetViewWidget();
              }
            }
          }).create().show();
        } else if (reason == 888) {
          showBuyDialog(true);
        } else if (reason == 120043) {
          new AlertDialog.Builder(ReadingActivity.this).setMessage(R.string.price_change_try_buy_again)
                  .setPositiveButton(R.string.okay, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              // After the price-change notice closes, the buy dialog opens again with false.
              showBuyDialog(false);
            }
          }).create().show();
        } else if (reason == 120046) {
          new AlertDialog.Builder(ReadingActivity.this).setTitle(R.string.order_being_processed).setMessage(R.string.order_being_processed_info)
                  .setPositiveButton(R.string.okay, null).setCancelable(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
          }).create().show();
        } else if (reason == 120023 || reason == 120026) {
          new AlertDialog.Builder(ReadingActivity.this)
                  .setTitle(R.string.purchase_succed)
                  .setMessage(R.string.order_may_be_available_later)
                  .setPositiveButton(R.string.okay, null)
                  .setCancelable(true)
                  .create()
                  .show();
        } else if (!isFinishing()) {// 服务器异常
          EBookUtils.showSingleButtonAlertDialog((Activity) context, null, null, getString(R.string.server_exception),
                  currentColorProfile(), null, false);
        }
        resetTtsState();
      }
    }

    @Override
    public void onException(String exception) {
      buyInProgress = false;
      if ((loadingDialog != null) && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
      }
      // The pending showLoadingTask is removed too, so a delayed loading dialog cannot appear
      // after the error.
      handler.removeCallbacks(showLoadingTask);
      setProcessBuyEvent(false);
      // A null message shows no dialog.
      if (exception != null && !isFinishing()) {
        EBookUtils.showSingleButtonAlertDialog((Activity) context, null, null, exception, currentColorProfile(), null, false);
      }
    }

    @Override
    public void onAutoBuySuccess(long bookId, long chapterId, String exception) {
      dismissLoading();
      // Stats are sent only when a book model is loaded. The price falls back to 0 when the reader
      // cannot find the chapter. The coin flag uses count plus bonus, so 0 coins with a bonus of 5
      // reports true.
      if (readerApp.Model != null && readerApp.Model.Book != null) {
        MZBookReader reader = ((MZBook) readerApp.Model.Book).getReader();
        BookContentManager.Chapter chapterData = reader.findChapterById(chapterId);
        /**
         * add analysis data
         */
        StatsUtils.purchaseBook(mBookDetail.id, mBookDetail.rootCategoryId, mBookDetail.category,
                mBookDetail.currentTotalPrice,
                0, contextParam,
                1, 1, autoBuyEnabled, false);
        StatsUtils.orderPaySuccess(
                0,
                bookId, chapterData != null ? chapterData.getPrice() : 0,
                (bookCoinCount + bookCoinBonus) > 0,
                0, true,
                readerApp.getAutoBuyButtonState());
      }

      stopPlayback();
      resetTtsState();
      readerApp.clearAutoBuyFailedState();
      // The record is loaded before the buy task is finished. A new record here is saved without
      // createTime.
      AutoBuyBook autoBook = AutoBuyBook.load(bookId, authorityManager.getUid());
      EBookUtils.finishBuyBookTask(ReadingActivity.this);
      if (autoBook == null) {
        autoBook = new AutoBuyBook();
        autoBook.name = getBookName();
        autoBook.bookId = bookId;
        autoBook.uid = authorityManager.getUid();
        autoBook.save();
      }
      // This is set on every auto-buy success, whichever chapter was bought.
      actionHidden = true;
      //自动订购成功 如果当前阅读的章节是刚才订购的章节 则需要跳转刷新 否则跳过
      if (chapterId == readerApp.getCurrentMZChapterId()) {
        if (readerApp.Model != null && readerApp.Model.Book != null) {
          final MZBookReader chapterReader = ((MZBook) readerApp.Model.Book).getReader();
          final BookContentManager.Chapter chapter = chapterReader.getBuyingChapter();
          if (chapter != null && chapter.getId() == readerApp.getCurrentMZChapterId()) {
            readerApp.getTextView().setViewState(FBViewState.NORMAL);//恢复原有状态
            if(chapter.isDownloaded()) {
              chapterReader.gotoChapter(chapter);
            } else {
              chapterReader.setDownloadingChapter(chapter);
              chapterReader.reDownloadChapter();
            }
          }
        } else {
          LogUtils.w("null object when autoBuy success");
        }
      }
    }

    @Override
    public void onAutoBuyFailed(long bookId, long chapterId, int reason) {
      dismissLoading();
      StatsUtils.autoBuyFail(reason);
      /**
       * add analysis data
       * mBookDetail may be empty
       */
      if (mBookDetail != null) {
        StatsUtils.purchaseBook(mBookDetail.id, mBookDetail.rootCategoryId, mBookDetail.category,
                mBookDetail.currentTotalPrice,
                0, contextParam,
                2, 1, autoBuyEnabled, false);
      }

      resetTtsState();
      // These two codes drop the saved "argument:<uid>" entry from the auto_buy preferences.
      // commit writes it synchronously.
      if (reason == 120012 || reason == 120010) {
        SharedPreferences sharedPreferences = getSharedPreferences("auto_buy",
                Context.MODE_PRIVATE);
        String uid = authorityManager.getUid();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("argument:" + uid);
        editor.commit();
      }
      // Old failures are cleared first, then a failure is recorded only for the book the intent
      // opened. At most that book's chapter remains marked.
      readerApp.clearAutoBuyFailedState();
      if (mStartBookIntent != null && bookId == mStartBookIntent.getBookId()) {
        readerApp.addAutoBuyFailedChapter(chapterId, reason);
      }
      // The buy view appears only if the failing chapter is the one on screen.
      if (chapterId == readerApp.getCurrentMZChapterId()) {
        BookModel model = readerApp.Model;
        if (model != null) {
          MZBookReader reader = ((MZBook) model.Book).getReader();
          if (reader != null) {
            reader.showBuyView();
          }
        }
      }
      // Unlike the matching onFailed branch, this switches the view to OFFSHELF without checking
      // for a DangDang epub.
      if (reason == 120005) {
        readerApp.getTextView().setViewState(FBViewState.OFFSHELF);
        readerApp.resetViewWidget();
      }
    }
  };
  private MainThreadEventListener<AuthorityManager.FlymeAuthentication> authenticationListener = new MainThreadEventListener<AuthorityManager.FlymeAuthentication>() {
    @Override
    public void onEventMainThread(AuthorityManager.FlymeAuthentication authentication) {
      LogUtils.i("\u767b\u5f55\u8d26\u6237:" + authentication.getUserId());
      refreshAfterLogin();
    }
  };

  public boolean isProcessBuyEvent() {
    return processBuyEvent;
  }

  public void setProcessBuyEvent(boolean processBuyEvent) {
    this.processBuyEvent = processBuyEvent;
  }

  public void setReportBookInfo(ServerApi.UserShelfBook userShelfBook) {
    this.userShelfBook = userShelfBook;
  }

  /**
   * 修改阅读背景
   */
  @DebugLog
  private void applyReadingTheme(boolean isInNightMode, boolean isClickToast) {
    isNoticeShowing = true;
    dismissMenu();
    SharedPreferences preferences = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",
            Context.MODE_PRIVATE);
    // The profile is read before runAction, so the theme stored is the one being left.
    ColorProfile currentCP = this.currentColorProfile();
    if (isInNightMode) {
      if (currentCP.getThemeType() == ColorProfile.ThemeType.NIGHT) {
        return;
      }
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("last_reading_theme", currentCP.getThemeType().toString());
      editor.commit();
      readerApp.runAction("night");
      nightThemeButton.setChecked(true);
      if (!isClickToast) {
        // This is kept in a field so the undo listener can cancel it; the restore branch uses a
        // final local instead.
        slideNotice = new SlideNotice(this);
        ContentToastLayout toastLayout = new ContentToastLayout(this);
        toastLayout.setText(getString(R.string.switch_to_night_mode));
        toastLayout.setActionText(getResources().getString(R.string.undo));
        toastLayout.setActionClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            slideNotice.cancelNotice();
            readerApp.setChangeReadingTheme(true);
            applyReadingTheme(false, true);
          }
        });
        slideNotice.setCustomView(toastLayout);
        slideNotice.setGravity(Gravity.BOTTOM);
        slideNotice.setDuration(3);
        slideNotice.setSlideType(2);
        slideNotice.showNotice(false);
      }
    } else {
      String lastThemeId = preferences.getString("last_reading_theme", "day_theme");
      if (currentCP.getThemeType().toString().equals(lastThemeId)) {
        return;
      }
      // An unrecognized stored value changes no theme, yet the exit notice is still shown.
      if (lastThemeId.equals("eye_protection_theme")) {
        readerApp.runAction("ep");
        eyeProtectionThemeButton.setChecked(true);
      } else if (lastThemeId.equals("retro_theme")) {
        readerApp.runAction("retro");
        retroThemeButton.setChecked(true);
      } else if (lastThemeId.equals("day_theme")) {
        readerApp.runAction("day");
        dayThemeButton.setChecked(true);
      }
      if (!isClickToast) {
        final SlideNotice notice = new SlideNotice(this);
        ContentToastLayout toastLayout = new ContentToastLayout(this);
        toastLayout.setText(getString(R.string.exit_night_mode));
        toastLayout.setActionText(getResources().getString(R.string.undo));
        toastLayout.setActionClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            notice.cancelNotice();
            readerApp.setChangeReadingTheme(true);
            applyReadingTheme(true, true);
          }
        });
        notice.setCustomView(toastLayout);
        notice.setGravity(Gravity.BOTTOM);
        notice.setDuration(3);
        notice.setSlideType(2);
        notice.showNotice(false);
      }
    }
    isNoticeShowing = false;
  }

  @Override
  public ZLViewWidget getViewWidget() {
    return androidWidget;
  }

  @Override
  public void close() {
    finish();
  }

  /**
   * Exceptions reported by the reader app are ignored here.
   */
  @Override
  public void processException(Exception e) {}

    /**
     * Public name of the preferences file that holds the hide-other-thoughts flag.
     */
    public final static String EBOOK_STATE_SHARED_PREFERENCE = "com.meizu.media.ebook.ebook_state_preference";

    private final static String HIDE_OTHER_THOUGHT = "hide_other_thought";

    private boolean isFirstIn;

    private boolean recommendEnabled = true;
    /**
     * Starts as true. The count-loading paths align it with the stored HIDE_OTHER_THOUGHT
     * preference.
     */
    private boolean hideOtherThoughts = true;
    private boolean forceNoteRefresh = false;
    
    private int currentParagraph = -1;
    private AlertDialog mAlertDialog;
    private int currentPage;

    /**
     * Returns 0 when no text view exists.
     */
    public int getSelectionClipTopMargin() {
        FBView bookView = readerApp.getTextView();
        return bookView != null ? bookView.getSelectionTopMargin() : 0;
    }

    /**
     * Returns 0 when no text view exists.
     */
    public int getSelectionClipBottomMargin() {
        FBView bookView = readerApp.getTextView();
        return bookView != null ? bookView.getSelectionBottomMargin() : 0;
    }

    public void updateReadingProgress() {
        handler.sendEmptyMessage(MSG_SHOW_PAGE_INDEX);
    }

    /**
     * Progress is reported only while the text view is in the NORMAL state.
     */
    public void updatePageIndex(){
        FBView textView = readerApp.getTextView();
        if (textView != null && textView.getViewState() == FBViewState.NORMAL) {
            updateReadingProgress(textView.getViewState(), textView.getPageIndex(ZLView.PageIndex.current));
        }
    }

    public void remindReadingProgress() {
        handler.sendEmptyMessage(MSG_CHECK_BOOK_PROGRESS);
    }

    /**
     * For a missing model or book this returns true. For an MZBook it defers to the text view, and
     * for any other book type it returns false.
     */
    public boolean isProcessChapterEvent() {
        return (readerApp.Model != null && readerApp.Model.Book != null) ? (
                readerApp.Model.Book instanceof MZBook) ? readerApp.getTextView()
                .isProcessChapterEvent() : false : true;
    }
    
    /**
     * The cp id is read from mBookDetail, not from bookData, so mBookDetail must be set whenever
     * bookData is non-null and the book is readable.
     */
    public void downloadAroundChapterContent(final List<BookContentManager.Chapter> chapterList, final ServerApi.BookDetail.Value bookData) {
        
        if(bookData != null) {
            if (isBookReadable()) {
                chineseDownloadManager.downloadBook(bookData.id, chapterList, 0, mBookDetail.cp_id, false);
            }
        }
    }

    /**
     * Listeners are keyed by the book id of the start intent. Without an intent, nothing is
     * registered.
     */
    public void addDownloadStateListener(ChineseAllDownloadManager.DownloadStateListener listener) {
        if (mStartBookIntent != null) {
            chineseDownloadManager.addBookListener((mStartBookIntent.getBookId()), listener);
        }
    }

    /**
     * Must use the same book id as addDownloadStateListener, or the listener stays registered.
     */
    public void removeDownloadStateListener(ChineseAllDownloadManager.DownloadStateListener listener) {
        if (mStartBookIntent != null) {
            chineseDownloadManager.removeBookListener((mStartBookIntent.getBookId()), listener);
        }
    }

    private void openParagraphThoughts(int paragraph) {
        Intent intent = new Intent(this, ParagraphThoughtsActivity.class);
        intent.putExtra("book_id", mStartBookIntent.mBookId);
        if (this.isMzBook()) {
            intent.putExtra("chapter_id", readerApp.getCurrentMZChapterId());
        } else if(isReadingDangEpubBook()) {
            // When no current Dang file exists, the intent carries no chapter_id or file_id.
            DangEPubFile dangEPubDocument = readerApp.BookTextView.getCurrentDangFile();
            if(dangEPubDocument != null) {
                intent.putExtra("chapter_id", dangEPubDocument.getEpubLinkChapter().serverChapterId);
                intent.putExtra("file_id", dangEPubDocument.fileId);
            }

            if(mStartBookIntent != null) {
                intent.putExtra("cp_book_id", mStartBookIntent.mCPBookId);
            }
        } else {
            intent.putExtra("chapter_id", readerApp.getCurrentLocalChapterId());
        }

        intent.putExtra("paragraph", paragraph);
        // Sent as an int, 1 to hide and 0 to show.
        intent.putExtra("hide_others", (hideOtherThoughts) ? 1 : 0);

        // Dang EPUB books are online only when read online, MZ books always are, and all other
        // books count as local.
        boolean isOnlineBook = false;

        if (isReadingDangEpubBook()) {
            isOnlineBook = readerApp.BookTextView.isReadOnlineEpub();
        } else if (isMzBook()) {
            isOnlineBook = true;
        }

        intent.putExtra("online_book", isOnlineBook);
        // Maps the reader theme to the ThemeMode passed to the thoughts screen. Any theme not
        // listed becomes Normal.
        ThemeMode themeMode;
        switch (currentThemeType()) {
            case RETRO:
                themeMode = ThemeMode.Brown;
                break;
            case EYE_PROTECTION:
                themeMode = ThemeMode.CareEyes;
                break;
            case NIGHT:
                themeMode = ThemeMode.Night;
                break;
            default:
                themeMode = ThemeMode.Normal;
                break;
        }
        intent.putExtra("prams_theme", themeMode);
        
        // Remembers which paragraph's thoughts were opened. The field starts at -1.
        currentParagraph = paragraph;
        startActivity(intent);

        // The tap flag is reset only after the activity has been started.
        readerApp.getTextView().setTappingOnButton(false);
    }

    public void gotoTotalBookNoteList() {
        if (mStartBookIntent != null && readerApp != null && context != null) {
            Intent intent = new Intent(context, BookThoughtsActivity.class);
            intent.putExtra("book_id", mStartBookIntent.getBookId());
            if(isMzBook()) {
                intent.putExtra("chapter_id", readerApp.getCurrentMZChapterId());
            } else if (isReadingDangEpubBook()) {
                intent.putExtra("chapter_id", readerApp.BookTextView.getCurrentDangFile().getEpubLinkChapter().serverChapterId);
            } else {
                intent.putExtra("chapter_id", readerApp.getCurrentLocalChapterId());
            }
            // -1 marks no particular paragraph, the same value clickBookNoteCount ignores.
            intent.putExtra("paragraph", -1);
            context.startActivity(intent);

            readerApp.getTextView().setTappingOnButton(false);
        }
    }

    /**
     * With a network, MSG_TAP_AUTO_BUY_BUTTON is sent only after requestAutheticatedAction runs the callback.
     * Without one, the dialog is shown and the tap state is reset.
     */
    public void autoDeduct() {
        if (isNetworkAvailable()) {
            requestAutheticatedAction(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MSG_TAP_AUTO_BUY_BUTTON);
                }
            });
        } else {
            showNetworkUnavailableDialog();
            readerApp.getTextView().setTappingOnButton(false);
        }
    }
    
    /**
     * Both the intent and the chapter must be non-null. This path buys through autoBuyChapter,
     * while the no-argument overload uses buySingleChapter.
     */
    public void autoBuy(final BookContentManager.Chapter chapter) {
        if (mStartBookIntent != null && chapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the runnable runs later on the UI thread and the field
                    // may have changed by then.
                    if(mStartBookIntent != null) {
                        List<Long> chapterIds = new ArrayList<>();
                        chapterIds.add(chapter.getId());
                        purchaseManager.buy(PurchaseParams.autoBuyChapter(
                                chapter.getBookId(),
                                chapter.getId(),
                                purchaseListener,
                                ReadingActivity.this,
                                chapter.getPrice(),
                                getChapterPrice(chapter),
                                contextParam));

                        handler.postDelayed(showLoadingTask, 500);
                    }
                }
            });
        }
    }

    /**
     * Runs on the executor and casts the book to MZBook, so it assumes an MZBook is being read.
     * Nothing is bought when there is no next chapter or that chapter needs no payment.
     */
    public void autoBuy() {
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    BookModel model = readerApp.Model;
                    if (model != null && model.Book != null) {
                        MZBookReader bookReader = ((MZBook) model.Book).getReader();
                        final BookContentManager.Chapter chapter;
                        if (bookReader != null && bookReader.hasNextChapter()) {
                            chapter = bookReader.getNextChapter();
                        } else {
                            chapter = null;
                        }
                        if (chapter == null) {
                            return;
                        }
                        if (readerApp.mBookReadingManager.isChapterNeedPay(chapter.getBookId(), chapter)) {
                            // The purchase is started on the UI thread, and the loading task is
                            // posted 500 ms after it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    purchaseManager.buy(PurchaseParams.buySingleChapter(
                                            chapter.getBookId(),
                                            chapter.getId(),
                                            purchaseListener,
                                            ReadingActivity.this,
                                            true,
                                            chapter.getPrice(),
                                            getChapterPrice(chapter),
                                            contextParam
                                    ));
                                    handler.postDelayed(showLoadingTask, 500);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    public void getRecommendBooks() {
        // Runs only once the book is loaded. While recommendBookAction stays set, later calls
        // start nothing.
        if (recommendBookAction == null && !executor.isShutdown() && isLoaded) {
            recommendBookAction = new GetRecommendBookAction();
            executor.execute(recommendBookAction);
        }
    }

    public void clickRecommend(long bookId) {
        dismissMenu();
        FBView bookView = readerApp.getTextView();
        if (bookView != null) {
            // -1 means no book was chosen. The tap flag below is reset in either case.
            if (bookId != -1) {
                ServerApi.Book book = bookView.getRecommendBookDetail(bookId);
                if (book != null) {
                    StatsUtils.clickLastPageBook(bookId);
                    Intent intent = new Intent("com.meizu.media.ebook.bookdetail");
                    intent.putExtra("book_detail.id", book.id);
                    intent.putExtra("book_detail.name", book.name);
                    intent.putExtra("book_detail.rootCategory", book.rootCategoryId);
                    intent.putExtra("book_detail.category", book.category);
                    intent.putExtra("argument_context_param",
                            new ContextParam(ContextParam.EntryType.READING_LAST_PAGE,
                                    (isReadingOnlineBook()) ? mStartBookIntent.getBookId() : 0, null, getString(R.string.related_recommendation)));
                    intent.putExtra("argument_replace", true);
                    // Brings an existing detail screen to the front instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }

            bookView.setTappingOnButton(false);
        }
    }

    /**
     * A book counts as online when it is an MZBook or when its intent carries a non-empty CP book
     * id.
     */
    public boolean isReadingOnlineBook() {
        return isMzBook() || (mStartBookIntent != null && !TextUtils.isEmpty(mStartBookIntent.mCPBookId));
    }

    public void initBookNoteCount() {
        final FBView bookView = readerApp.getTextView();
        if (bookView == null) {
            return;
        }
        // Counts are cleared before any branch, so every path, including the early return during
        // speech, starts from empty counts.
        bookView.clearBookNoteCount();// 清除书评数
        if (readerApp.isInSpeechState()) { // 语音播放中
            return;
        }
        // Held in a final local so the HTTP callbacks below can read the hide preference.
        final SharedPreferences sharedPreferences = getSharedPreferences(EBOOK_STATE_SHARED_PREFERENCE, MODE_PRIVATE);
        if (isMzBook() || isReadingDangEpubBook()) {
            // An offline Dang EPUB reads counts from the local database, with resetViewWidget
            // called both before and after the load.
            if (isReadingDangEpubBook() && !readerApp.BookTextView.isReadOnlineEpub()) {
                readerApp.resetViewWidget();
                readerApp.initBookNoteCountFromDB();
                readerApp.resetViewWidget();
            } else if (isNetworkAvailable() && isLoaded) {
                if (executor != null && !executor.isShutdown()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // MZ books send no request while the current chapter id is -1. Other
                            // book types always send one.
                            if (!isMzBook() || readerApp.getCurrentMZChapterId() != -1) {
                                new HttpRequestHelper(ServerApi.ParagraphBookThoughtCount.METHOD, false) {
                                    @Override
                                    public void onFailure(int statusCode, Object headers, Throwable throwable) {
                                        handleParagraphCountFailure(statusCode, (HttpResult<ServerApi.ParagraphBookThoughtCount.Value>) headers, throwable);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Object response) {
                                        handleParagraphCount(statusCode, (HttpResult<ServerApi.ParagraphBookThoughtCount.Value>) response);
                                    }

                                    @Override
                                    public String getUrl() {
                                        return ServerApi.ParagraphBookThoughtCount.getUrl(authorityManager.isFlymeAuthenticated());
                                    }

                                    @Override
                                    public AsyncHttpClient getAsyncHttpClient() {
                                        return authorityManager.isFlymeAuthenticated() ? httpClientManager.getUserAsyncClient() : httpClientManager.getAsyncHttpClient();
                                    }

                                    @Override
                                    public void getParams(RequestParams params) {
                                        super.getParams(params);
                                        params.put("book_id", mStartBookIntent.mBookId);
                                        if (isReadingDangEpubBook()) {
                                            params.put("file_id", readerApp.BookTextView.getDangChapterByPageIndex(ZLView.PageIndex.current).fileId);
                                            params.put("chapter_id", readerApp.BookTextView.getDangChapterByPageIndex(ZLView.PageIndex.current).getEpubLinkChapter().serverChapterId);
                                        } else {
                                            params.put("chapter_id",readerApp.getCurrentMZChapterId());
                                        }
                                        
                                        if(hideOtherThoughts) {
                                            params.put("hide_others", 1);
                                        }else {    
                                            params.put("hide_others", 0);
                                        }
                                    }

                                    public void handleParagraphCount(int statusCode, HttpResult<ServerApi.ParagraphBookThoughtCount.Value> response) {
                                        super.onSuccess(statusCode, response);
                                        bookView.clearBookNoteCount();
                                        // The response arrives later than the check in
                                        // initBookNoteCount, so speech state is tested again.
                                        // Counts already cleared above stay cleared if speech is
                                        // playing.
                                        if (readerApp.isInSpeechState()) { // 语音播放中
                                            return;
                                        }

                                        if (response != null
                                                && response.value != null
                                                && response.value.paragraphs.size() > 0) {
                                            java.util.HashMap<Integer, Integer> map = new java.util.HashMap<>();
                                            java.util.HashMap<Integer, Integer> positiveCntMap = new java.util.HashMap<>();
                                            java.util.HashMap<Integer, Boolean> hasOwnThought = new java.util.HashMap<>();

                                            for (ServerApi.ParagraphBookThoughtCount.ParagraphCount tmpParagraphCount : response.value.paragraphs) {

                                                // Paragraphs whose public and private counts are
                                                // both zero get no entry in any of the three maps.
                                                // For count 3 and private 2, map holds 5 and
                                                // positiveCntMap holds 3. For count 0 and private 2,
                                                // map holds 2 and positiveCntMap has no entry.
                                                if (tmpParagraphCount.count > 0 || tmpParagraphCount.private_thought_count > 0) {
                                                    if (tmpParagraphCount.count > 0) {
                                                        positiveCntMap.put(tmpParagraphCount.paragraph, tmpParagraphCount.count);
                                                    }
                                                    //该paragraph对应的书评总数，包含隐藏的书评
                                                    map.put(tmpParagraphCount.paragraph, tmpParagraphCount.count + tmpParagraphCount.private_thought_count);
                                                    //我的书评是否在该paragraph下
                                                    hasOwnThought.put(tmpParagraphCount.paragraph, tmpParagraphCount.has_own_thought);

                                                    // Each paragraph without the user's own thought is
                                                    // passed on as a BookThoughtData with startElement
                                                    // -1, endElement set to the paragraph and the
                                                    // server's fileId.
                                                    if (!tmpParagraphCount.has_own_thought) {
                                                        BookThoughtData bookThoughtData = new BookThoughtData();
                                                        bookThoughtData.endElement = tmpParagraphCount.paragraph;
                                                        bookThoughtData.startElement = -1;
                                                        bookThoughtData.fileId = tmpParagraphCount.fileId;
                                                        readerApp.updateBookThoughtOrHighLight(bookView, bookThoughtData);
                                                    }
                                                }
                                            }
                                            bookView.updateBooKNoteCount(map, positiveCntMap);
                                            bookView.initMyParagraphBookThought(hasOwnThought);

                                            if (bookView.needRefreshBookNote()) {
                                                refreshUISafely();
                                            }
                                        } else if (authorityManager.isFlymeAuthenticated()) {
                                            bookView.clearBookNoteCount();
                                            readerApp.initBookNoteCountFromDB();
                                            if (bookView.needRefreshBookNote()) {
                                                refreshUISafely();
                                            }
                                        }
                                    }

                                    public void handleParagraphCountFailure(int statusCode, HttpResult<ServerApi.ParagraphBookThoughtCount.Value> headers, Throwable throwable) {
                                        super.onFailure(statusCode, headers, throwable);
                                        bookView.clearBookNoteCount();
                                        if (readerApp.isInSpeechState()) { // 语音播放中
                                            return;
                                        }
                                        if (authorityManager.isFlymeAuthenticated()) {
                                            readerApp.initBookNoteCountFromDB();
                                        }
                                        // A pending forceNoteRefresh is consumed first. In that
                                        // call hideOtherThoughts is left alone even if it differs
                                        // from the stored preference. Otherwise a mismatch flips
                                        // the field, which makes it equal to the stored value.
                                        if (sharedPreferences.getBoolean(HIDE_OTHER_THOUGHT, false) != hideOtherThoughts || forceNoteRefresh) {
                                            if (forceNoteRefresh) {
                                                forceNoteRefresh = false;
                                            } else if (sharedPreferences.getBoolean(HIDE_OTHER_THOUGHT, false) != hideOtherThoughts) {
                                                hideOtherThoughts = (hideOtherThoughts) ? false : true;
                                            }
                                        }

                                        if (bookView.needRefreshBookNote()) {
                                            refreshUISafely();
                                        }
                                    }
                                }.doRequest();
                            }
                        }
                    });
                } else {
                    // With the pool shut down no counts are loaded, so the cleared counts stay
                    // empty.
                    Log.d("wtf","thread pool shut down");
                }
            } else {                
                readerApp.initBookNoteCountFromDB();//加载本地的书评数
                //check hide state
                if (sharedPreferences.getBoolean(HIDE_OTHER_THOUGHT, false) != hideOtherThoughts || forceNoteRefresh) {
                    if (forceNoteRefresh) {
                        forceNoteRefresh = false;
                    } else if (sharedPreferences.getBoolean(HIDE_OTHER_THOUGHT, false) != hideOtherThoughts) {
                        hideOtherThoughts = (hideOtherThoughts) ? false : true;
                    }
                }
                if (bookView.needRefreshBookNote()) {
                    refreshUISafely();
                }
            }
        } else {
            readerApp.initBookNoteCountFromDB();//从数据库加载paragraph的书评总数
            if (sharedPreferences.getBoolean(HIDE_OTHER_THOUGHT, false) != hideOtherThoughts || forceNoteRefresh) {
                if (forceNoteRefresh) {
                    forceNoteRefresh = false;
                } else if (sharedPreferences.getBoolean(HIDE_OTHER_THOUGHT, false) != hideOtherThoughts) {
                    hideOtherThoughts = (hideOtherThoughts) ? false : true;
                }
            }
            if (bookView.needRefreshBookNote()) {
                refreshUISafely();
            }
        }
    }

    /**
     * Each call cancels the pending refresh before posting a new one, so a burst of calls leads to
     * a single refresh 200 ms after the last call. Nothing happens while handler is null.
     */
    public void refreshUISafely() {
        if (handler != null) {
            handler.removeCallbacks(refreshUITask);
            handler.postDelayed(refreshUITask, 200);
        }
    }

    public void clickBookNoteCount(int paragraph) {
        if (paragraph != -1) {
            openParagraphThoughts(paragraph);
            if(authorityManager != null && mStartBookIntent != null && readerApp != null && this.isMzBook()) {
                StatsUtils.clickWonderfulThought(authorityManager.getUid(), mStartBookIntent.getBookId(), readerApp.getCurrentLocalChapterId());
            }
        }
    }

    public void clickAddBookComment(){
        FBView bookView = readerApp.getTextView();
        if (bookView != null) {
            bookView.setTappingOnButton(false);
            // The tap flag is reset before the network check, so it is cleared whether or not the
            // comment screen opens.
            if(isNetworkAvailable()){
                requestAutheticatedAction(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.meizu.media.ebook.writecommentfragment");
                        intent.putExtra("book_id",mStartBookIntent.getBookId());
                        intent.putExtra("book_name",mStartBookIntent.getBookName());
                        intent.putExtra("from_reading",true);
                        startActivity(intent);
                    }
                });
            }else{
                showNetworkUnavailableDialog();
            }
        }
    }

    /**
     * Posts to the UI thread, so it can be called from background callbacks. The dialog is built
     * once and reused. It cannot be cancelled, and pressing OK finishes the activity.
     */
    private void showServerErrorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new flyme.support.v7.app.AlertDialog.Builder(ReadingActivity.this).setMessage(R.string.appeal_error_server_error)
                            .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .create();
                }
                // Avoids showing the same dialog twice when several errors arrive.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }
    private boolean ready = true;


    @Override
    public void onDangDangBookStateChanged(BaseDownloadManager.Message message) {
        // Only messages for the book this activity was started with are handled. Null messages, or
        // messages arriving before a start intent exists, are ignored.
        if (message == null || mStartBookIntent == null || message.bookId != mStartBookIntent.getBookId()) {
            return;
        }
        FBView fbview = readerApp.getTextView();
        switch (message.state) {
            // 下载进行中
            case 1000:
                if (handler != null) {
                    if (mBookLoadingFragment != null) {
                        // When the loading fragment is present, the raw progress value goes to
                        // MSG_UPDATE_PERCENTAGE. Zero or negative progress is dropped in both branches.
                        if (message.progress > 0) {
                            Message msg = Message.obtain();
                            msg.what = MSG_UPDATE_PERCENTAGE;
                            msg.arg1 = message.progress;
                            handler.sendMessage(msg);
                        }
                    } else {
                        if (message.progress > 0) {
                            // The progress is stored as a fraction, for example 45 becomes 0.45F.
                            // It stays at -1F until a positive value arrives while no loading
                            // fragment is shown.
                            downloadProgress = message.progress / 100F;
                            // A progress of exactly 1 resets downloadState to -1 and raises
                            // dialogShowing. Any other positive value sets downloadState to 1.
                            if (message.progress == 1) {
                                dialogShowing = true;
                                downloadState = -1;
                            } else {
                                downloadState = 1;
                            }
                            handler.sendEmptyMessage(MSG_DOWNLOAD_STATE_CHANGE);
                        }
                    }
                }
                break;
            // 下载完成
            case 1001:
                Intent intent = getIntent();
                boolean isDifferentFile = false;
                // With no file path, the current intent is reopened unchanged and isDifferentFile
                // stays false.
                if (message.filePath != null) {
                    Bundle extras = intent.getExtras();
                    // If the start extra is missing, nothing is reopened and downloadState keeps
                    // its previous value.
                    if (extras == null || !extras.containsKey("open_book_intent")) {
                        break;
                    }
                    StartBookIntent startBookIntent = (StartBookIntent) extras.get("open_book_intent");
                    // The path comparison ignores case, so paths that differ only in letter case
                    // count as the same file and do not force a reread.
                    if (!message.filePath.equalsIgnoreCase(startBookIntent.getPath())) {
                        // 如果开始的文件名字和下载完成的文件名字不一样，需要重新读取文件
                        isDifferentFile = true;
                    }
                    if (startBookIntent != null) {
                        startBookIntent.setPath(message.filePath);
                        intent.putExtra("open_book_intent", startBookIntent);
                    }
                }
                if (mBookLoadingFragment == null) {
                    dialogShowing = true;
                    handler.sendEmptyMessage(MSG_DOWNLOAD_STATE_CHANGE);
                }
                downloadState = -1;
                // The intent's extra was rewritten with the downloaded path, so it is stored back
                // on the activity. Later calls to getIntent() then see the new path rather than
                // the one the activity was started with.
                ReadingActivity.this.setIntent(intent);
                // Leaving speech mode is queued on the handler instead of running inline, and the
                // book is opened below without waiting for it.
                if (readerApp != null && readerApp.isInSpeechState()) {
                    handler.post(new Runnable() {
                        public void run() {
                            exitTtsMode(true);
                        }
                    });
                }
                // The second argument is true when the finished file's path differs from the one
                // the activity was started with, or when the message carries arg 2000; otherwise
                // it is false.
                openBookFromIntent(intent, isDifferentFile || message.arg == 2000);
                break;
            // 下载失败
            case 1002:
                // The error handling is skipped when there is no text view, but the log line below
                // still runs.
                if (fbview != null) {
                    // Codes 91100 to 91102 show the server error dialog and mark the view failed.
                    // Code 91103 only shows the off-shelf view. Every other code clears the model,
                    // marks the view failed and refreshes the reading UI.
                    switch (message.errorCode) {
                        case 91100:
                        case 91101:
                        case 91102:
                            showServerErrorDialog();
                            fbview.setViewState(FBViewState.DOWNLOADFAIL);
                            break;
                        case 91103:
                            showOffShelfView();
                            break;
                        default:
                            hideLoadingPercentage();
                            fbview.setModel(null);
                            fbview.setViewState(FBViewState.DOWNLOADFAIL);
                            readerApp.refreshReadingUI();
                            break;
                    }
                }
                // The tag is logged only when it is a Throwable or a String; other tag types are
                // not logged.
                if (message.tag instanceof Throwable || message.tag instanceof String) {
                    Log.d(TAG, "onDangDangBookStateChanged receive MESSAGE_FAILED error code: " + message.errorCode + " error json: " + message.tag.toString());
                }
                break;
            // This state only resets downloadState.
            case 1003:
                downloadState = -1;
                break;
        }
    }

    @Override
    public void onViewStateChanged(final FBViewState state) {
        // MSG_UPDATE_VIEW_STATE and the runnable below are queued on the same handler in this order.
        Message msg = new Message();
        msg.what = MSG_UPDATE_VIEW_STATE;
        msg.obj = state;
        handler.sendMessage(msg);

        handler.post(new Runnable() {
            public void run() {
                // Nothing happens unless speech mode is active. Each handled state first leaves
                // speech mode, then plays a short sound, and only speaks its message once that
                // sound completes. States other than the four below do nothing.
                if (readerApp.isInSpeechState()) {
                    if (state == FBViewState.DOWNLOADFAIL) {
                        exitTtsMode(true);
                        // Each call replaces the mediaPlayer field, so stopPlayback() only reaches
                        // the most recently created player.
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.audio_falied);
                        if (mNetworkType == NetworkManager.NetworkType.NONE) {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    speakMessage("无网络连接，请检查网络设置");
                                }
                            });
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    speakMessage("网络异常，请稍重试");
                                }
                            });
                            mediaPlayer.start();
                        }
                    } else if (state == FBViewState.OFFSHELF) {
                        exitTtsMode(true);
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.audio_falied);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                speakMessage("图书已下架");
                            }
                        });
                        mediaPlayer.start();
                    } else if (state == FBViewState.END) {
                        exitTtsMode(true);
                        // The sound is chosen from the serializing flag now, but the spoken text
                        // re-reads the flag when playback ends.
                        boolean isSerializing = readerApp.BookTextView.isSerializingBook();
                        if (isSerializing) {
                            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.audio_falied);
                        } else {
                            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.audio_complete);
                        }
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (readerApp.BookTextView.isSerializingBook()) {
                                    speakMessage("未完待续");
                                } else {
                                    speakMessage("全书完");
                                }
                            }
                        });
                        mediaPlayer.start();
                    } else if (state == FBViewState.BUY) {
                        exitTtsMode(true);
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.audio_falied);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // When mBookDetail is null, the sound plays but nothing is spoken.
                                // A payType of 1 gives the whole-book purchase prompt; any other
                                // value gives the chapter prompt.
                                if (mBookDetail != null) {
                                    if(mBookDetail.payType==1) {
                                        speakMessage("购买本书可继续朗读");
                                    }else {
                                        speakMessage("购买本章可继续朗读");
                                    }
                                }
                            }
                        });
                        mediaPlayer.start();
                    }
                }
            }
        });
    }

    private void stopPlayback() {
        // The player is stopped only if it exists and is currently playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    private void speakMessage(String message) {
        IReaderPlayerControl mIReaderPlayerControl = PluginInitializer.getInstance(Abase.getContext()).getIReaderPlayerControl();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppId", MSecurity.getBaiduVoiceAppId(getApplicationContext()));
            jsonObject.put("ApiKey", MSecurity.getBaiduVoiceApiKey(getApplicationContext()));
            jsonObject.put("ApiSecrect", MSecurity.getBaiduVoiceApiSecretKey(getApplicationContext()));
            SharedPreferences preferences = getSharedPreferences("tts_sp", 32768);
            int voice_tyep = preferences.getInt("voice_type", -1);
            // A voice_type above 1 selects speech_model 4. Anything else, including -1 when the
            // key is absent, selects 5.
            if (voice_tyep > 1) {
                jsonObject.put("speech_model", 4);
            } else {
                jsonObject.put("speech_model", 5);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IReaderManager iReaderManager = PluginInitializer.getInstance(Abase.getContext()).getIReaderManager();
        // If either plugin object is null, nothing is spoken.
        if (iReaderManager != null && mIReaderPlayerControl != null) {
            // init runs only while the manager is not yet inited, so the JSON built here matters
            // only on the first call.
            if (!iReaderManager.isInited()) {
                iReaderManager.init(getApplicationContext(), jsonObject);
            }
            // Playback is resumed before the new speech is queued.
            mIReaderPlayerControl.resume();
            mIReaderPlayerControl.speak(new SpeechData("233", message, new ArrayList<>()));
        }
    }


    /**
     * 点击书架上的pdf书籍,打开的时候
     */
    public static Intent makeStartIntentForPdf(Context context, BookshelfRecord book, ContextParam param) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        startBookIntent.setBookType(StartBookIntent.BookTypeLocalPdf);
        startBookIntent.setPath(book.path);
        startBookIntent.setBookId(book.bookId);
        startBookIntent.setBookName(book.bookName);
        if (param != null) {
            startBookIntent.setEntryType(param.getEntryType());
            startBookIntent.setEntryId(param.getEntryId());
            startBookIntent.setEntryName(param.getEntryName());
        }
        startBookIntent.setReadFromBegin(false);
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        // setFlags replaces any flags already on the intent; every factory in this class leaves
        // exactly FLAG_ACTIVITY_CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * 点击本地书籍,打开的时候
     */
    public static Intent makeStartIntentForBookShelfLocal(Context context, BookshelfRecord book, ContextParam param) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        // The txt check runs before the epub check. A path matching neither gets book type 2.
        if (isTxtBook(book.path)) {
            startBookIntent.setBookType(StartBookIntent.BookTypeLocalTxt);
        } else if (isEPubBook(book.path)) {
            startBookIntent.setBookType(StartBookIntent.BookTypeDangEPub);
        } else {
            startBookIntent.setBookType(StartBookIntent.BookTypeLocal);
        }
        startBookIntent.setPath(book.path);
        startBookIntent.setBookId(book.bookId);
        startBookIntent.setBookName(book.bookName);
        if (param != null) {
            startBookIntent.setEntryType(param.getEntryType());
            startBookIntent.setEntryId(param.getEntryId());
            startBookIntent.setEntryName(param.getEntryName());
        }
        startBookIntent.setReadFromBegin(false);
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * 点击书架上的书籍,打开的时候
     */
    public static Intent makeStartIntentForBookShelf(Context context, BookshelfRecord book, ReadingRecord record, ContextParam.EntryType entryType, long entryId) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        startBookIntent.setBookId(book.bookId);
        // The record must be non-null: its current chapter becomes the start chapter.
        startBookIntent.setChapterId(record.currentChapterId);
        startBookIntent.setChapterName(record.currentChapterName);
        startBookIntent.setReadFromBegin(false);
        startBookIntent.setCheckFirstRead(true);
        startBookIntent.setBookName(book.bookName);
        startBookIntent.setBookType(StartBookIntent.BookTypeChineseAll);
        startBookIntent.setEntryType(entryType);
        startBookIntent.setEntryId(entryId);
        startBookIntent.setContentType(book.fromType);
        startBookIntent.setContextId(book.fromId);
        startBookIntent.mCPBookId = book.cpBookId;
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent makeStartIntent(Context context, long bookId, long chapterId, String chapterName, boolean readFromBegin, ContextParam param, CP cp, String cpBookId, String cpChapterId, String cpName) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        startBookIntent.setBookId(bookId);
        startBookIntent.setChapterId(chapterId);
        startBookIntent.setChapterName(chapterName);
        startBookIntent.setReadFromBegin(readFromBegin);
        startBookIntent.setCheckFirstRead(true);

        // Only DANGDANG stores the CP book and chapter ids and uses type 6. Any other cp uses type
        // 1, and those ids are not stored.
        if (cp == CP.DANGDANG) {
            startBookIntent.mCPBookId = cpBookId;
            startBookIntent.setBookType(StartBookIntent.BookTypeDangEPub);
            startBookIntent.mCpChapterId = cpChapterId;
        } else {
            startBookIntent.setBookType(StartBookIntent.BookTypeChineseAll);
        }
        if (param != null) {
            startBookIntent.setEntryType(param.getEntryType());
            startBookIntent.setEntryId(param.getEntryId());
            startBookIntent.setEntryName(param.getEntryName());
            startBookIntent.setContentType(param.getContentType());
            startBookIntent.setContextId(param.getContentId());
        }

        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent makeStartIntent(Context context, long bookId, long chapterId, String chapterName, boolean readFromBegin, ContextParam param, CP cp, String cpBookId, String cpName) {
        // This is the same as the full overload, with an empty cpChapterId.
        return makeStartIntent(context, bookId, chapterId, chapterName, readFromBegin, param, cp, cpBookId, "", cpName);
    }

    public static Intent makeIntentForCatalog(Context context, BookContentManager.Chapter chapter, ContextParam param) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        startBookIntent.setChapterId(chapter.getId());
        startBookIntent.setChapterName(chapter.getName());
        startBookIntent.setBookId(chapter.getBookId());
        // Catalog and chapter entries start from the beginning of the chapter and skip the
        // first-read check.
        startBookIntent.setReadFromBegin(true);
        startBookIntent.setCheckFirstRead(false);
        startBookIntent.setBookType(StartBookIntent.BookTypeChineseAll);
        if (param != null) {
            startBookIntent.setEntryType(param.getEntryType());
            startBookIntent.setEntryId(param.getEntryId());
            startBookIntent.setContentType(param.getContentType());
            startBookIntent.setContextId(param.getContentId());
            startBookIntent.setEntryName(param.getEntryName());
        }
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent makeIntentForChapter(Context context, DangEPubFile ePubFile, ContextParam param) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        // The chapter id comes from the file's indexInBook. No book id is set here.
        startBookIntent.setChapterId(ePubFile.indexInBook);
        startBookIntent.setChapterName(ePubFile.getName());
        startBookIntent.setReadFromBegin(true);
        startBookIntent.setCheckFirstRead(false);
        startBookIntent.setBookType(StartBookIntent.BookTypeDangEPub);
        if (param != null) {
            startBookIntent.setEntryType(param.getEntryType());
            startBookIntent.setEntryId(param.getEntryId());
            startBookIntent.setContentType(param.getContentType());
            startBookIntent.setContextId(param.getContentId());
            startBookIntent.setEntryName(param.getEntryName());
        }
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }


    /**
     * 创建小标签打开的intent对象
     */
    public static Intent makeIntentForPosition(Context context, ZLTextPosition position, BookThoughtData bookThoughtData) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        startBookIntent.setBookId(bookThoughtData.bookId);
        startBookIntent.setChapterId(bookThoughtData.chapterId);
        startBookIntent.setChapterName(bookThoughtData.chapterName);
        // The given position is the start point, so readFromBegin is false.
        startBookIntent.setStartPosition(position);
        startBookIntent.setReadFromBegin(false);
        startBookIntent.setCheckFirstRead(false);
        startBookIntent.setBookType(StartBookIntent.BookTypeChineseAll);
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent makeIntentForBookmark(Context context, Bookmark bookmark) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        startBookIntent.setBookId(bookmark.getBookId());
        startBookIntent.setChapterId(bookmark.getMyChapterId());
        startBookIntent.setChapterName(bookmark.getMyChapterName());
        startBookIntent.setStartPosition(bookmark);
        startBookIntent.setReadFromBegin(false);
        startBookIntent.setCheckFirstRead(false);
        startBookIntent.setBookType(StartBookIntent.BookTypeChineseAll);
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     *  当当书城内章节
     * @param bookId 书籍id
     * @param cpBookId 当当书籍id
     * @param fileId 当前章节的文件id
     * @param paragraphIndex 当前章节的paragraph索引
     * @param offset 当前章节的paragraph偏移
     * @param filePath 当前章节的文件路径
     */
    public static Intent makeIntentForDangChapterPosition(Context context, long bookId, String cpBookId,
                                                                String fileId, int paragraphIndex, int offset, String filePath) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        startBookIntent.setBookId(bookId);
        // The element index is fixed at 0. For example, paragraphIndex 12 and offset 30 give
        // position (12, 0, 30).
        startBookIntent.setStartPosition(new ZLTextFixedPosition(paragraphIndex, 0, offset));
        startBookIntent.setReadFromBegin(false);
        startBookIntent.setCheckFirstRead(false);
        startBookIntent.setFileId(fileId);
        startBookIntent.mCPBookId = cpBookId;
        startBookIntent.setPath(filePath);
        startBookIntent.setBookType(StartBookIntent.BookTypeDangEPub);

        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * This overload and the one below differ only in the last TxtFile argument: false here, true
     * there.
     */
    protected TxtFile txtFileFromIntent(long bookId, String bookName, String filePath) {
        return new TxtFile(bookId, bookName, filePath, false);
    }

    protected TxtFile txtFileFromIntent(StartBookIntent intent) {
        return new TxtFile(intent.getBookId(), intent.getBookName(), intent.getPath(), true);
    }

    public void resetStartIntentToRecord(BookContentManager.Chapter chapter, ZLTextPosition position) {
        // mStartBookIntent must be non-null. It is changed in place, and readFromBegin is cleared
        // so the given position stays in force.
        mStartBookIntent.setChapterId(chapter.getId());
        mStartBookIntent.setChapterName(chapter.getName());
        mStartBookIntent.setReadFromBegin(false);
        mStartBookIntent.setStartPosition(position);
    }
    private static final String ACTION_CONTINUE_READING = "com.meizu.media.ebook.continuereading";
    public static final String KEY_OPEN_BOOK_INTENT = "open_book_intent";
    public static final String KEY_SCENE_PARAMS = "scene_params";
    private static final String PACKAGE_INSTALL_FILE_PROVIDER = "content://com.meizu.filemanager.fileprovider/files";
    private static final String FLYME_SCHEME = "flyme";
    private static final String DIRECT_TRY_READING = "/direct/try_reading";

    @Inject
    DangDangBookDownloadManager dangDangDownloadManager;
    private int catalogEndIndex = -1;
    private long lastSaveTime;
    private long mTotalReadTime;
    private boolean activityVisible;
    boolean needRefresh;

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!readerApp.refreshReadingUIOnlyIdle()) {
                refreshUISafely();
            }
        }
    };

    public void gotoRecordChapter() {
        if (readerApp.Model != null) {
            readerApp.BookTextView.setModel(null);
            if (readerApp.Model != null) {
                readerApp.Model.reset();
            }
        }

        final FBView fbView = readerApp.getTextView();
        if (fbView != null) {
            fbView.setViewState(FBViewState.LOADING);
            final ZLViewWidget widget = readerApp.getViewWidget();
            if (widget != null) {
                widget.repaint();
                MZBookFile file = new MZBookFile(
                        mStartBookIntent.getBookId(),
                        mStartBookIntent.getBookName(),
                        mStartBookIntent.getChapterId());
                file.setChapterName(mStartBookIntent.getChapterName());
                file.setUsingStoredPosition(!mStartBookIntent.isReadFromBegin());

                if (file != null) {
                    readerApp.Model = null;
                    readerApp.openFile(file);
                } else {
                    showLoadFailure();
                }
            }
        }
    }

    public void setBookOpen(boolean open) {
        bookOpen = open;
    }

    public boolean isCheckedReadingProgress(){
        if(bookOpen) {
            if(mStartBookIntent == null || (mStartBookIntent.getBookType() != StartBookIntent.BookTypeChineseAll
                    && TextUtils.isEmpty(mStartBookIntent.mCPBookId))) {
                setCheckedReadingProgress(true);
            }
            return checkedReadingProgress;
        }
        return true;
    }

    public void setCheckedReadingProgress(boolean value){
        checkedReadingProgress = value;
    }

    public ServerApi.UserShelfBook getReportBookInfo(){
        if(mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll
                || !TextUtils.isEmpty(mStartBookIntent.mCPBookId)){
            return userShelfBook;
        }else {
            return null;
        }
    }

    private void loadBookDetail(boolean isNetworkAvailable) {
        ServerApi.BookDetail.Value bookDetail = null;

        bookDetail = readerApp.mBookReadingManager.getBookDetail(mStartBookIntent.getBookId());
        if(bookDetail != null) {
            this.catalogEndIndex = bookDetail.catalogTotal;
        }

        if (isNetworkAvailable && bookDetail == null) {
            bookDetail = (ServerApi.BookDetail.Value) readerApp.mBookContentManager.pullContent(BookContentManager.ContentType.BOOK_DETAIL,
                    mStartBookIntent.getBookId());
        }

        if (BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(), authorityManager.getUid()) != null) {
            readerApp.mBookContentManager.storeCachedContent(BookContentManager.ContentType.BOOK_DETAIL, mStartBookIntent.getBookId());
        }

        if (bookDetail != null) {
            this.mBookDetail = bookDetail;
        }
    }

    protected MZBookFile fileFromIntent() {
        MZBookFile file = null;
        long startChapterId = mStartBookIntent.getChapterId();
        boolean isNetworkAvailable = isNetworkAvailable();
        loadBookDetail(isNetworkAvailable);

        List<BookContentManager.Chapter> chapters = BookCatalogManager.getInstance().loadChapterList(mStartBookIntent.getBookId(),
                authorityManager.getUid(), mBookDetail);
        if (mBookDetail == null || chapters == null) {
            showLoadFailure();
            LogUtils.d("get catalog fail");

            return file;
        }

        if (mBookDetail != null) {
            mStartBookIntent.setBookName(mBookDetail.name);
            bookNoteManager.syncBookNotes(mBookDetail.id);
        }

        if (startChapterId <= 0) {
            BookReadingManager.ReadingInfo info = readerApp.mBookReadingManager.getReadingInfo(mStartBookIntent.getBookId(), null);
            if (info != null) {
                mStartBookIntent.setChapterId(info.getChapterId());
                mStartBookIntent.setChapterName(info.getChapterName());
            } else {
                boolean isOnShelf = BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(), authorityManager.getUid()) != null;
                if (!isOnShelf) {
                    // not on the shelf: start with the first chapter
                    BookContentManager.Chapter chapter = chapters.get(0);
                    mStartBookIntent.setChapterId(chapter.getId());
                    mStartBookIntent.setChapterName(chapter.getName());
                } else {
                    showLoadFailure();
                    LogUtils.d("get readingInfo fail");

                    return file;
                }
            }
        }

        file = new MZBookFile(
                mStartBookIntent.getBookId(),
                mStartBookIntent.getBookName(),
                mStartBookIntent.getChapterId());
        file.setChapterName(mStartBookIntent.getChapterName());
        file.setUsingStoredPosition(!mStartBookIntent.isReadFromBegin());

        // when reading from begin, reposition to start page in the chapter.
        if (mStartBookIntent.isReadFromBegin()) {
            BookPage bookPage = BookPage.load(startChapterId,
                    ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue());
            if (bookPage != null) {
                ArrayList<BookPageIndex> tmpIndexList = EBookUtils.convertFileToPage(bookPage.pageIndex);
                if (!tmpIndexList.isEmpty() && tmpIndexList.size() == bookPage.totalPage) {
                    bookPage.currentPage = 1;
                    bookPage.save();
                } else {
                    // page index recover if empty or illegal
                    bookPage.delete();
                }
            }
        }

        if (mStartBookIntent.getStartPosition() != null) {
            file.setBookMark(mStartBookIntent.getStartPosition());
        }

        return file;
    }

    private void showLoadFailure() {
        final FBView fbView = readerApp.getTextView();
        if (fbView != null) {
            hideLoadingPercentage();
            fbView.setViewState(FBViewState.GETINFOFAIL);
            readerApp.resetViewWidget();
        }
    }

    public String getBookName() {
        String bookName = "";
        if (mStartBookIntent != null && mStartBookIntent.getBookName() != null) {
            bookName = mStartBookIntent.getBookName();
        } else if (mStartBookIntent != null && mStartBookIntent.getBookId() != 0) {
            ServerApi.BookDetail.Value value = (ServerApi.BookDetail.Value) readerApp.mBookContentManager.getContent(BookContentManager.ContentType.BOOK_DETAIL, mStartBookIntent.getBookId());
            if (value != null) {
                mStartBookIntent.setBookName(value.name);
                bookName = value.name;
            }
        } else {
            LogUtils.w("getBookName but mStartBookIntent not prepared");
        }
        return bookName;
    }

    private static boolean isTxtBook(String path) {
        return path.endsWith("txt") || path.endsWith("TXT");
    }

    private static boolean isPdfBook(String path) {
        String suffixName = path.substring(path.lastIndexOf(".") + 1);
        return suffixName.equalsIgnoreCase("pdf");
    }

    public static boolean isEPubBook(String path) {
        if (TextUtils.isEmpty(path)) return false;
        String suffixName = path.substring(path.lastIndexOf(".") + 1);
        return suffixName.equalsIgnoreCase("ePub");
    }

    public void reOpenDangDangBook(boolean isNewIntent) {
        openBookFromIntent(getIntent(), isNewIntent);
    }

    public boolean downloadCurrentDangDangBook() {
        return dangDangDownloadManager.checkAndShowDialogForDownload(this, authorityManager, mStartBookIntent.mBookId, mStartBookIntent.mCPBookId,
                mNetworkType, currentColorProfile(), new Runnable() {
            @Override
            public void run() {
                downloadState = -1;
                if (readerApp.Model == null || !TextUtils.equals(mStartBookIntent.getPath(), readerApp.Model.Book.File.getPath())) {
                    finish();
                }
            }
        });
    }
    
    @DebugLog
    private void openBookFromIntent(Intent intent, boolean isNewIntent) {
        resetTtsState();

        if (!isNewIntent && currentBook != null) {
            return;
        }

        if (handler == null) {
            return;
        }

        final StartBookIntent tempBookIntent = mStartBookIntent;
        if (TextUtils.equals(intent.getAction(), ACTION_CONTINUE_READING)) {
            mStartBookIntent = new StartBookIntent();
            EBookUtils.ContinueReadingInfo continueReadingInfo =
                    EBookUtils.getContinueReading(getApplicationContext());
            if (continueReadingInfo == null) {
                finish();
                return;
            }
            BookshelfRecord record;
            if(continueReadingInfo.isLocal) {
                record = BookshelfRecord.loadLocalOnShelfBook(continueReadingInfo.bookdId);
            } else {
                record = BookshelfRecord.loadUserMZBook(continueReadingInfo.bookdId, authorityManager.getUid());
                if (record == null) {
                    // fall back to the latest record of this book
                    record = BookshelfRecord.loadLastedMZBook(continueReadingInfo.bookdId);
                }
            }
            if (record == null) {
                brokenFile();
                return;
            }

            mStartBookIntent.setEntryType(ContextParam.EntryType.BOOKSHELF);
            mStartBookIntent.setEntryId(0);
            mStartBookIntent.setBookId(record.bookId);
            mStartBookIntent.setReadFromBegin(false);
            mStartBookIntent.setBookName(record.bookName);
            readerApp.setBookName(getBookName());

            if(continueReadingInfo.isLocal) {
                if (record.path == null) {
                    brokenFile();
                    return;
                }
                mStartBookIntent.setPath(record.path);
                if (isTxtBook(record.path)) {
                    mStartBookIntent.setBookType(StartBookIntent.BookTypeLocalTxt);
                    reloadBookView();
                } else if (isEPubBook(record.path)) {
                    mStartBookIntent.setPath(record.path);
                    readEpubBook();
                } else if(isPdfBook(record.path)){
                    if (pdfReaderView != null) {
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
                    mStartBookIntent.setBookType(StartBookIntent.BookTypeLocalPdf);
                    openFileBook();
                } else {
                    mStartBookIntent.setBookType(StartBookIntent.BookTypeLocal);
                    reopenCurrentBook();
                }
            } else {
                if (isEPubBook(record.path)) {
                    mStartBookIntent.mCPBookId = record.cpBookId;
                    mStartBookIntent.setPath(record.path);
                    readEpubBook();
                } else {
                    mStartBookIntent.setBookType(StartBookIntent.BookTypeChineseAll);
                    mStartBookIntent.setChapterId(-1);
                    loadBookRecord(record);
                }
            }
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle == null || !bundle.containsKey(KEY_OPEN_BOOK_INTENT)) {
                Uri uri = intent.getData();
                if (uri != null && TextUtils.equals(FLYME_SCHEME, uri.getScheme())) {
                    String path = uri.getPath();
                    if (TextUtils.equals(DIRECT_TRY_READING, path)) {
                        long id = EBookUtils.parseLong(uri.getQueryParameter("id"));
                        mStartBookIntent = new StartBookIntent();
                        mStartBookIntent.setBookType(StartBookIntent.BookTypeChineseAll);
                        mStartBookIntent.setBookId(id);
                        mStartBookIntent.setReadFromBegin(false);
                        openBookFromShelf();
                    }
                } else {
                    fromExternalFile = true;
                    String filePath;
                    Uri intent_uri = intent.getData();

                    if(intent_uri == null) {
                        Log.e("wtf", "intetn data null");
                        return;
                    }

                    if (intent_uri.toString().startsWith("content://com.android.email.attachmentprovider")) {
                        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                        Cursor cursor = getContentResolver().query(intent_uri, filePathColumn, null, null, null);
                        if (cursor == null) {
                            return;
                        }

                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        filePath = cursor.getString(columnIndex);
                        cursor.close();
                    } else if (intent_uri.toString().startsWith(PACKAGE_INSTALL_FILE_PROVIDER)) {
                        filePath = intent_uri.getPath().substring(6);
                    } else if (intent_uri.toString().startsWith("content://")) {
                        filePath = intent_uri.getPath().substring(Math.max(0, intent_uri.getPath().indexOf('/', 1)));
                    } else {
                        filePath = intent_uri.getPath();
                    }

                    if (readerApp.isInSpeechState()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                exitTtsMode(true);
                            }
                        });
                    }
                    readerApp.Model = null;
                    mStartBookIntent = new StartBookIntent();
                    mStartBookIntent.setPath(filePath);

                    // process bookName locally
                    BookshelfRecord record = BookshelfRecord.loadLocalBookByPath(filePath);
                    if (record != null) {
                        mStartBookIntent.setBookName(record.bookName);
                        mStartBookIntent.setBookId(record.bookId);
                        mStartBookIntent.setReadFromBegin(false);
                    } else {
                        File file = new File(filePath);
                        long max_id = 0;
                        List<BookshelfRecord> list = BookshelfRecord.loadLocalBooklist();
                        for (BookshelfRecord r: list) {
                            if (r.bookId >= max_id) {
                                max_id = r.bookId;
                            }
                        }

                        String fileName = file.getName();
                        if (fileName.lastIndexOf('.') > 0) {
                            mStartBookIntent.setBookName(fileName.substring(0, fileName.lastIndexOf('.')));
                        } else {
                            mStartBookIntent.setBookName(fileName);
                        }
                        mStartBookIntent.setBookId(max_id + 1);
                    }
                    readerApp.setBookName(getBookName());

                    if(isEPubBook(filePath)) {
                        mStartBookIntent.setBookType(StartBookIntent.BookTypeDangEPub);
                        initEpubEngine();
                        openLocalBook(true);
                    } else if (isTxtBook(filePath)) {
                        mStartBookIntent.setBookType(StartBookIntent.BookTypeLocalTxt);
                        reloadBookView();
                    } else if (isPdfBook(filePath)) {
                        if (pdfReaderView != null) {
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
                        mStartBookIntent.setBookType(StartBookIntent.BookTypeLocalPdf);
                        openFileBook();
                    } else {
                        mStartBookIntent.setBookType(StartBookIntent.BookTypeLocal);
                        reopenCurrentBook();
                    }
                }

                actionHidden = isCurrentBookAddToBookShelf();
            } else {
                fromExternalFile = false;

                long originId = mStartBookIntent != null ? mStartBookIntent.getBookId() : -1;

                mStartBookIntent = (StartBookIntent) bundle.get(KEY_OPEN_BOOK_INTENT);
                sceneParams = (StatsUtils.SceneParams) bundle.getSerializable(KEY_SCENE_PARAMS);
                if (mStartBookIntent != null && originId != -1 && originId !=
                        mStartBookIntent.getBookId()
                        && readerApp.isInSpeechState()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            exitTtsMode(true);
                        }
                    });
                }
                readerApp.setBookName(getBookName());

                actionHidden = isCurrentBookAddToBookShelf();
                switch (mStartBookIntent.getBookType()) {
                    case StartBookIntent.BookTypeChineseAll:
                        setBookOpen(true);
                        openBookFromShelf();
                        break;
                    case StartBookIntent.BookTypeLocal:
                        reopenCurrentBook();
                        break;
                    case StartBookIntent.BookTypeLocalTxt:
                        reloadBookView();
                        break;
                    case StartBookIntent.BookTypeLocalPdf:
                        openFileBook();
                        break;
                    case StartBookIntent.BookTypeDangEPub:
                        readEpubBook();
                        break;
                    default:
                        break;
                }
            }

            saveContinueReading();
        }

        if(mStartBookIntent != null && mStartBookIntent.getEntryId() != -1 &&
                mStartBookIntent.getEntryType() != null) {
            contextParam = new ContextParam(mStartBookIntent.getEntryType(),
                    mStartBookIntent.getEntryId(),
                    mStartBookIntent.getContentType(),
                    mStartBookIntent.getContextId());
            contextParam.setRecommendationParam(new StatsUtils.RecommendationParams(
                    new StatsUtils.SceneParams(sceneParams, "BOOK_DETAIL",
                            0, 0,"", ""),
                    sceneParams));
            contextParam.setEntryName(mStartBookIntent.getEntryName());
            contextParam.setUserId(authorityManager.getUid());

            if (isTtsPaused || (tempBookIntent != null
                    && tempBookIntent.mBookId != mStartBookIntent.mBookId)) {
                isTtsPaused = false;
                if(mBookDetail != null) {
                    if(mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
                        boolean authorized = (readerApp != null && readerApp.mBookReadingManager != null)
                                ? readerApp.mBookReadingManager.isBookPaid(mBookDetail.id) : false;
                        StatsUtils.readBook(mBookDetail.id,
                                mBookDetail.rootCategoryId,
                                mBookDetail.category,
                                contextParam,
                                authorized ? 2 : 1,
                                actionHidden);
                    } else {
                        boolean isWholePurchased = !TextUtils.isEmpty(mStartBookIntent.mCPBookId)
                                ? (mStartBookIntent == null ? false : purchaseManager.isBookFullPurchased(mStartBookIntent.mBookId)) : false;
                        StatsUtils.readBook(mBookDetail.id,
                                mBookDetail.rootCategoryId,
                                mBookDetail.category,
                                contextParam,
                                isWholePurchased ? 2 : 1,
                                actionHidden);
                    }
                } else {
                    StatsUtils.readBook(mStartBookIntent.getBookId(),
                            0,
                            null,
                            contextParam,
                            TextUtils.isEmpty(mStartBookIntent.mCPBookId) ? 0 : 2,
                            actionHidden);
                }
            }
        }

        if (mStartBookIntent != null && mStartBookIntent.getBookId() != lastReadBookId && isReadingOnlineBook()) {
            if (lastReadBookId != 0) {
                StatsUtils.recordReadTime(lastReadBookId, System.currentTimeMillis() - lastSaveTime + mTotalReadTime);
            }

            lastReadBookId = mStartBookIntent.getBookId();
            mTotalReadTime = 0;
            lastSaveTime = System.currentTimeMillis();
        }
    }
    private static final String VIEW_STATE_PREFERENCE = "com.meizu.media.ebook.ebook_state_preference";
    private boolean isBookmarked;

    private String bookPath;

    AsyncTask<Void, Void, String> backgroundTask;
    private Runnable pendingRunnable;
    private boolean alertWaiting = false;
    private boolean isReflowMode = false;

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

        mStartBookIntent.setBookType(StartBookIntent.BookTypeDangEPub);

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
                    mStartBookIntent.setBookType(StartBookIntent.BookTypeLocalPdf);
                }
                loadDocument();
                isReflowMode = false;
            }
        } else {
            if(mStartBookIntent != null) {
                mStartBookIntent.setBookType(StartBookIntent.BookTypeLocalPdf);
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
            bookPath = Uri.decode(mStartBookIntent.getPath());
            muPdfCore = openDocument(bookPath);
            // Search results from a previously opened document are cleared.
            SearchTaskResult.set(null);
            // The document is protected: ask for the password
            if (muPdfCore != null && muPdfCore.needsPassword()) {
                Message msg = new Message();
                msg.what = MSG_SHOW_BOOK_PASSWORD;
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
            handler.sendEmptyMessage(MSG_SHOW_OPEN_FAILED_DIALOG);

        } else {
            Message msg = new Message();
            msg.what = MSG_INIT_UI_AFTER_BOOK_LOADED;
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
     * A null record is loaded from the user's shelf. MSG_LOADING_BOOK is sent before any model is reset.
     */
    private void loadBookRecord(BookshelfRecord record)
    {
        handler.sendEmptyMessage(MSG_LOADING_BOOK);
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
    public static final int MSG_SHOW_BROKEN = 5;
    private static final int MSG_LOADING_BOOK = 11;

    private boolean restoreEnabled = true;
    int lastState = 0;

    public void getLastReadProgress(final long bookId) {
        new HttpRequestHelper<HttpResult<ServerApi.DownloadYunProgress.Value>>(ServerApi.DownloadYunProgress.METHOD, false) {
            @Override
            public void onFailure(int statusCode, HttpResult<ServerApi.DownloadYunProgress.Value> httpResult, Throwable throwable) {
                handleProgressFailure(statusCode, httpResult, throwable);
            }

            @Override
            public void onSuccess(int statusCode, HttpResult<ServerApi.DownloadYunProgress.Value> httpResult) {
                handleProgress(statusCode, httpResult);
            }

            @Override
            public String getUrl() {
                return ServerApi.DownloadYunProgress.getUrl();
            }

            @Override
            public void getParams(RequestParams params) {
                params.put("id", String.valueOf(bookId));
            }

            public void handleProgress(int statusCode, HttpResult<ServerApi.DownloadYunProgress.Value> httpResult) {
                if (httpResult != null && httpResult.value != null) {
                    userShelfBook = new ServerApi.UserShelfBook();
                    userShelfBook.bookId = httpResult.value.bookId;
                    userShelfBook.chapterId = httpResult.value.chapterId;
                    userShelfBook.paragraphIdx = httpResult.value.paragraphIdx;
                    userShelfBook.wordIdx = httpResult.value.wordIdx;
                    userShelfBook.charIdx = httpResult.value.charIdx;
                    userShelfBook.operateTime = httpResult.value.operateTime;
                    userShelfBook.bookProgress = httpResult.value.bookProgress;
                    userShelfBook.fileId = httpResult.value.fileId;
                    LogUtils.i("从云端获取进度:" + userShelfBook.toString());
                    // Cloud progress triggers a position check only if none has been done yet.
                    // Progress arriving after the check is stored but not applied.
                    if (!isCheckedReadingProgress()) {
                        if (readerApp != null) {
                          readerApp.checkReadingProgress();
                        }
                    }
                }
            }

            // Failures are ignored, and the book opens at whatever position was already available.
            public void handleProgressFailure(int statusCode, HttpResult<ServerApi.DownloadYunProgress.Value> httpResult, Throwable throwable) {

            };

            @Override
            public AsyncHttpClient getAsyncHttpClient() {
                return httpClientManager.getUserAsyncClient();
            }
        }.doRequest();
    }

    private void syncOrderRecord() {
        // 第一次启动是离线状态或未登录时，不再触发orderRecord
        if(mNetworkType == NetworkManager.NetworkType.NONE || mNetworkType == NetworkManager.NetworkType.UNKNOWN || !authorityManager.isFlymeAuthenticated()){
            return;
        }
        isBookmarked = true;
        //检测是否有未同步的订单
        SyncHttpClient userSyncClient = httpClientManager.getUserSyncClient();

        GsonHttpResponseHandler<HttpResult<ServerApi.OrderRecord.Value>> orderRecord = new
                GsonHttpResponseHandler<HttpResult<ServerApi.OrderRecord.Value>>(
                EBookUtils.getUnderscoreGson(), new TypeToken<HttpResult<ServerApi.OrderRecord.Value>>() {
        });
        RequestParams params = new RequestParams();
        params.put("id", mStartBookIntent.getBookId());
        params.put("sign", EBookUtils.signUserParams(mStartBookIntent.getBookId()));
        userSyncClient.get(ServerApi.OrderRecord.getUrl(), params, orderRecord);
        if (!orderRecord.isFailure()) {
            HttpResult<ServerApi.OrderRecord.Value> httpResult = orderRecord.getData();
            if (httpResult != null && httpResult.value != null) {
                final ServerApi.OrderRecord.Value value = httpResult.value;
                if (value.purchased) {
                    final OrderRecordRepository repository = OrderRecordRepository.getInstance();
                    repository.loadRecord(mStartBookIntent.getBookId(), authorityManager.getUid(), new BookOrderSource.GetRecordCallback() {
                        @Override
                        public void onRecordLoaded(BookOrderRecord record) {
                            // A local record whose owned-chapter list is null is left untouched.
                            // Otherwise it is only rewritten when the chapter count differs from
                            // the server's, not when ids differ at equal counts.
                            if (record.getOwnChapters() != null) {
                                //判断章节数目
                                if (record.getOwnChapters().size() != value.ids.size()) {
                                    record.setOwnChapters(value.ids);
                                    repository.saveRecord(record);
                                }
                            }
                        }

                        @Override
                        public void onDataNotAvailable() {
                            // When no local record exists, a new one is created as purchased,
                            // holding the server's chapter ids.
                            BookOrderRecord orderRecord = new BookOrderRecord(mStartBookIntent.getBookId(), authorityManager.getUid(),
                                    true, value.ids);
                            repository.saveRecord(orderRecord);
                        }
                    });
                }
                isMenuShowing = true;
                isBookmarked = false;
            }
        }
    }

    public void getBookDetailFromNetwork() {
        // The work is queued on the executor and not run on the calling thread. If the executor is
        // missing or shut down, the refresh is silently dropped.
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    getBookDetail();
                }
            });
        }
    }

    public void getBookDetail() {
        ServerApi.BookCatalog.Value result = BookCatalogManager.getInstance().forceUpdate("" + mStartBookIntent.getBookId());

        // The free type is captured before the detail is refreshed, so a change can be detected
        // below. The value -1 means no earlier detail existed, and then a reopen is never
        // triggered.
        int origFreeType = -1;
        if (mBookDetail != null) {
            origFreeType = mBookDetail.freeType;
        }

        if(null != readerApp.mBookContentManager.pullContent(BookContentManager.ContentType.BOOK_DETAIL, mStartBookIntent.getBookId())){
            readerApp.mBookContentManager.storeCachedContent(BookContentManager.ContentType.BOOK_DETAIL, mStartBookIntent.getBookId());
            ServerApi.BookDetail.Value bookDetair_temp = readerApp.mBookReadingManager.getBookDetail(mStartBookIntent.getBookId());
            if(null != bookDetair_temp){
                mBookDetail = bookDetair_temp;
            }
        }

        /* Detect whether the catalog changed while the end of the book
         * was reached.
         */
        boolean catalogChanges = false;
        // A changed chapter total means the cached chapter list is stale, so it is cleared. The
        // old total is kept as the index of the first new chapter. A shrinking catalog also enters
        // here, but the bounds check below then finds no new chapter.
        if (result != null && mBookDetail != null && mBookDetail.catalogTotal != result.total) {
            catalogEndIndex = mBookDetail.catalogTotal;
            if (readerApp.Model != null && readerApp.Model.Book != null) {
                MZBook book = (MZBook) readerApp.Model.Book;
                MZBookReader reader = book.getReader();
                if (reader != null) {
                    reader.clearChapterList(); //need clear the chapter list
                }
            }
            if(endOfBookPending){
                catalogChanges = true;
            }
        }

        // If the free type changed, reopen the current book from the bookshelf.
        if (origFreeType != -1 && mBookDetail != null && origFreeType != mBookDetail.freeType) {
            endOfBookPending = false;
            if (readerApp.Model != null && readerApp.Model.Book != null) {
                MZBook book = (MZBook) readerApp.Model.Book;
                MZBookReader reader = book.getReader();
                if (reader != null) {
                    reader.clearChapterList();
                }
            }
            if (executor != null && !executor.isShutdown()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        openBookFromShelf();
                    }
                });
            }
        } else {
            BookContentManager.Chapter lastChapter = null;
            /* If the catalog changes and we are at the end of the book, then
             * we consider point to the next chapter (this is now not the
             * latest chapter) as the new end
             */
            if (catalogChanges && mBookDetail != null) {

                List<BookContentManager.Chapter> chapterList = BookCatalogManager.getInstance().loadChapterList(mBookDetail
                    .id, authorityManager.getUid(), mBookDetail);

                // Example: with 50 chapters before the update and 53 after, index 50 is the 51st
                // chapter, the first new one. The bounds check skips this when the list is missing
                // or did not grow.
                if (chapterList != null && catalogEndIndex != -1 && catalogEndIndex < chapterList.size()) {
                    lastChapter = chapterList.get(catalogEndIndex);
                }
            }

            if (lastChapter != null) {
                // The stored "end" marker for this book is removed so the reader is no longer
                // treated as having finished it. This runs before reopening at the new chapter.
                SharedPreferences preferences = getSharedPreferences("end_book_list", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                String key = "end" + mBookDetail.id;
                editor.remove(key);
                editor.commit();

                readerApp.setNeedResetCurrentPage(true);
                // Progress is marked as checked so that cloud or saved progress does not move the
                // reader away from the new chapter on reopen.
                setCheckedReadingProgress(true);

                mStartBookIntent.setChapterId(lastChapter.getId());
                mStartBookIntent.setChapterName(lastChapter.getName());
                mStartBookIntent.setReadFromBegin(true);
                mStartBookIntent.setStartPosition(null);

                if (executor != null && !executor.isShutdown()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            openBookFromShelf();
                        }
                    });
                }
            } else if (endOfBookPending) {
                // The OFFSHELF view is shown only when the detail status is 0 and the book is not
                // paid. Every other case falls back to the normal end view.
                if (mBookDetail != null && mStartBookIntent != null &&mBookDetail.status == 0 &&
                    !readerApp.mBookReadingManager.isBookPaid(mStartBookIntent.getBookId())) {
                    FBView textView = readerApp.getTextView();
                    if (textView != null) {
                        textView.setViewState(FBViewState.OFFSHELF);
                        textView.resetPage();
                    }
                    ZLViewWidget viewWidget = readerApp.getViewWidget();
                    if (viewWidget != null) {
                        viewWidget.reset();
                        viewWidget.repaint();
                    }
                } else {
                    showEndView();
                }
            }
            // Both branches clear the flag, so each end-of-book event is handled by at most one
            // detail refresh.
            endOfBookPending = false;
        }
    }

    private void openLocalBook(boolean isFull) {
        // The loading message is sent first so the loading state shows while the book is opened.
        handler.sendEmptyMessage(MSG_LOADING_BOOK);
        String bookUri = mStartBookIntent.getPath();
        FBView textView = readerApp.getTextView();
        if (textView != null) {
            if (!TextUtils.isEmpty(mStartBookIntent.mCPBookId)) {
                mBookDetail = readerApp.mBookReadingManager.getBookDetail(mStartBookIntent.getBookId());
            }
            mStartBookIntent.setIsFullBook(isFull);
            // This assumes a non-null Model always has a non-null Book and File. The same file is
            // reopened with the loaded Book object, with its ids and full-book flag refreshed.
            if (readerApp.Model != null && TextUtils.equals(bookUri, readerApp.Model.Book.File.getPath())) {
                textView.setViewState(FBViewState.LOADING);
                readerApp.Model.Book.setCpBookId(mStartBookIntent.mCPBookId);
                readerApp.Model.Book.setServerBookId(mStartBookIntent.getBookId());
                readerApp.Model.Book.setFullBook(isFull);
                readerApp.openBook(readerApp.Model.Book);
            } else {
                textView.setViewState(FBViewState.LOADING);
                // The text view drops its model before the Model is reset and cleared, so nothing
                // renders from a model being torn down.
                readerApp.BookTextView.setModel(null);

                if (readerApp.Model != null) {
                    readerApp.Model.reset();
                    readerApp.Model = null;
                }
                readerApp.resetViewWidget();

                ZLFile file = ZLFile.createFileByPath(bookUri);
                currentBook = findBookInFile(file);
                if (currentBook != null) {
                    currentBook.setCpBookId(mStartBookIntent.mCPBookId);
                    currentBook.setServerBookId(mStartBookIntent.getBookId());
                    currentBook.setFullBook(isFull);
                    BookshelfRecord tmpShelfRecord = BookshelfRecord.loadLocalBookByPath(mStartBookIntent.getPath());
                    if (tmpShelfRecord != null) {
                        // The shelf entry for this path is linked to the collection's book id, so
                        // later shelf lookups resolve to the opened book.
                        tmpShelfRecord.localid = currentBook.getId();
                        tmpShelfRecord.save();
                    }
                    // If no book is found for the file, nothing is opened here and no broken-file
                    // notice is sent, unlike in reopenCurrentBook.
                    readerApp.openBook(currentBook);
                }
            }
            loadBookDetail(isNetworkAvailable());
            if (executor != null && !executor.isShutdown()) {
                hideMenuTask = new Runnable() {
                    @Override
                    public void run() {
                        dialogShowing = purchaseManager.isBookFullPurchased(mStartBookIntent.getBookId());
                    }
                };
                // The progress task is prepared before bindRunnable is queued; hideMenuTask runs
                // ahead of both on the executor.
                prepareProgressTask();
                executor.execute(hideMenuTask);
                executeTask(executor, bindRunnable);
            }
            if (isEndStatus()) {
                ZLViewWidget viewWidget = readerApp.getViewWidget();
                if (viewWidget != null) {
                    viewWidget.reset();
                    viewWidget.repaint();
                }
            }
        }
    }
    private void reopenCurrentBook(){
        handler.sendEmptyMessage(MSG_LOADING_BOOK);
        String bookUri = mStartBookIntent.getPath();
        FBView textView = readerApp.getTextView();
        if (textView != null) {
            // Uses equals on the intent path, so the path must be non-null here.
            if (readerApp.Model != null && bookUri.equals(readerApp.Model.Book.File.getPath())) {
                textView.setViewState(FBViewState.LOADING);
                readerApp.openBook(readerApp.Model.Book);
            } else {
                textView.setViewState(FBViewState.LOADING);
                readerApp.BookTextView.setModel(null);

                if (readerApp.Model != null) {
                    readerApp.Model.reset();
                    readerApp.Model = null;
                }
                readerApp.resetViewWidget();
                ZLFile file = ZLFile.createFileByPath(bookUri);
                currentBook = findBookInFile(file);
                if (currentBook != null) {
                    BookshelfRecord tmpShelfRecord = BookshelfRecord.loadLocalBookByPath(mStartBookIntent.getPath());
                    if (tmpShelfRecord != null) {
                        tmpShelfRecord.localid = currentBook.getId();
                        tmpShelfRecord.save();
                    }
                    readerApp.openBook(currentBook);
                } else {
                    // A file that does not resolve to a book is reported through the handler as
                    // broken.
                    brokenFile();
                }
            }

            if (isEndStatus()) {
                showEndView();
            }
        }
    }

    public void brokenFile() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_SHOW_BROKEN);
        }
    }

    private void showOpenFailedDialog() {
        final FBView textView = readerApp.getTextView();
        if (textView != null) {
            textView.setViewState(FBViewState.OPENFAIL);
            textView.setModel(null);
            readerApp.Model = null;
            readerApp.resetViewWidget();
            // The same action serves both the button and cancellation, so any dismissal returns
            // the view to LOADING.
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    runCancelAction();
                    textView.setViewState(FBViewState.LOADING);
                }
            };
            // No dialog is shown while the activity is finishing, since it could not be attached
            // to a closing window.
            if (!isFinishing()) {
                EBookUtils.showSingleButtonAlertDialog(this, action, action,
                        getString(R.string.file_broken_tip), currentColorProfile(), null, false);
            }
        }
    }

    private void showReflowFailedNotice() {
        SlideNotice mSlideNotice = new SlideNotice(this);
        ContentToastLayout mTips = new ContentToastLayout(this);
        mTips.setToastType(2);
        mTips.setText(getString(R.string.pdf_reflow_failed));
        mSlideNotice.setCustomView(mTips);
        mSlideNotice.setOnClickNoticeListener(new
                                                  SlideNotice.OnClickNoticeListener() {
                                                      @Override
                                                      public void onClick(SlideNotice sn) {
                                                          sn.cancelNotice();
                                                      }
                                                  }
        );
        mSlideNotice.showNotice(false);
        isAutoPurchased = false;
        // -1 resets the recorded pre-reflow progress to the "no value" state before the document
        // is loaded again as book type 4.
        mProgressBeforeReflowChange = new BigDecimal(-1);
        applyAutoRotation();

        mStartBookIntent.setBookType(StartBookIntent.BookTypeLocalPdf);
        loadDocument();
    }

    private void openTxtFile(String txtFilePath) {
        mStartBookIntent.setBookType(StartBookIntent.BookTypeLocalPdfReflow);
        handler.sendEmptyMessage(MSG_LOADING_BOOK);
        ZLViewWidget viewWidget = readerApp.getViewWidget();
        if (viewWidget != null) {
            readerApp.getTextView().setViewState(FBViewState.LOADING);
            readerApp.BookTextView.setModel(null);
            if (readerApp.Model != null) {
                readerApp.Model.reset();
            }

            TxtFile txtFile = txtFileFromIntent(mStartBookIntent.getBookId(), mStartBookIntent.getBookName(), txtFilePath);
            // The Model is nulled only after the TxtFile is built and before openFile, so opening
            // starts without the old model.
            readerApp.Model = null;
            readerApp.openFile(txtFile);
            initBookNoteCount();
            viewWidget.repaint();
            if (isEndStatus()) {
                showEndView();
            }
            initBookNoteCount();
        }
    }

    private void reloadBookView() {
        handler.sendEmptyMessage(MSG_LOADING_BOOK);
        FBView textView = readerApp.getTextView();
        if (textView != null) {
            ZLViewWidget viewWidget = readerApp.getViewWidget();
            if (viewWidget != null) {
                if (readerApp.Model != null) {
                    if (readerApp.Model.Book.File.getPath().equals(mStartBookIntent.getPath())) {
                        textView.setViewState(FBViewState.LOADING);
                        readerApp.openBook(readerApp.Model.Book);
                    } else {
                        textView.setViewState(FBViewState.LOADING);
                        readerApp.BookTextView.setModel(null);
                        if (readerApp.Model != null) {
                            readerApp.Model.reset();
                        }

                        // The path differs from the loaded book, so the old model is reset and the
                        // file is rebuilt as plain text from the intent.
                        TxtFile txtFile = txtFileFromIntent(mStartBookIntent);
                        readerApp.Model = null;
                        readerApp.openFile(txtFile);
                        viewWidget.repaint();
                    }
                } else {
                    textView.setViewState(FBViewState.LOADING);
                    TxtFile txtFile = txtFileFromIntent(mStartBookIntent);
                    readerApp.openFile(txtFile);
                    viewWidget.repaint();
                }

                if (isEndStatus()) {
                    showEndView();
                }
            }
        }
    }

    private Book findBookInFile(ZLFile file) {
        // Returns null for a null file or when no book resolves. For an archive, the first child
        // entry that maps to a book wins.
        if (file == null)
            return null;
        Book book = readerApp.Collection.getBookByFile(file);
        if (book == null && file.isArchive()) {
            for (ZLFile entry : file.children()) {
                book = readerApp.Collection.getBookByFile(entry);
                if (book != null) {
                    break;
                }
            }
        }
        return book;
    }

    private void showGuideIfFirstStart(){
        // The default is true when the key is absent, so the guide shows on the very first start.
        // The flag is then written false, so it shows only once.
        Boolean isFirstStart = prefs.getBoolean("reader_first_start",true);
        if(isFirstStart){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The new thread only posts back to the UI thread, so the guide and preference
                    // writes all run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GuideUtil guideUtil = new GuideUtil(ReadingActivity.this.context);
                            guideUtil.setTapLeftTurnPage(ScrollingPreferences.Instance().TurnPageByAnyClick.getValue());
                            guideUtil.sendMessage();
                            prefsEditor.putBoolean("reader_first_start",false);
                            prefsEditor.commit();
                            isTtsPlaying = true;
                        }
                    });

                }
            }).start();

        }
    }
    private SharedPreferences prefs;
	private boolean mReflowEnabled = true;
	private MuPDFReaderView mMuPdfReaderView;
	private SharedPreferences.Editor prefsEditor;
	private MainThreadStickyEventListener<NetworkEvent> mNetworkEventListener;
	private MainThreadStickyEventListener<ScrollFinishEvent> mScrollFinishListener;
	private MainThreadEventListener<TtsPlayer.OnSpeechEvent> mSpeechListener;

	private IntentFilter batteryFilter = new IntentFilter();

	@Override
	@DebugLog
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Immersive mode with the navigation bar hidden; a swipe from the edge brings the bars
		// back.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.activity_read);
		ButterKnife.inject(this);

		StatsUtils.setStatSource(this, null);

		StatsUtils.recordSrcStart(this, null, "reading_activity");
		//固定为纵向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ttsClientHelper = new TtsClientHelper(this);
		ttsClientHelper.bindEBookService();

		mPreference = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
		isLoaded = mPreference.getBoolean("permission_confirmed", false);
		// This static flag mirrors the stored consent so code outside this activity sees the same
		// answer.
		EBookUtils.sNetworkPermitted = isLoaded;

		// Declining finishes the activity. Accepting enables network use for this session only,
		// and it is persisted only when "always allow" is chosen.
		if(!isLoaded) {
			PermissionDialogBuilder builder = new PermissionDialogBuilder(this);
			builder.setMessage(getString(R.string.ebook_permission_info));
			builder.setOnPermissonListener(new PermissionDialogBuilder.OnPermissionClickListener() {

				@Override
				public void onPerMisssionClick(DialogInterface dialog, boolean isAlwaysAllow,
						boolean isOk) {
					Log.d(TAG, "isAlwaysAllow: " + isAlwaysAllow + ", isOk: " + isOk);
					if (isOk) {
						isLoaded = true;
						EBookUtils.sNetworkPermitted = isLoaded;
						if (isAlwaysAllow) {
							mPreference.edit().putBoolean("permission_confirmed", isLoaded).apply();
						}

					}else{
						finish();
					}
				}
			});
			builder.show();
		}

		downloadPayPending = false;
		InjectUtils.injects(this, this);
		dangDangDownloadManager.addOnDangDangBookStateChangedListener(this);

		readerApp = FBReaderApp.Instance();

		compaignType = EBookUtils.getCompaignType();
		compaignParam = EBookUtils.getCompaignParam();
		actionType = EBookUtils.getActionType();
		// The campaign values are reset to null and -1 after reporting, so the try-reading task is
		// finished only once.
		if(actionType == EBookUtils.TASK_TRY_READING){
			//阅读一页任务
			CompaignTaskManager.finishTask(this, compaignType, compaignParam);

			EBookUtils.setCompaignParam(null);
			EBookUtils.setCompaignType(-1);
			EBookUtils.setActionType(-1);
		}

		// The shared reader is pointed at this activity before any of its views are looked up.
		readerApp.setActivity(this);

        FBView fbv = readerApp.getTextView();
        fbv.registerViewStateChangedListener(this);
        if (fbv != null){
            fbv.setTappingOnButton(false);
            fbv.setBookNameAndAuthor(null, null);//setBookName
        }

		rootLayout = (RelativeLayout) findViewById(R.id.root_view);
		bottomBackground = findViewById(R.id.tts_control_panel);

		ScreenUtils.getDensityDpi(this);

		androidWidget = (ZLAndroidWidget) findViewById(R.id.main_view);
		androidWidget.setFBActivity(this);
		bookFrame =  (FrameLayout) findViewById(R.id.book_loading_container);

		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		context = this;

		handler = new SafeHandler(this);

		authenticator = new MzAuthenticator(getApplicationContext(), "basic");
		bookService = EBookUtils.bindEBookService(this);
		prefs = getSharedPreferences("readsettings", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		bookLoadEnabled = true;
		currentBook = null;
		// Core and maximum size are both ten, so the pool never grows past ten threads and extra
		// tasks wait in the unbounded queue. Because the queue never fills, CallerRunsPolicy only
		// applies once the pool is shut down, and then it drops the task instead of running it.
		executor = new ThreadPoolExecutor(10, 10, 0L,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadPoolExecutor.CallerRunsPolicy());

		readerApp.setWindow(this);


		registerReadingActions();

		readerApp.setAutoBuyButtonState(true);
		readerApp.setNeedResetCurrentPage(false);

		Intent startIntent = null;
		// Restored state wins over getIntent(), so a recreated activity reopens what it was
		// showing. A missing saved intent falls back to the launch intent.
		if (savedInstanceState != null) {
			startIntent = (Intent) savedInstanceState.getParcelable("start_intent");
			if (startIntent == null) {
				startIntent = getIntent();
			}
		} else {
			startIntent = getIntent();
		}

		this.startIntent = startIntent;

		if (startIntent != null) {
			Bundle bundle = startIntent.getExtras();
			if (bundle != null && bundle.containsKey("open_book_intent")) {
				mStartBookIntent = (StartBookIntent) bundle.get("open_book_intent");
			}
		}
		if(startIntent != null) {
			if (startIntent.getAction() != null &&
					startIntent.getAction().equals("com.meizu.media.ebook.continuereading") ) {
				readerApp.getTextView().clearSelection();
			}
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
		isLoaded = prefs.getBoolean("permission_confirmed", false);
		autoBrightnessCheck = prefs.getBoolean("auto_brightness_check", false);
		hideOtherThoughts = prefs.getBoolean("hide_other_thought", false);

		//字号校正
		boolean shouldRefreshSize = prefs.getBoolean("reset_default_font_size", false);
		// One-time font reset. The flag is written synchronously before the sizes are applied, so
		// this runs once per preference store. Density is rounded first: 2.75 becomes 3, giving
		// font 51, chapter leading 888 and line leading 36.
		if(!shouldRefreshSize){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("reset_default_font_size", true);
			editor.commit();
			final ZLTextBaseStyle baseStyle = ZLTextStyleCollection.Instance().getBaseStyle();
			float density = Math.round(ScreenUtils.getDensity(context));
			baseStyle.FontSizeOption.setValue((int)(17 * density));
			baseStyle.ChapterNameLeadingOption.setValue((int)(296 * density));
			readerApp.LeadingOption.setValue((int)(12 * density));
		}

		Runnable runnable = new Runnable() {
			public void run() {
				Thread.currentThread().setName(
						Thread.currentThread().getName()
								+ " --- OpenBook Thread");
				if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdf) {
					// muPdfCore may still be null here, in which case no alert waiter is started
					// for this book type.
					if (muPdfCore != null) {
						muPdfCore.startAlerts();
						createAlertWaiter();
					}
				} else {
					handler.sendEmptyMessage(MSG_UPDATE_VIEW_THEME_TYPE);
				}

				SharedPreferences prefs =  getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
				boolean shouldRemove = prefs.getBoolean("remove_book", false);
				// The view is put into RESETING and the widget is reset before books are removed.
				// The flag is removed even when the list is empty, so the cleanup runs once per
				// request.
				if(shouldRemove){
					FBView textView = readerApp.getTextView();
					if(textView != null){
						textView.setViewState(FBViewState.RESETING);
						readerApp.resetViewWidget();
						List<BookToClear> books = BookToClear.loadAllBook();

						if(!books.isEmpty()){
							readerApp.removeBooks(books);
							books.clear();
							BookToClear.removeAllBook();
						}
						prefs.edit().remove("remove_book").apply();
                    }
				}
				openBookFromIntent(getIntent(), false);
			}
		};

		getBookCollection().checkServiceConnected();
		getBookCollection().bindToService(this, new Runnable() {
			public void run() {
				// The bind callback may run when the pool is null or shut down. The guard keeps
				// the open-book task from being submitted then.
				if (executor != null && !executor.isShutdown()){
					executor.execute(runnable);
				}
			}
		});
		initPopupViews();

		pagingProgressListener = new MainThreadStickyEventListener<PagingProgressEvent>() {

			@Override
			public void onEventMainThread(PagingProgressEvent event) {
				if(pagingProgressBar != null ) {
					pagingProgressBar.setProgress(event.progress);
					if(event.progress == 100){
						if(popupMenuType == PopupMenuType.MENU_PAGING){
							// MSG_DISMISS_MENU is sent 300 ms after paging reaches 100, and only while
							// the paging menu is open.
							handler.sendEmptyMessageDelayed(MSG_DISMISS_MENU, 300);
						}
					}
				}
			}
		};

		mNetworkEventListener = new MainThreadStickyEventListener<NetworkEvent>(){

			@Override
			public void onEventMainThread(NetworkEvent event) {
				onNetworkChanged(event.getNetworkType());
			}
		};

		bookNoteChangedListener = new MainThreadStickyEventListener<BookNoteChangedEvent>() {
			@Override
			public void onEventMainThread(BookNoteChangedEvent event) {
				long bookId = event.getBookId();
				//仅当修改为当前正在阅读的book id
				if (mStartBookIntent != null && bookId == mStartBookIntent.getBookId()) {
					readerApp.setBookmarkHighLight(readerApp.getTextView());
					initBookNoteCount();
				}
			}
		};

		mScrollFinishListener = new MainThreadStickyEventListener<ScrollFinishEvent>() {
			@Override
			public void onEventMainThread(ScrollFinishEvent event) {
				// A scroll that finishes while a finger is still down leaves the selection panel
				// alone.
				if(!androidWidget.myScreenIsTouched ){
					hideSelectionPanel();
					readerApp.BookTextView.notifyShowSelectionPanel();
				}
			}
		};

		addNoteFinishListener = new MainThreadEventListener<AddNoteFinishEvent>() {

			@Override
			public void onEventMainThread(AddNoteFinishEvent event) {
				if(event.succeed){
					// Highlights succeed silently; only other notes get a toast. A failure forces
					// a note refresh and shows the event's message.
					if(event.bookNote != null && event.bookNote.isHighlight != 1){
						CompleteToast.makeText(getApplicationContext(), R.string.comment_succeed, Toast.LENGTH_SHORT).show();
					}
				}else{
					if(fbv != null){
						forceNoteRefresh = true;
						initBookNoteCount();
					}
					EBookUtils.showSingleButtonAlertDialog((Activity) context, null,
							null, event.message, currentColorProfile(),
							getResources().getString(R.string.ok), true);
				}
			}
		};

		deleteCommentListener = new MainThreadEventListener<DeleteCommentThoughtEvent>(){

			@Override
			public void onEventMainThread(DeleteCommentThoughtEvent commentThoughtEvent) {
				if(commentThoughtEvent.getType() == 3){
					forceNoteRefresh = true;
				}
			}
		};
		deleteCommentListener.startListening();

		loadNextChapterListener = new MainThreadEventListener<BookContentSource.LoadNxtChapterEvent>() {
			@Override
			public void onEventMainThread(BookContentSource.LoadNxtChapterEvent event) {
				// In TTS mode this only leaves TTS mode and does not change chapter. Otherwise
				// speech is restarted before the move, and direction 2 selects the forward
				// chapter.
				if(inTtsMode){
					exitTtsMode(true);
					return;
				}
				if(!readerApp.isInSpeechState()){
					stopPlayback();
					ttsClientHelper.stop();
					enterTtsMode();
					intiTtsContentPos();
					ttsClientHelper.initTts();
				}
				gotoNextChapter(event.getDirection() == 2, null, true);
			}
		};
		loadNextChapterListener.startListening();


		mSpeechListener = new MainThreadEventListener<TtsPlayer.OnSpeechEvent>() {
			@Override
            public void onEventMainThread(TtsPlayer.OnSpeechEvent event) {
				// Events without speech data carry nothing to highlight or turn, so they are
				// dropped.
				if(event == null || event.speechData == null) return;

				if(event.isStartState() ) {
					// The title is refreshed only for non-blank text that is not a lone "?".
					if(event.speechData.getData() != null && event.speechData.getData().trim().length() > 0 && !event.speechData.getData().equals("?")){
						chapterPageText.setText(currentChapterTitle());
					}
					readerApp.BookTextView.addTtsHightlight(event.speechData);
				} else if(event.isTurnPage()){

					Log.d("wtf", event.speechData.getData() + " id : " +  event.speechData.getParentId() + " start: " + event.speechData.getStartElement() + " end :" + event.speechData.getEndElement());

					// Page turning follows speech only while the view is in the NORMAL state.
					if(readerApp.BookTextView.getViewState() == FBViewState.NORMAL){

						if(isReadingDangEpubBook()){
							DangEPubFile epubFile = readerApp.BookTextView.getDangEPubModel().findEPubFileById(
									event.speechData.getParentId());
							
							if (epubFile != null) {
								List<ZLTextMark> chapterList = epubFile.getMarkList();
								if(!chapterList.isEmpty()){
								    // The chapter ends where its last mark ends. A mark at offset
								    // 900 with length 100 ends at 1000, so speech whose end
								    // element is below 1000 is still inside this chapter.
								    ZLTextMark mark = chapterList.get(chapterList.size()-1);
								    int start = mark.Offset;
								    int length = mark.Length;

								    int end = start + length;

								    if (event.speechData.getEndElement() < end) {
								    	//单章tts尚未读完
								    } else{
								    	if(event.speechData == SpeechWord.EOF){
								    		gotoNextChapter(true, null, false);
								    	}
										return ;
								    }
								}
							} else {
								if(event.speechData == SpeechWord.EOF){
						    		gotoNextChapter(true, null, false);
						    		return ;
						    	}
							}
							
						} else {
							if(isMzBook()){//魅族书籍
								if(readerApp.getModel() != null && readerApp.getModel().getTextModel() != null){
									ZLTextModel curModel = readerApp.getModel().getTextModel();									

									// This stays -1 when the parent id is not numeric. -1 is never
									// at or above the paragraph count, so a bad id cannot trigger
									// the chapter-end branch.
									int paragraphIndex = -1;
									try {
										paragraphIndex = Integer.valueOf(event.speechData.getParentId());
									} catch (NumberFormatException e) {
										Log.d("wtf", "bad format pos id ");
									}

									// A paragraph index at or beyond the model's paragraph count
									// means the loaded chapter has been spoken to its end.
									if(paragraphIndex >= curModel.getParagraphsNumber()){
										//single chapter end
										gotoNextChapter(true, null, false);
										return;
									} else{
										if(event.speechData == SpeechWord.EOF){
											gotoNextChapter(true, null, false);
											return;
										}
									}
								}
                            }else{
								// For other books, EOF scrolls one page forward and shows the end
								// view instead of loading a chapter.
								if (event.speechData == SpeechWord.EOF) {
									readerApp.BookTextView.onScrollingFinished(ZLView.PageIndex.next);
									showEndView();
									return;

								}
							}
						}

						//页面跳转
						if(readerApp.isInSpeechState() && event.speechData != SpeechWord.EOF){

							if(isReadingDangEpubBook()){
								//当前page
								int currentPage = readerApp.BookTextView.myCurrentPage.getDangIndexInChapter();
								//获取page
								DangEPubFile epubFile = readerApp.BookTextView.getDangEPubModel().findEPubFileById(event.speechData.getParentId());

								if (epubFile != null) {
									List<ZLTextMark> chapterList = epubFile.getMarkList();

									int targetPage = -1;
									for(int i=0; i<chapterList.size(); i++){
									    ZLTextMark mark = chapterList.get(i);
									    int start = mark.Offset;
									    int length = mark.Length;

									    int end = start + length;

									    int startNode = event.speechData.getStartElement();
										// Both bounds are inclusive, so a start element equal to
										// one mark's end matches that earlier mark. targetPage is
										// zero-based, while the page index within the chapter is
										// compared one-based.
										if(startNode >= start && startNode <= end){
									    	targetPage = i;
									    	break;
									    }
									}

									if(targetPage != -1){
										//同一页面
										if(targetPage+1 == currentPage) return;

										readerApp.BookTextView.gotoPage(epubFile.indexInBook, targetPage + 1);

									}
								}
							}else if(isMzBook()){

								List<BookPageIndex> indexs = readerApp.BookTextView.getPageIndexes();
								if(event.speechData.getBookPageIndex() != null && event.speechData.getBookPageIndex().size() > 0){
									// pop() consumes the index. The jump goes to the page after it
									// and only if that page exists: popping 4 with six indexes
									// jumps to index 5, while popping 5 does nothing.
									int pageIndex = event.speechData.getBookPageIndex().pop();

									if(pageIndex != -1 && indexs.size() > (pageIndex+1)){

										pageIndex ++;
										BookPageIndex pageIndex_ = indexs.get(pageIndex);
										readerApp.BookTextView.gotoPosition(pageIndex_.mStartParagraph, pageIndex_.getStartElementIndex(), pageIndex_.getStartCharIndex());

										readerApp.refreshReadingUI();
									}
								}



							}else{
								if(event.speechData.getTurnPageIndexs() != null && event.speechData.getTurnPageIndexs().size() > 0 ){
									// For other books, the popped entry's end position is where
									// reading continues.
									BookPageIndex index = event.speechData.getTurnPageIndexs().pop();

									readerApp.BookTextView.gotoPosition(index.mEndParagraph, index.getEndElementIndex(), index.getEndCharIndex());
									readerApp.refreshReadingUI();
								}
							}
						}

					}

				} else if (event.isFinishState()) {
					SharedPreferences sp = getSharedPreferences("tts_sp", Context.MODE_APPEND);

					int stopType = sp.getInt("tts_stop_duration", -1);
					long lastTime = sp.getLong("tts_last_time", -1);

					// -1 marks an unset timer. Both values are milliseconds on the elapsedRealtime
					// clock: a last time of 1000000 with a duration of 600000 exits TTS once the
					// clock reaches 1600000.
					if(stopType != -1 && lastTime != -1){
						if(SystemClock.elapsedRealtime() >= stopType + lastTime) {
							ttsSettingPopup.cancelStopTimer();
							ttsSettingPopup.hidePopupImmediate();
							exitTtsMode(true);
						}
					}
				}
            }
		};

		ttsPlayerListener = new MainThreadEventListener<TtsPlayer.TtsPlayerEvent>() {
			@Override
			public void onEventMainThread(TtsPlayer.TtsPlayerEvent event) {
				switch (event.getState()) {
					// State 0 shows the pause icon and starts TTS from the current position, but
					// only when the view is normal and speech is not already running.
					case 0:
						ZLViewWidget mViewWidget = readerApp.getViewWidget();
						if (mViewWidget instanceof ZLAndroidWidget) {
							((ZLAndroidWidget) mViewWidget).dismissLabelPopup();
						}
						mTtsBtnPaly.setImageResource(R.drawable.tts_ic_pause);
						if (readerApp.getTextView().getViewState() == FBViewState.NORMAL && !readerApp.isInSpeechState()) {
							stopPlayback();
							ttsClientHelper.stop();
							enterTtsMode();
							intiTtsContentPos();
							ttsClientHelper.initTts();
						}
						break;
					case 1:
						mTtsBtnPaly.setImageResource(R.drawable.tts_ic_play);
						break;
					case 2:
						exitTtsMode(false);
						break;
					case 3:
						exitTtsMode(true);
					break;
				}
			}
		};
		ttsPlayerListener.startListening();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// The balance refresh waits for stored consent, because it needs the network.
		if(isLoaded) {
			refreshLeftCurrency(true);
		}
		EBookUtils.mPreferences = prefs;
		
		LocalBroadcastManager.getInstance(this).registerReceiver(thoughtReceiver, addThoughtFilter);

		// The instance is created even when plugins are unavailable; initialisation happens only
		// when they are available.
		PluginManager.getInstance(Abase.getContext());
		if (TtsUtils.isPluginAvailable(this)) {
			PluginManager.getInstance(Abase.getContext()).initPlugins();
        }
		// readerApp is a shared instance, so speech state can carry over from an earlier session;
		// it is cleared before the activity finishes creating.
		if(readerApp.isInSpeechState()){
			exitTtsMode(true);
		}
		afterCreate();
	}
    private boolean menuShowing;
    private boolean seekVisible;
    private boolean isScreenTimeoutChanged;        //修改系统的锁屏时间
    private int mOriginalScreenOffTimeout;
    private float mLightThresholdHigh = 20.0f;    //光照不低于此值时切回日间主题
    private float lowPassAlpha = 0.25f;
    private boolean smartTouchSwitchOn = true;

    private void refreshLeftCurrency(final boolean forceRefresh) {
        final long leftCurrency = purchaseManager.getLeftCurrency();
        if (forceRefresh || leftCurrency == -1) {
            Observable.create(new ObservableOnSubscribe<Long>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Long> emitter) throws Exception {
                    emitter.onNext(purchaseManager.loadLeftCurrency());
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long aLong) throws Exception {
                            onLeftCurrencyLoaded(aLong);
                        }

                        public void onLeftCurrencyLoaded(@NonNull Long loadedCurrency) throws Exception {
                            if (loadedCurrency.longValue() != leftCurrency) {
                                readerApp.refreshReadingUI();
                            }
                        }
                    });
        }
    }

    /**
     * 按偏好设置应用翻页动画
     */
    private void applyFlipAnimation() {
        ZLView.Animation option;
        SharedPreferences sharedPreferences = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
        int flip_animation = sharedPreferences.getInt("flip_animation", 0);
        if (flip_animation == 0) {
            option = ScrollingPreferences.Instance().AnimationOption.getValue();
            if (option != ZLView.Animation.slide) {
                ScrollingPreferences.Instance().AnimationOption.setValue(ZLView.Animation.slide);
            }
        } else if (flip_animation == 1) {
            option = ScrollingPreferences.Instance().AnimationOption.getValue();
            if (option != ZLView.Animation.fast) {
                ScrollingPreferences.Instance().AnimationOption.setValue(ZLView.Animation.fast);
            }
        }
        isTtsPaused = true;
    }


    private void registerReadingActions() {
        readerApp.addAction("nextPage", new TurnPageAction(this, readerApp, true));
        readerApp.addAction("previousPage", new TurnPageAction(this, readerApp, false));

        // 展示菜单
        readerApp.addAction("menu", new ShowMenuAction(this, readerApp));
        // 目录
        readerApp.addAction("toc", new ShowTOCAction(this, readerApp));
        // 下载
        readerApp.addAction("downloadbook", new DownloadAction(this, readerApp));
        // 选择文本，展示菜单
        readerApp.addAction("selectionShowPanel", new SelectionShowPanelAction(this, readerApp));
        readerApp.addAction("selectionHidePanel", new SelectionHidePanelAction(this, readerApp));

        // 复制至系统剪切板
        readerApp.addAction("selectionCopyToClipboard", new SelectionCopyAction(this, readerApp));
        // 分享
        readerApp.addAction("selectionShare", new SelectionShareAction(this, readerApp));

        // 展示、编辑笔记
        readerApp.addAction("showeditnotepopup", new ShowEditNotePopupAction(this, readerApp));

        // 连接处理
        readerApp.addAction("processHyperlink", new ProcessHyperlinkAction(this, readerApp));
        // 购买
        readerApp.addAction("buyBook", new BuyBookAction(this, readerApp));
        // 取消购买
        readerApp.addAction("cancel_buy_book", new CancelBuyBookAction(this, readerApp));
        //设置
        readerApp.addAction("startsetting", new StartSettingAction(this, readerApp));

        readerApp.addAction("reGetInfo", new ReGetBookInfo(this, readerApp));
        readerApp.addAction("reDownload", new ReDownloadAction(this, readerApp));
        //有损坏文件给出提示
        readerApp.addAction("brokenFile", new BrokenFileAction(this, readerApp));

        //隐藏菜单
        readerApp.addAction("hide_menu", new HideMenuAction(this, readerApp));
        //显示分页ui
        readerApp.addAction("show_paging", new ShowPagingAction(this, readerApp));
        //更新现在所在页的index
        readerApp.addAction("update_page_index", new UpdatePageIndexAction(this, readerApp));
        //去下载列表
        readerApp.addAction("gotoDownloadList", new GotoDownloadListAciton(this, readerApp));
        //自动抵扣
        readerApp.addAction("auto_deduct", new AutoDeductAction(this, readerApp));
        // 推荐
        readerApp.addAction("click_recommend", new ClickRecommendAction(this, readerApp));
        //笔记显示区域点击
        readerApp.addAction("click_book_note_count_area", new ClickBookNoteCountArea(this, readerApp));
        //笔记总数点击
        readerApp.addAction("click_book_note_total_count", new ClickTotalBookNoteCountAction(this, readerApp));
        //书评评论
        readerApp.addAction("click_add_book_comment", new ClickAddCommentAction(this, readerApp));
        //充值
        readerApp.addAction("recharge", new RechargeAction(this, readerApp));
    }

    private void registerSensorListener() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }
        if (gravitySensor == null) {
            gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        }
        if (sensorListener == null) {
            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    float value = event.values[0];    //当前光照强度
                    if (!readerApp.isChangeReadingTheme()) {    //手动设置主题模式，不再自动切换
                        if (isNightTheme()) {
                            if (value >= mLightThresholdHigh && !isNoticeShowing) {
                                applyReadingTheme(false, false);
                            }
                        } else {
                            if (value <= lowPassAlpha && !isNoticeShowing) {
                                applyReadingTheme(true, false);
                            }
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };
        }
        sensorManager.registerListener(sensorListener, gravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private boolean isNightTheme() {
        return readerApp.getColorProfileName().equals("night_theme");

    }


    @DebugLog
    private void unregisterSensorListener() {
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        sensorManager = null;
        gravitySensor = null;
        sensorListener = null;
    }

    private void bindSmartTouchService() {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.android.systemui", "com.flyme.systemui.smarttouch.SmartTouchService");
        intent.setComponent(componentName);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                smartTouchService = ISmartTouchService.Stub.asInterface(service);
                if (smartTouchSwitchOn) {
                    boolean flag = true;
                    if (mStartBookIntent == null) {
                        flag = true;
                    } else if (mStartBookIntent.getBookType() != StartBookIntent.BookTypeLocalPdf) {
                        if (popupMenuType == null) {
                            flag = true;
                        } else
                            flag = false;
                    } else {
                        if (!controlsVisible) {
                            flag = true;
                        } else
                            flag = false;
                    }
                    forceHideSmartTouch(flag);

                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void unbindSmartTouchService() {
        if (serviceConnection != null) {
            unbindService((serviceConnection));
            smartTouchService = null;
            serviceConnection = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        StatsUtils.setStatSource(this, intent);
        final String action = intent.getAction();
        final Uri data = intent.getData();
        StatsUtils.recordSrcStart(this, intent, "reading_activity");
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            super.onNewIntent(intent);
        } else if (Intent.ACTION_VIEW.equals(action) && data != null && "fbreader-action".equals(data.getScheme())) {
            readerApp.runAction(data.getEncodedSchemeSpecificPart(), data.getFragment());
        } else if (Intent.ACTION_VIEW.equals(action) || "android.fbreader.action.VIEW".equals(action) || "com.meizu.media.ebook.continuereading".equals(action)) {
            getBookCollection().bindToService(this, new Runnable() {
                public void run() {
                    new Thread() {
                        @Override
                        public void run() {
                            if (mStartBookIntent != null && mStartBookIntent.getBookType() != StartBookIntent.BookTypeLocalPdf) {
                                final FBView fbView = readerApp.getTextView();
                                if (fbView != null) {
                                    fbView.setViewState(FBViewState.LOADING);
                                    fbView.setModel(null);
                                }
                                readerApp.clearTextCaches();

                                if (readerApp.Model != null) {
                                    readerApp.Model.reset();
                                }
                                openBookFromIntent(intent, true);
                                setIntent(intent);
                            }
                        }
                    }.start();
                }
            });
        } else if (TtsUtils.isPluginDownloadAction(intent)) {
            TtsPluginDownloader.getInstance(this, currentColorProfile(), bookService).handleNewIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    protected void onNetworkChanged(NetworkManager.NetworkType networkType) {
        final FBView fbView = readerApp.getTextView();
        if (fbView == null) {
            return;
        }
        mNetworkType = networkType;
        if (isFirstOpen) {
            isFirstOpen = false;
        } else {
            if (mStartBookIntent != null) {
                if (isNetworkAvailable() && (mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll || mStartBookIntent.getBookType() == StartBookIntent.BookTypeDangEPub)) {
                    bookNoteManager.syncBookNotes(mStartBookIntent.getBookId());
                }
                initBookNoteCount();
            }

            if (mNetworkType != NetworkManager.NetworkType.NONE && mNetworkType != NetworkManager.NetworkType.UNKNOWN) {

                if (fbView.getViewState() == FBViewState.DOWNLOADFAIL) {
                    // 如果弹出的时候是网络错误，网络好了自动刷新

                    boolean needPay = false;
                    MZBookReader reader;
                    if (readerApp != null && readerApp.Model != null &&
                            readerApp.Model.Book != null &&
                            ((reader = ((MZBook) readerApp.Model.Book).getReader()) != null) && (reader.getReadingChapter() != null)) {
                        needPay = readerApp.mBookReadingManager.isChapterNeedPay(mStartBookIntent.getBookId(), reader.getReadingChapter());
                    }

                    if (needPay) {
                        MZBookReader mzBookReader = ((MZBook) readerApp.Model.Book).getReader();
                        mzBookReader.showBuyView();
                    } else {
                        readerApp.downloadAgain();
                    }
                }

                if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
                    if (!isMenuShowing && !isBookmarked) {
                        Runnable syncOrderTask = new Runnable() {
                            @Override
                            public void run() {
                                syncOrderRecord();
                            }
                        };
                        if (executor != null && !executor.isShutdown()) {
                            executor.execute(syncOrderTask);
                        }
                    }
                    if (mStartBookIntent != null && mBookDetail != null) {
                        SharedPreferences bookInfo = getSharedPreferences("update_book_list", Context.MODE_PRIVATE);
                        final String updateJson = bookInfo.getString(String.valueOf(mStartBookIntent.getBookId()), null);

                        if (updateJson != null) {
                            pendingRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    //读取该书的end标记
                                    final SharedPreferences endBookMap = getSharedPreferences("end_book_list", Context.MODE_PRIVATE);
                                    final boolean isEndBecomeIng = endBookMap.getBoolean("end" + mStartBookIntent.getBookId(), false);
                                    if (isEndBecomeIng) {
                                        endOfBookPending = true;
                                    }
                                    updateBookFromUrl(updateJson);
                                }
                            };
                            if (executor != null && !executor.isShutdown())
                                executor.execute(pendingRunnable);

                        } else {
                            detailTask = new Runnable() {
                                @Override
                                public void run() {
                                    getBookDetailFromNetwork();
                                }
                            };
                            if (executor != null && !executor.isShutdown())
                                executor.execute(detailTask);
                        }
                    }
                }
                if (isReadingOnlineBook() ) {
                    refreshLeftCurrency(false);
                }
            }

        }
    }

    @Override
    @DebugLog
    protected void onStart() {
        super.onStart();
        if (mStartBookIntent != null && mStartBookIntent.getBookType() != StartBookIntent.BookTypeLocalPdf) {
            bookNoteChangedListener.startListening();
            mScrollFinishListener.startListening();

            mNetworkEventListener.startListening();
            addNoteFinishListener.startListening();
        }

        saveAndSetScreenTimeout();
        // 点击主题模式
        StatsUtils.clickThemeOn(currentThemeType().toString());

        // 进入阅读页面
        StatsUtils.pageStartReading();
        if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll)
            StatsUtils.pageStartOnlineReading();
        if (autoBrightnessCheck) {
            registerSensorListener();
        }
        authenticationListener.startListening();
    }

    @DebugLog
    private void initEpubEngine() {
        if (isEpubEngineInitialized && dangReader != null) {
            BaseJniWarp instance = EpubWrap.getInstance();
            instance.initParseEngine(dangReader);
        } else {
            ScreenUtils.initValues(this);

            ReadConfig.getConfig().initContext(getApplicationContext());
            dangReader = new WrapClass(ReadConfig.getConfig(), Abase.getContext());

            BaseJniWarp instance = EpubWrap.getInstance();
            instance.setBkForeColor(ReadConfig.getConfig().getReaderBgColor(), ReadConfig.getConfig().getReaderForeColor());
            instance.initParseEngine(dangReader);
            instance.addBasicFont("", "/system/fonts/DroidSans.ttf", "DD_CHARSET_ANSI");
            instance.setCurDefaultFont(dangReader.getDefaultFontName(), dangReader.getDefaultFontPath(), "");
            instance.addGlobalFont("", "/system/fonts/DroidSansFallback.ttf", "");

            isEpubEngineInitialized = true;

            setupBottomBar();
        }
    }

    private void saveAndSetScreenTimeout() {
        // 获取当前的屏幕休眠时间
        mOriginalScreenOffTimeout = getScreenOffTimeout();
        if (mOriginalScreenOffTimeout < 5 * 60 * 1000) {
            isScreenTimeoutChanged = true;
            setScreenOffTimeout(5 * 60 * 1000);
        } else
            isScreenTimeoutChanged = false;
    }

    private int getScreenOffTimeout() {
        int time = 0;
        try {
            time = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception e) {
        }
        return time;
    }

    private void setScreenOffTimeout(int time) {
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
        } catch (Exception e) {
            e.printStackTrace(); // 打印异常信息
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (pdfReaderView != null) {
                boolean isPdf = mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdf;
                if (isPdf) {
                    applyAutoRotation();
                }
            }
            updateSmartTouchSwitch();
        }
    }

    private void updateSmartTouchSwitch() {
        ContentResolver cr = getContentResolver();
        int mSmartTouchSwitch = 0;
        try {
            mSmartTouchSwitch = Settings.System.getInt(cr, "mz_smart_touch_switch");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (mSmartTouchSwitch == 1) {
            smartTouchSwitchOn = true;
        } else {
            smartTouchSwitchOn = false;
        }
        if (smartTouchSwitchOn) {
            boolean flag = true;
            if (mStartBookIntent == null) {
                flag = true;
            } else if (mStartBookIntent.getBookType() != StartBookIntent.BookTypeLocalPdf) {
                if (popupMenuType == null) {
                    flag = true;
                } else
                    flag = false;
            } else {
                if (!controlsVisible) {
                    flag = true;
                } else
                    flag = false;
            }
            forceHideSmartTouch(flag);
        }
    }

    private void forceHideSmartTouch(boolean flag) {
        if (smartTouchService != null) {
            try {
                smartTouchService.forceHideSmartTouch(flag);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void applyAutoRotation() {
        final ContentResolver cr = getContentResolver();
        int set = 0;
        try {
            set = Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (set == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    AsyncTask<Void, Void, String> myOpenBookTask;
    private boolean myShowStatusBarFlag;

    private long mReadingDuration;

    private boolean isScrolling;
    private boolean isInForeground;
    private Runnable deferredTask;
    private Runnable delayedTask;

    /**
     * Progress is sent through the handler as MSG_UPDATE_PERCENTAGE with the value in arg1. The call does
     * nothing until both the loading fragment and the handler exist.
     */
    public void updateLoadingProgress(int progress){
        if (mBookLoadingFragment != null && handler != null) {
            Message message = Message.obtain();
            message.what = MSG_UPDATE_PERCENTAGE;
            message.arg1 = progress;
            handler.sendMessage(message);
            Log.d(TAG, "update loading progress-------> " + progress);
        }
    }

    /**
     * Sent as MSG_HIDE_PERCENTAGE under the same conditions as updateLoadingProgress.
     */
    public void hideLoadingPercentage() {
        if (mBookLoadingFragment != null && handler != null) {
            Message message = Message.obtain();
            message.what = MSG_HIDE_PERCENTAGE;
            handler.sendMessage(message);
            Log.d(TAG, "hide loading percentage");
        }
    }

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
        if (readerApp.getAppContext() != this) {
            LogUtils.e("readerApp.getAppContext()  is not correct");
            if (readerApp.isInSpeechState()) {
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
            readerApp.setActivity(this);
            readerApp.setWindow(this);
            registerReadingActions();
        }

        // Outside speech mode any leftover TTS highlight is cleared. In speech mode, a view that
        // is not in the NORMAL state cannot keep speaking, so TTS is stopped.
        if (!readerApp.isInSpeechState()) {
            readerApp.BookTextView.clearTssHightlight();
            bottomBackground.setVisibility(View.INVISIBLE);
        } else {
            if (readerApp.BookTextView.getViewState() != FBViewState.NORMAL) {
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

        brightnessLevel = readerApp.getCurrentBrightness();

        if (readerApp.isChangeReadingBrightness()) {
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
                    BookModel model = readerApp.Model;
                    if (model != null && model.Book != null) {
                        applyBookUpdate(readerApp.Collection.getBookById(model.Book.getId()));
                    }
                }
            });
            TtsUtils.sendEventToBackground(TtsBackgroundDownloader.DOWNLOAD_IN_FOREGROUND);
        }

        TtsPluginDownloader.onReadingActivityEnter();

        if (mStartBookIntent != null && mStartBookIntent.getBookType() != StartBookIntent.BookTypeLocalPdf) {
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

        SharedPreferences pref = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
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
                    if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll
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
            if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdf) {
                if (isFirstLaunch) {
                    isFirstLaunch = false;
                    pdfReaderView.setDisplayedViewIndex(currentPage - 1);
                }
            } else {
                if (isTtsPlaying) {
                    EventBus.getDefault().post(new HideGuideEvent());
                }
                readerApp.stopTimer();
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
        TtsUtils.sendEventToBackground(TtsBackgroundDownloader.DOWNLOAD_IN_BACKGROUND);
        TtsPluginDownloader.onReadingActivityExit();
        bookLoadEnabled = false;
        isFirstOpen = true;
        if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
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

        if (isScreenTimeoutChanged) {
            setScreenOffTimeout(mOriginalScreenOffTimeout);
        }

        FBView textView = readerApp.getTextView();
        if (mStartBookIntent != null && textView != null) {
            if (mStartBookIntent.getBookType() != StartBookIntent.BookTypeLocalPdf
                    && mStartBookIntent.getBookType() != StartBookIntent.BookTypeLocalPdfReflow) {
                // Types other than 4 and 5 use the FBReader widget. Progress is saved and the
                // widget reset only when no scroll is in flight; during a scroll only the view
                // widget and its bitmap are cleared.
                androidWidget.myScreenIsTouched = false;
                if (!isBookLoaded) {
                    androidWidget.terminateAnim();
                }

                if (!isScrolling) {
                    saveReadingProgress();
                    readerApp.resetViewWidget();
                } else {
                    ZLViewWidget viewWidget = readerApp.getViewWidget();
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
                        if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdfReflow) {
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
                            readerApp.mBookReadingManager.recordReading(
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
                    SharedPreferences pref = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = pref.edit();
                    if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdfReflow) {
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
        authenticationListener.stopListening();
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
        if (readerApp.isInSpeechState()) {
            exitTtsMode(true);
        }
        readerApp.setIsInSpeechMode(false);
        ttsSettingPopup.cancelStopTimer();
        ttsPlayerListener.stopListening();
        stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        ttsClientHelper.unbindEBookService();

        // The PDF-side state of types 4 and 5 is torn down here; muPdfCore is nulled last.
        if (mStartBookIntent != null && (mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdf
                || mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdfReflow)) {

            if (bookFormat != null) {
                SharedPreferences pref = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = pref.edit();
                if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdfReflow) {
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
        getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE).edit().remove("chaptertab").apply();
        hideMenuTask = null;
        // shutdownNow also interrupts queued shelf updates; later calls to updateBookShelfAdd then
        // see a shut-down executor and do nothing.
        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
        getBookCollection().unbind(this);
        EBookUtils.unbindEBookService(this);
        deleteCommentListener.stopListening();
        if (readerApp != null) {
            FBView textView = readerApp.getTextView();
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
                readerApp.BookTextView != null &&
                readerApp.BookTextView.getModel() != null &&
                readerApp.getAppContext() == this) {
            EpubWrap.getInstance().cancelParse();
            EpubWrap.getInstance().clearData();
            readerApp.resetDangPageIndex();
            readerApp.BookTextView.getModel().clearResource();
            readerApp.BookTextView.setModel(null);
        }
        isEpubEngineInitialized = false;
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
        startSearch(readerApp.TextSearchPatternOption.getValue(), true, null, false);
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
        if (parm != null && parm.length == 4 && readerApp.BookTextView.isReadingDangEpubBook()) {
            showDangDangSelectionPanel((Integer) parm[0], (Integer) parm[1], (Integer) parm[2], (Integer) parm[3]);
            return;
        }

        showOptionsPanel();
    }

    private boolean isHighlightSelected = false;
    private boolean downloadFinished;
    private Animation pagingAnimation;
    private boolean autoHideEnabled = true;

    /**
     * Builds and shows the selection action popup below the current text selection. Nothing is
     * shown once the activity is finishing, because the popup would attach to a window that is
     * going away.
     */
    private void showOptionsPanel() {
        if (isFinishing()) {
            return;
        }
        ZLTextView textView = readerApp.getTextView();
        optionPopup = new OptionPopupWindow(ReadingActivity.this);
        optionPopup.setOutsideTouchable(true);
        boolean isCurPageSelect = textView.isCurrentPageSelect();
        boolean isNextPageSelect = textView.isNextPageSelect();
        int startX = textView.getSelectionStartX();
        int endX = textView.getSelectionEndX();
        int startY = 0;
        int endY = 0;
        // A selection can sit on the current page, on the next page, or on both. Y values on the
        // next page are pushed down by one page of content height: contextHeight + correction -
        // bottomMargin - topMargin. For example, 1800 + 40 - 60 - 80 shifts them by 1700 px.
        if (isCurPageSelect && isNextPageSelect) {
            startY = textView.getSelectionStartY() + textView.getSelectionCorrection();
            endY = textView.getSelectionEndY()
                    + (textView.getContextHeight()
                    + textView.getSelectionCorrection()
                    - textView.getSelectionBottomMargin()
                    - textView.getSelectionTopMargin());
        } else if (isCurPageSelect) {
            startY = textView.getSelectionStartY() + textView.getSelectionCorrection();
            endY = textView.getSelectionEndY() + textView.getSelectionCorrection();
        } else if (isNextPageSelect) {
            startY = textView.getSelectionStartY() + (textView.getContextHeight()
                    + textView.getSelectionCorrection()
                    - textView.getSelectionBottomMargin()
                    - textView.getSelectionTopMargin());
            endY = textView.getSelectionEndY()
                    + (textView.getContextHeight()
                    + textView.getSelectionCorrection()
                    - textView.getSelectionBottomMargin()
                    - textView.getSelectionTopMargin());
        }
        // extra room below the selection, scaled by screen density
        endY += 30 * ZLibrary.Instance().getDensity();
        RectF rect = new RectF(startX, startY, endX, endY);
        // The callback is chosen in a fixed order. An exact match with a stored highlight offers
        // deletion. A selection that overlaps a highlight offers a thought. Anything else offers a
        // new highlight.
        BookThoughtData highLight = findSelectedHighlight();
        if (highLight != null) {
            optionPopup.startPopupActionMode(androidWidget, new DeleteCallBack(highLight));
        } else if (hasSelectedHighlight()) {
            optionPopup.startPopupActionMode(androidWidget, new ThoughtCallBack());
        } else {
            optionPopup.startPopupActionMode(androidWidget, new HighLightCallback());
        }
        // The multi-window state is queried only when isAboveAndroidM holds; otherwise false is
        // passed.
        if (EBookUtils.isAboveAndroidM()) {
            optionPopup.showOptions(androidWidget, rect, isInMultiWindowMode());
        } else {
            optionPopup.showOptions(androidWidget, rect, false);
        }
    }

    /**
     * Returns the stored highlight whose range equals the current selection exactly, or null. It
     * also returns null when no highlights load, when there is no text view, or when there is no
     * intent. The first match in load order wins.
     */
    private BookThoughtData findSelectedHighlight() {
        List<BookThoughtData> list = new ArrayList<>();
        // Book type 1 loads highlights for the current chapter only. Type 6 loads by book id. Any
        // other type loads by file path.
        if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
            list.addAll(BookThoughtData.loadMZBookHighLight(authorityManager.getUid(), mStartBookIntent.getBookId(), readerApp.getCurrentMZChapterId()));
        } else if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeDangEPub) {
            list.addAll(BookThoughtData.loadDangBookHighLight(authorityManager.getUid(), mStartBookIntent.getBookId()));
        } else if (mStartBookIntent != null) {
            list.addAll(BookThoughtData.loadLocalBookHighLight(authorityManager.getUid(), mStartBookIntent.getPath()));
        }
        if (list.isEmpty()) {
            return null;
        }
        FBView fbTextView = readerApp.getTextView();
        if (fbTextView == null) {
            return null;
        }
        if (fbTextView.isReadingDangEpubBook()) {
            int[] startEndIndex = fbTextView.getCurDangSelectedIndex();
            if (startEndIndex == null) {
                return null;
            }
            for (BookThoughtData data : list) {
                if (matchesDangSelection(startEndIndex, data)) {
                    return data;
                }
            }
            return null;
        }
        ZLTextPosition start = fbTextView.getSelectionStartPosition();
        ZLTextPosition end = fbTextView.getSelectionEndPosition();
        for (BookThoughtData data : list) {
            if (data.getStart().samePositionAs(start)
                    && data.getEnd().samePositionAs(end)) {
                return data;
            }
        }
        return null;
    }

    /**
     * A match in either order counts, so a selection made backwards still matches. Arrays that are
     * not exactly two long never match.
     */
    boolean matchesDangSelection(int[] startEndIndex, BookThoughtData data) {
        return startEndIndex != null
                && startEndIndex.length == 2
                && ((data.startElement == startEndIndex[0] && data.endElement == startEndIndex[1]) || (data.endElement == startEndIndex[0] && data.startElement == startEndIndex[1]));
    }

    /**
     * Returns true when the selection touches any stored highlight, even partially. This is
     * broader than findSelectedHighlight, which requires an exact match.
     */
    private boolean hasSelectedHighlight() {
        List<BookThoughtData> list = new ArrayList<BookThoughtData>();
        if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
            list.addAll(BookThoughtData.loadMZBookHighLight(authorityManager.getUid(), mStartBookIntent.getBookId(), readerApp.getCurrentMZChapterId()));
        } else if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeDangEPub) {
            list.addAll(BookThoughtData.loadDangBookHighLight(authorityManager.getUid(), mStartBookIntent.getBookId()));
        } else if (mStartBookIntent != null) {
            list.addAll(BookThoughtData.loadLocalBookHighLight(authorityManager.getUid(), mStartBookIntent.getPath()));
        }
        if (list.isEmpty()) {
            return false;
        }
        FBView fbTextView = readerApp.getTextView();
        if(fbTextView==null){
            return false;
        }
        if (fbTextView.isReadingDangEpubBook()) {
            int[] startEndIndex = fbTextView.getSelectedIndexs();
            if (startEndIndex == null) {
                return false;
            }
            // The indices are put in order because the selection may have been dragged backwards.
            int startIndex = Math.min(startEndIndex[0], startEndIndex[1]);
            int endIndex = Math.max(startEndIndex[0], startEndIndex[1]);
            DangEPubFile currentDangFile = readerApp.BookTextView.getCurrentDangFile();
            if (currentDangFile == null) {
                return false;
            }

            // Only highlights in the same epub file are compared, since element indices are per
            // file.
            for (BookThoughtData data : list) {
                if (TextUtils.equals(currentDangFile.fileId, data.fileId) && overlapsDangRange(startIndex, endIndex, data)) {
                    return true;
                }

            }
        } else {
            ZLTextPosition start = fbTextView.getSelectionStartPosition();
            ZLTextPosition end = fbTextView.getSelectionEndPosition();
            // Bounds are inclusive, so a selection ending exactly where a highlight starts counts
            // as overlapping.
            for (BookThoughtData data : list) {
                if (start.compareTo(data.getStart()) <= 0
                        && end.compareTo(data.getStart()) >= 0) {
                    return true;
                } else if (start.compareTo(data.getStart()) >= 0
                        && end.compareTo(data.getEnd()) <= 0) {
                    return true;
                } else if (start.compareTo(data.getEnd()) <= 0
                        && end.compareTo(data.getEnd()) >= 0) {
                    return true;
                } else if (start.compareTo(data.getStart()) <= 0
                        && end.compareTo(data.getEnd()) >= 0) {
                    return true;
                } else if (data.getStart().samePositionAs(start)
                        && data.getEnd().samePositionAs(end)) {
                    return true;
                }
            }
        }
        return false;
    }

    // true when the selected element range overlaps the highlight's range in any way
    private boolean overlapsDangRange(int startIndex, int endIndex, BookThoughtData data) {
        return (startIndex <= data.startElement && endIndex >= data.startElement && endIndex <= data.endElement)
                || (startIndex >= data.startElement && endIndex <= data.endElement && startIndex <= data.endElement)
                || (startIndex >= data.startElement && startIndex <= data.endElement && data.endElement <= endIndex)
                || (startIndex <= data.startElement && endIndex >= data.endElement);
    }

    public void hideSelectionPanel() {
        if (optionPopup != null && optionPopup.isShowing()) {
            optionPopup.dismiss();
        }
    }

    /**
     * For Dang epub books this only marks the range as selected on the page and opens no panel.
     * Other books also show the selection panel.
     */
    public void showEditNotePanel(BookThoughtData data) {
        FBView textView = readerApp.getTextView();
        if (isReadingDangEpubBook()) {
            textView.makeDangPageSelected(data.startElement, data.endElement);
        } else {
            textView.selectHighLight(data);
            showSelectionPanel();
        }
    }

    private void applyBookUpdate(Book book) {
        AndroidFontUtil.clearFontCache();
        BookModel bookModel = readerApp.Model;
        if (book != null && bookModel != null && bookModel.Book != null) {
            // The incoming book's encoding is read before updateFrom overwrites the model's book.
            // When it differs from the current one, the text has to be reparsed.
            String oldEncoding = book.getEncodingNoDetection();
            String encoding = bookModel.Book.getEncodingNoDetection();
            bookModel.Book.updateFrom(book);
            if (oldEncoding == null || oldEncoding.equals(encoding)) {
                ZLTextHyphenator.Instance().load(bookModel.Book.getLanguage());
                if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
                    checkMzBookPayState();
                }
            } else if (executor != null && !executor.isShutdown()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        readerApp.reloadBook();
                    }
                });
            }
        }
    }

    private void checkMzBookPayState() {
        BookModel bookModel = readerApp.Model;
        if (bookModel == null || bookModel.Book == null || !(bookModel.Book instanceof MZBook)) {
            return;
        }
        MZBook mzBook = (MZBook) bookModel.Book;
        FBView fbView = readerApp.getTextView();
        if (mzBook == null || fbView == null) {
            return;
        }
        // In the BUY state the chapter being bought becomes the downloading chapter. It is fetched
        // again only once it no longer needs payment.
        if (fbView.getViewState() == FBViewState.BUY) {
            MZBookReader reader = mzBook.getReader();
            reader.setDownloadingChapter(reader.getBuyingChapter());
            if (!readerApp.mBookReadingManager.isChapterNeedPay(mStartBookIntent.getBookId(), reader.getBuyingChapter())) {
                reader.reDownloadChapter();
            }
        } else if (fbView.getViewState() == FBViewState.DOWNLOADFAIL) {
            MZBookReader reader = mzBook.getReader();
            if (!readerApp.mBookReadingManager.isChapterNeedPay(mStartBookIntent.getBookId(), reader.getDownloadingChapter())) {
                reader.reDownloadChapter();
            }
        }
    }

    /**
     * The reading widget gets keys first; the activity's default handling runs only when the
     * widget is absent or does not consume the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (androidWidget != null && androidWidget.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (androidWidget != null && androidWidget.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    /**
     * Starts the reader timer at most once per foreground period, because the flag is cleared
     * after the first call.
     */
    public final void createWakeLock() {
        if (!this.isInForeground) {
            return;
        }
        this.readerApp.startTimer();
        this.isInForeground = false;
    }

    private void resetScreenBrightness() {
        WindowManager.LayoutParams attr = this.getWindow().getAttributes();
        // A negative value makes the window follow the system brightness again.
        attr.screenBrightness = -1.0F;
        this.getWindow().setAttributes(attr);
    }

    public void setScreenBrightness(int percent) {
        // Clamps input to 1..255.
        if (percent < 1) {
            percent = 1;
        } else if (percent > 255) {
            percent = 255;
        }
        WindowManager.LayoutParams attr = this.getWindow().getAttributes();
        // map 1..255 onto the window's 0..1 brightness range
        attr.screenBrightness = (float) percent * 0.003921569F;
        this.getWindow().setAttributes(attr);

        SharedPreferences preferences = this.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
        preferences.edit().putInt("screen_brightness", this.brightnessLevel).apply();
    }

    public int getScreenBrightness() {
        int percent = (int) (this.getWindow().getAttributes().screenBrightness * 100.0F);
        // The window value is -1 when it follows the system, which gives -100 here; 50 is returned
        // instead.
        return percent < 0 ? 50 : percent;
    }

    private BookCollectionShadow getBookCollection() {
        return (BookCollectionShadow) this.readerApp.Collection;
    }

    private void clearBookNotes() {
        // Dang thoughts, highlightings and the note count are all cleared before the UI is
        // refreshed, so no stale marks stay drawn.
        this.readerApp.BookTextView.removeDangBookThought(BookNoteHighlighting.class);
        this.readerApp.BookTextView.removeHighlightings(ZLTextHighlighting.class);
        this.readerApp.BookTextView.clearBookNoteCount();
        refreshUISafely();
    }

    private void showBrightnessPanel() {
        // Does nothing while the brightness menu is already up, so the entry animation does not
        // replay.
        if(popupMenuType!=PopupMenuType.MENU_BRIGHT) {
            Drawable dialogPanelBackgroundDrawable = getResources().getDrawable(this.readerApp.getColorProfile().mPopUpDialogBackgroundDrawable);
            topBar.setBackground(dialogPanelBackgroundDrawable);
            updateBrightnessSeekBar();
            popupMenuType = PopupMenuType.MENU_BRIGHT;
            rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
            topBar.startAnimation(pagingAnimation);
            topBar.setVisibility(View.VISIBLE);
            // Message 0 is posted 50 ms after the panel is made visible.
            this.handler.sendEmptyMessageDelayed(0, 50L);
            popupMenuType = PopupMenuType.MENU_BRIGHT;
        }
    }

    private void updateBrightnessSeekBar() {
        if (brightnessSeekBar != null) {
            // Uses the "on" track drawable while reading brightness overrides the system, and the
            // "off" drawable otherwise.
            if (readerApp.isChangeReadingBrightness()) {
                brightnessSeekBar.setProgressDrawable(getResources().getDrawable(currentColorProfile().mSeekBarDrawableOn));
            } else {
                brightnessSeekBar.setProgressDrawable(getResources().getDrawable(currentColorProfile().mSeekBarDrawableOff));
            }
            brightnessSeekBar.setThumb(getResources().getDrawable(currentColorProfile().mSeekBarThumbDrawable));
        }
    }

    private void refreshProgressSeekBar() {
        if (progressSeekBar != null) {
            progressSeekBar.setProgressDrawable(getResources().getDrawable(currentColorProfile().mSeekBarDrawableOn));
            progressSeekBar.setThumb(getResources().getDrawable(currentColorProfile().mSeekBarThumbDrawable));
        }
    }

    /**
     * Refreshes the chapter title, page label and progress bar for the book type, then the chapter
     * and jump buttons, then shows the progress panel.
     */
    private void updateReadingProgress2() {
        ZLTextView.PagePosition pagePosition = null;
        FBView fbView = this.readerApp.getTextView();
        if (fbView != null) {
            if (this.mStartBookIntent != null && this.mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
                if (fbView.getViewState() == FBViewState.START) {
                    this.chapterNameView.setText(R.string.title_page);
                } else {
                    String chapterName = mStartBookIntent.getChapterName();
                    if (this.readerApp.isReady() && (readerApp.Model.Book instanceof MZBook)) {
                        MZBook mzBook = (MZBook) this.readerApp.Model.Book;
                        chapterName = mzBook.getReader().getReadingChapterName();
                    }
                    this.chapterNameView.setText(chapterName);
                }
                // Failure, purchase and off-shelf states have no real pages. They show "1/1" with
                // a disabled, zeroed bar.
                switch (fbView.getViewState()) {

                    case DOWNLOADFAIL:
                        this.pageNumberView.setText("1/1");
                        this.progressSeekBar.setProgress(0);
                        this.progressSeekBar.setEnabled(false);
                        break;
                    case BUY:
                        this.pageNumberView.setText("1/1");
                        this.progressSeekBar.setProgress(0);
                        this.progressSeekBar.setEnabled(false);
                        break;
                    case GETINFOFAIL:
                    case OFFSHELF:
                        this.pageNumberView.setText("1/1");
                        this.progressSeekBar.setProgress(0);
                        this.progressSeekBar.setEnabled(false);
                        break;
                    default:
                        this.progressSeekBar.setEnabled(true);
                        // Page counts are read only in the NORMAL state. Every other state leaves
                        // pagePosition null and falls to the placeholder.
                        if (fbView.getViewState() == FBViewState.NORMAL) {
                            pagePosition = fbView.getPageIndex(ZLView.PageIndex.current);
                        }
                        if (pagePosition == null || pagePosition.Current == 0 || pagePosition.Total == 0) {
                            this.pageNumberView.setText("1/1");
                            this.progressSeekBar.setProgress(0);
                        } else {
                            // Progress is an integer percentage. For example, page 37 of 150 gives
                            // 24. The zero checks above prevent division by zero.
                            this.progressSeekBar.setProgress(pagePosition.Current * 100 / pagePosition.Total);
                            showPageText(pagePosition);
                        }
                        break;
                }
            } else if (isReadingDangEpubBook()) {
                DangEPubFile file = readerApp.getTextView().getCurrentDangFile();

                // Without a current file this returns early, so the buttons and the panel are not
                // updated either.
                if (file == null) {
                    return;
                }

                this.chapterNameView.setText(file.getName());
                if (fbView.getViewState() == FBViewState.NORMAL) {
                    pagePosition = fbView.getPageIndex(ZLView.PageIndex.current);
                }
                if (pagePosition == null || pagePosition.Current == 0 || pagePosition.Total == 0) {
                    // Dang epub and local books use "0/0" as the placeholder, where type 1 books
                    // use "1/1".
                    this.pageNumberView.setText("0/0");
                    this.progressSeekBar.setProgress(0);
                } else {
                    String text = pagePosition.Current + "/" + pagePosition.Total;
                    this.pageNumberView.setText(text);
                    this.progressSeekBar.setProgress(pagePosition.Current * 100 / pagePosition.Total);
                }

            } else {
                this.chapterNameView.setText(getBookName());

                if (fbView.getViewState() == FBViewState.NORMAL) {
                    pagePosition = fbView.getPageIndex(ZLView.PageIndex.current);
                }
                if (pagePosition == null || pagePosition.Current == 0 || pagePosition.Total == 0) {
                    this.pageNumberView.setText("0/0");
                    this.progressSeekBar.setProgress(0);
                } else {
                    String text = pagePosition.Current + "/" + pagePosition.Total;
                    this.pageNumberView.setText(text);
                    this.progressSeekBar.setProgress(pagePosition.Current * 100 / pagePosition.Total);
                }
            }
            updateChapterButtons();
            updateJumpButton();
            // The progress panel is not popped up while speech is active.
            if (!this.readerApp.isInSpeechState()) {
                showProgressPanel();
            }

        }
    }

    private void showProgressPanel() {
        // Animates in only on the first show, and marks the progress menu as the open one.
        if (this.popupMenuType != PopupMenuType.MENU_PROGRESS) {
            dialogPanel.startAnimation(this.pagingAnimation);
            dialogPanel.setVisibility(View.VISIBLE);

            this.popupMenuType = PopupMenuType.MENU_PROGRESS;
        }
    }

    private void updateProgressOrPaging() {
        FBView fbTextView = this.readerApp.getTextView();
        if (fbTextView != null) {
            // While paging is in progress, paging progress is shown instead of the reading
            // position.
            if (fbTextView.isPaging()) {
                showPagingProgress();
            } else {
                updateReadingProgress2();
            }
        }
    }

    private void updateJumpButton() {
        if (this.readerApp.isJumpAvailable()) {
            jumpLayout.setEnabled(true);
            coverImage.setImageResource(readerApp.getColorProfile().mRevokeJumpDrawable);
            jumpText.setAlpha(readerApp.getColorProfile().mRegularTextTextAlpha);
        } else {
            jumpLayout.setEnabled(false);
            coverImage.setImageResource(readerApp.getColorProfile().mRevokeJumpNotAvailableDrawable);
            jumpText.setAlpha(readerApp.getColorProfile().mBuyDialogDiscountTipsAlpha);
        }
    }

    private void showPageText(ZLTextView.PagePosition pagePosition) {
        String text;
        // A zero current or total page falls back to "1/1".
        if (pagePosition.Current == 0 || pagePosition.Total == 0) {
            text = "1/1";
        } else {
            text = pagePosition.Current + "/" + pagePosition.Total;
        }
        this.pageNumberView.setText(text);
    }
    private View topToolbar;
    private int pageOffset;

    public void updateReadingProgress(FBViewState state, ZLTextView.PagePosition pagePosition) {
        // Refreshes only while the progress menu is open. hideMenus clears popupMenuType, so
        // updates arriving after the menus close are ignored.
        if(popupMenuType == PopupMenuType.MENU_PROGRESS) {
            switch (state) {
                // Failure and purchase states show 1/1 and zero progress and disable the seek bar;
                // only the default branch re-enables it.
                case DOWNLOADFAIL:
                    pageNumberView.setText("1/1");
                    // For type 1 books the chapter being downloaded is named when the reader has
                    // one; otherwise the book name is shown.
                    if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
                        MZBookReader mzReader = MZBookReader.getInstance();
                        BookContentManager.Chapter chapter = null;
                        if (mzReader != null) {
                            chapter = mzReader.getDownloadingChapter();
                        }
                        if (chapter != null) {
                            chapterNameView.setText(chapter.getName());
                        } else {
                            chapterNameView.setText(mStartBookIntent.getBookName());
                        }
                    }else {
                        chapterNameView.setText(mStartBookIntent.getBookName());
                    }
                    progressSeekBar.setProgress(0);
                    progressSeekBar.setEnabled(false);
                    break;
                case BUY:
                    pageNumberView.setText("1/1");
                    if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
                        MZBookReader mzReader = MZBookReader.getInstance();
                        BookContentManager.Chapter chapter = null;
                        if (mzReader != null) {
                            chapter = mzReader.getBuyingChapter();
                        }
                        if (chapter != null) {
                            chapterNameView.setText(chapter.getName());
                        } else {
                            chapterNameView.setText(mStartBookIntent.getBookName());
                        }
                    }else {
                        chapterNameView.setText(mStartBookIntent.getBookName());
                    }
                    progressSeekBar.setProgress(0);
                    progressSeekBar.setEnabled(false);
                    break;
                case OFFSHELF:
                case GETINFOFAIL:
                    pageNumberView.setText("1/1");
                    if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
                        chapterNameView.setText(getBookName());
                    }else {
                        chapterNameView.setText(mStartBookIntent.getBookName());
                    }
                    progressSeekBar.setProgress(0);
                    progressSeekBar.setEnabled(false);
                    break;
                default:
                    // A null position leaves every view as it was, including a seek bar disabled
                    // by an earlier failure state.
                    if (pagePosition == null) return;
                    String pageNumber;
                    // A zero on either side shows "1/1" and, below, zero progress, so the division
                    // never runs with a zero total.
                    if (pagePosition.Current == 0 || pagePosition.Total == 0) {
                        pageNumber = "1/1";
                    } else {
                        pageNumber = pagePosition.Current + "/" + pagePosition.Total;
                    }
                    if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
                        MZBookReader mzReader = MZBookReader.getInstance();
                        if (mzReader != null) {
                            chapterNameView.setText(mzReader.getReadingChapterName());
                        }
                    }else if(isReadingDangEpubBook()){
                        DangEPubFile cf = readerApp.getTextView().getCurrentDangFile();
                        if (cf != null) {
                            chapterNameView.setText(cf.getName());
                        }
                    }else {
                        chapterNameView.setText(mStartBookIntent.getBookName());
                    }
                    // Re-enables the seek bar that the failure and purchase branches disabled.
                    if (!progressSeekBar.isEnabled()) {
                        progressSeekBar.setEnabled(true);
                    }
                    int progress;
                    if (pagePosition.Current == 0 || pagePosition.Total == 0) {
                        progress = 0;
                        progressSeekBar.setProgress(0);
                    } else {
                        // Integer percentage, truncated: page 37 of 250 gives 3700/250 = 14.
                        progress = pagePosition.Current*100/pagePosition.Total;
                        progressSeekBar.setProgress(progress);
                    }
                    pageNumberView.setText(pageNumber);
                    break;
            }
        }
    }

    private void hideMenus() {
        // The top toolbar stays visible while the reader is in speech state.
        if(topToolbar.isShown() && !readerApp.isInSpeechState()) {
            topToolbar.startAnimation(fadeOutAnimation);
            topToolbar.setVisibility(View.GONE);
        }
        if(bottomBar.isShown()) {
            bottomBar.startAnimation(fadeOutAnimation);
            bottomBar.setVisibility(View.GONE);
        }
        if(moreMenuView.isShown()) {
            moreMenuView.setVisibility(View.GONE);
        }
        if(brightnessPanelView.isShown()) {
            brightnessPanelView.startAnimation(slideOutAnimation);
            brightnessPanelView.setVisibility(View.GONE);
        }
        // Clearing the type stops updateReadingProgress from writing to the progress views.
        popupMenuType = null;
    }

    /**
     * Closes only the "more" menu and falls back to the main menu type. Returns false, changing
     * nothing, when that menu is not shown or is not the current type.
     */
    public boolean dissmissMoreMenu(){
        if(moreMenuView != null && moreMenuView.isShown() && popupMenuType == PopupMenuType.MENU_MORE){
            moreMenuView.setVisibility(View.GONE);
            popupMenuType = PopupMenuType.MENU_MAIN;
            return true;
        }else{
            return false;
        }
    }

    private void toggleBookmark() {
        if (readerApp.Model != null && readerApp.getTextView().getModel() != null) {
            final List<Bookmark> bookmarks =
                    readerApp.getTextView().getBookmarksInPage(ZLView.PageIndex.current);

            // A page with any bookmarks toggles off by deleting all of them; a page with none gets
            // one added. The stats call records 1 for removal and 0 for adding.
            if(bookmarks != null && !bookmarks.isEmpty()) {
                StatsUtils.clickMark(1);
                for (Bookmark b : bookmarks) {
                    readerApp.deleteBookmark(b);
                }
            }else{
                StatsUtils.clickMark(0);
                readerApp.addBookmark();
            }

            readerApp.updateBookmarkList();
        }
        // The repaint runs even when no model is loaded.
        final ZLViewWidget viewWidget = readerApp.getViewWidget();
        if (viewWidget != null) {
            viewWidget.repaint();
        }
    }

    /**
     * Leading in pixels is density times a per-size dp value, e.g. density 3.0 at size 16 gives
     * 33. The value is not monotonic: it peaks at 12 for sizes 17 to 18, falls back to 10 at 24,
     * and jumps to 14 above 24. Every size up to 13 gets 8.
     */
    private void setLeadingByFontSize(int fontSize, ZLTextBaseStyle baseStyle){
        float mDensity = ScreenUtils.getDensity(context);
        if (fontSize <= 13) {
            readerApp.LeadingOption.setValue((int)(mDensity * 8));
        } else if (fontSize > 13 && fontSize <= 14) {
            readerApp.LeadingOption.setValue((int)(mDensity * 9));
        }else if (fontSize > 14 && fontSize <= 15) {
            readerApp.LeadingOption.setValue((int)(mDensity * 10));
        }else if (fontSize > 15 && fontSize <= 16) {
            readerApp.LeadingOption.setValue((int)(mDensity * 11));
        }else if (fontSize > 16 && fontSize <= 17) {
            readerApp.LeadingOption.setValue((int)(mDensity * 12));
        }else if (fontSize > 17 && fontSize <= 18) {
            readerApp.LeadingOption.setValue((int)(mDensity * 12));
        }else if (fontSize > 18 && fontSize <= 21) {
            readerApp.LeadingOption.setValue((int)(mDensity * 11));
        }else if (fontSize > 21 && fontSize <= 24) {
            readerApp.LeadingOption.setValue((int)(mDensity * 10));
        }else{
            readerApp.LeadingOption.setValue((int)(mDensity * 14));
        }
    }

    /**
     * Same size bands as setLeadingByFontSize, but this offset only grows with size; e.g. density
     * 2.0 at size 20 gives 614 pixels.
     */
    private void setChapterNameLeadingByFontSize(int fontSize, ZLTextBaseStyle baseStyle){
        float mDensity = ScreenUtils.getDensity(context);
        if (fontSize <= 13) {
            baseStyle.ChapterNameLeadingOption.setValue((int)(mDensity * 283));
        } else if (fontSize > 13 && fontSize <= 14) {
            baseStyle.ChapterNameLeadingOption.setValue((int)(mDensity * 287));
        }else if (fontSize > 14 && fontSize <= 15) {
            baseStyle.ChapterNameLeadingOption.setValue((int)(mDensity * 292));
        }else if (fontSize > 15 && fontSize <= 16) {
            baseStyle.ChapterNameLeadingOption.setValue((int)(mDensity * 296));
        }else if (fontSize > 16 && fontSize <= 17) {
            baseStyle.ChapterNameLeadingOption.setValue((int)(mDensity * 296));
        }else if (fontSize > 17 && fontSize <= 18) {
            baseStyle.ChapterNameLeadingOption.setValue((int)(mDensity * 300));
        }else if (fontSize > 18 && fontSize <= 21) {
            baseStyle.ChapterNameLeadingOption.setValue((int)(mDensity * 307));
        }else if (fontSize > 21 && fontSize <= 24) {
            baseStyle.ChapterNameLeadingOption.setValue((int)(mDensity * 316));
        }else{
            baseStyle.ChapterNameLeadingOption.setValue((int)(mDensity * 327));
        }
    }

    /**
     * Book type 4 always uses the day theme, ignoring the saved profile name; currentColorProfile
     * applies the same rule.
     */
    private ColorProfile.ThemeType currentThemeType(){
        return mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdf ?
                ColorProfile.ThemeType.DAY : ColorProfile.getColorProfile(readerApp.getColorProfileName()).getThemeType();
    }

    private boolean isSansSerifFont() {
        return ZLTextStyleCollection.Instance().getBaseStyle().FontFamilyOption.getValue().equals("sans-serif");
    }

    private ColorProfile currentColorProfile(){
        return mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdf ?
                ColorProfile.getColorProfile("day_theme") : ColorProfile.getColorProfile(readerApp.getColorProfileName());
    }

    private void gotoJumpPosition(){
        final ReadJumpPosition readJumpPosition = readerApp.getJumpPosition();
        // The jump button is refreshed before the null checks, so it updates even when there is no
        // jump target.
        updateJumpButton();

        final FBView textView = readerApp.getTextView();
        if (readJumpPosition == null || textView == null)
            return;

        // Dang EPUB jumps convert paragraph and char index to a page within the chapter and bypass
        // the type switch below.
        if(isReadingDangEpubBook()){
            ZLTextFixedPosition fixedPosition = readJumpPosition.getFixPosition();
            int page = readerApp.getTextView().getDangIndexInChapter(fixedPosition.getParagraphIndex(), fixedPosition.getCharIndex());
            textView.gotoPage(fixedPosition.getParagraphIndex(), page);
            handler.sendEmptyMessage(19);
            updatePageIndex();
        }else{
            switch (readJumpPosition.getType()){
                case FixPosition:{
                    if(isMzBook()){
                        // Same chapter: jump in place using the stored page table. If no page
                        // matches, nothing moves.
                        if (readJumpPosition.getChapterId() == readerApp.getCurrentMZChapterId()){
                            BookPageIndex pageIndex = findPageIndex(readJumpPosition.getFixPosition(), readJumpPosition.getChapterId());
                            if (pageIndex != null){
                                textView.gotoPage(pageIndex, pageIndex.getPage());
                                showPageText(new ZLTextView.PagePosition(pageIndex.getPage(), textView.getTotalPage()));
                                updatePageIndex();
                                readerApp.resetViewWidget();
                            }

                        }else {
                            // The target is in another chapter: reopen the book there
                            mStartBookIntent.setChapterId(readJumpPosition.getChapterId());
                            mStartBookIntent.setChapterName(readJumpPosition.getChapterName());
                            mStartBookIntent.setCheckFirstRead(false);
                            mStartBookIntent.setReadFromBegin(false);
                            mStartBookIntent.setStartPosition(readJumpPosition.getFixPosition());
                            // The reopen runs on the executor and is dropped when the executor is
                            // missing or shut down. Paging is stopped first so the reopen does not
                            // start while the view is still paging.
                            if(executor != null && !executor.isShutdown()) {
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (textView.isPaging()) {
                                            textView.stopPaging();
                                        }
                                        openBookFromShelf();
                                        handler.sendEmptyMessage(19);
                                    }
                                });
                            }
                        }
                    }
                }
                    break;
                // Local positions apply only to non-type-1 books; for type 1 books this case does
                // nothing.
                case LocalFixPosition:
                    if(!isMzBook()){
                        textView.gotoPosition(readJumpPosition.getFixPosition());
                        textView.resetLocalPageIndex();
                        updateChapterButtons();
                        showPageText(new ZLTextView.PagePosition(textView.getCurrentPage(), textView.getTotalPage()));
                        progressSeekBar.setProgress(textView.getCurrentPage()*100/textView.getTotalPage());
                        readerApp.resetViewWidget();
                    }
                    break;
                // A chapter jump opens the chapter from its beginning with no start position,
                // unlike the FixPosition reopen, which keeps the exact position.
                case Chapter:
                    mStartBookIntent.setChapterId(readJumpPosition.getChapterId());
                    mStartBookIntent.setChapterName(readJumpPosition.getChapterName());
                    mStartBookIntent.setCheckFirstRead(false);
                    mStartBookIntent.setReadFromBegin(true);
                    mStartBookIntent.setStartPosition(null);
                    if(executor != null && !executor.isShutdown()) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (textView.isPaging()) {
                                    textView.stopPaging();
                                }
                                openBookFromShelf();
                                handler.sendEmptyMessage(19);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the page of the chapter whose range holds the position. It uses the page table saved
     * for this chapter at the current base font size, and returns null when no table exists for
     * that size, the table cannot be converted, or no page matches.
     */
    private BookPageIndex findPageIndex(ZLTextFixedPosition fixedPosition, long chapterId){
        BookPage bookPage = BookPage.load(chapterId, ZLTextStyleCollection.Instance().getBaseStyle().getFontSize());
        if (bookPage == null) return null;
        List bookPageIndices = EBookUtils.convertFileToPage(bookPage.pageIndex);
        if (bookPageIndices == null) return null;
        for (int i= 0;i<bookPageIndices.size(); i++){
            BookPageIndex pageIndex = (BookPageIndex) bookPageIndices.get(i);
            int start = compareTo(fixedPosition, pageIndex.getStartParagraph(), pageIndex.getStartElementIndex());
            int end = compareTo(fixedPosition, pageIndex.getEndParagraph(), pageIndex.getEndElementIndex());
            // A page covers its start inclusively and its end exclusively, so a position exactly
            // on one page's end boundary resolves to the following page. The first match wins.
            if (start >= 0 && end < 0){
                return pageIndex;
            }
        }
        return null;
    }

    /**
     * Orders a fixed position against a paragraph/element pair, comparing the paragraph index
     * first and the element index only as a tiebreaker. Returns -1, 0 or 1 when that is before,
     * equal to or after the pair. The char index is never consulted.
     */
    public int compareTo(final ZLTextFixedPosition that, int paragraphIndex, int elementIndex) {
        final int thatParagraphIndex = that.getParagraphIndex();
        if (thatParagraphIndex != paragraphIndex) {
            return thatParagraphIndex < paragraphIndex ? -1 : 1;
        }
        final int thatElementIndex = that.getElementIndex();
        if (thatElementIndex != elementIndex) {
            return thatElementIndex < elementIndex ? -1 : 1;
        }
        return 0;
    }

    private boolean isMzBook(){
        return mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll;
    }

    public boolean isReadingDangEpubBook() {
        return mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeDangEPub;
    }

    /**
     * Returns the system brightness setting, or 0 when the setting is absent.
     */
    public int getScreenBrightness(Activity activity) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        return nowBrightnessValue;
    }//书籍详情中间的分割线
    private View bookMarkMenuDivider;//书签中间的分割线
    private View divider3; // 撤销跳转标题
    private Button jumpButton;

    /**
     * Values in dp; they are multiplied by screen density where the more-menu is placed.
     */
    private static final int MENU_LEFT_RIGHT_MARGIN = 24;
    private static final int MENU_BOTTOM_MARGIN = 47;
    private boolean brightnessNotInitialized = true;
    private RadioButton fontFamilySystemButton;

    /**
     * Builds every popup panel, adds each one to rootLayout and hides it. rootLayout, readerApp,
     * context and ttsClientHelper must already be set, since each is used directly here. Later
     * children are drawn above earlier ones, so the order of addView calls sets the stacking.
     */
    private void initPopupViews() {

        topBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // For boolean rules RelativeLayout only checks for a non-zero value, so 1 turns the rule
        // on.
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        // 适配多窗口模式下距离顶部距离
        if (EBookUtils.isAboveAndroidM() && isInMultiWindowMode()) {
            float top = getResources().getDimension(R.dimen.reader_top_header_offset);
            // The float dimension is truncated to whole pixels.
            topBarParams.setMargins(0, (int)top, 0, 0);
        } else {
            topBarParams.setMargins(0, 0, 0, 0);
        }
        bottomBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        // The main menu gets a fixed height from a dimension resource, not WRAP_CONTENT.
        bottomMenuLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.distance_54));
        bottomMenuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
        fadeInAnimation.setDuration(300);
        fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
        fadeOutAnimation.setDuration(300);

        fadeOutAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            // When the fade-out ends, the bookmark is shown again through hideBookMark(false). The
            // text view can be null, so it is checked first.
            public void onAnimationEnd(Animation animation) {
                if (readerApp.getTextView() != null) {
                    readerApp.getTextView().hideBookMark(false);
                }
            }

            public void onAnimationRepeat(Animation animation) {

            }

        });


        // These are loaded from context, so context must be set before this method runs.
        pagingAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        bottomBar = getLayoutInflater().inflate(R.layout.pop_bottom, null);
        categoryMenuButton = (ImageButton) bottomBar.findViewById(R.id.category_menu);
        categoryMenuButton.setOnClickListener(mainMenuClickListener);
        progressMenuButton = (ImageButton) bottomBar.findViewById(R.id.progress_menu);
        progressMenuButton.setOnClickListener(mainMenuClickListener);
        displayMenuButton = (ImageButton) bottomBar.findViewById(R.id.display_menu);
        displayMenuButton.setOnClickListener(mainMenuClickListener);
        moreMenuButton = (ImageButton) bottomBar.findViewById(R.id.more_menu);
        moreMenuButton.setOnClickListener(mainMenuClickListener);
        ttsMenuButton = (ImageButton) bottomBar.findViewById(R.id.tts_menu);
        ttsMenuButton.setOnClickListener(mainMenuClickListener);
        rootLayout.addView(bottomBar, bottomMenuLayoutParams);
        bottomBar.setVisibility(View.GONE);


        topToolbar = getLayoutInflater().inflate(R.layout.pop_top, null);
        backButton = (ImageButton) topToolbar.findViewById(R.id.menu_back);
        backButton.setOnClickListener(menuClickListener2);
        downloadButton = (ImageButton) topToolbar.findViewById(R.id.menu_download);
        downloadButton.setOnClickListener(menuClickListener2);
        chapterTitleText = (TextView) topToolbar.findViewById(R.id.pop_top_tips);
        chapterPageText = (TextView) topToolbar.findViewById(R.id.tts_remain_time_tips);
        addToBookshelfButton = (ImageButton) topToolbar.findViewById(R.id.menu_add_to_bookshelf);
        addToBookshelfButton.setOnClickListener(menuClickListener2);
        noteButton = (ImageButton) topToolbar.findViewById(R.id.menu_top_reflow);
        noteButton.setOnClickListener(menuClickListener2);
        toolbarLayout = (LinearLayout) topToolbar.findViewById(R.id.pop_top_menu_container);
        rootLayout.addView(topToolbar, topBarParams);
        topToolbar.setVisibility(View.GONE);

        topBar = getLayoutInflater().inflate(R.layout.popup_brightness, null);
        brightnessTitleView = (TextView) topBar.findViewById(R.id.brightness_title);
        brightnessTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // This is set as soon as the brightness popup is inflated, before its children are wired
        // and before it is added to rootLayout.
        brightnessPopupReady = true;

        pageModeGroup = (RadioGroup)topBar.findViewById(R.id.theme_radio_group) ;
        dayThemeButton = (RadioButton)topBar.findViewById(R.id.theme_default_button) ;
        retroThemeButton = (RadioButton)topBar.findViewById(R.id.theme_retro_button) ;
        eyeProtectionThemeButton = (RadioButton)topBar.findViewById(R.id.theme_ep_button) ;
        nightThemeButton = (RadioButton)topBar.findViewById(R.id.theme_night_button) ;
        brightnessDividerView = topBar.findViewById(R.id.brightness_divider_view);

        // The TTS settings popup attaches to rootLayout and drives ttsClientHelper, so both must
        // exist by now.
        ttsSettingPopup = new TtsSettingPopupHelper(ttsClientHelper, rootLayout);
        ttsSettingPopup.setTtsTimerCallback(new TtsSettingPopupHelper.StopTimerSetCallback() {
            @Override
            public void onTimerSet(int duration) {
                // The duration is stored together with its start on the elapsedRealtime clock.
                // That clock keeps counting through deep sleep and ignores wall-clock changes, but
                // it restarts from zero on reboot.
                SharedPreferences.Editor editor = getSharedPreferences("tts_sp", MODE_APPEND).edit();
                editor.putInt("tts_stop_duration", duration);
                editor.putLong("tts_last_time", SystemClock.elapsedRealtime());
                editor.apply();
            }
            @Override
            public void onChapterFinishStop() {
                // Stopping at chapter end keeps TTS mode on; cancelling the timer at 230 turns it
                // off.
                inTtsMode = true;
            }
            @Override
            public void onCancelTimer() { // 关闭计时器
                inTtsMode = false;
                // -1 marks that no stop timer is set.
                getSharedPreferences("tts_sp", MODE_APPEND).edit().putInt("tts_stop_duration", -1).apply();
            }
        });

        //更多menu
        moreMenuView = getLayoutInflater().inflate(R.layout.pop_more, null);
        bookmarkMenuButton = (Button) moreMenuView.findViewById(R.id.bookmark_menu);
        progressButton = (Button) moreMenuView.findViewById(R.id.show_bookmark_menu);
        bookNoteMenuButton = (Button) moreMenuView.findViewById(R.id.book_note_menu);
        bookDetailMenuButton = (Button) moreMenuView.findViewById(R.id.book_detail_menu);
        jumpButton = (Button) moreMenuView.findViewById(R.id.setting_menu);
        bookDetailMenuDivider = moreMenuView.findViewById(R.id.book_detail_menu_divider);
        bookMarkMenuDivider = moreMenuView.findViewById(R.id.book_mark_menu_divider);
        divider3 =  moreMenuView.findViewById(R.id.book_show_book_mark_menu_divider);
        bookNoteMenuDivider = moreMenuView.findViewById(R.id.book_note_menu_divider);
        bookNoteMenuButton.setOnClickListener(menuClickListener);
        bookmarkMenuButton.setOnClickListener(menuClickListener);
        progressButton.setOnClickListener(menuClickListener);
        bookDetailMenuButton.setOnClickListener(menuClickListener);
        jumpButton.setOnClickListener(menuClickListener);
        // The more-menu wraps its content and is pinned to the bottom-right corner, inset by the
        // margins below.
        RelativeLayout.LayoutParams moreMenuViewlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        moreMenuViewlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        moreMenuViewlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        // Margins are given in dp and converted to pixels, with the fraction truncated. At density
        // 3.0 that is 24 → 72 px and 47 → 141 px; at 1.5, 47 → 70 px.
        moreMenuViewlayoutParams.rightMargin = (int) (MENU_LEFT_RIGHT_MARGIN * ScreenUtils.getDensity(context));
        moreMenuViewlayoutParams.bottomMargin =  (int) (MENU_BOTTOM_MARGIN * ScreenUtils.getDensity(context));
        rootLayout.addView(moreMenuView,moreMenuViewlayoutParams);
        moreMenuView.setVisibility(View.GONE);

        // 设置面板各区域 clickable，拦截点击
        LinearLayout fontSizeContainer = (LinearLayout) topBar.findViewById(R.id.text_family_container);
        // setOnClickListener makes a view clickable even when the listener is null. Each panel
        // area therefore swallows taps instead of letting them reach the reader view underneath.
        // The same trick is used on the icons and the progress panel areas below.
        fontSizeContainer.setOnClickListener(null);
        RelativeLayout tenContainer = (RelativeLayout) topBar.findViewById(R.id.text_size_container);
        tenContainer.setOnClickListener(null);
        LinearLayout themeContainer = (LinearLayout)topBar.findViewById(R.id.theme_content_view);
        themeContainer.setOnClickListener(null);
        RelativeLayout brightnessContainer = (RelativeLayout)topBar.findViewById(R.id.brightness_view);
        brightnessContainer.setOnClickListener(null);
        LinearLayout brightnessDivider = (LinearLayout)topBar.findViewById(R.id.brightness_divider);
        brightnessDivider.setOnClickListener(null);
        RelativeLayout aoutoBrightnessContainer = (RelativeLayout)topBar.findViewById(R.id.brigitness_container);
        aoutoBrightnessContainer.setOnClickListener(null);
        LinearLayout popBrightnessContainer = (LinearLayout)topBar.findViewById(R.id.pop_brightness_container);

        popBrightnessContainer.setOnClickListener(null);

        // The theme button is checked before the listener is attached at 291, so restoring the
        // saved theme does not fire themeCheckListener.
        switch (currentThemeType()) {
            case RETRO:
                retroThemeButton.setChecked(true) ;
                break ;
            case EYE_PROTECTION:
                eyeProtectionThemeButton.setChecked(true) ;
                break ;
            case NIGHT:
                nightThemeButton.setChecked(true) ;
                break ;
            default:
                dayThemeButton.setChecked(true) ;
                break ;
        }

        pageModeGroup.setOnCheckedChangeListener(themeCheckListener);
        fontFamilyRadioGroup = (RadioGroup) topBar.findViewById(R.id.font_family_radio_group);
        fontFamilySystemButton = (RadioButton) topBar.findViewById(R.id.font_family_system);
        // The bundled font may fail to load. The button then keeps its default typeface, but the
        // choice still works.
        Typeface typeTemp = FontFactory.getInstance(this).getFont("fonts/fang_zheng_song_san_jian_ti.ttf");
        fontFamilyFzssButton = (RadioButton) topBar.findViewById(R.id.font_family_fzss);
        if(typeTemp != null){
            fontFamilyFzssButton.setTypeface(typeTemp);
        }
        // The initial font choice is checked before the listener below exists, so it does not
        // clear caches or repaint.
        if (isSansSerifFont()) fontFamilySystemButton.setChecked(true);
        else  fontFamilyFzssButton.setChecked(true);
        fontFamilyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both branches write the family into four options, so body text, the loading
                // screen and chapter names use the same font. An unknown id leaves the options
                // alone but still clears and repaints.
                ZLTextBaseStyle baseStyle = ZLTextStyleCollection.Instance().getBaseStyle();
                String fontFamily;
                switch (checkedId) {
                    case R.id.font_family_system:
                        fontFamily = "sans-serif";
                        ZLTextStyleCollection.mFontFamilyOption.setValue(fontFamily);
                        baseStyle.FontFamilyOption.setValue(fontFamily);
                        readerApp.LoadingFontOption.setValue(fontFamily);
                        readerApp.ChapterNameFontOption.setValue(fontFamily);
                        break;

                    case R.id.font_family_fzss:
                        fontFamily = "FZSong III-Z05S";
                        ZLTextStyleCollection.mFontFamilyOption.setValue(fontFamily);
                        baseStyle.FontFamilyOption.setValue(fontFamily);
                        readerApp.LoadingFontOption.setValue(fontFamily);
                        readerApp.ChapterNameFontOption.setValue(fontFamily);
                        break;
                    default:
                        break;
                }
                onFontFamilyChanged();
                // Caches are cleared before reset and repaint so that text is laid out again with
                // the new font rather than drawn from old measurements.
                readerApp.clearTextCaches();
                ZLViewWidget viewWidget = readerApp.getViewWidget();
                // The view widget can be null here; the font options are still saved and take
                // effect when the view is next drawn.
                if (viewWidget != null) {
                    viewWidget.reset();
                    viewWidget.repaint();
                }
            }
        });

        // The same button was checked above, so this call fires the listener only if
        // isSansSerifFont() now gives a different answer.
        fontFamilySystemButton = (RadioButton) topBar.findViewById(R.id.font_family_system);
        if (isSansSerifFont()) fontFamilySystemButton.setChecked(true);
        else  fontFamilyFzssButton.setChecked(true);

        fontIcon = (ImageView) topBar.findViewById(R.id.font_increase);
        fontDecreaseIcon = (ImageView) topBar.findViewById(R.id.font_decrease);
        // A null listener makes the icons clickable, so taps on them do not reach the slider or
        // the page.
        fontIcon.setOnClickListener(null);
        fontDecreaseIcon.setOnClickListener(null);

        fontSizeSlider = (DiscreteSlider) topBar.findViewById(R.id.font_size_slider);
        // The slider position is restored from the saved font size before its listener is
        // attached.
        setFontSizeSliderPosition(getFontSizeIndex()) ;
        fontSizeSlider.setOnDiscreteSliderChangeListener(new DiscreteSlider.OnDiscreteSliderChangeListener() {
            @Override
            public void onPositionChanged(int index) {
                onFontSizePositionChanged(index);
            }
        });

        brightnessSeekBar = (SeekBar) topBar.findViewById(R.id.brightness_seekbar);
        // Each key press moves brightness by 5.
        brightnessSeekBar.setKeyProgressIncrement(5);
        brightnessIcon = (ImageView) topBar.findViewById(R.id.brightness_icon_small);
        brightnessIconBig = (ImageView) topBar.findViewById(R.id.brightness_icon_big);
        brightnessIcon.setOnClickListener(null);
        brightnessIconBig.setOnClickListener(null);

        autoBrightnessSwitch = (Switch) topBar.findViewById(R.id.auto_brightness_button);
        brightnessLevel = readerApp.getCurrentBrightness();
        //没有保存过阅读时的亮度(亮度值为0)，则读取系统亮度
        if(brightnessLevel==0 && !readerApp.isChangeReadingBrightness()) {
            brightnessLevel = getScreenBrightness(this);
            SharedPreferences sp = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("screen_brightness", brightnessLevel);
            editor.apply();
        }
        brightnessSeekBar.setProgress(brightnessLevel);
        // While reading brightness is marked as changed, the seek bar shows the "off" drawable.
        // Touching it at 393 switches to the "on" drawable.
        if(readerApp.isChangeReadingBrightness()) {
            brightnessSeekBar.setProgressDrawable(getResources().getDrawable(currentColorProfile().mSeekBarDrawableOff));
        } else {
            brightnessSeekBar.setProgressDrawable(getResources().getDrawable(currentColorProfile().mSeekBarDrawableOn));
        }
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count. Programmatic setProgress calls, such as the one at 370,
                // must not mark the brightness as changed or overwrite the stored value.
                if (!fromUser){
                    return;
                }
                brightnessLevel = progress;
                // The order is: mark reading brightness as changed, store the level, then apply it
                // to the window.
                readerApp.changeReadingBrightness(true);
                readerApp.setCurrentBrightness(progress);
                setScreenBrightness(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                readerApp.changeReadingBrightness(true);
                // Dragging the bar dims the auto-brightness switch to the theme's light alpha.
                autoBrightnessSwitch.setAlpha(currentColorProfile().mLightPrimaryAlpha);
                brightnessSeekBar.setProgressDrawable(getResources().getDrawable(currentColorProfile().mSeekBarDrawableOn));

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                StatsUtils.clickBrightnessBar();
            }
        });

        // 设置自动亮度开关
        if (autoBrightnessCheck){
            autoBrightnessSwitch.setChecked(true);
        } else {
            autoBrightnessSwitch.setChecked(false);
        }
        autoBrightnessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoBrightnessCheck = isChecked;
                SharedPreferences sp = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("auto_brightness_check", isChecked);
                // commit writes synchronously, unlike apply used elsewhere in this method, so the
                // flag is on disk before the sensor is registered or removed.
                editor.commit();
                if (autoBrightnessCheck){
                    registerSensorListener();
                } else {
                    unregisterSensorListener();
                }
            }
        });

        // topBar, dialogPanel and brightnessPanelView share one bottomBarParams object. All three
        // sit bottom-aligned on top of each other, and changing a rule or margin on it moves all
        // of them.
        rootLayout.addView(topBar, bottomBarParams);
        topBar.setVisibility(View.GONE);

        dialogPanel = getLayoutInflater().inflate(R.layout.popup_progress, null);
        LinearLayout progressTextView = (LinearLayout) dialogPanel.findViewById(R.id.pop_progress_text);
        // null listener makes this area clickable so taps stop here.
        progressTextView.setOnClickListener(null);  // 拦截该区域的点击
        RelativeLayout revokeJumpView = (RelativeLayout) dialogPanel.findViewById(R.id.revoke_jump_view);
        revokeJumpView.setOnClickListener(null);  // 拦截该区域的点击

        RelativeLayout progressContainer = (RelativeLayout)dialogPanel.findViewById(R.id.popup_progress_container) ;
        progressContainer.setOnClickListener(null);

        RelativeLayout chapterContainer = (RelativeLayout)dialogPanel.findViewById(R.id.chapter_switch_container) ;
        chapterContainer.setOnClickListener(null);

        chapterNameView = (TextView) dialogPanel.findViewById(R.id.popup_progress_title);
        pageNumberView = (TextView) dialogPanel.findViewById(R.id.popup_progress_percent);
        nextChapterButton = (Button) dialogPanel.findViewById(R.id.popup_next_chapter);
        prevChapterButton = (Button) dialogPanel.findViewById(R.id.popup_prev_chapter);
        jumpLayout = (LinearLayout) dialogPanel.findViewById(R.id.revoke_jump_container);// 撤销跳转
        coverImage = (ImageView) dialogPanel.findViewById(R.id.revoke_jump_icon); // 跳转image
        jumpText = (TextView) dialogPanel.findViewById(R.id.revoke_jump_title); // 跳转text
        progressSeekBar = (SeekBar) dialogPanel.findViewById(R.id.popup_progress_seekbar);
        jumpLayout.setOnClickListener(chapterClickListener);
        nextChapterButton.setOnClickListener(chapterClickListener);
        nextChapterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        prevChapterButton.setOnClickListener(chapterClickListener);
        prevChapterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        progressSeekBar.setOnSeekBarChangeListener(progressSeekBarListener);
        progressSeekBar.setKeyProgressIncrement(0);

        rootLayout.addView(dialogPanel, bottomBarParams);
        dialogPanel.setVisibility(View.GONE);
        // This panel is inflated from popup_paging and holds pagingProgressBar.
        brightnessPanelView = getLayoutInflater().inflate(R.layout.popup_paging, null);
        pagingProgressBar = (ProgressBar) brightnessPanelView.findViewById(R.id.popup_paging_progressbar);
        rootLayout.addView(brightnessPanelView, bottomBarParams);
        brightnessPanelView.setVisibility(View.GONE);
    }

    private boolean smartTouchEnabled = true;

    /**
     * Static, holding the activity only weakly, so a queued save does not keep a finished activity
     * in memory. If the activity has already been collected, nothing is saved.
     */
    static class SaveReadingProgressTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<ReadingActivity> activityRef;

        public SaveReadingProgressTask(ReadingActivity readingActivity) {
            this.activityRef = new WeakReference<ReadingActivity>(readingActivity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ReadingActivity activity = activityRef.get();
            if (activity != null) {
                activity.saveReadingProgress2(activity.mStartBookIntent);
            }
            return null;
        }
    }

    private int fontSizeLevel;

    /**
     * Only acts for a Dang epub book with a reader. Font and colours are pushed to the shared
     * EpubWrap, the reader is re-initialised with the same config, and cached data is reset so
     * pages are laid out again.
     */
    private void reloadDangEpubConfig() {
        if (isReadingDangEpubBook() && dangReader != null) {
            EpubWrap.getInstance().setCurDefaultFont(ReadConfig.getConfig().getFontName(), ReadConfig.getConfig().getFontPath(), "");
            EpubWrap.getInstance().setBkForeColor(ReadConfig.getConfig().getReaderBgColor(), ReadConfig.getConfig().getReaderForeColor());
            dangReader.init(ReadConfig.getConfig(), this);
            EpubWrap.getInstance().resetData();
        }
    }

    private int getFontSizeDp() {
        final ZLTextBaseStyle baseStyle = ZLTextStyleCollection.Instance().getBaseStyle();
        float density = 0f;
        density = Math.round(ScreenUtils.getDensity(context));
        int fontSize = (int) (baseStyle.FontSizeOption.getValue() / density);

        return fontSize;
    }

    /**
     * 根据level设置字号
     *
     * @param tmpLevel 0----8
     */
    private void setFontSizeLevel(int tmpLevel) {
        final ZLTextBaseStyle baseStyle = ZLTextStyleCollection.Instance().getBaseStyle();
        float density = 0f;
        // Density is rounded to a whole number before dividing. This keeps the stored pixel size
        // and the dp shown on the slider consistent both ways.
        density = Math.round(ScreenUtils.getDensity(context));
        int fontSize = (int) (baseStyle.FontSizeOption.getValue() / density);
        // A level outside 0 to 8 matches no case, so fontSize keeps the current size and the check
        // below skips the update.
        switch (tmpLevel) {
            case 0:
                fontSize = 13;
                break;
            case 1:
                fontSize = 14;
                break;
            case 2:
                fontSize = 15;
                break;
            case 3:
                fontSize = 16;
                break;
            case 4:
                fontSize = 17;
                break;
            case 5:
                fontSize = 18;
                break;
            case 6:
                fontSize = 21;
                break;
            case 7:
                fontSize = 24;
                break;
            case 8:
                fontSize = 27;
                break;
        }
        // The size is compared in whole dp after dividing by the rounded density. A level that
        // maps to the current size changes nothing, and no repaging happens.
        if (fontSize != (int) (baseStyle.FontSizeOption.getValue() / density)) {
            setLeadingByFontSize(fontSize, baseStyle);
            setChapterNameLeadingByFontSize(fontSize, baseStyle);
            // The option is stored in pixels as dp times the rounded density. For example, level 3
            // (16 dp) at a density of 2.75, rounded to 3, stores 48.
            baseStyle.FontSizeOption.setValue((int) (fontSize * density));
            readerApp.clearTextCaches();
            // Book type 1 is repaged at the new pixel size. Other books only drop their local page
            // index and repaint, and the Dang epub engine is reconfigured first.
            if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
                readerApp.getTextView().paging(readerApp.getTextView().getCurrentBookId(), (int) (fontSize * density), true);
            } else {
                if (isReadingDangEpubBook()) {
                    reloadDangEpubConfig();
                }
                readerApp.getTextView().resetLocalPageIndex();
                ZLViewWidget widget = readerApp.getViewWidget();
                if (widget != null)
                    widget.repaint();
            }
        }
    }

    /**
     * 根据字号设置滑块位置
     */
    private void updateFontSize(int fontSize) {
        int fixedfontSizeLevel;
        // This is the reverse of setFontSizeLevel. A size between two steps goes to the higher
        // level, so 19 or 20 gives level 6 (21), and anything above 24 gives level 8.
        if (fontSize <= 13) {
            fixedfontSizeLevel = 0;
        } else if (fontSize > 13 && fontSize <= 14) {
            fixedfontSizeLevel = 1;
        } else if (fontSize > 14 && fontSize <= 15) {
            fixedfontSizeLevel = 2;
        } else if (fontSize > 15 && fontSize <= 16) {
            fixedfontSizeLevel = 3;
        } else if (fontSize > 16 && fontSize <= 17) {
            fixedfontSizeLevel = 4;
        } else if (fontSize > 17 && fontSize <= 18) {
            fixedfontSizeLevel = 5;
        } else if (fontSize > 18 && fontSize <= 21) {
            fixedfontSizeLevel = 6;
        } else if (fontSize > 21 && fontSize <= 24) {
            fixedfontSizeLevel = 7;
        } else {
            fixedfontSizeLevel = 8;
        }
        if (fontSizeSlider != null) {
            fontSizeSlider.setPosition(fixedfontSizeLevel);
        }
    }

    private void showWaitDialog() {
        mAlertDialog = new ProgressDialog(this);
        mAlertDialog.setMessage(getResources().getString(R.string.mzuc_wait_tip));
        // The wait dialog cannot be dismissed by the user; only dismissWaitDialog closes it.
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }

    private void dismissWaitDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    public void showMenu() {
        if (readerApp.isInSpeechState()) {
            if (ttsSettingPopup.isShowing()) {
                ttsSettingPopup.hidePopup();
            }
            // In speech mode the menu key toggles the bottom strip and page text with a 300 ms
            // fade. Visibility is only switched when the fade ends.
            if (bottomBackground.getVisibility() == View.VISIBLE) {
                chapterPageText.animate().alpha(0f).setDuration(300).start();
                bottomBackground.animate().alpha(0f).setDuration(300).setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        bottomBackground.setVisibility(View.INVISIBLE);
                        chapterPageText.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        bottomBackground.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();

            } else {
                chapterPageText.animate().alpha(1f).setDuration(300).start();
                bottomBackground.animate().alpha(1f).setDuration(300).setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        bottomBackground.setVisibility(View.VISIBLE);
                        chapterPageText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        bottomBackground.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }
            // In speech mode the back and download buttons stay hidden and the bookmark is hidden,
            // whichever way the strip was toggled.
            backButton.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.GONE);
            readerApp.BookTextView.hideBookMark(true);

        } else {
            bottomBackground.setVisibility(View.INVISIBLE);
            if (ttsSettingPopup.isShowing()) {
                ttsSettingPopup.hidePopup();
            }
            backButton.setVisibility(View.VISIBLE);
            chapterPageText.setVisibility(View.INVISIBLE);
            readerApp.BookTextView.hideBookMark(false);
            downloadPayPending = false;


            FBView fbView = readerApp.getTextView();

            if (fbView != null) {
                // Pressing menu while the "more" panel is shown steps back to the main menu
                // instead of closing everything.
                if (popupMenuType == PopupMenuType.MENU_MORE && moreMenuView.isShown()) {
                    moreMenuView.setVisibility(View.GONE);
                    popupMenuType = PopupMenuType.MENU_MAIN;
                } else if (popupMenuType != null) {
                    dismissMenu();
                } else {
                    if (ttsPluginDownloader != null) {
                        ttsPluginDownloader.onMenuShow();
                    }
                    popupMenuType = PopupMenuType.MENU_MAIN;
                    if (smartTouchEnabled)
                        forceHideSmartTouch(false);

                    fbView.hideBookMark(true);

                    // At the end page all action buttons and the title line are hidden, and the
                    // bottom bar is not shown further down.
                    if (fbView.getViewState() == FBViewState.END) {
                        downloadButton.setVisibility(View.GONE);
                        noteButton.setVisibility(View.GONE);
                        addToBookshelfButton.setVisibility(View.GONE);
                        chapterTitleText.setVisibility(View.GONE);
                    } else if (mStartBookIntent != null) {
                        // Type 1 books and Dang epub books with a CP book id are downloadable, so
                        // they get a download button instead of add-to-bookshelf.
                        if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll || (isReadingDangEpubBook() && !TextUtils.isEmpty(mStartBookIntent.mCPBookId))) {
                            addToBookshelfButton.setVisibility(View.GONE);
                            if (mBookDetail != null && !isBookReadable()) {
                                downloadButton.setVisibility(View.INVISIBLE);
                            } else if (alertWaiting) {
                                if (downloadState != -1) {
                                    if (mBookDetail != null && mBookDetail.payType == 1) {
                                        downloadButton.setVisibility(View.INVISIBLE);
                                    } else {
                                        downloadButton.setVisibility(View.VISIBLE);
                                    }
                                } else
                                    downloadButton.setVisibility(View.INVISIBLE);
                            } else {
                                downloadButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (actionHidden) {
                                addToBookshelfButton.setVisibility(View.INVISIBLE);
                            } else {
                                addToBookshelfButton.setVisibility(View.VISIBLE);
                            }
                            downloadButton.setVisibility(View.GONE);
                            // Type 5 shows the note button in place of add-to-bookshelf.
                            if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdfReflow) {
                                addToBookshelfButton.setVisibility(View.GONE);
                                noteButton.setVisibility(View.VISIBLE);
                            } else {
                                noteButton.setVisibility(View.GONE);
                            }
                        }

                        if (fbView.getViewState() != FBViewState.NORMAL) {
                            // A failed download with no free storage hides the download button,
                            // since retrying cannot succeed.
                            if (fbView.getViewState() == FBViewState.DOWNLOADFAIL
                                    && EBookUtils.isNoFreeStorage()) {
                                downloadButton.setVisibility(View.INVISIBLE);
                            }
                        }

                    }
                    if (isMzBook() || isReadingDangEpubBook()) {

                        // The finish message is shown once and then cleared, so the next menu
                        // shows the usual text. State 3 with zero progress reports a full failure;
                        // otherwise some chapters failed.
                        if (downloadFinished) {
                            int resid;
                            if (downloadState == 3) {
                                resid = downloadProgress == 0 ? R.string.download_failed : R.string.download_failed_some_chapter;
                            } else {
                                resid = R.string.download_finish;
                            }

                            chapterTitleText.setText(resid);
                            downloadFinished = false;
                        } else if (downloadState == 1 && downloadProgress != -1) {
                            String resid = String.format(getString(R.string.downloading), (int) (downloadProgress * 100));
                            chapterTitleText.setText(resid + "%");

                        } else {
                            String text = buildRemainTimeText();
                            chapterTitleText.setText(text);
                        }
                    } else {
                        chapterTitleText.setText(buildRemainTimeText());
                    }
                    if (fbView.getViewState() == FBViewState.START || fbView.getViewState() == FBViewState.END) {
                        chapterTitleText.setVisibility(View.INVISIBLE);
                    } else if (fbView.getViewState() == FBViewState.BUY || readerApp.isInSpeechState()) {
                        chapterTitleText.setVisibility(View.INVISIBLE);
                    } else {
                        chapterTitleText.setVisibility(View.VISIBLE);
                    }
                    initBottomBarState();
                    topToolbar.startAnimation(fadeInAnimation);
                    topToolbar.setVisibility(View.VISIBLE);
                    if (fbView.getViewState() != FBViewState.END) {
                        bottomBar.startAnimation(fadeInAnimation);
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                    handler.sendEmptyMessageDelayed(0, 50);
                }
            }
        }
    }

    private String buildRemainTimeText() {
        String text = null;
        if (mStartBookIntent != null) {
            int remainTextSize = readerApp.getRemainTextSize(mStartBookIntent.getBookType(), mStartBookIntent.getPath());
            long readWordsPerMin = readerApp.isInSpeechState() ? ttsClientHelper.getReadWordsPerMin() : 800;
            // Both operands are whole numbers, so the quotient is already rounded down before
            // Math.ceil sees it. For example, 8500 characters at the default 800 per minute gives
            // 10, and the added minute makes 11. A words-per-minute value of 0 from the speech
            // helper would throw ArithmeticException here.
            int minute = (int) Math.ceil(remainTextSize / readWordsPerMin);
            minute += 1;
            // Exactly 60 minutes stays in the minutes form. Above that the total is split, so 125
            // becomes 2 hours and 5 minutes.
            if (minute > 60) {
                int hour = minute / 60;
                minute = minute % 60;
                text = String.format(getString(R.string.remain_time_hours), hour, minute);
            } else {
                text = String.format(getString(R.string.remain_time_minute), minute);
            }
        }

        return text;
    }

    private void refreshBookAvailability() {
        // A null detail, or an endStatus other than 0 or 1, leaves alertWaiting unchanged.
        if (mBookDetail != null) {
            if (mBookDetail.endStatus == 1) {
                // For endStatus 1, a book that is free or bought counts as complete if a download
                // record exists, or if every catalogue chapter is stored locally.
                if (isBookPurchasedOrFree() && DownloadedBookRecord.load(mBookDetail.id) != null) {
                    alertWaiting = true;
                } else if (isBookPurchasedOrFree()) {
                    if (ChapterContent.loadByBookId(mStartBookIntent.getBookId()).size() >= mBookDetail.catalogTotal) {
                        alertWaiting = true;
                        // The record is saved so the next check takes the cheaper first branch.
                        readerApp.mBookReadingManager.saveDownloadedBookRecord(this.mStartBookIntent.getBookId());
                    } else {
                        alertWaiting = false;
                    }
                } else {
                    alertWaiting = false;
                }
            } else if (mBookDetail.endStatus == 0) {
                if (isBookPurchasedOrFree()) {
                    if (ChapterContent.loadByBookId(mStartBookIntent.getBookId()).size() >= mBookDetail.catalogTotal) {
                        alertWaiting = true;
                    } else {
                        alertWaiting = false;
                    }
                } else {
                    alertWaiting = false;
                }
            }
        }
    }

    public void dismissMenu() {
        if (ttsSettingPopup.isShowing())
            ttsSettingPopup.hidePopup();
        bottomBackground.setVisibility(View.INVISIBLE);
        // With no menu open, only the speech popup and bottom strip are hidden.
        if (popupMenuType != null) {
            if (ttsPluginDownloader != null) {
                ttsPluginDownloader.onMenuHide();
            }
            switch (popupMenuType) {
                case MENU_MAIN:
                case MENU_PAGING:
                    hideMenus();
                    break;
                case MENU_BRIGHT:
                    topBar.startAnimation(slideOutAnimation);
                    topBar.setVisibility(View.GONE);
                    popupMenuType = null;
                    break;
                case MENU_PROGRESS:
                    // The listener is attached to the shared slide-out animation. When it ends,
                    // the main menu is reopened if no menu is showing by then.
                    dialogPanel.startAnimation(slideOutAnimation);
                    slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (!showingMenu()) {
                                showMenu();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    dialogPanel.setVisibility(View.GONE);
                    popupMenuType = null;
                    break;
                case MENU_MORE:
                    if (moreMenuView.isShown()) {
                        moreMenuView.setVisibility(View.GONE);
                    }
                    // Closing the "more" panel returns to the main menu rather than closing it.
                    popupMenuType = PopupMenuType.MENU_MAIN;
                    break;
                case MENU_TTS_SETTING:
                    // This falls through to default, which also clears the type.
                    ttsSettingPopup.hidePopup();
                    popupMenuType = null;
                default:
                    popupMenuType = null;
                    break;
            }

            if (smartTouchEnabled)
                forceHideSmartTouch(true);
            if (readerApp != null && readerApp.getTextView() != null) {
                readerApp.getTextView().setTappingOnButton(false);
            }
        }
    }

    public boolean showingMenu() {
        return popupMenuType != null;
    }

    public boolean showingMainMenu() {
        return popupMenuType != null && popupMenuType == PopupMenuType.MENU_MAIN;
    }

    public boolean showingProgressMenu() {
        return popupMenuType == PopupMenuType.MENU_PROGRESS;
    }

    @DebugLog
    public void runCancelAction() {
        if (readerApp != null && readerApp.getTextView() != null) {
            // A pending purchase is cancelled before anything else is torn down.
            if (readerApp.getTextView().getViewState() == FBViewState.BUY) {
                cancelBuyAction();
            }
        }
        // 当退出使将bookmarkPosition置为-1
        bookmarkPosition = -1;
        getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE).edit().remove("chaptertab").apply();
        if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
            BookshelfRecord record = BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(), authorityManager.getUid());
            if (record != null && isMenuShowing) {
            }
            // Only a type 1 book with no shelf record for the current user, and with a loaded
            // model, starts CancelTask.
            if (record == null && readerApp.Model != null) {
                new CancelTask(this).execute();
            }
        }

        // A file opened from outside is not kept. Its bookmarks are deleted and the book record is
        // removed.
        if (fromExternalFile) {
            fromExternalFile = false;
            FBView bookTextView = readerApp.getTextView();
            if (bookTextView != null) {
                bookTextView.clearPage();
                if (readerApp.Model != null) {
                    List<Bookmark> allBookmarks = readerApp.Model.getAllBookmarks();
                    if (allBookmarks != null && !allBookmarks.isEmpty()) {
                        for (Bookmark bookmark : allBookmarks) {
                            readerApp.Collection.deleteBookmark(bookmark);
                        }
                    }
                    BookToClear toclear = new BookToClear();
                    toclear.justBM = false;
                    toclear.bookId = readerApp.Model.Book.getId();
                    readerApp.removeBook(toclear);
                }

            }

        }

        // While a load is still pending, the reflow flag for this format and book is cleared, and
        // the page is saved as currentPage minus one (page 5 is stored as 4) before the task is
        // cancelled.
        if (loadTask != null) {
            SharedPreferences sp = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("reflow" + bookFormat + mStartBookIntent.getBookId(), false);
            editor.putInt("page" + bookFormat, currentPage - 1);
            editor.commit();
            loadTask.cancel(true);
        }
        // shutdownNow interrupts running work and drops queued work. It is skipped when the
        // executor is absent or already stopped.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
        // Every action registered with readerApp is removed, so no callback reaches this activity
        // after it closes.
        readerApp.removeAction("nextPage");
        readerApp.removeAction("previousPage");
        readerApp.removeAction("menu");
        readerApp.removeAction("toc");
        readerApp.removeAction("downloadbook");
        readerApp.removeAction("selectionShowPanel");
        readerApp.removeAction("selectionHidePanel");
        readerApp.removeAction("selectionCopyToClipboard");
        readerApp.removeAction("selectionShare");
        readerApp.removeAction("showeditnotepopup");
        readerApp.removeAction("processHyperlink");
        readerApp.removeAction("buyBook");
        readerApp.removeAction("startsetting");
        readerApp.removeAction("reGetInfo");
        readerApp.removeAction("reDownload");
        readerApp.removeAction("brokenFile");
        readerApp.removeAction("hide_menu");
        readerApp.removeAction("show_paging");
        readerApp.removeAction("update_page_index");
        readerApp.removeAction("gotoDownloadList");
        readerApp.removeAction("auto_deduct");
        readerApp.removeAction("click_recommend");
        readerApp.removeAction("click_book_note_count_area");
        readerApp.removeAction("click_book_note_total_count");
        readerApp.removeAction("click_add_book_comment");
        readerApp.removeAction("recharge");
        readerApp.removeAction("cancel_buy_book");
        androidWidget.terminateAnim();
        saveReadingProgress();
        isScrolling = true;
        ChapterLoader.deleteInstance();
        readerApp.clear();
        readerApp.runCancelAction();
        // Window and activity references are dropped last, after clear and readerApp's own cancel
        // action.
        readerApp.setWindow(null);
        readerApp.setActivity(null);
    }

    public void saveReadingProgress() {
        // The save runs on a new single-thread executor rather than on the caller's thread.
        new SaveReadingProgressTask(this).executeOnExecutor(Executors.newSingleThreadExecutor());
    }
    private static final String END_BOOK_LIST = "end_book_list";


    /**
     *  保存当前书籍的阅读进度
     */

    private void saveReadingProgress2(final StartBookIntent startBookIntent)
    {
        FBView textView = readerApp.getTextView();
        if (textView != null) {

            // 防止进度保存到另一本书
            if (mStartBookIntent != null
                    && mStartBookIntent.getBookId() != startBookIntent.getBookId()) {
                Log.e(TAG, "阅读进度保存失败：阅读进度保存之前阅读器打开另外一本书");
                return;
            }

            // 记录书籍是否已读到末页
            if ((startBookIntent != null)
                    && (textView.getViewState() != FBViewState.OFFSHELF)
                    && (((startBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll)
                        || ((startBookIntent.getBookType() == StartBookIntent.BookTypeDangEPub) && !TextUtils.isEmpty(startBookIntent.mCPBookId)))
                        ? BookshelfRecord.loadUserMZBook(startBookIntent.getBookId()
                                                , authorityManager.getUid())
                        : BookshelfRecord.loadLocalBookByPath(startBookIntent.getPath())) != null) {
                // The key is "end" plus the book id. commit writes
                // synchronously, so the flag is stored before the page is saved.
                SharedPreferences.Editor editor = getSharedPreferences(END_BOOK_LIST, Context.MODE_PRIVATE).edit();
                if (textView.getViewState() == FBViewState.END) {
                    editor.putBoolean("end" + startBookIntent.getBookId(), true);
                } else {
                    editor.remove("end" + startBookIntent.getBookId());
                }
                editor.commit();
            }


            if (startBookIntent != null) {
                boolean flag = true;
                // Type 1 and CP books are saved only when they have a shelf record for this user.
                // In the START state they are never saved. Instead, stored progress is reset to 0,
                // the latest reading record is deleted and the view widget is reset.
                if (startBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll ||
                        !TextUtils.isEmpty(startBookIntent.mCPBookId)) {
                    BookshelfRecord record = BookshelfRecord.loadUserMZBook(startBookIntent.getBookId(), authorityManager.getUid());
                    flag = record != null;
                    if (textView.getViewState() == FBViewState.START) {
                        flag = false;
                        if (record != null) {
                            record.readProgress = 0f;
                            record.save();
                        }

                        ReadingRecord oldRecord = ReadingRecord.loadLatest(startBookIntent.getBookId(),
                                authorityManager.getUid());
                        if (oldRecord != null) {
                            oldRecord.delete();
                        }
                        //重置起始页
                        ZLViewWidget viewWidget = readerApp.getViewWidget();;
                        if (viewWidget != null) {
                            viewWidget.reset();
                            viewWidget.clearBitmap();
                        }
                    }
                }

                if (flag) {
                    saveContinueReading();
                    // This is only the elapsed time if the field held the start time in ms up to
                    // here. After this line it holds the duration passed to recordReading.
                    mReadingDuration = System.currentTimeMillis() - mReadingDuration;
                    BigDecimal readProgress = new BigDecimal(0);
                    if (textView.getViewState() == FBViewState.END) {
                        readProgress = new BigDecimal(100);
                    } else if (!isReadingDangEpubBook()) {
                        ZLTextView.PagePosition pagePosition = textView.pagePosition(ZLView.PageIndex.current);
                        // Example: page 37 of 250 gives 37 * 100 / 250 = 14.80, rounded half up to
                        // two decimals. Without a page position, recording is skipped unless the
                        // view is in the BUY state, where progress stays 0.
                        if (pagePosition != null && pagePosition.Current != 0 && pagePosition.Total != 0) {
                            readProgress = new BigDecimal(pagePosition.Current * 100f).divide(
                                    new BigDecimal(pagePosition.Total), 2, BigDecimal.ROUND_HALF_UP);
                        } else if (textView.getViewState() != FBViewState.BUY)
                            flag = false;
                    }

                    if (flag) {
                        if (startBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
                            if (mBookDetail != null) {
                                if (readerApp.Model != null) {
                                    Book book = readerApp.Model.Book;
                                    if (book != null && book instanceof MZBook) {
                                        MZBook mzBook = ((MZBook)book);
                                        if (mzBook != null) {
                                            // On the purchase page the buying chapter is recorded
                                            // with progress 0 and position 0/0/0. This happens
                                            // only if that chapter belongs to this book.
                                            if (textView.getViewState() == FBViewState.BUY) {
                                                BookContentManager.Chapter lastChapter = mzBook.getReader().getBuyingChapter();
                                                if (lastChapter != null) {
                                                    if (lastChapter.getBookId() != startBookIntent.getBookId()) {
                                                        Log.e(TAG,
                                                                "Before recordReading() : buyingChapter has changed! Abort!");
                                                    } else {
                                                        readerApp.mBookReadingManager.recordReading(
                                                                startBookIntent.getBookId(),
                                                                lastChapter.getId(), lastChapter.getName(), 0, mReadingDuration,
                                                                false, lastChapter,
                                                                mBookDetail.catalogTotal, 0, 0, 0, textView.getViewState() == FBViewState.END, null);
                                                    }
                                                }
                                            } else {
                                                ZLTextWordCursor endPoint;
                                                // At the end of the book the start of the previous
                                                // page is used while it still has text. Otherwise
                                                // the cursor is moved to the end of the last
                                                // chapter's paragraph. Without a last chapter
                                                // nothing is recorded.
                                                if (textView.getViewState() == FBViewState.END) {
                                                    MZBookReader mzBookReader = ((MZBook) readerApp.Model.Book).getReader();
                                                    if (textView.myPreviousPage.TextElementMap.size() > 0) {
                                                        endPoint = textView.myPreviousPage.StartCursor;
                                                    } else {
                                                        BookContentManager.Chapter lastChapter = mzBookReader.getLastChapter();
                                                        if (lastChapter != null) {
                                                            endPoint = textView.myPreviousPage.StartCursor;
                                                            endPoint.moveToParagraph(lastChapter.getIndex());
                                                            endPoint.moveToParagraphEnd();
                                                        } else {
                                                            endPoint = null;
                                                            LogUtils.e("找不到最后一章,末页进度保存失败");
                                                        }
                                                    }
                                                } else {
                                                    endPoint = textView.myCurrentPage.StartCursor;
                                                }
                                                if (endPoint != null) {
                                                    // The reader may already hold another book.
                                                    // Recording is aborted rather than writing one
                                                    // book's position under another's id.
                                                    if (mzBook.getReader().getBookId() != startBookIntent.getBookId()) {
                                                        Log.e(TAG,
                                                                "Before recordReading() : MZBook has changed! Abort!");
                                                    } else {
                                                        readerApp.mBookReadingManager
                                                                .recordReading(startBookIntent.getBookId(),
                                                                        mzBook.getReader().getReadingChapterId(),
                                                                        mzBook.getReader().getReadingChapterName(),
                                                                        readProgress.floatValue(),
                                                                        mReadingDuration, false,
                                                                        mzBook.getReader().getReadingChapter(),
                                                                        mBookDetail.catalogTotal,
                                                                        endPoint.getParagraphIndex(),
                                                                        endPoint.getElementIndex(),
                                                                        endPoint.getCharIndex(),
                                                                        textView.getViewState() == FBViewState.END, null);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (isReadingDangEpubBook() && readerApp.Model != null) {
                            Book book = readerApp.Model.Book;
                            DangEPubFile currentDangFile = textView.getCurrentDangFile();
                            if (book != null && currentDangFile != null) {
                                int bookInedx = currentDangFile.indexInBook;
                                int pageIndex = textView.myCurrentPage.getDangIndexInChapter();
                                // This return leaves the whole method, not just this branch. If
                                // the current file has no mark list or no mark at the current page
                                // index, onWindowClosing and savePage below are skipped too.
                                if (currentDangFile == null || currentDangFile != null && currentDangFile.getMarkList() == null || currentDangFile.getMarkList().size() <= pageIndex) {
                                    return;
                                }

                                ZLTextMark mark = currentDangFile.getMarkList().get(pageIndex);
                                if (mStartBookIntent != null
                                        && mStartBookIntent.getBookId() != startBookIntent.getBookId()) {
                                    Log.e(TAG, "Before recordReading() #1 : mStartBookIntent has changed! Abort!");
                                } else {
                                    readerApp.mBookReadingManager.recordReading(startBookIntent.getBookId(),
                                            currentDangFile.chapter != null ? currentDangFile.chapter.serverChapterId : 0,
                                            currentDangFile.getName(),
                                            calculateDangProgress(textView),
                                            mReadingDuration,
                                            TextUtils.isEmpty(startBookIntent.mCPBookId), null, 0,
                                            bookInedx, pageIndex, mark.Offset, textView.getViewState() == FBViewState.END,
                                            currentDangFile.fileId);
                                }
                            } else if (book != null && !TextUtils.isEmpty(startBookIntent.mCPBookId) && textView.myCurrentPage != null) {
                                if (!isCurrentBookFullPurchased()) {
                                    int pageIndex = textView.myCurrentPage.getDangIndexInBook();
                                    if (mStartBookIntent != null
                                            && mStartBookIntent.getBookId() != startBookIntent.getBookId()) {
                                        Log.e(TAG, "Before recordReading() #2 : mStartBookIntent has changed! Abort!");
                                    } else {
                                        readerApp.mBookReadingManager.recordReading(startBookIntent.getBookId(),
                                                0,
                                                "购买页",
                                                getLastPageProgress(textView),
                                                mReadingDuration,
                                                TextUtils.isEmpty(startBookIntent.mCPBookId), null, 0,
                                                pageIndex, 0, 0, textView.getViewState() == FBViewState.END, null);
                                    }
                                } else {
                                    DangEPubModel dangEPubModel = textView.getDangEPubModel();
                                    // For a fully bought book, the position is the end of the last
                                    // mark in the last file, on its last page.
                                    if (dangEPubModel != null && dangEPubModel.getFiles() != null && dangEPubModel.getFiles().size() > 0) {
                                        DangEPubFile lastFile = dangEPubModel.getFiles().get(dangEPubModel.getFiles().size() - 1);
                                        int bookInedx = lastFile.indexInBook;
                                        int pageIndex = lastFile.getPageCount() - 1;
                                        List<ZLTextMark> marks = lastFile.getMarkList();
                                        ZLTextMark zLTextMark = marks.get(marks.size() - 1);
                                        int offset = zLTextMark.Offset + zLTextMark.Length;
                                        if (lastFile != null) {
                                            String name = lastFile.getName();
                                            if (mStartBookIntent != null
                                                    && mStartBookIntent.getBookId() != startBookIntent.getBookId()) {
                                                Log.e(TAG, "Before recordReading() #3 : mStartBookIntent has changed! Abort!");
                                            } else {
                                                readerApp.mBookReadingManager.recordReading(startBookIntent.getBookId(),
                                                        0, name, readProgress.floatValue(),
                                                        mReadingDuration, false, null, 0,
                                                        bookInedx, pageIndex, offset, textView.getViewState() == FBViewState.END, lastFile.fileId);

                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // All other books store only progress, with chapter id -1 and an empty
                            // name.
                            if (mStartBookIntent != null
                                    && mStartBookIntent.getBookId() != startBookIntent.getBookId()) {
                                Log.e(TAG, "Before recordReading() #4 : mStartBookIntent has changed! Abort!");
                            } else {
                                readerApp.mBookReadingManager.recordReading(startBookIntent.getBookId(), -1, "",
                                        readProgress.floatValue(), mReadingDuration, true, null, 0, 0, 0, 0, textView.getViewState() == FBViewState.END, null);
                            }
                        }
                    }
                }
            }

            // Runs whenever a text view exists, even when no reading record was written. It is
            // skipped only by the early returns above.
            readerApp.onWindowClosing();
            textView.savePage();

             LogUtils.d("save Reading Progress Finished");
           
        }
    }
    /**
     * Counts leaves of the chapter tree. A null chapter gives 0 and a chapter without subchapters
     * gives 1. Example: two subchapters, one a leaf and one with three leaves, give 4.
     */
    private int countLeafChapters(EPubLinkChapter epubLinkChapter) {
        if (epubLinkChapter == null) {
            return 0;
        }
        if (epubLinkChapter.subChapters == null || epubLinkChapter.subChapters.size() == 0) {
            return 1;
        }

        int count = 0;
        for (EPubLinkChapter chapter : epubLinkChapter.subChapters) {
            count += countLeafChapters(chapter);
        }
        return count;
    }
    /**
     * 计算当当EPUB书籍的阅读进度（百分比）
     * @param textView
     * @return
     */
    private float calculateDangProgress(ZLTextView textView) {

        DangEPubModel dangEPubModel = textView.getDangEPubModel();
        if (textView.getModel() == null || dangEPubModel == null) {
            return 0f;
        }

        int chapterIndex = textView.getCurrentEPubLinkChapterIndex();
        List<EPubLinkChapter> linkChapters = ((DangEPubModel)textView.getModel()).getLinkChapters();
        // When there are more link chapters than files, progress is estimated from an average
        // chapter size. Otherwise the branch below works file by file.
        if (linkChapters.size() > dangEPubModel.getFiles().size()){
            if (linkChapters != null && chapterIndex > -1 && chapterIndex < linkChapters.size()) {
                EPubLinkChapter currLinkChapter = linkChapters.get(chapterIndex);
                int chapterSize = currLinkChapter != null && currLinkChapter.file != null ? currLinkChapter.file.charsCount : 0;
                int correctCount = 0;
                // 当前章节无字符时，向前最多回退几章取字符数
                while (chapterSize == 0 && chapterIndex > 0 && correctCount <= 3) {
                    chapterIndex--;
                    correctCount++;
                    EPubLinkChapter currLinkChapter1 = linkChapters.get(chapterIndex);
                    DangEPubFile dangEPubFile = currLinkChapter1.file;
                    if (dangEPubFile != null) {
                        dangEPubFile.preInfo();
                        chapterSize = dangEPubFile.charsCount;
                    }
                }
                int linkCountChapter = countLeafChapters(currLinkChapter);
                // Integer division by the number of leaf chapters under the current link chapter.
                // It is floored to 1 so bookSize is never 0. Example: 9000 chars over 3 leaves
                // gives 3000 per chapter, and 10 link chapters give bookSize 30000.
                long averageCharsOfChapter = linkCountChapter > 0 ? chapterSize / linkCountChapter : 0;
                averageCharsOfChapter = averageCharsOfChapter < 1 ? 1 : averageCharsOfChapter;
                if (currLinkChapter == null || currLinkChapter.file == null || currLinkChapter.file.getMarkList() == null) {
                    return 0f;
                }
                long bookSize = linkChapters.size() * averageCharsOfChapter;
                int maxMarkBySplit = currLinkChapter.file.getMarkList().size() - 1;
                int curPageInchapter = textView.myCurrentPage.getDangIndexInChapter();
                // Chapters before the current one count as full averages. Example: index 4 with
                // average 3000 gives 12000. Adding a page mark offset of 1500 gives 13500, so
                // 13500 * 100 / 30000 = 45%.
                long percentSize = linkChapters.indexOf(currLinkChapter) * averageCharsOfChapter;
                // The page offset is added only when the file has at least two marks. The page
                // index is clamped to the last mark.
                if (maxMarkBySplit > 0) {
                    percentSize = currLinkChapter.file.getMarkList().get(Math.min(curPageInchapter, maxMarkBySplit)).Offset
                            + percentSize;
                    if (percentSize < 1) {
                        percentSize = 1;
                    }
                }
                return percentSize * 100f / bookSize;
            }
        }else {
            List<DangEPubFile> files =  dangEPubModel.getFiles();
            DangEPubFile currentFile = textView.getCurrentDangFile();
            if (currentFile != null) {
                int fileIndex = files.indexOf(currentFile);
                int pageIndex = textView.myCurrentPage.getDangIndexInChapter();
                int fileCount = files.size();
                // Every file is assumed to be as long as the current one, with at least 1 char so
                // the total is never 0. Example: 5 files of 2000 chars give a total of 10000. File
                // index 2 with mark offset 500 gives 4500, which is 45%.
                long total = fileCount * Math.max(currentFile.charsCount, 1);
                int index = 1;
                if (pageIndex < currentFile.getMarkList().size()){
                    index = fileIndex * Math.max(currentFile.charsCount, 1) + currentFile.getMarkList().get(pageIndex).Offset;
                }else {
                    ZLTextMark lastMark = currentFile.getMarkList().get(currentFile.getMarkList().size()-1);
                    index = lastMark.Offset + lastMark.Length;
                    index = index < 1 ? 1 : index;
                }
                return index * 100f / total;
            }
        }

        return 0;
    }

    @DebugLog
    private float getLastPageProgress(ZLTextView textView) {
        DangEPubModel dangEPubModel = textView.getDangEPubModel();
        if (dangEPubModel == null){
            return 0f;
        }
        int chapterIndex = textView.getCurrentEPubLinkChapterIndex();
        List<EPubLinkChapter> linkChapters = dangEPubModel.getLinkChapters();
        if (linkChapters != null && dangEPubModel.getFiles() != null && dangEPubModel.getFiles().size() > 0) {
            DangEPubFile currFile = dangEPubModel.getFiles().get(dangEPubModel.getFiles().size() - 1);
            EPubLinkChapter preLinkChapter = currFile.getLastAccessChapter();
            if (preLinkChapter != null && preLinkChapter.file != null) {
                List<ZLTextMark> preMarks = preLinkChapter.file.getMarkList();
                int preIndexInChapter = preLinkChapter.getIndexInChapter();

                // An index outside the mark list yields 0 rather than an out-of-range read.
                if (preIndexInChapter < 0 || preIndexInChapter >= preMarks.size()) {
                    return 0f;
                }

                ZLTextMark startMark = preMarks.get(preIndexInChapter);
                ZLTextMark endMark = null;
                EPubLinkChapter currLinkChapter;
                // The estimated length ends at the next link chapter's mark only if that chapter
                // lies in the same file (same indexInBook). Otherwise it runs to the end of the
                // file.
                if (chapterIndex + 1 < linkChapters.size()) {
                    currLinkChapter = linkChapters.get(chapterIndex + 1);
                    if (currLinkChapter != null && preLinkChapter.indexInBook == currLinkChapter.indexInBook) {
                        int currIndex = currLinkChapter.getIndexInChapter();
                        if (currIndex >= 0 && currIndex < preMarks.size()) {
                            endMark = preMarks.get(currIndex);
                        } else {
                            endMark = null;
                            Log.d(TAG, "getDangDangLastPageReadingProgress() nextChapter is not available!");
                        }
                    }
                }
                long averageCharsOfChapter = 0L;
                if (endMark != null) {
                    averageCharsOfChapter = endMark.Offset - startMark.Offset;
                } else {
                    averageCharsOfChapter = preLinkChapter.file.charsCount - startMark.Offset;
                }
                long bookSize = averageCharsOfChapter * linkChapters.size();
                ZLTextMark lastMark = currFile.getMarkList().get(currFile.getMarkList().size() - 1);

                // Example: start mark 1000 and end mark 4000 give 3000 per chapter, and 20
                // chapters give 60000. A last mark at offset 2500 with length 500, in chapter 7,
                // gives (3000 + 21000) * 100 / 60000 = 40%.
                return (lastMark.Offset + lastMark.Length + averageCharsOfChapter *
                        linkChapters.indexOf(preLinkChapter)) * 100f / bookSize;
            }
        }
        return 0f;
    }

    /**
     * A purchased book with payType 1 and no chapter ids counts as bought outright. With ids, or
     * any other pay type, every chapter must be free. Without a purchase record, the answer falls
     * back to whether the opened book is free.
     */
    private boolean isBookPurchasedOrFree() {
        if (mBookDetail != null){
            ServerApi.OrderRecord.Value value = ServerApi.OrderRecord.Value.build(OrderRecordRepository.getInstance()
                    .loadRecordBlock(mBookDetail.id, authorityManager.getUid()));
            if (value != null && value.purchased) {
                    if (mBookDetail.payType == 1){
                        return value.ids != null && !value.ids.isEmpty() ? isAllChaptersFree():true;
                    }else {
                        return isAllChaptersFree();
                    }
            }
        }
        return mStartBookIntent != null && readerApp.mBookReadingManager.isBookFree(mStartBookIntent.getBookId());
    }

    /**
     * False when there is no book detail or no chapter list. An empty chapter list counts as all
     * free.
     */
    private boolean isAllChaptersFree() {
        if (mBookDetail != null){
            List<BookContentManager.Chapter> chapterList = BookCatalogManager.getInstance().loadChapterList(
                    mBookDetail.id, authorityManager.getUid(), mBookDetail);
            if (chapterList != null){
                for (BookContentManager.Chapter chapter : chapterList){
                    if (chapter.isNeedPay()) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * With a network the dialog opens only through the authenticated action. Offline it opens at
     * once.
     */
    public void writeBookThought(final boolean isNoteBook, final boolean isNeedContent){
        if (isNetworkAvailable()) {
            requestAutheticatedAction(new Runnable() {
                @Override
                public void run() {
                    showEditNoteDialog(isNoteBook, isNeedContent, 0, 0);
                }
            });
        }else {
            showEditNoteDialog(isNoteBook, isNeedContent, 0, 0);
        }
    }

    /**
     * For Dang EPUB books the start position is the current mark offset plus the file id.
     * Otherwise it is the paragraph index at the page start. Without a mark or file it stays 0 and
     * null.
     */
    public void intiTtsContentPos() {
        BookContentSource bookSource = BookContentSource.getInstance();
        int paraIndex = 0;
        String fileId = null;
        if (isReadingDangEpubBook()){
            ZLTextMark zLTextMark = readerApp.getEpubCurTextMark();
            DangEPubFile currentDangFile = readerApp.BookTextView.getCurrentDangFile();

            if (zLTextMark != null && currentDangFile != null) {
                paraIndex = zLTextMark.Offset;
                fileId = currentDangFile.fileId;
            }
        }else {
            paraIndex = readerApp.BookTextView.myCurrentPage.StartCursor.getParagraphIndex();
        }
        // Releases cached speech data before the source is pointed at this reader and position.
        SpeechDataRepository.getInstance().release();
        bookSource.setFBReaderApp(readerApp);
        bookSource.initStartPos(paraIndex, fileId);
    }
    private boolean stateFlag = false;
    private boolean firstOpen = true;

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
        } else if (requestCode == BaseActivity.REQUEST_CODE_FLYME) {
            // After sign-in succeeds, authentication is started again. The guard and the tapping
            // flag are cleared either way.
            if (resultCode == RESULT_OK) {
                this.startAuthentication();
            }
            setProcessBuyEvent(false);
            readerApp.getTextView().setTappingOnButton(false);
        } else if (requestCode == REQUEST_CATALOG) {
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
        } else if (requestCode == REQUSET_DEPOSIT) {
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
        } else if (requestCode == REQUEST_CODE_SHOW_SETTING_DIALOG) {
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
                        // MSG_SHOW_DOWNLOAD_START_DIALOG is sent only when the download list asked for the toast, and
                        // before the download starts.
                        if (showButtonDialog) {
                            if (handler != null) {
                                handler.sendEmptyMessage(MSG_SHOW_DOWNLOAD_START_DIALOG);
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

    /**
     * Request code passed to startActivityForResult when opening CatalogActivity.
     */
    private static final int REQUEST_CATALOG = 102;

    /**
     * What the handler does for each of these messages is not defined in this class; chapter
     * changes send them to save progress, save the jump position and refresh the jump button.
     */
    private static final int MSG_SAVE_RESUME_BOOK_PROGRESS = 9;
    private static final int MSG_SAVE_JUMP_POSITION = 18;
    private static final int MSG_UPDATE_JUMP_BTN = 19;

    private boolean isUserActionRequired = true;

    /**
     * Returns early unless book details exist and the book is readable. The shelf save runs at
     * most once per activity instance, guarded by actionHidden, while finishAddShelfTask runs on
     * every call.
     */
    private void downloadChapters(final long bookId) {
        if (mBookDetail == null || !isBookReadable())
            return;
        EBookUtils.reportDownloadEvent(mBookDetail, contextParam);
        final BookContentManager bookContentManager = readerApp.mBookContentManager;
        if (!actionHidden) {
            actionHidden = true;
            readerApp.mBookReadingManager.saveToBookshelf(mBookDetail.id, contextParam, false);
        }

        readerApp.mBookReadingManager.finishAddShelfTask(this);

        BookCatalogManager.getInstance().loadChapterListAsync(bookId, authorityManager.getUid(), mBookDetail)
                .subscribe(new Observer<List<BookContentManager.Chapter>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<BookContentManager.Chapter> chapters) {
                        handleChapters(chapters);
                    }

                    private void handleChapters(@NonNull List<BookContentManager.Chapter> chapters) {
                        // Each emitted chapter list is handed straight to the download manager for
                        // this book id.
                        chineseDownloadManager.downloadBook(bookId, chapters, 1, mBookDetail.cp_id, true);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Does nothing when mStartBookIntent is null or the book type is not 1, 2, 3, 5 or 6. Types 2
     * and 5 are both sent to the catalog as type 2.
     */
    public void openCatalog() {
        if (mStartBookIntent != null) {
            String bookName;
            int bookType = mStartBookIntent.getBookType();
            Intent intent = new Intent();
            intent.putExtra("bookmark_scroll", bookmarkScroll);
            intent.putExtra("bookmark_position", bookmarkPosition);
            switch (bookType) {
                case StartBookIntent.BookTypeChineseAll:
                    // Before the book model is loaded, type 1 is sent as type 6 with the intent's
                    // book id. Once it is loaded, only an MZBookFile opens the catalog.
                    if (readerApp.Model == null || readerApp.Model.Book == null) {
                        if (mStartBookIntent != null) {
                            intent.putExtra("open_category_bookid", mStartBookIntent.mBookId);
                            intent.putExtra("open_category_booktype", StartBookIntent.BookTypeDangEPub);
                            intent.putExtra("bookname", mStartBookIntent.getBookName());
                            intent.setClass(this, CatalogActivity.class);
                            startActivityForResult(intent, REQUEST_CATALOG);
                        }
                    } else {
                        ZLFile file = readerApp.Model.Book.File;
                        if (file != null && file instanceof MZBookFile) {
                            bookName = mStartBookIntent.getBookName();
                            intent.putExtra("open_category_bookid", ((MZBookFile) readerApp.Model.Book.File).getBookId());
                            intent.putExtra("open_category_booktype", StartBookIntent.BookTypeChineseAll);
                            intent.putExtra("bookname", bookName);
                            // The reading position is stored only on paths that have a loaded
                            // model, before leaving for the catalog.
                            readerApp.storePosition();
                            intent.setClass(this, CatalogActivity.class);
                            startActivityForResult(intent, REQUEST_CATALOG);
                        }
                    }
                    break;
                case StartBookIntent.BookTypeDangEPub:
                    if (readerApp.Model == null || readerApp.Model.Book == null) {
                        if (mStartBookIntent != null) {
                            intent.putExtra("open_category_bookid", mStartBookIntent.mBookId);
                            intent.putExtra("open_category_booktype", StartBookIntent.BookTypeDangEPub);
                            intent.putExtra("bookname", mStartBookIntent.getBookName());
                            intent.setClass(this, CatalogActivity.class);
                            startActivityForResult(intent, REQUEST_CATALOG);
                        }
                    } else {
                        bookName = mStartBookIntent.getBookName();
                        intent.putExtra("open_category_bookid", readerApp.Model.Book.getId());
                        intent.putExtra("open_category_booktype", StartBookIntent.BookTypeDangEPub);
                        intent.putExtra("bookname", bookName);
                        readerApp.storePosition();
                        intent.setClass(this, CatalogActivity.class);
                        startActivityForResult(intent, REQUEST_CATALOG);
                    }
                    break;
                case StartBookIntent.BookTypeLocal:
                case StartBookIntent.BookTypeLocalPdfReflow:
                    intent.putExtra("open_category_bookid", mStartBookIntent.getBookId());
                    intent.putExtra("open_category_booktype", StartBookIntent.BookTypeLocal);
                    intent.putExtra("bookname", mStartBookIntent.getBookName());
                    intent.setClass(this, CatalogActivity.class);
                    startActivityForResult(intent, REQUEST_CATALOG);
                    break;
                case StartBookIntent.BookTypeLocalTxt:
                    intent.putExtra("open_category_bookid", mStartBookIntent.getBookId());
                    intent.putExtra("open_category_booktype", StartBookIntent.BookTypeLocalTxt);
                    intent.putExtra("bookname", mStartBookIntent.getBookName());
                    intent.setClass(this, CatalogActivity.class);
                    startActivityForResult(intent, REQUEST_CATALOG);
                    break;
            }
        }
    }

    private void openChapterList() {
        // The flag blocks a second ChapterActivity launch. It is set before the intent is built
        // and this method never clears it.
        if(readerApp.Model == null || isChapterActivityStarted || mStartBookIntent == null){
            return;
        }
        isChapterActivityStarted = true;
        final Intent intent = new Intent();
        intent.putExtra("ChapterActivity.Follow", true);
        intent.putExtra("argument_context_param", contextParam);
        String bookName;
        switch (mStartBookIntent.getBookType()) {
            // For type 1, nothing is launched unless the book file is an MZBookFile.
            case StartBookIntent.BookTypeChineseAll:
                if (readerApp.Model == null || readerApp.Model.Book == null) {
                    return;
                }
                ZLFile file = readerApp.Model.Book.File;
                if (file != null && file instanceof MZBookFile) {
                    bookName = mStartBookIntent.getBookName();
                    intent.putExtra("open_category_bookid", ((MZBookFile) readerApp.Model.Book.File).getBookId());
                    intent.putExtra("open_category_booktype", StartBookIntent.BookTypeChineseAll);
                    intent.putExtra("open_category_chapterid", ((MZBook) readerApp.Model.Book).getReader().getReadingChapterIndex());
                    intent.putExtra("open_category_chaptername", ((MZBook) readerApp.Model.Book).getReader().getReadingChapterName());
                    intent.putExtra("bookname", bookName);
                    readerApp.storePosition();
                    intent.setClass(this, ChapterActivity.class);
                    startActivity(intent);
                }
                break;
            case StartBookIntent.BookTypeLocal:
            case StartBookIntent.BookTypeLocalPdfReflow:
                intent.putExtra("open_category_bookid", mStartBookIntent.getBookId());
                intent.putExtra("open_category_booktype", StartBookIntent.BookTypeLocal);
                intent.putExtra("bookname", mStartBookIntent.getBookName());
                intent.putExtra("open_category_chapterid", getCurrentChapterIdx(false));
                intent.setClass(this, ChapterActivity.class);
                startActivity(intent);
                break;
            case StartBookIntent.BookTypeLocalTxt:
                intent.putExtra("open_category_bookid", mStartBookIntent.getBookId());
                intent.putExtra("open_category_booktype", StartBookIntent.BookTypeLocalTxt);
                intent.putExtra("open_category_bookpath", mStartBookIntent.getPath());
                intent.putExtra("open_category_chapterid", getCurrentChapterIdx(true));
                intent.putExtra("bookname", mStartBookIntent.getBookName());
                intent.setClass(this, ChapterActivity.class);
                startActivity(intent);
                break;
            case StartBookIntent.BookTypeDangEPub:
                intent.putExtra("open_category_bookid", mStartBookIntent.getBookId());
                intent.putExtra("open_category_booktype", StartBookIntent.BookTypeDangEPub);
                intent.putExtra("bookname", mStartBookIntent.getBookName());
                intent.putExtra("open_category_chapterid", readerApp.getTextView().getCurrentEPubLinkChapterIndex());
                intent.setClass(this, ChapterActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public int getCurrentPage() {
        return readerApp.getTextView().getCurrentPage();
    }

    /**
     * Local TXT books take the chapter index from the current page. Everything else uses the TOC
     * index, which can be -1.
     */
    public int getCurrentChapterIdx(boolean isTxtBook) {
        if (isTxtBook) {
            return readerApp.getTextView().getCurrentLocalTxtChapterIdx(readerApp.BookTextView.myCurrentPage);
        } else {
            return getCurrentTocIndex();
        }
    }

    /**
     * Returns the position of the current TOC element in the flattened EpubCategory item list,
     * matched by paragraph index. Returns 0 when there is no current element, and -1 when no item
     * matches. Items without a reference are skipped.
     */
    private int getCurrentTocIndex() {
        TOCTree tree = readerApp.Model.TOCTree;
        TOCTree current = readerApp.getCurrentTOCElement();
        if (current != null) {
            EpubCategory epubCategory = new EpubCategory(tree);
            List<Object> list = new ArrayList<>();
            list.addAll(epubCategory.getItems());
            for (int i = 0; i < list.size(); i++) {
                TOCTree subItem = (TOCTree) list.get(i);
                if (subItem.getReference() != null
                        && current.getReference().ParagraphIndex == subItem.getReference().ParagraphIndex) {
                    return i;
                }
            }
            return -1;
        } else {
            return 0;
        }
    }

    private void saveJumpPosition() {
        if (isReadingDangEpubBook()) {
            DangEPubFile dangfile = readerApp.getTextView().getCurrentDangFile();
            ZLTextPage page = readerApp.getTextView().myCurrentPage;
            // The page's index within the chapter selects a mark from the mark list. The size
            // check keeps that index in range; when it is out of range or the list is missing, no
            // jump position is recorded.
            if (dangfile != null && dangfile.getMarkList() != null && dangfile.getMarkList().size() > readerApp.getTextView().myCurrentPage.getDangIndexInChapter()) {
                ZLTextMark textMark = dangfile.getMarkList().get(page.getDangIndexInChapter());
                int tempOffset = textMark.Offset;
                // The chapter's index in the book is stored as the paragraph index, with element 0
                // and the mark's offset as the char index.
                ZLTextFixedPosition textPosition = new ZLTextFixedPosition(page.getDangIndexInBook(), 0, tempOffset);
                ReadJumpPosition jumpPosition = new ReadJumpPosition(ReadJumpPosition.PositionType.FixPosition);
                jumpPosition.setChapterName(dangfile.getName());
                jumpPosition.setChapterId(dangfile.id);
                jumpPosition.setFixPosition(textPosition);
                readerApp.addJumpPosition(jumpPosition);
            }
        } else {
            // No jump position is recorded when the page has no start cursor yet.
            if (readerApp.getTextView().myCurrentPage.StartCursor != null) {
                ZLTextFixedPosition textPosition = new ZLTextFixedPosition(
                        readerApp.getTextView().myCurrentPage.StartCursor.getParagraphIndex(),
                        readerApp.getTextView().myCurrentPage.StartCursor.getElementIndex(),
                        readerApp.getTextView().myCurrentPage.StartCursor.getCharIndex());
                // mStartBookIntent must be non-null here. Type 1 records chapter id and name with
                // the position; other types record only a local fixed position.
                if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
                    ReadJumpPosition jumpPosition = new ReadJumpPosition(ReadJumpPosition.PositionType.FixPosition);
                    jumpPosition.setChapterName(getCurrentChapterName());
                    jumpPosition.setChapterId(readerApp.getCurrentMZChapterId());
                    jumpPosition.setFixPosition(textPosition);
                    readerApp.addJumpPosition(jumpPosition);
                } else {
                    ReadJumpPosition jumpPosition = new ReadJumpPosition(ReadJumpPosition.PositionType.LocalFixPosition);
                    jumpPosition.setFixPosition(textPosition);
                    readerApp.addJumpPosition(jumpPosition);
                }
            }
        }
    }

    public void gotoNextChapter(final boolean next, final Runnable r, final boolean saveJumpPosition) {
        if (readerApp.Model == null || readerApp.Model.Book == null || readerApp.Model.Book.File == null) {
            return;
        }

        // In TTS mode any chapter request only leaves TTS mode; the page does not move. This check
        // is separate from readerApp.isInSpeechState(), which is tested further down.
        if (inTtsMode) {
            exitTtsMode(true);
            return;
        }

        if (next && !readerApp.hasNextChapter()) {
            if (isReadingDangEpubBook()) {
                /**
                 * If the last page has been read and there is no
                 * next chapter, an audio tip is played.
                 */
                if (readerApp.isInSpeechState()) {
                    exitTtsMode(true);
                    // Three outcomes when speaking past the last chapter. A full book plays the
                    // completion clip. A book not fully purchased plays the other clip and first
                    // jumps to page Integer.MAX_VALUE. A purchased book that is not a full-book
                    // intent returns silently.
                    final boolean isBuyTrial = isCurrentBookFullPurchased();
                    if (mStartBookIntent.isFullBook()) {
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.audio_complete);
                    } else if (!isBuyTrial) {
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.audio_falied);
                        readerApp.BookTextView.gotoPage(Integer.MAX_VALUE, 0);
                    } else {
                        return;
                    }
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // isFullBook() is read again when the clip finishes, and the spoken
                            // message is chosen from that value.
                            if (mStartBookIntent.isFullBook()) {
                                speakMessage("全书完");
                            } else {
                                speakMessage("购买本书可继续朗读");
                            }
                        }
                    });
                    mediaPlayer.start();
                }
            } else {
                // end of book reached
                if (readerApp.isLastChapterOfBook()) {
                    readerApp.BookTextView.onScrollingFinished(ZLView.PageIndex.next);
                    showEndView();
                }
            }
        } else if (!next && !readerApp.hasPrevChapter()) {
            exitTtsMode(true);
        } else {
            // Set on every chapter move, whichever book type handles it.
            forceNoteRefresh = true;
            if (isReadingDangEpubBook()) {
                // No bounds check is needed here: this branch is reached only when the requested
                // direction has a chapter, because the two branches above handle the ends.
                int chapterIndex = readerApp.getTextView().myCurrentPage.getDangIndexInBook();
                if (next) {
                    chapterIndex++;
                } else {
                    chapterIndex--;
                }
                readerApp.getTextView().gotoPage(chapterIndex, 0);
                loadNxtChapterFinishTTS();
                // While speech is active, jump position and progress are not saved.
                // loadNxtChapterFinishTTS only restarts speech.
                if (!readerApp.isInSpeechState()) {
                    saveJumpPosition();
                    handler.sendEmptyMessage(MSG_SAVE_RESUME_BOOK_PROGRESS);
                    handler.sendEmptyMessage(MSG_UPDATE_JUMP_BTN);
                    handler.sendEmptyMessage(MSG_SAVE_JUMP_POSITION);
                }
            } else if (readerApp.Model.Book instanceof MZBook) {
                final MZBookReader reader = ((MZBook) readerApp.Model.Book).getReader();
                final FBView view = readerApp.getTextView();
                // Skips the request while the view is still handling an earlier chapter change, so
                // two switches never overlap on the executor. A missing or shut-down executor also
                // drops the request.
                if (view == null || view.isProcessChapterEvent() || executor == null || executor.isShutdown())
                    return;
                // A caller-supplied runnable replaces the default chapter switch entirely: it runs
                // on the executor, and the processChapterEvent flag, jump position and progress
                // messages are left to it.
                if (r != null) {
                    executor.execute(r);
                    return;
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Set on the executor thread and cleared at the end of run() on both the
                        // found and not-found paths, which is what the isProcessChapterEvent()
                        // check above relies on.
                        view.setProcessChapterEvent(true);
                        view.resetPageWhenChangeChapter();
                        final BookContentManager.Chapter chapter;
                        if (next) {
                            if (reader.hasNextChapter())
                                chapter = reader.getNextChapter();
                            else
                                chapter = null;
                        } else {
                            if (reader.hasPreviousChapter())
                                chapter = reader.getPreviousChapter();
                            else
                                chapter = null;
                        }
                        ZLViewWidget viewWidget = readerApp.getViewWidget();
                        if (chapter != null) {
                            if (saveJumpPosition) {
                                // In the BUY state the jump position is recorded by chapter id and
                                // name only, not by a text position on the page.
                                if (view.getViewState() == FBViewState.BUY) {
                                    ReadJumpPosition readJumpPosition = new ReadJumpPosition(ReadJumpPosition.PositionType.Chapter);
                                    readJumpPosition.setChapterId(readerApp.getCurrentMZChapterId());
                                    readJumpPosition.setChapterName(getCurrentChapterName());
                                    readerApp.addJumpPosition(readJumpPosition);
                                } else {
                                    saveJumpPosition();
                                }
                                handler.sendEmptyMessage(MSG_SAVE_JUMP_POSITION);
                            }
                            if (viewWidget != null) {
                                viewWidget.reset();
                            }
                            if (isBookReadable()) {
                                reader.gotoChapter(next, chapter);
                                handler.sendEmptyMessage(MSG_SAVE_RESUME_BOOK_PROGRESS);
                                // getNextChapter and getPreviousChapter are queried after
                                // gotoChapter, so they are asked of the reader in its new
                                // position. The around-chapter download and ChapterLoader prefetch
                                // both hang off that result and are skipped when it is null.
                                if (mBookDetail != null && isBookReadable()) {
                                    BookContentManager.Chapter newChapter;
                                    if (next) {
                                        newChapter = reader.getNextChapter();
                                    } else {
                                        newChapter = reader.getPreviousChapter();
                                    }
                                    if (newChapter != null) {
                                        List<BookContentManager.Chapter> aroundList = reader.getAroundChapterContent(newChapter, 2);
                                        if (mBookDetail != null && isBookReadable()) {
                                            chineseDownloadManager.downloadBook(mBookDetail.id, aroundList, 0, mBookDetail.cp_id, false);
                                        }
                                        ChapterLoader.Instance().loadChapter(newChapter.getId());
                                    }
                                }
                            } else {
                                // 下架
                                reader.showOffShelfView();
                            }
                        } else {
                            view.setViewState(FBViewState.NORMAL);
                            if(viewWidget != null){
                                viewWidget.repaint();
                            }
                            if (next && readerApp.hasNextChapter()
                                    && readerApp.isInSpeechState()) {
                                // This block runs on the executor thread, so leaving TTS mode is
                                // posted through the handler instead of being called here.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitTtsMode(true);
                                    }
                                });
                            }
                        }
                        view.setProcessChapterEvent(false);
                    }
                });
            } else if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocal) {
                if (next) {
                    if (readerApp.hasNextChapter()) {
                        if (saveJumpPosition) {
                            saveJumpPosition();
                        }
                        readerApp.gotoNextTOCElement();
                        loadNxtChapterFinishTTS();
                    }
                } else {
                    // hasPrevChapter() is already true here, because the !hasPrevChapter case is
                    // taken by the branch above. The same holds for hasNextChapter() in the
                    // next-chapter checks of both local branches.
                    if (readerApp.hasPrevChapter()) {
                        if (saveJumpPosition) {
                            saveJumpPosition();
                        }
                    }
                    readerApp.gotoPreviousTOCElement();
                }
                // Types 2 and 3 switch on the calling thread, so buttons, progress and jump button
                // are refreshed right after the move. The MZBook path instead reports through
                // handler messages.
                updateChapterButtons();
                updateReadingProgress();
                updateJumpButton();
            } else if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalTxt) {
                if (next) {
                    if (readerApp.hasNextChapter()) {
                        if (saveJumpPosition) {
                            saveJumpPosition();
                        }
                    }
                    readerApp.gotoNextTxtChapter();
                    loadNxtChapterFinishTTS();
                } else {
                    if (readerApp.hasPrevChapter()) {
                        if (saveJumpPosition) {
                            saveJumpPosition();
                        }
                    }
                    readerApp.gotoPreviousTxtChapter();
                }
                updateChapterButtons();
                updateReadingProgress();
                updateJumpButton();
            }
        }
    }

    public void loadNxtChapterFinishTTS() {
        if (readerApp.isInSpeechState()) {
            // Removing the pending callback first means repeated chapter loads within 500 ms leave
            // a single TTS restart, 500 ms after the last load.
            handler.removeCallbacks(ttsStartRunnable);
            handler.postDelayed(ttsStartRunnable, 500);
        }
    }

    /**
     * Enabled buttons are drawn at alpha 0.6 and disabled ones at 0.2.
     */
    private void updateChapterButtons() {
        if (readerApp.hasNextChapter()) {
            nextChapterButton.setEnabled(true);
            nextChapterButton.setAlpha(0.6f);
        } else {
            nextChapterButton.setEnabled(false);
            nextChapterButton.setAlpha(0.2f);
        }

        if (readerApp.hasPrevChapter()) {
            prevChapterButton.setEnabled(true);
            prevChapterButton.setAlpha(0.6f);
        } else {
            prevChapterButton.setEnabled(false);
            prevChapterButton.setAlpha(0.2f);
        }
    }

    public String getCurrentChapterName() {
        return mStartBookIntent.getChapterName();
    }
    private static final int REQUEST_CODE_SHOW_SETTING_DIALOG = 999;

    private boolean enabled = true;

    private int stateValue;

    private int savedIndex = -1;

    // 图书是否已经加入到书架
    public boolean isCurrentBookAddToBookShelf() {
        if (mStartBookIntent != null) {
            BookshelfRecord record;
            switch (mStartBookIntent.getBookType()) {
                case StartBookIntent.BookTypeChineseAll:
                    record = BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(),
                            authorityManager.getUid());
                    break;
                case StartBookIntent.BookTypeDangEPub:
                    if (TextUtils.isEmpty(mStartBookIntent.mCPBookId)) {
                        record = BookshelfRecord.loadLocalOnShelfBookByPath(mStartBookIntent.getPath());
                    } else {
                        record = BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(),
                                authorityManager.getUid());
                    }
                    break;
                default:
                    record = BookshelfRecord.loadLocalOnShelfBookByPath(mStartBookIntent.getPath());
                    break;
            }

            return record != null;
        }
        return true;
    }

    /**
     * Builds the note dialog. ispage notes on the whole current page, isGeshi on currentParagraph,
     * and otherwise on the current selection. startX and endX reach the Dang paragraph text and
     * addHighlightOrNote.
     */
    public void showEditNoteDialog(final boolean ispage, final boolean isGeshi,  final int startX, final int endX) {
        final FBView fbView = readerApp.getTextView();
        if (fbView == null) {
            return;
        }
        final Dialog dialog = new Dialog(this);
        // The default visibility is public (0) for MZ books or online epub, and private (1) for
        // everything else.
        if(isMzBook() || readerApp.BookTextView.isReadOnlineEpub()) {
            lastState = 0;
        } else {
            lastState = 1;
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.editnote_dialog);
        final EditText edittext = (EditText) dialog.findViewById(R.id.edit_note_edit_text);
        final ImageButton ok = (ImageButton) dialog.findViewById(R.id.save_note_button);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialogInterface, int id, KeyEvent keyEvent) {
                // Back is always consumed. Non-empty text asks before discarding, and otherwise
                // the selection is cleared and the dialog closed.
                if (id == KeyEvent.KEYCODE_BACK) {
                    if (ActivityManager.isUserAMonkey()) {
                        fbView.clearSelection();
                        dialogInterface.dismiss();
                    }
                    if (edittext.getEditableText().length() > 0) {
                        EBookUtils.showDoubleButtonAlertDialog((Activity) context, new Runnable() {
                            @Override
                            public void run() {
                                fbView.clearSelection();
                                dialogInterface.dismiss();
                            }
                        }, null, getResources().getString(R.string.sure_to_exit_edit_note), null,
                                R.string.give_up, R.string.cancel, currentColorProfile(), false);
                    } else {
                        fbView.clearSelection();
                        dialogInterface.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel_edit_note_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as empty here, so cancel closes without asking to
                // discard.
                if (edittext.getEditableText().toString().trim().length() > 0) {
                    EBookUtils.showDoubleButtonAlertDialog((Activity) context, new Runnable() {
                        @Override
                        public void run() {
                            fbView.clearSelection();
                            dialog.dismiss();
                        }
                    }, null, getResources().getString(R.string.sure_to_exit_edit_note), null,
                            R.string.give_up, R.string.cancel, currentColorProfile(), false);
                } else {
                    fbView.clearSelection();
                    dialog.dismiss();
                }
            }
        });
        TextView OriginalContent = (TextView) dialog.findViewById(R.id.edit_note_original_text);
        final ImageButton privateButton = (ImageButton) dialog.findViewById(R.id.edit_note_private_button);
        final TextView privateInfo = (TextView) dialog.findViewById(R.id.edit_note_private_tips);

        // Only MZ books and online Dang epubs can switch a note between public and private. For
        // other books the button is disabled and a local-book tip is shown.
        if(isMzBook() || (isReadingDangEpubBook() && readerApp.BookTextView.isReadOnlineEpub())) {
            privateButton.setEnabled(true);
            privateInfo.setText(R.string.set_public_note);
            privateButton.setImageResource(R.drawable.set_public_note);
            privateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lastState == 0) {
                        privateInfo.setText(R.string.set_private_note);
                        privateButton.setImageResource(R.drawable.set_private_note);
                        lastState = 1;
                    } else {
                        privateInfo.setText(R.string.set_public_note);
                        privateButton.setImageResource(R.drawable.set_public_note);
                        lastState = 0;
                    }
                }
            });
        }
        else {
            privateInfo.setText(R.string.set_local_book_note);
            privateButton.setImageResource(R.drawable.ic_lock_unable);
            privateButton.setEnabled(false);
        }
        final TextView countview = (TextView) dialog.findViewById(R.id.edit_note_text_count_view);

        if (ispage) {
            String allText;
            if (!isReadingDangEpubBook()) {
                // For non-Dang books the text runs from the start of the paragraph holding the
                // page's first word to the page end. If the paragraph has no left position, it
                // starts at a fixed position in that paragraph instead.
                ZLTextWordCursor selectedFist = fbView.myCurrentPage.StartCursor;
                ZLTextPosition leftP = fbView.getLeftPositionOfParagraph(selectedFist.getParagraphIndex());
                ZLTextPosition rightP = fbView.myCurrentPage.EndCursor;
                if (leftP != null) {
                    allText = fbView.getText(new ZLTextFixedPosition(selectedFist.getParagraphIndex(),
                            leftP.getElementIndex(), leftP.getCharIndex()), rightP);
                } else {
                    allText = fbView.getText(new ZLTextFixedPosition(selectedFist.getParagraphIndex(), 2, 0), rightP);
                }
            } else {
                // Dang epub pages are selected whole without showing it, then read back as the
                // current selection.
                readerApp.BookTextView.selectWholePageSliently();
                allText = readerApp.BookTextView.getCurSelectedText();
            }
            // A page with no text, or only whitespace, shows a one-button notice and returns
            // before the note dialog is shown.
            if (TextUtils.isEmpty(allText) || (!TextUtils.isEmpty(allText) && TextUtils.getTrimmedLength(allText) == 0)) {
                AlertDialog dialogOneButton;
                dialogOneButton = new AlertDialog.Builder(this).setMessage(R.string
                        .no_thought_on_this_page).setPositiveButton(R.string.ok, null).show();
                return;
            } else {
                // A single leading newline is dropped from the displayed original text.
                if (!TextUtils.isEmpty(allText) && allText.startsWith("\n")) {
                    OriginalContent.setText(allText.substring(1));
                } else {
                    OriginalContent.setText(allText);
                }
            }
        } else {
            if (isGeshi) {
                if (isReadingDangEpubBook()) {
                    OriginalContent.setText(fbView.getParagraphText(currentParagraph, startX, endX));
                } else {
                    // With no chosen paragraph (-1) the original-text view is left unset.
                    if(currentParagraph != -1) {
                        OriginalContent.setText(fbView.getParagraphText(currentParagraph, 0, 0));
                    }
                }
            } else {
                String txt = fbView.getCurSelectedText();
                OriginalContent.setText(txt);
            }
        }

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StatsUtils.clickPostilSaveFirst();
                String note = edittext.getEditableText().toString();
                note = note.trim();
                // A note that is empty after trimming saves nothing. The selection is still
                // cleared and the dialog closed. A saved note also puts the book on the shelf if
                // it is not there yet.
                if (note.isEmpty() || note.length() <= 0) {
                } else {
                    readerApp.addHighlightOrNote(note, lastState, ispage, isGeshi, currentParagraph, startX, endX);
                    if (!isBookOnShelf()) {
                        //只有在书架中没有这本书的时候，才添加到书架中
                        addToBookShelf();
                    }
                }
                fbView.clearSelection();
                dialog.dismiss();
            }

        });
        edittext.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

                // This sees the text before the edit. afterTextChanged runs later and sets the
                // final enabled state.
                if (s.length() > 0) {
                    ok.setEnabled(true);
                } else {
                    ok.setEnabled(false);
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable edt = edittext.getText();
                int len = edt.length();
                // Truncates to readerApp.mThoughtLength and moves the cursor to the end. setText
                // re-enters this watcher, but the second pass sees exactly the limit and stops, so
                // this does not recurse further.
                if (len > readerApp.mThoughtLength) {
                    String str = edt.toString();
                    str = str.substring(0, readerApp.mThoughtLength);
                    edittext.setText(str);
                    edt = edittext.getText();
                    int newLen = edt.length();
                    edittext.setSelection(newLen);
                }

            }

            public void afterTextChanged(Editable e) {
                if (e.toString().trim().length() > 0) {
                    ok.setEnabled(true);
                } else {
                    ok.setEnabled(false);
                }
                // The counter appears only when 100 or fewer characters remain. It is gray above
                // 10 remaining and highlighted at 10 or fewer. For example, 100 left shows "100"
                // in gray, 101 left hides the counter, and 7 left shows "7" highlighted.
                if ((readerApp.mThoughtLength - e.toString().length()) <= 100) {
                    countview.setText(String.valueOf(readerApp.mThoughtLength - e.toString().length()));
                    if ((readerApp.mThoughtLength - e.toString().length()) > 10) {
                        countview.setTextColor(getResources().getColor(R.color.text_color_black_40));
                    } else {
                        countview.setTextColor(getResources().getColor(R.color.book_note_text_count_high_light_color));
                    }
                    countview.setVisibility(View.VISIBLE);
                } else {
                    countview.setVisibility(View.INVISIBLE);
                }
            }

        });
        // A new edit text starts empty, so OK starts disabled.
        if (edittext.getEditableText().length() > 0) {
            ok.setEnabled(true);
        } else {
            ok.setEnabled(false);
        }

        // The dialog is full screen width and content height, with the keyboard shown when it
        // opens.
        dialog.getWindow().setLayout(getScreenWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The dialog is shown 300 ms later through the handler. The statistics below run right
        // away, before it appears. An empty page returns earlier, so nothing is recorded in that
        // case.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 300);

        //统计代码开始
        int thoughtType;
        // thoughtType is 1 for a page note and 0 for a selection or paragraph note.
        if (ispage) {
            thoughtType = 1;
        } else {
            thoughtType = 0;
        }
        if (authorityManager != null && mStartBookIntent != null && readerApp != null) {
            String chapterId;
            // The chapter id comes from the MZ chapter for type 1, the Dang file id (null if no
            // file) for Dang epubs, and the local chapter id otherwise. The last argument is
            // whether a CP book id is set.
            if (readerApp.getStartIntentBookType() == 1) {
                chapterId = String.valueOf(readerApp.getCurrentMZChapterId());
            } else {
                if (readerApp.BookTextView != null && readerApp.BookTextView.isReadingDangEpubBook()) {
                    DangEPubFile curFile = readerApp.BookTextView.getCurrentDangFile();
                    if (curFile == null) {
                        chapterId = null;
                    } else {
                        chapterId = curFile.fileId;
                    }
                } else {
                    chapterId = String.valueOf(readerApp.getCurrentLocalChapterId());
                }
            }

            StatsUtils.startWriteThought(authorityManager.getUid(), mStartBookIntent.getBookId(),
                    chapterId, thoughtType, !TextUtils.isEmpty(mStartBookIntent.mCPBookId));
        }
        //统计代码结束
    }

    /**
     * Requires mStartBookIntent to be set. Type 1 is checked by id and user, and all other types
     * by local path.
     */
    private boolean isBookOnShelf() {
        BookshelfRecord record;
        if(this.mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
            record = BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(), authorityManager.getUid());
        }
        else {
            record = BookshelfRecord.loadLocalBookByPath(mStartBookIntent.getPath());
        }
        return record != null;
    }

    /**
     * Local file types (2 to 5, and 6 without a CP book id) are added from their path. All other
     * types are saved by book id. actionHidden makes the add happen at most once per activity,
     * while the steps after it run on every call.
     */
    public void addToBookShelf() {
        if(readerApp == null || readerApp.mBookReadingManager == null) {
            return;
        }
        if (mStartBookIntent == null) {
            LogUtils.e("mStartBookIntent is null, break addToBookShelf");
            return;
        }
        int startBookType = mStartBookIntent.getBookType();
        if(startBookType == 2
                || startBookType == 3
                || startBookType == 4
                || startBookType == 5
                || (startBookType == 6 && TextUtils.isEmpty(mStartBookIntent.mCPBookId))) {
            // A missing path or a missing file adds nothing and leaves progress unsaved.
            if (TextUtils.isEmpty(mStartBookIntent.getPath())) {
                return;
            }

            File file = new File(mStartBookIntent.getPath());
            if(!file.exists()) {
                return;
            }
            // The format is the lowercased text after the last dot, for example "Tale.EPUB" gives
            // "epub". A name with no dot uses the whole name.
            String format = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
            BookFile bookFile = new BookFile(file.getName(), file.getPath(), format, file.length(), false);
            if (!actionHidden) {
                actionHidden = true;
                readerApp.mBookReadingManager.addLocalBookFromFileManager(this, bookFile,
                        readerApp.getModelBookId());
            }
            saveReadingProgress();

            fromExternalFile = false;

            return;
        }
        if (!actionHidden) {
            actionHidden = true;
            readerApp.mBookReadingManager.saveToBookshelf(mStartBookIntent.getBookId(), contextParam, false);
        }
        readerApp.mBookReadingManager.finishAddShelfTask(this);
    }

    /**
     * 网络不能用的时候
     */
    private void showNetworkUnavailableDialog() {
        EBookUtils.showDoubleButtonAlertDialog(this, new Runnable() {
            @Override
            public void run() {
                startSetting();
            }
        }, null, getString(R.string.network_not_available_tip), null,
                R.string.setup_network_connect, R.string.cancel, currentColorProfile(), false);
    }

    public void startSetting() {
        Intent wirelessSettingIntent = new Intent();
        // Opens the system Settings main screen by explicit component. The tapping-on-button flag
        // is then cleared so the page responds again.
        wirelessSettingIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings"));
        wirelessSettingIntent.setAction(Intent.ACTION_VIEW);
        this.startActivity(wirelessSettingIntent);
        if (readerApp != null) {
            FBView fbView = readerApp.getTextView();
            if (fbView != null) {
                fbView.setTappingOnButton(false);
            }
        }
    }

    /**
     * The result comes back under REQUEST_CODE_SHOW_SETTING_DIALOG. "reconfirm" carries
     * showDialog.
     */
    private void startBuyActivity(long bookId, boolean showDialog) {
        Intent intent = new Intent(this, BottomBuyDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("book_title", mStartBookIntent.getBookName());
        bundle.putLong("book_id", bookId);
        bundle.putBoolean("reconfirm", showDialog);
        intent.putExtra("data_bundle", bundle);
        startActivityForResult(intent, REQUEST_CODE_SHOW_SETTING_DIALOG);
    }

    /**
     * Records a cancelled single-chapter order, but only for MZ books not sold as a whole (payType
     * other than 1) and only when a chapter is being bought.
     */
    public void cancelBuyAction() {
        if (readerApp.Model != null && readerApp.Model.Book instanceof MZBook) {
            ServerApi.BookDetail.Value bookDetail = readerApp.getBookDetail();
            if (bookDetail != null && bookDetail.payType != 1) {
                BookContentManager.Chapter buyingChapter = ((MZBook) readerApp.Model.Book).getReader().getBuyingChapter();
                if (buyingChapter != null) {
                    StatsUtils.purchaseOrderCreateAndCancel(
                            EBookStatus.getPayTypeFromPurchaseType(PurchaseType.SINGLE_CHAPTER),
                            mStartBookIntent.getBookId(), buyingChapter.getPrice(), buyingChapter.getId(),
                            getChapterPrice(buyingChapter), false, 1, bookCoinCount > 0);
                }
            }
        }
    }

    /**
     * processBuyEvent blocks reentry while a buy is being handled. Each early exit below resets it
     * and clears the tapping-on-button flag.
     */
    public void showBuyDialog(final boolean reconfirm) {
        final FBView fbView = readerApp.getTextView();
        if (fbView == null) return;
        if (isProcessBuyEvent()) {
            fbView.setTappingOnButton(false);
            return;
        }
        setProcessBuyEvent(true);
        dismissMenu();
        // A book with status 0 that the user has not paid for is treated as withdrawn, and nothing
        // is bought.
        if (mBookDetail != null && mBookDetail.status == 0 && !readerApp.mBookReadingManager.isBookPaid(mBookDetail.id)) {
            onBookWithdrawn();
            setProcessBuyEvent(false);
            return;
        }
        if (isNetworkAvailable()) {
            if (!buyInProgress) {
                requestAutheticatedAction(new Runnable() {
                    @Override
                    public void run() {
                        buyInProgress = true;
                        final ServerApi.BookDetail.Value bookDetail =
                                readerApp.mBookReadingManager.getBookDetail(mStartBookIntent.getBookId());
                        if (bookDetail != null) {
                            // payType 1 buys the whole book through the buy activity. payType 0
                            // buys the chapter the reader is stuck on.
                            if (bookDetail.payType == 1) {
                                final OrderRecordRepository instance =
                                        OrderRecordRepository.getInstance();
                                instance.loadRecord(bookDetail.id, authorityManager.getUid(),
                                        new BookOrderSource.GetRecordCallback() {
                                    @Override
                                    public void onRecordLoaded(BookOrderRecord record) {
                                        // An existing record that is already purchased opens
                                        // nothing.
                                        if (!record.isPurchased()) {
                                            startBuyActivity(record.bookId, reconfirm);
                                        }
                                    }

                                    @Override
                                    public void onDataNotAvailable() {
                                        // With no stored record the buy activity is always opened.
                                        // A free book also gets a purchased record with an empty
                                        // chapter list stored.
                                        startBuyActivity(bookDetail.id, reconfirm);
                                        if(readerApp.mBookReadingManager.isBookFree(bookDetail.id)) {
                                            final BookOrderRecord record = new BookOrderRecord(
                                                    bookDetail.id, authorityManager.getUid(),
                                                    true, new ArrayList());
                                            instance.saveRecord(record);
                                        }
                                    }
                                });
                            } else if (bookDetail.payType == 0 && readerApp.Model != null
                                    && readerApp.Model.Book != null) {
                            final Book book = readerApp.Model.Book;
                            if (book != null && book instanceof MZBook) {
                                BookContentManager.Chapter buyingChapter = ((MZBook) book).getReader().getBuyingChapter();
                                if (buyingChapter != null) {
                                    currentChapter = buyingChapter;
                                    purchaseManager.buy(PurchaseParams.buySingleChapter(bookDetail.id, buyingChapter.getId(), purchaseListener, ReadingActivity.this, false, buyingChapter.getPrice(), getChapterPrice(buyingChapter), contextParam));
                                    // The loading indicator appears only if the purchase takes
                                    // longer than 500 ms.
                                    handler.postDelayed(showLoadingTask, 500);
                                }
                            }
                        }
                    } else {
                        // No book detail means a load failure is shown and the buy flag released.
                        showLoadFailure();
                        setProcessBuyEvent(false);
                    }
                    fbView.setTappingOnButton(false);
                }
            });
        } else {
            // A buy is already running, so this request is dropped.
            setProcessBuyEvent(false);
            fbView.setTappingOnButton(false);
        }
    } else {
        fbView.setTappingOnButton(false);
        showNetworkUnavailableDialog();
        setProcessBuyEvent(false);
    }

}
    private Sensor sensor;
    private boolean firstLoad = true;

    public void showAddToBookShelfDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.add_to_bookshelf);
        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    addToBookShelf();
                    runCancelAction();
                    dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                runCancelAction();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // These calls come after show(), because the dialog's window content, message view and
        // buttons exist only once the dialog has been created.
        alertDialog.getWindow().setBackgroundDrawable(
                getResources().getDrawable(currentColorProfile().
                        mDialogBackground));
        TextView tv = (TextView) alertDialog.findViewById(android.R.id.message);
        tv.setTextColor(getResources().getColor(currentColorProfile().mPrimaryTextColorWithAlpha));

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                getResources().getColor(currentColorProfile().mHighLightColor));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                getResources().getColor(currentColorProfile().mHighLightColor));

        // Cancelling, for example by touching outside, only dismisses the dialog and does not run
        // the cancel action. The cancel action runs only from the buttons and the back key
        // handler.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // Reset on every show so that each new dialog again ignores its own first key event.
        pageCounter = 0;
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // the first key event is ignored
                pageCounter++;
                // The first key event is skipped, so only a later key reaches the check below.
                // Only the first back press, not an auto-repeat, dismisses the dialog and runs the
                // cancel action. Returning false lets the dialog's default key handling run as
                // well.
                if (pageCounter > 1) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                        dialog.dismiss();
                        runCancelAction();
                    }
                }
                return false;
            }
        });
    }


    private void saveContinueReading(){
        // Continue-reading info is saved only on devices with the force-touch feature.
        if (getPackageManager().hasSystemFeature("android.hardware.touchscreen.forcetouch")) {
            if (mStartBookIntent != null) {
                EBookUtils.ContinueReadingInfo lastRead = EBookUtils.getContinueReading(this);
                // For book type 1 the record is written when there is none yet, or when the last
                // one was local, or when it was for another book. It is written only if the book
                // is on this user's shelf.
                if(mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll){
                    if(lastRead == null || (lastRead.isLocal || lastRead.bookdId != mStartBookIntent.getBookId())){
                        if(BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(), authorityManager.getUid()) != null) {
                            EBookUtils.ContinueReadingInfo newLastRead = new EBookUtils.ContinueReadingInfo(mStartBookIntent.getBookId(),
                                    mStartBookIntent.getBookName(), false);
                            EBookUtils.saveContinueReading(getApplicationContext(), newLastRead);
                        }
                    }
                } else {
                    // For other types the record is rewritten when there is none yet, or when the
                    // last one was not local, or when it was for another book. Books opened from
                    // an external file are never recorded.
                    if(lastRead == null || (!lastRead.isLocal || lastRead.bookdId != mStartBookIntent.getBookId())) {
                        if(!fromExternalFile) {
                            // Only a type 6 book with a non-empty mCPBookId counts as not local.
                            // For example, type 6 with mCPBookId "x" gives isLocal = false, while
                            // type 6 with an empty id gives true.
                            boolean isLocal = !(mStartBookIntent.getBookType() == StartBookIntent.BookTypeDangEPub
                                    && !TextUtils.isEmpty(mStartBookIntent.mCPBookId));
                            EBookUtils.ContinueReadingInfo newLastRead = new EBookUtils.ContinueReadingInfo(mStartBookIntent.getBookId(),
                                    mStartBookIntent.getBookName(), isLocal);
                            EBookUtils.saveContinueReading(getApplicationContext(), newLastRead);
                        }
                    }
                }
            }
        }
    }

    public void onColorProfileChange(ColorProfile colorProfile,boolean notify) {
        if (ttsPluginDownloader!=null){
            ttsPluginDownloader.setColorProfile(colorProfile);
        }
        // The snapshot of the old theme must be taken here, before any view below is re-themed.
        // Otherwise the fade would show the new colours over themselves.
        if (notify)
            animateThemeChange();
        // Every theme except NIGHT uses dark status bar icons.
        switch(colorProfile.getThemeType()) {
            case RETRO:
                StatusbarColorUtils.setStatusBarDarkIcon(this, true);
                break;
            case EYE_PROTECTION:
                StatusbarColorUtils.setStatusBarDarkIcon(this, true);
                break;
            case NIGHT:
                StatusbarColorUtils.setStatusBarDarkIcon(this, false);
                break;
            default:
                StatusbarColorUtils.setStatusBarDarkIcon(this, true);
                break;
        }
        Drawable dialogBackground = getResources().getDrawable(colorProfile.mPopUpDialogBackgroundDrawable);
        Drawable bottomMenuBackground = getResources().getDrawable(colorProfile.mPopBottomBackGroundColor);
        Drawable topMenuBackground = getResources().getDrawable(colorProfile.mPopTopBackGroundColor);
        Drawable moreMenuBackground = getResources().getDrawable(colorProfile.mPopMoreDialogBackgroundDrawable);
        refreshThemeViews();

        updateBrightnessSeekBar();
        bottomBar.setBackground(bottomMenuBackground);
        bottomBackground.setBackground(bottomMenuBackground);
        topToolbar.setBackground(topMenuBackground);
        topBar.setBackground(dialogBackground);
        ttsSettingPopup.setBackground(dialogBackground);
        dialogPanel.setBackground(dialogBackground);
        moreMenuView.setBackground(moreMenuBackground);
        applyColorProfileToViews(colorProfile);
        androidWidget.setVSAPPaintColor(colorProfile.RegularTextOption.getValue().getIntValue(), colorProfile.mSelectionDividerLineAlpha.getValue(),colorProfile.mSelectionTextAlpha.getValue());
    }

    // Fades out a snapshot of the old theme over the newly themed window.
    private void animateThemeChange() {

        if(alphaAnimator != null && alphaAnimator.isRunning())
            alphaAnimator.cancel();

        getWindow().getDecorView().setDrawingCacheEnabled(true);
        final Bitmap b = getWindow().getDecorView().getDrawingCache();
        final ImageView iv = new ImageView(this);
        iv.setImageBitmap(b);
        rootLayout.addView(iv);
        // The overlay starts fully opaque over the re-themed window and fades to transparent over
        // 800 ms. The animating flag is true for that whole time.
        alphaAnimator = ObjectAnimator.ofFloat(iv, "alpha", 1f, 0f);
        alphaAnimator.setDuration(800);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
                rootLayout.removeView(iv);
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
                ReadingActivity.this.getWindow().getDecorView().setDrawingCacheEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                rootLayout.removeView(iv);
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
                ReadingActivity.this.getWindow().getDecorView().setDrawingCacheEnabled(false);
            }
        });
        alphaAnimator.start();
    }

    private void applyColorProfileToViews(ColorProfile colorProfile){
        progressButton.setTextColor(getResources().
                getColor(colorProfile.mPrimaryTextColorWithAlpha));
        bookmarkMenuButton.setTextColor(getResources().
                getColor(colorProfile.mPrimaryTextColorWithAlpha));
        bookDetailMenuButton.setTextColor(getResources().
                getColor(colorProfile.mPrimaryTextColorWithAlpha));
        jumpButton.setTextColor(getResources().
                getColor(colorProfile.mPrimaryTextColorWithAlpha));
        bookNoteMenuButton.setTextColor(getResources().
                getColor(colorProfile.mPrimaryTextColorWithAlpha));

        if(colorProfile.getThemeType() == ColorProfile.ThemeType.NIGHT){
            autoBrightnessSwitch.setStyleWhite();
        } else {
            autoBrightnessSwitch.setStyleDefault();
        }
        ZLColor zLColor = colorProfile.HighlightingOption.getValue();
        Drawable bgDrawableOn = getResources().getDrawable(R.drawable.mz_switch_anim_track_point_color_seagreen);
        autoBrightnessSwitch.setThumbDrawable(bgDrawableOn);
        autoBrightnessSwitch.setThumbOnColor(Color.rgb(zLColor.Red,zLColor.Green,zLColor.Blue));

        downloadButton.setImageResource(colorProfile.mDownloadButtonDrawable);
        downloadButton.setAlpha(colorProfile.mIconAlpha);

        categoryMenuButton.setImageResource(colorProfile.mCategoryMenuDrawable);
        categoryMenuButton.setAlpha(colorProfile.mIconAlpha);

        moreMenuButton.setImageResource(colorProfile.mMoreMenuDrawable);
        moreMenuButton.setAlpha(colorProfile.mIconAlpha);

        ttsMenuButton.setImageResource(colorProfile.mTtsMenuDrawable);
        ttsMenuButton.setAlpha(colorProfile.mIconAlpha);

        progressMenuButton.setImageResource(colorProfile.mProgressMenuDrawable);
        progressMenuButton.setAlpha(colorProfile.mIconAlpha);

        displayMenuButton.setImageResource(colorProfile.mDisplayMenuDrawable);
        displayMenuButton.setAlpha(colorProfile.mIconAlpha);

        noteButton.setImageResource(colorProfile.mReflowMenuDrawable);
        noteButton.setAlpha(colorProfile.mIconAlpha);

        chapterNameView.setTextColor(getResources().getColor(colorProfile.mMenuTextColor));
        chapterNameView.setAlpha(colorProfile.mPrimaryAlpha);

        pageNumberView.setTextColor(getResources().getColor(colorProfile.mMenuTextColor));
        pageNumberView.setAlpha(colorProfile.mSecondaryAlpha);

        brightnessTitleView.setTextColor(getResources().getColor(colorProfile.mMenuTextColor));
        brightnessTitleView.setAlpha(colorProfile.mPrimaryAlpha);

        backButton.setImageResource(colorProfile.mBackButtonDrawable);
        // In the night theme the back icon is tinted white (-1 is 0xFFFFFFFF) at a fixed 0.8
        // alpha. Other themes tint it opaque black (-16777216 is 0xFF000000) and take the alpha
        // from the profile.
        if(isNightTheme()) {
            backButton.setAlpha(0.8f);
            backButton.setColorFilter(-1);
        }else {
            backButton.setAlpha(colorProfile.mIconAlpha);
            backButton.setColorFilter(-16777216);
        }

        prevChapterButton.setTextColor(getResources().getColor(colorProfile.mMenuTextColor));
        nextChapterButton.setTextColor(getResources().getColor(colorProfile.mMenuTextColor));

        jumpText.setTextColor(getResources().getColor(colorProfile.mMenuTextColor));
        coverImage.setImageResource(colorProfile.mRevokeJumpDrawable);

        addToBookshelfButton.setImageResource(colorProfile.mAddToBookShellMenuDrawable);

        fontIcon.setImageResource(colorProfile.mFontIncreaseButtonDrawable);
        fontDecreaseIcon.setImageResource(colorProfile.mFontDecreaseButtonDrawable);
        fontIcon.setAlpha(colorProfile.mIconAlpha);
        fontDecreaseIcon.setAlpha(colorProfile.mIconAlpha);

        chapterTitleText.setTextColor(getResources().getColor(colorProfile.mPrimaryTextColor));

        brightnessIcon.setImageResource(colorProfile.mBrightnessIconSmallDrawable);
        brightnessIconBig.setImageResource(colorProfile.mBrightnessIconLargeDrawable);
        brightnessIcon.setAlpha(colorProfile.mIconAlpha);
        brightnessIconBig.setAlpha(colorProfile.mIconAlpha);

        fontFamilySystemButton.setBackgroundResource(colorProfile.mFontFamilyBackground);
        fontFamilyFzssButton.setBackgroundResource(colorProfile.mFontFamilyBackground);
        fontFamilySystemButton.setTextColor(getResources().
                getColor(colorProfile.mPrimaryTextColorWithAlpha));
        fontFamilyFzssButton.setTextColor(getResources().
                getColor(colorProfile.mPrimaryTextColorWithAlpha));

        fontSizeSlider.setThumb(getResources().getDrawable(colorProfile.mFontSliderThumbDrawable));
        fontSizeSlider.setBackdropStrokeColor(getResources().getColor(colorProfile.mFontSliderBackgroundColor));
        fontSizeSlider.setBackdropFillColor(getResources().getColor(colorProfile.mFontSliderBackgroundColor));

        brightnessDividerView.setBackgroundColor(getResources().getColor(colorProfile.mContentDividerColor));
        bookMarkMenuDivider.setBackgroundColor(getResources().getColor(colorProfile.mContentDividerColor));
        divider3.setBackgroundColor(getResources().getColor(colorProfile.mContentDividerColor));
        bookNoteMenuDivider.setBackgroundColor(getResources().getColor(colorProfile.mContentDividerColor));
        bookDetailMenuDivider.setBackgroundColor(getResources().getColor(colorProfile.mContentDividerColor));

        ttsSettingPopup.setColorProfile(colorProfile);

        if(colorProfile.getThemeType() == ColorProfile.ThemeType.NIGHT) {
            ttsMenuButton.setColorFilter(Color.rgb(255,255,255));
            mTtsBtnClose.setColorFilter(Color.rgb(99,98,103));
            mTtsBtnPaly.setColorFilter(Color.rgb(99,98,103));
            mTtsBtnSetting.setColorFilter(Color.rgb(99,98,103));
            chapterPageText.setTextColor(Color.rgb(99,98,103));
        }else {
            int ttsIconColor = Color.rgb(0,0,0);
            ttsMenuButton.setColorFilter(ttsIconColor);
            mTtsBtnClose.setColorFilter(ttsIconColor);
            mTtsBtnPaly.setColorFilter(ttsIconColor);
            mTtsBtnSetting.setColorFilter(ttsIconColor);
            mTtsBtnPaly.setAlpha(colorProfile.mIconAlpha);
            mTtsBtnSetting.setAlpha(colorProfile.mIconAlpha);
            mTtsBtnClose.setAlpha(colorProfile.mIconAlpha);
            chapterPageText.setTextColor(getResources().getColor(R.color.text_color_black_30));
        }
    }

    public void showPagingProgress() {
        // Does nothing if the paging panel is already open. If a different menu is open, this call
        // only closes that menu, so a second call is needed to open the paging panel.
        if (popupMenuType != PopupMenuType.MENU_PAGING) {
        if (popupMenuType != null) {
            dismissMenu();
            return;
        }
        popupMenuType = PopupMenuType.MENU_PAGING;
        // The download button appears only for MZBook books, and only while no dialog is showing.
        if (readerApp.Model.Book instanceof MZBook) {
            if (dialogShowing) {
                downloadButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
            }
        } else {
            downloadButton.setVisibility(View.GONE);
        }
        brightnessPanelView.startAnimation(pagingAnimation);
        brightnessPanelView.setVisibility(View.VISIBLE);
    }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        // Also drops a loading dialog that is still scheduled, so it cannot appear after loading
        // has finished.
        handler.removeCallbacks(showLoadingTask);
    }

    public void requestAutheticatedAction(Runnable action) { // check user authentication
        // A logged-in user with no network is sent to the account center instead. In that case the
        // action is dropped and never runs later.
        if (authorityManager.isLogin() && mNetworkType == NetworkManager.NetworkType.NONE) {
            EBookUtils.startAccountCenterActivity(this);
            return;
        }
        // When already authenticated, the action runs immediately on the caller's thread.
        if (authorityManager.isFlymeAuthenticated()) {
            action.run();
            return;
        }
        // Only one action is kept. A second request made before authentication ends replaces the
        // first.
        pendingAction = action;
        authenticate();
    }

    public void authenticate() {
        startAuthentication();
    }

    private void startAuthentication() {
        authenticator.getAuthToken(false, new MzAuthListener() {

            @Override
            public void onHandleIntent(Intent intent) {
                startActivityForResult(intent, BaseActivity.REQUEST_CODE_FLYME);
            }

            @Override
            public void onError(String error) {
                // On error the waiting action is discarded, so a later authentication will not run
                // it.
                pendingAction = null;
                Toast.makeText(ReadingActivity.this, getString(R.string.authentication_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final String token) {
                new AsyncTask<Void, Void, Void>() {

                    private LoadingDialog dialog;

                    @Override
                    protected void onPreExecute() {
                        dialog = LoadingDialog.show(ReadingActivity.this, getString(R.string.authenticating),
                                null, true, new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Cancelling the task means onPostExecute is skipped, so
                                        // the waiting action does not run from this attempt.
                                        cancel(true);
                                    }
                                });
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // If the service is not bound, no authentication happens here. The check
                        // in onPostExecute then decides whether the action runs.
                        if (bookService != null) {
                            try {
                                bookService.authenticate(token);
                            } catch (RemoteException e) {
                                // A remote failure is only logged. onPostExecute still runs and
                                // rechecks the authentication state.
                                Log.d(TAG, "authenticate error: " + e);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The action runs only if authentication actually took effect. It is
                        // cleared either way, so it can run at most once.
                        if (pendingAction != null && authorityManager.isFlymeAuthenticated()) {
                            pendingAction.run();
                        }
                        pendingAction = null;
                    }
                }.execute();
            }
        });
    }

    public boolean isPlayingAnim() {
        return animating;
    }

    public int getScreenWidth() {
        FBView textView = readerApp.getTextView();
        // Returns 0 while no text view exists yet, for example before a book is loaded.
        return textView != null ? textView.getContextWidth() : 0;
    }

    public int getScreenHeight() {
        FBView textView = readerApp.getTextView();
        return textView != null ? textView.getContextHeight() : 0;
    }

    public void reGetBookInfo() {
        // Only book types 1 and 6 are reopened.
        if (mStartBookIntent != null && (mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll || mStartBookIntent.getBookType() == StartBookIntent.BookTypeDangEPub)) {
            getBookCollection().bindToService(this, new Runnable() {
                @Override
                public void run() {
                    // The book is reopened on a separate thread once the collection service is
                    // bound. If the text view is still missing afterwards, this is only logged.
                    new Thread() {
                        @Override
                        public void run() {
                            openBookFromIntent(getIntent(), false);
                            if (readerApp.getTextView() != null) {
                                readerApp.getTextView().setTappingOnButton(false);
                            } else {
                                LogUtils.e("readerApp.getTextView() is null.");
                            }
                        }
                    }.start();
                }
            });
        }
    }
    private View floatingView;
    private View panelView;

    public void shareBook() {
        String bookTitle = null;
        StringBuffer bookAuthor = new StringBuffer();
        if (mStartBookIntent != null) {
            // Type 2 takes authors and title from the opened book. For paths ending in "rtf" or
            // "RTF" only, the title comes from getBookName instead. Other spellings of the suffix,
            // such as "Rtf", use the parsed title.
            if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocal) {
                if (currentBook != null && currentBook.authors() != null) {
                    for (Author author : currentBook.authors()) {
                        if (author != null) {
                            if (bookAuthor.length() > 0) {
                                bookAuthor.append(",");
                            }
                            bookAuthor.append(author.DisplayName);
                        }
                    }
                }
                if (currentBook != null && currentBook.getTitle() != null) {
                    String path = mStartBookIntent.getPath();
                    if (path.endsWith("rtf") || path.endsWith("RTF")) {
                        bookTitle = getBookName();
                    } else {
                        bookTitle = currentBook.getTitle();
                    }
                }
            }
        }

        // The server details are used only when the book gave no author or title. getBookName is
        // the last fallback for the title.
        if (bookAuthor.length() == 0 && mBookDetail != null && mBookDetail.authors != null) {
            for (ServerApi.BookDetail.Author author : mBookDetail.authors) {
                if (bookAuthor.length() > 0) {
                    bookAuthor.append(",");
                }
                bookAuthor.append(author.name);
            }
        }
        if (bookTitle == null && mBookDetail != null && mBookDetail.name != null) {
            bookTitle = mBookDetail.name;
        }
        if (bookTitle == null) {
            bookTitle = getBookName();
        }
        if (bookTitle != null) {
            Intent bookIntent = new Intent(this, ShareActivity.class);
            bookIntent.putExtra("book_title", bookTitle);
            // An author list equal to "unknown", in any case, is left out of the share.
            if (bookAuthor.length() > 0 && !bookAuthor.toString().equalsIgnoreCase("unknown")) {
                bookIntent.putExtra("book_author", bookAuthor.toString());
            }
            isBookLoaded = true;
            bookIntent.putExtra("book_content", readerApp.getTextView().getCurSelectedText());
            startActivity(bookIntent);
        }
        // The selection is cleared even when no title was found and nothing was shared.
        readerApp.getTextView().clearSelection();
    }

    /**
     * At most one waiter task and one alert dialog exist at a time. Any earlier ones are cancelled
     * before the new task is built.
     */
    public void createAlertWaiter() {
        alertWaiting = true;
        if (alertTask != null) {
            alertTask.cancel(true);
            alertTask = null;
        }
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
        alertTask = new com.artifex.mupdfdemo.AsyncTask<Void, Void, MuPDFAlert>() {
            @Override
            protected MuPDFAlert doInBackground(Void... params) {
                return waitForAlert(params);
            }

            @Override
            protected void onPostExecute(MuPDFAlert result) {
                showAlert(result);
            }

            protected MuPDFAlert waitForAlert(Void... arg) {
                // If waiting was switched off before the task ran, this returns null and showAlert
                // does nothing.
                return (!alertWaiting ? null : muPdfCore.waitForAlert());
            }

            protected void showAlert(final MuPDFAlert result) {
                // Nothing is shown for an empty result, a closing activity or a cancelled task. In
                // those cases the alert gets no reply from here.
                if (result == null || isFinishing() || isCancelled())
                    return;
                // All three slots start as None, so a button that no group sets still replies
                // None.
                final ButtonPressed buttonPressed[] = new ButtonPressed[3];
                for (int i = 0; i < buttonPressed.length; i++) {
                    buttonPressed[i] = ButtonPressed.None;
                }
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is cleared first, so destroyAlertWaiter and createAlertWaiter
                        // do not cancel a dialog that has already closed.
                        alertDialog = null;
                        if (alertWaiting) {
                            int index = 0;
                            // This maps the dialog button constant to its slot in buttonPressed.
                            // Any other value of which keeps index 0.
                            switch (which) {
                                case AlertDialog.BUTTON1:
                                    index = 0;
                                    break;
                                case AlertDialog.BUTTON2:
                                    index = 1;
                                    break;
                                case AlertDialog.BUTTON3:
                                    index = 2;
                                    break;
                            }
                            result.buttonPressed = buttonPressed[index];
                            muPdfCore.replyToAlert(result);
                            // Each answered alert re-arms the waiter, so the core can raise the
                            // next alert.
                            createAlertWaiter();
                        }
                    }
                };
                alertDialog = alertBuilder.create();
                alertDialog.setTitle(result.title);
                alertDialog.setMessage(result.message);
                switch (result.iconType) {
                    default:
                        break;
                }
                // The missing breaks are deliberate fall-throughs. OkCancel sets Cancel on BUTTON2
                // and then takes the Ok branch for BUTTON1. YesNoCancel sets Cancel on BUTTON3 and
                // then takes the YesNo branch for BUTTON1 and BUTTON2.
                switch (result.buttonGroupType) {
                    case OkCancel:
                        alertDialog.setButton(AlertDialog.BUTTON2, ReadingActivity.this.getString(R.string.cancel), listener);
                        buttonPressed[1] = ButtonPressed.Cancel;
                    case Ok:
                        alertDialog.setButton(AlertDialog.BUTTON1, ReadingActivity.this.getString(R.string.okay), listener);
                        buttonPressed[0] = ButtonPressed.Ok;
                        break;
                    case YesNoCancel:
                        alertDialog.setButton(AlertDialog.BUTTON3, ReadingActivity.this.getString(R.string.cancel), listener);
                        buttonPressed[2] = ButtonPressed.Cancel;
                    case YesNo:
                        alertDialog.setButton(AlertDialog.BUTTON1, ReadingActivity.this.getString(R.string.yes), listener);
                        buttonPressed[0] = ButtonPressed.Yes;
                        alertDialog.setButton(AlertDialog.BUTTON2, ReadingActivity.this.getString(R.string.no), listener);
                        buttonPressed[1] = ButtonPressed.No;
                        break;
                }
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        alertDialog = null;
                        if (alertWaiting) {
                            result.buttonPressed = ButtonPressed.None;
                            muPdfCore.replyToAlert(result);
                            createAlertWaiter();
                        }
                    }

                });
                alertDialog.show();
            }

        };
        // The task runs only on a live executor. Otherwise it is kept in alertTask but never
        // started.
        if (executor != null && !executor.isShutdown()) {
            alertTask.executeOnExecutor(executor);
        }
    }

    /**
     * alertWaiting is cleared before the dialog is cancelled. The cancel listener then sends no
     * reply to the core and does not re-arm the waiter.
     */
    public void destroyAlertWaiter() {
        alertWaiting = false;
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
        if (alertTask != null) {
            alertTask.cancel(true);
            alertTask = null;
        }
    }

    /**
     * Any exception or OutOfMemoryError returns null. muPdfCore is only reassigned when
     * construction succeeds, and the outline data is cleared only in that case.
     */
    private MuPDFCore openDocument(String filepath) {
        try {
            muPdfCore = new MuPDFCore(this, filepath);
            OutlineActivityData.set(null);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        } catch (OutOfMemoryError e) {
            System.out.println(e);
            return null;
        }
        return muPdfCore;
    }

    public void requestPassword() {
        final Dialog passwordDialog = new Dialog(this);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passwordDialog.setContentView(R.layout.request_password_layout);
        // Cancelling the dialog, for example with Back, closes the activity just as the cancel
        // button does.
        passwordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                ReadingActivity.this.finish();
                dialog.dismiss();
            }
        });
        Button cancelReadPdf = (Button) passwordDialog.findViewById(R.id.cancel_read_pdf);
        cancelReadPdf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                passwordDialog.dismiss();
                ReadingActivity.this.finish();
            }
        });
        final EditText password = (EditText) passwordDialog.findViewById(R.id.request_password);
        Button okReadPdf = (Button) passwordDialog.findViewById(R.id.ok_to_read_pdf);
        okReadPdf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A wrong password opens a fresh dialog, and this one is dismissed. Only a correct
                // password builds the UI.
                if (muPdfCore.authenticatePassword(password.getText().toString())) {
                    createUI();
                } else {
                    requestPassword();
                }
                passwordDialog.dismiss();
            }
        });
        Window dialogWindow = passwordDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(params);
        passwordDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        passwordDialog.show();
    }

    /**
     * Type 5 marks reflow. The PDF view is replaced by the text widget with bookFrame on top.
     */
    public void createPdfReflowUI() {
        if (mStartBookIntent != null) {
            mStartBookIntent.setBookType(StartBookIntent.BookTypeLocalPdfReflow);
        }
        rootLayout.removeAllViews();
        rootLayout.addView(androidWidget);
        rootLayout.addView(bookFrame);
        setContentView(rootLayout);
        initPopupViews();
        onColorProfileChange(currentColorProfile(), false);
    }

    public void createUI() {
        // Without an open core there is nothing to display, so the UI is left unchanged.
        if (muPdfCore == null) {
            return;
        }
        pdfReaderView = new MuPDFReaderView(this) {
            @Override
            protected void onMoveToChild(int i) {
                // After onRetainNonConfigurationInstance clears the core, page changes no longer
                // update the indicator.
                if (muPdfCore == null) {
                    return;
                }
                // The indicator is 1-based: index 0 of 120 pages shows "1 / 120". currentPage uses
                // the same 1-based numbering.
                pageIndicator.setText(String.format("%d / %d", i + 1, muPdfCore.countPages()));
                pageCount = muPdfCore.countPages();
                currentPage = i + 1;
                super.onMoveToChild(i);

            }

            @Override
            protected void onTapMainDocArea() {
                if (!controlsVisible) {
                    showControls();
                } else {
                    fadeOutMenu();
                }
            }

            @Override
            protected void onDocMotion() {
                fadeOutMenu();
            }

            @Override
            protected void onTouchDown() {
                isFirstLaunch = true;
            }

            @Override
            protected void onTouchUp() {
                isFirstLaunch = false;
            }

            @Override
            protected void onHit(Hit item) {
                MuPDFView pageView = (MuPDFView) pdfReaderView.getDisplayedView();
                if (pageView != null)
                    pageView.deselectAnnotation();
            }
        };

        screenWidth = getScreenWidth();
        screenHeight = getScreenHeight();
        MuPDFPageAdapter adapter = new MuPDFPageAdapter(this, muPdfCore);
        adapter.setRenderCallback(renderStateCallback);
        pdfReaderView.setAdapter(adapter);
        SharedPreferences preferences = getSharedPreferences(
                "com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
        // A non-negative progress fraction takes precedence over the saved page. For example, 200
        // pages at 0.5 opens zero-based index 100. The result is truncated toward zero.
        if (mProgressBeforeReflowChange.floatValue() >= 0) {
            int pageCurrent = (int) (muPdfCore.countPages() * mProgressBeforeReflowChange.floatValue());
            pdfReaderView.setDisplayedViewIndex(pageCurrent);
        } else {
            // Without a progress fraction, the page saved under "page" + bookFormat is restored,
            // starting at 0 if none was saved.
            pdfReaderView.setDisplayedViewIndex(preferences.getInt("page" + bookFormat, 0));
        }


        // Views added later draw on top: first the document, then the overlay, then bookFrame.
        rootLayout.removeAllViews();
        rootLayout.addView(pdfReaderView);
        rootLayout.addView(overlayView);
        rootLayout.addView(bookFrame);
        setContentView(rootLayout);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The open core is handed over and the field is cleared, so this instance no longer refers
        // to it.
        MuPDFCore mycore = muPdfCore;
        muPdfCore = null;
        return mycore;
    }

    private void setReflowMode(boolean pdfReflow) {
        isAutoPurchased = pdfReflow;
        // Controls are hidden before the layout is swapped.
        hideControls();
        // isAutoPurchased serves as the reflow flag here. showControls also reads it to hide the
        // progress bar.
        if (isAutoPurchased) { // 开启流式模式
            createPdfReflowUI();
            // 存储页码，以便退出流式模式后跳转到流式前的页码
            SharedPreferences.Editor editor = getSharedPreferences(
                    "com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE).edit();
            // currentPage is 1-based, so page 12 is stored as index 11. This is the page shown
            // when reflow is switched off. If no page was ever shown, currentPage is 0 and -1 is
            // stored.
            editor.putInt("page" + bookFormat, currentPage - 1);
            editor.commit();
            mProgressBeforeReflowChange = new BigDecimal(0);//流式模式重置为0
            FBView fbView = readerApp.getTextView();
            if (fbView != null) {
                fbView.setViewState(FBViewState.RESETING);
                ZLViewWidget androidWidget = readerApp.getViewWidget();
                if (androidWidget != null) {
                    androidWidget.reset();
                    androidWidget.repaint();

                    // Only the newest conversion may finish. An earlier one is cancelled first.
                    if (loadTask != null) {
                        loadTask.cancel(true);
                    }
                    loadTask = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            return convertPagesToText(params);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            onTextReady(result);
                        }

                        protected String convertPagesToText(Void... arg) {
                            List<String> pageContent = new ArrayList<String>();
                            List<byte[]> pageReflowHtml = new ArrayList<byte[]>();
                            int pageNumber = 0;
                            File dir = new File(Abase.getContentPath());
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            File txtFile = new File(dir, bookFormat + mStartBookIntent.getBookId() + ".txt");
                            // The converted text is cached per format and book id. An existing
                            // file is reused without checking muPdfCore.
                            if (txtFile.exists()) {//txt已存在
                                return txtFile.getAbsolutePath();
                            } else if (muPdfCore != null) {//txt文件不存在
                                pageNumber = muPdfCore.countPages();
                                for (int i = 0; i < pageNumber; i++) {
                                    // Cancellation is checked once per page. A cancelled task
                                    // writes no file.
                                    if (isCancelled()) {
                                        return null;
                                    }
                                    byte[] text = muPdfCore.html(i);
                                    pageReflowHtml.add(text);
                                }
                            }
                            if (!pageReflowHtml.isEmpty()) {
                                for (byte[] textHtml : pageReflowHtml) {
                                    XmlPullParser parser = Xml.newPullParser();
                                    try {
                                        // The page bytes are decoded with the platform default
                                        // charset.
                                        parser.setInput(new StringReader(new String(textHtml)));
                                        int eventType = parser.getEventType();
                                        StringBuffer buffer = new StringBuffer();
                                        while (eventType != XmlPullParser.END_DOCUMENT) {
                                            switch (eventType) {
                                                case XmlPullParser.START_DOCUMENT://文档开始
                                                    break;
                                                // Each <p> starts a new paragraph buffer. Text
                                                // chunks are joined with spaces, and each paragraph
                                                // ends with a newline. Text outside any <p> is only
                                                // written if a later </p> closes it.
                                                case XmlPullParser.START_TAG://开始标签
                                                    if ("p".equals(parser.getName())) {
                                                        buffer = new StringBuffer();
                                                    }
                                                    break;
                                                case XmlPullParser.END_TAG://结束标签
                                                    if ("p".equals(parser.getName())) {
                                                        pageContent.add(buffer.toString() + "\n");
                                                    }
                                                    break;
                                                case XmlPullParser.TEXT://文本
                                                    String text = parser.getText();
                                                    buffer.append(text);
                                                    buffer.append(" ");
                                                    break;
                                            }
                                            eventType = parser.next();
                                        }
                                    } catch (XmlPullParserException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (!pageContent.isEmpty()) {
                                // This guard keeps the division below from dividing by zero when
                                // no page count was taken.
                                if (pageNumber == 0) {
                                    return null;
                                }
                                // Integer division makes this a per-page paragraph average. For
                                // example, 30 paragraphs over 10 pages gives 3 and is rejected,
                                // while 60 over 10 gives 6 and is converted. At least 6 paragraphs
                                // per page on average are needed.
                                int avarage = pageContent.size() / pageNumber;
                                if (avarage <= 5) {//如果平均每页不超过5个段落，则认为该pdf没有文字，不转码
                                    return null;
                                }
                                // A failed create or write is only logged. The file is still
                                // returned below if it exists, even if only partly written.
                                try {
                                    txtFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                FileOutputStream fos = null;
                                try {
                                    fos = new FileOutputStream(txtFile);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                if (fos != null) {
                                    for (String line : pageContent) {
                                        try {
                                            // Lines are encoded with the platform default charset.
                                            fos.write(line.getBytes());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (txtFile.exists()) {
                                return txtFile.getAbsolutePath();
                            }
                            return null;
                        }

                        protected void onTextReady(String result) {
                            // A task replaced by a newer one stops here, so it neither opens a
                            // file nor clears loadTask.
                            if (isCancelled()) {
                                return;
                            }
                            if (result != null) {
                                openTxtFile(result);
                            } else {
                                showReflowFailedNotice();
                            }
                            loadTask = null;
                        }
                    };
                    // The conversion starts only on a live executor.
                    if (executor != null && !executor.isShutdown())
                        loadTask.executeOnExecutor(executor);
                }
            }
        } else { // 关闭流式模式
            switchToTextMode();
        }
    }

    private void switchToTextMode() {
        // Progress is reset to 0. Type 4 reloads the document as a PDF.
        mProgressBeforeReflowChange = new BigDecimal(0);//退出流式模式重置为0
        applyAutoRotation();
        mStartBookIntent.setBookType(StartBookIntent.BookTypeLocalPdf);
        loadDocument();
    }

    private void showControls() {
        // Controls only show for types 4 and 5. Type 4 also needs the PDF view to exist, and
        // nothing happens if they are already visible.
        if (mStartBookIntent != null
                && (mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdf || mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdfReflow)
                && (mStartBookIntent.getBookType() != StartBookIntent.BookTypeLocalPdf || pdfReaderView != null) && !controlsVisible) {
            if (smartTouchEnabled) {
                forceHideSmartTouch(false);
            }
            controlsVisible = true;
            if (pdfReaderView != null) {
                updatePageNumber(pdfReaderView.getDisplayedViewIndex());
            }

            AlphaAnimation tabLoadAnimation = new AlphaAnimation(0f, 1.0f);
            tabLoadAnimation.setDuration(200);
            tabLoadAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    menuAnimator.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            menuAnimator.startAnimation(tabLoadAnimation);

            // In reflow only the menu fades in. Otherwise the bottom bar also fades in over 304
            // ms, and the page indicator is made visible when that fade ends.
            if (isAutoPurchased) {//流式模式隐藏进度条
                bottomBar2.setVisibility(View.INVISIBLE);
            } else {
                bottomBar2.setVisibility(View.VISIBLE);
                AlphaAnimation taskLoadAnimation = new AlphaAnimation(0f, 1.0f);
                taskLoadAnimation.setDuration(304);
                taskLoadAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bottomBar2.setVisibility(View.VISIBLE);
                        pageIndicator.setVisibility(View.VISIBLE);
                    }
                });
                bottomBar2.startAnimation(taskLoadAnimation);
            }
            if (actionHidden) {
                actionButton.setVisibility(View.INVISIBLE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hiding is immediate, without an animation.
     */
    private void hideControls() {
        if (controlsVisible) {
            if (smartTouchEnabled) {
                forceHideSmartTouch(true);
            }
            controlsVisible = false;
            menuAnimator.setVisibility(View.INVISIBLE);
            bottomBar2.setVisibility(View.INVISIBLE);
        }
    }
    private View secondaryMenuView;

    /**
     * Runs only while the controls are shown, so repeated calls don't restart the fade. Smart
     * touch is hidden first.
     */
    private void fadeOutMenu() {
        if (controlsVisible) {
            if (smartTouchEnabled) {
                forceHideSmartTouch(true);
            }

            controlsVisible = false;
            // An AlphaAnimation doesn't keep its end alpha here, so the view would snap back to
            // full opacity when it ends. onAnimationEnd sets the switcher INVISIBLE to keep it
            // hidden.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(200L);

            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuAnimator.setVisibility(View.INVISIBLE);
                }
            });
            menuAnimator.startAnimation(alphaAnimation);

            // The lower buttons fade over 304 ms, longer than the 200 ms menu fade. The page
            // indicator is hidden as soon as this fade starts, not at its end.
            AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation2.setDuration(304L);
            alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    pageIndicator.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            bottomBar2.startAnimation(alphaAnimation2);
        }
    }

    /**
     * pageNumber is 0-based, while the label and currentPage are 1-based. For example, index 0 of
     * a 12-page file shows "1 / 12" and stores currentPage = 1.
     */
    private void updatePageNumber(int pageNumber) {
        if (muPdfCore != null) {
            pageIndicator.setText(String.format("%d / %d", pageNumber + 1, muPdfCore.countPages()));
            pageCount = muPdfCore.countPages();
            currentPage = pageNumber + 1;
        }
    }


    /**
     * The overlay is inflated without a parent. The switcher, page label and add-to-shelf button
     * start hidden until the menu is shown.
     */
    private void inflatePdfMenu() {

        overlayView = getLayoutInflater().inflate(R.layout.pdf_menu_layout, null);
        pageIndicator = (TextView) overlayView.findViewById(R.id.pageNumber);
        menuToggleButton = (ImageButton) overlayView.findViewById(R.id.reflowButton);
        menuToggleButton.setAlpha(0.6f);

        menuAnimator = (ViewAnimator) overlayView.findViewById(R.id.switcher);
        bottomBar2 = (RelativeLayout) overlayView.findViewById(R.id.lowerButtons);
        actionButton = (ImageButton) overlayView.findViewById(R.id.pdfAddToBookShelfButton);

        menuAnimator.setVisibility(View.INVISIBLE);
        pageIndicator.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
    }

    public void OnPdfBackClick(View v) {
        runCancelAction();
    }

    public void OnPdfAddToBookShelfButtonClick(View v) {
        addToBookShelf();
        StatsUtils.clickAddBookshelf();
        fadeOutMenu();
        CompleteToast.makeText(getApplicationContext(), getString(R.string.added_to_bookshelf), Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a start intent nothing is saved, so no "start_intent" entry is written.
        if (mStartBookIntent != null) {
            // Type 4 keeps only the displayed PDF page index, in shared preferences under "page"
            // plus the format string. The bundle gets no entry on this path.
            if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdf) {
                if (bookFormat != null && pdfReaderView != null) {
                    SharedPreferences.Editor editor = getSharedPreferences(
                            "com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE).edit();
                    editor.putInt("page" + bookFormat, pdfReaderView.getDisplayedViewIndex());
                    editor.commit();
                }
            } else if (mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
                // Type 1 stores a rebuilt intent that resumes at the current chapter instead of
                // the beginning. Each early return stores the original start intent unchanged.
                final FBView fbView = readerApp.getTextView();
                if (fbView == null) {
                    return;
                }
                if (mBookDetail == null) {
                    outState.putParcelable("start_intent", startIntent);
                    return;
                }

                if (readerApp.Model == null) {
                    outState.putParcelable("start_intent", startIntent);
                    return;
                }

                Book fbook = readerApp.Model.Book;
                if (fbook == null || !(fbook instanceof MZBook)) {
                    outState.putParcelable("start_intent", startIntent);
                    return;
                }
                MZBook book = (MZBook) fbook;
                if (book == null) {
                    outState.putParcelable("start_intent", startIntent);
                    return;
                }
                StartBookIntent result = new StartBookIntent();
                result.setBookId(mStartBookIntent.getBookId());
                result.setReadFromBegin(false);
                result.setCheckFirstRead(false);
                result.setBookType(StartBookIntent.BookTypeChineseAll);
                result.setEntryName(mStartBookIntent.getEntryName());
                // In the BUY state the chapter being bought is saved instead of the reading
                // chapter. A null buying chapter leaves chapter id and name unset on the result.
                if (fbView.getViewState() == FBViewState.BUY) {
                    BookContentManager.Chapter buyingChapter = book.getReader().getBuyingChapter();
                    if (buyingChapter != null) {
                        result.setChapterId(buyingChapter.getId());
                        result.setChapterName(buyingChapter.getName());
                    } else {
                        outState.putParcelable("start_intent", startIntent);
                    }
                } else {
                    result.setChapterId(book.getReader().getReadingChapterId());
                    result.setChapterName(book.getReader().getReadingChapterName());
                    // Reaching the END state records "end" plus the book id in "end_book_list". It
                    // is committed synchronously before the state is saved.
                    if (fbView.getViewState() == FBViewState.END) {
                        SharedPreferences.Editor editor = getSharedPreferences("end_book_list", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("end" + mStartBookIntent.getBookId(), true);
                        editor.commit();
                    }
                }

                startIntent.putExtra("open_book_intent", result);
                // The saved intent is set to clear activities above the target and to carry the
                // VIEW action when it is relaunched.
                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent.setAction("android.fbreader.action.VIEW");

                outState.putParcelable("start_intent", startIntent);
            } else {
                outState.putParcelable("start_intent", startIntent);
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Width and height are swapped only when both are known (positive). This assumes each
        // configuration change is a rotation between portrait and landscape.
        if (pdfReaderView != null) {
            if (screenHeight > 0 && screenWidth > 0) {
                int temp = screenHeight;
                screenHeight = screenWidth;
                screenWidth = temp;
            }

            pdfReaderView.applyToChildren(new ReaderView.ViewMapper() {
                @Override
                public void applyToView(View view) {
                    ((MuPDFView) view).resetSize(new Point(screenWidth, screenHeight));
                }
            });
            // currentPage is 1-based, so 1 is subtracted to get the view index.
            pdfReaderView.setDisplayedViewIndex(currentPage - 1);
        }

        if (handler != null) {
            // Settling is posted 300 ms later so that it runs after the resized children have laid
            // out.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pdfReaderView != null) {
                        pdfReaderView.postSettle(currentPage - 1);
                    }
                }
            }, 300L);
        }
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Holds the activity weakly so a pending task doesn't keep a finished activity alive. If the
     * activity or any needed field is gone, it does nothing.
     */
    static class CancelTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<ReadingActivity> activityRef;

        public CancelTask(ReadingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ReadingActivity activity = activityRef.get();
            if (activity == null || activity.readerApp == null || activity.readerApp.Model == null
                    || activity.mStartBookIntent == null || activity.authorityManager == null) {
                return null;
            }
            // Deletes every bookmark of the open book and its latest reading record for the
            // current uid. This runs on the background thread, off the UI.
            List<Bookmark> list = activity.readerApp.Model.getAllBookmarks();

            if (list != null && !list.isEmpty()) {
                for (Bookmark b : list) {
                    activity.readerApp.Collection.deleteBookmark(b);
                }
            }

            ReadingRecord oldRecord = ReadingRecord.loadLatest(activity.mStartBookIntent.getBookId(), activity.authorityManager.getUid());
            if (oldRecord != null) {
                oldRecord.delete();
            }
            return null;
        }
    }

    public boolean isCurrentBookFullPurchased() {
        // Without a start intent this is false and purchaseManager is never queried.
        return mStartBookIntent != null ? purchaseManager.isBookFullPurchased(mStartBookIntent.getBookId()) : false;
    }

    public long getLeftCurrency() {
        // Returns -1 when purchaseManager isn't injected, so callers can tell it apart from a real
        // balance of 0.
        return purchaseManager != null ? purchaseManager.getLeftCurrency() : -1;
    }

    public boolean isCurrentBookDownloading() {
        // Only state 1 counts as downloading. The initial value -1 and every other state return
        // false.
        return downloadState == 1;
    }

    public long getUid() {
        return authorityManager.getUidLong();
    }

    public boolean isFlymeAuthenticated() {
        return authorityManager != null ? authorityManager.isFlymeAuthenticated() : false;
    }

    public void doLogin() {
        // The view widget is reset only after the authenticated action runs, so the page redraws
        // with the logged-in state.
        requestAutheticatedAction(new Runnable() {
            @Override
            public void run() {
                readerApp.resetViewWidget();
            }
        });
    }

    @OnClick(R.id.tts_btn_paly)
    void onTtsPlayClick() {
        // The button icon is set to the opposite action: pause while playing, play while paused.
        if (ttsClientHelper.isPlaying()) {
            makeTTSPause();
        } else {
            makeTTSResume();
        }
    }

    public void makeTTSPause() {
        mTtsBtnPaly.setImageResource(R.drawable.tts_ic_play);
        ttsClientHelper.pause();
    }

    public void makeTTSResume() {
        mTtsBtnPaly.setImageResource(R.drawable.tts_ic_pause);
        ttsClientHelper.play();
    }

    @OnClick(R.id.tts_btn_exit)
    void onTtsExitClick() {
        // The exit runs on the handler 150 ms after the click, not inside the click callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitTtsMode(true);
            }
        }, 150L);
    }

    @MainThread
    private void enterTtsMode() {
        // Speech mode is set before listening starts and before the page animation switches to
        // fast. exitTtsMode undoes these steps.
        readerApp.setIsInSpeechMode(true);
        mSpeechListener.startListening();
        ScrollingPreferences.Instance().AnimationOption.setValue(ZLView.Animation.fast);
        mTtsBtnPaly.setImageResource(R.drawable.tts_ic_pause);
        clearBookNotes();
        readerApp.BookTextView.clearTssHightlight();
        bottomBackground.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        hideMenus();
        topToolbar.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
        backButton.setVisibility(View.INVISIBLE);
        chapterPageText.setVisibility(View.VISIBLE);
        chapterTitleText.setVisibility(View.INVISIBLE);
        // For type 5 the bottom background is added to the root layout here. exitTtsMode removes
        // it again for the same type, so the add and remove must stay paired.
        if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdfReflow) {
            rootLayout.addView(bottomBackground, bottomBarParams);
            if (noteButton != null) {
                noteButton.setVisibility(View.INVISIBLE);
            }
        }
        addToBookshelfButton.setVisibility(View.INVISIBLE);

    }

    @MainThread
    public void exitTtsMode(boolean enableAnim) {
        readerApp.setIsInSpeechMode(false);
        // The player is stopped only when enableAnim is true. Otherwise playback is left to the
        // caller.
        if (enableAnim) {
            ttsClientHelper.stop();
        }
        // Pending start runnables and message 19 are removed, so nothing posted before the exit
        // restarts playback afterwards.
        handler.removeCallbacks(ttsStartRunnable);
        mSpeechListener.stopListening();
        handler.removeMessages(19);
        readerApp.BookTextView.stopCustomPaging();
        applyFlipAnimation();
        SpeechDataRepository.getInstance().release();
        BookContentSource.getInstance().onExitTtsMode();
        bottomBackground.setVisibility(View.INVISIBLE);
        chapterPageText.setVisibility(View.GONE);
        chapterTitleText.setVisibility(View.VISIBLE);
        bottomBackground.animate().cancel();
        readerApp.BookTextView.clearTssHightlight();
        ttsSettingPopup.cancelStopTimer();
        ttsSettingPopup.hidePopup();
        readerApp.refreshReadingUI();
        initBookNoteCount();
        readerApp.setBookmarkHighLight(readerApp.BookTextView);
        readerApp.BookTextView.hideBookMark(false);
        topToolbar.setVisibility(View.INVISIBLE);
        inTtsMode = false;

        // A stop duration of -1 is written on every exit.
        getSharedPreferences("tts_sp", Context.MODE_APPEND)
            .edit().putInt("tts_stop_duration", -1).apply();

        if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdfReflow) {
            rootLayout.removeView(bottomBackground);
            if (noteButton != null) {
                noteButton.setVisibility(View.VISIBLE);
            }
        }

    }

    @OnClick(R.id.tts_btn_setting)
    void onTtsSettingClick() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ttsSettingPopup.isShowing()) {
                    ttsSettingPopup.hidePopup();
                } else {
                    // Opening the popup hides the bottom background. hideTtsSettingPanel shows it
                    // again; hiding through this toggle does not.
                    bottomBackground.setVisibility(View.INVISIBLE);
                    ttsSettingPopup.showPopup();
                }
            }
        }, 150L);
    }

    public boolean isTtsSettingShowing() {
        return ttsSettingPopup.isShowing();
    }

    public void hideTtsSettingPanel() {
        ttsSettingPopup.hidePopup();
        bottomBackground.setVisibility(View.VISIBLE);
    }

    private final void resetTtsState() {
        bookCoinCount = 0;
        bookCoinBonus = 0;
        autoBuyEnabled = false;
    }

    private final int getChapterPrice(BookContentManager.Chapter chapter) {
        int chapterPrice = -1;
        if (chapter != null && mBookDetail != null) {
            if (mBookDetail.specialOffer > 0 && mBookDetail.specialOffer < 1) {
                float off = mBookDetail.specialOffer / 100.0f;
                chapterPrice = (int) (chapter.getPrice() / off);
            } else {
                chapterPrice = chapter.getPrice();
            }
        }
        return chapterPrice;
    }

    class HighLightCallback implements ActionMode.Callback {
        public HighLightCallback() {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = new MenuInflater(ReadingActivity.this);
            inflater.inflate(R.menu.menu_selection, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.highlight:
                    // Highlighting needs an authenticated user. readerApp is checked again because
                    // the runnable may run after login, later than the click.
                    requestAutheticatedAction(new Runnable() {
                        @Override
                        public void run() {
                            if (readerApp == null) {
                                return;
                            }
                            readerApp.addHighlightOrNote("", 1, false, false, currentParagraph, 0, 0);
                            // Highlighting a book that isn't on the shelf also adds it to the
                            // shelf.
                            if (!isBookOnShelf()) {
                                addToBookShelf();
                            }
                        }
                    });
                    break;
                case R.id.note:
                    StatsUtils.clickAddPostil();
                    writeBookThought(false, false);
                    break;
                case R.id.share_picture:
                    StatsUtils.clickShareFirst();
                    shareBook();
                    break;
                case android.R.id.copy:
                    StatsUtils.clickCopy();
                    readerApp.runAction("selectionCopyToClipboard");
                    break;
                default:
                    break;
            }
            // Every item, including unknown ids, is reported as handled.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    class ThoughtCallBack implements ActionMode.Callback {
        public ThoughtCallBack() {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = new MenuInflater(ReadingActivity.this);
            inflater.inflate(R.menu.menu_thought, menu);
            return true;

        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.note:
                    StatsUtils.clickAddPostil();
                    writeBookThought(false, false);
                    break;
                case R.id.share_picture:
                    StatsUtils.clickShareFirst();
                    shareBook();
                    break;
                case android.R.id.copy:
                    StatsUtils.clickCopy();
                    readerApp.runAction("selectionCopyToClipboard");
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    class DeleteCallBack implements ActionMode.Callback {
        BookThoughtData thought;

        public DeleteCallBack(BookThoughtData thought) {
            this.thought = thought;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = new MenuInflater(ReadingActivity.this);
            inflater.inflate(R.menu.menu_deletehighlight, menu);
            return true;

        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            FBView textView;
            switch (item.getItemId()) {
                case R.id.note:
                    StatsUtils.clickAddPostil();
                    writeBookThought(false, false);
                    break;
                case R.id.delete:
                    // The note is deleted before the note manager is told. Highlights and the note
                    // count are then rebuilt from the remaining notes before the selection is
                    // cleared and the page repainted.
                    textView = readerApp.getTextView();
                    thought.delete();
                    bookNoteManager.onNoteDeleted(thought);
                    readerApp.setBookmarkHighLight(readerApp.BookTextView);
                    initBookNoteCount();
                    textView.clearSelection();
                    ZLViewWidget widget = readerApp.getViewWidget();
                    // The view widget can be null, in which case the repaint is skipped.
                    if (widget != null) {
                        widget.repaint();
                    }
                    break;
                case R.id.share_picture:
                    StatsUtils.clickShareFirst();
                    shareBook();
                    break;
                case android.R.id.copy:
                    StatsUtils.clickCopy();
                    readerApp.runAction("selectionCopyToClipboard");
                    break;
                default:
                    break;
            }
            return true;

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }
    private static final int MSG_SHOW_PAGE_INDEX = 0x7;
    private static final int MSG_CHECK_BOOK_PROGRESS = 0x8;
    private static final int MSG_CHAP_BOOK_CHANGE = 0x9;
    private static final int MSG_DOWNLOAD_STATE_CHANGE = 0x4;
    private static final int MSG_DISMISS_MENU = 0x3;
    private static final int MSG_SHOW_OPEN_FAILED_DIALOG = 0x05;
    private static final int MSG_SHOW_DOWNLOAD_START_DIALOG = 0x14;
    private static final int MSG_SHOW_BOOK_PASSWORD = 0x0c;
    private static final int MSG_TAP_AUTO_TURN_PAGE_BUTTON = 0xd;
    private static final int MSG_HIDE_AUTO_BUY = 0xe;
    private static final int MSG_TAP_AUTO_BUY_BUTTON = 0x0f;
    private static final int MSG_REFRESH_AUTO_TURN_BUTTON = 0x10;
    private static final int MSG_UPDATE_VIEW_THEME_TYPE = 0x11;
    private static final int MSG_REFRESH_JUMP_BUTTON = 0x12;
    private static final int MSG_UPDATE_READING_PROGRESS = 0x13;
    private static final int MSG_UPDATE_VIEW_STATE = 0x15;
    private static final int MSG_UPDATE_PERCENTAGE = 0x16;
    private static final int MSG_HIDE_PERCENTAGE = 0x17;
    private static final int MSG_INIT_UI_AFTER_BOOK_LOADED = 0x0b;
    private int lastPosition = -1;
    private ImageButton imageButton;
    private ViewAnimator viewAnimator;

    private boolean animationEnabled = true;


    /**
     * Static with a weak reference so queued messages do not hold the activity.
     */
    static class SafeHandler extends Handler {
        WeakReference<ReadingActivity> activityRef;
        SafeHandler(ReadingActivity activity) {
            activityRef = new WeakReference<ReadingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReadingActivity activity = activityRef.get();
            // The handler only holds the activity weakly, so messages still queued after the
            // activity is collected or destroyed are dropped here. The cases below can then use
            // the activity without checking it again.
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            switch (msg.what) {
                case MSG_INIT_UI_AFTER_BOOK_LOADED:
                    if (activity.mStartBookIntent != null) {
                        // Only type 4 gets createUI and follows the system auto-rotate setting.
                        // Every other type is locked to portrait, and only type 5 also builds the
                        // reflow UI.
                        if (activity.mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdf) {
                            activity.createUI();
                            int selfRotation = 0;
                            ContentResolver resolver = activity.getContentResolver();
                            // If the setting is missing, selfRotation stays 0 and the screen falls
                            // back to portrait.
                            try {
                                selfRotation = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION);
                            } catch (Settings.SettingNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (selfRotation == 1) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            } else {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        } else {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            if (activity.mStartBookIntent.getBookType() == StartBookIntent.BookTypeLocalPdfReflow) {
                                activity.createPdfReflowUI();
                            }
                        }
                    }
                    break;

                case MSG_SHOW_PAGE_INDEX:
                    activity.updatePageIndex();
                    break;

                case MSG_CHECK_BOOK_PROGRESS:
                    // The reminder runs only when report info exists and the progress check has
                    // not yet been done.
                    if (activity.getReportBookInfo() != null
                            && !activity.isCheckedReadingProgress()) {
                        activity.readerApp.remindReadingProgress();
                    }
                    break;
                case MSG_CHAP_BOOK_CHANGE:
                    activity.updateChapterButtons();
                    activity.updateReadingProgress();
                    break;
                case MSG_UPDATE_READING_PROGRESS:
                    activity.updateReadingProgress2();
                    break;
                case MSG_UPDATE_VIEW_STATE:
                    FBViewState viewState = (FBViewState)msg.obj;
                    // LOADING and RESETING both show the loading fragment. It is created only
                    // while none exists, so repeated loading states never stack fragments; any
                    // other state removes it.
                    if (viewState == FBViewState.LOADING || viewState == FBViewState.RESETING) {
                        if (activity.mBookLoadingFragment == null && activity.mStartBookIntent != null) {
                            Resources res = activity.getResources();
                            ColorProfile colorProfile = activity.currentColorProfile();
                            int progressColor = res.getColor(R.color.text_color_black_30);
                            if (colorProfile.getThemeType() == ColorProfile.ThemeType.NIGHT) {
                                progressColor = res.getColor(R.color.text_color_white_30);
                            }
                            activity.mBookLoadingFragment = BookLoadingFragment.newInstance(
                                    res.getString(R.string.book_loading_title),
                                    "0%",
                                    progressColor,
                                    isLoadableBook(activity.mStartBookIntent.getPath(), activity.mStartBookIntent.getBookType(),
                                            !activity.isReadingOnlineBook()),
                                    activity.currentThemeType());
                            FragmentManager fm = activity.getFragmentManager();

                            // commitAllowingStateLoss keeps a commit made after state was saved
                            // from throwing. executePendingTransactions applies the add before
                            // this message returns, so later percentage messages find the fragment
                            // attached.
                            fm.beginTransaction()
                                    .add(R.id.book_loading_container, activity.mBookLoadingFragment)
                                    .commitAllowingStateLoss();
                            fm.executePendingTransactions();
                        }
                    } else if (activity.mBookLoadingFragment != null) {
                        final FragmentManager fragmentManager = activity.getFragmentManager();
                        fragmentManager.beginTransaction()
                                .remove(activity.mBookLoadingFragment)
                                .commitAllowingStateLoss();
                        fragmentManager.executePendingTransactions();
                        // The field is cleared after removal so the next LOADING state builds a
                        // fresh fragment.
                        activity.mBookLoadingFragment.stopLoading();
                        activity.mBookLoadingFragment = null;
                    }
                    if (viewState == FBViewState.END) {
                        activity.dismissMenu();
                    }
                    break;
                case MSG_UPDATE_PERCENTAGE:
                    // arg1 is shown as a whole percent, e.g. 42 becomes "42%". It is ignored when
                    // no loading fragment is shown.
                    int percentage = msg.arg1;
                    if (activity.mBookLoadingFragment != null) {
                        activity.mBookLoadingFragment.setLoadingProgress(percentage + "%");
                    }
                    break;
                case MSG_HIDE_PERCENTAGE:
                    if (activity.mBookLoadingFragment != null) {
                        activity.mBookLoadingFragment.hideLoadingPercentage();
                    }
                    break;
                case MSG_DISMISS_MENU:
                    activity.dismissMenu();

                    // Closing the menu also resets the paging progress bar to 0.
                    activity.pagingProgressBar.setProgress(0);
                    break;
                case MSG_DOWNLOAD_STATE_CHANGE:
                    // 1: 正在下载，2: 等待下载，3: 下载失败，其余: 下载结束
                    switch (activity.downloadState) {
                        case 1:
                            if (activity.popupMenuType == PopupMenuType.MENU_MAIN) {
                                // downloadProgress is a fraction that is scaled and truncated,
                                // e.g. 0.375 shows as 37%. The text is only updated while the main
                                // menu is the open popup.
                                String updateInfo = String.format(activity.getString(R.string.downloading), (int) (activity.downloadProgress * 100));
                                activity.chapterTitleText.setText(updateInfo + "%");
                            }
                            // A view waiting for download switches to LOADING once the download is
                            // reported as running.
                            if (activity.readerApp != null && activity.readerApp.getTextView() != null
                                    && activity.readerApp.getTextView().getViewState() == FBViewState.NEEDDOWNLOAD) {
                                activity.readerApp.getTextView().setViewState(FBViewState.LOADING);
                            }
                            break;
                        case 2:
                            break;
                        default:
                            // State 3 and every value other than 1 and 2 end the download here, so
                            // the button is hidden in all of them.
                            activity.downloadButton.setVisibility(View.INVISIBLE);
                            if (activity.popupMenuType == PopupMenuType.MENU_MAIN) {
                                activity.downloadFinished = false;
                                int resCode;
                                if (activity.downloadState == 3) {
                                    // A failure at progress exactly 0 means nothing was fetched.
                                    // Any other progress reports that only some chapters failed.
                                    resCode = activity.downloadProgress == 0 ? R.string.download_failed : R.string.download_failed_some_chapter;
                                } else {
                                    resCode = R.string.download_finish;
                                }
                                activity.chapterTitleText.setText(resCode);
                            } else {
                                // With the main menu closed, the result is only recorded in
                                // downloadFinished. It is cleared again whenever the message is
                                // shown directly.
                                activity.downloadFinished = true;
                            }
                            break;
                    }
                    break;
                case MSG_SHOW_OPEN_FAILED_DIALOG:
                    activity.showOpenFailedDialog();
                    break;
                case MSG_SHOW_BOOK_PASSWORD:
                    activity.requestPassword();
                    break;
                case MSG_TAP_AUTO_TURN_PAGE_BUTTON:
                case MSG_HIDE_AUTO_BUY:
                    LogUtils.w("错误的消息：MESSAGE_AUTO_DEDUCT");
                    activity.readerApp.getTextView().setTappingOnButton(false);
                    break;
                case MSG_TAP_AUTO_BUY_BUTTON:
                    // Drops any queued auto-turn button refresh before the auto-buy toggle runs.
                    activity.handler.removeMessages(MSG_REFRESH_AUTO_TURN_BUTTON);
                    activity.toggleAutoBuy();
                    // If the book is already on the auto-buy list or the button is on, both are
                    // cleared. Otherwise only the button state is switched on.
                    if (activity.readerApp.isAutoBuyBook() || activity.readerApp.getAutoBuyButtonState()) {
                        activity.readerApp.removeFromAutoBuyList();
                        activity.readerApp.setAutoBuyButtonState(false);
                    } else {
                        activity.readerApp.setAutoBuyButtonState(true);
                    }
                    // The view widget is reset and repainted so the new button state is drawn,
                    // then the tapping flag is released.
                    activity.readerApp.getViewWidget().reset();
                    activity.readerApp.getViewWidget().repaint();
                    activity.readerApp.getTextView().setTappingOnButton(false);
                    break;
                case MSG_REFRESH_AUTO_TURN_BUTTON:
                    activity.refreshActionButton();
                    break;
                case MSG_UPDATE_VIEW_THEME_TYPE:
                    activity.onColorProfileChange(ColorProfile.getColorProfile(
                            activity.currentThemeType().toString()), false);
                    break;
                case MSG_REFRESH_JUMP_BUTTON:
                    activity.updateJumpButton();
                    break;
                case MSG_SHOW_DOWNLOAD_START_DIALOG:
                    CompleteToast.makeText(activity.getApplicationContext(), activity.getString(R.string.download_started),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        /**
         * Returns false for a null or empty path, and always false for types 4 and 5.
         */
        private boolean isLoadableBook(String path, int type, boolean isOnline) {
            if (!TextUtils.isEmpty(path)) {
                // The extension check applies only when the third argument is true; the caller
                // passes !isReadingOnlineBook(). The extension is taken after the last dot, so
                // "a/b.MOBI" gives "MOBI" and matches ignoring case. A path with no dot is
                // compared whole.
                if (isOnline) {
                    String extension = path.substring(path.lastIndexOf(".") + 1);
                    if (extension.equalsIgnoreCase("fb2") || extension.equalsIgnoreCase("prc") ||
                            extension.equalsIgnoreCase("rtf") || extension.equalsIgnoreCase("mobi")) {
                        return false;
                    }
                }
                return type != 4 && type != 5;
            }
            return false;
        }

    }

    class GetRecommendBookAction implements Runnable{
        private int coverReadyCount =0;
        private ServerApi.RecommendBook.Value recommendBook;

        public GetRecommendBookAction() {}

        @Override
        public void run() {
            HttpResult<ServerApi.RecommendBook.Value> recommendBookResult =
                    new HttpRequestHelper<HttpResult<ServerApi.RecommendBook.Value>>(ServerApi.RecommendBook.METHOD, true) {
                @Override
                public String getUrl() {
                    return ServerApi.RecommendBook.getUrl();
                }

                @Override
                public void getParams(RequestParams params) {
                    // book_id and author_id are sent only for type 1 with a loaded detail, and
                    // only the first author is used. Other types record the last-page stat with
                    // 0L. Type 1 without detail sends no ids and records no stat.
                    if (mStartBookIntent != null && mStartBookIntent.getBookType() == StartBookIntent.BookTypeChineseAll) {
                        if (mBookDetail != null) {
                            StatsUtils.openBookLastPage(mBookDetail.id);
                            params.put("book_id", mBookDetail.id);
                            if (mBookDetail.authors != null && mBookDetail.authors.size() >= 1) {
                                params.put("author_id", mBookDetail.authors.get(0).id);
                            }
                        }
                    } else {
                        StatsUtils.openBookLastPage(0L);
                    }
                }

                @Override
                public AsyncHttpClient getAsyncHttpClient() {
                    return httpClientManager.getUserSyncClient();
                }
            }.doRequest();

            // When the request yields no result or no value, the action field is cleared and
            // nothing else happens.
            if (recommendBookResult != null && recommendBookResult.value != null) {
                recommendBook = recommendBookResult.value;
                List<ServerApi.Book> books = recommendBook.books;
                if (books != null) {
                    for (ServerApi.Book book : books) {
                        File folder = new File(Abase.getRecommendCoverPath());
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        // A cached cover is named by the MD5 of its image URL plus ".jpg". When
                        // that file exists, the book points at it and is counted as ready at once,
                        // without downloading.
                        String coverFileName = MD5Util.MD5Encode(book.image);
                        File cover = new File(folder, coverFileName + ".jpg");
                        if (cover.exists()) {
                            book.image = cover.getAbsolutePath();
                            coverListener.onCoverReady(true);
                            continue;
                        }

                        BookShelfManager.downloadBookCover(downloadManager, authorityManager.getUid(), book.id, book.image,
                                coverListener);
                    }
                }
            } else {
                recommendBookAction = null;
            }
        }

        /**
         * The view is updated only after exactly one callback has arrived per book. With an empty
         * book list no callback fires, so the view is not updated from here.
         */
        private BookShelfManager.CoverDownloadFinishListener coverListener = new BookShelfManager.CoverDownloadFinishListener() {
            @Override
            public void onCoverReady(boolean success) {
                // Every callback is counted, whether it succeeded or not, and even before
                // recommendBook is set.
                coverReadyCount++;
                if(recommendBook == null || recommendBook.books == null){
                    return;
                }
                if(coverReadyCount == recommendBook.books.size()){

                    // Once all callbacks are in, every image is replaced by the path that
                    // EBookUtils gives for the book id, including books whose download failed.
                    for (ServerApi.Book book : recommendBook.books){
                        book.image = EBookUtils.getCoverFilePath(book.id);
                    }

                    readerApp.BookTextView.updateRecommendView(recommendBook);
                    // Cleared only after the view has been given the recommendations.
                    recommendBookAction = null;
                }
            }
        };
    }

    // Steps of the reading screen that its parts call.

    /** The screen is set up: the reading time counts from now, and the jump-back button shows its state. */
    private void afterCreate() {
        lastSaveTime = System.currentTimeMillis();
        updateJumpButton();
    }

    /** The book is open: the server's reading position may now be offered. */
    private void afterBookOpened() {
        setBookOpen(true);
        remindReadingProgress();
    }

    /** The whole book was downloaded: a chapter that waited for it is read now. */
    private void handleBookReady() {
        FBViewState state = readerApp.getTextView().getViewState();
        if (isMzBook() && (state == FBViewState.DOWNLOADFAIL || state == FBViewState.NEEDDOWNLOAD
                || state == FBViewState.LOADING)) {
            readerApp.downloadAgain();
        }
        refreshUISafely();
    }

    /** The book was taken off the shelf and isn't paid for: the off-shelf page is shown. */
    private void onBookWithdrawn() {
        readerApp.setBookOffShelf(true);
        readerApp.getTextView().setViewState(FBViewState.OFFSHELF);
        readerApp.resetViewWidget();
    }

    /** After signing in: the balance and the notes of the user. */
    private void refreshAfterLogin() {
        refreshLeftCurrency(true);
        initBookNoteCount();
        refreshUISafely();
    }

    /** The page is drawn again in the new theme's colours. */
    private void refreshThemeViews() {
        readerApp.resetViewWidget();
    }

    /** The EPUB engine draws its pages in the theme's colours. */
    private void applyThemeToDangReader() {
        EpubWrap.getInstance().setBkForeColor(ReadConfig.getConfig().getReaderBgColor(), ReadConfig.getConfig().getReaderForeColor());
        EpubWrap.getInstance().resetData();
        readerApp.resetViewWidget();
    }

    /** The EPUB engine is ready: the chapter buttons follow its chapters. */
    private void setupBottomBar() {
        updateChapterButtons();
    }

    /** The EPUB engine lays its pages out in the new font. */
    private void onFontFamilyChanged() {
        reloadDangEpubConfig();
    }

    /** The title of the chapter being read (aloud). */
    private String currentChapterTitle() {
        String title = readerApp.getTextView().getCurrentChapterTitle();
        return title != null ? title : getBookName();
    }

    /** The slider level (0 to 8) of the current font size, in the bands of updateFontSize. */
    private int getFontSizeIndex() {
        int[] levelSizes = {13, 14, 15, 16, 17, 18, 21, 24};
        int fontSize = getFontSizeDp();
        for (int level = 0; level < levelSizes.length; level++) {
            if (fontSize <= levelSizes[level]) {
                return level;
            }
        }
        return levelSizes.length;
    }

    private void setFontSizeSliderPosition(int level) {
        fontSizeLevel = level;
        if (fontSizeSlider != null) {
            fontSizeSlider.setPosition(level);
        }
    }

    private void onFontSizePositionChanged(int level) {
        if (level != fontSizeLevel) {
            fontSizeLevel = level;
            setFontSizeLevel(level);
        }
    }

    /** The user switched buying the next chapters automatically (before the switch is applied). */
    private void toggleAutoBuy() {
        if (readerApp.isAutoBuyBook() || readerApp.getAutoBuyButtonState()) {
            StatsUtils.disAgreeAutoBuy();
        } else {
            StatsUtils.agreeAutoBuy();
        }
    }

    /** The auto-buy switch on the buy page shows its new state. */
    private void refreshActionButton() {
        readerApp.resetViewWidget();
        readerApp.getTextView().setTappingOnButton(false);
    }
}
