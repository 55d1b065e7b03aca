package org.geometerplus.zlibrary.text.view;

/**
 * Text-engine core: one laid-out line of a page: the elements [start, end) of a paragraph and where
 * the line stands.
 */
public final class ZLTextLineInfo {
    public final ZLTextParagraphCursor ParagraphCursor;
    public final int StartElementIndex;
    public final int StartCharIndex;
    public int EndElementIndex;
    public int EndCharIndex;
    public int LeftIndent;
    public int Height;
    public int Y;
    public boolean IsTitle;

    ZLTextLineInfo(ZLTextParagraphCursor paragraphCursor, int elementIndex, int charIndex) {
        ParagraphCursor = paragraphCursor;
        StartElementIndex = elementIndex;
        StartCharIndex = charIndex;
        EndElementIndex = elementIndex;
        EndCharIndex = charIndex;
    }

    public boolean isEndOfParagraph() {
        return EndElementIndex >= ParagraphCursor.getParagraphLength();
    }
}
