package org.geometerplus.zlibrary.text.view;

import android.graphics.Paint;

import com.meizu.media.ebook.common.enums.FBViewState;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * Text-engine core: a view that pages a text model. It keeps the start of every page of the model
 * (laid out once per model and page size), the current page and its neighbours, and the state that
 * the reading screen shows over the text (loading, buy, end...).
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
    private final List<ZLTextFixedPosition> myPageStarts = new ArrayList<ZLTextFixedPosition>();
    private int myCurrentPageIndex;
    private ZLTextPageLayout myLayout;
    private int myContextWidth;
    private int myContextHeight;
    private FBViewState myViewState = FBViewState.NORMAL;
    private final List<OnViewStateChangedListener> myStateListeners = new ArrayList<OnViewStateChangedListener>();

    protected abstract Paint getTextPaint();

    protected abstract int getLeftMargin();

    protected abstract int getRightMargin();

    protected abstract int getTopMargin();

    protected abstract int getBottomMargin();

    protected abstract int getLineSpacing();

    protected abstract int getParagraphSpacing();

    protected abstract int getBackgroundColor();

    public void setModel(ZLTextModel model) {
        myModel = model;
        clearCaches();
        myCurrentPageIndex = 0;
    }

    public ZLTextModel getModel() {
        return myModel;
    }

    public void setContextSize(int width, int height) {
        if (width != myContextWidth || height != myContextHeight) {
            ZLTextPosition position = myPageStarts.isEmpty() ? null : myPageStarts.get(myCurrentPageIndex);
            myContextWidth = width;
            myContextHeight = height;
            clearCaches();
            if (position != null) {
                gotoPosition(position);
            }
        }
    }

    public int getContextWidth() {
        return myContextWidth;
    }

    public int getContextHeight() {
        return myContextHeight;
    }

    /** Drops the laid-out pages, e.g. after a font or size change; they are laid out again when needed. */
    public void clearCaches() {
        myLayout = null;
        myPageStarts.clear();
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

    /** Lays out the whole model once and keeps where each page starts. */
    public List<ZLTextFixedPosition> computePagesInfo() {
        if (myPageStarts.isEmpty() && myModel != null && myModel.getParagraphsNumber() > 0
                && myContextWidth > 0 && myContextHeight > 0) {
            ZLTextPage page = new ZLTextPage();
            page.StartCursor.setCursor(new ZLTextParagraphCursor(myModel, 0));
            while (true) {
                myPageStarts.add(new ZLTextFixedPosition(page.StartCursor));
                layout().preparePage(page);
                if (page.EndCursor.isEndOfText() || page.EndCursor.compareTo(page.StartCursor) <= 0) {
                    break;
                }
                page.StartCursor.setCursor(page.EndCursor);
            }
            myCurrentPageIndex = Math.min(myCurrentPageIndex, myPageStarts.size() - 1);
        }
        return myPageStarts;
    }

    private void preparePage(ZLTextPage page, int pageIndex) {
        page.reset();
        List<ZLTextFixedPosition> starts = computePagesInfo();
        if (pageIndex < 0 || pageIndex >= starts.size()) {
            return;
        }
        page.StartCursor.setCursor(new ZLTextParagraphCursor(myModel, 0));
        page.StartCursor.moveTo(starts.get(pageIndex));
        layout().preparePage(page);
    }

    protected void preparePages() {
        if (myModel == null) {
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
    public void paint(ZLPaintContext context, PageIndex pageIndex) {
        context.clear(getBackgroundColor());
        ZLTextPage page = getPage(pageIndex);
        if (!page.isEmptyPage()) {
            layout().paint(context, page, getLeftMargin(), getTopMargin());
        }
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

    public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
        ZLTextFixedPosition position = new ZLTextFixedPosition(paragraphIndex, elementIndex, charIndex);
        List<ZLTextFixedPosition> starts = computePagesInfo();
        int index = 0;
        for (int i = 0; i < starts.size(); ++i) {
            if (starts.get(i).compareTo(position) <= 0) {
                index = i;
            } else {
                break;
            }
        }
        setCurrentPageIndex(index);
    }

    /** Goes to a page by its number (1-based). */
    public void gotoPage(int page) {
        setCurrentPageIndex(page - 1);
    }

    private void setCurrentPageIndex(int index) {
        int total = computePagesInfo().size();
        myCurrentPageIndex = Math.max(0, Math.min(index, total - 1));
        myCurrentPage.reset();
    }

    /** The current page's number (1-based), 0 when nothing is laid out. */
    public int getCurrentPage() {
        return computePagesInfo().isEmpty() ? 0 : myCurrentPageIndex + 1;
    }

    public int getTotalPage() {
        return computePagesInfo().size();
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
}
