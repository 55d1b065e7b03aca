/*
 * Marks a reading place by chapter id, paragraph, element and character index, plus a last-page
 * flag. compareTo orders by the four indexes in turn, and equals and hashCode use the same four,
 * so the flag never affects order, equality or hashing.
 */
package com.lanrera.zxbook.reader.model;

import java.io.Serializable;

/**
 * A place in a book: chapter, then paragraph, element and character within it. Positions order
 * by these four, in that order.
 */
public class ReadPosition implements Serializable, Comparable<ReadPosition> {
    public long chapterId;
    public int paragraphIndex;
    public int elementIndex;
    public int charIndex;
    /** Set when the position stands for the last page of its chapter. */
    public boolean chapterLastPage;

    public ReadPosition() {
    }

    /**
     * Copies all five fields, flag included, so the copy can be changed without touching the
     * original.
     */
    public ReadPosition(ReadPosition other) {
        chapterId = other.chapterId;
        paragraphIndex = other.paragraphIndex;
        elementIndex = other.elementIndex;
        charIndex = other.charIndex;
        chapterLastPage = other.chapterLastPage;
    }

    public long getChapterId() {
        return chapterId;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public int getCharIndex() {
        return charIndex;
    }

    public boolean isChapterLastPage() {
        return chapterLastPage;
    }

    /**
     * The further of two positions; a null one loses.
     */
    public static ReadPosition getLastPosition(ReadPosition a, ReadPosition b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        // On a tie a is returned, so equal positions keep the first argument.
        return a.compareTo(b) >= 0 ? a : b;
    }

    @Override
    public int compareTo(ReadPosition o) {
        // Each level decides only when its values differ; e.g. {1, 5, 0, 0} is before {2, 0, 0,
        // 0}, since chapter 1 < 2.
        if (chapterId != o.chapterId) {
            return chapterId < o.chapterId ? -1 : 1;
        }
        if (paragraphIndex != o.paragraphIndex) {
            return paragraphIndex < o.paragraphIndex ? -1 : 1;
        }
        if (elementIndex != o.elementIndex) {
            return elementIndex < o.elementIndex ? -1 : 1;
        }
        return Integer.compare(charIndex, o.charIndex);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReadPosition && compareTo((ReadPosition) o) == 0;
    }

    @Override
    public int hashCode() {
        // Mixes the four fields equals compares, so equal positions hash alike.
        return (int) (chapterId * 31 + paragraphIndex) * 31 * 31 + elementIndex * 31 + charIndex;
    }

    @Override
    public String toString() {
        return "ReadPosition{" + chapterId + ", " + paragraphIndex + ", " + elementIndex + ", " + charIndex + '}';
    }
}
