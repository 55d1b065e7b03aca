/*
 * Tracks a book's chapter list and the chapter being read, and writes chapter text into the
 * reader's book model. A chapter is opened through readChapter or gotoChapter. Its text comes from
 * the ChapterLoader cache, then from the reading manager's stored content, and otherwise a
 * download is started; paid chapters go to auto-buy or the buy view. The downloadStateListener
 * finishes that path when the chapter held in downloadingChapter completes or fails, writing its
 * text into the model and positioning the view. Next and previous lookups rely on chapterIndex
 * matching each chapter's getIndex, and getInstance hands out one shared reader until reset clears
 * it.
 */
package org.geometerplus.fbreader.formats.mzb;

import com.meizu.media.ebook.common.enums.DownloadState;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.LogUtils;

import hugo.weaving.DebugLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;

/**
 *
 * 书籍章节读取器
 *
 */
public class MZBookReader extends BasicChapterReader {
    /**
     * Book id set by setModel and used by getChapters to load the chapter list from the catalog.
     */
    private  long bookId;
    private  BookModel bookModel;
    /**
     * Writer built over bookModel in setMyBookModel; writeChapterToModel writes nothing while it
     * is null, for example after delete.
     */
    private BookReader bookReader;
    /**
     * Shared reader created lazily by getInstance and dropped by reset.
     */
    private static MZBookReader instance;
    /**
     * Index of the reading chapter as given by Chapter.getIndex, with 0 meaning no chapter
     * matched. The next and previous checks treat indices as running from 1 to the list size.
     */
    private int chapterIndex = 0;
    /**
     * Last chapter matched by gotoChapterById; it is kept when a later lookup fails.
     */
    private BookContentManager.Chapter readingChapter;
    /**
     * Paid chapter whose name and price setBuyMessage puts on the view; it must be set before
     * setBuyMessage runs.
     */
    private BookContentManager.Chapter buyingChapter;
    /**
     * Chapter whose download result the listener acts on; events for other chapters are ignored
     * apart from progress.
     */
    private BookContentManager.Chapter downloadingChapter;
    /**
     * Cached chapter list: null until getChapters first runs, and null again after
     * clearChapterList.
     */
    private List<BookContentManager.Chapter> chapters;

    //正在加载的章节id
    private long loadingChapterId = -1;

    /**
     * Package-private, so other code obtains the shared reader through getInstance.
     */
    MZBookReader() {
    }

    /**
     * Creates the reader on first call and returns the same object until reset clears the static
     * field.
     */
    public static MZBookReader getInstance() {
        if (instance == null) {
            instance = new MZBookReader();
        }
        return instance;
    }

    /**
     * Stores the book id and rebuilds the BookReader over the given model. The chapter list is not
     * reloaded here, so an already cached list stays until clearChapterList runs.
     */
    public void setModel(final long bookId, final BookModel bookModel) {

        this.bookId = bookId;
        setMyBookModel(bookModel);

    }


    /**
     * Drops the shared instance so the next getInstance builds a new reader, and clears this
     * object's download target and chapter list. readingChapter, chapterIndex and buyingChapter
     * are left unchanged.
     */
    public void reset() {
        instance = null;
        downloadingChapter = null;
        clearChapterList();
    }

    public long getBookId() {
        return bookId;
    }

    /**
     * Loads the list lazily: when it is null or empty, it asks BookCatalogManager for the chapters
     * of bookId for the current user. If the app or its authority manager is missing, or nothing
     * loads, an empty list is returned and the load is tried again on the next call. The returned
     * object is the cached list itself, so any change a caller makes to it changes the cache.
     */
    public List<BookContentManager.Chapter> getChapters() {
        if (chapters == null || chapters.isEmpty()) {
            List<BookContentManager.Chapter> localChapters = null;
            FBReaderApp fbReaderApp = FBReaderApp.Instance();
            if (fbReaderApp != null && fbReaderApp.mAuthorityManager != null) {
                localChapters = BookCatalogManager.getInstance().loadChapterList(getBookId(), fbReaderApp.mAuthorityManager.getUid(), fbReaderApp.getBookDetail());
            }
            if (chapters == null) {
                chapters = new ArrayList<>();
            }
            if (localChapters != null) {
                chapters.addAll(localChapters);
            }
        }
        return chapters;
    }


    /**
     * @方法说明 ：是否存在下一章
     */
    @Override
    public synchronized boolean hasNextChapter() {
        List<BookContentManager.Chapter> chapters = getChapters();
        // Relies on indices running from 1 to the list size. With five chapters, index 4 gives
        // true and index 5 gives false. Index 0 (nothing selected) gives true whenever any chapter
        // exists.
        return (chapters != null) && (chapterIndex < chapters.size());
    }

