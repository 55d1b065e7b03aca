/*
 * Names the byte codes for entry types and paragraph kinds, and the iterator contract for reading
 * a paragraph's entries one by one.
 */
package org.geometerplus.zlibrary.text.model;

/**
 * Text-engine core: one paragraph of a text model, read entry by entry.
 */
public interface ZLTextParagraph {
    interface Entry {
        byte TEXT = 1;
        byte TITLE = 13;
        byte COVER = 14;
        byte BLANK_BLOCK = 15;
    }

    interface Kind {
        byte TEXT_PARAGRAPH = 0;
        byte TITLE_PARAGRAPH = 2;
        byte END_OF_SECTION_PARAGRAPH = 4;
        byte CHAPTER_TITLE_PARAGRAPH = 34;
    }

    /**
     * The accessors describe the entry reached by the last next() call that returned true, and
     * keep doing so until next() is called again.
     */
    interface EntryIterator {
        byte getType();

        char[] getTextData();

        int getTextOffset();

        int getTextLength();

        ZLTitleEntry getTitleEntry();

        /**
         * Each typed getter decodes the current entry's data and is meaningful only for an entry
         * of the matching type.
         */
        ZLCoverEntry getCoverEntry();

        ZLBlankBlockEntry getBlankBlockEntry();

        boolean next();
    }

    EntryIterator iterator();

    byte getKind();
}
