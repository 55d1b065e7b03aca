/*
 * Copies the on-screen pixels under the source bounds into a RawTexture with glCopyTexSubImage2D,
 * then draws that texture back through the shared GL canvas. This lets subclasses and effect
 * renders process what is already there. onDraw runs these steps in order: the canvas pre-draw,
 * the onPreDraw hook, the copy in updateTexture, the draw, and the onPostDraw hook. In shared mode
 * the texture comes from RawTextureCache for each draw and goes back right after. Otherwise it is
 * kept between draws and released by onGone or onTrimMemory, and the object lock guards it across
 * these paths.
 */
package com.meizu.common.renderer.functor;

import android.graphics.Rect;
import android.opengl.GLES20;

import com.meizu.common.renderer.Utils;
import com.meizu.common.renderer.effect.GLCanvasImpl;
import com.meizu.common.renderer.effect.GLRenderManager;
import com.meizu.common.renderer.effect.RenderInfo;
import com.meizu.common.renderer.effect.cache.RawTextureCache;
import com.meizu.common.renderer.effect.element.TextureElement;
import com.meizu.common.renderer.effect.texture.RawTexture;

public class DrawCopyFunctor extends DrawGLFunctor {

    protected TextureElement mTextureElement = new TextureElement();
    protected RenderInfo mRenderInfo = new RenderInfo();
    protected RawTexture mTexture;
    /**
     * When true, no texture is held between draws; when false, the texture is kept and reused
     * while its size matches the source bounds.
     */
    protected boolean mShareTexture = true;
    protected Rect mTargetBounds = new Rect();
    protected Rect mClipBounds = new Rect();

    @Override
    protected void onDraw(GLInfo info) {
        synchronized (this) {
            GLCanvasImpl canvas = GLRenderManager.getInstance().getCanvas();
            canvas.onRenderPreDraw(info);
            onPreDraw(canvas);
            int w = mSourceBounds.width();
            int h = mSourceBounds.height();
            updateTexture(canvas, info, w, h);
            mTextureElement.init(mTexture, mSourceBounds.left, mSourceBounds.top, w, h);
            mRenderInfo.flipTextureV = true;
            mRenderInfo.flipProjV = true;
            mRenderInfo.blend = isBlend(mTexture);
            mRenderInfo.alpha = mAlpha;
            mRenderInfo.viewportWidth = info.viewportWidth;
            mRenderInfo.viewportHeight = info.viewportHeight;
            mRenderInfo.element = mTextureElement;
            mRenderInfo.renderScale = mRenderScale;
            mRenderInfo.effectKey = mEffectKey;
            canvas.draw(mRenderInfo);
            onPostDraw(canvas);
            canvas.onRenderPostDraw();
            if(mShareTexture) {
                // A shared texture goes back to the cache after each draw.
                RawTextureCache.getInstance().put(mTexture);
                mTexture = null;
            }
            // Clears the per-draw settings so the next draw starts from defaults.
            mRenderInfo.reset();
        }
    }

    protected void updateTexture(GLCanvasImpl canvas, GLInfo info, int width, int height) {
        if(mShareTexture) {
            mTexture = RawTextureCache.getInstance().get(width, height, true);
        } else {
            // texture has changed, do update
            if (mTexture == null
                    || mTexture.getWidth() != width
                    || mTexture.getHeight() != height) {
                RawTextureCache.getInstance().put(mTexture);
                mTexture = RawTextureCache.getInstance().get(width, height, true);
            }
        }
        mTexture.onBind(canvas);
        mTexture.bindSelf(GLES20.GL_TEXTURE0);
        // The window clip is mapped into view space, cut to the source bounds and mapped back, so
        // only the visible part of the source is read.
        Utils.window2View(info.transform, info.clipLeft, info.clipTop, info.clipRight, info.clipBottom, mClipBounds);
        // Crop to source bound
        mClipBounds.intersect(mSourceBounds);
        Utils.view2Window(info.transform, mClipBounds, mTargetBounds);
        // Texture offsets are measured from the source's left and bottom edges because GL rows run
        // bottom-up, and the read y flips window coordinates. With a viewport 1920 high and a
        // target bottom of 600, reading starts at y 1320. A source of (100,200,500,600) clipped to
        // (150,200,500,550) lands at texture offset (50,50).
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D,
                0, Math.abs(mClipBounds.left - mSourceBounds.left), Math.abs(mClipBounds.bottom - mSourceBounds.bottom),
                mTargetBounds.left, info.viewportHeight - mTargetBounds.bottom,
                mTargetBounds.width(), mTargetBounds.height());
    }

    protected void onPreDraw(GLCanvasImpl canvas) {
        // Do nothing
    }

    protected void onPostDraw(GLCanvasImpl canvas) {
        // Do nothing
    }

    public void onGone() {
        synchronized (this) {
            releaseTexture();
        }
    }

    public void sharedTexture(boolean share) {
        mShareTexture = share;
    }

    public boolean isSharedTexture() {
        return mShareTexture;
    }

    @Override
    public void onTrimMemory(int level) {
        synchronized (this) {
            super.onTrimMemory(level);
            // Level 19 and above also drops a kept texture.
            if(level >= 19) {
                releaseTexture();
            }
        }
    }

    private void releaseTexture() {
        if(mTexture != null) {
            RawTextureCache.getInstance().put(mTexture);
            mTexture = null;
        }
    }

}
