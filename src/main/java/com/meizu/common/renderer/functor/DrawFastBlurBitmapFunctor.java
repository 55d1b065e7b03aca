/*
 * Blurs a bitmap or image resource with FastBlurRender and draws the result, producing a texture
 * instead of a frame buffer. Callers choose the source with setResId, setBitmap or setEGLBitmap,
 * each under the object's lock, and updateTexture uploads it through the holder. drawTexture blurs
 * the cropped source into mOutputTexture. The texture is kept in static mode and handed back to
 * RawTextureCache otherwise, or when trimMemory runs at level 20 or above.
 */
package com.meizu.common.renderer.functor;

import android.graphics.Bitmap;

import com.meizu.common.renderer.effect.EGLBitmap;
import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.effect.GLCanvasImpl;
import com.meizu.common.renderer.effect.GLRenderManager;
import com.meizu.common.renderer.effect.cache.RawTextureCache;
import com.meizu.common.renderer.effect.render.FastBlurRender;
import com.meizu.common.renderer.effect.texture.BasicTexture;
import com.meizu.common.renderer.effect.texture.BasicTextureHolder;
import com.meizu.common.renderer.effect.texture.BitmapTextureHolder;
import com.meizu.common.renderer.effect.texture.EGLBitmapTextureHolder;

public class DrawFastBlurBitmapFunctor extends AbstractBlurFunctor {
	/**
	 * Blur output kept between frames in static mode; null after each draw in other modes.
	 */
	protected BasicTexture mOutputTexture;
	protected BasicTextureHolder mTextureHolder;

	public DrawFastBlurBitmapFunctor() {
		// Defaults are set once here: scale 0.4, radius 30, 3 passes.
		mParameters.setDefaultScale(0.4f);
		mParameters.setDefaultRadius(30);
		mParameters.setDefaultPassCount(3);
	}

	public void setResId(int resId) {
		synchronized (this) {
			// Frees the current holder's GL resources before it is replaced and dropped.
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

			// Chooses EGLBitmapTextureHolder only when GLRenderManager reports EGLBitmap support.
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
	public FastBlurRender getRender(GLCanvas canvas) {
		// Obtained from FastBlurRender.getInstance for this canvas, not looked up by name.
		return FastBlurRender.getInstance(canvas);
	}

	@Override
	protected void drawTexture(GLCanvasImpl canvas, GLInfo info) {
		// Skips the whole draw until a holder has produced a texture.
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

			FastBlurRender render = getRender(canvas);
			render.setParameters(mParameters);

			// Blurs again when not static, when an update is pending, or when no output is cached;
			// the old texture goes back to RawTextureCache first.
			if(!isStaticMode() || mUpdateTexture || mOutputTexture == null) {
				RawTextureCache.getInstance().put(mOutputTexture);
				mOutputTexture = render.blur(mTextureElement);
			}

			if (mOutputTexture != null) {
				// Points the element at the blurred texture so drawBlur draws the blur instead of
				// the source.
				mTextureElement.mTexture = mOutputTexture;
			}

			render.drawBlur(mRenderInfo);

			// Outside static mode the output is released right after drawing, so each frame blurs
			// afresh.
			if (!isStaticMode()) {
				RawTextureCache.getInstance().put(mOutputTexture);
				mOutputTexture = null;
			}

			mRenderInfo.reset();
			mUpdateTexture = false;
		}
	}

	@Override
	protected void updateTexture(GLCanvasImpl canvas, GLInfo info) {
		// Texture uploads are left to the holder, and only while it reports itself valid.
		if (mTextureHolder != null && mTextureHolder.isValid()) {
			mTextureHolder.updateTexture(canvas);
		}
	}

	@Override
	public void trimMemory(GLCanvas canvas, int level) {
		synchronized(this) {
			super.trimMemory(canvas, level);

			if(mTextureHolder != null) {
				mTextureHolder.trimMemory(canvas, level);
			}

			// Level 20 or above releases the cached output, forcing a fresh blur on the next draw.
			if(level >= 20) {
				if(mOutputTexture != null) {
					RawTextureCache.getInstance().put(mOutputTexture);
					mOutputTexture = null;
				}
			}
		}
	}
}
