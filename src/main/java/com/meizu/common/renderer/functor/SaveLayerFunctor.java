/*
 * Captures the on-screen pixels under the source bounds and renders them at half size into a
 * framebuffer from the canvas cache. getLayer then exposes that framebuffer's texture to a GLLayer
 * consumer such as DrawLayerFunctor, and saveLayer only forwards to the inherited draw path. In
 * onDraw, onPreDraw first computes the half size and updateTexture copies the window region into a
 * temporary RawTexture. That texture is then drawn into the framebuffer, with the canvas state
 * saved and restored around the draw, and goes back to the cache after each draw.
 */
package com.meizu.common.renderer.functor;

import android.graphics.Canvas;
import android.opengl.GLES20;

import com.meizu.common.renderer.Utils;
import com.meizu.common.renderer.effect.FrameBuffer;
import com.meizu.common.renderer.effect.GLCanvasImpl;
import com.meizu.common.renderer.effect.GLRenderManager;
import com.meizu.common.renderer.effect.cache.RawTextureCache;
import com.meizu.common.renderer.effect.texture.BasicTexture;
import com.meizu.common.renderer.effect.texture.RawTexture;

public class SaveLayerFunctor extends DrawCopyFunctor implements GLLayer {

    protected FrameBuffer mFrameBuffer;
    protected int mTextureWidth;
    protected int mTextureHeight;
    protected RawTexture mTexture;

    public SaveLayerFunctor() {

    }

    @Override
    public void saveLayer(Canvas canvas, int left, int top, int width, int height) {
        super.draw(canvas, left, top, width, height);
    }

    @Override
    public void saveLayer(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public BasicTexture getLayer() {
        // Null until the first draw has acquired a framebuffer.
        return mFrameBuffer != null ? mFrameBuffer.getTexture() : null;
    }

    @Override
    protected void onDraw(GLInfo info) {
        synchronized (this) {
            GLCanvasImpl canvas = GLRenderManager.getInstance().getCanvas();
            int width = mSourceBounds.width();
            int height = mSourceBounds.height();
            canvas.onRenderPreDraw(info);
            onPreDraw(canvas);
            updateTexture(canvas, info, width, height);
            // A framebuffer is kept while it matches the half size; otherwise the old one is
            // returned to the cache and one of the new size is taken.
            if (mFrameBuffer == null
                    || mFrameBuffer.getWidth() != mTextureWidth
                    || mFrameBuffer.getHeight() != mTextureHeight) {
                canvas.getFrameBufferCache().put(mFrameBuffer);
                mFrameBuffer = canvas.getFrameBufferCache().get(mTextureWidth, mTextureHeight, false);
            }
            mTextureElement.init(mTexture, 0, 0, mTextureWidth, mTextureHeight);
            mRenderInfo.flipProjV = true;
            mRenderInfo.viewportWidth = mTextureWidth;
            mRenderInfo.viewportHeight = mTextureHeight;
            mRenderInfo.element = mTextureElement;
            mRenderInfo.effectKey = mEffectKey;
            // Pushing the state lets the identity model matrix and the layer framebuffer apply
            // only to this draw; pop restores the earlier target for later drawing.
            canvas.getState().push();
            canvas.getState().indentityModelM();
            canvas.getState().setFrameBufferId(mFrameBuffer.getId());
            canvas.draw(mRenderInfo);
            canvas.getState().pop();
            onPostDraw(canvas);
            canvas.onRenderPostDraw();
            mRenderInfo.reset();
            // Direct recycle the texture.
            RawTextureCache.getInstance().put(mTexture);
            mTexture = null;
        }
    }

    @Override
    protected void updateTexture(GLCanvasImpl canvas, GLInfo info, int width, int height) {
        Utils.view2Window(info.transform, mSourceBounds, mTargetBounds);
        mTexture = RawTextureCache.getInstance().get(width, height, true);
        // Binding framebuffer 0 reads from the window, and the whole source maps to texture origin
        // (0,0); the canvas target framebuffer is rebound afterwards.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        mTexture.onBind(canvas);
        mTexture.bindSelf(GLES20.GL_TEXTURE0);
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0,
                0, 0, mTargetBounds.left, info.viewportHeight - mTargetBounds.bottom,
                mTargetBounds.width(), mTargetBounds.height());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, canvas.getTargetFrameBufferId());
    }

    @Override
    public void onTrimMemory(int level) {
        synchronized (this) {
            super.onTrimMemory(level);
            if(level >= 19) {
                // Dropping the reference makes the next onDraw fetch a fresh framebuffer.
                if(mFrameBuffer != null) mFrameBuffer = null;
            }
        }
    }


    @Override
    protected void onPreDraw(GLCanvasImpl canvas) {
        // Integer halving: a 1081 by 600 source gives a 540 by 300 layer.
        mTextureWidth = mSourceBounds.width() / 2;
        mTextureHeight = mSourceBounds.height() / 2;
    }

    @Override
    protected void onPostDraw(GLCanvasImpl canvas) {
        // Do nothing
    }

}
