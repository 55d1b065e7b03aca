package org.geometerplus.zlibrary.text.view;

import android.graphics.Paint;

import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.dangdang.formate.DangEPubModel;
import com.meizu.media.ebook.dangdang.formate.epub.DangEPubFile;
import com.meizu.media.ebook.data.BookPageIndex;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * Text-engine core: a view that pages a text model. It keeps every page of the model (laid out once
 * per model and page size) as a BookPageIndex, the current page and its neighbours, a selection, and
 * the state that the reading screen shows over the text (loading, buy, end...). A model of an EPUB
 * book is paged by the DangDang engine instead: its pages are (chapter file, page in file).
 */
public abstract class ZLTextView extends ZLView {
    public interface OnViewStateChangedListener {
        void onViewStateChanged(FBViewState state);
    }

    /** Page number (1-based) and page count. */
    public static class PagePosition {
        public final int Current;
        public final int Total;

        public PagePosition(int current, int total) {
            Current = current;
            Total = total;
        }
    }

    protected ZLTextModel myModel;
    public final ZLTextPage myPreviousPage = new ZLTextPage();
    public final ZLTextPage myCurrentPage = new ZLTextPage();
    public final ZLTextPage myNextPage = new ZLTextPage();
    private final List<BookPageIndex> myPageIndexes = new ArrayList<BookPageIndex>();
    private int myCurrentPageIndex;
    /** What the current page shows: the pages are laid out again around it after a change. */
    private ZLTextFixedPosition myCurrentPosition;
    private ZLTextPageLayout myLayout;
    private int myContextWidth;
    private int myContextHeight;
    private volatile boolean myIsPaging;
    private FBViewState myViewState = FBViewState.NORMAL;
    private final List<OnViewStateChangedListener> myStateListeners = new ArrayList<OnViewStateChangedListener>();
    private ZLTextPosition mySelectionStart;
    private ZLTextPosition mySelectionEnd;

    protected abstract Paint getTextPaint();

    protected abstract int getLeftMargin();

    protected abstract int getRightMargin();

    protected abstract int getTopMargin();

    protected abstract int getBottomMargin();

    protected abstract int getLineSpacing();

    protected abstract int getParagraphSpacing();

    protected abstract int getBackgroundColor();

    /** The colour of the selection's background. */
    protected abstract int getSelectionColor();

    /** Marked stretches of the text drawn under it (notes, highlights, the sentence read aloud). */
    protected List<ZLTextHighlighting> getHighlightingsToPaint() {
        return new ArrayList<ZLTextHighlighting>();
    }

    /** The colour of the web links in the text. */
    protected int getHyperlinkColor() {
        return getTextPaint().getColor();
    }

    protected int getHighlightingColor(ZLTextHighlighting highlighting) {
        return getSelectionColor();
    }

    public synchronized void setModel(ZLTextModel model) {
        myModel = model;
        clearCaches();
        clearSelection();
        myCurrentPageIndex = 0;
        myCurrentPosition = null;
        myCurrentPage.setDangIndex(0, 0);
    }

    public ZLTextModel getModel() {
        return myModel;
    }

    public void setContextSize(int width, int height) {
        if (width != myContextWidth || height != myContextHeight) {
            myContextWidth = width;
            myContextHeight = height;
            clearCaches();
        }
    }

    public int getContextWidth() {
        return myContextWidth;
    }

    public int getContextHeight() {
        return myContextHeight;
    }

    /**
     * Drops the laid-out pages, e.g. after a font or size change; they are laid out again when needed,
     * and the current page is again the one that shows what it showed.
     */
    public synchronized void clearCaches() {
        myLayout = null;
        myPageIndexes.clear();
        clearPages();
    }

    /** Drops the prepared pages (they are prepared again from the page list when painted). */
    public synchronized void clearPages() {
        myPreviousPage.reset();
        myCurrentPage.reset();
        myNextPage.reset();
    }

