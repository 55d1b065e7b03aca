/*
 * Keeps one reader application for the whole process, tying together the open book's model, the
 * text view that lays it out and pages it, and the reading activity it is serving now. openBook
 * adds the book to the collection, builds a new model with the book's stored bookmarks, has a
 * format plugin chosen by file type read it, and attaches the text model to the view. Positions
 * stored per book id are handed out once by takeStoredPosition. Chapter moves, bookmarks, notes,
 * downloads and auto-buy each branch on whether an online MZ book, an EPUB read through the view's
 * Dang model, or another local book is open.
 */
package org.geometerplus.fbreader.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.data.AutoBuyBook;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.data.BookToClear;
import com.meizu.media.ebook.data.ReadJumpPosition;
import com.meizu.media.ebook.dangdang.formate.DangEPubModel;
import com.meizu.media.ebook.dangdang.formate.epub.DangEPubFile;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookNoteManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.StatsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.fb2.FB2Plugin;
import org.geometerplus.fbreader.formats.mzb.MZBookPlugin;
import org.geometerplus.fbreader.formats.mzb.MZBookReader;
import org.geometerplus.fbreader.formats.oeb.OEBPlugin;
import org.geometerplus.fbreader.formats.txt.TxtBook;
import org.geometerplus.fbreader.formats.txt.TxtFile;
import org.geometerplus.fbreader.formats.txt.TxtPluginNew;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.filesystem.MZBookFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLEnumOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * Text-engine core: the reader application: the opened book and its model, the text view that pages
 * it, the reading screen it works for, and the reading options.
 */
public final class FBReaderApp extends ZLApplication {
    private static FBReaderApp ourInstance;

    /** The one reader application, made (and given its managers) on first use. */
    public static synchronized FBReaderApp Instance() {
        // Made under the class lock on first call; injection runs only when an application context
        // exists, otherwise the manager fields stay null, and methods such as uid and
        // addHighlightOrNote check for that.
        if (ourInstance == null) {
            ourInstance = new FBReaderApp();
            Context context = Abase.getContext();
            if (context != null) {
                InjectUtils.injects(context, ourInstance);
            }
        }
        return ourInstance;
    }

    @Inject BookNoteManager bookNoteManager;
    @Inject public BookReadingManager mBookReadingManager;
    @Inject public BookContentManager mBookContentManager;
    @Inject public AuthorityManager mAuthorityManager;
    @Inject public NetworkManager mNetworkManager;

    /**
     * These three are the same option objects as in the scrolling preferences, so a change through
     * either place changes both.
     */
    public final ZLEnumOption<ZLView.Animation> AnimationOption = ScrollingPreferences.Instance().AnimationOption;
    public final ZLBooleanOption TurnPageByAnyClick = ScrollingPreferences.Instance().TurnPageByAnyClick;
    public final ZLBooleanOption TurnPageByVolumeOption = ScrollingPreferences.Instance().TurnPageByVolumeOption;
    /** Line spacing in pixels. */
    public final ZLIntegerOption LeadingOption = new ZLIntegerOption("Options", "Leading", 30);
    public final ZLStringOption ChapterNameFontOption = new ZLStringOption("Options", "ChapterNameFont", "");
    public final ZLStringOption LoadingFontOption = new ZLStringOption("Options", "LoadingFont", "");
    public final ZLStringOption TextSearchPatternOption = new ZLStringOption("TextSearch", "Pattern", "");
    public final ZLStringOption ColorProfileOption = new ZLStringOption("Options", "ColorProfile", ColorProfile.DAY_THEME);
    /**
     * Brightness is kept in the range 0 to 255 and starts at 128.
     */
    public final ZLIntegerRangeOption BrightnessOption = new ZLIntegerRangeOption("Options", "Brightness", 0, 255, 128);
    public final ZLBooleanOption UseSystemBrightnessOption = new ZLBooleanOption("Options", "UseSystemBrightness", true);

    public final FBView BookTextView;
    public volatile BookModel Model;
    /**
     * The methods below cast this to BookCollectionShadow, so it has to stay one.
     */
    public IBookCollection Collection = new BookCollectionShadow();
    public ReadingActivity mWorkActivity;
    /** The most characters a note may hold (the note editor cuts a longer text to it), as a comment's editor allows. */
    public int mThoughtLength = 1000;

