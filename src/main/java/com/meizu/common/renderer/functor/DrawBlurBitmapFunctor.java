/*
 * Blurs a bitmap or image resource held in a texture holder and draws the result with the canvas's
 * "normal_blur" render. Callers choose the source with setResId, setBitmap or setEGLBitmap, each
 * under the object's lock. updateTexture lets the holder upload the source, and drawTexture then
 * crops it to mSourceBounds, blurs it into a frame buffer and draws that. In static mode the frame
 * buffer is kept for later frames until an update is requested or trimMemory releases it at level
 * 20 or above.
 */
package com.meizu.common.renderer.functor;

import android.graphics.Bitmap;

import com.meizu.common.renderer.effect.EGLBitmap;
import com.meizu.common.renderer.effect.FrameBuffer;
import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.effect.GLCanvasImpl;
import com.meizu.common.renderer.effect.GLRenderManager;
import com.meizu.common.renderer.effect.cache.FrameBufferCache;
import com.meizu.common.renderer.effect.render.NormalBlurRender;
import com.meizu.common.renderer.effect.texture.BasicTextureHolder;
import com.meizu.common.renderer.effect.texture.BitmapTextureHolder;
import com.meizu.common.renderer.effect.texture.EGLBitmapTextureHolder;

public class DrawBlurBitmapFunctor extends AbstractBlurFunctor {
	/**
	 * Blur output kept between frames only in static mode; in any other mode drawTexture hands it
	 * back to FrameBufferCache and leaves it null.
	 */
	protected FrameBuffer mFrameBuffer;
	protected BasicTextureHolder mTextureHolder;

	@Override
	public void setProgress(boolean working) {
		// Defaults are cleared on every call, so only the working state carries scale 0.35, 3
		// passes and radius 30.
		mParameters.removeDefualts();

		if (working) {
			mParameters.setDefaultScale(0.35f);
			mParameters.setDefaultPassCount(3);
			mParameters.setDefaultRadius(30);
		}
	}

	public void setResId(int resId) {
		synchronized (this) {
			// The old holder's GL resources are released before the reference to it is replaced
			// and dropped.
			if (mTextureHolder != null) {
				mTextureHolder.freeGLResource();
			}

			mTextureHolder = new BitmapTextureHolder();
			mTextureHolder.setImageResource(resId);
		}
	}

	public void setBitmap(Bitmap bitmap) {
		synchronized (this) {
			if (mTextureHolder != null) {
				mTextureHolder.freeGLResource();
			}

			// EGLBitmapTextureHolder is used only when GLRenderManager reports EGLBitmap support;
			// otherwise the bitmap goes through BitmapTextureHolder.
			if (GLRenderManager.isSupprotedEGLBitmap()) {
				mTextureHolder = new EGLBitmapTextureHolder();
			} else {
				mTextureHolder = new BitmapTextureHolder();
			}

			mTextureHolder.setBitmap(bitmap);
		}
	}

	public void setEGLBitmap(EGLBitmap bitmap) {
		synchronized (this) {
			if (mTextureHolder != null) {
				mTextureHolder.freeGLResource();
			}

			EGLBitmapTextureHolder holder = new EGLBitmapTextureHolder();
			holder.setEGLBitmap(bitmap);
			mTextureHolder = holder;
		}
	}

	@Override
	public NormalBlurRender getRender(GLCanvas canvas) {
		return (NormalBlurRender) canvas.getRender("normal_blur");
	}

	@Override
	protected void drawTexture(GLCanvasImpl canvas, GLInfo info) {
		// Nothing is drawn until a holder exists and has produced a texture, so setting a source
		// alone draws nothing.
		if (mTextureHolder != null && mTextureHolder.getTexture() != null) {
			mTextureElement.init(mTextureHolder.getTexture(),
					mSourceBounds.left,
					mSourceBounds.top,
					mSourceBounds.width(),
					mSourceBounds.height());

			mRenderInfo.flipProjV = true;
			mRenderInfo.blend = isBlend(mTextureHolder.getTexture());
			mRenderInfo.alpha = mAlpha;
			mRenderInfo.viewportWidth = info.viewportWidth;
			mRenderInfo.viewportHeight = info.viewportHeight;
			mRenderInfo.element = mTextureElement;

			NormalBlurRender render = getRender(canvas);
			render.setParameters(mParameters);

			// Blurs again when not static, when mUpdateTexture is set, or when no blur is cached;
			// the previous buffer is handed back to the cache before it is replaced.
			if(!isStaticMode() || mUpdateTexture || mFrameBuffer == null) {
				FrameBufferCache.getInstance().put(mFrameBuffer);
				mFrameBuffer = render.blur(mTextureElement);
			}

			if (mFrameBuffer != null) {
				// The element now points at the blurred texture, so drawBlur samples the blur
				// output rather than the source.
				mTextureElement.mTexture = mFrameBuffer.getTexture();
			}

			render.drawBlur(mRenderInfo);

			if (!isStaticMode()) {
				FrameBufferCache.getInstance().put(mFrameBuffer);
				mFrameBuffer = null;
			}

			mRenderInfo.reset();
			// Clearing the flag lets a static functor reuse the cached buffer on following frames
			// until something sets it again.
			mUpdateTexture = false;
		}
	}

	@Override
	protected void updateTexture(GLCanvasImpl canvas, GLInfo info) {
		if (mTextureHolder != null && mTextureHolder.isValid()) {
			mTextureHolder.updateTexture(canvas);
		}
	}

	@Override
	public void trimMemory(GLCanvas canvas, int level) {
		synchronized (this) {
			super.trimMemory(canvas, level);

			if(mTextureHolder != null) {
				mTextureHolder.trimMemory(canvas, level);
			}

			// At level 20 or above the cached blur is released, so the next static draw blurs
			// again because mFrameBuffer is null.
			if(level >= 20) {
				if(mFrameBuffer != null) {
					FrameBufferCache.getInstance().put(mFrameBuffer);
					mFrameBuffer = null;
				}
			}
		}
	}
}
