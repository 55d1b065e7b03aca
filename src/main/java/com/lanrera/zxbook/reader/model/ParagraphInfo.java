/*
 * Marks one paragraph's start and end positions, reusing TextRegion and adding only a readable
 * toString.
 */
package com.lanrera.zxbook.reader.model;

/**
 * 段落数据
 */

public class ParagraphInfo extends TextRegion {

    @Override
    public String toString() {
        return "ParagraphInfo{" +
                "startPosition=" + getStartPosition() +
                ", endPosition=" + getEndPosition() +
                '}';
    }
}
