package com.meizu.media.ebook;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.widget.RelativeLayout;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.EpubWrap;
import com.dangdang.reader.dread.jni.WrapClass;
import com.flyme.systemui.smarttouch.ISmartTouchService;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.common.enums.PopupMenuType;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.event.MainThreadStickyEventListener;
import com.meizu.media.ebook.dangdang.config.ReadConfig;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.event.AddNoteFinishEvent;
import com.meizu.media.ebook.event.BookNoteChangedEvent;
import com.meizu.media.ebook.event.NetworkEvent;
import com.meizu.media.ebook.event.ScrollFinishEvent;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookNoteManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.service.IEBookService;
import com.meizu.media.ebook.tts.TtsPluginDownloader;
import com.meizu.media.ebook.tts.TtsUtils;
import com.meizu.media.ebook.util.ScreenUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.OptionPopupWindow;

import hugo.weaving.DebugLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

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
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.fbreader.GotoDownloadListAciton;
import org.geometerplus.fbreader.fbreader.HideMenuAction;
import org.geometerplus.fbreader.fbreader.ReDownloadAction;
import org.geometerplus.fbreader.fbreader.ReGetBookInfo;
import org.geometerplus.fbreader.fbreader.RechargeAction;
import org.geometerplus.fbreader.fbreader.ScrollingPreferences;
import org.geometerplus.fbreader.fbreader.ShowPagingAction;
import org.geometerplus.fbreader.fbreader.StartSettingAction;
import org.geometerplus.fbreader.fbreader.TurnPageAction;
import org.geometerplus.fbreader.fbreader.UpdatePageIndexAction;
import org.geometerplus.fbreader.formats.mzb.MZBookReader;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow, ZLTextView.OnViewStateChangedListener {
    /**
     * FBReader
     */
    private FBReaderApp readerApp;
    private ExecutorService executor;
    private boolean menuShowing;
    private boolean seekVisible;
    private boolean controlsVisible;
    private boolean isMenuShowing;
    private boolean isTtsPlaying;
    private boolean isTtsPaused;
    private boolean isLoginRequired;        //修改系统的锁屏时间
    private int mOriginalScreenOffTimeout;   //屏幕原始锁定时间
    private ObjectAnimator alphaAnimator;
    private boolean isBookmarked;
    private int bookmarkPosition = -1;
    private int bookmarkScroll = -1;
    private boolean dialogShowing = false;
    private SensorManager sensorManager;
    private Sensor gravitySensor;
    private SensorEventListener sensorListener;
    private boolean endOfBookPending = false;
    private Runnable pendingRunnable;
    private boolean autoBrightnessCheck = false;
    private boolean isNoticeShowing;
    private float mLightThresholdHigh = 20.0f;    //光照不低于此值时切回日间主题
    private float lowPassAlpha = 0.25f;           //光照不高于此值时切换夜间主题
    private ISmartTouchService smartTouchService;
    private ServiceConnection serviceConnection;
    private boolean smartTouchSwitchOn = true;
    private boolean isFirstOpen = true;
    private Runnable detailTask;
    private boolean inTtsMode;
    private boolean isOverlayShown = false;

    private WrapClass dangReader;
    private IEBookService bookService;
    private PopupMenuType popupMenuType = null;
    protected NetworkManager.NetworkType mNetworkType = NetworkManager.NetworkType.UNKNOWN;
    public StartBookIntent mStartBookIntent;
    public ServerApi.BookDetail.Value mBookDetail;
    private boolean fromExternalFile;
    private MuPDFCore muPdfCore;
    private MuPDFReaderView pdfReaderView;

    @Inject
    NetworkManager networkManager;
    @Inject
    BookShelfManager bookShelfManager;
    @Inject
    PurchaseManager purchaseManager;
    @Inject
    BookNoteManager bookNoteManager;
    @Inject
    BookContentManager bookContentManager;
    private RelativeLayout bottomBar2;
    private OptionPopupWindow optionPopup;

    boolean buyInProgress;
    private Runnable bindRunnable;
    AsyncTask<Void, Void, String> backgroundTask;

    private MainThreadStickyEventListener<NetworkEvent> mNetworkEventListener;
    private MainThreadStickyEventListener<ScrollFinishEvent> mScrollFinishListener;
    private MainThreadStickyEventListener<BookNoteChangedEvent> bookNoteChangedListener;
    private MainThreadEventListener<AddNoteFinishEvent> addNoteFinishListener;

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
                    } else if (mStartBookIntent.getBookType() != 4) {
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
                            if (mStartBookIntent != null && mStartBookIntent.getBookType() != 4) {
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
                if (isNetworkAvailable() && (mStartBookIntent.getBookType() == 1 || mStartBookIntent.getBookType() == 6)) {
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

                if (mStartBookIntent != null && mStartBookIntent.getBookType() == 1) {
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
        if (mStartBookIntent != null && mStartBookIntent.getBookType() != 4) {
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
        if (mStartBookIntent != null && mStartBookIntent.getBookType() == 1)
            StatsUtils.pageStartOnlineReading();
        if (autoBrightnessCheck) {
            registerSensorListener();
        }
        authenticationListener.startListening();
    }

    @DebugLog
    private void initEpubEngine() {
        if (isOverlayShown && dangReader != null) {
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

            isOverlayShown = true;

            setupBottomBar();
        }
    }

    private void saveAndSetScreenTimeout() {
        // 获取当前的屏幕休眠时间
        mOriginalScreenOffTimeout = getScreenOffTimeout();
        if (mOriginalScreenOffTimeout < 5 * 60 * 1000) {
            isLoginRequired = true;
            setScreenOffTimeout(5 * 60 * 1000);
        } else
            isLoginRequired = false;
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
                boolean isPdf = mStartBookIntent != null && mStartBookIntent.getBookType() == 4;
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
            } else if (mStartBookIntent.getBookType() != 4) {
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
}
