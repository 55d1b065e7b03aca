/*
 * Main-thread receiver for the EGL thread's events: surface created, frame available and surface
 * destroyed are forwarded to the view's listener, and destruction also quits the EGL thread.
 */
package com.meizu.media.effect.views;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class CameraPreviewTextureView$CameraPreviewTextureViewHandler
    extends Handler
{
    static final int MSG_SURFACE_CREATED = 5;
    static final int MSG_FRAME_AVAILABLE = 6;
    static final int MSG_SURFACE_DESTROYED = 7;
    final CameraPreviewTextureView view;
    private WeakReference<CameraPreviewTextureView> viewRef;

    public CameraPreviewTextureView$CameraPreviewTextureViewHandler(CameraPreviewTextureView view, CameraPreviewTextureView object)
    {
        super();
        this.view = view;
        viewRef = new WeakReference<CameraPreviewTextureView>(object);
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Events are dropped if the view has been collected, or (except surface destruction) if no listener is set.
        CameraPreviewTextureView view = viewRef.get();
        if(view != null && (view.surfaceTextureListener != null || msg.what == MSG_SURFACE_DESTROYED))
            switch(msg.what)
            {
            default:
                break;

            case 5:
                // Reports the camera SurfaceTexture, not the TextureView's, with the
                // portrait-ordered size.
                view.surfaceTextureListener.onSurfaceTextureAvailable(view.surfaceTexture, view.surfaceWidth, view.surfaceHeight);
                break;

            case 6:
                view.surfaceTextureListener.onSurfaceTextureUpdated(view.surfaceTexture);
                break;

            case 7:
                // Quitting here, after release ran on that thread, ends its looper; the next
                // onSurfaceTextureAvailable starts a new thread.
                view.eglThread.quit();
                view.eglThread = null;
                // Checked here because destruction is let through even when no listener is set.
                if(view.surfaceTextureListener != null)
                    view.surfaceTextureListener.onSurfaceTextureDestroyed(view.surfaceTexture);
                break;
            }
    }
}
