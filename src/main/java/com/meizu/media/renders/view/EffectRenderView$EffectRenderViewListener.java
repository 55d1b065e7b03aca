/*
 * Callback the view fires right after it stores a newly created texture and queues its setup
 * message.
 */
package com.meizu.media.renders.view;

public interface EffectRenderView$EffectRenderViewListener {
    void onSurfaceTextureReady();
}
