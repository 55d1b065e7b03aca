/*
 * Each node holds a title text and an optional reference to one paragraph of a text model. The
 * root, made with no parent, holds neither; entries are added as its children by passing it to the
 * constructor, and getReference stays null until setReference runs.
 */
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * Text-engine core: the table of contents: titles that point at paragraphs of the text model.
 */
public class TOCTree extends ZLTree<TOCTree> {
    private String myText;
    private Reference myReference;

    public TOCTree() {
        super();
    }

    public TOCTree(TOCTree parent) {
        super(parent);
    }

    public String getText() {
        return myText;
    }

    public void setText(String text) {
        myText = text;
    }

    public Reference getReference() {
        return myReference;
    }

    /**
     * The argument order differs between the two: setReference takes the model first, Reference
     * takes the paragraph index first.
     */
    public void setReference(ZLTextModel model, int reference) {
        myReference = new Reference(reference, model);
    }

    public static class Reference {
        public final int ParagraphIndex;
        public final ZLTextModel Model;

        public Reference(int paragraphIndex, ZLTextModel model) {
            ParagraphIndex = paragraphIndex;
            Model = model;
        }
    }
}
