package com.lanrera.zxbook.reader.model.text;

/**
 * A chapter that holds its whole text.
 */
public interface TextChapter {
    String getText();
}