    private Activity myActivity;
    /**
     * The position to open each book at, by book id; filled by storePosition and emptied one entry
     * at a time by takeStoredPosition or removeBook.
     */
    private final Map<Long, ZLTextPosition> myStoredPositions = new HashMap<Long, ZLTextPosition>();
    private String myCurrentChapterName;
    private long myCurrentChapterId;
    private boolean myInSpeechMode;
    private boolean myChangeReadingTheme;
    private boolean myChangeReadingBrightness;
    private boolean myNeedResetCurrentPage;
    private boolean myAutoBuyButtonState;
    private boolean myBookOffShelf;
    private boolean myCheckAfterDownload;
    private boolean myCurrentChapterBuying;
    /**
     * Chapter id to failure reason for chapters whose auto-buy failed; while the current chapter
     * is in it, isAutoBuyBook returns false.
     */
    private final Map<Long, Integer> myAutoBuyFailedChapters = new HashMap<Long, Integer>();
    /**
     * Used as a stack: addJumpPosition pushes onto it and getJumpPosition takes the newest off.
     */
    private final List<ReadJumpPosition> myJumpPositions = new ArrayList<ReadJumpPosition>();
    /**
     * Main-thread handler shared by the repaint timer and refreshReadingUI.
     */
    private final Handler myHandler = new Handler(Looper.getMainLooper());
    private boolean myTimerStarted;
    private final Runnable myTimerTask = new Runnable() {
        @Override
        public void run() {
            // the page shows the time and battery: repaint it every minute while reading
            ZLViewWidget widget = getViewWidget();
            if (widget != null) {
                widget.repaint();
            }
            // The task posts itself again each time, so only stopTimer, which removes the pending
            // post, ends the loop.
            myHandler.postDelayed(this, 60 * 1000);
        }
    };

    private FBReaderApp() {
        BookTextView = new FBView(this);
        // The four theme ids map to one action class with different color profiles.
        addAction("day", new SwitchProfileAction(this, ColorProfile.DAY_THEME));
        addAction("night", new SwitchProfileAction(this, ColorProfile.NIGHT_THEME));
        addAction("retro", new SwitchProfileAction(this, ColorProfile.RETRO_THEME));
        addAction("ep", new SwitchProfileAction(this, ColorProfile.EYE_PROTECTION_THEME));
        // the reading screen's leave (its back, the add-to-shelf question's answers) closes its window
        addAction("cancel", new FBAction(this) {
            @Override
            protected void run(Object... params) {
                ZLApplicationWindow window = Reader.getWindow();
                if (window != null) {
                    window.close();
                }
            }
        });
    }

    public FBView getTextView() {
        return BookTextView;
    }

    public void setActivity(Activity activity) {
        myActivity = activity;
        // Any activity other than a reading screen clears mWorkActivity, so the helpers that
        // depend on the screen return null or 0 or do nothing.
        mWorkActivity = activity instanceof ReadingActivity ? (ReadingActivity) activity : null;
    }

    public Context getAppContext() {
        return myActivity;
    }

    public String getResourceString(int id) {
        return Abase.getContext().getString(id);
    }

    public boolean isReady() {
        // Both the book model and the view's text model must be set; openBook clears the view's
        // model, so this stays false while a plugin reads.
        return Model != null && BookTextView.getModel() != null;
    }

    public void resetViewWidget() {
        ZLViewWidget widget = getViewWidget();
        if (widget != null) {
            widget.reset();
            widget.repaint();
        }
    }

    public void clearTextCaches() {
        BookTextView.clearCaches();
    }

    public ColorProfile getColorProfile() {
        return ColorProfile.getColorProfile(getColorProfileName());
    }

    public String getColorProfileName() {
        return ColorProfileOption.getValue();
    }

    public void setColorProfileName(String name) {
        ColorProfileOption.setValue(name);
        // The flag stays set for whoever asks isChangeReadingTheme until
        // setChangeReadingTheme(false) clears it; brightness below works the same way.
        myChangeReadingTheme = true;
    }

    public boolean isChangeReadingTheme() {
        return myChangeReadingTheme;
    }

    public void setChangeReadingTheme(boolean changed) {
        myChangeReadingTheme = changed;
    }

    public int getCurrentBrightness() {
        return BrightnessOption.getValue();
    }

    public void setCurrentBrightness(int brightness) {
        BrightnessOption.setValue(brightness);
        myChangeReadingBrightness = true;
    }

    public boolean isChangeReadingBrightness() {
        return myChangeReadingBrightness;
    }

    public void changeReadingBrightness(boolean changed) {
        myChangeReadingBrightness = changed;
    }

    public boolean isUseSystemBrightNess() {
        return UseSystemBrightnessOption.getValue();
    }

    /** What the reading screen was asked to open. */
    public StartBookIntent getStartBookIntent() {
        return mWorkActivity != null ? mWorkActivity.mStartBookIntent : null;
    }

    public long getStartIntentBookId() {
        StartBookIntent intent = getStartBookIntent();
        // 0 for the id, and null or 0 in the two methods below, stand for no reading screen or no
        // start request.
        return intent != null ? intent.getBookId() : 0;
    }

    public String getStartIntentBookPath() {
        StartBookIntent intent = getStartBookIntent();
        return intent != null ? intent.getPath() : null;
    }

    public int getStartIntentBookType() {
        StartBookIntent intent = getStartBookIntent();
        return intent != null ? intent.getBookType() : 0;
    }

    /** The server's details of the book on the reading screen. */
    public ServerApi.BookDetail.Value getBookDetail() {
        return mWorkActivity != null ? mWorkActivity.mBookDetail : null;
    }

    public boolean isInSpeechState() {
        return myInSpeechMode;
    }

    public void setIsInSpeechMode(boolean inSpeechMode) {
        myInSpeechMode = inSpeechMode;
    }

    public void setNeedResetCurrentPage(boolean need) {
        myNeedResetCurrentPage = need;
    }

