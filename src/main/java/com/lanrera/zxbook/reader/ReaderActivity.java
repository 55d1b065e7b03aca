/*
 * Hosts the book reader screen. Static start methods build the launch intent and log an
 * "open_reader" event on an IO thread. In SDK mode they may instead send a deep-link URI built
 * from a stored reading record. onCreate sets immersive full-screen and registers for coin events.
 * initViews binds the views, and initData creates a ReaderPresenter, wires it to those views and,
 * once PermissionManager reports permission, passes the intent to handleIntent. handleIntent opens
 * a LocalBook or OnlineBook through the presenter. Lifecycle, key and activity-result callbacks
 * are forwarded to that presenter, which is held as the `reader` field and must exist before them.
 */
package com.lanrera.zxbook.reader;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.reader.ad.Interstitial.InterstitialAdContainer;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.entrance.FreeReadAwardView;
import com.lanrera.zxbook.reader.record.ReadProgressManager;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.menu.MenuView;
import com.lanrera.zxbook.reader.menu.SelectionMenu;
import com.lanrera.zxbook.reader.model.Book;
import com.lanrera.zxbook.reader.model.BookInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.online.OnlineBook;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.purchase.PurchaseView;
import com.lanrera.zxbook.reader.purchase.PurchaseViewHelper;
import com.lanrera.zxbook.reader.welfare.WelfareDialog;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.tag.UserTagManager;
import com.lanrera.zxbook.utils.DefaultObserver;
import com.lanrera.zxbook.utils.EmptyObserver;
import com.lanrera.zxbook.utils.PerfTrace;
import com.lanrera.zxbook.utils.PermissionManager;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.TextStyleBuilder;
import com.lanrera.zxbook.view.AdClickView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.dialog.AlertDialogs;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Reader screen that owns one ReaderController for its whole life. It also receives welfare-dialog
 * visibility callbacks and book-purchase events through the two interfaces it implements.
 */
public class ReaderActivity extends BaseActivity implements WelfareDialog.WelfareDialogListener, PurchaseManager.CoinsObserver {

    /**
     * Integer codes for the entry point that opened the reader. They travel through every start
     * method and are recorded as "source" in the open event and in the SDK reader URI.
     * SOURCE_UNKNOWN is 8, which sits between 7 and 9 in the numbering.
     */
    public @interface Source {
        int SOURCE_UNKNOWN = 8;
        //书城
        int SOURCE_DETAIL = 1;
        //书架
        int SOURCE_BOOKSHELF = 2;
        //书单
        int SOURCE_BOOKLIST = 3;
        //折扣
        int SOURCE_DISCOUNT = 4;
        //阅读结束
        int SOURCE_END = 5;
        //路由
        int SOURCE_ROUTER = 6;
        //目录
        int SOURCE_CATALOG = 7;
        //排行榜
        int SOURCE_RANK = 9;
        //书架推荐
        int SOURCE_BOOKSHELF_RECOMMEND = 10;
        //书签
        int SOURCE_BOOKMARK = 11;
        //笔记
        int SOURCE_NOTES = 12;
        //同步页
        int SOURCE_SYNC = 13;
        //账单跳转
        int SOURCE_BILL_JUMP = 14;
        //点击目录开启阅读器
        int SOURCE_CHAPTERS_JUMP = 15;
        //点击搜索跳转
        int SOURCE_SEARCH = 16;
        //广告任务阅读页
        int SOURCE_AD_TASK_READ = 17;
        //悬浮窗跳转至阅读器
        int SOURCE_FLOAT_WIDGET = 18;
        //Sdk书架
        int SOURCE_SDK_BOOK_SHELF = 19;
    }

