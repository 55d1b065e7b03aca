package com.lanrera.zxbook.reader.config;

/**
 * How auto-reading moves on: a page covering the last, or the text scrolling.
 */
public enum AutoAnimationType {
    COVER, MOVE
}