    protected ZLTextPageLayout layout() {
        if (myLayout == null) {
            int width = Math.max(myContextWidth - getLeftMargin() - getRightMargin(), 1);
            int height = Math.max(myContextHeight - getTopMargin() - getBottomMargin(), 1);
            myLayout = new ZLTextPageLayout(getTextPaint(), width, height, getLineSpacing(), getParagraphSpacing());
        }
        return myLayout;
    }

    public boolean isReadingDangEpubBook() {
        return myModel instanceof DangEPubModel;
    }

    private boolean canLayOut() {
        return myModel != null && !isReadingDangEpubBook() && myModel.getParagraphsNumber() > 0
                && myContextWidth > 0 && myContextHeight > 0;
    }

    private static BookPageIndex pageIndex(int number, ZLTextPage page) {
        BookPageIndex index = new BookPageIndex();
        index.setPage(number);
        index.mStartParagraph = page.StartCursor.getParagraphIndex();
        index.mStartElementIndex = page.StartCursor.getElementIndex();
        index.mStartCharIndex = page.StartCursor.getCharIndex();
        index.mEndParagraph = page.EndCursor.getParagraphIndex();
        index.mEndElementIndex = page.EndCursor.getElementIndex();
        index.mEndCharIndex = page.EndCursor.getCharIndex();
        return index;
    }

    /**
     * Lays out pages from a position into the list, at most maxPages (all when maxPages <= 0).
     * Returns the number of pages added.
     */
    private int layOutPages(int paragraph, int element, int charIndex, int maxPages, List<BookPageIndex> pages) {
        ZLTextPage page = new ZLTextPage();
        page.StartCursor.setCursor(new ZLTextParagraphCursor(myModel, paragraph));
        page.StartCursor.moveTo(element, charIndex);
        int added = 0;
        while (!Thread.currentThread().isInterrupted() && (maxPages <= 0 || added < maxPages)) {
            layout().preparePage(page);
            pages.add(pageIndex(pages.size() + 1, page));
            added++;
            if (page.EndCursor.isEndOfText() || page.EndCursor.compareTo(page.StartCursor) <= 0) {
                break;
            }
            page.StartCursor.setCursor(page.EndCursor);
        }
        return added;
    }

    /** The pages of the whole model, laid out once (under the view's lock: a loader may set another model meanwhile). */
    public synchronized List<BookPageIndex> getPageIndexes() {
        if (myPageIndexes.isEmpty() && canLayOut()) {
            myIsPaging = true;
            try {
                layOutPages(0, 0, 0, 0, myPageIndexes);
                if (Thread.currentThread().isInterrupted()) {
                    myPageIndexes.clear();
                }
            } finally {
                myIsPaging = false;
            }
            myCurrentPageIndex = myCurrentPosition != null ? pageOf(myCurrentPosition)
                    : Math.max(0, Math.min(myCurrentPageIndex, myPageIndexes.size() - 1));
        }
        return myPageIndexes;
    }

    /**
     * Lays out up to count pages from a position (for reading aloud) into the list and returns the
     * index in the list of the page that position starts, -1 when nothing can be laid out.
     */
    public synchronized int computePagesInfo(int textSize, int paragraph, int element, int count, List<BookPageIndex> pages) {
        if (!canLayOut()) {
            return -1;
        }
        int start = pages.size();
        return layOutPages(paragraph, element, 0, count, pages) > 0 ? start : -1;
    }

    public boolean isPaging() {
        return myIsPaging;
    }

    public synchronized BookPageIndex getBookpageIndex(int index) {
        List<BookPageIndex> pages = getPageIndexes();
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    private void preparePage(ZLTextPage page, int pageIndex) {
        page.reset();
        List<BookPageIndex> pages = getPageIndexes();
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            return;
        }
        BookPageIndex index = pages.get(pageIndex);
        page.StartCursor.setCursor(new ZLTextParagraphCursor(myModel, index.mStartParagraph));
        page.StartCursor.moveTo(index.mStartElementIndex, index.mStartCharIndex);
        layout().preparePage(page);
    }