    /**
     * Main-thread handler used only to post restoreOrientationTask. onDestroy clears all of its
     * callbacks so the task cannot run after the activity is gone.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private View purchaseContainer;
    private PurchaseView purchaseView;
    private ReaderView readerView;
    private ReaderController reader;
    private MenuView menuView;
    private ReaderContainerLayout readerContainerLayout;
    private BookmarkLayout bookmarkLayout;
    private BookmarkView bookmarkView;
    private SelectionMenu selectionMenu;
    private StateLayout stateLayout;
    private ReaderContainer readerContainer;
    private InterstitialAdContainer adContainer;
    /**
     * Created lazily by applyFullscreenState and reused afterwards. When run, it re-enters
     * full-screen and refreshes the page; it does not change orientation. exitFullscreen cancels
     * it if it is still pending.
     */
    private Runnable restoreOrientationTask;//还原状态栏
    private WelfareDialog welfareDialog;
    private Dialog permissionDialog;
    private Dialog storagePermissionDialog;
    /**
     * An ACTION_VIEW intent parked while the storage permission request is outstanding. It is
     * replayed by onRequestPermissionsResult when the permission is granted, or by onResume after
     * the user returns from settings.
     */
    private Intent pendingIntent;
    private FrameLayout flBottomAd;
    private AdClickView adClickView;
    private FreeReadAwardView freeReadAwardView;
    /**
     * A one-shot delay in milliseconds, set to 1000 by request code 3005. While it is non-zero,
     * the next applyFullscreenState stays out of full-screen for that long and then resets it to
     * 0.
     */
    private int pendingDelay = 0;
    /**
     * Id of the open book whose purchase was reported through onEvent; 0 means no purchase is
     * pending. resetBookOnNewIntent reads it and clears it.
     */
    private long purchasedBookId;

    /**
     * Opens an online book by id with a null position, so the reader chooses where to start.
     */
    public static void start(Context context, long bookId, @Source int source) {
        ReaderActivity.startWithPosition(context, bookId, null, null, source);
    }

    /**
     * Passes bookId 0 together with a path; handleIntent treats any non-empty path as a local
     * book.
     */
    public static void startByPath(Context context, String path, @Source int source) {
        ReaderActivity.startWithPosition(context, 0, path, null, source);
    }

    /**
     * Only chapterId is set, and every other ReadPosition field keeps its default value.
     */
    public static void startAtChapter(Context context, long bookId, long chapterId, @Source int source) {
        ReadPosition readPosition = new ReadPosition();
        readPosition.chapterId = chapterId;
        ReaderActivity.startWithPosition(context, bookId, null, readPosition, source);
    }

    public static void startByPathAtChapter(Context context, String path, long chapterId, @Source int source) {
        ReadPosition readPosition = new ReadPosition();
        readPosition.chapterId = chapterId;
        ReaderActivity.startWithPosition(context, 0, path, readPosition, source);
    }

