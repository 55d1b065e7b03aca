/*
 * Holds a start and end ReadPosition pair, and serves as the base for pages, paragraphs and
 * selections.
 */
package com.lanrera.zxbook.reader.model;

/**
 * 记录文本选区
 */
public class TextRegion {

    private ReadPosition startPosition;
    private ReadPosition endPosition;

    public ReadPosition getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(ReadPosition startPosition) {
        this.startPosition = startPosition;
    }

    public ReadPosition getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(ReadPosition endPosition) {
        this.endPosition = endPosition;
    }

    /**
     * containsPosition does not check this, so call it only on a region where both ends are set.
     */
    public boolean isEmpty() {
        return startPosition == null || endPosition == null;
    }

    public boolean containsPosition(ReadPosition position) {
        // Only a region that lies within one chapter can contain anything. Both ends are inclusive
        // by compareTo, and a null end or null argument throws NullPointerException.
        return startPosition.chapterId == endPosition.chapterId  // 保证起始和结束都在同一个章节
                && position.chapterId == startPosition.chapterId //
                && startPosition.compareTo(position) <= 0 //
                && endPosition.compareTo(position) >= 0;
    }

    @Override
    public String toString() {
        return "TextRegion{" +
                "mStartPosition=" + startPosition +
                ", mEndPosition=" + endPosition +
                '}';
    }
}
