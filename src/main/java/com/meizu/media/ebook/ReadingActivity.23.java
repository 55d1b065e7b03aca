package com.meizu.media.ebook;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.common.widget.CompleteToast;
import com.meizu.compaign.sdkcommon.utils.MD5Util;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.common.enums.PopupMenuType;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.fragment.BookLoadingFragment;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.DownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow, ZLTextView.OnViewStateChangedListener{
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

    @Inject
    ChineseAllDownloadManager chineseDownloadManager;
    @Inject
    AuthorityManager authorityManager;
    @Inject
    HttpClientManager httpClientManager;
    @Inject
    DownloadManager downloadManager;
    private GetRecommendBookAction recommendBookAction;
    public StartBookIntent mStartBookIntent;
    private MuPDFCore muPdfCore;
    private MuPDFReaderView pdfReaderView;
    private int pageIndex;
    private int lastPosition = -1;
    int counter = 0;
    private FBReaderApp readerApp;
    private ImageButton imageButton;
    private ViewAnimator viewAnimator;
    private ProgressBar pagingProgressBar;

    /**
     * 下载状态
     */
    private int downloadState = -1;

    /**
     * 下载状态相关的控件
     */
    private TextView chapterTitleText;

    private ImageButton downloadButton;

    private boolean downloadFinished;

    private ServiceConnection serviceConnection;

    /**
     * 当前书籍的详细信息
     */
    public ServerApi.BookDetail.Value mBookDetail;

    /**
     * 电子书处于加载过程中时显示的Fragment
     */
    public BookLoadingFragment mBookLoadingFragment = null;

    boolean inTtsMode;

    private boolean dialogShowing = false;

    /**
     * 主线程handler
     */
    private SafeHandler handler;

    private boolean animationEnabled = true;

    /**
     * 下载进度
     */
    private float downloadProgress = -1.0f;

    private PopupMenuType popupMenuType = null;

    AsyncTask<Void, Void, String> loadTask;

    /**
     * Holds the activity weakly so a pending save does not keep it alive. If the activity is gone,
     * nothing is saved.
     */
    static class SaveReadingProgressTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<ReadingActivity> activityRef;
        public SaveReadingProgressTask(ReadingActivity activity){
            activityRef = new WeakReference<ReadingActivity>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {

            ReadingActivity activity = activityRef.get();
            if(activity != null) {
                activity.saveReadingProgress2(activity.mStartBookIntent);
            }

            return null;
        }
    }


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
                        if (activity.mStartBookIntent.getBookType() == 4) {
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
                            if (activity.mStartBookIntent.getBookType() == 5) {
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
                            0).show();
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
                    if (mStartBookIntent != null && mStartBookIntent.getBookType() == 1) {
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
    }}
