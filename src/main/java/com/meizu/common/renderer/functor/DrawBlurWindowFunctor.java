/*
 * Blurs a window's content texture and draws the part under mSourceBounds through the SmothRender
 * from getNoneRender, using the intensity in mParameters. drawTexture blurs the whole content
 * area, from (0,0) to the content bitmap's size, into a frame buffer. drawBlur then crops that
 * buffer to the view's rectangle in window space and draws it. setProgress switches between a
 * working setup and an idle one that only lowers the scale. In static mode the blurred buffer is
 * reused until mUpdateTexture is set or trimMemory releases it.
 */
package com.meizu.common.renderer.functor;

import android.opengl.Matrix;

import com.meizu.common.renderer.Utils;
import com.meizu.common.renderer.effect.FrameBuffer;
import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.effect.GLCanvasImpl;
import com.meizu.common.renderer.effect.cache.FrameBufferCache;
import com.meizu.common.renderer.effect.render.NormalBlurRender;
import com.meizu.common.renderer.effect.texture.BasicTexture;

/**
 * Draw blured windows it self
 */
public class DrawBlurWindowFunctor extends AbstractBlurWindowFunctor {
	/**
	 * Blurred content kept across frames in static mode; returned to FrameBufferCache after each
	 * draw in other modes.
	 */
	private FrameBuffer frameBuffer;

	public DrawBlurWindowFunctor() {
		// 1.05^8 is about 1.4775, so the starting intensity is about 0.3451 × 1.4775 ≈ 0.51.
		mParameters.setIntensity(0.34509805f * (float)Math.pow(1.05, 8));
	}

	@Override
	public void setProgress(boolean working) {
		// Working sets scale 0.8, 3 passes, radius 30 and render mode 1; idle sets only a 0.067
		// scale default and render mode 2.
		mParameters.removeDefualts();

		if (working) {
			mParameters.setDefaultScale(0.8f);
			mParameters.setDefaultPassCount(3);
			mParameters.setDefaultRadius(30);

			setRenderMode(1);
		} else {
			mParameters.setDefaultScale(0.067f);

			setRenderMode(2);
		}
	}

	@Override
	public NormalBlurRender getRender(GLCanvas canvas) {
		return (NormalBlurRender) canvas.getRender("normal_blur");
	}

	@Override
	protected void drawTexture(GLCanvasImpl canvas, GLInfo info) {
		if(mInputTexture != null) {
			NormalBlurRender render = getRender(canvas);
			render.setParameters(mParameters);

			if(!isStaticMode() || mUpdateTexture || frameBuffer == null) {
				FrameBufferCache.getInstance().put(frameBuffer);

				// The element spans the full content bitmap only while blurring, since drawBlur
				// re-inits it with the view's crop afterwards.
				mTextureElement.init(mInputTexture,
						0,
						0,
						mContentBitmap.getWidth(),
						mContentBitmap.getHeight());

				frameBuffer = render.blur(mTextureElement);
			}

			// Runs even when the blur was reused from an earlier frame.
			drawBlur(canvas, info);

			if (!isStaticMode()) {
				FrameBufferCache.getInstance().put(frameBuffer);
				frameBuffer = null;
			}

			mRenderInfo.reset();
			mUpdateTexture = false;
		}
	}

	@Override
	protected void drawBlur(GLCanvas canvas, GLInfo info) {
		// Needs both the blur and the input texture, since the render is given both.
		if(frameBuffer != null && mInputTexture != null) {
			BasicTexture texture = frameBuffer.getTexture();

			mTextureElement.init(texture,
					mSourceBounds.left,
					mSourceBounds.top,
					mSourceBounds.width(),
					mSourceBounds.height());

			// Maps the view's rectangle into window coordinates so the crop matches where the view
			// sits in the window.
			Utils.view2Window(info.transform, mSourceBounds, mTexCropRect);

			// Bounds are fractions of the viewport: a crop left of 270 in a 1080-wide viewport
			// gives 270 / 1080 = 0.25.
			texture.setBounds((float)mTexCropRect.left / info.viewportWidth,
					(float)mTexCropRect.top / info.viewportHeight,
					(float)mTexCropRect.width() / info.viewportWidth,
					(float)mTexCropRect.height() / info.viewportHeight);

			// Rotates the texture matrix by mOrientation degrees about the texture centre (0.5,
			// 0.5): move the centre to the origin, rotate around z, then move it back.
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
			// The input texture is unbound after the draw so the render does not keep holding it.
			render.setTexture(null);

			mRenderInfo.reset();
			// Bounds are reset because in static mode the same texture is cropped again on later
			// frames.
			texture.resetBounds();
		}
	}

	@Override
	public void trimMemory(GLCanvas canvas, int level) {
		synchronized(this) {
			super.trimMemory(canvas, level);

			if(level >= 20) {
				if(frameBuffer != null) {
					FrameBufferCache.getInstance().put(frameBuffer);
					frameBuffer = null;
				}
			}
		}
	}
}
