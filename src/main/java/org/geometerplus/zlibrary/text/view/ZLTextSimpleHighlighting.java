/*
 * Stores its two end positions as ZLTextFixedPosition values built from those passed in, and
 * returns them unchanged for the base class's painting and intersection checks.
 */
package org.geometerplus.zlibrary.text.view;

/**
 * Text-engine core: a highlighting between two fixed positions of a view's model.
 */
public abstract class ZLTextSimpleHighlighting extends ZLTextHighlighting {
    protected final ZLTextView View;
    private final ZLTextPosition myStartPosition;
    private final ZLTextPosition myEndPosition;

    protected ZLTextSimpleHighlighting(ZLTextView view, ZLTextPosition start, ZLTextPosition end) {
        View = view;
        myStartPosition = new ZLTextFixedPosition(start);
        myEndPosition = new ZLTextFixedPosition(end);
    }

    @Override
    public final ZLTextPosition getStartPosition() {
        return myStartPosition;
    }

    @Override
    public final ZLTextPosition getEndPosition() {
        return myEndPosition;
    }
}