    /**
     * @方法说明 ：是否存在上一章
     */
    @Override
    public synchronized boolean hasPreviousChapter() {
        boolean result = false;
        List<BookContentManager.Chapter> chapters = getChapters();
        // Index 2 or above has a chapter before it; index 1 is the first chapter, and 0 means
        // nothing is selected.
        if (chapters != null && chapterIndex > 1
                && chapters.size() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * @方法说明 ：获取下一章
     */
    @Override
    public synchronized BookContentManager.Chapter getNextChapter() {
        BookContentManager.Chapter nextChapter = null;
        // Looks for the chapter whose index is one above chapterIndex. It returns null if no
        // chapter carries that index, even when hasNextChapter said yes.
        if (hasNextChapter()) {
            List<BookContentManager.Chapter> chapters = getChapters();
            if (chapters != null) {
                for (BookContentManager.Chapter chapter : chapters) {
                    if (chapter.getIndex() == chapterIndex + 1) {
                        nextChapter = chapter;
                        break;
                    }
                }
            }
        }
        return nextChapter;
    }

    /**
     * 返回列表的最后一章
     */
    public synchronized BookContentManager.Chapter getLastChapter() {
        // Picks the chapter with the highest index regardless of list order; an empty list gives
        // null.
        BookContentManager.Chapter lastChapter = null;
        List<BookContentManager.Chapter> chapters = getChapters();
        // Starts below the first index 1, so a single chapter at index 1 is still returned.
        int lastChapterIndex = 0;
        if (chapters != null) {
            for (BookContentManager.Chapter chapter : chapters) {
                if (chapter.getIndex() > lastChapterIndex) {
                    lastChapterIndex = chapter.getIndex();
                    lastChapter = chapter;
                }
            }
        }
        return lastChapter;
    }

    /**
     * @方法说明 ：获取上一章
     */
    @Override
    public synchronized BookContentManager.Chapter getPreviousChapter() {
        BookContentManager.Chapter previousChapter = null;
        // Looks for the chapter with index one below chapterIndex, so index 7 looks for 6. It
        // returns null when hasPreviousChapter is false or that index is absent.
        if (hasPreviousChapter()) {
            List<BookContentManager.Chapter> chapters = getChapters();
            if (chapters != null) {
                for (BookContentManager.Chapter chapter : chapters) {
                    if (chapter.getIndex() == chapterIndex - 1) {
                        previousChapter = chapter;
                        break;
                    }
                }
            }
        }
        return previousChapter;
    }

    /**
     * @方法说明 ：切换到指定章节
     */
    @Override
    public synchronized void gotoChapterById(long chapterId) {
        // The index is cleared before the search. An unknown id or -1 therefore leaves
        // chapterIndex at 0, while readingChapter keeps the chapter matched earlier.
        chapterIndex = 0;
        if (chapterId != -1L) {
            List<BookContentManager.Chapter> chapters = getChapters();
            if (chapters != null) {
                for (BookContentManager.Chapter chapter : chapters) {
                    if (chapter.getId() == chapterId) {
                        chapterIndex = chapter.getIndex();
                        readingChapter = chapter;
                        FBReaderApp fbReaderApp = FBReaderApp.Instance();
                        if (fbReaderApp != null) {
                            // Keeps the app's current chapter id in step with the selection.
                            fbReaderApp.setCurrentChapterId(chapter.getId());
                        }
                        return;
                    }
                }
            }
            return;
        }
    }

    /**
     * @方法说明 ：通过Id查找章节
     */
    public synchronized BookContentManager.Chapter findChapterById(long chapterId) {
        // Pure lookup: unlike gotoChapterById, it changes neither chapterIndex nor readingChapter.
        // An id of -1 or an unknown id gives null.
        BookContentManager.Chapter chapter = null;
        if (chapterId != -1L) {
            List<BookContentManager.Chapter> chapters = getChapters();
            if (chapters != null) {
                for (BookContentManager.Chapter c : chapters) {
                    if (c.getId() == chapterId) {
                        return c;
                    }
                }
            }
        }
        return chapter;
    }

    /**
     * @方法说明 ：切换到指定章节并返回该章节
     */
    public synchronized BookContentManager.Chapter getChapterById(long chapterId) {
        // If the id is not found, this returns the previously read chapter rather than null,
        // unless no chapter was read before.
        gotoChapterById(chapterId);
        return getReadingChapter();
    }

    /**
     * @方法说明 ：获取正在阅读的章节
     */
    @Override
    public synchronized BookContentManager.Chapter getReadingChapter() {
        return readingChapter;
    }

    public BookModel getMyBookModel() {
        return bookModel;
    }

    public void setMyBookModel(final BookModel bookModel) {
        this.bookModel = bookModel;
        bookReader = new BookReader(bookModel);
    }

    /**
     * @方法说明 : 将章节标题和内容写入模型
     */
    private synchronized boolean writeChapterToModel(String title, char[][] chapterContent) {
        // Returns false only when no BookReader exists. The title is written inside its own
        // pushKind/popKind pair, and the body paragraphs follow in a second pair, so each push is
        // matched by a pop. A null body is replaced by FBView.emptyContents before the paragraph
        // loop.
        boolean setModelSuccess = false;
        if (bookReader != null) {
            char[][] content;
            if (chapterContent == null) {
                content = FBView.emptyContents;
            } else {
                content = chapterContent;
            }
            // Switches the writer to the main text model before any title or paragraph is added.
            bookReader.setMainTextModel();
            bookReader.Model.Book.setTitle(title);
            bookReader.pushKind((byte) 34);
            bookReader.addTitle(title);
            bookReader.popKind();

            bookReader.pushKind((byte) 0);
            writeParagraphs(content);
            bookReader.popKind();
            setModelSuccess = true;
        }
        return setModelSuccess;
    }

    private void writeParagraphs(char[][] content) {
        if (content != null) {
            // Each row of the array becomes one paragraph, so a chapter with 30 rows yields 30
            // paragraphs after the title.
            for (int j = 0; j < content.length; ++j) {
                bookReader.beginParagraph();
                bookReader.addData(content[j]);
                bookReader.endParagraph();
            }
        }
        System.gc();
        System.gc();

    }

    /**
     * Tries the ChapterLoader cache first and falls back to loadChapterContentFromDB. A null
     * chapter returns null without error. A real chapter whose text is found in neither place
     * throws, and callers catch this to report a failed read.
     */
    private synchronized char[][] loadChapterContent(BookContentManager.Chapter chapter) throws Exception {
        char[][] chapterContentByChapterId = null;
        if (chapter == null) {
            chapterContentByChapterId = null;
        } else {
            chapterContentByChapterId = ChapterLoader.Instance().getChapterContentByChapterId(chapter.getId());
            if (chapterContentByChapterId == null) {
                chapterContentByChapterId = loadChapterContentFromDB(chapter);
            }
            if (chapterContentByChapterId == null) {
                LogUtils.e("str content is null ,throw exception");
                throw new Exception();
            }
        }
        return chapterContentByChapterId;

    }


    /**
     * @方法说明 : 阅读指定章节
     */
    public boolean readChapter(long chapterId) {
        boolean hasReadChapter = false;
        // Selects the chapter first, so chapterIndex and readingChapter are already updated even
        // when a later check returns false.
        BookContentManager.Chapter chapter = getChapterById(chapterId);
        FBReaderApp fbReaderApp = FBReaderApp.Instance();
        if (chapter != null && fbReaderApp != null && fbReaderApp.mBookReadingManager != null) {
            fbReaderApp.currentChapterBuying(false);
            // Removing the listener before adding it again keeps it registered once, however often
            // a chapter is read. downloadingChapter is cleared so no earlier download result is
            // applied to this chapter.
            fbReaderApp.removeDownloadListener(downloadStateListener);
            downloadingChapter = null;
            ServerApi.BookDetail.Value bookDetail;
            boolean canRead = true;
            // Books still on sale are always readable; an off-shelf book can be read only if it
            // was paid for.
            if (!fbReaderApp.isBookOffShelf()) {
                canRead = true;
            } else {
                canRead = fbReaderApp.mBookReadingManager.isBookPaid(chapter.getBookId());
            }
            if (canRead) {
                hasReadChapter = true;
            } else {
                // An off-shelf, unpaid book shows its notice and returns true, so callers treat
                // the request as handled.
                showOffShelfView();
                return true;
            }
            fbReaderApp.addDownloadListener(downloadStateListener);
            // These false returns come after the listener is registered, so it stays registered.
            if (fbReaderApp.getStartBookIntent() == null) {
                return false;
            } else {
                bookDetail = fbReaderApp.getBookDetail();
            }
            if (bookDetail == null) {
                return false;
            }
            boolean downloading = false;
            // There are four cases. A free chapter stored locally is shown at once, and a free
            // chapter that is missing is downloaded. A paid chapter that is stored goes to
            // auto-buy or the buy view. A paid chapter that is missing is downloaded with
            // buyingChapter set, so the listener's buy flow can follow when the download finishes.
            if (!fbReaderApp.mBookReadingManager.isChapterNeedPay(bookDetail.id, chapter)) {
                if (fbReaderApp.mBookReadingManager.isChapterDownloaded(chapterId)) {
                    try {
                        char[][] chapterContent = loadChapterContent(chapter);
                        setChapterContent(chapter, chapterContent);
                    } catch (Exception e) {
                        LogUtils.e("readChapter get chapter content from DB exception");
                        return false;
                    }
                } else {
                    downloading = downLoadChapter(chapter, false);
                }
            } else {
                if (fbReaderApp.mBookReadingManager.isChapterDownloaded(chapterId)) {
                    gotoChapterById(chapter.getId());
                    buyingChapter = chapter;
                    if (fbReaderApp.isAutoBuyBook()) {
                        fbReaderApp.currentChapterBuying(true);
                        fbReaderApp.autoBuy(chapter);
                    } else {
                        showBuyView();
                    }
                } else {
                    buyingChapter = chapter;
                    downloading = downLoadChapter(chapter, false);
                }
            }
            // Progress events for this id move the loading indicator in the listener.
            loadingChapterId = chapter.getId();
            // Queues the undownloaded chapters within ten positions of this one. The chapter
            // itself is dropped from the list when its own download has just started, so it is not
            // fetched twice.
            List<BookContentManager.Chapter> chapters = getAroundChapterContent(chapter, 10);
            if (downloading) {  //如果章节正在下载，则不去重复下载
                chapters.remove(chapter);
            }
            if (bookDetail != null) {
                fbReaderApp.downloadAroundChapterContent(chapters, bookDetail);
            }
            // 预加载上下2章
            if (hasNextChapter()) {
                // Preloading uses the chapterIndex set above, so it warms the cache for the
                // neighbours of the requested chapter.
                BookContentManager.Chapter nextChapter = getNextChapter();
                if (nextChapter != null) {
                    ChapterLoader.Instance().loadChapter(nextChapter.getId());
                }
            }
            if (hasPreviousChapter()) {
                BookContentManager.Chapter previousChapter = getPreviousChapter();
                if (previousChapter != null) {
                    ChapterLoader.Instance().loadChapter(previousChapter.getId());
                }
            }
        }
        // True for a readable chapter that reaches this point, even if it is still downloading or
        // waiting for purchase.
        return hasReadChapter;
    }

    /**
     * 获取当前章节前后num章范围内未下载的章节
     */
    public List<BookContentManager.Chapter> getAroundChapterContent(BookContentManager.Chapter chapter, int num) {
        // Returns chapters whose index lies within num of the given one and that are not yet
        // downloaded; index 15 with num 10 covers 5 through 25 inclusive. It reads the chapters
        // field directly, so an unloaded list gives an empty result. The given chapter is included
        // when it is undownloaded.
        int currentIndex = chapter.getIndex();
        int minIndex = currentIndex - num;
        int maxIndex = currentIndex + num;
        List<BookContentManager.Chapter> haveToLoad = new ArrayList<>();
        if (chapters != null) {
            for (BookContentManager.Chapter c : chapters) {
                if (c.getIndex() >= minIndex && c.getIndex() <= maxIndex) {
                    if (!c.isDownloaded()) {
                        haveToLoad.add(c);

                    }
                }
            }
        }
        return haveToLoad;
    }

    /**
     * Returns null unless the reading manager reports the chapter as downloaded. The stored string
     * is put into the ChapterLoader cache and read back from it, so the char rows come from that
     * cache.
     */
    public char[][] loadChapterContentFromDB(BookContentManager.Chapter chapter) {
        char[][] chapterContentByChapterId = null;
        if (chapter == null) {
            chapterContentByChapterId = null;
        } else {
            FBReaderApp fbReaderApp = FBReaderApp.Instance();
            if (fbReaderApp == null || fbReaderApp.mBookReadingManager == null) {
                chapterContentByChapterId = null;
            } else {
                if (fbReaderApp.mBookReadingManager.isChapterDownloaded(chapter.getId())) {
                    String chapterContent = fbReaderApp.mBookReadingManager.getChapterContent(chapter.getId());
                    ChapterLoader.Instance().putChapterContentToCache(chapter.getId(), chapterContent);
                    chapterContentByChapterId = ChapterLoader.Instance().getChapterContentByChapterId(chapter.getId());
                    System.gc();
                } else {
                    return null;
                }
            }
        }
        return chapterContentByChapterId;
    }

    /**
     * Detaches the text model from the view, then clears text caches and resets the model. The
     * view has no model until setChapterContent attaches one again.
     */
    public void resetFBView() {
        FBReaderApp fbReaderApp = FBReaderApp.Instance();
        if (fbReaderApp != null) {
            fbReaderApp.BookTextView.setModel(null);
            fbReaderApp.clearTextCaches();
            if (fbReaderApp.Model != null) {
                fbReaderApp.Model.reset();
            }
        }
    }

    @Override
    public void setChapterContent(BookContentManager.Chapter chapter, char[][] chapterContent) {
        // Order matters here. The view is emptied and the model reset before the new title and
        // paragraphs are written, and the text model is attached to the view only after writing.
        // After that, the app's reporting, bookmark highlight, note count and auto-buy hooks are
        // called in that order, followed by loadNxtChapterFinishTTS when a work activity exists.
        FBReaderApp fbReaderApp = FBReaderApp.Instance();
        if (fbReaderApp != null) {
            resetFBView();
            fbReaderApp.setCurrentChapterName(chapter.getName());
            fbReaderApp.setCurrentChapterId(chapter.getId());
            writeChapterToModel(chapter.getName(), chapterContent);
            if (fbReaderApp.Model != null) {
                fbReaderApp.BookTextView.setModel(fbReaderApp.Model.getTextModel());
            }
            fbReaderApp.reportReadChapter();
            fbReaderApp.setBookmarkHighLight(fbReaderApp.BookTextView);
            fbReaderApp.initBookNoteCountMap();
            fbReaderApp.autoBuy();
            if (fbReaderApp.mWorkActivity != null)
                fbReaderApp.mWorkActivity.loadNxtChapterFinishTTS();


        }
    }


    /**
     * Shared download callback registered by readChapter. Book-level events are ignored, and
     * chapter events are fully handled only for the chapter held in downloadingChapter.
     */
    ChineseAllDownloadManager.DownloadStateListener downloadStateListener = new ChineseAllDownloadManager.DownloadStateListener() {
        @Override
        public void onBookState(long bookId, DownloadState state, float progress, boolean isLocal) {

        }

        @Override
        public void onChapterState(long bookId, long chapterId, DownloadState state, float progress) {
            // downloadingChapter is read once into a local, so the checks and the work below all
            // use the same chapter even if the field is reassigned while they run.
            BookContentManager.Chapter ch = downloadingChapter;
            FBReaderApp fbReaderApp = FBReaderApp.Instance();
            if (fbReaderApp != null && fbReaderApp.mWorkActivity != null && chapterId == loadingChapterId&& fbReaderApp.mBookReadingManager!=null) {
                // Progress is a fraction turned into a percent by truncation, so 0.425 becomes 42.
                // Only the chapter in loadingChapterId moves the indicator.
                fbReaderApp.mWorkActivity.updateLoadingProgress((int) (progress * 100));
            }
            // Events for any other chapter stop here, after the progress update.
            if (fbReaderApp == null || ch == null || chapterId != ch.getId()) {
                return;
            }
            FBView textView = fbReaderApp.getTextView();
            if (fbReaderApp.mBookReadingManager == null || fbReaderApp.mWorkActivity == null || textView == null) {
                return;
            }
            ServerApi.BookDetail.Value bookDetail = fbReaderApp.mWorkActivity.mBookDetail;
            if (bookDetail == null) {
                return;
            }
            switch (state) {
                case FINISHED:
                    // A finished paid chapter becomes the buying chapter. If the view is still in
                    // START, only the price and stored text are set on the view. Otherwise the
                    // chapter is bought automatically, left alone if the view is already in BUY,
                    // or the buy view is shown.
                    if (fbReaderApp.mBookReadingManager.isChapterNeedPay(bookId, ch)) {
                        gotoChapterById(chapterId);
                        buyingChapter = ch;
                        FBViewState viewState = fbReaderApp.getTextView().getViewState();
                        if (viewState == FBViewState.START) {
                            setBuyMessage(fbReaderApp); //刚进入阅读页面去下载的章节
                        } else {
                            if (fbReaderApp.isAutoBuyBook()) {
                                fbReaderApp.autoBuy(ch);
                            } else if (viewState == FBViewState.BUY) {
                                LogUtils.i("download finish but already in buy state");
                            } else {
                                showBuyView();
                            }
                        }
                    } else {
                        // The downloaded text is cached and read back as rows. If it cannot be
                        // found there, the view switches to the download-failure state.
                        if (fbReaderApp.mBookReadingManager.isChapterDownloaded(chapterId)) {
                            String chapterContent = fbReaderApp.mBookReadingManager.getChapterContent(chapterId);
                            ChapterLoader.Instance().putChapterContentToCache(chapterId, chapterContent);
                        }
                        char[][] contentsValis = ChapterLoader.Instance().getChapterContentByChapterId(chapterId);
                        // Writes through the reader attached to the book in the model, and that
                        // reader's chapter position is the one updated here.
                        MZBookReader mzBookReader = ((MZBook) bookReader.Model.Book).getReader();
                        if (contentsValis != null) {
                            mzBookReader.gotoChapterById(chapterId);
                            mzBookReader.setChapterContent(ch, contentsValis);
                            // Positioning happens only once the view has left START. The first
                            // finished download while isCheckAfterDownload is false restores a
                            // remembered position, by paragraph, word and character, when that
                            // position belongs to this chapter. Every other case opens at the
                            // start cursor's paragraph start.
                            if (textView.getViewState() != FBViewState.START) {
                                if (!fbReaderApp.isCheckAfterDownload()) {
                                    fbReaderApp.setCheckAfterDownload(true);
                                    ServerApi.UserShelfBook bk = fbReaderApp.resetRemindProgressAfterDownload();
                                    if (bk != null && bk.chapterId == chapterId) {
                                        textView.gotoPosition(bk.paragraphIdx, bk.wordIdx, bk.charIdx);
                                    } else {
                                        textView.getStartCursor().moveToParagraphStart();
                                        textView.gotoPosition(fbReaderApp.BookTextView.getStartCursor());
                                    }
                                } else {
                                    textView.getStartCursor().moveToParagraphStart();
                                    textView.gotoPosition(fbReaderApp.BookTextView.getStartCursor());
                                }
                                textView.setViewState(FBViewState.NORMAL);
                                fbReaderApp.resetViewWidget();
                            }
                            // Fetches ahead when the next chapter is not yet downloaded; for an
                            // off-shelf book this happens only if it was paid for. The chapters
                            // within ten of the next one are queued before the next chapter's text
                            // is preloaded.
                            if (hasNextChapter()) {
                                boolean canDownload = true;
                                if (fbReaderApp.isBookOffShelf()) {
                                    canDownload = fbReaderApp.mBookReadingManager.isBookPaid(ch.getBookId());
                                }
                                BookContentManager.Chapter nextChapter = getNextChapter();
                                if (nextChapter != null && !nextChapter.isDownloaded() && canDownload) {
                                    List<BookContentManager.Chapter> chapters = getAroundChapterContent(mzBookReader.getNextChapter(), 10);
                                    fbReaderApp.downloadAroundChapterContent(chapters, bookDetail);
                                    ChapterLoader.Instance().loadChapter(nextChapter.getId());
                                }
                            }
                            // Cleared only after a successful display, so a missing text keeps the
                            // chapter for reDownloadChapter.
                            downloadingChapter = null;
                        } else {
                            textView.setViewState(FBViewState.DOWNLOADFAIL);
                            textView.resetPage();
                            resetFBView();
                            ZLViewWidget vt = fbReaderApp.getViewWidget();
                            if (vt != null) vt.repaint();
                        }
                    }
                    break;
                // A failure shows the download-failure state unless the view is still in START.
                // downloadingChapter stays set, so reDownloadChapter can retry it.
                case FAILED:
                    if (textView.getViewState() != FBViewState.START) {
                        textView.setViewState(FBViewState.DOWNLOADFAIL);
                        textView.resetPage();
                        resetFBView();
                        ZLViewWidget vt = fbReaderApp.getViewWidget();
                        if (vt != null) vt.repaint();
                    }
                    break;
            }

        }
    };


    /**
     * @方法说明 : 获取阅读的章节的ID
     * @返回值说明 : 阅读的章节为null时返回-1
     */
    public synchronized long getReadingChapterId() {
        // -1 matches the "no chapter" id that gotoChapterById and findChapterById ignore.
        long chapterId = -1L;
        if (readingChapter != null) {
            chapterId = readingChapter.getId();
        }
        return chapterId;
    }

    /**
     * @方法说明 : 获取阅读的章节的名字
     * @返回值说明 : 阅读的章节为null时返回空字符串
     */
    public synchronized String getReadingChapterName() {
        String chapterName = "";
        if (readingChapter != null) {
            chapterName = readingChapter.getName();
        }
        return chapterName;
    }

    /**
     * @方法说明 : 获取正在阅读章节的索引
     */
    public synchronized int getReadingChapterIndex() {
        // 0 when the last gotoChapterById found nothing.
        return chapterIndex;
    }


    /**
     * @方法说明 : 跳转到指定章节，并预加载下一章或者上一章
     */
    public void gotoChapter(boolean isNext,
                            BookContentManager.Chapter chapter) {
        // Preloads only in the direction of travel, and only when the jump displayed the chapter
        // at once. The view's chapter-event flag is cleared in every case.
        if (gotoChapter(chapter)) {
            if (isNext) {
                // 预加载下一章
                if (hasNextChapter()) {
                    BookContentManager.Chapter nextChapter = getNextChapter();
                    if (nextChapter != null) {
                        ChapterLoader.Instance().loadChapter(nextChapter.getId());
                    }
                }
            } else {
                // 预加载上一章
                if (hasPreviousChapter()) {
                    BookContentManager.Chapter previousChapter = getPreviousChapter();
                    if (previousChapter != null) {
                        ChapterLoader.Instance().loadChapter(previousChapter.getId());
                    }
                }
            }
        }
        FBReaderApp fbReaderApp = FBReaderApp.Instance();
        if (fbReaderApp != null) {
            FBView textView = fbReaderApp.getTextView();
            if (textView != null) {
                textView.setProcessChapterEvent(false);
            }
        }
    }


    /**
     * 跳转到指定章节
     */
    public boolean gotoChapter(final BookContentManager.Chapter chapter) {
        // The download target is cleared first, so a pending download of another chapter no longer
        // drives the view when it finishes.
        downloadingChapter = null;
        FBReaderApp fbReaderApp = FBReaderApp.Instance();
        if (chapter != null && fbReaderApp != null && fbReaderApp.mBookReadingManager != null) {
            BookModel model = fbReaderApp.Model;
            if (model != null && model.Book != null) {
                MZBook book = (MZBook) model.Book;
                MZBookReader mzBookReader = book.getReader();
                mzBookReader.gotoChapterById(chapter.getId());
                // The paid check uses the book id from the start intent, not the bookId field.
                long bookId = fbReaderApp.getStartIntentBookId();
                if (fbReaderApp.mBookReadingManager.isChapterNeedPay(bookId, chapter)) {
                    // Both fields point at the paid chapter, so the download listener runs the buy
                    // flow when its text arrives. This branch always ends in a false return.
                    buyingChapter = chapter;
                    downloadingChapter = chapter;
                    // 是否有下载过章节内容
                    if (!fbReaderApp.mBookReadingManager.isChapterDownloaded(chapter.getId())) {
                        // 未下载，则加载
                        downLoadChapter(chapter, true);
                    } else {
                        if (fbReaderApp.isAutoBuyBook()) {
                            fbReaderApp.autoBuy(chapter);
                        } else {
                            // 弹出购买界面
                            showBuyView();
                        }

                    }
                } else {
                    // Free chapters are opened right away; the result tells whether their text was
                    // on hand.
                    return doReadChapter(fbReaderApp, mzBookReader, chapter);
                }
            }
        }
        return false;
    }

    public void delete() {
        // Without a BookReader, writeChapterToModel writes nothing until setMyBookModel builds a
        // new one.
        bookReader = null;
    }


    /**
     * Content comes from the ChapterLoader cache, then from stored content if the chapter is
     * marked downloaded. Otherwise a download with the loading state starts and false is returned,
     * leaving the listener to show the chapter later.
     */
    public boolean doReadChapter(FBReaderApp fbReaderApp, final MZBookReader mzBookReader, final BookContentManager.Chapter chapter) {
        if (fbReaderApp != null && fbReaderApp.mBookReadingManager != null) {
            FBView textView = fbReaderApp.getTextView();
            if (textView == null) {
                return false;
            }
            // 下载到本地，则读取本地
            char[][] chapterContentByChapterId = ChapterLoader.Instance().getChapterContentByChapterId(chapter.getId());
            if (chapterContentByChapterId == null) {
                if (fbReaderApp.mBookReadingManager.isChapterDownloaded(chapter.getId())) {
                    chapterContentByChapterId = loadChapterContentFromDB(chapter);
                }
                if (chapterContentByChapterId == null) {
                    // 未下载，则加载

                    downLoadChapter(chapter, true);
                    return false;
                }
            }
            // Both cursors are then moved to their paragraph starts, and the view goes to the
            // start cursor before its state returns to NORMAL.
            mzBookReader.gotoChapterById(chapter.getId());
            mzBookReader.setChapterContent(chapter, chapterContentByChapterId);
            // 跳转到章节开头
            textView.getStartCursor().moveToParagraphStart();
            textView.getEndCursor().moveToParagraphStart();
            textView.gotoPosition(textView.getStartCursor());
            textView.setViewState(FBViewState.NORMAL);
            fbReaderApp.resetViewWidget();
            return true;
        }
        return false;
    }

    public boolean downLoadChapter(final BookContentManager.Chapter chapter, boolean showLoadingDialog) {

        // Returns true only when a download was started. A book with status 0 must have been paid
        // for; any other status counts as owned. With no book detail, nothing happens and false is
        // returned.
        boolean isOwnBook = false;
        FBReaderApp fbReaderApp = FBReaderApp.Instance();
        if (fbReaderApp.mBookReadingManager != null) {
            ZLViewWidget vt = fbReaderApp.getViewWidget();
            ServerApi.BookDetail.Value bookDetial = fbReaderApp.getBookDetail();
            if (bookDetial != null) {
                if (bookDetial.status == 0) {
                    boolean canRead = fbReaderApp.mBookReadingManager.isBookPaid(chapter.getBookId());
                    if (canRead) {
                        isOwnBook = true;
                    }
                } else {
                    isOwnBook = true;
                }
                if (isOwnBook) {
                    // The loading state is set only on request: readChapter passes false, while
                    // gotoChapter, doReadChapter and reDownloadChapter pass true.
                    if (showLoadingDialog) { //需要时展示LOADING状态
                        fbReaderApp.getTextView().setViewState(FBViewState.LOADING);
                    }
                    resetFBView();
                    if (vt != null) {
                        vt.repaintAfterScrolling();

                    }
                    // Recording loadingChapterId and downloadingChapter lets the listener show
                    // progress and then display this chapter.
                    fbReaderApp.downloadChapterContent(chapter, fbReaderApp.getBookDetail());
                    loadingChapterId = chapter.getId();
                    downloadingChapter = chapter;
                } else {
                    // A book that is not owned shows the off-shelf state instead of downloading.
                    fbReaderApp.getTextView().setViewState(FBViewState.OFFSHELF);
                    resetFBView();
                    if (vt != null) {
                        vt.repaintAfterScrolling();
                    }
                }
            }
        }
        return isOwnBook;
    }

    public void showOffShelfView() {
        FBReaderApp fbReaderApp = FBReaderApp.Instance();
        // Does nothing while the app is inactive, so the view state is left as it was.
        if (fbReaderApp != null && fbReaderApp.isActive()) {
            fbReaderApp.getTextView().setViewState(FBViewState.OFFSHELF);
            fbReaderApp.getTextView().resetPage();
            ZLViewWidget vt = fbReaderApp.getViewWidget();
            if (vt != null) vt.repaintAfterScrolling();
        }
    }

    /**
     * Requires buyingChapter to be set. Puts the stored chapter text on the view when present,
     * then sets the name and price. payType 1 uses the book's total price, and any other type uses
     * the chapter's price. The raw value is divided by 100 and rounded half-up to two decimals, so
     * 1999 becomes 19.99.
     */
    public void setBuyMessage(FBReaderApp fbReaderApp) {
        ServerApi.BookDetail.Value bookDetial = fbReaderApp.getBookDetail();
        if (bookDetial != null && fbReaderApp.mBookReadingManager != null) {
            float priceVal;
            String chapterContent = fbReaderApp.mBookReadingManager.getChapterContent(buyingChapter.getId());
            if (chapterContent != null) {
                fbReaderApp.getTextView().setChapterContent(chapterContent);
            }
            if (bookDetial.payType == 1) {
                priceVal = Float.valueOf(bookDetial.currentTotalPrice) / 100;
            } else {
                priceVal = Float.valueOf(buyingChapter.getPrice()) / 100;
            }
            fbReaderApp.setCurrentChapterName(buyingChapter.getName());
            // The BigDecimal is built from the float, so rounding works on the float's binary
            // value before it is turned back into a float.
            BigDecimal b = new BigDecimal(priceVal);
            float priceV = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            fbReaderApp.getTextView().setPrice(priceV);
        }
    }

    @DebugLog
    public void showBuyView() {
        FBReaderApp fbReaderApp = FBReaderApp.Instance();
        if (fbReaderApp != null && fbReaderApp.isActive()) {
            // Price and name are set before the BUY state, and the view's text model is detached
            // before the page is reset and repainted.
            setBuyMessage(fbReaderApp);
            fbReaderApp.getTextView().setViewState(FBViewState.BUY);
            resetFBView();
            fbReaderApp.getTextView().resetPage();
            ZLViewWidget vt = fbReaderApp.getViewWidget();
            if (vt != null) vt.repaintAfterScrolling();
        }
    }

    public BookContentManager.Chapter getBuyingChapter() {
        return buyingChapter;
    }

    public BookContentManager.Chapter getDownloadingChapter() {
        return downloadingChapter;
    }

    /**
     * Also makes the chapter the download target, so a later finished download of it runs the buy
     * flow in the listener.
     */
    public void setBuyingChapter(BookContentManager.Chapter buyingChapter) {
        this.buyingChapter = buyingChapter;
        downloadingChapter = buyingChapter;
    }

    public void setDownloadingChapter(BookContentManager.Chapter downloadingChapter) {
        this.downloadingChapter = downloadingChapter;
    }

    /**
     * Book type 6 is reopened as a whole through the work activity when the app is active. For
     * other types, the pending download target is shown from storage when it is free and already
     * downloaded; otherwise it is downloaded again with the loading state. With no target, nothing
     * happens.
     */
    public void reDownloadChapter() {
        FBReaderApp fbReaderApp = FBReaderApp.Instance();
        StartBookIntent startBookIntent = fbReaderApp.getStartBookIntent();
        if (startBookIntent == null || fbReaderApp.mBookReadingManager == null)
            return;
        if (startBookIntent.getBookType() == 6) {
            //当当书籍重新打开
            if (fbReaderApp.isActive()) {
                if (fbReaderApp.mWorkActivity != null)
                    fbReaderApp.mWorkActivity.reOpenDangDangBook(false);
            }
        } else {
            if (downloadingChapter != null) {
                if (fbReaderApp != null && !fbReaderApp.mBookReadingManager.isChapterNeedPay(startBookIntent.getBookId(), downloadingChapter) && fbReaderApp.mBookReadingManager.isChapterDownloaded(downloadingChapter.getId())) {
                    try {
                        char[][] chapterContent = loadChapterContent(downloadingChapter);
                        setChapterContent(downloadingChapter, chapterContent);
                        fbReaderApp.resetViewWidget();
                    } catch (Exception e) {
                        LogUtils.e("readChapter get chapter content from DB exception");
                    }
                } else {
                    downLoadChapter(downloadingChapter, true);
                }
            }
        }
    }

    /**
     * Nulling the list makes the next getChapters call load it again from the catalog.
     */
    public void clearChapterList() {
        if (chapters != null) {
            chapters.clear();
            chapters = null;
        }
    }
}
