package com.lanrera.zxbook.reader.render;

import android.view.Choreographer;

import com.lanrera.zxbook.reader.animation.PageTurnView;

/**
 * Redraws the page view on the next frame after a start (the reader resumed, a selection cleared);
 * the page animations keep their own frames going.
 */
public class PageRenderer implements Choreographer.FrameCallback {
    private PageTurnView view;
    private boolean rendering;

    public PageRenderer(PageTurnView view) {
        this.view = view;
    }

    public void startRendering() {
        if (!rendering && view != null) {
            rendering = true;
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    public void stopRendering() {
        rendering = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    public void release() {
        stopRendering();
        view = null;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (rendering && view != null) {
            rendering = false;
            view.invalidate();
        }
    }
}
