package org.geometerplus.fbreader.fbreader;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.meizu.media.ebook.dangdang.formate.epub.DangEPubFile;
import com.meizu.media.ebook.data.BookPageIndex;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.data.tts.SpeechWord;
import com.meizu.media.ebook.model.ServerApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.formats.txt.TxtFile;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextHighlighting;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextElement;
import org.geometerplus.zlibrary.text.view.ZLTextTraverser;
import org.geometerplus.zlibrary.text.view.ZLTextWord;
import org.geometerplus.zlibrary.text.view.ZLTtsHightlight;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.util.ZLAndroidColorUtil;

/**
 * Text-engine core: the reader's text view: pages the opened book's model in the reader's font,
 * size, spacing and colours, and keeps what the reading screen shows about the page (book name,
 * price, bookmarks and note counts, the sentence being read aloud, recommendations at the end).
 */
public final class FBView extends ZLTextView {
    /** A chapter with no text: no paragraphs. */
    public static final char[][] emptyContents = new char[0][];

    private final FBReaderApp myReader;
    private final Paint myTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ZLTextHighlighting> myHighlightings = new ArrayList<ZLTextHighlighting>();
    private final List<BookPageIndex> myCustomPageIndexes = new ArrayList<BookPageIndex>();
    private HashMap<Integer, Integer> myBookNoteCounts = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> myPositiveNoteCounts = new HashMap<Integer, Integer>();
    private HashMap<Integer, Boolean> myOwnThoughts = new HashMap<Integer, Boolean>();
    private boolean myNeedRefreshBookNote = true;
    private String myBookName;
    private List<ServerApi.BookDetail.Author> myAuthors;
    private float myPrice;
    private String myChapterContent;
    private ServerApi.RecommendBook.Value myRecommendBooks;
    private ZLTtsHightlight myTtsHighlighting;
    private boolean myBookMarkHidden;
    private boolean myTappingOnButton;
    private boolean myProcessChapterEvent;
    private int myBatteryScale = 100;
    private int[] myDangSelection;
    private final android.graphics.Rect myBuyButton = new android.graphics.Rect();

    FBView(FBReaderApp reader) {
        myReader = reader;
    }

    private float density() {
        return ZLibrary.Instance() != null ? ZLibrary.Instance().getDensity() : 1f;
    }

    @Override
    public void setModel(ZLTextModel model) {
        super.setModel(model);
        myNeedRefreshBookNote = true;
        if (model != null) {
            ZLTextPosition stored = myReader.takeStoredPosition();
            if (stored != null) {
                gotoPosition(stored);
            }
        }
    }

    @Override
    protected Paint getTextPaint() {
        ZLTextStyleCollection styles = ZLTextStyleCollection.Instance();
        myTextPaint.setTextSize(styles.getBaseStyle().getFontSize() * density());
        String family = ZLTextStyleCollection.mFontFamilyOption.getValue();
        myTextPaint.setTypeface(family.isEmpty() ? Typeface.DEFAULT : Typeface.create(family, Typeface.NORMAL));
        myTextPaint.setColor(ZLAndroidColorUtil.rgb(myReader.getColorProfile().RegularTextOption.getValue()));
        return myTextPaint;
    }

    /**
     * The book's first page (state START, before its first chapter) shows its name and authors; the
     * buy page (state BUY) the chapter's name, its opening, the price and the buy button.
     */
    @Override
    public void paint(ZLPaintContext context, PageIndex pageIndex) {
        if (getViewState() == com.meizu.media.ebook.common.enums.FBViewState.BUY && myReader.mWorkActivity != null) {
            paintBuyPage(context);
            return;
        }
        if (getViewState() != com.meizu.media.ebook.common.enums.FBViewState.START || myBookName == null) {
            super.paint(context, pageIndex);
            return;
        }
        context.clear(getBackgroundColor());
        Paint paint = getTextPaint();
        StringBuilder authors = new StringBuilder();
        for (int i = 0; myAuthors != null && i < myAuthors.size(); i++) {
            authors.append(i > 0 ? " " : "").append(myAuthors.get(i).name);
        }
        int y = getContextHeight() / 3;
        for (String line : new String[] {myBookName, authors.toString()}) {
            context.drawString((int) (getContextWidth() - paint.measureText(line)) / 2, y, line.toCharArray(), 0, line.length(), paint);
            y += (int) (paint.getTextSize() * 2);
        }
    }

