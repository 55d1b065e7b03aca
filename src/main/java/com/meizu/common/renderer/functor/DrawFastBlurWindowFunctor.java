/*
 * Blurs a window's content texture with FastBlurRender and draws the part under mSourceBounds
 * through the SmothRender from getNoneRender, using the intensity in mParameters. drawTexture
 * blurs the whole content area, from (0,0) to the content bitmap's size, into mOutputTexture.
 * drawBlur then crops it to the view's rectangle in window space and draws it. In static mode the
 * output is reused until mUpdateTexture is set or trimMemory releases it.
 */
package com.meizu.common.renderer.functor;

import android.opengl.Matrix;

import com.meizu.common.renderer.Utils;
import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.effect.GLCanvasImpl;
import com.meizu.common.renderer.effect.cache.RawTextureCache;
import com.meizu.common.renderer.effect.render.FastBlurRender;
import com.meizu.common.renderer.effect.texture.BasicTexture;

/**
 * Draw blured windows it self
 */
public class DrawFastBlurWindowFunctor extends AbstractBlurWindowFunctor {
	/**
	 * Blurred window content kept across frames in static mode; released after each draw
	 * otherwise.
	 */
	protected BasicTexture mOutputTexture;

	public DrawFastBlurWindowFunctor() {
		// Fixed at construction: scale 0.8, radius 30, 3 passes and render mode 1.
		mParameters.setDefaultScale(0.8f);
		mParameters.setDefaultRadius(30);
		mParameters.setDefaultPassCount(3);

		setRenderMode(1);
	}

	@Override
	public FastBlurRender getRender(GLCanvas canvas) {
		return FastBlurRender.getInstance(canvas);
	}

	@Override
	protected void drawTexture(GLCanvasImpl canvas, GLInfo info) {

		if (mInputTexture != null) {

			FastBlurRender render = getRender(canvas);
			render.setParameters(mParameters);

			if (!isStaticMode() || mUpdateTexture || mOutputTexture == null) {
				RawTextureCache.getInstance().put(mOutputTexture);

				// The element spans the full content bitmap only for blurring, because drawBlur
				// re-inits it with the view's crop.
				mTextureElement.init(mInputTexture,
						0,
						0,
						mContentBitmap.getWidth(),
						mContentBitmap.getHeight());

				mOutputTexture = render.blur(mTextureElement);
			}

			// Draws even when the blur came from an earlier frame.
			drawBlur(canvas, info);

			if (!isStaticMode()) {
				RawTextureCache.getInstance().put(mOutputTexture);
				mOutputTexture = null;
			}

			mRenderInfo.reset();
			mUpdateTexture = false;
		}
	}

	@Override
	protected void drawBlur(GLCanvas canvas, GLInfo info) {
		if (mOutputTexture != null && mInputTexture != null) {
			BasicTexture texture = mOutputTexture;

			mTextureElement.init(texture,
					mSourceBounds.left,
					mSourceBounds.top,
					mSourceBounds.width(),
					mSourceBounds.height());

			// Maps the view's rectangle into window coordinates so the crop lines up with the
			// view's place in the window.
			Utils.view2Window(info.transform, mSourceBounds, mTexCropRect);

			// Bounds are viewport fractions: a crop top of 480 in a 1920-high viewport gives 480 /
			// 1920 = 0.25.
			texture.setBounds((float) mTexCropRect.left / info.viewportWidth,
					(float) mTexCropRect.top / info.viewportHeight,
					(float) mTexCropRect.width() / info.viewportWidth,
					(float) mTexCropRect.height() / info.viewportHeight);

			// Rotates the texture matrix by mOrientation degrees about (0.5, 0.5) by moving the
			// centre to the origin, rotating around z and moving it back.
			if (mOrientation != 0) {
				Matrix.translateM(canvas.getState().getTexMaxtrix(), 0, 0.5f, 0.5f, 0);
				Matrix.rotateM(canvas.getState().getTexMaxtrix(), 0, mOrientation, 0, 0, 1.0f);
				Matrix.translateM(canvas.getState().getTexMaxtrix(), 0, -0.5f, -0.5f, 0);
			}

			mRenderInfo.flipProjV = true;
			mRenderInfo.blend = false;
			mRenderInfo.alpha = mAlpha;
			mRenderInfo.viewportWidth = info.viewportWidth;
			mRenderInfo.viewportHeight = info.viewportHeight;
			mRenderInfo.element = mTextureElement;

			SmothRender render = getNoneRender(canvas);
			render.setIntensity(mParameters.getIntensity());

			render.setTexture(mInputTexture);
			render.draw(mRenderInfo);
			// Unbinds the input texture after drawing so the render does not keep holding it.
			render.setTexture(null);

			mRenderInfo.reset();
			// Bounds are reset since a static output texture is cropped again on later frames.
			texture.resetBounds();
		}
	}

	@Override
	public void trimMemory(GLCanvas canvas, int level) {
		synchronized (this) {
			super.trimMemory(canvas, level);

			// Level 20 or above releases the cached output, so the next draw blurs again.
			if (level >= 20) {
				if (mOutputTexture != null) {
					RawTextureCache.getInstance().put(mOutputTexture);
					mOutputTexture = null;
				}
			}
		}
	}

}
