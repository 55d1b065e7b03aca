/*
 * Holds a paragraph, element and char index that are fixed at construction and returned by the
 * final getters. The copying constructor takes a snapshot of another position's current values.
 */
package org.geometerplus.zlibrary.text.view;

/**
 * Text-engine core: a position that does not move.
 */
public class ZLTextFixedPosition extends ZLTextPosition {
    public final int ParagraphIndex;
    public final int ElementIndex;
    public final int CharIndex;

    public ZLTextFixedPosition(int paragraphIndex, int elementIndex, int charIndex) {
        ParagraphIndex = paragraphIndex;
        ElementIndex = elementIndex;
        CharIndex = charIndex;
    }

    public ZLTextFixedPosition(ZLTextPosition position) {
        this(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
    }

    /**
     * Final, so a subclass cannot make the position report anything other than its fields.
     */
    @Override
    public final int getParagraphIndex() {
        return ParagraphIndex;
    }

    @Override
    public final int getElementIndex() {
        return ElementIndex;
    }

    @Override
    public final int getCharIndex() {
        return CharIndex;
    }
}
