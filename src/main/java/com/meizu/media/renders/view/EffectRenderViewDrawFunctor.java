/*
 * Holds the GL-side state for EffectRenderView: an external OES texture, an optional effect
 * renderer, and the effect, draw, camera and blur settings the view forwards. updateTransforMatrix
 * latches the newest frame and refreshes the 16-float transform. release frees the GL texture and
 * the renderer. trimMemory tears everything down under heavy memory pressure, after first telling
 * the listener.
 */
package com.meizu.media.renders.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;

import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.effect.RenderInfo;
import com.meizu.common.renderer.effect.element.TextureElement;
import com.meizu.common.renderer.functor.DrawGLFunctor;
import com.meizu.common.renderer.functor.DrawGLFunctor$GLInfo;
import com.meizu.media.renderer.gles.ExternalOESTexture;
import com.meizu.media.renders.filter.EffectRender;
import com.meizu.media.renders.filter.EffectRenderFactroy$EffectType;

public class EffectRenderViewDrawFunctor extends DrawGLFunctor {
    private SurfaceTexture surfaceTexture;
    private EffectRenderViewDrawFunctor$Listener listener;
    private ExternalOESTexture externalTexture;
    private EffectRender effectRender;
    private Context context;
    private int drawType;
    private int cameraType;
    private TextureElement textureElement;
    private RenderInfo renderInfo;
    private EffectRenderFactroy$EffectType currentEffectType;
    private EffectRenderFactroy$EffectType effectType;
    private float[] transformMatrix;
    private static final float[] TEXTURE_COORDS_FLIPPED = new float[]{1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F};
    private static final float[] TEXTURE_COORDS = new float[]{0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F};
    private boolean blurEnable;

    public EffectRenderViewDrawFunctor(Context context) {
        this.drawType = 0;
        this.cameraType = 0;
        this.textureElement = new TextureElement();
        this.renderInfo = new RenderInfo();
        this.currentEffectType = EffectRenderFactroy$EffectType.EFFECT_TYPE_NONE;
        this.effectType = EffectRenderFactroy$EffectType.EFFECT_TYPE_NONE;
        this.transformMatrix = new float[16];
        this.blurEnable = false;
        this.context = context;
        this.externalTexture = new ExternalOESTexture();
        // The matrix starts as identity so it is valid before the first frame is latched.
        Matrix.setIdentityM(this.transformMatrix, 0);
    }

    public void setSize(int width, int height) {
        this.externalTexture.setSize(width, height);
    }

    public void setListener(EffectRenderViewDrawFunctor$Listener listener) {
        this.listener = listener;
    }

    public void setEffectType(EffectRenderFactroy$EffectType type) {
        this.effectType = type;
    }

    public void setDrawType(int type) {
        this.drawType = type;
    }

    public void setCameraType(int type) {
        this.cameraType = type;
    }

    public void setBlurEnable(boolean enable) {
        this.blurEnable = enable;
    }

    public void updateTransforMatrix() {
        // This needs a non-null texture and, as updateTexImage requires, a GL context current on
        // the calling thread. The matrix array is overwritten in place.
        this.surfaceTexture.updateTexImage();
        this.surfaceTexture.getTransformMatrix(this.transformMatrix);
    }

    @Override
    public void onDraw(DrawGLFunctor$GLInfo glInfo) {
    }

    public void release() {
        // Clearing the reference makes a later trim skip its check, so the listener is not told
        // twice. The SurfaceTexture itself is released by the view's handler, not here.
        this.surfaceTexture = null;
        this.externalTexture.freeGLResource();
        // The renderer is nulled after release so a second call, such as from the view's message 1
        // after a trim, skips it.
        if (this.effectRender != null) {
            this.effectRender.release();
            this.effectRender = null;
        }

    }

    @Override
    public void trimMemory(GLCanvas canvas, int level) {
        super.trimMemory(canvas, level);
        // Only level 80 or above with a live texture triggers teardown. The listener is told
        // first, while the reference is still set; its message 1 later releases the SurfaceTexture
        // and calls release again.
        if (level >= 80 && this.surfaceTexture != null) {
            if (this.listener != null) {
                this.listener.onSurfaceTextureDestroyed(this.surfaceTexture);
            }

            this.release();
        }

    }
}
