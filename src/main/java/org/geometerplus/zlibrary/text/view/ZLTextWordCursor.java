/*
 * Keeps a reading position as a paragraph cursor, an element index within that paragraph and a
 * char index within that element, and moves it by word or by paragraph. A null paragraph cursor
 * marks an empty position: it then reports paragraph 0 and no element, and counts as end of text.
 * An element index equal to the paragraph length stands for the paragraph's end. Each step to
 * another paragraph resets both indices to its start.
 */
package org.geometerplus.zlibrary.text.view;

/**
 * Text-engine core: a movable position over the elements of a model's paragraphs.
 */
public final class ZLTextWordCursor extends ZLTextPosition {
    private ZLTextParagraphCursor myParagraphCursor;
    private int myElementIndex;
    private int myCharIndex;

    public ZLTextWordCursor() {
    }

    public ZLTextWordCursor(ZLTextWordCursor cursor) {
        setCursor(cursor);
    }

    public ZLTextWordCursor(ZLTextParagraphCursor paragraphCursor) {
        setCursor(paragraphCursor);
    }

    public void setCursor(ZLTextWordCursor cursor) {
        myParagraphCursor = cursor.myParagraphCursor;
        myElementIndex = cursor.myElementIndex;
        myCharIndex = cursor.myCharIndex;
    }

    public void setCursor(ZLTextParagraphCursor paragraphCursor) {
        myParagraphCursor = paragraphCursor;
        myElementIndex = 0;
        myCharIndex = 0;
    }

    public void reset() {
        myParagraphCursor = null;
        myElementIndex = 0;
        myCharIndex = 0;
    }

    public boolean isNull() {
        return myParagraphCursor == null;
    }

    public ZLTextParagraphCursor getParagraphCursor() {
        return myParagraphCursor;
    }

    public ZLTextElement getElement() {
        return myParagraphCursor != null ? myParagraphCursor.getElement(myElementIndex) : null;
    }

    @Override
    public int getParagraphIndex() {
        return myParagraphCursor != null ? myParagraphCursor.Index : 0;
    }

    @Override
    public int getElementIndex() {
        return myElementIndex;
    }

    @Override
    public int getCharIndex() {
        return myCharIndex;
    }

    public boolean isStartOfParagraph() {
        return myElementIndex == 0 && myCharIndex == 0;
    }

    public boolean isEndOfParagraph() {
        return myParagraphCursor != null && myElementIndex >= myParagraphCursor.getParagraphLength();
    }

    public boolean isStartOfText() {
        return isStartOfParagraph() && myParagraphCursor != null && myParagraphCursor.isFirst();
    }

    public boolean isEndOfText() {
        // A null paragraph cursor counts as the end, so a loop that walks the text stops on an
        // empty position.
        return myParagraphCursor == null || (isEndOfParagraph() && myParagraphCursor.isLast());
    }

    /**
     * The index is not clamped here. Because isEndOfParagraph tests with >=, any index past the
     * last element still reads as the end.
     */
    public void nextWord() {
        myElementIndex++;
        myCharIndex = 0;
    }

    public void previousWord() {
        // This stops at element 0 and never crosses into the previous paragraph.
        if (myElementIndex > 0) {
            myElementIndex--;
        }
        myCharIndex = 0;
    }

    public boolean nextParagraph() {
        if (myParagraphCursor != null && !myParagraphCursor.isLast()) {
            myParagraphCursor = myParagraphCursor.next();
            moveToParagraphStart();
            return true;
        }
        return false;
    }

    public boolean previousParagraph() {
        if (myParagraphCursor != null && !myParagraphCursor.isFirst()) {
            myParagraphCursor = myParagraphCursor.previous();
            moveToParagraphStart();
            return true;
        }
        return false;
    }

    public void moveToParagraphStart() {
        myElementIndex = 0;
        myCharIndex = 0;
    }

    public void moveToParagraphEnd() {
        if (myParagraphCursor != null) {
            myElementIndex = myParagraphCursor.getParagraphLength();
            myCharIndex = 0;
        }
    }

    public void moveToParagraph(int paragraphIndex) {
        // With no paragraph cursor there is no model to build one from, so only the indices are
        // reset. The same paragraph keeps its current cursor.
        if (myParagraphCursor != null && paragraphIndex != myParagraphCursor.Index) {
            myParagraphCursor = new ZLTextParagraphCursor(myParagraphCursor.Model, paragraphIndex);
        }
        moveToParagraphStart();
    }

    public void moveTo(int elementIndex, int charIndex) {
        if (myParagraphCursor == null) {
            return;
        }
        int length = myParagraphCursor.getParagraphLength();
        // For a paragraph of 5 elements, a request for element 7 becomes element 5, the end
        // position, with char 0.
        if (elementIndex >= length) {
            myElementIndex = length;
            myCharIndex = 0;
        } else {
            myElementIndex = Math.max(elementIndex, 0);
            ZLTextElement element = getElement();
            // For a word of Length 4, charIndex 9 clamps to 3. Other elements, and words of Length
            // 0, keep char 0.
            int maxChar = element instanceof ZLTextWord ? ((ZLTextWord) element).Length - 1 : 0;
            myCharIndex = Math.max(0, Math.min(charIndex, maxChar));
        }
    }

    public void moveTo(ZLTextPosition position) {
        // The paragraph is set first because moveTo clamps against that paragraph's length.
        moveToParagraph(position.getParagraphIndex());
        moveTo(position.getElementIndex(), position.getCharIndex());
    }
}
