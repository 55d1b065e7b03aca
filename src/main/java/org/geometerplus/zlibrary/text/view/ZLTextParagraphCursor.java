/*
 * Splits one model paragraph into layout elements once, in the constructor, and then serves them
 * by index to the layout, painting and traversal code. Entries are read in order: text and
 * factory-less titles are split into words and spaces, titles with a factory become one title
 * element, and blank blocks become gap elements. Cursors don't change after construction;
 * previous() and next() build new ones, and getElement returns null outside the list.
 */
package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextParagraph;

/**
 * Text-engine core: the elements of one paragraph of a model. Runs of letters and digits are one word,
 * a written-out web address (http:// or https:// up to a space or a CJK char) is one word, any other
 * char (CJK, punctuation) is a word of its own, and a run of white space is one HSpace.
 */
public final class ZLTextParagraphCursor {
    public final ZLTextModel Model;
    public final int Index;
    private final ArrayList<ZLTextElement> myElements = new ArrayList<ZLTextElement>();

    public ZLTextParagraphCursor(ZLTextModel model, int index) {
        Model = model;
        // Clamped: -5 gives 0, and 12 in a 10-paragraph model gives 9. An empty model gives 0.
        Index = Math.max(0, Math.min(index, model.getParagraphsNumber() - 1));
        fill();
    }

    private void fill() {
        // An empty model leaves no elements; getKind then reports a text paragraph.
        if (Model.getParagraphsNumber() == 0) {
            return;
        }
        ZLTextParagraph paragraph = Model.getParagraph(Index);
        ZLTextParagraph.EntryIterator it = paragraph.iterator();
        // Chars of this paragraph before the current entry, so each word's stored offset counts
        // from the paragraph's start.
        int paragraphOffset = 0;
        while (it.next()) {
            switch (it.getType()) {
                case ZLTextParagraph.Entry.TITLE:
                    ZLTextTitleElement.Factory factory = ZLTextTitleElement.getFactory();
                    if (factory != null) {
                        myElements.add(factory.create(it.getTitleEntry()));
                        paragraphOffset += it.getTextLength();
                        break;
                    }
                    // no title factory: the title is laid out as text
                case ZLTextParagraph.Entry.TEXT:
                    paragraphOffset = addWords(it.getTextData(), it.getTextOffset(), it.getTextLength(), paragraphOffset);
                    break;
                case ZLTextParagraph.Entry.BLANK_BLOCK:
                    // Blank blocks add an element but don't move paragraphOffset.
                    myElements.add(new ZLTextBlankBlockElement(it.getBlankBlockEntry().getHeight()));
                    break;
                default:
                    break;
            }
        }
    }

    private int addWords(char[] data, int offset, int length, int paragraphOffset) {
        int end = offset + length;
        int i = offset;
        while (i < end) {
            char c = data[i];
            // The ideographic space counts as white space. A run collapses to one HSpace, and no
            // second HSpace follows one already last in the list, even across entries.
            if (Character.isWhitespace(c) || c == '\u3000') {
                while (i < end && (Character.isWhitespace(data[i]) || data[i] == '\u3000')) {
                    ++i;
                }
                if (myElements.isEmpty() || myElements.get(myElements.size() - 1) != ZLTextElement.HSpace) {
                    myElements.add(ZLTextElement.HSpace);
                }
                continue;
            }
            int start = i;
            if (c == 'h' && isLinkStart(data, i, end)) {
                while (i < end && !Character.isWhitespace(data[i]) && data[i] < 0x2E80) {
                    ++i;
                }
            } else if (isWordChar(c)) {
                // Letters and digits below U+2E80 join into one word; CJK chars fail isWordChar
                // and each becomes a word of its own.
                while (i < end && isWordChar(data[i])) {
                    ++i;
                }
            } else {
                ++i;
            }
            // The offset counts from the paragraph's start: an entry at data offset 100 with
            // paragraphOffset 10 gives a word at 104 the offset 14.
            myElements.add(new ZLTextWord(data, start, i - start, paragraphOffset + start - offset));
        }
        return paragraphOffset + length;
    }

    private static boolean isLinkStart(char[] data, int i, int end) {
        String text = new String(data, i, Math.min(end - i, 8));
        return text.startsWith("http://") || text.startsWith("https://");
    }

    private static boolean isWordChar(char c) {
        return c < 0x2E80 && Character.isLetterOrDigit(c);
    }

    public int getParagraphLength() {
        return myElements.size();
    }

    public ZLTextElement getElement(int index) {
        return index >= 0 && index < myElements.size() ? myElements.get(index) : null;
    }

    public boolean isFirst() {
        return Index == 0;
    }

    public boolean isLast() {
        return Index + 1 >= Model.getParagraphsNumber();
    }

    public byte getKind() {
        return Model.getParagraphsNumber() == 0 ? ZLTextParagraph.Kind.TEXT_PARAGRAPH : Model.getParagraph(Index).getKind();
    }

    public boolean isEndOfSection() {
        return getKind() == ZLTextParagraph.Kind.END_OF_SECTION_PARAGRAPH;
    }

    public ZLTextParagraphCursor previous() {
        return isFirst() ? null : new ZLTextParagraphCursor(Model, Index - 1);
    }

    public ZLTextParagraphCursor next() {
        return isLast() ? null : new ZLTextParagraphCursor(Model, Index + 1);
    }

    @Override
    public String toString() {
        return "ZLTextParagraphCursor [" + Index + " (0.." + myElements.size() + ")]";
    }
}