    public boolean getAutoBuyButtonState() {
        return myAutoBuyButtonState;
    }

    public void setAutoBuyButtonState(boolean state) {
        myAutoBuyButtonState = state;
    }

    public boolean isBookOffShelf() {
        return myBookOffShelf;
    }

    public void setBookOffShelf(boolean offShelf) {
        myBookOffShelf = offShelf;
    }

    public String getCurrentChapterName() {
        return myCurrentChapterName;
    }

    public void setCurrentChapterName(String name) {
        myCurrentChapterName = name;
    }

    public long getCurrentMZChapterId() {
        return myCurrentChapterId;
    }

    public void setCurrentChapterId(long chapterId) {
        myCurrentChapterId = chapterId;
    }

    public BookContentManager.Chapter getCurrentMZChapter() {
        // Only an open online book with its reader created has a current chapter here; every other
        // case gives null.
        if (Model != null && Model.Book instanceof MZBook && ((MZBook) Model.Book).getReader() != null) {
            return ((MZBook) Model.Book).getReader().getReadingChapter();
        }
        return null;
    }

    /** Where to go when the model of this book is (re)loaded. */
    public void storePosition(long bookId, ZLTextPosition position) {
        if (position != null) {
            // The position is copied into a fixed one, so later cursor moves don't change it; a
            // null position leaves any earlier entry in place.
            myStoredPositions.put(bookId, new ZLTextFixedPosition(position));
        }
    }

    /** Keeps the current page's start as the position of the opened book. */
    public void storePosition() {
        if (Model != null && BookTextView.getModel() != null) {
            storePosition(Model.Book.getId(), BookTextView.getPosition());
        }
    }

    ZLTextPosition takeStoredPosition() {
        // Removing the entry makes each stored position be used at most once.
        return Model != null ? myStoredPositions.remove(Model.Book.getId()) : null;
    }

    private static FormatPlugin pluginFor(Book book) {
        // The file's class decides first; after that only an extension of fb2, in any case, picks
        // the FB2 plugin, and every other extension gets the OEB plugin.
        if (book.File instanceof TxtFile) {
            return new TxtPluginNew();
        }
        if (book.File instanceof MZBookFile) {
            return new MZBookPlugin();
        }
        String extension = book.File.getExtension();
        if ("fb2".equalsIgnoreCase(extension)) {
            return new FB2Plugin();
        }
        return new OEBPlugin();
    }

    /** Makes the book of a file: a TXT book, an online (MZ) book, or a book of another format. */
    public Book createBook(ZLFile file) throws BookReadingException {
        if (file instanceof TxtFile) {
            return new TxtBook((TxtFile) file);
        }
        if (file instanceof MZBookFile) {
            return new MZBook((MZBookFile) file);
        }
        // Books of other formats start with id 0 and no title, encoding or language; readMetaInfo
        // fills in what the file holds.
        Book book = new Book(0, file, null, null, null);
        pluginFor(book).readMetaInfo(book);
        return book;
    }

    public void openFile(ZLFile file) {
        try {
            openBook(createBook(file));
        } catch (BookReadingException e) {
            // A failure goes to the window's exception handling, and no book is opened.
            processException(e);
        }
    }

    /** Reads the book into a new model and shows it from its stored position. */
    public synchronized void openBook(Book book) {
        if (book == null) {
            return;
        }
        ((BookCollectionShadow) Collection).addBook(book);
        // addBook above replaces an earlier Book for the same file; the new model's bookmarks are
        // read under the id marks are kept under, which for an online book is not the model Book's
        // id.
        BookModel model = new BookModel(book);
        model.setBookmarks(((BookCollectionShadow) Collection).bookmarks(markBookId(book))); // the book's stored marks
        // Model is set before reading and the view's text model cleared, so isReady is false while
        // the plugin reads.
        Model = model;
        BookTextView.setModel(null);
        StartBookIntent intent = getStartBookIntent();
        // A position stored earlier, for example by reloadBook, wins over the start request's
        // position.
        if (!(book instanceof MZBook) && intent != null && intent.getStartPosition() != null
                && !myStoredPositions.containsKey(book.getId())) {
            // a local book opens where the screen was asked to (its reading record or a bookmark)
            storePosition(book.getId(), intent.getStartPosition());
        }
        try {
            // On failure the method returns before the text model is attached to the view or the
            // loading state is ended.
            pluginFor(book).readModel(model);
        } catch (BookReadingException e) {
            processException(e);
            return;
        }
        // Attaching happens only when Model still refers to this model after reading and the view
        // doesn't already show its text model.
        if (Model == model && BookTextView.getModel() != model.getTextModel()) {
            BookTextView.setModel(model.getTextModel());
        }
        if (Model == model && (!(book instanceof MZBook) || BookTextView.getViewState()
                == com.meizu.media.ebook.common.enums.FBViewState.LOADING && BookTextView.getModel() != null)) {
            // a local book is read whole, an online book's stored chapter was just read: the screen's loading ends
            // (a chapter still downloading ends it when it comes, a paid one shows its buy page)
            BookTextView.setViewState(com.meizu.media.ebook.common.enums.FBViewState.NORMAL);
        }
        resetViewWidget();
    }