    private void paintBuyPage(ZLPaintContext context) {
        context.clear(getBackgroundColor());
        Paint paint = getTextPaint();
        int left = getLeftMargin(), width = getContextWidth() - left - getRightMargin(), line = (int) (paint.getTextSize() * 1.6f);
        int y = getTopMargin() + line;
        String title = myReader.getCurrentChapterName();
        if (title != null) {
            context.drawString(left, y, title.toCharArray(), 0, title.length(), paint);
            y += line * 2;
        }
        // the chapter's opening, as many lines as fit above the price
        String text = myChapterContent != null ? myChapterContent.replace('\n', ' ').trim() : "";
        for (int start = 0; start < text.length() && y < getContextHeight() / 2; y += line) {
            int count = paint.breakText(text, start, text.length(), true, width, null);
            if (start + count < text.length() && text.lastIndexOf(' ', start + count) > start) {
                count = text.lastIndexOf(' ', start + count) + 1 - start;
            }
            context.drawString(left, y, text.toCharArray(), start, count, paint);
            start += count;
        }
        String price = myReader.mWorkActivity.getString(com.meizu.media.ebook.R.string.price_yuan, String.format("%.2f", myPrice));
        y = Math.max(y, getContextHeight() / 2) + line;
        context.drawString((int) (getContextWidth() - paint.measureText(price)) / 2, y, price.toCharArray(), 0, price.length(), paint);
        String buy = myReader.mWorkActivity.getString(com.meizu.media.ebook.R.string.book_detail_buy);
        int halfWidth = width / 3, top = y + line;
        myBuyButton.set(getContextWidth() / 2 - halfWidth, top, getContextWidth() / 2 + halfWidth, top + line * 2);
        context.fillRectangle(myBuyButton.left, myBuyButton.top, myBuyButton.right, myBuyButton.bottom,
                ZLAndroidColorUtil.rgb(myReader.getColorProfile().HighlightingOption.getValue()));
        context.drawString((int) (myBuyButton.centerX() - paint.measureText(buy) / 2), (int) (myBuyButton.centerY() + paint.getTextSize() / 3),
                buy.toCharArray(), 0, buy.length(), paint);
    }

    /** Whether a tap at this point of the buy page is on its buy button. */
    public boolean isOnBuyButton(int x, int y) {
        return getViewState() == com.meizu.media.ebook.common.enums.FBViewState.BUY && myBuyButton.contains(x, y);
    }

    @Override
    protected int getLeftMargin() {
        return (int) (20 * density());
    }

    @Override
    protected int getRightMargin() {
        return (int) (20 * density());
    }

    @Override
    protected int getTopMargin() {
        return (int) (36 * density());
    }

    @Override
    protected int getBottomMargin() {
        return (int) (36 * density());
    }

    @Override
    protected int getLineSpacing() {
        return myReader.LeadingOption.getValue();
    }

    @Override
    protected int getParagraphSpacing() {
        return (int) (myTextPaint.getTextSize() / 2);
    }

    @Override
    protected int getBackgroundColor() {
        return ZLAndroidColorUtil.rgb(myReader.getColorProfile().BackgroundOption.getValue());
    }

    @Override
    protected int getSelectionColor() {
        return ZLAndroidColorUtil.rgba(myReader.getColorProfile().mSelectionBackgroundColor.getValue(), 0x66);
    }

    @Override
    protected List<ZLTextHighlighting> getHighlightingsToPaint() {
        return myHighlightings;
    }

