// Stand-in for the MuPDF engine's document viewer: the page viewer with the reader's touch callbacks.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.MotionEvent;

public class MuPDFReaderView extends ReaderView {
    public MuPDFReaderView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown();
                return true;
            case MotionEvent.ACTION_MOVE:
                onDocMotion();
                return true;
            // Every lift, even one ending a drag, counts as a tap here; MuPDF's viewer reports
            // only single taps.
            case MotionEvent.ACTION_UP:
                onTouchUp();
                onTapMainDocArea();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    protected void onTapMainDocArea() {
    }

    protected void onDocMotion() {
    }

    protected void onTouchDown() {
    }

    protected void onTouchUp() {
    }

    protected void onHit(Hit item) {
    }
}