    public void reloadBook() {
        if (Model != null) {
            // Storing the page first brings the reopened book back to it, since openBook doesn't
            // replace a stored position with the start request's.
            storePosition();
            openBook(Model.Book);
        }
    }

    void processException(Exception e) {
        if (getWindow() != null) {
            getWindow().processException(e);
        }
    }

    public TOCTree getCurrentTOCElement() {
        if (Model == null) {
            return null;
        }
        // The last entry of subTrees() starting at or before the page's first paragraph is
        // current: with entries at paragraphs 0, 12 and 40 and the page at 20, it is the one at
        // 12; a page before every entry gives null.
        int paragraph = BookTextView.getStartCursor().getParagraphIndex();
        TOCTree current = null;
        for (TOCTree tree : Model.TOCTree.subTrees()) {
            if (tree.getReference() != null && tree.getReference().ParagraphIndex <= paragraph) {
                current = tree;
            }
        }
        return current;
    }

    private void gotoTOCElement(int step) {
        if (Model == null) {
            return;
        }
        List<TOCTree> trees = new ArrayList<TOCTree>(Model.TOCTree.subTrees());
        // indexOf gives -1 when no entry is current, so a step of 1 goes to the first entry and a
        // step of -1 does nothing.
        int index = trees.indexOf(getCurrentTOCElement()) + step;
        if (index >= 0 && index < trees.size() && trees.get(index).getReference() != null) {
            // The jump goes to the start of the entry's paragraph, element 0 and char 0.
            BookTextView.gotoPosition(trees.get(index).getReference().ParagraphIndex, 0, 0);
            resetViewWidget();
        }
    }

    public void gotoNextTOCElement() {
        gotoTOCElement(1);
    }

    public void gotoPreviousTOCElement() {
        gotoTOCElement(-1);
    }

    @Override
    public void onWindowClosing() {
        // Closing the window stores the page on screen, so the next openBook of this book comes
        // back to it.
        storePosition();
    }

    public BookModel getModel() {
        return Model;
    }

    public long getModelBookId() {
        // 0 when no book is open.
        return Model != null ? Model.Book.getId() : 0;
    }

    public void setBookName(String name) {
        if (Model != null && name != null) {
            Model.Book.setTitle(name);
        }
    }

    /** A reading screen is attached. */
    public boolean isActive() {
        // A reading screen that is finishing counts as not attached.
        return mWorkActivity != null && !mWorkActivity.isFinishing();
    }

    public void showBookTextView() {
        BookTextView.setViewState(com.meizu.media.ebook.common.enums.FBViewState.NORMAL);
        resetViewWidget();
    }

