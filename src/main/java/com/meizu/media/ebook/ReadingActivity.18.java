package com.meizu.media.ebook;
import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.Button;
import com.flyme.systemui.smarttouch.ISmartTouchService;
import com.meizu.media.ebook.activity.ChapterActivity;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.dangdang.formate.epub.DangEPubFile;
import com.meizu.media.ebook.data.ReadJumpPosition;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.entity.EpubCategory;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.mzb.ChapterLoader;
import org.geometerplus.fbreader.formats.mzb.MZBookReader;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.filesystem.MZBookFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow,
        ZLTextView.OnViewStateChangedListener {
    private int pageIndex;

    /**
     * Request code passed to startActivityForResult when opening CatalogActivity.
     */
    private static final int REQUEST_CATALOG = 102;

    /**
     * What the handler does for each of these messages is not defined in this class; chapter
     * changes send them to save progress, save the jump position and refresh the jump button.
     */
    private static final int MSG_SAVE_RESUME_BOOK_PROGRESS = 9;
    private static final int MSG_SAVE_JUMP_POSITION = 18;
    private static final int MSG_UPDATE_JUMP_BTN = 19;

    private int currentPage;

    private int screenWidth;
    private int screenHeight;

    /**
     * Both start at -1 and are passed to the catalog unchanged unless something sets them.
     */
    private int bookmarkPosition = -1;
    private int bookmarkScroll = -1;

    private boolean isUserActionRequired = true;

    private boolean forceNoteRefresh = false;

    // set once the book has been saved to the bookshelf
    private boolean actionHidden = false;

    private Button nextChapterButton;
    private Button prevChapterButton;

    @Inject
    ChineseAllDownloadManager chineseDownloadManager;

    @Inject
    BookShelfManager bookShelfManager;

    @Inject
    AuthorityManager authorityManager;

    @Inject
    NetworkManager networkManager;

    private boolean isFirstLaunch;
    public ServerApi.BookDetail.Value mBookDetail;
    public StartBookIntent mStartBookIntent;
    private FBReaderApp readerApp;
    private ContextParam contextParam;
    private MediaPlayer mediaPlayer;
    private ExecutorService executor;
    private SafeHandler handler;
    private ISmartTouchService smartTouchService;
    private ServiceConnection serviceConnection;

    private boolean isChapterActivityStarted;

    AsyncTask<Void, Void, String> loadTask;

    /**
     * Returns early unless book details exist and the book is readable. The shelf save runs at
     * most once per activity instance, guarded by actionHidden, while finishAddShelfTask runs on
     * every call.
     */
    private void downloadChapters(final long bookId) {
        if (mBookDetail == null || !isBookReadable())
            return;
        EBookUtils.reportDownloadEvent(mBookDetail, contextParam);
        final BookContentManager bookContentManager = readerApp.mBookContentManager;
        if (!actionHidden) {
            actionHidden = true;
            readerApp.mBookReadingManager.saveToBookshelf(mBookDetail.id, contextParam, false);
        }

        readerApp.mBookReadingManager.finishAddShelfTask(this);

        BookCatalogManager.getInstance().loadChapterListAsync(bookId, authorityManager.getUid(), mBookDetail)
                .subscribe(new Observer<List<BookContentManager.Chapter>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<BookContentManager.Chapter> chapters) {
                        handleChapters(chapters);
                    }

                    private void handleChapters(@NonNull List<BookContentManager.Chapter> chapters) {
                        // Each emitted chapter list is handed straight to the download manager for
                        // this book id.
                        chineseDownloadManager.downloadBook(bookId, chapters, 1, mBookDetail.cp_id, true);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Does nothing when mStartBookIntent is null or the book type is not 1, 2, 3, 5 or 6. Types 2
     * and 5 are both sent to the catalog as type 2.
     */
    private void openCatalog() {
        if (mStartBookIntent != null) {
            String bookName;
            int bookType = mStartBookIntent.getBookType();
            Intent intent = new Intent();
            intent.putExtra("bookmark_scroll", bookmarkScroll);
            intent.putExtra("bookmark_position", bookmarkPosition);
            switch (bookType) {
                case 1:
                    // Before the book model is loaded, type 1 is sent as type 6 with the intent's
                    // book id. Once it is loaded, only an MZBookFile opens the catalog.
                    if (readerApp.Model == null || readerApp.Model.Book == null) {
                        if (mStartBookIntent != null) {
                            intent.putExtra("open_category_bookid", mStartBookIntent.mBookId);
                            intent.putExtra("open_category_booktype", 6);
                            intent.putExtra("bookname", mStartBookIntent.getBookName());
                            intent.setClass(this, CatalogActivity.class);
                            startActivityForResult(intent, REQUEST_CATALOG);
                        }
                    } else {
                        ZLFile file = readerApp.Model.Book.File;
                        if (file != null && file instanceof MZBookFile) {
                            bookName = mStartBookIntent.getBookName();
                            intent.putExtra("open_category_bookid", ((MZBookFile) readerApp.Model.Book.File).getBookId());
                            intent.putExtra("open_category_booktype", 1);
                            intent.putExtra("bookname", bookName);
                            // The reading position is stored only on paths that have a loaded
                            // model, before leaving for the catalog.
                            readerApp.storePosition();
                            intent.setClass(this, CatalogActivity.class);
                            startActivityForResult(intent, REQUEST_CATALOG);
                        }
                    }
                    break;
                case 6:
                    if (readerApp.Model == null || readerApp.Model.Book == null) {
                        if (mStartBookIntent != null) {
                            intent.putExtra("open_category_bookid", mStartBookIntent.mBookId);
                            intent.putExtra("open_category_booktype", 6);
                            intent.putExtra("bookname", mStartBookIntent.getBookName());
                            intent.setClass(this, CatalogActivity.class);
                            startActivityForResult(intent, REQUEST_CATALOG);
                        }
                    } else {
                        bookName = mStartBookIntent.getBookName();
                        intent.putExtra("open_category_bookid", readerApp.Model.Book.getId());
                        intent.putExtra("open_category_booktype", 6);
                        intent.putExtra("bookname", bookName);
                        readerApp.storePosition();
                        intent.setClass(this, CatalogActivity.class);
                        startActivityForResult(intent, REQUEST_CATALOG);
                    }
                    break;
                case 2:
                case 5:
                    intent.putExtra("open_category_bookid", mStartBookIntent.getBookId());
                    intent.putExtra("open_category_booktype", 2);
                    intent.putExtra("bookname", mStartBookIntent.getBookName());
                    intent.setClass(this, CatalogActivity.class);
                    startActivityForResult(intent, REQUEST_CATALOG);
                    break;
                case 3:
                    intent.putExtra("open_category_bookid", mStartBookIntent.getBookId());
                    intent.putExtra("open_category_booktype", 3);
                    intent.putExtra("bookname", mStartBookIntent.getBookName());
                    intent.setClass(this, CatalogActivity.class);
                    startActivityForResult(intent, REQUEST_CATALOG);
                    break;
            }
        }
    }

    private void openChapterList() {
        // The flag blocks a second ChapterActivity launch. It is set before the intent is built
        // and this method never clears it.
        if(readerApp.Model == null || isChapterActivityStarted || mStartBookIntent == null){
            return;
        }
        isChapterActivityStarted = true;
        final Intent intent = new Intent();
        intent.putExtra("ChapterActivity.Follow", true);
        intent.putExtra("argument_context_param", contextParam);
        String bookName;
        switch (mStartBookIntent.getBookType()) {
            // For type 1, nothing is launched unless the book file is an MZBookFile.
            case 1:
                if (readerApp.Model == null || readerApp.Model.Book == null) {
                    return;
                }
                ZLFile file = readerApp.Model.Book.File;
                if (file != null && file instanceof MZBookFile) {
                    bookName = mStartBookIntent.getBookName();
                    intent.putExtra("open_category_bookid", ((MZBookFile) readerApp.Model.Book.File).getBookId());
                    intent.putExtra("open_category_booktype", 1);
                    intent.putExtra("open_category_chapterid", ((MZBook) readerApp.Model.Book).getReader().getReadingChapterIndex());
                    intent.putExtra("open_category_chaptername", ((MZBook) readerApp.Model.Book).getReader().getReadingChapterName());
                    intent.putExtra("bookname", bookName);
                    readerApp.storePosition();
                    intent.setClass(this, ChapterActivity.class);
                    startActivity(intent);
                }
                break;
            case 2:
            case 5:
                intent.putExtra("open_category_bookid", mStartBookIntent.getBookId());
                intent.putExtra("open_category_booktype", 2);
                intent.putExtra("bookname", mStartBookIntent.getBookName());
                intent.putExtra("open_category_chapterid", getCurrentChapterIdx(false));
                intent.setClass(this, ChapterActivity.class);
                startActivity(intent);
                break;
            case 3:
                intent.putExtra("open_category_bookid", mStartBookIntent.getBookId());
                intent.putExtra("open_category_booktype", 3);
                intent.putExtra("open_category_bookpath", mStartBookIntent.getPath());
                intent.putExtra("open_category_chapterid", getCurrentChapterIdx(true));
                intent.putExtra("bookname", mStartBookIntent.getBookName());
                intent.setClass(this, ChapterActivity.class);
                startActivity(intent);
                break;
            case 6:
                intent.putExtra("open_category_bookid", mStartBookIntent.getBookId());
                intent.putExtra("open_category_booktype", 6);
                intent.putExtra("bookname", mStartBookIntent.getBookName());
                intent.putExtra("open_category_chapterid", readerApp.getTextView().getCurrentEPubLinkChapterIndex());
                intent.setClass(this, ChapterActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public int getCurrentPage() {
        return readerApp.getTextView().getCurrentPage();
    }

    /**
     * Local TXT books take the chapter index from the current page. Everything else uses the TOC
     * index, which can be -1.
     */
    public int getCurrentChapterIdx(boolean isTxtBook) {
        if (isTxtBook) {
            return readerApp.getTextView().getCurrentLocalTxtChapterIdx(readerApp.BookTextView.myCurrentPage);
        } else {
            return getCurrentTocIndex();
        }
    }

    /**
     * Returns the position of the current TOC element in the flattened EpubCategory item list,
     * matched by paragraph index. Returns 0 when there is no current element, and -1 when no item
     * matches. Items without a reference are skipped.
     */
    private int getCurrentTocIndex() {
        TOCTree tree = readerApp.Model.TOCTree;
        TOCTree current = readerApp.getCurrentTOCElement();
        if (current != null) {
            EpubCategory epubCategory = new EpubCategory(tree);
            List<Object> list = new ArrayList<>();
            list.addAll(epubCategory.getItems());
            for (int i = 0; i < list.size(); i++) {
                TOCTree subItem = (TOCTree) list.get(i);
                if (subItem.getReference() != null
                        && current.getReference().ParagraphIndex == subItem.getReference().ParagraphIndex) {
                    return i;
                }
            }
            return -1;
        } else {
            return 0;
        }
    }

    private void saveJumpPosition() {
        if (isReadingDangEpubBook()) {
            DangEPubFile dangfile = readerApp.getTextView().getCurrentDangFile();
            ZLTextPage page = readerApp.getTextView().myCurrentPage;
            // The page's index within the chapter selects a mark from the mark list. The size
            // check keeps that index in range; when it is out of range or the list is missing, no
            // jump position is recorded.
            if (dangfile != null && dangfile.getMarkList() != null && dangfile.getMarkList().size() > readerApp.getTextView().myCurrentPage.getDangIndexInChapter()) {
                ZLTextMark textMark = (ZLTextMark) dangfile.getMarkList().get(page.getDangIndexInChapter());
                int tempOffset = textMark.Offset;
                // The chapter's index in the book is stored as the paragraph index, with element 0
                // and the mark's offset as the char index.
                ZLTextFixedPosition textPosition = new ZLTextFixedPosition(page.getDangIndexInBook(), 0, tempOffset);
                ReadJumpPosition jumpPosition = new ReadJumpPosition(ReadJumpPosition.PositionType.FixPosition);
                jumpPosition.setChapterName(dangfile.getName());
                jumpPosition.setChapterId(dangfile.id);
                jumpPosition.setFixPosition(textPosition);
                readerApp.addJumpPosition(jumpPosition);
            }
        } else {
            // No jump position is recorded when the page has no start cursor yet.
            if (readerApp.getTextView().myCurrentPage.StartCursor != null) {
                ZLTextFixedPosition textPosition = new ZLTextFixedPosition(
                        readerApp.getTextView().myCurrentPage.StartCursor.getParagraphIndex(),
                        readerApp.getTextView().myCurrentPage.StartCursor.getElementIndex(),
                        readerApp.getTextView().myCurrentPage.StartCursor.getCharIndex());
                // mStartBookIntent must be non-null here. Type 1 records chapter id and name with
                // the position; other types record only a local fixed position.
                if (mStartBookIntent.getBookType() == 1) {
                    ReadJumpPosition jumpPosition = new ReadJumpPosition(ReadJumpPosition.PositionType.FixPosition);
                    jumpPosition.setChapterName(getCurrentChapterName());
                    jumpPosition.setChapterId(readerApp.getCurrentMZChapterId());
                    jumpPosition.setFixPosition(textPosition);
                    readerApp.addJumpPosition(jumpPosition);
                } else {
                    ReadJumpPosition jumpPosition = new ReadJumpPosition(ReadJumpPosition.PositionType.LocalFixPosition);
                    jumpPosition.setFixPosition(textPosition);
                    readerApp.addJumpPosition(jumpPosition);
                }
            }
        }
    }

    boolean inTtsMode;

    public void gotoNextChapter(final boolean next, final Runnable r, final boolean saveJumpPosition) {
        if (readerApp.Model == null || readerApp.Model.Book == null || readerApp.Model.Book.File == null) {
            return;
        }

        // In TTS mode any chapter request only leaves TTS mode; the page does not move. This check
        // is separate from readerApp.isInSpeechState(), which is tested further down.
        if (inTtsMode) {
            exitTtsMode(true);
            return;
        }

        if (next && !readerApp.hasNextChapter()) {
            if (isReadingDangEpubBook()) {
                /**
                 * If the last page has been read and there is no
                 * next chapter, an audio tip is played.
                 */
                if (readerApp.isInSpeechState()) {
                    exitTtsMode(true);
                    // Three outcomes when speaking past the last chapter. A full book plays the
                    // completion clip. A book not fully purchased plays the other clip and first
                    // jumps to page Integer.MAX_VALUE. A purchased book that is not a full-book
                    // intent returns silently.
                    final boolean isBuyTrial = isCurrentBookFullPurchased();
                    if (mStartBookIntent.isFullBook()) {
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.audio_complete);
                    } else if (!isBuyTrial) {
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.audio_falied);
                        readerApp.BookTextView.gotoPage(Integer.MAX_VALUE, 0);
                    } else {
                        return;
                    }
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // isFullBook() is read again when the clip finishes, and the spoken
                            // message is chosen from that value.
                            if (mStartBookIntent.isFullBook()) {
                                speakMessage("全书完");
                            } else {
                                speakMessage("购买本书可继续朗读");
                            }
                        }
                    });
                    mediaPlayer.start();
                }
            } else {
                // end of book reached
                if (readerApp.isLastChapterOfBook()) {
                    readerApp.BookTextView.onScrollingFinished(ZLView.PageIndex.next);
                    showEndView();
                }
            }
        } else if (!next && !readerApp.hasPrevChapter()) {
            exitTtsMode(true);
        } else {
            // Set on every chapter move, whichever book type handles it.
            forceNoteRefresh = true;
            if (isReadingDangEpubBook()) {
                // No bounds check is needed here: this branch is reached only when the requested
                // direction has a chapter, because the two branches above handle the ends.
                int chapterIndex = readerApp.getTextView().myCurrentPage.getDangIndexInBook();
                if (next) {
                    chapterIndex++;
                } else {
                    chapterIndex--;
                }
                readerApp.getTextView().gotoPage(chapterIndex, 0);
                loadNxtChapterFinishTTS();
                // While speech is active, jump position and progress are not saved.
                // loadNxtChapterFinishTTS only restarts speech.
                if (!readerApp.isInSpeechState()) {
                    saveJumpPosition();
                    handler.sendEmptyMessage(MSG_SAVE_RESUME_BOOK_PROGRESS);
                    handler.sendEmptyMessage(MSG_UPDATE_JUMP_BTN);
                    handler.sendEmptyMessage(MSG_SAVE_JUMP_POSITION);
                }
            } else if (readerApp.Model.Book instanceof MZBook) {
                final MZBookReader reader = ((MZBook) readerApp.Model.Book).getReader();
                final FBView view = readerApp.getTextView();
                // Skips the request while the view is still handling an earlier chapter change, so
                // two switches never overlap on the executor. A missing or shut-down executor also
                // drops the request.
                if (view == null || view.isProcessChapterEvent() || executor == null || executor.isShutdown())
                    return;
                // A caller-supplied runnable replaces the default chapter switch entirely: it runs
                // on the executor, and the processChapterEvent flag, jump position and progress
                // messages are left to it.
                if (r != null) {
                    executor.execute(r);
                    return;
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Set on the executor thread and cleared at the end of run() on both the
                        // found and not-found paths, which is what the isProcessChapterEvent()
                        // check above relies on.
                        view.setProcessChapterEvent(true);
                        view.resetPageWhenChangeChapter();
                        final BookContentManager.Chapter chapter;
                        if (next) {
                            if (reader.hasNextChapter())
                                chapter = reader.getNextChapter();
                            else
                                chapter = null;
                        } else {
                            if (reader.hasPreviousChapter())
                                chapter = reader.getPreviousChapter();
                            else
                                chapter = null;
                        }
                        ZLViewWidget viewWidget = readerApp.getViewWidget();
                        if (chapter != null) {
                            if (saveJumpPosition) {
                                // In the BUY state the jump position is recorded by chapter id and
                                // name only, not by a text position on the page.
                                if (view.getViewState() == FBViewState.BUY) {
                                    ReadJumpPosition readJumpPosition = new ReadJumpPosition(ReadJumpPosition.PositionType.Chapter);
                                    readJumpPosition.setChapterId(readerApp.getCurrentMZChapterId());
                                    readJumpPosition.setChapterName(getCurrentChapterName());
                                    readerApp.addJumpPosition(readJumpPosition);
                                } else {
                                    saveJumpPosition();
                                }
                                handler.sendEmptyMessage(MSG_SAVE_JUMP_POSITION);
                            }
                            if (viewWidget != null) {
                                viewWidget.reset();
                            }
                            if (isBookReadable()) {
                                reader.gotoChapter(next, chapter);
                                handler.sendEmptyMessage(MSG_SAVE_RESUME_BOOK_PROGRESS);
                                // getNextChapter and getPreviousChapter are queried after
                                // gotoChapter, so they are asked of the reader in its new
                                // position. The around-chapter download and ChapterLoader prefetch
                                // both hang off that result and are skipped when it is null.
                                if (mBookDetail != null && isBookReadable()) {
                                    BookContentManager.Chapter newChapter;
                                    if (next) {
                                        newChapter = reader.getNextChapter();
                                    } else {
                                        newChapter = reader.getPreviousChapter();
                                    }
                                    if (newChapter != null) {
                                        List<BookContentManager.Chapter> aroundList = reader.getAroundChapterContent(newChapter, 2);
                                        if (mBookDetail != null && isBookReadable()) {
                                            chineseDownloadManager.downloadBook(mBookDetail.id, aroundList, 0, mBookDetail.cp_id, false);
                                        }
                                        ChapterLoader.Instance().loadChapter(newChapter.getId());
                                    }
                                }
                            } else {
                                // 下架
                                reader.showOffShelfView();
                            }
                        } else {
                            view.setViewState(FBViewState.NORMAL);
                            if(viewWidget != null){
                                viewWidget.repaint();
                            }
                            if (next && readerApp.hasNextChapter()
                                    && readerApp.isInSpeechState()) {
                                // This block runs on the executor thread, so leaving TTS mode is
                                // posted through the handler instead of being called here.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitTtsMode(true);
                                    }
                                });
                            }
                        }
                        view.setProcessChapterEvent(false);
                    }
                });
            } else if (mStartBookIntent.getBookType() == 2) {
                if (next) {
                    if (readerApp.hasNextChapter()) {
                        if (saveJumpPosition) {
                            saveJumpPosition();
                        }
                        readerApp.gotoNextTOCElement();
                        loadNxtChapterFinishTTS();
                    }
                } else {
                    // hasPrevChapter() is already true here, because the !hasPrevChapter case is
                    // taken by the branch above. The same holds for hasNextChapter() in the
                    // next-chapter checks of both local branches.
                    if (readerApp.hasPrevChapter()) {
                        if (saveJumpPosition) {
                            saveJumpPosition();
                        }
                    }
                    readerApp.gotoPreviousTOCElement();
                }
                // Types 2 and 3 switch on the calling thread, so buttons, progress and jump button
                // are refreshed right after the move. The MZBook path instead reports through
                // handler messages.
                updateChapterButtons();
                updateReadingProgress();
                updateJumpButton();
            } else if (mStartBookIntent.getBookType() == 3) {
                if (next) {
                    if (readerApp.hasNextChapter()) {
                        if (saveJumpPosition) {
                            saveJumpPosition();
                        }
                    }
                    readerApp.gotoNextTxtChapter();
                    loadNxtChapterFinishTTS();
                } else {
                    if (readerApp.hasPrevChapter()) {
                        if (saveJumpPosition) {
                            saveJumpPosition();
                        }
                    }
                    readerApp.gotoPreviousTxtChapter();
                }
                updateChapterButtons();
                updateReadingProgress();
                updateJumpButton();
            }
        }
    }

    public void loadNxtChapterFinishTTS() {
        if (readerApp.isInSpeechState()) {
            // Removing the pending callback first means repeated chapter loads within 500 ms leave
            // a single TTS restart, 500 ms after the last load.
            handler.removeCallbacks(ttsStartRunnable);
            handler.postDelayed(ttsStartRunnable, 500);
        }
    }

    /**
     * Enabled buttons are drawn at alpha 0.6 and disabled ones at 0.2.
     */
    private void updateChapterButtons() {
        if (readerApp.hasNextChapter()) {
            nextChapterButton.setEnabled(true);
            nextChapterButton.setAlpha(0.6f);
        } else {
            nextChapterButton.setEnabled(false);
            nextChapterButton.setAlpha(0.2f);
        }

        if (readerApp.hasPrevChapter()) {
            prevChapterButton.setEnabled(true);
            prevChapterButton.setAlpha(0.6f);
        } else {
            prevChapterButton.setEnabled(false);
            prevChapterButton.setAlpha(0.2f);
        }
    }

    public String getCurrentChapterName() {
        return mStartBookIntent.getChapterName();
    }
}
