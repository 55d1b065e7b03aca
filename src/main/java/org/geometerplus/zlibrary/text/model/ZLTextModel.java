package org.geometerplus.zlibrary.text.model;

import java.util.List;

/**
 * Text-engine core: a text of numbered paragraphs that pages are laid out from.
 */
public interface ZLTextModel {
    String getId();

    String getLanguage();

    int getParagraphsNumber();

    ZLTextParagraph getParagraph(int index);

    void removeAllMarks();

    ZLTextMark getFirstMark();

    ZLTextMark getLastMark();

    ZLTextMark getNextMark(ZLTextMark position);

    ZLTextMark getPreviousMark(ZLTextMark position);

    List<ZLTextMark> getMarks();

    /** Text length of the paragraphs 0..index together. */
    int getTextLength(int index);

    int findParagraphByTextLength(int length);

    int search(String text, int startIndex, int endIndex, boolean ignoreCase);

    void clearResource();
}
