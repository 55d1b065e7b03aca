/*
 * Blurs the texture held in mInputTexture with the canvas's "normal_blur" render and draws the
 * result over mSourceBounds. The blurred frame buffer is kept across frames only in static mode;
 * otherwise it goes back to FrameBufferCache after each draw. When the input texture is shared and
 * continuous mode is on, it is also returned to RawTextureCache after drawing. A new input texture
 * must then be set before the next frame.
 */
package com.meizu.common.renderer.functor;

import com.meizu.common.renderer.effect.FrameBuffer;
import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.effect.GLCanvasImpl;
import com.meizu.common.renderer.effect.cache.FrameBufferCache;
import com.meizu.common.renderer.effect.cache.RawTextureCache;
import com.meizu.common.renderer.effect.render.NormalBlurRender;

public class DrawBlurFunctor extends AbstractBlurFunctor {
	/**
	 * Holds the blur output between frames in static mode; null after each draw in other modes.
	 */
	protected FrameBuffer mFrameBuffer;

	@Override
	public void setProgress(boolean working) {
		// Defaults are cleared each time, so scale 0.35, 3 passes and radius 30 apply only while
		// working.
		mParameters.removeDefualts();

		if (working) {
			mParameters.setDefaultScale(0.35f);
			mParameters.setDefaultPassCount(3);
			mParameters.setDefaultRadius(30);
		}
	}

	@Override
	public NormalBlurRender getRender(GLCanvas canvas) {
		return (NormalBlurRender) canvas.getRender("normal_blur");
	}

	@Override
	protected void drawTexture(GLCanvasImpl canvas, GLInfo info) {
		mTextureElement.init(mInputTexture,
				mSourceBounds.left,
				mSourceBounds.top,
				mSourceBounds.width(),
				mSourceBounds.height());

		// Both the texture V axis and the projection are flipped for this input texture.
		mRenderInfo.flipTextureV = true;
		mRenderInfo.flipProjV = true;
		mRenderInfo.blend = isBlend(mInputTexture);
		mRenderInfo.alpha = mAlpha;
		mRenderInfo.viewportWidth = info.viewportWidth;
		mRenderInfo.viewportHeight = info.viewportHeight;
		mRenderInfo.element = mTextureElement;
		mRenderInfo.effectKey = mEffectKey;

		NormalBlurRender render = getRender(canvas);
		render.setParameters(mParameters);

		// Blurs again when not static, when an update is pending, or when nothing is cached,
		// returning the old buffer first.
		if(!isStaticMode() || mUpdateTexture || mFrameBuffer == null) {
			FrameBufferCache.getInstance().put(mFrameBuffer);
			mFrameBuffer = render.blur(mTextureElement);
		}

		if (mFrameBuffer != null) {
			mTextureElement.mTexture = mFrameBuffer.getTexture();
		}

		render.drawBlur(mRenderInfo);

		if (!isStaticMode()) {
			FrameBufferCache.getInstance().put(mFrameBuffer);
			mFrameBuffer = null;
		}

		// A shared input texture is returned only in continuous mode, and mInputTexture stays null
		// until it is set again.
		if (mShareTexture && isContinuousMode()) {
			RawTextureCache.getInstance().put(mInputTexture);
			mInputTexture = null;
		}

		mRenderInfo.reset();
		mUpdateTexture = false;
	}

	@Override
	public void trimMemory(GLCanvas canvas, int level) {
		synchronized(this) {
			super.trimMemory(canvas, level);

			// Level 20 or above drops the cached blur so the next draw rebuilds it.
			if(level >= 20) {
				if(mFrameBuffer != null) {
					FrameBufferCache.getInstance().put(mFrameBuffer);
					mFrameBuffer = null;
				}
			}
		}
	}
}
