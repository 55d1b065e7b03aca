/*
 * Runs the view's texture lifecycle on the looper of the thread that built the view. Message 0
 * sets up a new texture, 1 tears it down, and 2 redraws for a new frame. The view and its frame
 * listener only post these codes, so each case reads the view's fields at dispatch time, not at
 * the time of posting. Holding the view weakly lets a queued message arrive after the view is gone
 * without keeping it alive.
 */
package com.meizu.media.renders.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class EffectRenderView$MyHandler extends Handler {

    WeakReference<EffectRenderView> viewRef;

    EffectRenderView$MyHandler(EffectRenderView view) {
        this.viewRef = new WeakReference<EffectRenderView>(view);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // A collected view leaves nothing to update, so the message is dropped.
        EffectRenderView view = viewRef.get();
        if (view == null) {
            return;
        }
        switch (msg.what) {
            // surface texture created
            case 0:
                if (view.surfaceTextureListener != null) {
                    view.surfaceTextureListener.onSurfaceTextureAvailable(view.surfaceTexture, view.getWidth(), view.getHeight());
                }
                // Sizing the buffer to the view's current bounds makes frames match the drawn
                // area. The frame listener is attached only here, so no redraw messages arrive
                // before setup.
                if (view.surfaceTexture != null) {
                    view.surfaceTexture.setDefaultBufferSize(view.getWidth(), view.getHeight());
                    view.surfaceTexture.setOnFrameAvailableListener(view.frameAvailableListener);
                }
                break;
            // surface texture destroyed
            case 1:
                if (view.surfaceTextureListener != null) {
                    view.surfaceTextureListener.onSurfaceTextureDestroyed(view.surfaceTexture);
                }
                // Release happens once: nulling the field makes a second message 1 skip the
                // release, for example detach after a destroy callback, though the outside
                // listener is still told again.
                if (view.surfaceTexture != null) {
                    view.surfaceTexture.release();
                    view.drawFunctor.release();
                    view.surfaceTexture = null;

                }
                break;
            // new frame available
            case 2:
                // With an outside listener the view always redraws, even with a null texture.
                // Without one, a late message 2 after case 1 nulled the texture does nothing.
                if (view.surfaceTextureListener != null) {
                    view.surfaceTextureListener.onSurfaceTextureUpdated(view.surfaceTexture);
                    view.invalidate();
                }else {
                    if (view.surfaceTexture != null) {
                        view.invalidate();
                    }
                }
                break;
        }
    }

}
