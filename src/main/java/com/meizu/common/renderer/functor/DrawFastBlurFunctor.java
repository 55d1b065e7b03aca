/*
 * Blurs the texture in mInputTexture with FastBlurRender and draws the result over mSourceBounds.
 * The blurred texture is kept across frames only in static mode and otherwise goes back to
 * RawTextureCache after each draw. A shared input texture is also returned in continuous mode, so
 * it must be set again before the next frame.
 */
package com.meizu.common.renderer.functor;

import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.effect.GLCanvasImpl;
import com.meizu.common.renderer.effect.cache.RawTextureCache;
import com.meizu.common.renderer.effect.render.FastBlurRender;
import com.meizu.common.renderer.effect.texture.BasicTexture;

public class DrawFastBlurFunctor extends AbstractBlurFunctor {
	/**
	 * Blur output reused across frames in static mode; null after each draw otherwise.
	 */
	protected BasicTexture mOutputTexture;

	public DrawFastBlurFunctor() {
		// Defaults fixed at construction: scale 0.4, radius 30, 3 passes.
		mParameters.setDefaultScale(0.4f);
		mParameters.setDefaultRadius(30);
		mParameters.setDefaultPassCount(3);
	}

	@Override
	public FastBlurRender getRender(GLCanvas canvas) {
		return FastBlurRender.getInstance(canvas);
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

		FastBlurRender render = getRender(canvas);
		render.setParameters(mParameters);

		// Re-blurs when not static, when mUpdateTexture is set, or when nothing is cached,
		// returning the previous output first.
		if(!isStaticMode() || mUpdateTexture || mOutputTexture == null) {
			RawTextureCache.getInstance().put(mOutputTexture);
			mOutputTexture = render.blur(mTextureElement);
		}

		if (mOutputTexture != null) {
			mTextureElement.mTexture = mOutputTexture;
		}

		render.drawBlur(mRenderInfo);

		if (!isStaticMode()) {
			RawTextureCache.getInstance().put(mOutputTexture);
			mOutputTexture = null;
		}

		// Shared input is returned only in continuous mode; mInputTexture is then null until it is
		// set again.
		if (mShareTexture && isContinuousMode()) {
			RawTextureCache.getInstance().put(mInputTexture);
			mInputTexture = null;
		}

		mRenderInfo.reset();
		mUpdateTexture = false;
	}

	@Override
	public void trimMemory(GLCanvas canvas, int level) {
		synchronized (this) {
			super.trimMemory(canvas, level);

			// At level 20 or above the cached output is dropped, so the next draw blurs again.
			if(level >= 20) {
				if(mOutputTexture != null) {
					RawTextureCache.getInstance().put(mOutputTexture);
					mOutputTexture = null;
				}
			}
		}
	}
}
