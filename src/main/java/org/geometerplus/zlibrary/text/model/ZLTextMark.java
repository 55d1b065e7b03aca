/*
 * Locates a stretch of text by paragraph, offset and length, and orders marks by paragraph, then
 * offset. Length takes no part in the order, so two marks at the same place compare as equal.
 */
package org.geometerplus.zlibrary.text.model;

/**
 * Text-engine core: a marked stretch of text (search hit, page start) by paragraph and offset.
 */
public class ZLTextMark implements Comparable<ZLTextMark> {
    public final int ParagraphIndex;
    public final int Offset;
    public final int Length;

    public ZLTextMark(int paragraphIndex, int offset, int length) {
        ParagraphIndex = paragraphIndex;
        Offset = offset;
        Length = length;
    }

    public ZLTextMark(ZLTextMark mark) {
        this(mark.ParagraphIndex, mark.Offset, mark.Length);
    }

    @Override
    public int compareTo(ZLTextMark mark) {
        int diff = ParagraphIndex - mark.ParagraphIndex;
        return diff != 0 ? diff : Offset - mark.Offset;
    }

    @Override
    public String toString() {
        // Three numbers separated by spaces, for example "3 17 5".
        return ParagraphIndex + " " + Offset + " " + Length;
    }
}
