/*
 * Builds a text model in memory. createParagraph opens a paragraph, and the add methods append
 * entries to it, packing them into blocks of a char storage that has no cache directory.
 * createParagraph must be called before any add call, because every entry is counted against the
 * last paragraph opened. The index arrays start at arraySize and grow as paragraphs are added.
 */
package org.geometerplus.zlibrary.text.model;

import java.util.HashMap;

import org.geometerplus.zlibrary.core.fonts.FontManager;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.util.ZLArrayUtils;

/**
 * Text-engine core: a plain text model that a book reader fills paragraph by paragraph.
 */
public class ZLTextWritablePlainModel extends ZLBaseTextPlainModel {
    private char[] myCurrentBlock;
    private int myBlockOffset;

    public ZLTextWritablePlainModel(String id, String language, int arraySize, int blockSize) {
        // With a null directory, blocks are never written out and all of them stay in memory.
        super(id, language, 0, new int[arraySize], new int[arraySize], new int[arraySize], new int[arraySize],
                new byte[arraySize], new BaseCachedCharStorage(null, null, blockSize),
                new HashMap<String, ZLImage>(), new FontManager());
    }

    public void createParagraph(byte kind) {
        int index = myParagraphsNumber++;
        if (index == myStartEntryIndices.length) {
            // Capacity grows to 2n+1, so 0 becomes 1, then 3, 7, 15; the +1 lets a starting size
            // of 0 grow at all.
            int size = index * 2 + 1;
            myStartEntryIndices = ZLArrayUtils.createCopy(myStartEntryIndices, index, size);
            myStartEntryOffsets = ZLArrayUtils.createCopy(myStartEntryOffsets, index, size);
            myParagraphLengths = ZLArrayUtils.createCopy(myParagraphLengths, index, size);
            myTextSizes = ZLArrayUtils.createCopy(myTextSizes, index, size);
            myParagraphKinds = ZLArrayUtils.createCopy(myParagraphKinds, index, size);
        }
        // Starts from the previous total, keeping myTextSizes cumulative, as
        // findParagraphByTextLength requires.
        myTextSizes[index] = index > 0 ? myTextSizes[index - 1] : 0;
        int blocks = myStorage.size();
        // The paragraph starts in the last block at the current offset. If its first entry does
        // not fit there, addEntry puts it at the start of a new block, and the iterator's block
        // skip follows it. With no blocks yet, block 0 is created by the first entry.
        myStartEntryIndices[index] = blocks == 0 ? 0 : blocks - 1;
        myStartEntryOffsets[index] = myBlockOffset;
        myParagraphLengths[index] = 0;
        myParagraphKinds[index] = kind;
    }

    private void addEntry(byte type, char[] data, int offset, int length) {
        // A new block is started when there is none or when the 3 header chars plus the data do
        // not fit; the old block's unused tail stays zero, which readers take as its end.
        if (myCurrentBlock == null || length + 3 > myCurrentBlock.length - myBlockOffset) {
            if (myCurrentBlock != null) {
                // The full block is frozen before the next one is created, since freezeLastBlock
                // acts on whichever block is currently last.
                myStorage.freezeLastBlock();
            }
            myCurrentBlock = myStorage.createNewBlock(length + 3);
            myBlockOffset = 0;
        }
        char[] block = myCurrentBlock;
        block[myBlockOffset++] = (char) type;
        // The length is split into low and high 16-bit chars, matching how the iterator rebuilds
        // it.
        block[myBlockOffset++] = (char) length;
        block[myBlockOffset++] = (char) (length >> 16);
        System.arraycopy(data, offset, block, myBlockOffset, length);
        myBlockOffset += length;
        // Counts the entry in the last paragraph opened; with none opened, this index is -1 and
        // the write fails.
        ++myParagraphLengths[myParagraphsNumber - 1];
        if (type == ZLTextParagraph.Entry.TEXT || type == ZLTextParagraph.Entry.TITLE) {
            myTextSizes[myParagraphsNumber - 1] += length;
        }
    }

    public void addText(char[] text) {
        addText(text, 0, text.length);
    }

    public void addText(char[] text, int offset, int length) {
        addEntry(ZLTextParagraph.Entry.TEXT, text, offset, length);
    }

    public void addTitle(String title) {
        char[] chars = title.toCharArray();
        addEntry(ZLTextParagraph.Entry.TITLE, chars, 0, chars.length);
    }

    public void addBlankBlock(short height) {
        // The height is kept as a single char, which getBlankBlockEntry reads back as a short.
        addEntry(ZLTextParagraph.Entry.BLANK_BLOCK, new char[]{(char) height}, 0, 1);
    }
}
