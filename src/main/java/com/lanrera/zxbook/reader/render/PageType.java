package com.lanrera.zxbook.reader.render;

/**
 * The three page slots of the reader: the page shown and its neighbours.
 */
public enum PageType {
    PREVIOUS, CURRENT, NEXT
}
