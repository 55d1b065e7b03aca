// Stand-in for the MuPDF engine (native, not available): a page view of a document.
package com.artifex.mupdfdemo;

import android.graphics.Point;

public interface MuPDFView {
    void releaseBitmaps();

    void resetSize(Point size);

    void deselectAnnotation();
}
