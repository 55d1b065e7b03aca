/*
 * Breaks a model's paragraphs into lines, stacks the lines into a page, and then draws, hit-tests
 * and locates positions on the lines it stacked. preparePage copies the page's StartCursor and
 * calls buildLine until the height runs out, then records each line's Y, the EndCursor, the free
 * height and the ad padding. paint, locate, wordAt, lineEndX and paintHighlight re-measure the
 * recorded lines with the same paints and spacing rules, so their x values agree with the layout
 * only for pages this same object prepared. Links keep the plain text paint until setLinkColor has
 * been called.
 */
package org.geometerplus.zlibrary.text.view;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.model.ZLTextParagraph;

/**
 * Text-engine core: breaks a model's paragraphs into lines that fill a page of the given size, from
 * the page's StartCursor to its EndCursor, and draws the lines of a page. Paragraphs start with an
 * indent of two chars; title paragraphs are bold and larger; words don't break unless one is wider
 * than a line. A section's end (the paragraph before a TXT book's chapter) ends the page.
 */
public class ZLTextPageLayout {
    /**
     * Body-text paint; the title and link paints are derived from it.
     */
    private final Paint myTextPaint;
    /**
     * Built once in the constructor at 1.3 times the text size and in bold, so later size changes
     * to the text paint don't reach it; paint() copies over only the colour.
     */
    private final Paint myTitlePaint;
    /**
     * Null until setLinkColor is called; paint() then draws links with the plain line paint.
     */
    private Paint myLinkPaint;
    /**
     * Text-area size in pixels: lines are filled up to myWidth, and pages are stacked up to
     * myHeight minus the page's ad height.
     */
    private final int myWidth;
    private final int myHeight;
    /**
     * Added after every line.
     */
    private final int myLineSpacing;
    /**
     * Added after a paragraph's last line, on top of the line spacing.
     */
    private final int myParagraphSpacing;

    public ZLTextPageLayout(Paint textPaint, int width, int height, int lineSpacing, int paragraphSpacing) {
        myTextPaint = textPaint;
        myTitlePaint = new Paint(textPaint);
        // For example, a text size of 20 gives titles a size of 26.
        myTitlePaint.setTextSize(textPaint.getTextSize() * 1.3f);
        myTitlePaint.setTypeface(Typeface.create(textPaint.getTypeface(), Typeface.BOLD));
        myWidth = width;
        myHeight = height;
        myLineSpacing = lineSpacing;
        myParagraphSpacing = paragraphSpacing;
    }

    /** Draws the words that are web links in this colour. */
    public void setLinkColor(int color) {
        // A fresh copy of the current text paint, so links follow the text's size and typeface and
        // differ only in colour.
        myLinkPaint = new Paint(myTextPaint);
        myLinkPaint.setColor(color);
    }

    /** Whether a word is a web link (http:// or https://). */
    public static boolean isLink(ZLTextWord word) {
        String text = word.getString();
        return text.startsWith("http://") || text.startsWith("https://");
    }

    public int getWidth() {
        return myWidth;
    }

    public int getHeight() {
        return myHeight;
    }

    public Paint getTextPaint() {
        return myTextPaint;
    }

    /**
     * Both title kinds use the title paint and get no first-line indent.
     */
    private static boolean isTitle(ZLTextParagraphCursor paragraph) {
        byte kind = paragraph.getKind();
        return kind == ZLTextParagraph.Kind.TITLE_PARAGRAPH || kind == ZLTextParagraph.Kind.CHAPTER_TITLE_PARAGRAPH;
    }

    private Paint paintFor(ZLTextLineInfo line) {
        return line.IsTitle ? myTitlePaint : myTextPaint;
    }

    private static int lineHeight(Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Ascent is negative in font metrics. For example, ascent -19 and descent 5 give 24,
        // against a size of 20 rounded up, so the line height is 24.
        return Math.max(metrics.descent - metrics.ascent, (int) Math.ceil(paint.getTextSize()));
    }

    private float spaceWidth(Paint paint) {
        // Measured with the line's own paint, so spaces on title lines are wider.
        return paint.measureText(" ");
    }