    protected synchronized void preparePages() {
        if (myModel == null || isReadingDangEpubBook()) {
            return;
        }
        if (myCurrentPage.PaintState == ZLTextPage.NOTHING_TO_PAINT) {
            preparePage(myCurrentPage, myCurrentPageIndex);
            preparePage(myPreviousPage, myCurrentPageIndex - 1);
            preparePage(myNextPage, myCurrentPageIndex + 1);
        }
    }

    protected ZLTextPage getPage(PageIndex pageIndex) {
        preparePages();
        switch (pageIndex) {
            case previous:
                return myPreviousPage;
            case next:
                return myNextPage;
            default:
                return myCurrentPage;
        }
    }

    @Override
    public synchronized void paint(ZLPaintContext context, PageIndex pageIndex) {
        context.clear(getBackgroundColor());
        ZLTextPage page = getPage(pageIndex);
        if (!page.isEmptyPage()) {
            getTextPaint();
            for (ZLTextHighlighting highlighting : getHighlightingsToPaint()) {
                if (highlighting.intersects(page)) {
                    layout().paintHighlight(context, page, highlighting.getStartPosition(), highlighting.getEndPosition(),
                            getHighlightingColor(highlighting), getLeftMargin(), getTopMargin());
                }
            }
            if (mySelectionStart != null) {
                layout().paintHighlight(context, page, mySelectionStart, mySelectionEnd, getSelectionColor(),
                        getLeftMargin(), getTopMargin());
            }
            layout().setLinkColor(getHyperlinkColor());
            layout().paint(context, page, getLeftMargin(), getTopMargin());
        }
    }

    /** What the current page shows: its start, or the position to show once the pages are laid out. */
    public synchronized ZLTextFixedPosition getPosition() {
        List<BookPageIndex> pages = getPageIndexes();
        if (!pages.isEmpty()) {
            BookPageIndex page = pages.get(myCurrentPageIndex);
            return new ZLTextFixedPosition(page.mStartParagraph, page.mStartElementIndex, page.mStartCharIndex);
        }
        return myCurrentPosition != null ? myCurrentPosition : new ZLTextFixedPosition(0, 0, 0);
    }

    public ZLTextWordCursor getStartCursor() {
        preparePages();
        return myCurrentPage.StartCursor;
    }

    public ZLTextWordCursor getEndCursor() {
        preparePages();
        return myCurrentPage.EndCursor;
    }

