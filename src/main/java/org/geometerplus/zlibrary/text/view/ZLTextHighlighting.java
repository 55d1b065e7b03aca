package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.util.ZLColor;

/**
 * Text-engine core: a stretch of a page's text drawn with a background (note, selection, TTS sentence).
 */
public abstract class ZLTextHighlighting {
    public abstract ZLTextPosition getStartPosition();

    public abstract ZLTextPosition getEndPosition();

    public abstract ZLColor getBackgroundColor();

    public boolean intersects(ZLTextPage page) {
        return !page.StartCursor.isNull() && !page.EndCursor.isNull()
                && getStartPosition().compareTo(page.EndCursor) < 0 && getEndPosition().compareTo(page.StartCursor) >= 0;
    }
}