    /** Lays out one line from (elementIndex, charIndex) of a paragraph. */
    ZLTextLineInfo buildLine(ZLTextParagraphCursor paragraph, int elementIndex, int charIndex) {
        // The end fields start equal to the start; each return path below sets them to the first
        // element and char of the next line.
        ZLTextLineInfo line = new ZLTextLineInfo(paragraph, elementIndex, charIndex);
        line.IsTitle = isTitle(paragraph);
        Paint paint = paintFor(line);
        // This is the default height; title elements and blank blocks replace it with their own.
        line.Height = lineHeight(paint);
        int length = paragraph.getParagraphLength();
        ZLTextElement first = paragraph.getElement(elementIndex);
        // A title element fills a line by itself, measured to the full width; the next line starts
        // at the following element.
        if (first instanceof ZLTextTitleElement) {
            ZLTextTitleElement title = (ZLTextTitleElement) first;
            title.measure(myWidth);
            line.Height = title.getHeight();
            line.EndElementIndex = elementIndex + 1;
            line.EndCharIndex = 0;
            return line;
        }
        // A blank block is a vertical gap of its own height and takes a line by itself.
        if (first instanceof ZLTextBlankBlockElement) {
            line.Height = ((ZLTextBlankBlockElement) first).getHeight();
            line.EndElementIndex = elementIndex + 1;
            return line;
        }
        if (elementIndex == 0 && charIndex == 0 && !line.IsTitle) {
            // Only the first line of a non-title paragraph is indented, by two widths of a CJK
            // ideograph; for example, 20 px per ideograph gives an indent of 40.
            line.LeftIndent = (int) (paint.measureText("\u4e2d") * 2);
        }
        float x = line.LeftIndent;
        int index = elementIndex;
        int charStart = charIndex;
        while (index < length) {
            ZLTextElement element = paragraph.getElement(index);
            if (element == ZLTextElement.HSpace) {
                // A space at the very start of a line adds no width, so wrapped lines start flush
                // with the margin.
                if (index > elementIndex) {
                    x += spaceWidth(paint);
                }
                ++index;
                continue;
            }
            // Any other non-word element ends the line before itself so it starts a line of its
            // own; at the line's start it is stepped over.
            if (!(element instanceof ZLTextWord)) {
                if (index > elementIndex) {
                    break;
                }
                ++index;
                continue;
            }
            ZLTextWord word = (ZLTextWord) element;
            // Only the part of a continued word from charStart onward is measured.
            float w = paint.measureText(word.Data, word.Offset + charStart, word.Length - charStart);
            // For example, with a width of 300, x at 250 and a word of 40, the word fits and x
            // becomes 290.
            if (x + w <= myWidth) {
                x += w;
                ++index;
                charStart = 0;
                continue;
            }
            // A word is split only when nothing before it on the line took width (it is the first
            // element, or the second after a zero-width one); otherwise it moves whole to the next
            // line.
            if (index == elementIndex || (x <= line.LeftIndent && index == elementIndex + 1)) {
                // a word wider than the line: as many chars as fit
                int fit = paint.breakText(word.Data, word.Offset + charStart, word.Length - charStart, myWidth - x, null);
                // At least one char, so the line ends after its start even when not one char fits;
                // without this, preparePage could keep building the same line.
                fit = Math.max(fit, 1);
                line.EndElementIndex = index;
                line.EndCharIndex = charStart + fit;
                // When the rest of the word fits exactly, the next line starts at the next
                // element. For example, a 10-char word with charStart 6 and fit 4 reaches 10, so
                // the end moves to (index+1, 0).
                if (line.EndCharIndex >= word.Length) {
                    line.EndElementIndex = index + 1;
                    line.EndCharIndex = 0;
                }
                return line;
            }
            break;
        }
        // The line ends just before the element that did not fit. When the loop ran past the
        // paragraph, index equals its length and isEndOfParagraph() is true.
        line.EndElementIndex = index;
        line.EndCharIndex = 0;
        return line;
    }