    /**
     * All public start paths funnel here with showFreeRead false. Only startFromSdk's
     * "sdk_bill_free_read" case reaches startReaderInternal with true.
     */
    public static void startWithPosition(Context context, long bookId, String path,
                                         ReadPosition position, @Source int source) {
        startReaderInternal(context, bookId, path, position, source, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        reportOpenStat();
        reader.onStart();

        // setStart(true) is also called in onRestart, and onStop sets it to false, so readerView
        // knows whether the activity is started.
        readerView.setStart(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        readerView.setStart(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        reader.onStop();
        readerView.setStart(false);
    }

    private void reportOpenStat() {
        StatTracker2.trackPageStart("reader");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_reader_activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        updateOrientation();
        Logger.d("Reader", "onCreate saveInstanceState " + savedInstanceState);
        // On recreation the launch "position" extra is dropped. handleIntent then passes a null
        // position instead of jumping back to where the activity was first opened.
        if (savedInstanceState != null && getIntent() != null) {
            getIntent().removeExtra("position");
        }
        super.onCreate(savedInstanceState);
        //设置全屏
        int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        // These flags hide the navigation bar, let content lay out behind the system bars, keep
        // the layout stable and use sticky immersive mode, which re-hides the bars after a swipe.
        systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        // On API 28 and above the window may draw into the display cutout along the short edges.
        // Older versions add one more raw visibility bit to the current flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        } else {
            View decorView = getWindow().getDecorView();
            int newUiOptions = decorView.getSystemUiVisibility() | 0x80;
            decorView.setSystemUiVisibility(newUiOptions);
        }

        // Registered here and removed in onDestroy. While registered, onEvent receives
        // book-purchase ids.
        PurchaseManager.getInstance().addCoinsObserver(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * The orientation is locked from ReadingConfig rather than following the sensor.
     * updateLayoutSize reads the same isLandscape flag.
     */
    private void updateOrientation() {
        if (ReadingConfig.getInstance().isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Builds a full position from the SDK arguments. With an empty `from` it starts directly.
     * "sdk" starts directly for the catalog source; for any other source it first reconciles the
     * position with the locally stored record on an IO thread. "sdk_bill_free_read" requests the
     * free-read dialog when ReaderConfig enables it. Any other `from` value starts nothing.
     */
    public static void startFromSdk(Context context, final long bookId, long chapterId, int paragraphIndex,
                                    int elementIndex, int charIndex, @Source int source, String from) {
        final ReadPosition position = new ReadPosition();
        position.chapterId = chapterId;
        position.paragraphIndex = paragraphIndex;
        position.elementIndex = elementIndex;
        position.charIndex = charIndex;
        if (TextUtils.isEmpty(from)) {
            ReaderActivity.startWithPosition(context, bookId, null, position, source);
            return;
        }
        switch (from) {
            case "sdk":
                if (source == Source.SOURCE_CATALOG) {
                    ReaderActivity.startWithPosition(context, bookId, null, position, source);
                    return;
                }
                // map is used only for its side effect: the record lookup runs on an IO thread and
                // the reader starts from there. The returned true is ignored.
                Single.just(position)
                        .map(new Function<ReadPosition, Boolean>() {
                            @Override
                            public Boolean apply(ReadPosition localPositionSource) throws Exception {
                                ReadingRecord readingRecord = ReadProgressManager.getInstance().getRecord(UserManager.getInstance().getUserId(), bookId, "");
                                ReadPosition finalReadingPosition = localPositionSource;
                                if (readingRecord != null) {
                                    ReadPosition localPosition = new ReadPosition();
                                    localPosition.chapterId = readingRecord.chapterId;
                                    localPosition.paragraphIndex = readingRecord.paragraphIndex;
                                    localPosition.elementIndex = readingRecord.elementIndex;
                                    localPosition.charIndex = readingRecord.charIndex;
                                    // When a local record exists, the final position is whichever
                                    // one ReadPosition.getLastPosition returns from the SDK
                                    // position and the stored one. Without a record, the SDK
                                    // position is used as given.
                                    finalReadingPosition = ReadPosition.getLastPosition(localPositionSource, localPosition);
                                    Logger.d("Reader", "start from sdk position : " + localPositionSource + " localPosition : " + localPosition
                                            + " finalPosition : " + finalReadingPosition);
                                }
                                ReaderActivity.startWithPosition(context, bookId, null, finalReadingPosition, source);
                                return true;
                            }
                        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new DefaultObserver());
                break;
            case "sdk_bill_free_read":
                if (ReaderConfig.isFreeReadEnabled()) {
                    startReaderInternal(context, bookId, null, position, source, true);
                } else {
                    ReaderActivity.startWithPosition(context, bookId, null, position, source);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the guide image on the first open only. The "show" flag in the "reader_guide"
     * preferences is cleared as soon as the image is displayed, so later opens skip it even if the
     * guide was never tapped. A tap hides it for the current session.
     */
    private void showGuide() {
        final ImageView ivGuide = findViewById(R.id.iv_guide);
        SharedPreferences sp = getSharedPreferences("reader_guide", MODE_PRIVATE);
        boolean shouldShowGuideView = sp.getBoolean("show", true);
        if (shouldShowGuideView) {
            ivGuide.setImageResource(R.drawable.zx_reader_guide);
            ivGuide.setVisibility(View.VISIBLE);
            ivGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivGuide.setVisibility(View.GONE);
                }
            });
            sp.edit().putBoolean("show", false).apply();
        } else {
            ivGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the reader in one of two ways. In SDK mode the start may be blocked by ReaderConfig;
     * otherwise an ACTION_VIEW intent carrying a reader URI is built on an IO thread. In normal
     * mode an explicit intent with extras is sent right away. In both unblocked cases an
     * open_reader event is then logged on an IO thread.
     */
    public static void startReaderInternal(final Context context, final long bookId, final String path, final ReadPosition position,
                                           @Source final int source, boolean showFreeRead) {
        PerfTrace.mark("before reader start");
        final boolean fromSDK = ReaderConfig.isSdkMode();

        if (fromSDK) {
            if (ReaderConfig.shouldBlockStart(context)) {
                return;
            }

            Single.just(true)
                    .map(new Function<Boolean, Boolean>() {
                        @Override
                        public Boolean apply(Boolean aBoolean) throws Exception {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Logger.d("Reader", "start reader activity jump bookId : " + bookId + " uid : " + UserManager.getInstance().getUserId());
                            // With no position given, the stored reading record for the current
                            // user supplies the URI fields. With no record, every position field
                            // is -1.
                            if (position == null) {
                                ReadingRecord readingRecord = ReadProgressManager.getInstance().getRecord(UserManager.getInstance().getUserId(), bookId, "");
                                if (readingRecord != null) {
                                    Logger.d("Reader", "position null, start reader activity jump readingRecord : " + readingRecord);
                                    intent.setData(ReaderConfig.buildReaderUri(bookId, readingRecord.chapterId, readingRecord.paragraphIndex, readingRecord.elementIndex, readingRecord.charIndex, source));
                                } else {
                                    intent.setData(ReaderConfig.buildReaderUri(bookId, -1, -1, -1, -1, source));
                                    Logger.d("Reader", "start reader activity jump readingRecord : " + readingRecord);
                                }
                            } else {
                                Logger.d("Reader", "position not null, " + position);
                                intent.setData(ReaderConfig.buildReaderUri(bookId, position.chapterId, position.paragraphIndex,
                                        position.elementIndex, position.charIndex, source));
                            }

                            // If no activity resolves the reader URI, it falls back to an explicit
                            // ReaderActivity intent carrying bookId, path and position.
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            } else {
                                Logger.e("Reader", "reader jump error");
                                Intent readerIntent = new Intent(context, ReaderActivity.class);
                                readerIntent.putExtra("bookId", bookId);
                                readerIntent.putExtra("path", path);
                                readerIntent.putExtra("position", position);
                                context.startActivity(readerIntent);
                            }
                            return true;
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new DefaultObserver());
        } else {
            Intent intent = new Intent(context, ReaderActivity.class);
            intent.putExtra("bookId", bookId);
            intent.putExtra("path", path);
            intent.putExtra("position", position);
            intent.putExtra("showFreeRead", showFreeRead);
            context.startActivity(intent);
        }

        // Example: a local book opened by path from the bookshelf (source 2) outside SDK mode logs
        // local_book=true, source=2, jump_from_sdk=false and the user label. It has no book_id
        // entry, and its type stays 0 unless getBookDetail returns a detail.
        Observable.fromCallable(() -> UserManager.getInstance().getUserId())
                .map(userId -> {
                    boolean isLocalBook = !TextUtils.isEmpty(path);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("local_book", String.valueOf(isLocalBook));
                    map.put("source", String.valueOf(source));
                    map.put("jump_from_sdk", String.valueOf(fromSDK));

                    map.put("user_label" , String.valueOf(UserManager.getInstance().getUserInfo(userId).userLabel));

                    int type = 0;
                    BookDetailChargeBean bookDetail = BookManager.getInstance().getBookDetail(bookId, true);
                    if (bookDetail != null) {
                        type = bookDetail.getBookType();
                    }

                    if (!isLocalBook) {
                        map.put("book_id", String.valueOf(bookId));
                    }
                    map.put("type", String.valueOf(type));
                    StatTracker2.trackEvent("open_reader", "reader", map);
                    return userId;
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new EmptyObserver());
    }

    /**
     * The request code 3009 given to menuView is the one onActivityResult treats as a return from
     * book-detail purchase. updateLayoutSize must run after purchaseContainer and purchaseView are
     * found.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        purchaseView = findViewById(R.id.purchaseView);
        purchaseContainer = findViewById(R.id.purchaseContainer);
        readerView = findViewById(R.id.readerView);
        menuView = findViewById(R.id.menuView);
        menuView.setBookDetailRequestCode(3009);
        readerContainerLayout = findViewById(R.id.readerContainerLayout);
        bookmarkLayout = findViewById(R.id.bookmarkLayout);
        bookmarkView = findViewById(R.id.bookmarkView);
        selectionMenu = findViewById(R.id.selectionMenu);
        stateLayout = findViewById(R.id.stateLayout);
        readerContainer = findViewById(R.id.readerContainer);
        adContainer = findViewById(R.id.adContainer);
        flBottomAd = findViewById(R.id.fl_bottom_ad);
        adClickView = findViewById(R.id.asv_slide_view);
        freeReadAwardView = findViewById(R.id.free_read_award_anim);
        showGuide();
        loadBookType();
        updateLayoutSize();
    }

    /**
     * Skips the tip pop when the intent has no bookId, as with local or ACTION_VIEW launches.
     * Otherwise it loads the book type on an IO thread, mapping a missing detail to 0, and calls
     * showSubsidyPop on the main thread. The subscription is handed to addDisposable.
     */
    private void loadBookType() {
        final long bookId = getIntent().getLongExtra("bookId", 0);
        if (bookId == 0) {
            return;
        }
        addDisposable(Observable.fromCallable((Callable<Integer>) () -> {
                            BookDetailChargeBean bookDetail = BookManager.getInstance().getBookDetail(bookId, true);
                            if (bookDetail == null) {
                                return 0;
                            }

                            return bookDetail.getBookType();
                        }
                )
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(bookType -> showSubsidyPop(bookType),
                                error -> Logger.e("Reader", error)
                        )
        );
    }

    /**
     * Remaining countdown for the tip's confirm button. The tick listener in showSubsidyPop
     * decrements it.
     */
    private int countdownSeconds;

    /**
     * Type 1 uses the subsidy tip and its preference key, type 2 uses the free tip and its own
     * key, and type 0 hides any pop already shown and returns. Each key is set to false the first
     * time its tip is shown, so each tip appears at most once.
     */
    private void showSubsidyPop(@BookDetailChargeBean.Type int bookType) {
        View popSubsidy;
        String showPopKey = null;
        switch (bookType) {
            case 1:
                showPopKey = "show_subsidy_pop";
                break;
            case 2:
                showPopKey = "show_free_pop";
                break;
            case 0:
                popSubsidy = findViewById(R.id.pop_subsidy);
                if (popSubsidy != null) {
                    popSubsidy.setVisibility(View.GONE);
                }
                return;
        }

        ViewStub viewStubPopSubsidy = findViewById(R.id.vs_pop_tips);
        // The ViewStub is inflated on the first call. Inflation removes the stub from its parent,
        // so later calls find the already inflated view by its own id instead.
        if (viewStubPopSubsidy != null && viewStubPopSubsidy.getParent() != null) {
            popSubsidy = viewStubPopSubsidy.inflate();
        } else {
            popSubsidy = findViewById(R.id.pop_subsidy);
        }
        // The empty listener makes the pop consume taps so they do not reach the reader beneath
        // it.
        popSubsidy.setOnClickListener(v -> {
        });
        if (PreferenceUtil.getBoolean(showPopKey, true)) {
            popSubsidy.setVisibility(View.VISIBLE);
            TextView tipContent = popSubsidy.findViewById(R.id.tip_content);
            Config.FreeTips freeTips = Config.FREE_TIPS.getObjectValue(Config.FreeTips.class);
            Config.FreeTips.Tip tip = freeTips.subsidy;
            // The subsidy tip is the default; type 2 switches to the free tip. The summary is
            // drawn in 40% black with its highlight in red.
            if (bookType == 2) {
                tip = freeTips.free;
            }
            tipContent.setText(
                    TextStyleBuilder.of(tip.summary)
                            .color(ResourceUtils.getColorValue(R.color.zx_color_black_40))
                            .highlight(tip.highlight)
                            .color(ResourceUtils.getColorValue(R.color.zx_color_red_100))
                            .build()
            );
            Chronometer btnConfirm = popSubsidy.findViewById(R.id.btn_confirm);
            View finalPopSubsidy = popSubsidy;
            btnConfirm.setOnClickListener(v -> {
                btnConfirm.stop();
                finalPopSubsidy.setVisibility(View.GONE);
            });

            // The Chronometer ticks about once a second, and this listener's setText replaces the
            // elapsed-time text it would show. Trace: the first tick shows "(10s)" and leaves 9,
            // and the tenth shows "(1s)" and leaves 0. The eleventh tick stops the timer and hides
            // the pop, roughly ten seconds after start. Tapping the button stops it early.
            countdownSeconds = 10;
            btnConfirm.setOnChronometerTickListener(chronometer -> {
                if (countdownSeconds <= 0) {
                    btnConfirm.stop();
                    finalPopSubsidy.setVisibility(View.GONE);
                } else {
                    btnConfirm.setText(String.format(Locale.CHINA, "我知道了(%ds)", countdownSeconds--));
                }
            });
            btnConfirm.start();

            PreferenceUtil.putBoolean(showPopKey, false);
        } else {
            popSubsidy.setVisibility(View.GONE);
        }
    }

    /**
     * The presenter is created once and shared as `reader` with the container, bookmark, selection
     * and ad views, so each of them drives the same controller. Opening the intent waits for
     * PermissionManager. If permission is missing, the dialog's dismissal decides the outcome:
     * open if it was granted, otherwise finish the activity.
     */
    @Override
    public void initData() {
        ReaderPresenter presenter = new ReaderPresenter(this, readerView, stateLayout);
        presenter.setMenuView(menuView);
        presenter.setPurchaseView(purchaseView);
        presenter.showSelectionMenu(selectionMenu);
        presenter.setInterstitialAd(adContainer);
        presenter.setAdContainer(flBottomAd);
        readerContainer.bindAdAndReader(adContainer, readerView);
        presenter.setFreeReadAwardView(freeReadAwardView);
        presenter.attachAdClickView(adClickView);

        reader = presenter;

        readerContainerLayout.setReader(reader);

        bookmarkLayout.setReader(reader);
        bookmarkView.setReader(reader);
        selectionMenu.setReader(reader);
        adClickView.setReader(reader);

        readerContainerLayout.register(bookmarkLayout);
        readerContainerLayout.register(readerView);
        readerContainerLayout.register(bookmarkView);

        // initData always goes through handleIntent when opening; here that happens only if
        // permission is already granted, and otherwise after the permission dialog closes.
        if (PermissionManager.getInstance().hasPermission()) {
            handleIntent(getIntent());
        } else {
            permissionDialog = PermissionManager.getInstance().createPermissionDialog(this);
            permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    boolean hasPermission = PermissionManager.getInstance().hasPermission();
                    Logger.d("Reader", "onDismiss: hasPermission = " + hasPermission);
                    if (hasPermission) {
                        handleIntent(getIntent());
                    } else {
                        finish();
                    }
                }
            });
            permissionDialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Clears any parked intent first. ACTION_VIEW intents are treated as external local files:
     * they need WRITE_EXTERNAL_STORAGE, and without it the intent is parked and request code 12345
     * is issued. All other intents read bookId, path and position from their extras.
     */
    private void handleIntent(Intent intent) {
        pendingIntent = null;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                pendingIntent = intent;//save data to open after permission granted
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 12345);
                return;
            }

            Uri data = intent.getData();
            // The path is resolved in three steps: a file path from the URI, then a FileProvider
            // path, then the raw URI string. A null URI leaves the path null.
            String path = FileUtil.getPathFromUri(this, data);
            Logger.d("Reader", "handleIntent: external path = " + path + " data = " + data);
            if (path == null) {
                path = FileUtil.getFileProviderPathFromUri(this, data);
            }
            if (path == null) {
                if (data != null) {
                    path = data.toString();
                }
            }
            Book book = new LocalBook(path);
            // An external file always opens with a null position.
            reader.open(book, null);

            UserTagManager.getInstance().record("local_read");
            StatTracker2.trackLocalOpen();
        } else {
            long bookId = intent.getLongExtra("bookId", 0);
            String path = intent.getStringExtra("path");
            ReadPosition position = (ReadPosition) intent.getSerializableExtra("position");
            Logger.d("Reader", "handleIntent: internal bookId = " + bookId + ", position = " + position);
            Book book;
            // An empty or missing path means an online book opened by id; any path means a local
            // file.
            if (TextUtils.isEmpty(path)) {
                book = new OnlineBook(bookId);
                UserTagManager.getInstance().record("online_read");
            } else {
                book = new LocalBook(path);
                UserTagManager.getInstance().record("local_read");
            }
            // This must run before open. If a purchase of this same book was just reported, the
            // current book is closed first so open reloads it.
            resetBookOnNewIntent(book);
            reader.open(book, position);
            boolean showFreeRead = intent.getBooleanExtra("showFreeRead", false);
            if (showFreeRead) {
                Logger.d("Reader", "handleIntent showFreeReadDialog");
                // The dialog is created at most once per activity. The field is never reset, so
                // later intents asking for free read do not show it again.
                if (welfareDialog == null) {
                    welfareDialog = new WelfareDialog();
                    welfareDialog.show(this);
                    welfareDialog.setListener(this);
                }
            }
        }
    }

    @Override
    public void onReaderVisibilityChanged(boolean isVisible) {
        // When the welfare dialog reports the reader visible again, the current book is reopened.
        // The reader is null-checked because this callback may arrive before initData.
        if (isVisible && reader != null) {
            reader.reOpenCurrentBook();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 12345) {
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        handleIntent(pendingIntent);
                    } else {
                        storagePermissionDialog = new AlertDialogs.Builder(this)
                                .setMessage(R.string.zx_external_storage_tips)
                                .setTitle(R.string.zx_tips)
                                .setPositiveColor(getResources().getColor(R.color.zx_theme_color))
                                .setNegativeText(R.string.zx_cancel)
                                .setPositiveText(R.string.zx_settings)
                                .setOnButtonClick((dialog, which) -> {
                                    switch (which) {
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            finish();
                                            break;
                                        case DialogInterface.BUTTON_POSITIVE:
                                            if (!tryStartActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))) {
                                                tryStartActivity(new Intent(Settings.ACTION_SETTINGS));
                                            }
                                            break;
                                    }
                                }).setCancelable(false).show();
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reader.onResume();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (storagePermissionDialog != null) {
                storagePermissionDialog.dismiss();
                storagePermissionDialog = null;
                handleIntent(pendingIntent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        reader.onBookOpened();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        ReadingConfig.getInstance().setDisplayMetrics(displayMetrics);
        updateLayoutSize();
    }

    /**
     * Example: on a 2400x1080 screen in landscape, half the long side is 1200, so the purchase
     * panel gets margin-start 1200 and width 1200 and fills the right half. In portrait the margin
     * is 0 and the width is the short side, 1080. purchaseView re-lays itself out after the
     * change.
     */
    private void updateLayoutSize() {
        Size size = ReadingConfig.getInstance().getScreenSize();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) purchaseContainer.getLayoutParams();
        if (ReadingConfig.getInstance().isLandscape()) {
            int halfLongSide = Math.max(size.getWidth(), size.getHeight()) / 2;
            lp.setMarginStart(halfLongSide);
            lp.width = halfLongSide;
            // In landscape the silent empty listener makes the panel area swallow taps instead of
            // passing them to the reader.
            purchaseContainer.setOnClickListener(getEmptyClickListener());
            purchaseContainer.setSoundEffectsEnabled(false);
        } else {
            lp.setMarginStart(0);
            int shortSide = Math.min(size.getWidth(), size.getHeight());
            lp.width = shortSide;
            purchaseContainer.setOnClickListener(null);
            // setOnClickListener marks a view clickable even when given null, so clickable has to
            // be turned off afterwards for taps to pass through in portrait.
            purchaseContainer.setClickable(false);
        }
        purchaseContainer.setLayoutParams(lp);
        purchaseView.refreshLayout();
    }

    private View.OnClickListener emptyClickListener;

    /**
     * Lazily creates one shared no-op listener and returns the same instance on later calls.
     */
    private View.OnClickListener getEmptyClickListener() {
        if (emptyClickListener == null) {
            emptyClickListener = v -> {
            };
        }
        return emptyClickListener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        reader.setLoading(hasFocus);
        if (hasFocus && !menuView.isShowing()) {
            applyFullscreenState();
        }
    }

    @Override
    public void onBackPressed() {
        if (reader.hasNextChapter()) {
            return;
        }
        reader.resumeTts();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("Reader", "onDestroy");
        reader.destroy();
        handler.removeCallbacksAndMessages(null);
        restoreOrientationTask = null;
        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
        }
        if (storagePermissionDialog != null) {
            storagePermissionDialog.dismiss();
            storagePermissionDialog = null;
        }
        if (welfareDialog != null) {
            welfareDialog.dismiss();
        }
        ReaderConfig.clearSdkState();
        PurchaseManager.getInstance().removeCoinsObserver(this);
    }

    /**
     * Any exception from startActivity, such as no matching activity, is turned into false. This
     * lets the settings button fall back to a second intent.
     */
    public boolean tryStartActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Logger.i("Reader", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                if (reader != null) {
                    reader.reOpenCurrentBook();
                }
            }
            return;
        } else if (requestCode == DownloadActivity.REQUEST_DOWNLOAD) {//下载目录页为购买结果
            if (resultCode == DownloadActivity.RESULT_DOWNLOADED) {
                Logger.i("Reader", "buy in download, reload current book!");
                reader.reOpenCurrentBook();
            }
        } else if (requestCode == 3444) {//目录页购买结果
            if (resultCode == DownloadActivity.RESULT_DOWNLOADED) {
                Logger.i("Reader", "buy in catalog, reload current book!");
                reader.reOpenCurrentBook();
            }
        } else if (requestCode == 3003) {
            HashMap<String, String> params = new HashMap<>();
            // The new_user flag is taken from getUserInfo, called with the reader's book id.
            params.put("new_user", String.valueOf(UserManager.getInstance().getUserInfo(reader.getBookId()).newUser));
            if (resultCode == 1001) {
                Logger.i("Reader", "recharge buy welfare success!");
                if (reader instanceof ReaderPresenter) {
                    ((ReaderPresenter) reader).buyWelfareBook();
                    StatTracker2.trackEvent("welfare_recharge_success", "reader", params);
                } else {
                    Logger.e("Reader", "onActivityResult: recharge but not CBookReader!" + reader);
                    params.put("error", "unknown");
                    StatTracker2.trackEvent("welfare_recharge_error", "reader", params);
                }
            } else {
                Logger.i("Reader", "recharge buy welfare fail!");
                params.put("error", String.valueOf(resultCode));
                StatTracker2.trackEvent("welfare_recharge_error", "reader", params);
            }
        } else if (requestCode == 3004) {
            HashMap<String, String> params = new HashMap<>();
            if (resultCode == 1001) {
                // 新用户充值
                reader.stopTts();
                Logger.i("Reader", "recharge new welfare success!");
                StatTracker2.trackEvent("welfare_new_recharge_success", "reader", params);
            } else {
                Logger.i("Reader", "recharge new welfare fail!");
                params.put("error", String.valueOf(resultCode));
                StatTracker2.trackEvent("welfare_new_recharge_error", "reader", params);
            }
        } else if (requestCode == 1000) {
            if (resultCode == 1001) {
                reader.stopTts();
            }
        } else if (requestCode == 3008) {
            if (resultCode == 1001) {
                reader.stopTts();
                //充值完成并付款成功
                HashMap<String, String> params = new HashMap<>();
                params.put("type", PurchaseViewHelper.getPurchaseText().title);
                StatTracker2.trackEvent("reader_purchase_recharge_and_buy_success", "reader", params);
            }
        } else if (requestCode == 3005) {
            // Defers the next full-screen entry by one second. See applyFullscreenState.
            pendingDelay = 1000;
        } else if (requestCode == 3006) {
            //全面屏设置
            reader.setFullScreen(resultCode == 1001);
        } else if (requestCode == 3007) {
            //推荐页
            if (resultCode == 1001) {
                if (reader instanceof ReaderPresenter) {
                    ((ReaderPresenter) reader).onRecommendDiscountCharged();
                } else {
                    Log.e("Reader", "onActivityResult: onChapterPurchased but not CBookReader.");
                }
            } else {
                Logger.i("Reader", "onActivityResult: buy recommend discount fail");
            }
        } else if (requestCode == 3009) {
            //书籍详情页购买跳转返回
            if (resultCode == RESULT_OK) {
                Logger.d("Reader", "onActivityResult: bookDetail purchase success");
                if (reader != null) {
                    reader.reOpenCurrentBook();
                }
            }
        } else if (requestCode == 3010) {
            if (reader != null) {
                reader.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // readerView gets the first chance at the key. Only keys it does not consume reach the
        // default handling, and onKeyDown works the same way.
        if (readerView.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (readerView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With no pending delay, it enters full-screen and refreshes the page at once. Otherwise it
     * leaves full-screen, posts the reusable restore task after the delay and clears the delay.
     * For example, after request 3005 the bars stay visible for 1000 ms.
     */
    public void applyFullscreenState() {
        if (pendingDelay == 0) {
            ScreenUtil.enterFullScreen(this);
            reader.refreshPageView();
        } else {
            ScreenUtil.exitFullScreen(this);
            if (restoreOrientationTask == null) {
                restoreOrientationTask = new Runnable() {
                    @Override
                    public void run() {
                        ScreenUtil.enterFullScreen(ReaderActivity.this);
                        reader.refreshPageView();
                    }
                };
            }
            handler.postDelayed(restoreOrientationTask, pendingDelay);
            pendingDelay = 0;
        }
    }

    /**
     * Cancels any pending restore first, so the page does not jump back into full-screen after
     * this explicit exit.
     */
    public void exitFullscreen() {
        if (restoreOrientationTask != null) {
            handler.removeCallbacks(restoreOrientationTask);
        }
        ScreenUtil.exitFullScreen(this);
        reader.refreshPageView();
    }

    /**
     * Lets other reader views check the menu state; onWindowFocusChanged uses the same check.
     */
    public boolean isMenuShowing() {
        return menuView.isShowing();
    }

    @Override
    public void onEvent(Long bookId) {
        if (bookId == null || reader == null || reader.getBookInfo() == null || reader.getBookInfo().getBookId() != bookId) {
            return;
        }
        Logger.e("Reader", "handle book purchase success, bookId = " + bookId);
        purchasedBookId = bookId;
    }

    /**
     * Does nothing unless a purchase is pending. Example: book 42 is bought while open, then
     * start(context, 42, source) arrives through onNewIntent. The current book equals the new one
     * and both ids are 42, so it is closed and open reloads it. The pending id is cleared whether
     * or not it matched.
     */
    private void resetBookOnNewIntent(BookInfo book) {
        if (purchasedBookId <= 0) {
            return;
        }
        boolean matched = reader != null && reader.getBookInfo() != null && reader.getBookInfo().equals(book);
        if (matched && purchasedBookId == book.getId()) {
            Logger.e("Reader", "resetBookOnNewIntent match success, bookId = " + purchasedBookId);
            reader.closeBook();
        }
        purchasedBookId = 0;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    public boolean isStatusBarImmersive() {
        return false;
    }

}
