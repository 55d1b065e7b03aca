/*
 * Builds a plain text model one paragraph at a time. Each add call opens a paragraph and writes a
 * single entry into char blocks from BaseCachedCharStorage. An entry is a type char, the low 16
 * bits of the length, the high bits, then the chars. Paragraph metadata lives in parallel arrays
 * that double when full. open() starts with room for 1024 paragraphs and a 0x10000 buffer limit,
 * caching under the app cache directory with the extension path + ".cache".
 */
package com.lanrera.zxbook.reader.render;

import com.lanrera.zxbook.utils.CacheUtil;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.zlibrary.core.fonts.FontManager;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.util.ZLArrayUtils;
import org.geometerplus.zlibrary.text.model.BaseCachedCharStorage;
import org.geometerplus.zlibrary.text.model.ZLBaseTextPlainModel;
import org.geometerplus.zlibrary.text.model.ZLCoverEntry;

public class CachedTextModel extends ZLBaseTextPlainModel{
    /**
     * A single FontManager shared by every model built through open().
     */
    private static final FontManager fontManager = new FontManager();
    private char[] currentBlock;
    /**
     * The write position inside currentBlock. It goes back to 0 whenever a new block is created.
     */
    private int blockOffset;

    public static CachedTextModel open(String path) {
        String cacheDir = CacheUtil.getCacheDir();
        Map<String, ZLImage> map = new HashMap<>();
        return new CachedTextModel(path, null, 1024, cacheDir, path + ".cache", 0x10000, map, fontManager);

    }

    public CachedTextModel(String id, String language, int paragrahsNumberToCreate,
                            String directoryName, String fileExtension, int bufferSizeLimit,
                            Map<String, ZLImage> imageMap, FontManager fontManager) {
        super(id, language, 0, new int[paragrahsNumberToCreate],
                new int[paragrahsNumberToCreate], new int[paragrahsNumberToCreate],
                new int[paragrahsNumberToCreate], new byte[paragrahsNumberToCreate],
                new BaseCachedCharStorage(directoryName, fileExtension, bufferSizeLimit),
                imageMap, fontManager);
    }

    private void doubleArraySize() {
        int oldSize = myStartEntryIndices.length;
        // Example: 1024 paragraphs become 2048. All five arrays must grow together because they
        // share the paragraph index.
        int newSize = oldSize * 2;
        myStartEntryIndices = ZLArrayUtils.createCopy(myStartEntryIndices, oldSize, newSize);
        myStartEntryOffsets = ZLArrayUtils.createCopy(myStartEntryOffsets, oldSize, newSize);
        myParagraphLengths = ZLArrayUtils.createCopy(myParagraphLengths, oldSize, newSize);
        myTextSizes = ZLArrayUtils.createCopy(myTextSizes, oldSize, newSize);
        myParagraphKinds = ZLArrayUtils.createCopy(myParagraphKinds, oldSize, newSize);
    }

    private void addParagraph(byte kind) {
        int number = myParagraphsNumber;
        ++myParagraphsNumber;

        int[] indices = myStartEntryIndices;
        if (number == indices.length) {
            doubleArraySize();
            indices = myStartEntryIndices;
        }

        if (number > 0) {
            // Text sizes are cumulative: paragraphs of 5 and 3 chars store 5 and then 8.
            myTextSizes[number] = myTextSizes[number - 1];
        }

        int size = myStorage.size();
        // Records the index of the last block (0 when storage is empty) and the current write
        // offset as the paragraph start.
        indices[number] = (size == 0) ? 0 : (size - 1);
        myStartEntryOffsets[number] = blockOffset;
        myParagraphLengths[number] = 0;
        myParagraphKinds[number] = kind;
    }

    private char[] allocateBlock(int blockLength) {
        char[] block = currentBlock;
        // A new block is created when there is none or the entry does not fit. For example, a
        // 100-char block at offset 90 cannot take a 10-char entry, which needs 13 chars, so the
        // previous block is frozen.
        if (block == null || blockLength > block.length - blockOffset) {
            if (currentBlock != null) {
                myStorage.freezeLastBlock();
            }
            currentBlock = block = myStorage.createNewBlock(blockLength);
            blockOffset = 0;
        }
        return block;
    }

    private void writeEntry(char[] textData, int offset, int length, byte entryType) {
        // The 3 extra chars are the type and the two length halves.
        char[] block = allocateBlock(length + 3);
        ++myParagraphLengths[myParagraphsNumber - 1];

        int blockOffset = this.blockOffset;
        block[blockOffset++] = (char) entryType;
        block[blockOffset++] = (char) length;
        // The length is split across two chars: 70000 is stored as 4464 and 1.
        block[blockOffset++] = (char) (length >> 16);
        System.arraycopy(textData, offset, block, blockOffset, length);
        this.blockOffset = blockOffset + length;
        myTextSizes[myParagraphsNumber - 1] += length;
    }

    public void addTextSpecial(String t) {
        addParagraph((byte) 0);
        char[] chars = t.toCharArray();
        // Same as addText except that the entry type is 13.
        writeEntry(chars, 0, chars.length, (byte) 13);
    }

    public void addText(String t) {
        addParagraph((byte) 0);
        char[] chars = t.toCharArray();
        writeEntry(chars, 0, chars.length, (byte)1);
    }

    public void addCoverEntry(String id, String mimeType, String originalPath, String localPath, String resUrl) {
        // The cover is stored as its JSON text under entry type 14, in its own paragraph.
        String json = new ZLCoverEntry(id, mimeType, originalPath, localPath, resUrl).toJson();
        addParagraph((byte) 0);
        char[] chars = json.toCharArray();
        writeEntry(chars, 0, chars.length, (byte) 14);
    }
}