    /** Fills page.LineInfos and page.EndCursor from page.StartCursor. */
    public void preparePage(ZLTextPage page) {
        page.LineInfos.clear();
        // Works on a copy, so the page's StartCursor stays where the page begins.
        ZLTextWordCursor cursor = new ZLTextWordCursor(page.StartCursor);
        // For example, a height of 800 with an ad of 120 leaves 680 for text; a negative ad height
        // counts as 0.
        int available = myHeight - Math.max(page.getAdHeight(), 0);
        int used = 0;
        if (!cursor.isNull()) {
            // A start that sits at a paragraph's end, such as the previous page's EndCursor, moves
            // to the next paragraph so the page doesn't open with an empty line.
            if (cursor.isEndOfParagraph() && !cursor.getParagraphCursor().isLast()) {
                cursor.nextParagraph();
            }
            // The second condition lets a page whose paragraph has no elements still get one line
            // before the end of text stops the loop.
            while (!cursor.isEndOfText() || (page.LineInfos.isEmpty() && cursor.getParagraphCursor().getParagraphLength() == 0)) {
                ZLTextLineInfo line = buildLine(cursor.getParagraphCursor(), cursor.getElementIndex(), cursor.getCharIndex());
                // A line that doesn't fit ends the page, but the first line is taken even when it
                // is taller than the room, so every page moves the cursor forward.
                if (used + line.Height > available && !page.LineInfos.isEmpty()) {
                    break;
                }
                // Y is measured from the text area's top without the ad; the ad shift is added
                // when drawing.
                line.Y = used;
                page.LineInfos.add(line);
                used += line.Height + myLineSpacing;
                cursor.moveTo(line.EndElementIndex, line.EndCharIndex);
                if (line.isEndOfParagraph()) {
                    used += myParagraphSpacing;
                    // After the model's last paragraph, the cursor is put at that paragraph's end,
                    // so the EndCursor reports the end of text.
                    if (!cursor.nextParagraph()) {
                        cursor.moveToParagraphEnd();
                        break;
                    }
                    if (cursor.getParagraphCursor().isEndOfSection()) {
                        // The cursor already stands at the start of that paragraph, so the
                        // EndCursor points there and the next page begins with it.
                        break; // a new section (a TXT book's chapter) starts a page
                    }
                }
            }
        }
        page.EndCursor.setCursor(cursor);
        // used can overrun the room by the trailing spacing or by a tall first line; clamping
        // keeps the bottom space from going negative.
        used = Math.min(used, available);
        // The recorded text height is the full layout height, not reduced by the ad.
        page.setHeights(myHeight, available - used);
        // Ad top padding: 0 for TOP, the Y of the middle line for MIDDLE, the bottom of the text
        // room for BOTTOM, and just under the used text for LAST.
        switch (page.getAdPosInPage()) {
            case TOP:
                page.setAdTopPadding(0);
                break;
            case MIDDLE:
                page.setAdTopPadding(middleGap(page));
                break;
            case BOTTOM:
                page.setAdTopPadding(available);
                break;
            case LAST:
                page.setAdTopPadding(used);
                break;
            default:
                page.setAdTopPadding(0);
                break;
        }
        page.PaintState = ZLTextPage.READY;
    }

    private int middleGap(ZLTextPage page) {
        int half = page.LineInfos.size() / 2;
        return half < page.LineInfos.size() ? page.LineInfos.get(half).Y : 0;
    }

    /** Shift of a line's top caused by the ad room above it. */
    private int adShift(ZLTextPage page, ZLTextLineInfo line) {
        // Only TOP and MIDDLE push lines down; BOTTOM and LAST room lies below the text.
        if (page.getAdHeight() <= 0) {
            return 0;
        }
        switch (page.getAdPosInPage()) {
            case TOP:
                return page.getAdHeight();
            case MIDDLE:
                // For example, with an ad 120 high and a padding of 90, a line at Y 90 is drawn at
                // 210, and lines above it don't move.
                return line.Y >= page.getAdTopPadding() ? page.getAdHeight() : 0;
            default:
                return 0;
        }
    }

