/*
 * Callbacks the draw functor uses to tell its owner its SurfaceTexture was created or is being
 * destroyed; the view implements both.
 */
package com.meizu.media.renders.view;

import android.graphics.SurfaceTexture;

public interface EffectRenderViewDrawFunctor$Listener {
    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

    public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);
}
