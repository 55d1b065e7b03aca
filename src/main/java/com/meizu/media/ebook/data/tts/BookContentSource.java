/*
 * Supplies text-to-speech with successive paragraphs of the book open in an FBReaderApp, plus
 * cover, title, author and chapter metadata. One shared instance keeps a start position set by
 * initStartPos. getNextSpeechParagraph then builds each SpeechParagraph by one of three routes: a
 * native EPUB extractor for DangEpub books, a ChineseAll route that maps the text view's page
 * indexes to turn points, and a route that computes pages itself in batches and recomputes them
 * when the last point of a batch is reached. A turn point is the last element index of a page
 * inside a paragraph, and each SpeechParagraph gets those of its paragraph alongside its text. The
 * cover is loaded on a background thread and published under the instance lock, with at most one
 * pending callback.
 */
package com.meizu.media.ebook.data.tts;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.EpubWrap;
import com.dangdang.reader.dread.jni.ParagraphTextHandler;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.dangdang.formate.DangEPubModel;
import com.meizu.media.ebook.dangdang.formate.epub.DangEPubFile;
import com.meizu.media.ebook.data.BookPageIndex;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.fbreader.TextBuildTraverser;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

/**
 * 获取一本书的内容
 */
public class BookContentSource  {


    /**
     * Created lazily by getInstance; release sets it back to null so the next getInstance builds a
     * fresh object bound to FBReaderApp.Instance().
     */
    private static BookContentSource instance = null;
    @Inject
    ChineseAllDownloadManager downloadManager;
    /**
     * Set to null by release; the other methods dereference it without checks, so they need it
     * set.
     */
    private FBReaderApp reader;
    //封面
    private Bitmap cover;
    /**
     * A non-null value marks a load in progress with a waiter; the loader thread takes and clears
     * it under the instance lock, and getCover depends on that.
     */
    private Runnable coverCallback;
    /**
     * Start position used when getNextSpeechParagraph gets null: a paragraph index for FBReader
     * books, or the index handed to the EPUB extractor together with startParentId for DangEpub
     * books.
     */
    private int startChapterId = 0;
    private String startParentId;
    //将要读当前页面的段落起始位置偏移，用于动态分页
    int currentParagraph;
    int currentElement;
    /**
     * Turn points for the ChineseAll route, one per entry of getPageIndexes() in the same order,
     * so a position here is also a page position.
     */
    private List<ZLTextFixedPosition> turnPoints = new ArrayList<ZLTextFixedPosition>();
    //用于动态分页
    List<ZLTextFixedPosition> pageTurnPoints = new ArrayList<ZLTextFixedPosition>();

    /**
     * Binds to the global FBReaderApp; setFBReaderApp can swap it later.
     */
    private BookContentSource() {
        reader = FBReaderApp.Instance();
    }

    public static BookContentSource getInstance() {
        if (instance == null) {
            instance = new BookContentSource();
        }
        return instance;
    }


    /**
     * 获取下一段落
     *
     * @param currentParagraph 当前段落
     * @return 下一段落
     */
    public SpeechParagraph getNextSpeechParagraph(SpeechParagraph currentParagraph) {
        // With no previous paragraph, reading starts at startChapterId; otherwise the next index
        // is derived from the previous one: when getFromType() is 2 it is index plus text length
        // (index 100 with 40 characters gives 140), else the parentId read as an integer plus one
        // ("12" gives 13).
        int index;
        String parentId;
        if (null == currentParagraph) {
            index = startChapterId;
            parentId = startParentId;
            // FBReader books resume at the current page's start cursor, so speech begins at the
            // first visible element rather than at the paragraph start.
            if (!isReadingDangEpub()) {
                int elementIndex = 2, charIndex = 0;
                if (reader.BookTextView.getLeftPositionOfParagraph(index) != null) {
                    elementIndex = reader.BookTextView.myCurrentPage.StartCursor.getElementIndex();
                    charIndex = reader.BookTextView.myCurrentPage.StartCursor.getCharIndex();
                }
                // ChineseAll books rely on the view's page indexes; other FBReader books compute
                // their own page batches.
                if (reader.BookTextView.isReadingChineseAllBook()) {
                    return buildSpeechParagraph(index, elementIndex, charIndex);
                } else {
                    return buildPagedSpeechParagraph(index, elementIndex, charIndex);
                }
            }
        } else {
            if (currentParagraph.getFromType() == 2) {
                index = currentParagraph.getIndex() + currentParagraph.getData().length();
            } else {
                index = Integer.valueOf(currentParagraph.getParentId()) + 1;
            }
            parentId = currentParagraph.getParentId();
        }

        // DangEpub books also come here when currentParagraph is null, since the branch above only
        // returns for FBReader books.
        if (isReadingDangEpub()) {
            return buildEpubSpeechParagraph(parentId,index);
        } else if (reader.BookTextView.isReadingChineseAllBook()) {
            return getSpeechParagraphAt(index);
        } else {
            return buildPagedSpeechParagraph(index, 0, 0);
        }
    }

