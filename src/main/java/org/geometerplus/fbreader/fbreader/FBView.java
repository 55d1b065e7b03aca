/*
 * Adapts the text engine's view to the reader's fonts, margins, colours and reading-screen pages.
 * paint chooses what to draw from the view state. Buy, end, message and title pages are drawn
 * here, and other pages go to the base class, with per-paragraph thought counts added on the
 * current page. Every paint call clears myTapAreas and refills it, so onTap hit-tests only the
 * places drawn by the latest paint. Notes, underlines, markers and the spoken sentence share one
 * highlight list guarded by the view's monitor. Book name, price, chapter opening, recommendations
 * and thought counts arrive through setters and take effect on the next paint.
 */
package org.geometerplus.fbreader.fbreader;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.meizu.media.ebook.common.enums.FBViewState;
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
import org.geometerplus.zlibrary.text.view.ZLTextLineInfo;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextPageLayout;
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

    /**
     * Source of the model, options, colour profile, book detail and the named actions that tap
     * areas run.
     */
    private final FBReaderApp myReader;
    /**
     * One paint reused for all text; getTextPaint reconfigures it on every call, so option changes
     * show on the next paint.
     */
    private final Paint myTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds note and underline highlights, server count markers (start element -1) and at most one
     * spoken-sentence highlight added by addTtsHightlight; isNote tells these kinds apart.
     */
    private final List<ZLTextHighlighting> myHighlightings = new ArrayList<ZLTextHighlighting>();
    /**
     * Handed out by reference from getCustomPageIndexs, so holders of the list see
     * stopCustomPaging's clear.
     */
    private final List<BookPageIndex> myCustomPageIndexes = new ArrayList<BookPageIndex>();
    /**
     * Thought counts keyed by paragraph index; replaced as a whole by updateBooKNoteCount, which
     * turns null into an empty map so lookups never meet a null map.
     */
    private HashMap<Integer, Integer> myBookNoteCounts = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> myPositiveNoteCounts = new HashMap<Integer, Integer>();
    private HashMap<Integer, Boolean> myOwnThoughts = new HashMap<Integer, Boolean>();
    /**
     * True after a new model is set or counts are cleared, false once initMyParagraphBookThought
     * has stored the own-thought map; callers poll it through needRefreshBookNote.
     */
    private boolean myNeedRefreshBookNote = true;
    private String myBookName;
    private List<ServerApi.BookDetail.Author> myAuthors;
    private float myPrice;
    private String myChapterContent;
    private ServerApi.RecommendBook.Value myRecommendBooks;
    /**
     * Kept so clearTssHightlight can take exactly this object out of myHighlightings again.
     */
    private ZLTtsHightlight myTtsHighlighting;
    private boolean myBookMarkHidden;
    private boolean myTappingOnButton;
    private boolean myProcessChapterEvent;
    private int myBatteryScale = 100;
    /**
     * Start and end element pair set by makeDangPageSelected, or null; removeDangBookThought
     * resets it.
     */
    private int[] myDangSelection;
    /**
     * Places drawn by the latest paint, in drawing order; onTap takes the first one that contains
     * the point.
     */
    private final List<TapArea> myTapAreas = new ArrayList<TapArea>();

    /** A place of the page that runs one of the reader's actions when tapped, with the parameters that action reads. */
    private static final class TapArea {
        /**
         * In the view's pixel coordinates, the same ones onTap receives.
         */
        final android.graphics.Rect Rect;
        final String Action;
        final Object[] Params;

        TapArea(android.graphics.Rect rect, String action, Object[] params) {
            Rect = rect;
            Action = action;
            Params = params;
        }
    }

    /**
     * Package-private, so only classes of this package, such as the reader app, create the view.
     */
    FBView(FBReaderApp reader) {
        myReader = reader;
    }

    /**
     * Falls back to 1 when no library instance exists, so the margins then come out in raw pixels,
     * for example 20 instead of 20 × density.
     */
    private float density() {
        return ZLibrary.Instance() != null ? ZLibrary.Instance().getDensity() : 1f;
    }

    @Override
    public void setModel(ZLTextModel model) {
        // The base model is set first, so the stored position below is applied to the new model
        // and not the old one.
        super.setModel(model);
        // Counts belong to paragraphs of the old model, so a new model marks them for reloading.
        myNeedRefreshBookNote = true;
        if (model != null) {
            // A position handed over by the reader app, if any, opens the new model there instead
            // of at its start.
            ZLTextPosition stored = myReader.takeStoredPosition();
            if (stored != null) {
                gotoPosition(stored);
            }
        }
    }

    @Override
    protected Paint getTextPaint() {
        // Size is the base style's font size in dp times density, for example 18 × 2.0 = 36 px.
        ZLTextStyleCollection styles = ZLTextStyleCollection.Instance();
        myTextPaint.setTextSize(styles.getBaseStyle().getFontSize() * density());
        String family = ZLTextStyleCollection.mFontFamilyOption.getValue();
        // An empty family option means the platform default typeface; any other name is created in
        // the normal style.
        myTextPaint.setTypeface(family.isEmpty() ? Typeface.DEFAULT : Typeface.create(family, Typeface.NORMAL));
        myTextPaint.setColor(ZLAndroidColorUtil.rgb(myReader.getColorProfile().RegularTextOption.getValue()));
        return myTextPaint;
    }

    /**
     * The book's first page (state START, before its first chapter) shows its name and authors; the
     * buy page (state BUY) the chapter's name, its opening, the price, the buy button, the auto-buy
     * switch and the recharge button; the end page (END) the book's end, the buttons to comment on
     * it and to read its thoughts, and the books recommended; a failed load or an off-shelf book
     * its message and its retry; a page of text the thought count of each paragraph that has some.
     * A tap on one of these places runs its reader action (onTap).
     */
    @Override
    public void paint(ZLPaintContext context, PageIndex pageIndex) {
        // Without this, buttons from the previous page would stay tappable on a page that no
        // longer shows them.
        myTapAreas.clear();
        FBViewState state = getViewState();
        // Special pages need mWorkActivity for their strings; without it, even a BUY or END state
        // falls through to the text drawing below.
        if (myReader.mWorkActivity != null && (state == FBViewState.BUY || state == FBViewState.END || messageOf(state) != 0)) {
            context.clear(getBackgroundColor());
            if (state == FBViewState.BUY) {
                paintBuyPage(context);
            } else if (state == FBViewState.END) {
                paintEndPage(context);
            } else {
                paintMessagePage(context, state);
            }
            return;
        }
        // The title page is drawn only in START with a book name set; every other case is laid out
        // as text by the base class.
        if (state != FBViewState.START || myBookName == null) {
            super.paint(context, pageIndex);
            // Counts and their tap areas are added only for the current page, since
            // paintBookNoteCounts always reads the current page and its places must match the
            // screen.
            if (pageIndex == PageIndex.current) {
                paintBookNoteCounts(context);
            }
            return;
        }
        context.clear(getBackgroundColor());
        Paint paint = getTextPaint();
        StringBuilder authors = new StringBuilder();
        // Author names are joined with single spaces; a null author list gives an empty second
        // line.
        for (int i = 0; myAuthors != null && i < myAuthors.size(); i++) {
            authors.append(i > 0 ? " " : "").append(myAuthors.get(i).name);
        }
        // The name is centred a third of the way down and the authors two text sizes lower; for a
        // height of 1800 and a size of 36 that gives baselines 600 and 672.
        int y = getContextHeight() / 3;
        for (String line : new String[] {myBookName, authors.toString()}) {
            drawCentered(context, paint, line, y);
            y += (int) (paint.getTextSize() * 2);
        }
    }

    /**
     * Formats an app string resource; it relies on mWorkActivity being non-null, which paint
     * checks before any special page is drawn.
     */
    private String string(int id, Object... args) {
        return myReader.mWorkActivity.getString(id, args);
    }

    private int lineHeight(Paint paint) {
        // 1.6 text sizes, truncated: a size of 36 gives 57.
        return (int) (paint.getTextSize() * 1.6f);
    }

    private void drawCentered(ZLPaintContext context, Paint paint, String text, int y) {
        // x = (width − text width) / 2, for example (1080 − 400) / 2 = 340; text wider than the
        // view gets a negative x.
        context.drawString((int) (getContextWidth() - paint.measureText(text)) / 2, y, text.toCharArray(), 0, text.length(), paint);
    }

    /** A button of the page: its word on the theme's highlight colour; a tap on it runs the action. Returns its bottom. */
    private int drawButton(ZLPaintContext context, Paint paint, String text, int top, String action, Object... params) {
        int line = lineHeight(paint), halfWidth = Math.min(Math.max((getContextWidth() - getLeftMargin() - getRightMargin()) / 3,
                (int) paint.measureText(text) / 2 + line / 2), getContextWidth() / 2);
        android.graphics.Rect button = new android.graphics.Rect(getContextWidth() / 2 - halfWidth, top, getContextWidth() / 2 + halfWidth, top + line * 2);
        context.fillRectangle(button.left, button.top, button.right, button.bottom,
                ZLAndroidColorUtil.rgb(myReader.getColorProfile().HighlightingOption.getValue()));
        // A baseline a third of the text size below the centre places the word roughly in the
        // middle of the button.
        context.drawString((int) (button.centerX() - paint.measureText(text) / 2), (int) (button.centerY() + paint.getTextSize() / 3),
                text.toCharArray(), 0, text.length(), paint);
        // The whole filled rectangle becomes the tap target for the action.
        myTapAreas.add(new TapArea(button, action, params));
        return button.bottom;
    }

    /** A line of text in the theme's link colour that runs an action when tapped (the whole line's width). Returns the next line's baseline. */
    private int drawLink(ZLPaintContext context, Paint paint, String text, int y, String action, Object... params) {
        int line = lineHeight(paint);
        // A copy, so the link colour does not leak into the shared myTextPaint.
        Paint link = new Paint(paint);
        link.setColor(ZLAndroidColorUtil.rgb(myReader.getColorProfile().HyperlinkTextOption.getValue()));
        drawCentered(context, link, text, y);
        myTapAreas.add(new TapArea(new android.graphics.Rect(getLeftMargin(), y - line + line / 4, getContextWidth() - getRightMargin(), y + line / 4),
                action, params));
        return y + line;
    }

    private void paintBuyPage(ZLPaintContext context) {
        Paint paint = getTextPaint();
        int left = getLeftMargin(), width = getContextWidth() - left - getRightMargin(), line = lineHeight(paint);
        // The first baseline sits one line below the top margin.
        int y = getTopMargin() + line;
        String title = myReader.getCurrentChapterName();
        // With no chapter name, the opening starts on the first line; otherwise it starts two
        // lines below the title.
        if (title != null) {
            context.drawString(left, y, title.toCharArray(), 0, title.length(), paint);
            y += line * 2;
        }
        // the chapter's opening, as many lines as fit above the price
        String text = myChapterContent != null ? myChapterContent.replace('\n', ' ').trim() : "";
        // Lines are drawn until the text runs out or the baseline reaches half the view height,
        // leaving the lower half for the price and buttons; null content gives an empty string and
        // no lines.
        for (int start = 0; start < text.length() && y < getContextHeight() / 2; y += line) {
            // Number of characters from start that fit into the text width.
            int count = paint.breakText(text, start, text.length(), true, width, null);
            // When the line does not reach the end, it is cut back to the last space so words are
            // not split. For "hello world foo" with 8 characters fitting, the space at 5 gives a
            // count of 6, "hello ". With no space after start, the hard break is kept.
            if (start + count < text.length() && text.lastIndexOf(' ', start + count) > start) {
                count = text.lastIndexOf(' ', start + count) + 1 - start;
            }
            context.drawString(left, y, text.toCharArray(), start, count, paint);
            start += count;
        }
        // The price goes one line below whichever is lower, the opening's next line or the middle
        // of the view.
        y = Math.max(y, getContextHeight() / 2) + line;
        // Two decimals, so 1.5 shows as "1.50"; String.format uses the default locale's decimal
        // separator.
        drawCentered(context, paint, string(com.meizu.media.ebook.R.string.price_yuan, String.format("%.2f", myPrice)), y);
        // The next line starts one line below the buy button's bottom.
        y = drawButton(context, paint, string(com.meizu.media.ebook.R.string.book_detail_buy), y + line, "buyBook") + line;
        // a book sold by chapters buys its next chapters by itself while the switch is on
        ServerApi.BookDetail.Value detail = myReader.getBookDetail();
        // No switch is drawn when the book detail is missing or its payType is 1.
        if (detail != null && detail.payType != 1) {
            // The box is shown ticked if either the app's setting or the button state says
            // auto-buy.
            boolean on = myReader.isAutoBuyBook() || myReader.getAutoBuyButtonState();
            y = drawLink(context, paint, (on ? "\u2611 " : "\u2610 ") + string(com.meizu.media.ebook.R.string.auto_buy), y, "auto_deduct");
        }
        // Drawn last, below the switch when there is one, or directly below the buy button
        // otherwise.
        drawLink(context, paint, string(com.meizu.media.ebook.R.string.frag_charge_combo), y, "recharge");
    }

    /** The end of the book: whether it goes on, a comment on it, its thoughts, the books recommended after it. */
    private void paintEndPage(ZLPaintContext context) {
        Paint paint = getTextPaint();
        // The end message's baseline is two lines below the top margin.
        int line = lineHeight(paint), y = getTopMargin() + line * 2;
        // A book with a detail whose endStatus is 0 gets the serializing text; any other book gets
        // the finished text.
        drawCentered(context, paint, string(isSerializingBook() ? com.meizu.media.ebook.R.string.reading_end_serializing
                : com.meizu.media.ebook.R.string.reading_end_finished), y);
        // The thoughts link comes two lines below the comment button.
        y = drawButton(context, paint, string(com.meizu.media.ebook.R.string.write_book_comment), y + line, "click_add_book_comment") + line * 2;
        y = drawLink(context, paint, string(com.meizu.media.ebook.R.string.reading_end_thoughts), y, "click_book_note_total_count") + line;
        // The heading and list are drawn only when there is at least one recommended book.
        if (myRecommendBooks != null && myRecommendBooks.books != null && !myRecommendBooks.books.isEmpty()) {
            drawCentered(context, paint, string(com.meizu.media.ebook.R.string.related_recommendation), y);
            y += line;
            for (ServerApi.Book book : myRecommendBooks.books) {
                // The check comes before each link, so links stop once a baseline has passed the
                // bottom margin.
                if (y > getContextHeight() - getBottomMargin()) {
                    break;
                }
                // The book's id goes with the action, so the tapped book can be found, for example
                // with getRecommendBookDetail.
                y = drawLink(context, paint, book.name, y, "click_recommend", book.id);
            }
        }
    }

    /** The message of a page that shows no text (a failed load, a book off the shelf), 0 for the others. */
    private static int messageOf(FBViewState state) {
        // A non-zero result is what makes paint treat the state as a message page.
        switch (state) {
            case DOWNLOADFAIL:
                return com.meizu.media.ebook.R.string.download_failed;
            case GETINFOFAIL:
                return com.meizu.media.ebook.R.string.network_exception;
            case OPENFAIL:
                return com.meizu.media.ebook.R.string.file_broken_tip;
            case OFFSHELF:
                return com.meizu.media.ebook.R.string.message_off_the_shelf;
            default:
                return 0;
        }
    }

    /** A chapter that failed to download, its message and retry; a book that failed to load or to open, or is off the shelf, its message. */
    private void paintMessagePage(ZLPaintContext context, FBViewState state) {
        Paint paint = getTextPaint();
        int line = lineHeight(paint), y = getContextHeight() / 3;
        String message = string(messageOf(state));
        // For these two states, the message itself is the tap target, rerunning the info request
        // or handling the broken file.
        if (state == FBViewState.GETINFOFAIL || state == FBViewState.OPENFAIL) {
            drawLink(context, paint, message, y, state == FBViewState.GETINFOFAIL ? "reGetInfo" : "brokenFile");
            return;
        }
        drawCentered(context, paint, message, y);
        // Only a failed download gets a retry button; an off-shelf book shows its message with no
        // tap place.
        if (state == FBViewState.DOWNLOADFAIL) {
            drawButton(context, paint, string(com.meizu.media.ebook.R.string.click_here_to_download_again), y + line, "reDownload");
        }
    }

    /** Each paragraph's thought count after its last line on the page; a tap on it opens the paragraph's thoughts. */
    private synchronized void paintBookNoteCounts(ZLPaintContext context) {
        // Synchronized on the view, the same monitor the highlight methods use.
        ZLTextPage page = getPage(PageIndex.current);
        // put replaces earlier lines of the same paragraph, so each paragraph keeps its last line
        // on the page; LinkedHashMap keeps the order of first appearance.
        java.util.Map<Integer, ZLTextLineInfo> lastLines = new java.util.LinkedHashMap<Integer, ZLTextLineInfo>();
        for (ZLTextLineInfo line : page.LineInfos) {
            if (getBookNoteCount(line.ParagraphCursor.Index) > 0) {
                lastLines.put(line.ParagraphCursor.Index, line);
            }
        }
        Paint paint = new Paint(getTextPaint());
        // Counts are drawn at 70 % of the text size, for example 36 → 25.2.
        paint.setTextSize(paint.getTextSize() * 0.7f);
        for (java.util.Map.Entry<Integer, ZLTextLineInfo> entry : lastLines.entrySet()) {
            String count = String.valueOf(getBookNoteCount(entry.getKey()));
            ZLTextLineInfo line = entry.getValue();
            // The count starts half its text size after the end of the paragraph's last line, and
            // its top is that line's Y below the top margin.
            int left = getLeftMargin() + (int) (layout().lineEndX(line) + paint.getTextSize() / 2), top = getTopMargin() + line.Y;
            // The width is the count's text plus one text size of padding; the height is the
            // line's height.
            android.graphics.Rect area = new android.graphics.Rect(left, top, left + (int) (paint.measureText(count) + paint.getTextSize()), top + line.Height);
            // The filled band reaches one text size above the centre and two thirds of one below
            // it; for a size of 25.2 that is 25 above and 16 below.
            context.fillRectangle(area.left, area.centerY() - (int) paint.getTextSize(), area.right, area.centerY() + (int) paint.getTextSize() * 2 / 3,
                    ZLAndroidColorUtil.rgb(myReader.getColorProfile().HighlightingOption.getValue()));
            context.drawString((int) (area.centerX() - paint.measureText(count) / 2), (int) (area.centerY() + paint.getTextSize() / 3),
                    count.toCharArray(), 0, count.length(), paint);
            // The paragraph index goes with the action, so a tap opens that paragraph's thoughts.
            myTapAreas.add(new TapArea(area, "click_book_note_count_area", new Object[] {entry.getKey()}));
        }
    }

    /**
     * A tap at a point of the page: runs the action of the place painted there (a button, a thought
     * count), on a web link in the text opens it, on a note's underline shows the note; false where there is none.
     */
    public boolean onTap(int x, int y) {
        // Painted places win over the text beneath them; among overlapping places, the one drawn
        // first wins.
        for (TapArea area : myTapAreas) {
            if (area.Rect.contains(x, y)) {
                // Marks the tap as taken by a drawn place before its action runs.
                setTappingOnButton(true);
                myReader.runAction(area.Action, area.Params);
                return true;
            }
        }
        // Only the normal text state looks for a word; special pages have no text to hit.
        ZLTextPosition word = getViewState() == FBViewState.NORMAL ? getWordAt(x, y) : null;
        ZLTextElement element = word != null ? new ZLTextParagraphCursor(myModel, word.getParagraphIndex()).getElement(word.getElementIndex()) : null;
        // A word that the layout treats as a link is passed, as its string, to processHyperlink.
        if (element instanceof ZLTextWord && ZLTextPageLayout.isLink((ZLTextWord) element)) {
            myReader.runAction("processHyperlink", ((ZLTextWord) element).getString());
            return true;
        }
        if (word != null) {
            List<ZLTextHighlighting> highlightings;
            // The list is copied under the lock and searched outside it, so the note action runs
            // without holding the monitor while other threads change the list.
            synchronized (this) {
                highlightings = new ArrayList<ZLTextHighlighting>(myHighlightings);
            }
            for (ZLTextHighlighting highlighting : highlightings) {
                // Both ends are inclusive; the first note in list order that covers the tapped
                // word wins.
                if (isNote(highlighting) && highlighting.getStartPosition().compareTo(word) <= 0 && highlighting.getEndPosition().compareTo(word) >= 0) {
                    myReader.runAction("showeditnotepopup", ((BookNoteHighlighting) highlighting).getBookNote());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected int getLeftMargin() {
        // Left and right margins are 20 dp and top and bottom margins are 36 dp; at density 2.5
        // that is 50 px and 90 px.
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
        // Passed through unchanged from the reader's leading option.
        return myReader.LeadingOption.getValue();
    }

    @Override
    protected int getParagraphSpacing() {
        // Half the size last set by getTextPaint, so it follows the font size once a paint has
        // configured it; a size of 36 gives 18.
        return (int) (myTextPaint.getTextSize() / 2);
    }

    @Override
    protected int getBackgroundColor() {
        return ZLAndroidColorUtil.rgb(myReader.getColorProfile().BackgroundOption.getValue());
    }

    @Override
    protected int getHyperlinkColor() {
        return ZLAndroidColorUtil.rgb(myReader.getColorProfile().HyperlinkTextOption.getValue());
    }

    @Override
    protected int getSelectionColor() {
        // Alpha 0x66 is 102 of 255, about 40 %; highlights below use 0x55, about 33 %.
        return ZLAndroidColorUtil.rgba(myReader.getColorProfile().mSelectionBackgroundColor.getValue(), 0x66);
    }

    /** A note or underline of the text; the server's mark of a paragraph with others' thoughts (start element -1) is its count instead. */
    private static boolean isNote(ZLTextHighlighting highlighting) {
        // A null-safe type test: any other highlight type is not a note.
        return highlighting instanceof BookNoteHighlighting && ((BookNoteHighlighting) highlighting).getBookNote().startElement >= 0;
    }

    @Override
    protected List<ZLTextHighlighting> getHighlightingsToPaint() {
        // A new list each call; server count markers are left out, while plain highlights and the
        // spoken sentence are kept.
        List<ZLTextHighlighting> highlightings = new ArrayList<ZLTextHighlighting>();
        for (ZLTextHighlighting highlighting : myHighlightings) {
            if (isNote(highlighting) || !(highlighting instanceof BookNoteHighlighting)) {
                highlightings.add(highlighting);
            }
        }
        return highlightings;
    }

    /** Notes and highlights in the theme's highlight colour, the sentence read aloud as a selection. */
    @Override
    protected int getHighlightingColor(ZLTextHighlighting highlighting) {
        // The spoken sentence uses the translucent selection colour so it stands apart from notes.
        if (highlighting instanceof ZLTtsHightlight) {
            return getSelectionColor();
        }
        return ZLAndroidColorUtil.rgba(myReader.getColorProfile().HighlightingOption.getValue(), 0x55);
    }

    // the book

    public long getCurrentBookId() {
        // 0 when no book is open.
        return myReader.Model != null ? myReader.Model.Book.getId() : 0;
    }

    public boolean isReadingChineseAllBook() {
        // True for books opened as MZBook.
        return myReader.Model != null && myReader.Model.Book instanceof MZBook;
    }

    public boolean isReadingOnlineBook() {
        return isReadingChineseAllBook() || isReadOnlineEpub();
    }

    public boolean isSerializingBook() {
        ServerApi.BookDetail.Value detail = myReader.getBookDetail();
        // False when there is no book detail, or for books that are not MZBook.
        return isReadingChineseAllBook() && detail != null && detail.endStatus == 0;
    }

    public boolean isReadingLocalTxt() {
        // True when the open book's file is a TxtFile.
        return myReader.Model != null && myReader.Model.Book.File instanceof TxtFile;
    }

    public boolean isReadOnlineEpub() {
        // Needs the EPUB check to pass and a non-empty cp book id.
        return isReadingDangEpubBook() && myReader.Model != null && myReader.Model.Book.getCpBookId() != null
                && !myReader.Model.Book.getCpBookId().isEmpty();
    }

    public boolean isReadOnlineEpub(String cpBookId) {
        // As above, and the given id must equal the open book's cp book id; null never matches.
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
        // Repaints when a widget exists, so an end page already on screen picks up the new list.
        if (myReader.getViewWidget() != null) {
            myReader.getViewWidget().repaint();
        }
    }

    public ServerApi.Book getRecommendBookDetail(long bookId) {
        // A linear search by id; null when the list is missing or no book matches.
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
        // Returns the last top-level TOC entry, in list order, whose reference starts at or before
        // the paragraph, or -1 when none does or no book is open. Example: references 0, 120 and
        // 300 with paragraph 150 give 1.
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
        // -1, before the first entry, is clamped to 0.
        return Math.max(tocIndexOf(page.StartCursor.getParagraphIndex()), 0);
    }

    public String getCurrentChapterTitle() {
        // When no TOC entry fits, the reader's own chapter name is used.
        int index = tocIndexOf(getStartCursor().getParagraphIndex());
        if (index >= 0) {
            return myReader.Model.TOCTree.subTrees().get(index).getText();
        }
        return myReader.getCurrentChapterName();
    }

    // pages

    public List<BookPageIndex> getCustomPageIndexs() {
        // The live list, not a copy.
        return myCustomPageIndexes;
    }

    public void stopCustomPaging() {
        myCustomPageIndexes.clear();
    }

    /** Lays the book out again for a new text size, keeping the current page or going to the first. */
    public void paging(long bookId, int textSize, boolean keepPosition) {
        // Computed pages are dropped first, so the new layout uses the current text settings.
        clearCaches();
        if (!keepPosition) {
            // Without keepPosition, the local page index goes back to the start before the pages
            // are counted again.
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
        // Moves to the page numbered by the total page count.
        gotoPage(getTotalPage());
    }

    public void gotoFinishView() {
        setLastPage();
        // The state is set after the move, so the next paint draws the end page rather than text.
        setViewState(FBViewState.END);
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
            // Empty when no model is set.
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
        // When start < end, only elements start..end are taken; otherwise the whole paragraph, 0
        // to length − 1. Example: (5, 2, 7) gives elements 2..7, and (5, 3, 3) gives all of
        // paragraph 5.
        int last = start < end ? end : cursor.getParagraphLength() - 1;
        return getText(new ZLTextFixedPosition(paragraph, start < end ? start : 0, 0), new ZLTextFixedPosition(paragraph, last, 0));
    }

    /** The start of a paragraph, null when the model has no such paragraph. */
    public ZLTextPosition getLeftPositionOfParagraph(int paragraph) {
        // Null for a missing model or an index outside 0..paragraph count − 1.
        if (myModel == null || paragraph < 0 || paragraph >= myModel.getParagraphsNumber()) {
            return null;
        }
        return new ZLTextFixedPosition(paragraph, 0, 0);
    }

    // selection

    public void selectWholePageSliently() {
        ZLTextPage page = getPage(PageIndex.current);
        // An empty page selects nothing.
        if (!page.isEmptyPage()) {
            ZLTextWordCursor end = new ZLTextWordCursor(page.EndCursor);
            // An end cursor at the start of a paragraph means the page's text ended in the
            // previous paragraph, so the end moves back to that paragraph's end.
            if (end.isStartOfParagraph() && end.previousParagraph()) {
                end.moveToParagraphEnd();
            }
            // Steps back one word so the selection ends on a word shown on the page.
            if (!end.isStartOfParagraph()) {
                end.previousWord();
            }
            setSelection(page.StartCursor, end);
        }
    }

    /** Asks the screen to show the panel of actions when text is selected. */
    public void notifyShowSelectionPanel() {
        // Nothing happens without a selection.
        if (getSelectionStartPosition() != null) {
            myReader.runAction("selectionShowPanel");
        }
    }

    public int[] getSelectedIndexs() {
        ZLTextPosition start = getSelectionStartPosition();
        ZLTextPosition end = getSelectionEndPosition();
        // Element indexes of the two ends only, without paragraphs; null when nothing is selected.
        return start != null ? new int[]{start.getElementIndex(), end.getElementIndex()} : null;
    }

    public int[] getCurDangSelectedIndex() {
        return myDangSelection;
    }

    public void makeDangPageSelected(int startElement, int endElement) {
        // Read back unchanged by getCurDangSelectedIndex.
        myDangSelection = new int[]{startElement, endElement};
    }

    public void selectHighLight(BookThoughtData data) {
        // The thought's stored start and end paragraph, element and char become the selection.
        setSelection(new ZLTextFixedPosition(data.startParagraph, data.startElement, data.startChar),
                new ZLTextFixedPosition(data.endParagraph, data.endElement, data.endChar));
    }

    // highlightings, bookmarks, notes (changed by the chapter loads' threads too, so under the lock that paint holds)

    public synchronized void addHighlighting(ZLTextHighlighting highlighting) {
        myHighlightings.add(highlighting);
    }

    public synchronized void removeHighlightings(Class<? extends ZLTextHighlighting> type) {
        // Walking backwards means a removal never shifts an index still to be visited.
        for (int i = myHighlightings.size() - 1; i >= 0; --i) {
            if (type.isInstance(myHighlightings.get(i))) {
                myHighlightings.remove(i);
            }
        }
    }

    public void removeDangBookThought(Class<? extends ZLTextHighlighting> type) {
        removeHighlightings(type);
        // Also forgets the stored element pair.
        myDangSelection = null;
    }

    public List<ZLTextHighlighting> getHighlightings() {
        // The live list, handed out without copying or locking.
        return myHighlightings;
    }

    /** The element of a paragraph that holds a char offset of the paragraph's text. */
    private static int elementAt(ZLTextParagraphCursor paragraph, int offset) {
        // Gives the last word whose ParagraphOffset is at or before the offset, or 0 if none is.
        // Example: words at 0, 6 and 12 with offset 8 give the word at 6; non-word elements are
        // skipped.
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
    public synchronized void addTtsHightlight(SpeechWord word) {
        // The old sentence is removed first, so rejected input still leaves no stale highlight.
        clearTssHightlight();
        // Nothing is marked without a word, a model or word data, or when the EPUB check is true.
        if (word == null || myModel == null || isReadingDangEpubBook() || word.getData().isEmpty()) {
            return;
        }
        int paragraph;
        try {
            // A parent id that is not a number ends the call with no highlight.
            paragraph = Integer.parseInt(word.getParentId());
        } catch (NumberFormatException e) {
            return;
        }
        // The parsed paragraph must exist in the model.
        if (paragraph < 0 || paragraph >= myModel.getParagraphsNumber()) {
            return;
        }
        ZLTextParagraphCursor cursor = new ZLTextParagraphCursor(myModel, paragraph);
        // The end uses endElement − 1, so a sentence ending where the next word starts stays off
        // that word. Example: words at 0, 6 and 12 with a sentence 0..12 end at the word at 6.
        myTtsHighlighting = new ZLTtsHightlight(this,
                new ZLTextFixedPosition(paragraph, elementAt(cursor, word.getStartElement()), 0),
                new ZLTextFixedPosition(paragraph, elementAt(cursor, word.getEndElement() - 1), 0)) {
        };
        myTtsHighlighting.setPosId(word.getParentId());
        // Added directly, since this method already holds the lock addHighlighting would take.
        myHighlightings.add(myTtsHighlighting);
    }

    public synchronized void clearTssHightlight() {
        if (myTtsHighlighting != null) {
            // Removes only this spoken-sentence object; other highlights stay.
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
        // An empty list when no book is open or the page is empty.
        if (myReader.Model == null || page.isEmptyPage()) {
            return result;
        }
        for (Bookmark bookmark : myReader.Model.getAllBookmarks()) {
            // Takes bookmarks from the page start up to, but not including, its end; on the page
            // holding the end of the text, the end is open. For MZBook books, the bookmark must
            // also belong to the current chapter.
            if (bookmark.compareTo(page.StartCursor) >= 0
                    && (bookmark.compareTo(page.EndCursor) < 0 || page.EndCursor.isEndOfText())
                    && (!isReadingChineseAllBook() || bookmark.getMyChapterId() == myReader.getCurrentMZChapterId())) {
                result.add(bookmark);
            }
        }
        return result;
    }

    public void updateBooKNoteCount(HashMap<Integer, Integer> counts, HashMap<Integer, Integer> positiveCounts) {
        // Stored by reference; null becomes an empty map.
        myBookNoteCounts = counts != null ? counts : new HashMap<Integer, Integer>();
        myPositiveNoteCounts = positiveCounts != null ? positiveCounts : new HashMap<Integer, Integer>();
    }

    public void initMyParagraphBookThought(HashMap<Integer, Boolean> ownThoughts) {
        myOwnThoughts = ownThoughts != null ? ownThoughts : new HashMap<Integer, Boolean>();
        // Storing the own-thought map marks the counts as current.
        myNeedRefreshBookNote = false;
    }

    public boolean needRefreshBookNote() {
        return myNeedRefreshBookNote;
    }

    public void clearBookNoteCount() {
        // Empties the stored maps in place, so maps passed in by a caller are emptied too.
        myBookNoteCounts.clear();
        myPositiveNoteCounts.clear();
        myOwnThoughts.clear();
        myNeedRefreshBookNote = true;
    }

    public int getBookNoteCount(int paragraph) {
        Integer count = myBookNoteCounts.get(paragraph);
        // 0 for paragraphs without an entry.
        return count != null ? count : 0;
    }

    // EPUB books

    public DangEPubFile getDangChapterByPageIndex(PageIndex pageIndex) {
        return getCurrentDangFile();
    }

    /** The page within its chapter file of a position of an EPUB book (char offset in the file). */
    public int getDangIndexInChapter(int indexInBook, int charIndex) {
        // 0 when there is no EPUB model or the index is outside its range.
        if (getDangEPubModel() == null || indexInBook < 0 || indexInBook >= getDangEPubModel().getParagraphsNumber()) {
            return 0;
        }
        DangEPubFile file = getDangEPubModel().getFile(indexInBook);
        // 0 when the model has no file for that index; a negative page from findPageByStartChar is
        // clamped to 0.
        return file != null ? Math.max(file.findPageByStartChar(charIndex), 0) : 0;
    }
}
