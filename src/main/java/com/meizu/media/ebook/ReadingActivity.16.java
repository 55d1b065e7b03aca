package com.meizu.media.ebook;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import com.artifex.mupdfdemo.MuPDFAlert;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.dangdang.formate.DangEPubModel;
import com.meizu.media.ebook.dangdang.formate.epub.DangEPubFile;
import com.meizu.media.ebook.dangdang.formate.epub.EPubLinkChapter;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.ReadingRecord;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.data.source.OrderRecordRepository;
import com.meizu.media.ebook.data.tts.BookContentSource;
import com.meizu.media.ebook.data.tts.SpeechDataRepository;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.LogUtils;

import hugo.weaving.DebugLog;
import java.math.BigDecimal;
import java.util.List;

import javax.inject.Inject;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.mzb.MZBookReader;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener,
        ZLApplicationWindow, ZLTextView.OnViewStateChangedListener {

    private static final String TAG = ReadingActivity.class.getSimpleName();
    private static final String END_BOOK_LIST = "end_book_list";
    private FBReaderApp readerApp;
	private com.artifex.mupdfdemo.AsyncTask<Void,Void,MuPDFAlert> alertTask;
    AsyncTask<Void, Void, String> loadTask;
	private boolean isLoaded;
    private long mReadingDuration;
    
    @Inject NetworkManager networkManager;
    @Inject ChineseAllDownloadManager chineseDownloadManager;
    @Inject AuthorityManager authorityManager;
    @Inject BookContentManager bookContentManager;
    public ServerApi.BookDetail.Value mBookDetail;
    public StartBookIntent mStartBookIntent;
    private boolean isAutoPurchased = false;


    /**
     *  保存当前书籍的阅读进度
     */

    private void saveReadingProgress2(final StartBookIntent startBookIntent)
    {
        FBView textView = readerApp.getTextView();
        if (textView != null) {

            // 防止进度保存到另一本书
            if (mStartBookIntent != null
                    && mStartBookIntent.getBookId() != startBookIntent.getBookId()) {
                Log.e(TAG, "阅读进度保存失败：阅读进度保存之前阅读器打开另外一本书");
                return;
            }

            // 记录书籍是否已读到末页
            if ((startBookIntent != null)
                    && (textView.getViewState() != FBViewState.OFFSHELF)
                    && (((startBookIntent.getBookType() == 1)
                        || ((startBookIntent.getBookType() == 6) && !TextUtils.isEmpty(startBookIntent.mCPBookId)))
                        ? BookshelfRecord.loadUserMZBook(startBookIntent.getBookId()
                                                , authorityManager.getUid())
                        : BookshelfRecord.loadLocalBookByPath(startBookIntent.getPath())) != null) {
                // Mode 0 is private. The key is "end" plus the book id. commit writes
                // synchronously, so the flag is stored before the page is saved.
                SharedPreferences.Editor editor = getSharedPreferences(END_BOOK_LIST, 0).edit();
                if (textView.getViewState() == FBViewState.END) {
                    editor.putBoolean("end" + startBookIntent.getBookId(), true);
                } else {
                    editor.remove("end" + startBookIntent.getBookId());
                }
                editor.commit();
            }


            if (startBookIntent != null) {
                boolean flag = true;
                // Type 1 and CP books are saved only when they have a shelf record for this user.
                // In the START state they are never saved. Instead, stored progress is reset to 0,
                // the latest reading record is deleted and the view widget is reset.
                if (startBookIntent.getBookType() == 1 ||
                        !TextUtils.isEmpty(startBookIntent.mCPBookId)) {
                    BookshelfRecord record = BookshelfRecord.loadUserMZBook(startBookIntent.getBookId(), authorityManager.getUid());
                    flag = record != null;
                    if (textView.getViewState() == FBViewState.START) {
                        flag = false;
                        if (record != null) {
                            record.readProgress = 0f;
                            record.save();
                        }

                        ReadingRecord oldRecord = ReadingRecord.loadLatest(startBookIntent.getBookId(),
                                authorityManager.getUid());
                        if (oldRecord != null) {
                            oldRecord.delete();
                        }
                        //重置起始页
                        ZLViewWidget viewWidget = readerApp.getViewWidget();;
                        if (viewWidget != null) {
                            viewWidget.reset();
                            viewWidget.clearBitmap();
                        }
                    }
                }

                if (flag) {
                    saveContinueReading();
                    // This is only the elapsed time if the field held the start time in ms up to
                    // here. After this line it holds the duration passed to recordReading.
                    mReadingDuration = System.currentTimeMillis() - mReadingDuration;
                    BigDecimal readProgress = new BigDecimal(0);
                    if (textView.getViewState() == FBViewState.END) {
                        readProgress = new BigDecimal(100);
                    } else if (!isReadingDangEpubBook()) {
                        ZLTextView.PagePosition pagePosition = textView.pagePosition(ZLView.PageIndex.current);
                        // Example: page 37 of 250 gives 37 * 100 / 250 = 14.80, rounded half up to
                        // two decimals. Without a page position, recording is skipped unless the
                        // view is in the BUY state, where progress stays 0.
                        if (pagePosition != null && pagePosition.Current != 0 && pagePosition.Total != 0) {
                            readProgress = new BigDecimal(pagePosition.Current * 100f).divide(
                                    new BigDecimal(pagePosition.Total), 2, BigDecimal.ROUND_HALF_UP);
                        } else if (textView.getViewState() != FBViewState.BUY)
                            flag = false;
                    }

                    if (flag) {
                        if (startBookIntent.getBookType() == 1) {
                            if (mBookDetail != null) {
                                if (readerApp.Model != null) {
                                    Book book = readerApp.Model.Book;
                                    if (book != null && book instanceof MZBook) {
                                        MZBook mzBook = ((MZBook)book);
                                        if (mzBook != null) {
                                            // On the purchase page the buying chapter is recorded
                                            // with progress 0 and position 0/0/0. This happens
                                            // only if that chapter belongs to this book.
                                            if (textView.getViewState() == FBViewState.BUY) {
                                                BookContentManager.Chapter lastChapter = mzBook.getReader().getBuyingChapter();
                                                if (lastChapter != null) {
                                                    if (lastChapter.getBookId() != startBookIntent.getBookId()) {
                                                        Log.e(TAG,
                                                                "Before recordReading() : buyingChapter has changed! Abort!");
                                                    } else {
                                                        readerApp.mBookReadingManager.recordReading(
                                                                startBookIntent.getBookId(),
                                                                lastChapter.getId(), lastChapter.getName(), 0, mReadingDuration,
                                                                false, lastChapter,
                                                                mBookDetail.catalogTotal, 0, 0, 0, textView.getViewState() == FBViewState.END, null);
                                                    }
                                                }
                                            } else {
                                                ZLTextWordCursor endPoint;
                                                // At the end of the book the start of the previous
                                                // page is used while it still has text. Otherwise
                                                // the cursor is moved to the end of the last
                                                // chapter's paragraph. Without a last chapter
                                                // nothing is recorded.
                                                if (textView.getViewState() == FBViewState.END) {
                                                    MZBookReader mzBookReader = ((MZBook) readerApp.Model.Book).getReader();
                                                    if (textView.myPreviousPage.TextElementMap.size() > 0) {
                                                        endPoint = textView.myPreviousPage.StartCursor;
                                                    } else {
                                                        BookContentManager.Chapter lastChapter = mzBookReader.getLastChapter();
                                                        if (lastChapter != null) {
                                                            endPoint = textView.myPreviousPage.StartCursor;
                                                            endPoint.moveToParagraph(lastChapter.getIndex());
                                                            endPoint.moveToParagraphEnd();
                                                        } else {
                                                            endPoint = null;
                                                            LogUtils.e("找不到最后一章,末页进度保存失败");
                                                        }
                                                    }
                                                } else {
                                                    endPoint = textView.myCurrentPage.StartCursor;
                                                }
                                                if (endPoint != null) {
                                                    // The reader may already hold another book.
                                                    // Recording is aborted rather than writing one
                                                    // book's position under another's id.
                                                    if (mzBook.getReader().getBookId() != startBookIntent.getBookId()) {
                                                        Log.e(TAG,
                                                                "Before recordReading() : MZBook has changed! Abort!");
                                                    } else {
                                                        readerApp.mBookReadingManager
                                                                .recordReading(startBookIntent.getBookId(),
                                                                        mzBook.getReader().getReadingChapterId(),
                                                                        mzBook.getReader().getReadingChapterName(),
                                                                        readProgress.floatValue(),
                                                                        mReadingDuration, false,
                                                                        mzBook.getReader().getReadingChapter(),
                                                                        mBookDetail.catalogTotal,
                                                                        endPoint.getParagraphIndex(),
                                                                        endPoint.getElementIndex(),
                                                                        endPoint.getCharIndex(),
                                                                        textView.getViewState() == FBViewState.END, null);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (isReadingDangEpubBook() && readerApp.Model != null) {
                            Book book = readerApp.Model.Book;
                            DangEPubFile currentDangFile = textView.getCurrentDangFile();
                            if (book != null && currentDangFile != null) {
                                int bookInedx = currentDangFile.indexInBook;
                                int pageIndex = textView.myCurrentPage.getDangIndexInChapter();
                                // This return leaves the whole method, not just this branch. If
                                // the current file has no mark list or no mark at the current page
                                // index, onWindowClosing and savePage below are skipped too.
                                if (currentDangFile == null || currentDangFile != null && currentDangFile.getMarkList() == null || currentDangFile.getMarkList().size() <= pageIndex) {
                                    return;
                                }

                                ZLTextMark mark = (ZLTextMark) currentDangFile.getMarkList().get(pageIndex);
                                if (mStartBookIntent != null
                                        && mStartBookIntent.getBookId() != startBookIntent.getBookId()) {
                                    Log.e(TAG, "Before recordReading() #1 : mStartBookIntent has changed! Abort!");
                                } else {
                                    readerApp.mBookReadingManager.recordReading(startBookIntent.getBookId(),
                                            currentDangFile.chapter != null ? currentDangFile.chapter.serverChapterId : 0,
                                            currentDangFile.getName(),
                                            calculateDangProgress(textView),
                                            mReadingDuration,
                                            TextUtils.isEmpty(startBookIntent.mCPBookId), null, 0,
                                            bookInedx, pageIndex, mark.Offset, textView.getViewState() == FBViewState.END,
                                            currentDangFile.fileId);
                                }
                            } else if (book != null && !TextUtils.isEmpty(startBookIntent.mCPBookId) && textView.myCurrentPage != null) {
                                if (!isCurrentBookFullPurchased()) {
                                    int pageIndex = textView.myCurrentPage.getDangIndexInBook();
                                    if (mStartBookIntent != null
                                            && mStartBookIntent.getBookId() != startBookIntent.getBookId()) {
                                        Log.e(TAG, "Before recordReading() #2 : mStartBookIntent has changed! Abort!");
                                    } else {
                                        readerApp.mBookReadingManager.recordReading(startBookIntent.getBookId(),
                                                0,
                                                "购买页",
                                                getLastPageProgress(textView),
                                                mReadingDuration,
                                                TextUtils.isEmpty(startBookIntent.mCPBookId), null, 0,
                                                pageIndex, 0, 0, textView.getViewState() == FBViewState.END, null);
                                    }
                                } else {
                                    DangEPubModel dangEPubModel = textView.getDangEPubModel();
                                    // For a fully bought book, the position is the end of the last
                                    // mark in the last file, on its last page.
                                    if (dangEPubModel != null && dangEPubModel.getFiles() != null && dangEPubModel.getFiles().size() > 0) {
                                        DangEPubFile lastFile = (DangEPubFile) dangEPubModel.getFiles().get(dangEPubModel.getFiles().size() - 1);
                                        int bookInedx = lastFile.indexInBook;
                                        int pageIndex = lastFile.getPageCount() - 1;
                                        List<ZLTextMark> marks = lastFile.getMarkList();
                                        ZLTextMark zLTextMark = marks.get(marks.size() - 1);
                                        int offset = zLTextMark.Offset + zLTextMark.Length;
                                        if (lastFile != null) {
                                            String name = lastFile.getName();
                                            if (mStartBookIntent != null
                                                    && mStartBookIntent.getBookId() != startBookIntent.getBookId()) {
                                                Log.e(TAG, "Before recordReading() #3 : mStartBookIntent has changed! Abort!");
                                            } else {
                                                readerApp.mBookReadingManager.recordReading(startBookIntent.getBookId(),
                                                        0, name, readProgress.floatValue(),
                                                        mReadingDuration, false, null, 0,
                                                        bookInedx, pageIndex, offset, textView.getViewState() == FBViewState.END, lastFile.fileId);

                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // All other books store only progress, with chapter id -1 and an empty
                            // name.
                            if (mStartBookIntent != null
                                    && mStartBookIntent.getBookId() != startBookIntent.getBookId()) {
                                Log.e(TAG, "Before recordReading() #4 : mStartBookIntent has changed! Abort!");
                            } else {
                                readerApp.mBookReadingManager.recordReading(startBookIntent.getBookId(), -1, "",
                                        readProgress.floatValue(), mReadingDuration, true, null, 0, 0, 0, 0, textView.getViewState() == FBViewState.END, null);
                            }
                        }
                    }
                }
            }

            // Runs whenever a text view exists, even when no reading record was written. It is
            // skipped only by the early returns above.
            readerApp.onWindowClosing();
            textView.savePage();

             LogUtils.d("save Reading Progress Finished");
           
        }
    }
    /**
     * Counts leaves of the chapter tree. A null chapter gives 0 and a chapter without subchapters
     * gives 1. Example: two subchapters, one a leaf and one with three leaves, give 4.
     */
    private int countLeafChapters(EPubLinkChapter epubLinkChapter) {
        if (epubLinkChapter == null) {
            return 0;
        }
        if (epubLinkChapter.subChapters == null || epubLinkChapter.subChapters.size() == 0) {
            return 1;
        }

        int count = 0;
        for (EPubLinkChapter chapter : epubLinkChapter.subChapters) {
            count += countLeafChapters(chapter);
        }
        return count;
    }
    /**
     * 计算当当EPUB书籍的阅读进度（百分比）
     * @param textView
     * @return
     */
    private float calculateDangProgress(ZLTextView textView) {

        DangEPubModel dangEPubModel = textView.getDangEPubModel();
        if (textView.getModel() == null || dangEPubModel == null) {
            return 0f;
        }

        int chapterIndex = textView.getCurrentEPubLinkChapterIndex();
        List<EPubLinkChapter> linkChapters = ((DangEPubModel)textView.getModel()).getLinkChapters();
        // When there are more link chapters than files, progress is estimated from an average
        // chapter size. Otherwise the branch below works file by file.
        if (linkChapters.size() > dangEPubModel.getFiles().size()){
            if (linkChapters != null && chapterIndex > -1 && chapterIndex < linkChapters.size()) {
                EPubLinkChapter currLinkChapter = linkChapters.get(chapterIndex);
                int chapterSize = currLinkChapter != null && currLinkChapter.file != null ? currLinkChapter.file.charsCount : 0;
                int correctCount = 0;
                // 当前章节无字符时，向前最多回退几章取字符数
                while (chapterSize == 0 && chapterIndex > 0 && correctCount <= 3) {
                    chapterIndex--;
                    correctCount++;
                    EPubLinkChapter currLinkChapter1 = linkChapters.get(chapterIndex);
                    DangEPubFile dangEPubFile = currLinkChapter1.file;
                    if (dangEPubFile != null) {
                        dangEPubFile.preInfo();
                        chapterSize = dangEPubFile.charsCount;
                    }
                }
                int linkCountChapter = countLeafChapters(currLinkChapter);
                // Integer division by the number of leaf chapters under the current link chapter.
                // It is floored to 1 so bookSize is never 0. Example: 9000 chars over 3 leaves
                // gives 3000 per chapter, and 10 link chapters give bookSize 30000.
                long averageCharsOfChapter = linkCountChapter > 0 ? chapterSize / linkCountChapter : 0;
                averageCharsOfChapter = averageCharsOfChapter < 1 ? 1 : averageCharsOfChapter;
                if (currLinkChapter == null || currLinkChapter.file == null || currLinkChapter.file.getMarkList() == null) {
                    return 0f;
                }
                long bookSize = linkChapters.size() * averageCharsOfChapter;
                int maxMarkBySplit = currLinkChapter.file.getMarkList().size() - 1;
                int curPageInchapter = textView.myCurrentPage.getDangIndexInChapter();
                // Chapters before the current one count as full averages. Example: index 4 with
                // average 3000 gives 12000. Adding a page mark offset of 1500 gives 13500, so
                // 13500 * 100 / 30000 = 45%.
                long percentSize = linkChapters.indexOf(currLinkChapter) * averageCharsOfChapter;
                // The page offset is added only when the file has at least two marks. The page
                // index is clamped to the last mark.
                if (maxMarkBySplit > 0) {
                    percentSize = ((ZLTextMark) currLinkChapter.file.getMarkList().get(Math.min(curPageInchapter, maxMarkBySplit))).Offset
                            + percentSize;
                    if (percentSize < 1) {
                        percentSize = 1;
                    }
                }
                return percentSize * 100f / bookSize;
            }
        }else {
            List<DangEPubFile> files =  dangEPubModel.getFiles();
            DangEPubFile currentFile = textView.getCurrentDangFile();
            if (currentFile != null) {
                int fileIndex = files.indexOf(currentFile);
                int pageIndex = textView.myCurrentPage.getDangIndexInChapter();
                int fileCount = files.size();
                // Every file is assumed to be as long as the current one, with at least 1 char so
                // the total is never 0. Example: 5 files of 2000 chars give a total of 10000. File
                // index 2 with mark offset 500 gives 4500, which is 45%.
                long total = fileCount * Math.max(currentFile.charsCount, 1);
                int index = 1;
                if (pageIndex < currentFile.getMarkList().size()){
                    index = fileIndex * Math.max(currentFile.charsCount, 1) + ((ZLTextMark) currentFile.getMarkList().get(pageIndex)).Offset;
                }else {
                    ZLTextMark lastMark = (ZLTextMark) currentFile.getMarkList().get(currentFile.getMarkList().size()-1);
                    index = lastMark.Offset + lastMark.Length;
                    index = index < 1 ? 1 : index;
                }
                return index * 100f / total;
            }
        }

        return 0;
    }

    @DebugLog
    private float getLastPageProgress(ZLTextView textView) {
        DangEPubModel dangEPubModel = textView.getDangEPubModel();
        if (dangEPubModel == null){
            return 0f;
        }
        int chapterIndex = textView.getCurrentEPubLinkChapterIndex();
        List<EPubLinkChapter> linkChapters = dangEPubModel.getLinkChapters();
        if (linkChapters != null && dangEPubModel.getFiles() != null && dangEPubModel.getFiles().size() > 0) {
            DangEPubFile currFile = (DangEPubFile) dangEPubModel.getFiles().get(dangEPubModel.getFiles().size() - 1);
            EPubLinkChapter preLinkChapter = currFile.getLastAccessChapter();
            if (preLinkChapter != null && preLinkChapter.file != null) {
                List<ZLTextMark> preMarks = preLinkChapter.file.getMarkList();
                int preIndexInChapter = preLinkChapter.getIndexInChapter();

                // An index outside the mark list yields 0 rather than an out-of-range read.
                if (preIndexInChapter < 0 || preIndexInChapter >= preMarks.size()) {
                    return 0f;
                }

                ZLTextMark startMark = preMarks.get(preIndexInChapter);
                ZLTextMark endMark = null;
                EPubLinkChapter currLinkChapter;
                // The estimated length ends at the next link chapter's mark only if that chapter
                // lies in the same file (same indexInBook). Otherwise it runs to the end of the
                // file.
                if (chapterIndex + 1 < linkChapters.size()) {
                    currLinkChapter = linkChapters.get(chapterIndex + 1);
                    if (currLinkChapter != null && preLinkChapter.indexInBook == currLinkChapter.indexInBook) {
                        int currIndex = currLinkChapter.getIndexInChapter();
                        if (currIndex >= 0 && currIndex < preMarks.size()) {
                            endMark = preMarks.get(currIndex);
                        } else {
                            endMark = null;
                            Log.d(TAG, "getDangDangLastPageReadingProgress() nextChapter is not available!");
                        }
                    }
                }
                long averageCharsOfChapter = 0L;
                if (endMark != null) {
                    averageCharsOfChapter = endMark.Offset - startMark.Offset;
                } else {
                    averageCharsOfChapter = preLinkChapter.file.charsCount - startMark.Offset;
                }
                long bookSize = averageCharsOfChapter * linkChapters.size();
                ZLTextMark lastMark = (ZLTextMark) currFile.getMarkList().get(currFile.getMarkList().size() - 1);

                // Example: start mark 1000 and end mark 4000 give 3000 per chapter, and 20
                // chapters give 60000. A last mark at offset 2500 with length 500, in chapter 7,
                // gives (3000 + 21000) * 100 / 60000 = 40%.
                return (lastMark.Offset + lastMark.Length + averageCharsOfChapter *
                        linkChapters.indexOf(preLinkChapter)) * 100f / bookSize;
            }
        }
        return 0f;
    }

    /**
     * A purchased book with payType 1 and no chapter ids counts as bought outright. With ids, or
     * any other pay type, every chapter must be free. Without a purchase record, the answer falls
     * back to whether the opened book is free.
     */
    private boolean isBookPurchasedOrFree() {
        if (mBookDetail != null){
            ServerApi.OrderRecord.Value value = ServerApi.OrderRecord.Value.build(OrderRecordRepository.getInstance()
                    .loadRecordBlock(mBookDetail.id, authorityManager.getUid()));
            if (value != null && value.purchased) {
                    if (mBookDetail.payType == 1){
                        return value.ids != null && !value.ids.isEmpty() ? isAllChaptersFree():true;
                    }else {
                        return isAllChaptersFree();
                    }
            }
        }
        return mStartBookIntent != null && readerApp.mBookReadingManager.isBookFree(mStartBookIntent.getBookId());
    }

    /**
     * False when there is no book detail or no chapter list. An empty chapter list counts as all
     * free.
     */
    private boolean isAllChaptersFree() {
        if (mBookDetail != null){
            List<BookContentManager.Chapter> chapterList = BookCatalogManager.getInstance().loadChapterList(
                    mBookDetail.id, authorityManager.getUid(), mBookDetail);
            if (chapterList != null){
                for (BookContentManager.Chapter chapter : chapterList){
                    if (chapter.isNeedPay()) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * With a network the dialog opens only through the authenticated action. Offline it opens at
     * once.
     */
    public void writeBookThought(final boolean isNoteBook, final boolean isNeedContent){
        if (isNetworkAvailable()) {
            requestAutheticatedAction(new Runnable() {
                @Override
                public void run() {
                    showEditNoteDialog(isNoteBook, isNeedContent, 0, 0);
                }
            });
        }else {
            showEditNoteDialog(isNoteBook, isNeedContent, 0, 0);
        }
    }

    /**
     * For Dang EPUB books the start position is the current mark offset plus the file id.
     * Otherwise it is the paragraph index at the page start. Without a mark or file it stays 0 and
     * null.
     */
    public void intiTtsContentPos() {
        BookContentSource bookSource = BookContentSource.getInstance();
        int paraIndex = 0;
        String fileId = null;
        if (isReadingDangEpubBook()){
            ZLTextMark zLTextMark = readerApp.getEpubCurTextMark();
            DangEPubFile currentDangFile = readerApp.BookTextView.getCurrentDangFile();

            if (zLTextMark != null && currentDangFile != null) {
                paraIndex = zLTextMark.Offset;
                fileId = currentDangFile.fileId;
            }
        }else {
            paraIndex = readerApp.BookTextView.myCurrentPage.StartCursor.getParagraphIndex();
        }
        // Releases cached speech data before the source is pointed at this reader and position.
        SpeechDataRepository.getInstance().release();
        bookSource.setFBReaderApp(readerApp);
        bookSource.initStartPos(paraIndex, fileId);
    }

}
