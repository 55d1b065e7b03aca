/*
 * Mirrors the image about a vertical line at center_x and a horizontal line at center_y: any
 * coordinate beyond a line is reflected back across it. Setting one axis resets the other to 1,
 * which turns off reflection on that axis for coordinates within 0..1. With the defaults, the
 * image reflects only about y = 0.5.
 */
package com.meizu.imageproc.effects.renders;

import android.text.TextUtils;

import com.meizu.imageproc.effects.gles.GLShaderProgram;
import com.meizu.imageproc.effects.gles.GLTexture;

public class MirrorRender extends BaseRender {
    private float centerX = 1.0f;
    private float centerY = 0.5f;

	@Override
	public void setParameters(String key, Object value) {
		super.setParameters(key, value);
		if (TextUtils.equals(key, "center_x")) {
    		float cx = (Float) value;
    		// The value must be a Float. It is clamped to 0..1 before the other axis is reset.
    		centerX = cx < 0 ? 0 : (cx > 1 ? 1 : cx);
    		centerY = 1;
    	} else if (TextUtils.equals(key, "center_y")) {
    		float cy = (Float) value;
    		centerY = cy < 0 ? 0 : (cy > 1 ? 1 : cy);
    		centerX = 1;
    	}
	}
	
	@Override
	protected void updateParameters(GLShaderProgram program, GLTexture texture, int x, int y, int width, int height) {
		program.setHostValue("center_x", centerX);
		program.setHostValue("center_y", centerY);
	}
	
	@Override
	protected String getFragmentShader() {
		// Reflection maps x to 2·center_x − x; for example, with center_x 0.5, a pixel at 0.8
		// samples from 0.2.
		return 	"#extension GL_OES_EGL_image_external : require\n" + 
				"precision mediump float;\n" +
				"uniform samplerExternalOES tex_sampler;\n" +
				"uniform float center_x;\n" +
				"uniform float center_y;\n" +
				"varying vec2 v_texcoord;\n" +
				"void main() {\n" +
				"  vec2 v_texcoord2 = v_texcoord;\n" +
				"  if(v_texcoord2.x > center_x) {\n" +
				"    v_texcoord2.x = 2.0 * center_x - v_texcoord2.x;\n" +
				"  }\n" +
				"  if(v_texcoord2.y > center_y) {\n" +
				"    v_texcoord2.y = 2.0 * center_y - v_texcoord2.y;\n" +
				"  }\n" +
				"  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n" +
				"}\n";
	}
}