    /**
     * Must run before getNextSpeechParagraph(null), which reads the stored start fields. It also
     * loads the cover if none is held, and for FBReader books it resets the turn point state.
     */
    public void initStartPos(int chapterId, String parentId) {
        startChapterId = chapterId;
        startParentId = parentId;
        if (cover == null) {
            loadCover();
        }
        if (!isReadingDangEpub()) {
            // The list is cleared right after being filled, so turnPoints end up empty and
            // buildSpeechParagraph rebuilds them once page indexes exist.
            regenerateTurnPoints();
            turnPoints.clear();
            // Emptying the view's custom page list makes buildPagedSpeechParagraph compute a new
            // batch from the start cursor recorded below.
            reader.BookTextView.getCustomPageIndexs().clear();
            currentParagraph = reader.BookTextView.myCurrentPage.StartCursor.getParagraphIndex();
            currentElement = reader.BookTextView.myCurrentPage.StartCursor.getElementIndex();
        }

    }

    /**
     * Only ChineseAll books get turn points; other books leave the list empty. The page list is
     * copied first, so the loop walks a snapshot of it.
     */
    private void regenerateTurnPoints() {
        turnPoints.clear();
        if (null == reader.getModel() || null == reader.getModel().getTextModel()) {
            return;
        }
        ZLTextModel textModel = reader.getModel().getTextModel();
        if (reader.BookTextView.isReadingChineseAllBook()) {
            List<BookPageIndex> bookPageIndexes = new ArrayList<>(reader.BookTextView.getPageIndexes());
            for (int i = 0; i < bookPageIndexes.size(); i++) {
                BookPageIndex bookPageIndex = bookPageIndexes.get(i);
                // An end element of 0 means the page ends at a paragraph start, so the turn point
                // is estimated inside the previous paragraph as the difference of the two
                // getTextLength values minus 4, floored at 0: values 1200 and 1000 give 196.
                if (bookPageIndex.getEndElementIndex() == 0) {
                    //粗略估算上一段的末尾位置
                    int endParagraph = bookPageIndex.getEndParagraph() - 1;
                    int offset = textModel.getTextLength(endParagraph) - textModel.getTextLength(endParagraph - 1) - 4;
                    turnPoints.add(new ZLTextFixedPosition(endParagraph, Math.max(offset, 0), 0));
                } else
                    turnPoints.add(new ZLTextFixedPosition(bookPageIndex.getEndParagraph(), bookPageIndex.getEndElementIndex() - 1, 0));
            }
        }
    }

    /**
     * 动态分页计算翻页点
     */
    private void computeTurnPoints(List<BookPageIndex> bookPageIndexes) {
        // Only an empty list is filled, starting at currentParagraph/currentElement with the
        // current base font size and a count of 5. The caller passes the view's own custom list,
        // so it is filled in place. A -1 result is only logged.
        int textSize = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue();
        if (bookPageIndexes.size() == 0) {
            int startPageIndex = reader.BookTextView.computePagesInfo(textSize, currentParagraph, currentElement, 5, bookPageIndexes);
            if (startPageIndex == -1)
                Log.d("wtf", "分页错误");
            Log.d("wtf", "分页index " + startPageIndex);
        }
        fillTurnPoints(bookPageIndexes, pageTurnPoints);
    }

