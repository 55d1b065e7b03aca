/*
 * Walks a model's elements between two positions, paragraph by paragraph, and hands words, spaces
 * and paragraph breaks to a subclass's callbacks. Elements are included at both ends. The from
 * position's char index trims the first word, but the last word is passed whole, since the to
 * position's char index is not used. A null or empty model, or a from after to, calls nothing.
 */
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * Text-engine core: walks the elements of a model from one position to another, both ends included.
 */
public abstract class ZLTextTraverser {
    private final ZLTextModel myModel;

    protected ZLTextTraverser(ZLTextModel model) {
        myModel = model;
    }

    protected abstract void processWord(ZLTextWord word, int fromChar, int toChar);

    protected abstract void processSpace();

    protected abstract void processEndOfParagraph();

    public void traverse(ZLTextPosition from, ZLTextPosition to) {
        if (myModel == null || myModel.getParagraphsNumber() == 0 || from.compareTo(to) > 0) {
            return;
        }
        // Clamped, so a to past the model's end stops at its last paragraph.
        int lastParagraph = Math.min(to.getParagraphIndex(), myModel.getParagraphsNumber() - 1);
        for (int p = from.getParagraphIndex(); p <= lastParagraph; ++p) {
            ZLTextParagraphCursor cursor = new ZLTextParagraphCursor(myModel, p);
            int start = p == from.getParagraphIndex() ? from.getElementIndex() : 0;
            // The end element is clamped to the paragraph's last element; an empty paragraph gives
            // -1, so its loop doesn't run.
            int end = p == to.getParagraphIndex() ? Math.min(to.getElementIndex(), cursor.getParagraphLength() - 1)
                    : cursor.getParagraphLength() - 1;
            for (int i = start; i <= end; ++i) {
                ZLTextElement element = cursor.getElement(i);
                if (element instanceof ZLTextWord) {
                    ZLTextWord word = (ZLTextWord) element;
                    int fromChar = p == from.getParagraphIndex() && i == from.getElementIndex() ? from.getCharIndex() : 0;
                    // Clamped, so a from char past the word's end gives an empty piece.
                    processWord(word, Math.min(fromChar, word.Length), word.Length);
                } else if (element == ZLTextElement.HSpace) {
                    processSpace();
                }
            }
            // Breaks go only between paragraphs: a walk from paragraph 2 to 4 sends two.
            if (p < lastParagraph) {
                processEndOfParagraph();
            }
        }
    }

    /** Collects the text it walks over. */
    public static class TextCollector extends ZLTextTraverser {
        /**
         * For example, "Hello", HSpace and "world" across two paragraphs collect as "Hello world"
         * with a '\n' at the paragraph break.
         */
        private final StringBuilder myBuffer = new StringBuilder();

        public TextCollector(ZLTextModel model) {
            super(model);
        }

        @Override
        protected void processWord(ZLTextWord word, int fromChar, int toChar) {
            myBuffer.append(word.Data, word.Offset + fromChar, toChar - fromChar);
        }

        @Override
        protected void processSpace() {
            myBuffer.append(' ');
        }

        @Override
        protected void processEndOfParagraph() {
            myBuffer.append('\n');
        }

        public String getText() {
            return myBuffer.toString();
        }
    }
}
