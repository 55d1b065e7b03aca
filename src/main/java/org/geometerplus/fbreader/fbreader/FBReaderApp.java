package org.geometerplus.fbreader.fbreader;

import android.app.Activity;
import android.content.Context;

import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookNoteManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.InjectUtils;

import java.util.ArrayList;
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
import org.geometerplus.fbreader.formats.oeb.OEBPlugin;
import org.geometerplus.fbreader.formats.txt.TxtBook;
import org.geometerplus.fbreader.formats.txt.TxtFile;
import org.geometerplus.fbreader.formats.txt.TxtPluginNew;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.filesystem.MZBookFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLEnumOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * Text-engine core: the reader application: the opened book and its model, the text view that pages
 * it, the reading screen it works for, and the reading options.
 */
public final class FBReaderApp extends ZLApplication {
    private static FBReaderApp ourInstance;

    /** The one reader application, made (and given its managers) on first use. */
    public static synchronized FBReaderApp Instance() {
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

    public final ZLEnumOption<ZLView.Animation> AnimationOption = ScrollingPreferences.Instance().AnimationOption;
    public final ZLBooleanOption TurnPageByAnyClick = ScrollingPreferences.Instance().TurnPageByAnyClick;
    public final ZLBooleanOption TurnPageByVolumeOption = ScrollingPreferences.Instance().TurnPageByVolumeOption;
    public final ZLIntegerRangeOption LeadingOption = new ZLIntegerRangeOption("Options", "Leading", 0, 100, 30);
    public final ZLIntegerRangeOption ChapterNameLeadingOption = new ZLIntegerRangeOption("Options", "ChapterNameLeading", 0, 100, 30);
    public final ZLStringOption ChapterNameFontOption = new ZLStringOption("Options", "ChapterNameFont", "");
    public final ZLStringOption LoadingFontOption = new ZLStringOption("Options", "LoadingFont", "");
    public final ZLStringOption TextSearchPatternOption = new ZLStringOption("TextSearch", "Pattern", "");
    public final ZLStringOption ColorProfileOption = new ZLStringOption("Options", "ColorProfile", ColorProfile.DAY_THEME);
    public final ZLIntegerRangeOption BrightnessOption = new ZLIntegerRangeOption("Options", "Brightness", 0, 255, 128);
    public final ZLBooleanOption UseSystemBrightnessOption = new ZLBooleanOption("Options", "UseSystemBrightness", true);

    public final FBView BookTextView;
    public volatile BookModel Model;
    public IBookCollection Collection = new BookCollectionShadow();
    public ReadingActivity mWorkActivity;
    public int mThoughtLength;

    private Activity myActivity;
    private StartBookIntent myStartBookIntent;
    private ServerApi.BookDetail.Value myBookDetail;
    private final Map<Long, ZLTextPosition> myStoredPositions = new HashMap<Long, ZLTextPosition>();
    private String myCurrentChapterName;
    private long myCurrentChapterId;
    private boolean myInSpeechMode;
    private boolean myChangeReadingTheme;
    private boolean myChangeReadingBrightness;
    private boolean myNeedResetCurrentPage;
    private boolean myAutoBuyButtonState;
    private boolean myBookOffShelf;

    private FBReaderApp() {
        BookTextView = new FBView(this);
    }

    public FBView getTextView() {
        return BookTextView;
    }

    public void setActivity(Activity activity) {
        myActivity = activity;
        mWorkActivity = activity instanceof ReadingActivity ? (ReadingActivity) activity : null;
    }

    public Context getAppContext() {
        return myActivity;
    }

    public boolean isReady() {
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

    public StartBookIntent getStartBookIntent() {
        return myStartBookIntent;
    }

    public void setStartBookIntent(StartBookIntent intent) {
        myStartBookIntent = intent;
    }

    public long getStartIntentBookId() {
        return myStartBookIntent != null ? myStartBookIntent.getBookId() : 0;
    }

    public String getStartIntentBookPath() {
        return myStartBookIntent != null ? myStartBookIntent.getPath() : null;
    }

    public int getStartIntentBookType() {
        return myStartBookIntent != null ? myStartBookIntent.getBookType() : 0;
    }

    public ServerApi.BookDetail.Value getBookDetail() {
        return myBookDetail;
    }

    public void setBookDetail(ServerApi.BookDetail.Value detail) {
        myBookDetail = detail;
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
        if (Model != null && Model.Book instanceof MZBook && ((MZBook) Model.Book).getReader() != null) {
            return ((MZBook) Model.Book).getReader().getReadingChapter();
        }
        return null;
    }

    /** Where to go when the model of this book is (re)loaded. */
    public void storePosition(long bookId, ZLTextPosition position) {
        if (position != null) {
            myStoredPositions.put(bookId, new ZLTextFixedPosition(position));
        }
    }

    /** Keeps the current page's start as the position of the opened book. */
    public void storePosition() {
        if (Model != null && BookTextView.getModel() != null) {
            storePosition(Model.Book.getId(), BookTextView.getStartCursor());
        }
    }

    ZLTextPosition takeStoredPosition() {
        return Model != null ? myStoredPositions.remove(Model.Book.getId()) : null;
    }

    public ZLTextPosition getStoredPosition(long bookId) {
        return myStoredPositions.get(bookId);
    }

    private static FormatPlugin pluginFor(Book book) {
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
        Book book = new Book(0, file, null, null, null);
        pluginFor(book).readMetaInfo(book);
        return book;
    }

    public void openFile(ZLFile file) {
        try {
            openBook(createBook(file));
        } catch (BookReadingException e) {
            processException(e);
        }
    }

    /** Reads the book into a new model and shows it from its stored position. */
    public synchronized void openBook(Book book) {
        if (book == null) {
            return;
        }
        BookModel model = new BookModel(book);
        Model = model;
        BookTextView.setModel(null);
        try {
            pluginFor(book).readModel(model);
        } catch (BookReadingException e) {
            processException(e);
            return;
        }
        if (Model == model && BookTextView.getModel() != model.getTextModel()) {
            BookTextView.setModel(model.getTextModel());
        }
        resetViewWidget();
    }

    public void reloadBook() {
        if (Model != null) {
            storePosition();
            openBook(Model.Book);
        }
    }

    private void processException(Exception e) {
        if (getWindow() != null) {
            getWindow().processException(e);
        }
    }

    public TOCTree getCurrentTOCElement() {
        if (Model == null) {
            return null;
        }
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
        int index = trees.indexOf(getCurrentTOCElement()) + step;
        if (index >= 0 && index < trees.size() && trees.get(index).getReference() != null) {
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

    public void deleteBookmark(Bookmark bookmark) {
        Collection.deleteBookmark(bookmark);
    }

    @Override
    public void onWindowClosing() {
        storePosition();
    }
}
