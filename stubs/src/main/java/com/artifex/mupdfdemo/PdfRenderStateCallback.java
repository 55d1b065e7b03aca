// Stand-in for the MuPDF engine (native, not available): told when a page view finished rendering.
package com.artifex.mupdfdemo;

import android.view.View;

public interface PdfRenderStateCallback {
    void onRenderStateChange(View displayedView, int state);
}
