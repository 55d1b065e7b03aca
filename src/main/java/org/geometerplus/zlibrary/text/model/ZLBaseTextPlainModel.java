/*
 * Reads paragraphs straight from the index arrays and a CharStorage that are filled elsewhere.
 * getParagraph wraps an index, and EntryIteratorImpl walks that paragraph's entries from its start
 * block and offset, moving on to the next block when one runs out. search builds a list of marks,
 * which the mark navigation methods then walk in order. That list lives until removeAllMarks,
 * clearResource or the next search replaces it.
 */
package org.geometerplus.zlibrary.text.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.geometerplus.zlibrary.core.fonts.FontManager;
import org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * Text-engine core: a text model whose paragraphs are runs of entries in a char storage. Each entry
 * is a type char, two chars of length (low, high 16 bits) and the data chars. A paragraph starts at
 * (myStartEntryIndices[i] block, myStartEntryOffsets[i]) and holds myParagraphLengths[i] entries;
 * myTextSizes[i] is the text length of paragraphs 0..i together.
 */
public class ZLBaseTextPlainModel implements ZLTextModel {
    private final String myId;
    private final String myLanguage;
    /**
     * Arrays may be longer than myParagraphsNumber; only the first myParagraphsNumber slots hold
     * paragraphs.
     */
    protected int[] myStartEntryIndices;
    protected int[] myStartEntryOffsets;
    protected int[] myParagraphLengths;
    protected int[] myTextSizes;
    protected byte[] myParagraphKinds;
    protected int myParagraphsNumber;
    protected final CharStorage myStorage;
    protected final Map<String, ZLImage> myImageMap;
    protected final FontManager myFontManager;
    /**
     * Null until a search runs and again after removeAllMarks or clearResource; the getters treat
     * null as no marks.
     */
    private ArrayList<ZLTextMark> myMarks;

    public ZLBaseTextPlainModel(String id, String language, int paragraphsNumber,
                                int[] entryIndices, int[] entryOffsets, int[] paragraphLengths,
                                int[] textSizes, byte[] paragraphKinds, CharStorage storage,
                                Map<String, ZLImage> imageMap, FontManager fontManager) {
        myId = id;
        myLanguage = language;
        myParagraphsNumber = paragraphsNumber;
        myStartEntryIndices = entryIndices;
        myStartEntryOffsets = entryOffsets;
        myParagraphLengths = paragraphLengths;
        myTextSizes = textSizes;
        myParagraphKinds = paragraphKinds;
        myStorage = storage;
        myImageMap = imageMap;
        myFontManager = fontManager;
    }

    @Override
    public String getId() {
        return myId;
    }

    @Override
    public String getLanguage() {
        return myLanguage;
    }

    @Override
    public int getParagraphsNumber() {
        return myParagraphsNumber;
    }

    @Override
    public ZLTextParagraph getParagraph(int index) {
        return new Paragraph(index);
    }

    @Override
    public int getTextLength(int index) {
        // Guards the clamp below, which would otherwise read index -1.
        if (myParagraphsNumber == 0) {
            return 0;
        }
        // Out-of-range indexes are clamped: with 5 paragraphs, index 9 reads myTextSizes[4] and
        // index -3 reads myTextSizes[0].
        return myTextSizes[Math.max(Math.min(index, myParagraphsNumber - 1), 0)];
    }

    @Override
    public int findParagraphByTextLength(int length) {
        // Binary search for the first paragraph whose cumulative size reaches length, which relies
        // on myTextSizes never decreasing. With sizes 10, 25, 40, length 25 gives 1, length 26
        // gives 2, and a length past the end gives the last paragraph.
        int lo = 0;
        int hi = myParagraphsNumber - 1;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (myTextSizes[mid] < length) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        // With no paragraphs, hi is -1, the loop is skipped and the result is 0.
        return Math.max(lo, 0);
    }

    /** The text of a paragraph: its text and title entries joined. */
    public String getParagraphText(int index) {
        StringBuilder text = new StringBuilder();
        EntryIteratorImpl it = new EntryIteratorImpl(index);
        while (it.next()) {
            // Only TEXT and TITLE entries are joined, the same types the writable model adds into
            // myTextSizes; blank blocks and covers are skipped.
            if (it.getType() == ZLTextParagraph.Entry.TEXT || it.getType() == ZLTextParagraph.Entry.TITLE) {
                text.append(it.getTextData(), it.getTextOffset(), it.getTextLength());
            }
        }
        return text.toString();
    }

