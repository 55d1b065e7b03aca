package com.meizu.media.ebook;
import android.app.Activity;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.common.enums.PopupMenuType;
import com.meizu.media.ebook.dangdang.formate.epub.DangEPubFile;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.widget.OptionPopupWindow;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.BookNoteHighlighting;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.mzb.MZBookReader;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.hyphenation.ZLTextHyphenator;
import org.geometerplus.zlibrary.text.view.ZLTextHighlighting;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.view.AndroidFontUtil;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener,
        ZLApplicationWindow, ZLTextView.OnViewStateChangedListener {
    private OptionPopupWindow optionPopup;
    private boolean checkedReadingProgress = false;
    private boolean isHighlightSelected = false;
    private int brightnessLevel;
    private RelativeLayout rootLayout;
    private FBReaderApp readerApp;
    private Runnable pendingRunnable;
    private String bookPath;
    private ZLAndroidWidget androidWidget;
    private boolean downloadFinished;
    private SafeHandler handler;
    private Runnable hideMenuTask;
    private View topBar;
    private SeekBar brightnessSeekBar;
    private ExecutorService executor;
    private boolean endOfBookPending = false;
    AsyncTask<Void, Void, String> loadTask;
    private int pageCounter = 0;
    private Animation pagingAnimation;
    private View dialogPanel;
    private LinearLayout jumpLayout;
    private ImageView coverImage;
    private TextView jumpText;
    private SeekBar progressSeekBar;
    @Inject
    ChineseAllDownloadManager chineseDownloadManager;
    @Inject
    AuthorityManager authorityManager;
    private TextView chapterNameView;
    private TextView pageNumberView;
    private boolean isInForeground;
    private boolean autoHideEnabled = true;
    private boolean hideOtherThoughts = true;
    private PopupMenuType popupMenuType = null;
    private int pageIndex;
    public StartBookIntent mStartBookIntent;
    private MuPDFReaderView pdfReaderView;
    private Runnable bindRunnable;
    private ServiceConnection serviceConnection;
    private Runnable detailTask;
    private GetRecommendBookAction recommendBookAction;
    int counter = 0;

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
        if (mStartBookIntent != null && mStartBookIntent.getBookType() == 1) {
            list.addAll(BookThoughtData.loadMZBookHighLight(authorityManager.getUid(), mStartBookIntent.getBookId(), readerApp.getCurrentMZChapterId()));
        } else if (mStartBookIntent != null && mStartBookIntent.getBookType() == 6) {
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
        if (mStartBookIntent != null && mStartBookIntent.getBookType() == 1) {
            list.addAll(BookThoughtData.loadMZBookHighLight(authorityManager.getUid(), mStartBookIntent.getBookId(), readerApp.getCurrentMZChapterId()));
        } else if (mStartBookIntent != null && mStartBookIntent.getBookType() == 6) {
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
        FBView wtm = readerApp.getTextView();
        if (isReadingDangEpubBook()) {
            wtm.makeDangPageSelected(data.startElement, data.endElement);
        } else {
            wtm.selectHighLight(data);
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
                if (mStartBookIntent != null && mStartBookIntent.getBookType() == 1) {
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

        SharedPreferences preferences = this.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", 0);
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
            if (this.mStartBookIntent != null && this.mStartBookIntent.getBookType() == 1) {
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
}