    /** Draws the lines of a prepared page with its top-left corner at (left, top). */
    public void paint(ZLPaintContext context, ZLTextPage page, int left, int top) {
        // Re-copied on every paint, so colour changes made to the text paint reach titles too.
        myTitlePaint.setColor(myTextPaint.getColor());
        for (ZLTextLineInfo line : page.LineInfos) {
            int y = top + line.Y + adShift(page, line);
            ZLTextParagraphCursor paragraph = line.ParagraphCursor;
            ZLTextElement first = paragraph.getElement(line.StartElementIndex);
            // A title element draws itself across the full width.
            if (first instanceof ZLTextTitleElement) {
                ((ZLTextTitleElement) first).draw(context, left, y, myWidth);
                continue;
            }
            Paint paint = paintFor(line);
            // Ascent is negative, so a line top at 100 with ascent -19 gives a baseline at 119.
            int baseline = y - paint.getFontMetricsInt().ascent;
            float x = left + line.LeftIndent;
            // The loop includes EndElementIndex so the head of a word split at the line end is
            // drawn.
            for (int i = line.StartElementIndex; i < Math.min(line.EndElementIndex + 1, paragraph.getParagraphLength()); ++i) {
                ZLTextElement element = paragraph.getElement(i);
                if (element == ZLTextElement.HSpace) {
                    if (i > line.StartElementIndex) {
                        x += spaceWidth(paint);
                    }
                    continue;
                }
                if (!(element instanceof ZLTextWord)) {
                    continue;
                }
                ZLTextWord word = (ZLTextWord) element;
                // A line that continues a split word starts at StartCharIndex.
                int from = i == line.StartElementIndex ? line.StartCharIndex : 0;
                int to = word.Length;
                if (i == line.EndElementIndex) {
                    // An end at char 0 means this word belongs to the next line.
                    if (line.EndCharIndex == 0) {
                        break;
                    }
                    to = line.EndCharIndex;
                }
                context.drawString((int) x, baseline, word.Data, word.Offset + from, to - from,
                        !line.IsTitle && myLinkPaint != null && isLink(word) ? myLinkPaint : paint);
                x += paint.measureText(word.Data, word.Offset + from, to - from);
            }
        }
    }

    /**
     * Where a position is drawn on a prepared page: {x, top, bottom} relative to the page's text
     * area, or null when the page doesn't show it.
     */
    public int[] locate(ZLTextPage page, ZLTextPosition position) {
        // Picks the line of the position's paragraph whose range holds it; a paragraph's last line
        // also takes positions at or past its end.
        for (ZLTextLineInfo line : page.LineInfos) {
            if (line.ParagraphCursor.Index != position.getParagraphIndex()) {
                continue;
            }
            int element = position.getElementIndex();
            boolean afterStart = element > line.StartElementIndex
                    || (element == line.StartElementIndex && position.getCharIndex() >= line.StartCharIndex);
            boolean beforeEnd = element < line.EndElementIndex
                    || (element == line.EndElementIndex && position.getCharIndex() < line.EndCharIndex)
                    || (line.isEndOfParagraph() && element >= line.EndElementIndex);
            if (!afterStart || !beforeEnd) {
                continue;
            }
            Paint paint = paintFor(line);
            float x = line.LeftIndent;
            // Widths are summed only for elements before the position's element, so x is that
            // element's left edge and the char index doesn't move it.
            for (int i = line.StartElementIndex; i < Math.min(element, line.ParagraphCursor.getParagraphLength()); ++i) {
                ZLTextElement e = line.ParagraphCursor.getElement(i);
                if (e == ZLTextElement.HSpace) {
                    x += i > line.StartElementIndex ? spaceWidth(paint) : 0;
                } else if (e instanceof ZLTextWord) {
                    ZLTextWord word = (ZLTextWord) e;
                    int from = i == line.StartElementIndex ? line.StartCharIndex : 0;
                    x += paint.measureText(word.Data, word.Offset + from, word.Length - from);
                }
            }
            // The result has the ad shift that paint() applies, but not the left and top offsets
            // passed to paint().
            int top = line.Y + adShift(page, line);
            return new int[]{(int) x, top, top + line.Height};
        }
        return null;
    }

