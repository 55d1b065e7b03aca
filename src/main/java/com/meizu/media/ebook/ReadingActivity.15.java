package com.meizu.media.ebook;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import com.dangdang.reader.dread.jni.EpubWrap;
import com.dangdang.reader.dread.jni.WrapClass;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.common.enums.PopupMenuType;
import com.meizu.media.ebook.dangdang.config.ReadConfig;
import com.meizu.media.ebook.data.BookToClear;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.ChapterContent;
import com.meizu.media.ebook.data.DownloadedBookRecord;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.tts.TtsClientHelper;
import com.meizu.media.ebook.tts.TtsPluginDownloader;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.ScreenUtils;
import com.meizu.media.ebook.widget.DiscreteSlider;
import com.meizu.media.ebook.widget.TtsSettingPopupHelper;

import hugo.weaving.DebugLog;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.mzb.ChapterLoader;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * 电子书阅读界面
 *
 */
public class ReadingActivity extends Activity implements
        DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow, ZLTextView.OnViewStateChangedListener {

    boolean inTtsMode;
    private boolean downloadFinished;
    private View topBar;
    private View bottomBar;
    private View moreMenuView;
    private AlphaAnimation fadeInAnimation;
    private View bottomToolbar;
    private View dialogPanel;
    private ViewAnimator menuAnimator;
    private TextView chapterPageText;
    private View bottomBackground;
    private TextView chapterTitleText;
    private ImageButton downloadButton;
    private ImageButton backButton;
    private FBReaderApp readerApp;
    private Context context;
    private SafeHandler handler;
    private boolean controlsVisible;
    private boolean fromExternalFile;
    private ExecutorService executor;
    private Animation slideOutAnimation;

    private boolean isMenuShowing;
    /**
     * -1 means no bookmark position is set.
     */
    private int bookmarkPosition = -1;
    private ZLAndroidWidget androidWidget;


    private RelativeLayout bottomBar2;
    private ImageButton menuToggleButton;
    private ImageButton actionButton;
    private AlertDialog.Builder alertBuilder;
    private int currentPage;
    private AlertDialog mAlertDialog;
    private boolean dialogShowing = false;

    private boolean smartTouchEnabled = true;

    @Inject
    NetworkManager networkManager;

    private boolean downloadPayPending;
    private ImageButton addToBookshelfButton;
    private ImageButton noteButton;
    private boolean alertWaiting = false;
    private boolean isAutoPurchased = false;

    /**
     * -1 means no download state has been reported; showMenu treats it as unknown.
     */
    private int downloadState = -1;

    private WrapClass dangReader;

    @Inject
    ChineseAllDownloadManager chineseDownloadManager;
    @Inject
    AuthorityManager authorityManager;
    public ServerApi.BookDetail.Value mBookDetail;

    public StartBookIntent mStartBookIntent;
    private boolean isScrolling;
    private String bookFormat;
    AsyncTask<Void, Void, String> loadTask;


    /**
     * null means no menu is open; showingMenu relies on this.
     */
    private PopupMenuType popupMenuType = null;
    /**
     * -1 means no progress is known. Otherwise the value is a fraction from 0 to 1.
     */
    private float downloadProgress = -1;
    private TtsSettingPopupHelper ttsSettingPopup;
    private TtsClientHelper ttsClientHelper;
    private TtsPluginDownloader ttsPluginDownloader;

    int lastState = 0;
    private boolean actionHidden = false;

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
    private DiscreteSlider fontSizeSlider;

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
            if (mStartBookIntent.getBookType() == 1) {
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
                        if (mStartBookIntent.getBookType() == 1 || (isReadingDangEpubBook() && !TextUtils.isEmpty(mStartBookIntent.mCPBookId))) {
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
                            if (mStartBookIntent.getBookType() == 5) {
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
                    bottomToolbar.startAnimation(fadeInAnimation);
                    bottomToolbar.setVisibility(View.VISIBLE);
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
        if (mStartBookIntent != null && mStartBookIntent.getBookType() == 1) {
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

}
