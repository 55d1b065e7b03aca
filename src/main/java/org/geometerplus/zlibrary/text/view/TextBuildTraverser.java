package org.geometerplus.zlibrary.text.view;

import com.lanrera.zxbook.reader.model.ReadPosition;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * Text-engine core (zxbook reader): the text between two read positions of a chapter's model.
 */
public class TextBuildTraverser extends ZLTextTraverser.TextCollector {
    public TextBuildTraverser(ZLTextModel model) {
        super(model);
    }

    public void traverse(ReadPosition from, ReadPosition to) {
        traverse(new ZLTextFixedPosition(from.getParagraphIndex(), from.getElementIndex(), from.getCharIndex()),
                new ZLTextFixedPosition(to.getParagraphIndex(), to.getElementIndex(), to.getCharIndex()));
    }
}