    /** The word of a prepared page at a point of its text area, null where no word is drawn. */
    public ZLTextFixedPosition wordAt(ZLTextPage page, int x, int y) {
        // y picks the line by its drawn band, ad shift included, and x walks the same widths as
        // paint(). A hit returns the element with its first drawn char, and spaces are never hits.
        for (ZLTextLineInfo line : page.LineInfos) {
            int top = line.Y + adShift(page, line);
            if (y < top || y >= top + line.Height) {
                continue;
            }
            Paint paint = paintFor(line);
            float left = line.LeftIndent;
            for (int i = line.StartElementIndex; i < Math.min(line.EndElementIndex + 1, line.ParagraphCursor.getParagraphLength()); ++i) {
                ZLTextElement element = line.ParagraphCursor.getElement(i);
                if (element == ZLTextElement.HSpace) {
                    left += i > line.StartElementIndex ? spaceWidth(paint) : 0;
                } else if (element instanceof ZLTextWord && (i < line.EndElementIndex || line.EndCharIndex > 0)) {
                    ZLTextWord word = (ZLTextWord) element;
                    int from = i == line.StartElementIndex ? line.StartCharIndex : 0;
                    int to = i == line.EndElementIndex ? line.EndCharIndex : word.Length;
                    float width = paint.measureText(word.Data, word.Offset + from, to - from);
                    if (x >= left && x < left + width) {
                        return new ZLTextFixedPosition(line.ParagraphCursor.Index, i, from);
                    }
                    left += width;
                }
            }
        }
        return null;
    }

    /** Where the text of a line ends, from the left of the text area. */
    public float lineEndX(ZLTextLineInfo line) {
        Paint paint = paintFor(line);
        float x = line.LeftIndent;
        // Clamped to the paragraph's last element for lines that end at the paragraph's end.
        int last = Math.min(line.EndElementIndex, line.ParagraphCursor.getParagraphLength() - 1);
        for (int i = line.StartElementIndex; i <= last; ++i) {
            ZLTextElement element = line.ParagraphCursor.getElement(i);
            if (element == ZLTextElement.HSpace) {
                x += i > line.StartElementIndex ? spaceWidth(paint) : 0;
            } else if (element instanceof ZLTextWord) {
                ZLTextWord word = (ZLTextWord) element;
                int from = i == line.StartElementIndex ? line.StartCharIndex : 0;
                int to = i == line.EndElementIndex ? line.EndCharIndex : word.Length;
                // A span whose end is before its start, such as an end at char 0, counts as empty
                // rather than negative.
                x += paint.measureText(word.Data, word.Offset + Math.min(from, to), Math.max(to - from, 0));
            }
        }
        return x;
    }

    /** Fills the background of the text from one position to another (both included) on a prepared page. */
    public void paintHighlight(ZLPaintContext context, ZLTextPage page, ZLTextPosition from, ZLTextPosition to,
                               int color, int left, int top) {
        // Lines wholly outside [from, to] are skipped. Because a line's end is exclusive, a from
        // equal to it skips the line, except on a paragraph's last line when from is in that
        // paragraph.
        for (ZLTextLineInfo line : page.LineInfos) {
            int p = line.ParagraphCursor.Index;
            ZLTextFixedPosition lineStart = new ZLTextFixedPosition(p, line.StartElementIndex, line.StartCharIndex);
            ZLTextFixedPosition lineEnd = new ZLTextFixedPosition(p, line.EndElementIndex, line.EndCharIndex);
            if (from.compareTo(lineEnd) >= 0 && !(line.isEndOfParagraph() && from.getParagraphIndex() == p)
                    || to.compareTo(lineStart) < 0) {
                continue;
            }
            // Starts at from's x only when from lies past this line's start; otherwise at the
            // indent.
            int[] start = from.compareTo(lineStart) > 0 ? locate(page, from) : null;
            // Locating the element after `to` makes `to`'s own element fully covered. For example,
            // to (3,5,0) locates (3,6,0); if that is at x 140 on this line, the fill ends at 140,
            // and otherwise it runs to the line's text end.
            int[] end = locate(page, new ZLTextFixedPosition(to.getParagraphIndex(), to.getElementIndex() + 1, 0));
            float x0 = start != null ? start[0] : line.LeftIndent;
            float x1 = end != null && end[1] == line.Y + adShift(page, line) && to.getParagraphIndex() == p ? end[0] : lineEndX(line);
            int y = top + line.Y + adShift(page, line);
            // The bottom edge is y + Height - 1, so fills of stacked lines don't overlap.
            context.fillRectangle(left + (int) x0, y, left + (int) x1, y + line.Height - 1, color);
        }
    }
}
