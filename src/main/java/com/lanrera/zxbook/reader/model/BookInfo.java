package com.lanrera.zxbook.reader.model;

/**
 * A book as the reading screen knows it: by its id.
 */
public interface BookInfo {
    long getId();
}
