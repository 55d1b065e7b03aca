package org.geometerplus.zlibrary.text.model;

/**
 * Text-engine core: the char blocks that a plain text model writes its entries into.
 */
public interface CharStorage {
    int size();

    char[] block(int index);

    char[] createNewBlock(int minimumLength);

    void freezeLastBlock();
}
