/*
 * Orders places in a model by paragraph, then element, then char, and defines equality and hashing
 * through the same three getters, so positions of different subclasses compare and match by value.
 * hashCode shifts paragraph and element by 16 and 8 bits before adding the char index.
 */
package org.geometerplus.zlibrary.text.view;

/**
 * Text-engine core: a place in a text model (paragraph, element in it, char in the element).
 */
public abstract class ZLTextPosition implements Comparable<ZLTextPosition> {
    public abstract int getParagraphIndex();

    public abstract int getElementIndex();

    public abstract int getCharIndex();

    public boolean samePositionAs(ZLTextPosition position) {
        return position != null
                && getParagraphIndex() == position.getParagraphIndex()
                && getElementIndex() == position.getElementIndex()
                && getCharIndex() == position.getCharIndex();
    }

    @Override
    public int compareTo(ZLTextPosition position) {
        int p0 = getParagraphIndex();
        int p1 = position.getParagraphIndex();
        if (p0 != p1) {
            return p0 < p1 ? -1 : 1;
        }
        int e0 = getElementIndex();
        int e1 = position.getElementIndex();
        if (e0 != e1) {
            return e0 < e1 ? -1 : 1;
        }
        return Integer.compare(getCharIndex(), position.getCharIndex());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ZLTextPosition && samePositionAs((ZLTextPosition) o);
    }

    @Override
    public int hashCode() {
        return (getParagraphIndex() << 16) + (getElementIndex() << 8) + getCharIndex();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + getParagraphIndex() + " " + getElementIndex() + " " + getCharIndex();
    }
}