    /** Notes and highlights in the theme's highlight colour, the sentence read aloud as a selection. */
    @Override
    protected int getHighlightingColor(ZLTextHighlighting highlighting) {
        if (highlighting instanceof ZLTtsHightlight) {
            return getSelectionColor();
        }
        return ZLAndroidColorUtil.rgba(myReader.getColorProfile().HighlightingOption.getValue(), 0x55);
    }

    // the book

    public long getCurrentBookId() {
        return myReader.Model != null ? myReader.Model.Book.getId() : 0;
    }

    public boolean isReadingChineseAllBook() {
        return myReader.Model != null && myReader.Model.Book instanceof MZBook;
    }

    public boolean isReadingOnlineBook() {
        return isReadingChineseAllBook() || isReadOnlineEpub();
    }

    public boolean isSerializingBook() {
        ServerApi.BookDetail.Value detail = myReader.getBookDetail();
        return isReadingChineseAllBook() && detail != null && detail.endStatus == 0;
    }

    public boolean isReadingLocalTxt() {
        return myReader.Model != null && myReader.Model.Book.File instanceof TxtFile;
    }

    public boolean isReadOnlineEpub() {
        return isReadingDangEpubBook() && myReader.Model != null && myReader.Model.Book.getCpBookId() != null
                && !myReader.Model.Book.getCpBookId().isEmpty();
    }

    public boolean isReadOnlineEpub(String cpBookId) {
        return isReadOnlineEpub() && cpBookId != null && cpBookId.equals(myReader.Model.Book.getCpBookId());
    }

    public void setBookNameAndAuthor(String bookName, List<ServerApi.BookDetail.Author> authors) {
        myBookName = bookName;
        myAuthors = authors;
    }

    public void setPrice(float price) {
        myPrice = price;
    }

    public void setChapterContent(String content) {
        myChapterContent = content;
    }

    public void updateRecommendView(ServerApi.RecommendBook.Value recommendBooks) {
        myRecommendBooks = recommendBooks;
    }

    public ServerApi.Book getRecommendBookDetail(long bookId) {
        if (myRecommendBooks != null && myRecommendBooks.books != null) {
            for (ServerApi.Book book : myRecommendBooks.books) {
                if (book.id == bookId) {
                    return book;
                }
            }
        }
        return null;
    }

    /** The TOC entry a page starts in; its number among the TOC entries for a TXT book. */
    private int tocIndexOf(int paragraph) {
        int index = -1;
        if (myReader.Model != null) {
            List<TOCTree> trees = myReader.Model.TOCTree.subTrees();
            for (int i = 0; i < trees.size(); ++i) {
                TOCTree.Reference reference = trees.get(i).getReference();
                if (reference != null && reference.ParagraphIndex <= paragraph) {
                    index = i;
                }
            }
        }
        return index;
    }

    public int getCurrentLocalTxtChapterIdx(ZLTextPage page) {
        return Math.max(tocIndexOf(page.StartCursor.getParagraphIndex()), 0);
    }

    public String getCurrentChapterTitle() {
        int index = tocIndexOf(getStartCursor().getParagraphIndex());
        if (index >= 0) {
            return myReader.Model.TOCTree.subTrees().get(index).getText();
        }
        return myReader.getCurrentChapterName();
    }

    // pages

    public List<BookPageIndex> getCustomPageIndexs() {
        return myCustomPageIndexes;
    }

    public void stopCustomPaging() {
        myCustomPageIndexes.clear();
    }

    /** Lays the book out again for a new text size, keeping the current page or going to the first. */
    public void paging(long bookId, int textSize, boolean keepPosition) {
        clearCaches();
        if (!keepPosition) {
            resetLocalPageIndex();
        }
        getPageIndexes();
    }

    public void stopPaging() {
    }

    public void resetPage() {
        clearCaches();
    }

    public void resetPageWhenChangeChapter() {
        clearCaches();
        resetLocalPageIndex();
    }

    public void clearPage() {
        clearCaches();
    }

    public void setLastPage() {
        gotoPage(getTotalPage());
    }

    public void gotoFinishView() {
        setLastPage();
        setViewState(com.meizu.media.ebook.common.enums.FBViewState.END);
    }

