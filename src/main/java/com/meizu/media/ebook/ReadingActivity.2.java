package com.meizu.media.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.dangdang.reader.dread.jni.WrapClass;
import com.flyme.systemui.smarttouch.ISmartTouchService;
import com.meizu.common.widget.CompleteToast;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.common.enums.PopupMenuType;
import com.meizu.media.ebook.data.BookPageIndex;
import com.meizu.media.ebook.data.ReadJumpPosition;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.service.IEBookService;
import com.meizu.media.ebook.tts.TtsClientHelper;
import com.meizu.media.ebook.tts.TtsPluginDownloader;
import com.meizu.media.ebook.tts.TtsUtils;
import com.meizu.media.ebook.util.ScreenUtils;
import com.meizu.media.ebook.util.StatsUtils;
import java.util.List;

import javax.inject.Inject;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;

// This excerpt of the reading screen holds its menu click listeners, the theme
// radio listener, the progress seek bar listener and the TTS start runnable.
public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener,
        ZLApplicationWindow, ZLTextView.OnViewStateChangedListener {

    private boolean downloadPayPending;
    private String bookPath;
    private int screenHeight;
    private int screenWidth;

    private MuPDFCore muPdfCore;
    AsyncTask<Void, Void, String> loadTask;
    private View topBar;
    private View bottomBar;
    private View moreMenuView;

    private MuPDFReaderView pdfReaderView;
    private View overlayView;
    private boolean controlsVisible;
    private RelativeLayout bottomBar2;
    private AlertDialog alertDialog;
    private int actionType;

    private ISmartTouchService smartTouchService;
    private ServiceConnection serviceConnection;

    private Button bookDetailMenuButton;
    private View bookDetailMenuDivider;
    private SeekBar progressSeekBar;
    private TextView chapterNameView;
    private TtsPluginDownloader ttsPluginDownloader;
    private FBReaderApp readerApp;
    private Context context;
    private ImageButton progressMenuButton;
    private ImageButton displayMenuButton;
    private Button bookmarkMenuButton;
    private TtsClientHelper ttsClientHelper;
    private IEBookService bookService;
    private WrapClass dangReader;
    // Set when the progress seek bar was moved by the user.
    private boolean isPageTurning;

    @Inject
    ChineseAllDownloadManager chineseDownloadManager;

    @Inject
    HttpClientManager httpClientManager;

    public StartBookIntent mStartBookIntent;

    // When set, the theme listener does not report theme clicks to the stats.
    private boolean brightnessPopupReady;
    private boolean endOfBookPending = false;
    private boolean dialogShowing = false;
    private boolean isFirstLaunch = true;

    private PopupMenuType popupMenuType = null;

    protected NetworkManager.NetworkType mNetworkType = NetworkManager.NetworkType.UNKNOWN;

    private boolean isOverlayShown = false;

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
                        if (mStartBookIntent != null && (mStartBookIntent.getBookType() == 1 ||
                                (mStartBookIntent.getBookType() == 6 && !TextUtils.isEmpty(mStartBookIntent.mCPBookId)))) {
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
                            0).show();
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
            // The Dang reader is re-themed only while the overlay is shown and a reader exists.
            if (isOverlayShown) {
                if (dangReader != null) {
                    applyThemeToDangReader();
                }
            }
            // brightnessPopupReady suppresses stats for exactly one theme change. It is cleared
            // below, so set it just before a programmatic check.
            if (!brightnessPopupReady) {
                StatsUtils.clickThemeOn(currentThemeType().toString());
            }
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
                    if (mStartBookIntent.getBookType() == 1) {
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
                        if (mStartBookIntent.getBookType() == 1) {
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

    int pageIndex = 0;

    private boolean actionHidden = false;
}