    @Override
    public int search(String text, int startIndex, int endIndex, boolean ignoreCase) {
        // Old marks are discarded first, so an empty or null query leaves an empty list and
        // returns 0.
        myMarks = new ArrayList<ZLTextMark>();
        if (text == null || text.isEmpty()) {
            return 0;
        }
        // Both the query and the paragraph are lowercased in the default locale before matching.
        String pattern = ignoreCase ? text.toLowerCase() : text;
        // Covers paragraphs from startIndex up to, but not including, endIndex, clamped to the
        // model's range.
        for (int i = Math.max(startIndex, 0); i < Math.min(endIndex, myParagraphsNumber); ++i) {
            String paragraph = getParagraphText(i);
            if (ignoreCase) {
                paragraph = paragraph.toLowerCase();
            }
            // Each search restarts one char past the last hit, so overlapping hits count: "aa" in
            // "aaa" marks offsets 0 and 1. Offsets are positions in the joined paragraph text.
            for (int offset = paragraph.indexOf(pattern); offset >= 0; offset = paragraph.indexOf(pattern, offset + 1)) {
                myMarks.add(new ZLTextMark(i, offset, pattern.length()));
            }
        }
        // Marks are produced in order of paragraph, then offset, which the linear scans of
        // getNextMark and getPreviousMark depend on.
        return myMarks.size();
    }

    @Override
    public List<ZLTextMark> getMarks() {
        return myMarks != null ? myMarks : Collections.<ZLTextMark>emptyList();
    }

    @Override
    public void removeAllMarks() {
        myMarks = null;
    }

    @Override
    public ZLTextMark getFirstMark() {
        return myMarks == null || myMarks.isEmpty() ? null : myMarks.get(0);
    }

    @Override
    public ZLTextMark getLastMark() {
        return myMarks == null || myMarks.isEmpty() ? null : myMarks.get(myMarks.size() - 1);
    }

    @Override
    public ZLTextMark getNextMark(ZLTextMark position) {
        if (position == null || myMarks == null) {
            return null;
        }
        // Returns the first mark strictly after position, so a position that sits on a mark moves
        // on to the following one.
        for (ZLTextMark mark : myMarks) {
            if (mark.compareTo(position) > 0) {
                return mark;
            }
        }
        return null;
    }

    @Override
    public ZLTextMark getPreviousMark(ZLTextMark position) {
        if (position == null || myMarks == null) {
            return null;
        }
        ZLTextMark previous = null;
        for (ZLTextMark mark : myMarks) {
            // Stops at the first mark at or after position; the mark before it is the result, or
            // null if no mark comes earlier.
            if (mark.compareTo(position) >= 0) {
                break;
            }
            previous = mark;
        }
        return previous;
    }

    @Override
    public void clearResource() {
        myMarks = null;
    }

    /**
     * Holds only an index and reads the shared arrays when asked, so it reflects the model's state
     * at the time of use.
     */
    private final class Paragraph implements ZLTextParagraph {
        private final int myIndex;

        Paragraph(int index) {
            myIndex = index;
        }

        @Override
        public EntryIterator iterator() {
            return new EntryIteratorImpl(myIndex);
        }

        @Override
        public byte getKind() {
            return myParagraphKinds[myIndex];
        }
    }

    /**
     * Walks one paragraph's entries in order; until the first next() call, the accessors return
     * default values.
     */
    private final class EntryIteratorImpl implements ZLTextParagraph.EntryIterator {
        private int myCounter;
        private final int myLength;
        private int myDataIndex;
        private int myDataOffset;
        private byte myType;
        private char[] myTextData;
        private int myTextOffset;
        private int myTextLength;

        EntryIteratorImpl(int index) {
            // The entry count, start block and start offset are read once, at construction.
            myLength = myParagraphLengths[index];
            myDataIndex = myStartEntryIndices[index];
            myDataOffset = myStartEntryOffsets[index];
        }

        @Override
        public boolean next() {
            if (myCounter >= myLength) {
                return false;
            }
            char[] data = myStorage.block(myDataIndex);
            // No entry spans two blocks. When the offset reaches the block's end, or lands on a
            // zero char in its unused, zero-filled tail, reading moves to offset 0 of the next
            // block.
            if (myDataOffset >= data.length || data[myDataOffset] == 0) {
                data = myStorage.block(++myDataIndex);
                myDataOffset = 0;
            }
            int offset = myDataOffset;
            myType = (byte) data[offset];
            // The length is rebuilt from two 16-bit halves: low 0x1234 and high 0x0001 give
            // 0x11234, which is 70196.
            int length = data[offset + 1] | (data[offset + 2] << 16);
            myTextData = data;
            myTextOffset = offset + 3;
            myTextLength = length;
            // Skips the 3 header chars and the data, landing on the next entry's type char.
            myDataOffset = offset + 3 + length;
            ++myCounter;
            return true;
        }

        @Override
        public byte getType() {
            return myType;
        }

        @Override
        public char[] getTextData() {
            return myTextData;
        }

        @Override
        public int getTextOffset() {
            return myTextOffset;
        }

        @Override
        public int getTextLength() {
            return myTextLength;
        }

        @Override
        public ZLTitleEntry getTitleEntry() {
            return new ZLTitleEntry(new String(myTextData, myTextOffset, myTextLength));
        }

        @Override
        public ZLCoverEntry getCoverEntry() {
            return ZLCoverEntry.fromJson(new String(myTextData, myTextOffset, myTextLength));
        }

        @Override
        public ZLBlankBlockEntry getBlankBlockEntry() {
            // A blank block keeps its height in one data char; an entry with no data gives a
            // height of 0.
            return new ZLBlankBlockEntry((short) (myTextLength > 0 ? myTextData[myTextOffset] : 0));
        }
    }
}
