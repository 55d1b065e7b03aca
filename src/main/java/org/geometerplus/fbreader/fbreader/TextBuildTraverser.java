package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextTraverser;

/**
 * Text-engine core: the text between two positions of a book's model (read aloud by TTS).
 */
public class TextBuildTraverser extends ZLTextTraverser.TextCollector {
    public TextBuildTraverser(ZLTextModel model) {
        super(model);
    }
}
