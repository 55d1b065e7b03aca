package com.meizu.media.ebook;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.SeekBar;
import android.widget.TextView;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.common.enums.PopupMenuType;
import com.meizu.media.ebook.dangdang.formate.epub.DangEPubFile;
import com.meizu.media.ebook.data.BookPage;
import com.meizu.media.ebook.data.BookPageIndex;
import com.meizu.media.ebook.data.ReadJumpPosition;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.ScreenUtils;
import com.meizu.media.ebook.util.StatsUtils;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.mzb.MZBookReader;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow,ZLTextView.OnViewStateChangedListener {

    private ExecutorService executor;
    private MuPDFCore muPdfCore;
    private MuPDFReaderView pdfReaderView;
    private String bookPath2;
    private String bookFormat;
    public StartBookIntent mStartBookIntent;
    AsyncTask<Void, Void, String> loadTask;
    private boolean controlsVisible;
    private View overlayView, brightnessPanelView, moreMenuView, bottomToolbar, bottomBar;
    private TextView chapterNameView, pageNumberView;
    private SeekBar progressSeekBar;
    private AlphaAnimation fadeOutAnimation;
    private Animation slideOutAnimation;
    private PopupMenuType popupMenuType = null;
    @Inject NetworkManager networkManager;
    private ServiceConnection serviceConnection;
    private Context context;
    private FBReaderApp readerApp;
    private int pageIndex;
    private int pageOffset;
    private SafeHandler handler;
    @Inject BookContentManager bookContentManager;
    @Inject ChineseAllDownloadManager chineseDownloadManager;

    int actionType = 0;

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
                    if (mStartBookIntent != null && mStartBookIntent.getBookType() == 1) {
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
                    if (mStartBookIntent != null && mStartBookIntent.getBookType() == 1) {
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
                    if (mStartBookIntent != null && mStartBookIntent.getBookType() == 1) {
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
                    if (mStartBookIntent != null && mStartBookIntent.getBookType() == 1) {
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
        // The bottom toolbar stays visible while the reader is in speech state.
        if(bottomToolbar.isShown() && !readerApp.isInSpeechState()) {
            bottomToolbar.startAnimation(fadeOutAnimation);
            bottomToolbar.setVisibility(View.GONE);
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
        return mStartBookIntent != null && mStartBookIntent.getBookType() == 4 ?
                ColorProfile.ThemeType.DAY : ColorProfile.getColorProfile(readerApp.getColorProfileName()).getThemeType();
    }

    private boolean isSansSerifFont() {
        return ZLTextStyleCollection.Instance().getBaseStyle().FontFamilyOption.getValue().equals("sans-serif");
    }

    private ColorProfile currentColorProfile(){
        return mStartBookIntent != null && mStartBookIntent.getBookType() == 4 ?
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
        return mStartBookIntent != null && mStartBookIntent.getBookType() == 1;
    }

    public boolean isReadingDangEpubBook() {
        return mStartBookIntent != null && mStartBookIntent.getBookType() == 6;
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
    }
}
