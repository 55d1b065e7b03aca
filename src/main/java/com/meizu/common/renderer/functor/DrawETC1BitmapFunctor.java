/*
 * Draws an ETC1 image resource, optionally with a mask resource that supplies alpha, by installing
 * an ETC1BitmapTextureHolder as the inherited texture holder. With a mask, the effect key is fixed
 * to "__etc1", and the holder's alpha texture is bound to that render only for the span of each
 * draw.
 */
package com.meizu.common.renderer.functor;

import com.meizu.common.renderer.effect.GLCanvasImpl;
import com.meizu.common.renderer.effect.render.ETC1Render;
import com.meizu.common.renderer.effect.texture.ETC1BitmapTextureHolder;

public class DrawETC1BitmapFunctor extends DrawBitmapFunctor {
	private boolean hasAlphaTexture;
	private ETC1BitmapTextureHolder etc1TextureHolder = new ETC1BitmapTextureHolder();

	public DrawETC1BitmapFunctor(int resId, int maskResId) {
		this.etc1TextureHolder.setImageResource(resId, maskResId);
		// A mask id of 0 means no alpha texture.
		this.hasAlphaTexture = (maskResId != 0);

		if (hasAlphaTexture) {
			mEffectKey = "__etc1";
		}

		mTextureHolder = etc1TextureHolder;
	}

	@Override
	public void setEffect(String effect) {
		// Effect changes are ignored when a mask is used, so the "__etc1" key from the constructor
		// stays in force.
		if(!hasAlphaTexture) {
			super.setEffect(effect);
		}
	}

	@Override
	protected void onPreDraw(GLCanvasImpl canvas) {
		super.onPreDraw(canvas);

		if (hasAlphaTexture) {
			ETC1Render render = (ETC1Render) canvas.getRender("__etc1");

			// The render is created and registered on first use, and onPostDraw relies on it being
			// present by then.
			if (render == null) {
				render = new ETC1Render(canvas);
				canvas.addRender(render);
			}

			render.setAlphaTexture(etc1TextureHolder.getAlphaTexture());
		}
	}

	@Override
	protected void onPostDraw(GLCanvasImpl canvas) {
		super.onPostDraw(canvas);

		if (hasAlphaTexture) {
			ETC1Render render = (ETC1Render) canvas.getRender("__etc1");
			// The alpha texture is cleared after drawing so the render holds it only during this
			// functor's draw.
			render.setAlphaTexture(null);
		}
	}
}