    /**
     * 把分页信息转换为翻页点填充到列表中
     *
     * @param pageIndexes 分页信息
     * @param turnPointsList 记录翻页点
     */
    private void fillTurnPoints(List<BookPageIndex> pageIndexes, List<ZLTextFixedPosition> turnPointsList) {
        // Turns each page into one point in the same order, so point i matches pageIndexes.get(i);
        // buildPagedSpeechParagraph depends on that. The estimate matches regenerateTurnPoints,
        // except that an estimate of 0 in paragraph 0 is replaced by getTextLength(0).
        turnPointsList.clear();
        if (null == reader.getModel() || null == reader.getModel().getTextModel()) {
            return;
        }
        ZLTextModel textModel = reader.getModel().getTextModel();
        for (int i = 0; i < pageIndexes.size(); i++) {
            BookPageIndex pageIndex = pageIndexes.get(i);
            if (pageIndex.getEndElementIndex() == 0) {
                //粗略估算上一段的末尾位置
                int endParagraph = pageIndex.getEndParagraph() - 1;
                int offset = Math.max(textModel.getTextLength(endParagraph) - textModel.getTextLength(endParagraph - 1) - 4, 0);
                if (endParagraph == 0 && offset == 0)
                    offset = textModel.getTextLength(0);
                turnPointsList.add(new ZLTextFixedPosition(endParagraph, offset, 0));
            } else {
                turnPointsList.add(new ZLTextFixedPosition(pageIndex.getEndParagraph(), pageIndex.getEndElementIndex() - 1, 0));
            }
        }

    }

    /**
     * 在后台线程加载封面
     */
    private void loadCover() {
        // Runs off the calling thread because loadImageSync blocks. If no path is found it returns
        // without touching cover or coverCallback.
        new Thread() {
            @Override
            public void run() {
                boolean isOnline = false;
                // No text view, or an online book, counts as online; online books use the detail
                // image URL, and otherwise the bookshelf record (per user for online, local shelf
                // for local) gives a file path.
                if (reader.getTextView() == null || reader.getTextView().isReadingOnlineBook()) {
                    isOnline = true;
                }
                String path = null;
                if (reader.getBookDetail() != null && isOnline) {
                    path = reader.getBookDetail().image;
                } else if (reader.getStartIntentBookId() != -1) {
                    BookshelfRecord bookshelfRecord;
                    if (isOnline) {
                        bookshelfRecord = BookshelfRecord.loadUserMZBook(reader.getStartIntentBookId(),
                                reader.mAuthorityManager.getUid());
                    } else {
                        bookshelfRecord = BookshelfRecord.loadLocalOnShelfBook(reader.getStartIntentBookId());
                    }
                    if (bookshelfRecord != null && !TextUtils.isEmpty(bookshelfRecord.image)) {
                        path = "file://" + bookshelfRecord.image;
                    } else {
                        Log.d("test", "get image url from bookshelfRecord failed!");
                        return;
                    }
                } else {
                    Log.d("test", "get image url from bookshelfRecord and BookDetail Fail!");
                    return;
                }
                Bitmap loaded = ImageLoader.getInstance().loadImageSync(path);
                Runnable callback;
                // Locks the same monitor as the synchronized getCover, so storing the cover and
                // taking the callback cannot interleave with a new registration; the callback runs
                // after the lock is released.
                synchronized (BookContentSource.this) {
                    cover = loaded;
                    callback = coverCallback;
                    coverCallback = null;
                }
                // A failed load still clears the callback, so that waiter is never called.
                if (loaded != null && callback != null) {
                    callback.run();
                }
            }
        }.start();
    }

    /**
     * Detaches this object; later calls through a kept reference would dereference a null reader.
     */
    public void release() {
        reader = null;
        instance = null;
    }

    private SpeechParagraph getSpeechParagraphAt(int paragraphIndex) {
        return buildSpeechParagraph(paragraphIndex, 0, 0);
    }