    public void refreshReadingUI() {
        // Posting to the main looper lets any thread call this; the reset and repaint happen
        // later.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                resetViewWidget();
            }
        });
    }

    /** Repaints unless the user is touching the page; false when it didn't. */
    public boolean refreshReadingUIOnlyIdle() {
        ZLViewWidget widget = getViewWidget();
        // While the screen is touched, for example during a page turn, nothing is reset and the
        // caller gets false.
        if (widget instanceof ZLAndroidWidget && ((ZLAndroidWidget) widget).myScreenIsTouched) {
            return false;
        }
        resetViewWidget();
        return true;
    }

    public void startTimer() {
        // The flag keeps a second call from starting a second repaint loop.
        if (!myTimerStarted) {
            myTimerStarted = true;
            // The first repaint comes one minute after starting, not at once.
            myHandler.postDelayed(myTimerTask, 60 * 1000);
        }
    }

    public void stopTimer() {
        myTimerStarted = false;
        myHandler.removeCallbacks(myTimerTask);
    }

    /** Drops what belongs to the closed reading screen. */
    public void clear() {
        // Jump history and failed auto-buy chapters belong to one reading session, so they go with
        // it along with the selection and highlightings.
        stopTimer();
        myJumpPositions.clear();
        myAutoBuyFailedChapters.clear();
        BookTextView.clearSelection();
        BookTextView.removeHighlightings(org.geometerplus.zlibrary.text.view.ZLTextHighlighting.class);
    }

    public void resetModel() {
        Model = null;
        // Clearing both makes isReady false.
        BookTextView.setModel(null);
    }

    /** Forgets the opened book and the screen it was opened for. */
    public void reset() {
        clear();
        // Unlike clear, this also forgets stored positions, so a book opened later starts at its
        // start request's position.
        myStoredPositions.clear();
        myCurrentChapterId = 0;
        myCurrentChapterName = null;
        myBookOffShelf = false;
        myCheckAfterDownload = false;
        myAutoBuyButtonState = false;
    }

    public void removeBook(BookToClear book) {
        if (book == null) {
            return;
        }
        BookCollectionShadow collection = (BookCollectionShadow) Collection;
        // The book's bookmarks are removed in every case; the book entry only when the request
        // isn't limited to bookmarks (justBM).
        collection.deleteBookmarks(book.bookId);
        if (!book.justBM) {
            collection.removeBook(book.bookId);
        }
        myStoredPositions.remove(book.bookId);
        // When the cleared book is the open one, the model's list is read again so it no longer
        // holds the deleted marks.
        if (Model != null && markBookId() == book.bookId) {
            updateBookmarkList();
        }
    }

    public void removeBooks(List<BookToClear> books) {
        for (BookToClear book : books) {
            removeBook(book);
        }
    }

    // chapters

    /** The online book's chapter reader, when an online (MZ) book is open. */
    private MZBookReader mzReader() {
        // Null for every local book; the methods below use this to tell online books from local
        // ones.
        return Model != null && Model.Book instanceof MZBook ? ((MZBook) Model.Book).getReader() : null;
    }

    private int tocCount() {
        return Model != null ? Model.TOCTree.subTrees().size() : 0;
    }

    private int currentTOCIndex() {
        return Model != null ? Model.TOCTree.subTrees().indexOf(getCurrentTOCElement()) : -1;
    }

    public boolean hasNextChapter() {
        MZBookReader mz = mzReader();
        if (mz != null) {
            return mz.hasNextChapter();
        }
        // For EPUB books read through the Dang model, each index up to its getParagraphsNumber
        // counts as a chapter (getNxtChapterPosId passes the same index to getFile): with 5 and
        // the page at index 3, 4 < 5, so a next chapter exists.
        if (BookTextView.isReadingDangEpubBook()) {
            DangEPubModel model = BookTextView.getDangEPubModel();
            return BookTextView.myCurrentPage.getDangIndexInBook() + 1 < model.getParagraphsNumber();
        }
        // Other local books count table-of-contents entries: with no current entry (-1) and 3
        // entries, 0 < 3 gives true.
        return currentTOCIndex() + 1 < tocCount();
    }

    public boolean hasPrevChapter() {
        MZBookReader mz = mzReader();
        if (mz != null) {
            return mz.hasPreviousChapter();
        }
        if (BookTextView.isReadingDangEpubBook()) {
            return BookTextView.myCurrentPage.getDangIndexInBook() > 0;
        }
        return currentTOCIndex() > 0;
    }

    public boolean isLastChapterOfBook() {
        // Anything without a next chapter counts as the last one, by the same three rules as
        // hasNextChapter.
        return !hasNextChapter();
    }

    public void gotoNextTxtChapter() {
        gotoNextTOCElement();
    }

    public void gotoPreviousTxtChapter() {
        gotoPreviousTOCElement();
    }

    /** The chapter of a local book: its number among the book's chapters. */
    public long getCurrentLocalChapterId() {
        // Before the first entry, currentTOCIndex is -1 and is raised to 0, so such pages count as
        // chapter 0.
        return Math.max(currentTOCIndex(), 0);
    }

    /** Where reading aloud goes on after this chapter: the next chapter's (file's) id. */
    public String getNxtChapterPosId() {
        MZBookReader mz = mzReader();
        if (mz != null) {
            BookContentManager.Chapter next = mz.hasNextChapter() ? mz.getNextChapter() : null;
            // Null when the online book has no next chapter.
            return next != null ? String.valueOf(next.getId()) : null;
        }
        DangEPubModel model = BookTextView.getDangEPubModel();
        if (model != null) {
            int next = BookTextView.myCurrentPage.getDangIndexInBook() + 1;
            // The next file's id, or null past the last file; local books not read through the
            // Dang model give null.
            return next < model.getParagraphsNumber() && model.getFile(next) != null ? model.getFile(next).fileId : null;
        }
        return null;
    }

    /** The text of the book after the current page's start (for the remaining reading time). */
    public int getRemainTextSize(int bookType, String path) {
        ZLTextModel model = BookTextView.getModel();
        // No view model, or one with no paragraphs, gives 0.
        if (model == null || model.getParagraphsNumber() == 0) {
            return 0;
        }
        // getTextLength is used as a running total up to a paragraph: with 1000 at the last
        // paragraph and 400 up to the one before the page's first paragraph, 600 remains.
        int paragraph = BookTextView.getStartCursor().getParagraphIndex();
        int before = paragraph > 0 ? model.getTextLength(paragraph - 1) : 0;
        return Math.max(model.getTextLength(model.getParagraphsNumber() - 1) - before, 0);
    }

    // EPUB books

    public void resetDangPageIndex() {
        BookTextView.myCurrentPage.setDangIndex(0, 0);
    }

    public ZLTextMark getEpubCurTextMark() {
        DangEPubFile file = BookTextView.getCurrentDangFile();
        int page = BookTextView.myCurrentPage.getDangIndexInChapter();
        // The page's index within its chapter picks the mark; a missing file or list, or an index
        // out of range, gives null.
        if (file == null || file.getMarkList() == null || page < 0 || page >= file.getMarkList().size()) {
            return null;
        }
        return file.getMarkList().get(page);
    }

    // jump back

    public void addJumpPosition(ReadJumpPosition position) {
        if (position != null) {
            myJumpPositions.add(position);
        }
    }

    /** The last place jumped away from (taken off the list), null when there is none. */
    public ReadJumpPosition getJumpPosition() {
        // After jumps A and then B, the first call returns B, the next A, then null.
        return myJumpPositions.isEmpty() ? null : myJumpPositions.remove(myJumpPositions.size() - 1);
    }

    public boolean isJumpAvailable() {
        return !myJumpPositions.isEmpty();
    }

    // downloads of online books (through the reading screen)

    public void addDownloadListener(ChineseAllDownloadManager.DownloadStateListener listener) {
        if (mWorkActivity != null) {
            mWorkActivity.addDownloadStateListener(listener);
        }
    }

    public void removeDownloadListener(ChineseAllDownloadManager.DownloadStateListener listener) {
        if (mWorkActivity != null) {
            mWorkActivity.removeDownloadStateListener(listener);
        }
    }

    public void downloadAroundChapterContent(List<BookContentManager.Chapter> chapters, ServerApi.BookDetail.Value detail) {
        if (mWorkActivity != null && chapters != null && !chapters.isEmpty()) {
            // Nothing is sent without a reading screen or with a null or empty chapter list.
            mWorkActivity.downloadAroundChapterContent(chapters, detail);
        }
    }

    public void downloadChapterContent(BookContentManager.Chapter chapter, ServerApi.BookDetail.Value detail) {
        if (chapter != null) {
            // A single chapter goes through the batch path as a one-element list, so the same
            // checks apply.
            downloadAroundChapterContent(Collections.singletonList(chapter), detail);
        }
    }

    /** Downloads the chapter that failed to download again. */
    public void downloadAgain() {
        MZBookReader mz = mzReader();
        if (mz != null) {
            mz.reDownloadChapter();
        }
    }

    public boolean isCheckAfterDownload() {
        return myCheckAfterDownload;
    }

    public void setCheckAfterDownload(boolean check) {
        myCheckAfterDownload = check;
    }

    // reading progress kept on the server

    /** The server's reading position of the book, handed out once (then it counts as checked). */
    public ServerApi.UserShelfBook resetRemindProgressAfterDownload() {
        // Once the screen has checked progress, later calls get null, so the server position is
        // offered once until that flag is cleared.
        if (mWorkActivity == null || mWorkActivity.isCheckedReadingProgress()) {
            return null;
        }
        ServerApi.UserShelfBook progress = mWorkActivity.getReportBookInfo();
        // The flag is set even when the screen's report is null.
        mWorkActivity.setCheckedReadingProgress(true);
        return progress;
    }

    /** Moves to the server's reading position once the book is open. */
    public void checkReadingProgress() {
        if (isReady() && mWorkActivity != null) {
            mWorkActivity.remindReadingProgress();
        }
    }

    /**
     * Goes to the server's reading position when it is in the chapter (book) on screen; not when the screen was asked
     * to open at a place (a note's or bookmark's position, a jump back): that is where the user wants to be; nor when
     * it holds no position (a shelf report of a user with no reading record sends chapter 0 at its start).
     */
    public void remindReadingProgress() {
        ServerApi.UserShelfBook progress = resetRemindProgressAfterDownload();
        StartBookIntent intent = getStartBookIntent();
        // Taking the progress first marks it checked, even when one of the checks below then skips
        // it.
        if (progress == null || !isReady() || intent != null && intent.getStartPosition() != null
                || progress.chapterId == 0 && progress.isStartOfFile()) {
            return;
        }
        // A local book, or the online chapter already on screen, moves at once to paragraph, word
        // and char; another online chapter is read first and the position stored under the model's
        // book id.
        if (mzReader() == null || progress.chapterId == getCurrentMZChapterId()) {
            BookTextView.gotoPosition(progress.paragraphIdx, progress.wordIdx, progress.charIdx);
            resetViewWidget();
        } else if (mzReader().findChapterById(progress.chapterId) != null && mzReader().readChapter(progress.chapterId)) {
            storePosition(Model.Book.getId(), new ZLTextFixedPosition(progress.paragraphIdx, progress.wordIdx, progress.charIdx));
        }
    }

    public void reportReadChapter() {
        MZBookReader mz = mzReader();
        StartBookIntent intent = getStartBookIntent();
        if (mz == null || intent == null) {
            return;
        }
        BookContentManager.Chapter chapter = mz.getReadingChapter();
        List<BookContentManager.Chapter> chapters = mz.getChapters();
        // Chapters are reported 1-based, and 0 means no chapter is being read; the total is the
        // reader's chapter count.
        StatsUtils.readBookByChapter(intent.getBookId(), intent.getBookType(), null,
                chapter != null ? chapter.getIndex() + 1 : 0, chapters != null ? chapters.size() : 0, null);
    }

    // auto-buy of online books

    private String uid() {
        // Null when injection never ran, which turns off auto-buy and the note features below.
        return mAuthorityManager != null ? mAuthorityManager.getUid() : null;
    }

    public boolean isAutoBuyBook() {
        long bookId = getStartIntentBookId();
        // A start request with id 0, or a current chapter in the failed map, rules out auto-buy
        // even for a book in the saved auto-buy list.
        return bookId != 0 && uid() != null && !myAutoBuyFailedChapters.containsKey(getCurrentMZChapterId())
                && AutoBuyBook.load(bookId, uid()) != null;
    }

    /** The user signed the auto-buy agreement. */
    public boolean isAuthorizationForAutoBuy() {
        if (mAuthorityManager == null || !mAuthorityManager.isFlymeAuthenticated() || Abase.getContext() == null) {
            return false;
        }
        SharedPreferences preferences = Abase.getContext().getSharedPreferences("auto_buy", Context.MODE_PRIVATE);
        // The agreement is stored per user under the key "argument:" followed by the uid; no
        // stored value counts as not signed.
        return preferences.getBoolean("argument:" + mAuthorityManager.getUid(), false);
    }

    public void removeFromAutoBuyList() {
        AutoBuyBook book = uid() != null ? AutoBuyBook.load(getStartIntentBookId(), uid()) : null;
        if (book != null) {
            book.delete();
        }
    }

    public void addAutoBuyFailedChapter(long chapterId, int reason) {
        // A later failure of the same chapter replaces the earlier reason.
        myAutoBuyFailedChapters.put(chapterId, reason);
    }

    public void clearAutoBuyFailedState() {
        myAutoBuyFailedChapters.clear();
    }

    public void currentChapterBuying(boolean buying) {
        myCurrentChapterBuying = buying;
    }

    /** Buys a chapter for an auto-buy book. */
    public void autoBuy(BookContentManager.Chapter chapter) {
        if (mWorkActivity != null && isAutoBuyBook()) {
            mWorkActivity.autoBuy(chapter);
        }
    }

    /** Buys the next chapter ahead for an auto-buy book. */
    public void autoBuy() {
        if (mWorkActivity != null && mzReader() != null && isAutoBuyBook()) {
            mWorkActivity.autoBuy();
        }
    }

    // bookmarks

    /** The book the marks are kept under: an online book's own id (its model's Book has the chapter's). */
    private long markBookId() {
        return markBookId(Model.Book);
    }

    private static long markBookId(Book book) {
        return book instanceof MZBook ? ((MZBook) book).getBookId() : book.getId();
    }

    private long currentChapterIdForMarks() {
        // Online books use the server chapter id, local books the table-of-contents index,
        // matching how their marks and notes are filed.
        return mzReader() != null ? getCurrentMZChapterId() : getCurrentLocalChapterId();
    }

    /** Bookmarks the current page. */
    public void addBookmark() {
        // Both models are needed; the view's start and end cursors bound the page's text.
        if (Model == null || BookTextView.getModel() == null) {
            return;
        }
        ZLTextWordCursor start = BookTextView.getStartCursor();
        String text = BookTextView.getText(start, BookTextView.getEndCursor());
        // Only the first 60 characters of the page are kept as the mark's text, trimmed
        // afterwards.
        text = text.length() > 60 ? text.substring(0, 60) : text;
        TOCTree chapter = getCurrentTOCElement();
        String chapterName = mzReader() != null ? getCurrentChapterName() : chapter != null ? chapter.getText() : null;
        Bookmark bookmark = new Bookmark(markBookId(), currentChapterIdForMarks(), chapterName, text.trim(), start);
        // The page number is saved with the base font size it was counted at, since page numbers
        // hold only for that size.
        bookmark.setPageIndex(BookTextView.getCurrentPage(),
                org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection.Instance().getBaseStyle().getFontSize());
        ((BookCollectionShadow) Collection).saveBookmark(bookmark);
        updateBookmarkList();
    }

    public void updateBookmarkList() {
        if (Model != null) {
            // Reading again from the collection keeps the model's list equal to the stored marks.
            Model.setBookmarks(((BookCollectionShadow) Collection).bookmarks(markBookId()));
        }
    }

    public void deleteBookmark(Bookmark bookmark) {
        Collection.deleteBookmark(bookmark);
        updateBookmarkList();
    }

    // notes and highlights (BookThoughtData)

    private List<BookThoughtData> loadHighlights() {
        String uid = uid();
        if (Model == null || uid == null) {
            return new ArrayList<BookThoughtData>();
        }
        List<BookThoughtData> list = new ArrayList<BookThoughtData>();
        // Marks are found by the start request's book id, except local books not read through the
        // Dang model, which are found by path.
        long bookId = getStartIntentBookId();
        // Online books load only the current chapter's entries; the other kinds load the whole
        // book's.
        if (mzReader() != null) {
            list.addAll(BookThoughtData.loadMZBookHighLight(uid, bookId, getCurrentMZChapterId()));
            list.addAll(BookThoughtData.loadMZBookThought(uid, bookId, getCurrentMZChapterId()));
        } else if (BookTextView.isReadingDangEpubBook()) {
            list.addAll(BookThoughtData.loadDangBookHighLight(uid, bookId));
            list.addAll(BookThoughtData.loadDangBookThought(uid, bookId));
        } else if (getStartIntentBookPath() != null) {
            list.addAll(BookThoughtData.loadLocalBookHighLight(uid, getStartIntentBookPath()));
            list.addAll(BookThoughtData.loadLocalBookThought(uid, getStartIntentBookPath()));
        }
        return list;
    }

    /** Shows the notes and highlights of the chapter (book) on screen on the page. */
    public void setBookmarkHighLight(FBView view) {
        // Earlier note highlightings are removed first, so calling this again doesn't draw them
        // twice.
        view.removeHighlightings(BookNoteHighlighting.class);
        for (BookThoughtData data : loadHighlights()) {
            view.addHighlighting(new BookNoteHighlighting(view, Collection, data));
        }
    }

    public void setBookmarkHighlightings(FBView view, Bookmark except) {
        setBookmarkHighLight(view);
    }

    public void updateBookThoughtOrHighLight(FBView view, BookThoughtData data) {
        if (data != null) {
            // Adds one highlighting without reloading the others.
            view.addHighlighting(new BookNoteHighlighting(view, Collection, data));
        }
    }

    /** Clears the paragraphs' note counts of the chapter on screen and has the reader fetch them again. */
    public void initBookNoteCountMap() {
        // The view's counts are cleared now; the reading screen then fetches new ones.
        BookTextView.clearBookNoteCount();
        if (mWorkActivity != null) {
            mWorkActivity.initBookNoteCount();
        }
    }

    /** Counts the notes of each paragraph from the notes stored on this device. */
    public void initBookNoteCountFromDB() {
        HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
        HashMap<Integer, Boolean> own = new HashMap<Integer, Boolean>();
        for (BookThoughtData data : loadHighlights()) {
            // Only notes (isHighlight 0) are counted, keyed by the paragraph where each note ends:
            // two notes ending in paragraph 4 give a count of 2 for it.
            if (data.isHighlight == 0) {
                Integer count = counts.get(data.endParagraph);
                counts.put(data.endParagraph, count != null ? count + 1 : 1);
                own.put(data.endParagraph, true);
            }
        }
        // The same counts go in twice, as two separate maps.
        BookTextView.updateBooKNoteCount(counts, new HashMap<Integer, Integer>(counts));
        // Each counted paragraph is marked as holding the user's own note.
        BookTextView.initMyParagraphBookThought(own);
    }

    /**
     * Saves the selected text (or, for a whole paragraph, that paragraph) as a highlight, or as a
     * note when there is note text, and shows it.
     */
    public void addHighlightOrNote(String note, int privateState, boolean wholeParagraph, boolean format,
                                   int paragraph, int startX, int endX) {
        if (Model == null || BookTextView.getModel() == null) {
            return;
        }
        ZLTextPosition start = BookTextView.getSelectionStartPosition();
        ZLTextPosition end = BookTextView.getSelectionEndPosition();
        // A whole-paragraph request, or no selection, covers the given paragraph from its first
        // element to its last.
        if (wholeParagraph || start == null) {
            start = new ZLTextFixedPosition(paragraph, 0, 0);
            String text = BookTextView.getParagraphText(paragraph, 0, 0);
            // The last element is the paragraph length minus one, but never below 0.
            end = new ZLTextFixedPosition(paragraph, Math.max(new org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor(
                    BookTextView.getModel(), paragraph).getParagraphLength() - 1, 0), 0);
            // An empty paragraph saves nothing.
            if (text.isEmpty()) {
                return;
            }
        }
        BookThoughtData data = new BookThoughtData();
        data.uid = uid();
        data.bookId = getStartIntentBookId();
        data.chapterId = currentChapterIdForMarks();
        data.chapterName = mzReader() != null ? getCurrentChapterName()
                : getCurrentTOCElement() != null ? getCurrentTOCElement().getText() : null;
        data.startParagraph = start.getParagraphIndex();
        data.startElement = start.getElementIndex();
        data.startChar = start.getCharIndex();
        data.endParagraph = end.getParagraphIndex();
        data.endElement = end.getElementIndex();
        data.endChar = end.getCharIndex();
        data.originalText = BookTextView.getText(start, end);
        data.note = note;
        // Null or empty note text makes a highlight (1); any text makes a note (0).
        data.isHighlight = note == null || note.isEmpty() ? 1 : 0;
        data.isPrivate = privateState;
        data.bookPath = getStartIntentBookPath();
        data.bookTitle = Model.Book.getTitle();
        // ONLINE for online books and EPUBs read online, LOCAL otherwise.
        data.isOnline = mzReader() != null || BookTextView.isReadOnlineEpub() ? BookThoughtData.ONLINE : BookThoughtData.LOCAL;
        data.createTime = System.currentTimeMillis();
        data.lastUpdateTime = data.createTime;
        // The entry is saved on the device first, then handed to the note manager when injection
        // provided one.
        data.save();
        if (bookNoteManager != null) {
            bookNoteManager.addNewNote(data, true);
        }
        // The selection is cleared, then every highlighting is read again, so the new entry shows
        // with the existing ones.
        BookTextView.clearSelection();
        setBookmarkHighLight(BookTextView);
        resetViewWidget();
    }

    public void addSelectionHighlight() {
        ZLTextPosition start = BookTextView.getSelectionStartPosition();
        if (start != null) {
            // An empty note and private state 1 make a plain highlight; with a selection present,
            // the paragraph argument is not used.
            addHighlightOrNote("", 1, false, false, start.getParagraphIndex(), 0, 0);
        }
    }
}