    public void setBatteryScale(int scale) {
        myBatteryScale = scale;
    }

    public void setTappingOnButton(boolean tapping) {
        myTappingOnButton = tapping;
    }

    public boolean isProcessChapterEvent() {
        return myProcessChapterEvent;
    }

    public void setProcessChapterEvent(boolean process) {
        myProcessChapterEvent = process;
    }

    // text

    /** The text from one position to another (both included). */
    public String getText(ZLTextPosition from, ZLTextPosition to) {
        if (myModel == null) {
            return "";
        }
        ZLTextTraverser.TextCollector collector = new ZLTextTraverser.TextCollector(myModel);
        collector.traverse(from, to);
        return collector.getText();
    }

    /** A paragraph's text; with start < end only its elements start..end. */
    public String getParagraphText(int paragraph, int start, int end) {
        if (myModel == null || paragraph < 0 || paragraph >= myModel.getParagraphsNumber()) {
            return "";
        }
        ZLTextParagraphCursor cursor = new ZLTextParagraphCursor(myModel, paragraph);
        int last = start < end ? end : cursor.getParagraphLength() - 1;
        return getText(new ZLTextFixedPosition(paragraph, start < end ? start : 0, 0), new ZLTextFixedPosition(paragraph, last, 0));
    }

    /** The start of a paragraph, null when the model has no such paragraph. */
    public ZLTextPosition getLeftPositionOfParagraph(int paragraph) {
        if (myModel == null || paragraph < 0 || paragraph >= myModel.getParagraphsNumber()) {
            return null;
        }
        return new ZLTextFixedPosition(paragraph, 0, 0);
    }

    // selection

    public void selectWholePageSliently() {
        ZLTextPage page = getPage(PageIndex.current);
        if (!page.isEmptyPage()) {
            ZLTextWordCursor end = new ZLTextWordCursor(page.EndCursor);
            if (end.isStartOfParagraph() && end.previousParagraph()) {
                end.moveToParagraphEnd();
            }
            if (!end.isStartOfParagraph()) {
                end.previousWord();
            }
            setSelection(page.StartCursor, end);
        }
    }

    /** Asks the screen to show the panel of actions when text is selected. */
    public void notifyShowSelectionPanel() {
        if (getSelectionStartPosition() != null) {
            myReader.runAction("selectionShowPanel");
        }
    }

    public int[] getSelectedIndexs() {
        ZLTextPosition start = getSelectionStartPosition();
        ZLTextPosition end = getSelectionEndPosition();
        return start != null ? new int[]{start.getElementIndex(), end.getElementIndex()} : null;
    }

    public int[] getCurDangSelectedIndex() {
        return myDangSelection;
    }

    public void makeDangPageSelected(int startElement, int endElement) {
        myDangSelection = new int[]{startElement, endElement};
    }

    public void selectHighLight(BookThoughtData data) {
        setSelection(new ZLTextFixedPosition(data.startParagraph, data.startElement, data.startChar),
                new ZLTextFixedPosition(data.endParagraph, data.endElement, data.endChar));
    }

    // highlightings, bookmarks, notes (changed by the chapter loads' threads too, so under the lock that paint holds)

    public synchronized void addHighlighting(ZLTextHighlighting highlighting) {
        myHighlightings.add(highlighting);
    }

    public synchronized void removeHighlightings(Class<? extends ZLTextHighlighting> type) {
        for (int i = myHighlightings.size() - 1; i >= 0; --i) {
            if (type.isInstance(myHighlightings.get(i))) {
                myHighlightings.remove(i);
            }
        }
    }

    public void removeDangBookThought(Class<? extends ZLTextHighlighting> type) {
        removeHighlightings(type);
        myDangSelection = null;
    }

    public List<ZLTextHighlighting> getHighlightings() {
        return myHighlightings;
    }

    /** The element of a paragraph that holds a char offset of the paragraph's text. */
    private static int elementAt(ZLTextParagraphCursor paragraph, int offset) {
        int found = 0;
        for (int i = 0; i < paragraph.getParagraphLength(); ++i) {
            ZLTextElement element = paragraph.getElement(i);
            if (element instanceof ZLTextWord) {
                if (((ZLTextWord) element).ParagraphOffset > offset) {
                    break;
                }
                found = i;
            }
        }
        return found;
    }

