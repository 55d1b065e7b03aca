package org.geometerplus.zlibrary.text.view;

/**
 * Text-engine core: a word of a paragraph; a CJK character is a word of its own.
 */
public final class ZLTextWord extends ZLTextElement {
    public final char[] Data;
    public final int Offset;
    public final int Length;
    /** Offset of the word's first char in the paragraph's text. */
    public final int ParagraphOffset;

    public ZLTextWord(char[] data, int offset, int length, int paragraphOffset) {
        Data = data;
        Offset = offset;
        Length = length;
        ParagraphOffset = paragraphOffset;
    }

    public String getString() {
        return new String(Data, Offset, Length);
    }

    @Override
    public String toString() {
        return getString();
    }
}
