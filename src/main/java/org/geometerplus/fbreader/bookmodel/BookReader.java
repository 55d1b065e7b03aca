/*
 * Fills the text model of a BookModel paragraph by paragraph. setMainTextModel must be called
 * first: until it is, no paragraph or title is created. A parser then pushes and pops paragraph
 * kinds, calls beginParagraph, adds character data and ends the paragraph; data that arrives with
 * no paragraph open is dropped. addTitle writes a whole paragraph and adds a table-of-contents
 * entry under the model's root that points at it.
 */
package org.geometerplus.fbreader.bookmodel;

import java.util.ArrayDeque;

import org.geometerplus.zlibrary.text.model.ZLTextParagraph;
import org.geometerplus.zlibrary.text.model.ZLTextWritablePlainModel;

/**
 * Text-engine core: writes paragraphs into a book model's text model. The kind on top of the kind
 * stack is the kind of each new paragraph; a title also goes into the table of contents.
 */
public class BookReader {
    public final BookModel Model;
    private ZLTextWritablePlainModel myCurrentTextModel;
    private final ArrayDeque<Byte> myKindStack = new ArrayDeque<Byte>();
    /**
     * True only between beginParagraph and endParagraph; addData writes nothing while it is false.
     */
    private boolean myTextParagraphExists;

    public BookReader(BookModel model) {
        Model = model;
    }

    public final void setMainTextModel() {
        // Only a writable plain model can take new paragraphs; with any other model there is no
        // target, and paragraph and title calls do nothing.
        if (Model.getTextModel() instanceof ZLTextWritablePlainModel) {
            myCurrentTextModel = (ZLTextWritablePlainModel) Model.getTextModel();
        }
    }

    public final void pushKind(byte kind) {
        myKindStack.push(kind);
    }

    public final boolean popKind() {
        if (!myKindStack.isEmpty()) {
            myKindStack.pop();
            return true;
        }
        return false;
    }

    private byte currentKind() {
        // With no kind pushed, new paragraphs are ordinary text paragraphs.
        return myKindStack.isEmpty() ? ZLTextParagraph.Kind.TEXT_PARAGRAPH : myKindStack.peek();
    }

    public final void beginParagraph() {
        // Closing any open paragraph first means callers need not pair each beginParagraph with an
        // endParagraph.
        endParagraph();
        if (myCurrentTextModel != null) {
            myCurrentTextModel.createParagraph(currentKind());
            myTextParagraphExists = true;
        }
    }

    public final void endParagraph() {
        myTextParagraphExists = false;
    }

    public final void addData(char[] data) {
        addData(data, 0, data.length);
    }

    public final void addData(char[] data, int offset, int length) {
        // Zero-length data is skipped, and text after endParagraph is dropped instead of going
        // into the previous paragraph.
        if (myTextParagraphExists && length > 0) {
            myCurrentTextModel.addText(data, offset, length);
        }
    }

    /** A title paragraph of the current kind, listed in the table of contents. */
    public final void addTitle(String title) {
        if (myCurrentTextModel == null || title == null) {
            return;
        }
        beginParagraph();
        TOCTree entry = new TOCTree(Model.TOCTree);
        entry.setText(title);
        // beginParagraph has just created the title's paragraph, so it is the last one: with 10
        // paragraphs before it, the entry points at index 10.
        entry.setReference(myCurrentTextModel, myCurrentTextModel.getParagraphsNumber() - 1);
        char[] chars = title.toCharArray();
        myCurrentTextModel.addText(chars, 0, chars.length);
        endParagraph();
    }

    public final void insertEndOfSectionParagraph() {
        // An empty model gets no end-of-section marker, so a book's text never starts with one.
        if (myCurrentTextModel != null && myCurrentTextModel.getParagraphsNumber() > 0) {
            endParagraph();
            myCurrentTextModel.createParagraph(ZLTextParagraph.Kind.END_OF_SECTION_PARAGRAPH);
        }
    }
}
