/*
 * Recolours an external texture through a lookup table loaded from the bitmap resource given to
 * initRender, then blends the result with the original colour by strength. The table texture is
 * decoded and uploaded on the first render, bound to unit 1 as tex_frame, and freed in release
 * together with the program.
 */
package com.meizu.imageproc.effects.renders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.meizu.imageproc.effects.gles.GLShaderProgram;
import com.meizu.imageproc.effects.gles.GLTexture;

public class ColorTableRender extends BaseRender {
	private GLTexture lutTexture;
	private float strength = 1.0f;
	
	@Override
	public void setParameters(String key, Object value) {
		super.setParameters(key, value);
		if (TextUtils.equals(key, "strength")) {
			// The value must be a Float: any other type throws ClassCastException and null throws
			// on unboxing. A strength of 1 keeps only the table colour and 0 keeps only the
			// original.
			strength = (Float) value;
		}
	}
	@Override
	protected void updateParameters(GLShaderProgram program, GLTexture texture, int x, int y, int width, int height) {
		super.updateParameters(program, texture, x, y, width, height);
		if (lutTexture == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inScaled off, the bitmap keeps its stored pixel size, so the table layout is
			// not resampled for screen density.
			options.inScaled = false;
			Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(), mResourceID, options);
			if (mBitmap != null) {
				lutTexture = GLTexture.createTextureFromBitmap(mBitmap);
				// The pixels are already in the GL texture, so the Java bitmap is freed at once.
				mBitmap.recycle();
			}
		}
		program.setRenderTarget("tex_frame", 1, lutTexture.getTextureID(), lutTexture.getTextureTarget());
		program.setHostValue("strength", strength);
	}
	
	@Override
	public void release() {
		super.release();
		if (lutTexture != null) {
			lutTexture.recycle();
			lutTexture = null;
		}
	}
	
	@Override
	protected String getFragmentShader() {
		// The table is read as 64 blocks of 64 columns. Green chooses the block, blue (clamped
		// between 1 and 62) the column within it, and red the row, and the shader mixes adjacent
		// green blocks. Example: green 0.5 gives g = 0.5 × 62.75 ≈ 31.38, so the result is 62%
		// from block 31 and 38% from block 32.
		return "#extension GL_OES_EGL_image_external : require\n" + 
				"precision mediump float;\n" +
				"uniform samplerExternalOES tex_sampler;\n" +
				"uniform sampler2D tex_frame;\n" +
				"uniform float strength;\n" +
				"varying vec2 v_texcoord;\n" +
				"void main() {\n" +
				"  vec4 color = texture2D(tex_sampler, v_texcoord);\n" +
				"  float dstep = 64.0;\n" +
				"  float d1 = dstep - 1.0;\n" +
				"  float total = dstep * dstep - 1.0;\n" +
				"  float scale = d1 * 255.0 / 256.0;\n" +
				"  float th0 = 1.0;\n" +
				"  float g = color.g * scale;\n" +
				"  float g0 = floor(g);\n" +
				"  float g1 = g0 + 1.0;\n" +
				"  float dg = g - g0;\n" +
				"  float b = color.b * scale;\n" +
				"  b = b + g0 / 5.0 ;\n" +
				"  if(b < th0) b = th0;\n" +
				"  if(b > d1 - th0) b = d1 - th0;\n" +
				"  float off0 =  (b + g0 * dstep) / total;\n" +
				"  float off1 =  (b + g1 * dstep) / total;\n" +
				"  vec2 p0 = vec2(off0, color.r);\n" +
				"  vec2 p1 = vec2(off1, color.r);\n" +
				"  vec4 dcolor0 = texture2D(tex_frame, p0);\n" +
				"  vec4 dcolor1 = texture2D(tex_frame, p1);\n" +
				"  vec4 colordst = dcolor0 * (1.0 - dg) + dcolor1 * dg;\n" +
				"  colordst = color * (1.0 - strength) + colordst * strength;\n" +
				"  gl_FragColor = vec4(colordst.rgb, 1.0);\n" +
				"}\n";
	}
}