    /**
     * 从指定段落的指定位置开始组装朗读段落
     */
    private SpeechParagraph buildSpeechParagraph(int paragraphIndex, int startOfElementIndex, int startOfCharIndex) {
        // Returns null when the model is missing. It skips empty paragraphs; only the first
        // paragraph read uses the given element and char offsets.
        if (null == reader.getModel() || null == reader.getModel().getTextModel()) {
            Log.e("wtf", "FBReader model 为空！！");
            return null;
        }

        String text = null;
        ZLTextModel textModel = reader.getModel().getTextModel();
        TextBuildTraverser traverser = new TextBuildTraverser(textModel);
        int endOfElementIndex;
        //有可能下一段为空，那就跳过不用播报了
        List<Integer> elementIndexs = new ArrayList<>();
        while (true) {
            if (isEndOfText(paragraphIndex))
                return new SpeechParagraph(text, "", paragraphIndex, false, true, elementIndexs);
            if (getParagraphCount() < 1)
                return new SpeechParagraph(text, "", paragraphIndex, false, true, elementIndexs);
            // The end element is getTextLength(paragraphIndex) itself, with char index 1.
            endOfElementIndex = textModel.getTextLength(paragraphIndex);
            traverser.traverse(new ZLTextFixedPosition(paragraphIndex,
                            startOfElementIndex, startOfCharIndex),
                    new ZLTextFixedPosition(paragraphIndex, endOfElementIndex, 1));
            //非本地txt从头开始读时先播报书名
            if (!reader.BookTextView.isReadingLocalTxt() && paragraphIndex == 0 && startOfElementIndex == 0 && startOfCharIndex == 0) {
                text = reader.Model.Book.getTitle() + "。" + traverser.getText();
            } else {
                text = traverser.getText();
            }
            // An empty paragraph moves on to the next one from offset 0; isEndOfText stops the
            // loop past the last paragraph.
            if (TextUtils.isEmpty(text)) {
                paragraphIndex++;
                startOfElementIndex = 0;
                startOfCharIndex = 0;
            } else {
                break;
            }
        }
        text = normalizePunctuation(text);
        List<BookPageIndex> tempListIndexes = reader.BookTextView.getPageIndexes();
        LinkedList<Integer> elementEndIndexs = new LinkedList<>();
        // With no page indexes yet, it sleeps 2 seconds if paging is running, or else requests the
        // current page index, then reads the list once more; it may still be empty.
        if (reader.BookTextView.isReadingChineseAllBook() && tempListIndexes.size() == 0) {
            //分页数据为空时，正在分页则等待2秒，否则触发分页，然后重新获取
            try {
                LogUtils.w(Thread.currentThread().getName() + " 分页数据获取不到，sleep...");
                if (reader.BookTextView.isPaging()) {
                    Thread.sleep(2000);
                } else {
                    ZLView.PageIndex pageIndex = ZLView.PageIndex.current;
                    reader.getTextView().getPageIndex(pageIndex);
                }
                tempListIndexes = reader.BookTextView.getPageIndexes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //翻页点为空时重新生成
        if (turnPoints.size() == 0 && tempListIndexes.size() != 0) {
            regenerateTurnPoints();
            LogUtils.w(Thread.currentThread().getName() + " regenerate turn point");
        }
        // Collects the turn points inside this paragraph; elementEndIndexs records their positions
        // in turnPoints, which are also page positions.
        for (int i = 0; i < turnPoints.size(); i++) {
            if (turnPoints.get(i).getParagraphIndex() == paragraphIndex) {
                elementIndexs.add(turnPoints.get(i).ElementIndex);
                elementEndIndexs.add(i);
            }
        }
        //没有翻页点且正文只有一段时，使用当前页的末尾
        if (elementIndexs.size() == 0 && getParagraphCount() == 1)
            elementIndexs.add(reader.BookTextView.myCurrentPage.EndCursor.getElementIndex());

        //没有翻页点和分页数据，且当前页在这一段结束时，使用当前页的末尾或段落长度
        if (!reader.BookTextView.isReadingChineseAllBook() && elementIndexs.size() == 0 && tempListIndexes.size() == 0 && reader.BookTextView.myCurrentPage.EndCursor.getParagraphIndex() == paragraphIndex) {
            // Reached only outside ChineseAll with no points or page data while the visible page
            // ends in this paragraph; an end element of 0 falls back to the text length, such as
            // 58 for a 58-character text.
            endOfElementIndex = reader.BookTextView.myCurrentPage.EndCursor.getElementIndex();
            if (endOfElementIndex == 0)
                endOfElementIndex = text.length();
            elementIndexs.add(endOfElementIndex);
        }
        SpeechParagraph speechParagraph = new SpeechParagraph(text, String.valueOf(paragraphIndex), startOfElementIndex, false, false, elementIndexs);
        speechParagraph.setBookPageIndex(elementEndIndexs);
        return speechParagraph;
    }

    private SpeechParagraph buildPagedSpeechParagraph(int paragraphIndex, int startOfElementIndex, int startOfCharIndex) {
        // Like buildSpeechParagraph, but the end element is the getTextLength difference from the
        // previous paragraph (or getTextLength(0) for paragraph 0 or a single-paragraph text), and
        // pages come from its own computed batches.
        if (null == reader.getModel() || null == reader.getModel().getTextModel()) {
            Log.e("wtf", "FBReader model 为空！！");
            return null;
        }

        String text = null;
        ZLTextModel textModel = reader.getModel().getTextModel();
        TextBuildTraverser traverser = new TextBuildTraverser(textModel);
        int endOfElementIndex;
        boolean hasSubTitle = false;
        //有可能下一段为空，那就跳过不用播报了
        List<Integer> elementIndexs = new ArrayList<>();
        while (true) {
            if (isEndOfText(paragraphIndex))
                return new SpeechParagraph(text, "", paragraphIndex, false, true, elementIndexs);
            if (getParagraphCount() > 1 && paragraphIndex != 0) {
                endOfElementIndex = textModel.getTextLength(paragraphIndex) - textModel.getTextLength(paragraphIndex - 1);
            } else if (getParagraphCount() == 1 || paragraphIndex == 0) {
                endOfElementIndex = textModel.getTextLength(0);
            } else
                return new SpeechParagraph(text, "", paragraphIndex, false, true, elementIndexs);

            traverser.traverse(new ZLTextFixedPosition(paragraphIndex,
                            startOfElementIndex, startOfCharIndex),
                    new ZLTextFixedPosition(paragraphIndex, endOfElementIndex, 1));
            //非本地txt从头开始读时先播报书名
            if (!reader.BookTextView.isReadingLocalTxt() && paragraphIndex == 0 && startOfElementIndex == 0 && startOfCharIndex == 0) {
                text = reader.Model.Book.getTitle() + "。" + traverser.getText();
            } else {
                text = traverser.getText();
            }
            if (TextUtils.isEmpty(text)) {
                paragraphIndex++;
                startOfElementIndex = 0;
                startOfCharIndex = 0;
            } else {
                break;
            }
        }
        text = normalizePunctuation(text);
        // This is the view's own list, filled in place by computeTurnPoints, so pageTurnPoints and
        // this list stay index-aligned.
        List<BookPageIndex> tempListIndexes = reader.BookTextView.getCustomPageIndexs();
        if (tempListIndexes.size() == 0) {
            computeTurnPoints(tempListIndexes);
        }

        LinkedList<BookPageIndex> bookPageIndexes = new LinkedList<>();
        // For each point in this paragraph it records the element index and the BookPageIndex at
        // the same position.
        for (int i = 0; i < pageTurnPoints.size(); i++) {
            ZLTextFixedPosition startPoint = pageTurnPoints.get(i);
            if (startPoint.getParagraphIndex() == paragraphIndex) {
                elementIndexs.add(pageTurnPoints.get(i).ElementIndex);
                bookPageIndexes.add(tempListIndexes.get(i));
                //到达最后一个翻页点时，从最后一页的末尾开始下次分页计算
                if (i + 1 >= pageTurnPoints.size()) {
                    // The last point of the batch starts a new batch at the last page's end; the
                    // loop then stops, so points of this paragraph in the new batch are not added
                    // here.
                    currentParagraph = tempListIndexes.get(tempListIndexes.size() - 1).mEndParagraph;
                    currentElement = tempListIndexes.get(tempListIndexes.size() - 1).mEndElementIndex;
                    tempListIndexes.clear();
                    computeTurnPoints(tempListIndexes);
                    Log.d("wtf", "从新分页");
                    break;
                }
            }
        }
        //没有翻页点且正文只有一段时，使用当前页的末尾
        if (elementIndexs.size() == 0 && getParagraphCount() == 1)
            elementIndexs.add(reader.BookTextView.myCurrentPage.EndCursor.getElementIndex());

        SpeechParagraph speechParagraph = new SpeechParagraph(text, String.valueOf(paragraphIndex), startOfElementIndex, hasSubTitle, false, elementIndexs);
        speechParagraph.setTurnPageIndexs(bookPageIndexes);
        return speechParagraph;
    }

    /**
     * Every "." and "=" becomes "。": "a.b=c" gives "a。b。c". Null passes through.
     */
    private String normalizePunctuation(String text) {
        if (text == null) return null;
        return text.replace(".", "。").replace("=", "。");
    }

    public String getAuthor() {
        ServerApi.BookDetail.Value bookDetail = reader.getBookDetail();
        return bookDetail != null ? bookDetail.author : null;
    }

    public String getBookName() {
        // Online books with server details use the detail name; otherwise the activity's name. An
        // empty result falls back to the app name resource, and other names are trimmed.
        String bookName = null;
        ServerApi.BookDetail.Value bookDetail = reader.getBookDetail();
        if (bookDetail == null || reader.getTextView() == null || !reader.getTextView().isReadingOnlineBook()) {
            if (reader.mWorkActivity != null) {
                bookName = reader.mWorkActivity.getBookName();
            }
        } else {
            bookName = bookDetail.name;
        }

        if (TextUtils.isEmpty(bookName)) {
            return reader.getResourceString(R.string.meizu_ebook);
        }
        return bookName.trim();
    }

    /**
     * Trimmed current chapter title, or null without a view or title.
     */
    public String getChapterName() {
        String chapterName = null;
        FBView fbView = reader.getTextView();
        if (fbView != null) {
            String title = fbView.getCurrentChapterTitle();
            if (title != null) {
                chapterName = title.trim();
            }
        }
        return chapterName;
    }

    public String getMediaId() {
        return "default";
    }

    /**
     * 返回tts进入后的封面图片
     * <p/>
     * 如果没有图片且没有等待中的callback，启动线程加载，加载好后执行callback
     *
     * @param callback 封面加载完成后执行
     * @return 封面，尚未加载时为null
     */
    public synchronized Bitmap getCover(Runnable callback) {
        // A pending callback makes this return the current cover, and the new callback is not
        // kept. A loaded cover is returned without running the callback. Otherwise the callback is
        // stored and a load starts; whichever loader thread finishes first takes the callback.
        if (coverCallback != null) {
            return cover;
        } else if (cover != null) {
            return cover;
        } else {
            coverCallback = callback;
            loadCover();
            return null;
        }
    }

    /**
     * Returns null when the model or the chapter file for parentId is missing. The native reader
     * fills the handler with the paragraph at chapterId, passing false and 500, and its start
     * element becomes the paragraph index.
     */
    private SpeechParagraph buildEpubSpeechParagraph(String parentId, int chapterId) {
        DangEPubModel DangEPubModel = reader.BookTextView.getDangEPubModel();
        if (DangEPubModel == null) return null;
        DangEPubFile chapter = DangEPubModel.findEPubFileById(parentId);
        if (chapter == null) return null;
        BaseJniWarp.EPageIndex pageIndex = new BaseJniWarp.EPageIndex();
        pageIndex.pageIndexInChapter = -1;
        pageIndex.filePath = chapter.path;
        pageIndex.bookType = chapter.type;
        List<ZLTextMark> zlTextMarkList = chapter.getMarkList();

        ParagraphTextHandler handler = new ParagraphTextHandler();
        EpubWrap.getInstance().getParagraphText(pageIndex, chapterId, false, 500, handler);
        String text = handler.getText();
        int tempStart = handler.getStartElement();
        int tempEnd = handler.getEndElement();

        boolean isLastParagraph;
        ZLTextMark lastTempMark = null;
        int lastMarkEndIndex = 0;
        // The last mark's Offset + Length marks the chapter end: offset 900 and length 50 give
        // 950. With no marks the end stays 0, so every paragraph counts as last.
        if (zlTextMarkList != null && !zlTextMarkList.isEmpty()) {
            lastTempMark = zlTextMarkList.get(zlTextMarkList.size() - 1);
            lastMarkEndIndex = lastTempMark.Offset + lastTempMark.Length;
        }
        isLastParagraph = tempEnd >= lastMarkEndIndex;
        text = normalizePunctuation(text);
        List<Integer> integerList = new ArrayList<>();
        SpeechParagraph paragraph = new SpeechParagraph(text, parentId, tempStart, true, isLastParagraph, integerList);
        paragraph.setMarkList(zlTextMarkList);
        return paragraph;
    }

    /**
     * 0 when no model is loaded.
     */
    private int getParagraphCount() {
        if (null == reader.getModel() || null == reader.getModel().getTextModel())
            return 0;
        return reader.getModel().getTextModel().getParagraphsNumber();
    }

    /**
     * Posts a next-chapter request on the default EventBus; the previous-chapter trigger below
     * does the same with DIRECTION_PREVIOUS.
     */
    public void triggerLoadNxtChapter() {
        EventBus.getDefault().post(new LoadNxtChapterEvent(LoadNxtChapterEvent.DIRECTION_NEXT));
    }

    public void triggerLoadPreChapter() {
        EventBus.getDefault().post(new LoadNxtChapterEvent(LoadNxtChapterEvent.DIRECTION_PREVIOUS));
    }

    /**
     * Event carrying DIRECTION_PREVIOUS or DIRECTION_NEXT.
     */
    public static class LoadNxtChapterEvent {
        public static final int DIRECTION_PREVIOUS = 1;
        public static final int DIRECTION_NEXT = 2;

        public int getDirection() {
            return direction;
        }

        private int direction;

        public LoadNxtChapterEvent(int direction) {
            this.direction = direction;
        }


    }

    private boolean isReadingDangEpub() {
        return reader.BookTextView != null && reader.BookTextView.isReadingDangEpubBook();
    }

    /**
     * For DangEpub books only the last mark of the current chapter file can end the text, at its
     * Offset + Length; a missing mark list or an out-of-range index is logged and treated as not
     * the end. Other books end at the paragraph count, so without a model every index from 0 up is
     * the end.
     */
    private boolean isEndOfText(int paragraphIndex) {
        if (isReadingDangEpub()) {
            int curDang = reader.BookTextView.myCurrentPage.getDangIndexInChapter();
            DangEPubFile tempDangFile = reader.BookTextView.getCurrentDangFile();
            if (tempDangFile.getMarkList() == null || tempDangFile.getMarkList().size() <= curDang) {
                Log.e("wtf", "get mark list null error");
                return false;
            }
            if (curDang == tempDangFile.getMarkList().size() - 1) {
                ZLTextMark mark = tempDangFile.getMarkList().get(curDang);
                int endIndex = mark.Offset + mark.Length;
                return paragraphIndex >= endIndex;
            } else {
                return false;
            }
        } else {
            return paragraphIndex >= getParagraphCount();
        }
    }

    public boolean hasNxtChapter() {
        return reader.hasNextChapter();
    }
    public boolean hasPreChapter() {
        return reader.hasPrevChapter();
    }

    public String getNxtChapterPosId() {
        return reader.getNxtChapterPosId();
    }

    /**
     * Drops the cover and waiter so the next getCover loads again; a loader still running can
     * store a cover afterwards.
     */
    public void onExitTtsMode() {
        cover = null;
        coverCallback = null;
    }

    public void setFBReaderApp(FBReaderApp reader) {
        this.reader = reader;
    }
}
