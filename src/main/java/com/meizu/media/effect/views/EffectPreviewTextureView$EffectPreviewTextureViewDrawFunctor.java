/*
 * Draws, during the GL render pass, the quarter-size frame last published by the camera view's EGL
 * thread, through this view's selected render, so the effect preview follows camera frames without
 * its own camera input.
 */
package com.meizu.media.effect.views;

import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.functor.DrawGLFunctor;
import com.meizu.common.renderer.functor.DrawGLFunctor$GLInfo;
import com.meizu.media.effect.gles.GLTexture;

public class EffectPreviewTextureView$EffectPreviewTextureViewDrawFunctor
    extends DrawGLFunctor
{
    final EffectPreviewTextureView view;

    public EffectPreviewTextureView$EffectPreviewTextureViewDrawFunctor(EffectPreviewTextureView view1)
    {
        super();
        view = view1;
    }

    @Override
    protected void onDraw(DrawGLFunctor$GLInfo info)
    {
        int clipLeft = info.clipLeft;
        int clipTop = info.clipTop;
        int width = mSourceBounds.width();
        int height = mSourceBounds.height();
        // Render swaps and releases happen here on the GL thread, as in the camera view.
        if(view.activeRender != view.selectedRender)
        {
            if(view.activeRender != null)
                view.activeRender.release();
            view.activeRender = view.selectedRender;
        }
        if(view.activeRender != null)
        {
            EffectRenderContext effectRenderContext = EffectRenderContext.getInstance();
            // Preview width over height; the drawn height is the view width times this, e.g. a
            // 1920x1080 preview and width 540 give 960.
            float f = (float)effectRenderContext.getPreviewSizeWidth() / (float)effectRenderContext.getPreviewSizeHeight();
            GLTexture gltexture = effectRenderContext.getBitmapTexture();
            if(gltexture != null)
            {
                view.activeRender.reset();
                view.activeRender.setPosVertices(EffectPreviewTextureView.POS_VERTICES);
                view.activeRender.setTexVertices(EffectPreviewTextureView.TEX_VERTICES);
                // GL's y axis points up, so the bottom edge is viewport height minus clip top
                // minus height.
                view.activeRender.render(gltexture, clipLeft, info.viewportHeight - clipTop - height, width, (int)((float)width * f));
            }
        }
    }

    @Override
    public void trimMemory(GLCanvas canvas, int level)
    {
        super.trimMemory(canvas, level);
        if(view.activeRender != null)
            view.activeRender.release();
    }
}
