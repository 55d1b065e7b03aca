/*
 * Turns each frame-available callback of the view's SurfaceTexture into message 2 on the view's
 * handler, which redraws the view on the handler's thread.
 */
package com.meizu.media.renders.view;

import android.graphics.SurfaceTexture;

class EffectRenderView$1 implements SurfaceTexture.OnFrameAvailableListener {
    final EffectRenderView view;

    EffectRenderView$1(EffectRenderView view) {
        this.view = view;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Dropping a pending message first folds a burst of frames into at most one queued redraw.
        view.handler.removeMessages(2);
        view.handler.sendEmptyMessage(2);

    }

}
