/*
 * Draws the texture of a GLLayer, such as one filled by SaveLayerFunctor, into the source bounds
 * through the shared GL canvas. draw records the Android Canvas size first. onDraw uses that size
 * to turn the source bounds into normalized texture bounds when no explicit texture bounds are
 * set. Nothing is drawn while the layer or its texture is missing.
 */
package com.meizu.common.renderer.functor;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.meizu.common.renderer.effect.GLCanvasImpl;
import com.meizu.common.renderer.effect.GLRenderManager;
import com.meizu.common.renderer.effect.RenderInfo;
import com.meizu.common.renderer.effect.element.TextureElement;
import com.meizu.common.renderer.effect.texture.Texture;

public class DrawLayerFunctor extends DrawGLFunctor {

    private TextureElement element = new TextureElement();
    private RenderInfo renderInfo = new RenderInfo();
    private GLLayer layer;
    /**
     * Empty by default, which selects the bounds derived from the source rectangle.
     */
    private RectF texBounds = new RectF();
    private int canvasWidth;
    private int canvasHeight;

    public DrawLayerFunctor(GLLayer layer) {
        this.layer = layer;
    }

    public void setTexBounds(float left, float top, float right, float bottom) {
        this.texBounds.set(left, top, right, bottom);
    }

    public void setTexBounds(RectF texRect) {
        this.texBounds.set(texRect);
    }

    @Override
    public void draw(Canvas canvas, int left, int top, int width, int height) {
        // Read by onDraw to normalize the source bounds; stored before handing off to the base
        // draw.
        this.canvasWidth = canvas.getWidth();
        this.canvasHeight = canvas.getHeight();
        super.draw(canvas, left, top, width, height);
    }

    @Override
    public void onDraw(GLInfo info) {
        if(layer == null || layer.getLayer() == null) {
            return;
        }
        super.onDraw(info);
        final GLCanvasImpl canvas = GLRenderManager.getInstance().getCanvas();
        canvas.onRenderPreDraw(info);
        onPreDraw(canvas);
        final int viewportWidth = info.viewportWidth;
        final int viewportHeight = info.viewportHeight;
        final Texture texture = layer.getLayer();

        // Example: on a 1080 by 1920 canvas, a source of (0,960,540,1920) gives texture bounds
        // left 0, top 0.5, width 0.5, height 0.5. RectF.isEmpty is also true when width or height
        // is zero or negative.
        if(texBounds.isEmpty()) {
            texture.setBounds(mSourceBounds.left / (float)canvasWidth, mSourceBounds.top / (float)canvasHeight,
                    mSourceBounds.width() / (float)canvasWidth, mSourceBounds.height() / (float)canvasHeight);
        } else {
            texture.setBounds(texBounds.left, texBounds.top, texBounds.width(), texBounds.height());
        }
        element.init(texture, mSourceBounds.left, mSourceBounds.top, mSourceBounds.width(), mSourceBounds.height());
        renderInfo.flipProjV = true;
        renderInfo.blend = isBlend(null);
        renderInfo.alpha = mAlpha;
        renderInfo.viewportWidth = viewportWidth;
        renderInfo.viewportHeight = viewportHeight;
        renderInfo.element = element;
        renderInfo.effectKey = mEffectKey;
        renderInfo.renderScale = mRenderScale;
        canvas.draw(renderInfo);
        onPostDraw(canvas);
        canvas.onRenderPostDraw();
        // Clears the per-draw settings for the next frame.
        renderInfo.reset();
    }

    protected void onPreDraw(GLCanvasImpl canvas) {
        // Do nothing
    }

    protected void onPostDraw(GLCanvasImpl canvas) {
        // Do nothing
    }

}
