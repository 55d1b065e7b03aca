// Stand-in for the text-engine core (not served): the on-screen widget a view paints into.
package org.geometerplus.zlibrary.core.view;

public interface ZLViewWidget {
    void reset();

    void repaint();

    void clearBitmap();

    void repaintAfterScrolling();

}
