package com.meizu.media.ebook;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import butterknife.InjectView;
import butterknife.OnClick;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.MuPDFView;
import com.artifex.mupdfdemo.ReaderView;
import com.meizu.common.widget.CompleteToast;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.data.ReadingRecord;
import com.meizu.media.ebook.data.tts.BookContentSource;
import com.meizu.media.ebook.data.tts.SpeechDataRepository;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookNoteManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.tts.TtsClientHelper;
import com.meizu.media.ebook.tts.TtsPlayer;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.TtsSettingPopupHelper;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.fbreader.ScrollingPreferences;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow, ZLTextView.OnViewStateChangedListener {

    private MuPDFReaderView pdfReaderView;
    private MuPDFCore muPdfCore;

    private TextView pageIndicator;// pdf
    @Inject
    NetworkManager networkManager;

    private FBReaderApp readerApp;
    private GetRecommendBookAction recommendBookAction;

    private ViewAnimator menuAnimator;

    private View overlayView;
    private ImageButton menuToggleButton;
    private TextView chapterTitleText;
    private TextView chapterPageText;
    private RelativeLayout bottomBar2;
    private View bottomBar;
    private View secondaryMenuView;

    private ImageButton backButton;
    private ImageButton addToBookshelfButton;
    private ImageButton actionButton;
    private ImageButton downloadButton;
    private ImageButton noteButton;

    private boolean controlsVisible;
    private boolean smartTouchEnabled = true;

    AsyncTask<Void, Void, String> loadTask;
    private String bookFormat;
    private SafeHandler handler;
    private int bookmarkPosition = -1;
    private Intent startIntent;

    private int screenWidth;
    private int screenHeight;
    private int currentPage;
    private int currentParagraph = -1;
    private int pageCount;

    private int catalogEndIndex = -1;
    private int downloadState = -1;

    private SensorEventListener sensorListener;
    @Inject
    PurchaseManager purchaseManager;
    @Inject
    AuthorityManager authorityManager;

    public ServerApi.BookDetail.Value mBookDetail;
    public StartBookIntent mStartBookIntent;

    private RelativeLayout rootLayout;
    private RelativeLayout.LayoutParams bottomBarParams;
    private int bookCoinCount;
    private int bookCoinBonus;
    private boolean autoBuyEnabled;

    private TtsSettingPopupHelper ttsSettingPopup;
    private View bottomToolbar;

    boolean inTtsMode;
    private View bottomBackground;
    private View moreMenuView;
    private int actionType;
    private TtsClientHelper ttsClientHelper;
    private MainThreadEventListener<TtsPlayer.OnSpeechEvent> mSpeechListener;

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
            if (mStartBookIntent.getBookType() == 4) {
                if (bookFormat != null && pdfReaderView != null) {
                    SharedPreferences.Editor editor = getSharedPreferences(
                            "com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE).edit();
                    editor.putInt("page" + bookFormat, pdfReaderView.getDisplayedViewIndex());
                    editor.commit();
                }
            } else if (mStartBookIntent.getBookType() == 1) {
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
                result.setBookType(1);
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
                        SharedPreferences sp0 = getSharedPreferences("end_book_list", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp0.edit();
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
     * The private constructor means only this activity creates MenuParams.
     */
    static class MenuParams {
        boolean hasChapters;
        boolean needsRefresh;

        private MenuParams() {
        }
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

    @Inject
    BookNoteManager bookNoteManager;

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
    @InjectView(R.id.tts_btn_paly) ImageView mTtsBtnPaly;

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
        bottomToolbar.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
        backButton.setVisibility(View.INVISIBLE);
        chapterPageText.setVisibility(View.VISIBLE);
        chapterTitleText.setVisibility(View.INVISIBLE);
        // For type 5 the bottom background is added to the root layout here. exitTtsMode removes
        // it again for the same type, so the add and remove must stay paired.
        if (mStartBookIntent != null && mStartBookIntent.getBookType() == 5) {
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
        bottomToolbar.setVisibility(View.INVISIBLE);
        inTtsMode = false;

        // A stop duration of -1 is written on every exit.
        getSharedPreferences("tts_sp", Context.MODE_APPEND)
            .edit().putInt("tts_stop_duration", -1).apply();

        if (mStartBookIntent != null && mStartBookIntent.getBookType() == 5) {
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
}