    public void gotoPosition(ZLTextPosition position) {
        if (position != null) {
            gotoPosition(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
        }
    }

    /** The index of the laid-out page that shows a position. */
    private int pageOf(ZLTextPosition position) {
        int index = 0;
        for (int i = 0; i < myPageIndexes.size(); ++i) {
            BookPageIndex page = myPageIndexes.get(i);
            if (new ZLTextFixedPosition(page.mStartParagraph, page.mStartElementIndex, page.mStartCharIndex).compareTo(position) <= 0) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    /** Goes to the page that shows a position. */
    public synchronized void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
        myCurrentPosition = new ZLTextFixedPosition(paragraphIndex, elementIndex, charIndex);
        getPageIndexes();
        myCurrentPageIndex = pageOf(myCurrentPosition);
        clearPages();
        preparePages();
    }

    /** Goes to a page by its number (1-based). */
    public void gotoPage(int page) {
        setCurrentPageIndex(page - 1);
    }

    /** Goes to a page of the page list by its number (1-based). */
    public void gotoPage(BookPageIndex pageIndex, int page) {
        if (pageIndex != null) {
            gotoPosition(pageIndex.mStartParagraph, pageIndex.mStartElementIndex, pageIndex.mStartCharIndex);
        } else {
            gotoPage(page);
        }
    }

    /** Goes to a page of an EPUB book: a page in one of its chapter files. */
    public void gotoPage(int indexInBook, int indexInChapter) {
        DangEPubModel model = getDangEPubModel();
        if (model == null) {
            return;
        }
        int files = model.getParagraphsNumber();
        int file = Math.max(0, Math.min(indexInBook, files - 1));
        myCurrentPage.setDangIndex(file, Math.max(indexInChapter, 0));
    }

    private synchronized void setCurrentPageIndex(int index) {
        List<BookPageIndex> pages = getPageIndexes();
        myCurrentPageIndex = Math.max(0, Math.min(index, pages.size() - 1));
        if (!pages.isEmpty()) {
            BookPageIndex page = pages.get(myCurrentPageIndex);
            myCurrentPosition = new ZLTextFixedPosition(page.mStartParagraph, page.mStartElementIndex, page.mStartCharIndex);
        }
        clearPages();
        preparePages();
    }

    /** The current page's number (1-based), 0 when nothing is laid out. */
    public int getCurrentPage() {
        return getPageIndexes().isEmpty() ? 0 : myCurrentPageIndex + 1;
    }

    public int getTotalPage() {
        return getPageIndexes().size();
    }

    public PagePosition pagePosition(PageIndex pageIndex) {
        int current = getCurrentPage();
        if (pageIndex == PageIndex.next) {
            current++;
        } else if (pageIndex == PageIndex.previous) {
            current--;
        }
        return new PagePosition(current, getTotalPage());
    }

    public PagePosition getPageIndex(PageIndex pageIndex) {
        return pagePosition(pageIndex);
    }

    @Override
    public boolean canScroll(PageIndex index) {
        switch (index) {
            case next:
                return myCurrentPageIndex + 1 < getTotalPage();
            case previous:
                return myCurrentPageIndex > 0;
            default:
                return true;
        }
    }

    @Override
    public void onScrollingFinished(PageIndex pageIndex) {
        if (pageIndex == PageIndex.next && canScroll(PageIndex.next)) {
            setCurrentPageIndex(myCurrentPageIndex + 1);
        } else if (pageIndex == PageIndex.previous && canScroll(PageIndex.previous)) {
            setCurrentPageIndex(myCurrentPageIndex - 1);
        }
    }

    /** Lays the book out again, keeping the current page (after the page size or style changed). */
    public void savePage() {
        clearCaches();
    }

    /** Goes back to the first page. */
    public void resetLocalPageIndex() {
        myCurrentPageIndex = 0;
        myCurrentPosition = null;
        clearPages();
    }

    public FBViewState getViewState() {
        return myViewState;
    }

    public void setViewState(FBViewState state) {
        if (state != myViewState) {
            myViewState = state;
            for (OnViewStateChangedListener listener : new ArrayList<OnViewStateChangedListener>(myStateListeners)) {
                listener.onViewStateChanged(state);
            }
        }
    }

    public void registerViewStateChangedListener(OnViewStateChangedListener listener) {
        if (listener != null && !myStateListeners.contains(listener)) {
            myStateListeners.add(listener);
        }
    }

    public void unRegisterViewStateChangedListener(OnViewStateChangedListener listener) {
        myStateListeners.remove(listener);
    }

    // EPUB books (DangDang engine)

    public DangEPubModel getDangEPubModel() {
        return isReadingDangEpubBook() ? (DangEPubModel) myModel : null;
    }

    public DangEPubFile getCurrentDangFile() {
        DangEPubModel model = getDangEPubModel();
        return model != null && model.getParagraphsNumber() > 0 ? model.getFile(myCurrentPage.getDangIndexInBook()) : null;
    }

    public int getCurrentEPubLinkChapterIndex() {
        DangEPubFile file = getCurrentDangFile();
        DangEPubModel model = getDangEPubModel();
        if (file == null || model == null || file.getEpubLinkChapter() == null) {
            return 0;
        }
        return Math.max(model.getLinkChapters().indexOf(file.getEpubLinkChapter()), 0);
    }

    public BaseJniWarp.EPageIndex getCurrentDangIndex() {
        DangEPubFile file = getCurrentDangFile();
        if (file == null) {
            return null;
        }
        BaseJniWarp.EPageIndex index = new BaseJniWarp.EPageIndex();
        index.filePath = file.path;
        index.bookType = file.type;
        index.pageIndexInChapter = myCurrentPage.getDangIndexInChapter();
        return index;
    }

    // selection

    public void setSelection(ZLTextPosition start, ZLTextPosition end) {
        if (start == null || end == null) {
            clearSelection();
        } else if (start.compareTo(end) <= 0) {
            mySelectionStart = new ZLTextFixedPosition(start);
            mySelectionEnd = new ZLTextFixedPosition(end);
        } else {
            mySelectionStart = new ZLTextFixedPosition(end);
            mySelectionEnd = new ZLTextFixedPosition(start);
        }
    }

    /** Selects the part of the paragraph at a point of the view that the current page shows; false when no text is there. */
    public boolean selectParagraphAt(int x, int y) {
        ZLTextPage page = getPage(PageIndex.current);
        int top = y - getTopMargin();
        for (ZLTextLineInfo line : page.LineInfos) {
            if (top >= line.Y && top < line.Y + line.Height) {
                ZLTextParagraphCursor paragraph = line.ParagraphCursor;
                if (paragraph.getParagraphLength() == 0) {
                    return false;
                }
                ZLTextFixedPosition start = new ZLTextFixedPosition(paragraph.Index, 0, 0);
                ZLTextFixedPosition end = new ZLTextFixedPosition(paragraph.Index, paragraph.getParagraphLength() - 1, 0);
                setSelection(start.compareTo(page.StartCursor) < 0 ? new ZLTextFixedPosition(page.StartCursor) : start, end);
                return true;
            }
        }
        return false;
    }

    /** The word of the current page at a point of the view, null where no word is drawn. */
    public synchronized ZLTextFixedPosition getWordAt(int x, int y) {
        ZLTextPage page = getPage(PageIndex.current);
        return page.isEmptyPage() ? null : layout().wordAt(page, x - getLeftMargin(), y - getTopMargin());
    }

    public void clearSelection() {
        mySelectionStart = null;
        mySelectionEnd = null;
    }

    public ZLTextPosition getSelectionStartPosition() {
        return mySelectionStart;
    }

    public ZLTextPosition getSelectionEndPosition() {
        return mySelectionEnd;
    }

    /** The selected text, "" without a selection. */
    public String getCurSelectedText() {
        if (mySelectionStart == null || myModel == null) {
            return "";
        }
        ZLTextTraverser.TextCollector collector = new ZLTextTraverser.TextCollector(myModel);
        collector.traverse(mySelectionStart, mySelectionEnd);
        return collector.getText();
    }

    private int[] locate(ZLTextPage page, ZLTextPosition position) {
        return position != null && !page.isEmptyPage() ? layout().locate(page, position) : null;
    }

    public boolean isCurrentPageSelect() {
        return locate(getPage(PageIndex.current), mySelectionStart) != null
                || locate(getPage(PageIndex.current), mySelectionEnd) != null;
    }

    public boolean isNextPageSelect() {
        return locate(getPage(PageIndex.next), mySelectionEnd) != null;
    }

    private int[] selectionStartPoint() {
        int[] point = locate(getPage(PageIndex.current), mySelectionStart);
        return point != null ? point : locate(getPage(PageIndex.next), mySelectionStart);
    }

    private int[] selectionEndPoint() {
        int[] point = locate(getPage(PageIndex.current), mySelectionEnd);
        return point != null ? point : locate(getPage(PageIndex.next), mySelectionEnd);
    }

    public int getSelectionStartX() {
        int[] point = selectionStartPoint();
        return point != null ? getLeftMargin() + point[0] : 0;
    }

    public int getSelectionStartY() {
        int[] point = selectionStartPoint();
        return point != null ? point[1] : 0;
    }

    public int getSelectionEndX() {
        int[] point = selectionEndPoint();
        return point != null ? getLeftMargin() + point[0] : 0;
    }

    public int getSelectionEndY() {
        int[] point = selectionEndPoint();
        return point != null ? point[2] : 0;
    }

    /** Offset of the text area from the view's top. */
    public int getSelectionCorrection() {
        return getTopMargin();
    }

    public int getSelectionTopMargin() {
        return getTopMargin();
    }

    public int getSelectionBottomMargin() {
        return getBottomMargin();
    }
}