    /** Marks the sentence being read aloud (its paragraph is the word's parent id, its ends char offsets). */
    public void addTtsHightlight(SpeechWord word) {
        clearTssHightlight();
        if (word == null || myModel == null || isReadingDangEpubBook() || word.getData().isEmpty()) {
            return;
        }
        int paragraph;
        try {
            paragraph = Integer.parseInt(word.getParentId());
        } catch (NumberFormatException e) {
            return;
        }
        if (paragraph < 0 || paragraph >= myModel.getParagraphsNumber()) {
            return;
        }
        ZLTextParagraphCursor cursor = new ZLTextParagraphCursor(myModel, paragraph);
        myTtsHighlighting = new ZLTtsHightlight(this,
                new ZLTextFixedPosition(paragraph, elementAt(cursor, word.getStartElement()), 0),
                new ZLTextFixedPosition(paragraph, elementAt(cursor, word.getEndElement() - 1), 0)) {
        };
        myTtsHighlighting.setPosId(word.getParentId());
        myHighlightings.add(myTtsHighlighting);
    }

    public void clearTssHightlight() {
        if (myTtsHighlighting != null) {
            myHighlightings.remove(myTtsHighlighting);
            myTtsHighlighting = null;
        }
    }

    public void hideBookMark(boolean hide) {
        myBookMarkHidden = hide;
    }

    /** The bookmarks of the opened book on a page. */
    public List<Bookmark> getBookmarksInPage(PageIndex pageIndex) {
        List<Bookmark> result = new ArrayList<Bookmark>();
        ZLTextPage page = getPage(pageIndex);
        if (myReader.Model == null || page.isEmptyPage()) {
            return result;
        }
        for (Bookmark bookmark : myReader.Model.getAllBookmarks()) {
            if (bookmark.compareTo(page.StartCursor) >= 0
                    && (bookmark.compareTo(page.EndCursor) < 0 || page.EndCursor.isEndOfText())
                    && (!isReadingChineseAllBook() || bookmark.getMyChapterId() == myReader.getCurrentMZChapterId())) {
                result.add(bookmark);
            }
        }
        return result;
    }

    public void updateBooKNoteCount(HashMap<Integer, Integer> counts, HashMap<Integer, Integer> positiveCounts) {
        myBookNoteCounts = counts != null ? counts : new HashMap<Integer, Integer>();
        myPositiveNoteCounts = positiveCounts != null ? positiveCounts : new HashMap<Integer, Integer>();
    }

    public void initMyParagraphBookThought(HashMap<Integer, Boolean> ownThoughts) {
        myOwnThoughts = ownThoughts != null ? ownThoughts : new HashMap<Integer, Boolean>();
        myNeedRefreshBookNote = false;
    }

    public boolean needRefreshBookNote() {
        return myNeedRefreshBookNote;
    }

    public void clearBookNoteCount() {
        myBookNoteCounts.clear();
        myPositiveNoteCounts.clear();
        myOwnThoughts.clear();
        myNeedRefreshBookNote = true;
    }

    public int getBookNoteCount(int paragraph) {
        Integer count = myBookNoteCounts.get(paragraph);
        return count != null ? count : 0;
    }

    // EPUB books

    public DangEPubFile getDangChapterByPageIndex(PageIndex pageIndex) {
        return getCurrentDangFile();
    }

    /** The page within its chapter file of a position of an EPUB book (char offset in the file). */
    public int getDangIndexInChapter(int indexInBook, int charIndex) {
        if (getDangEPubModel() == null || indexInBook < 0 || indexInBook >= getDangEPubModel().getParagraphsNumber()) {
            return 0;
        }
        DangEPubFile file = getDangEPubModel().getFile(indexInBook);
        return file != null ? Math.max(file.findPageByStartChar(charIndex), 0) : 0;
    }
}
