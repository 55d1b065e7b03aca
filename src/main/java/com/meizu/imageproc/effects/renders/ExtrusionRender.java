/*
 * Pushes texture coordinates towards or away from a centre by scaling each offset by its squared
 * distance raised to strength, multiplied by zoom. A negative strength sets zoom to 0, so the next
 * render derives zoom from the viewport; any other strength sets zoom to 1. All four values are
 * sent as uniforms on every render.
 */
package com.meizu.imageproc.effects.renders;

import android.text.TextUtils;

import com.meizu.imageproc.effects.gles.GLShaderProgram;
import com.meizu.imageproc.effects.gles.GLTexture;

public class ExtrusionRender extends BaseRender {
    private float strength = 0.2f;
    private float zoom = 1.0f;
    private float centerX = 0.5f;
    private float centerY = 0.5f;

	@Override
	public void setParameters(String key, Object value) {
		super.setParameters(key, value);
		if (TextUtils.equals(key, "strength")) {
			strength = (Float) value;
			zoom = strength < 0 ? 0 : 1;
		} else if (TextUtils.equals(key, "center_x")) {
    		float cx = (Float) value;
    		centerX = cx < 0 ? 0 : (cx > 1 ? 1 : cx);
    	} else if (TextUtils.equals(key, "center_y")) {
    		float cy = (Float) value;
    		centerY = cy < 0 ? 0 : (cy > 1 ? 1 : cy);
    	}
	}
	
	@Override
	protected void updateParameters(GLShaderProgram program, GLTexture texture, int x, int y, int width, int height) {
		program.setHostValue("strength", strength);
		// zoom of 0 means it still has to be derived from the viewport aspect ratio
		if (zoom == 0 && width * height != 0) {
			zoom = (float) width / height;
			if (zoom > 1)
				zoom = (float) height / width;
		}
		program.setHostValue("zoom", zoom);
		program.setHostValue("center_x", centerX);
		program.setHostValue("center_y", centerY);
	}
	
	@Override
	protected String getFragmentShader() {
		// The factor is dist^strength × zoom. At the defaults (strength 0.2, zoom 1), an offset of
		// (0.25, 0) has dist 0.0625 and factor ≈ 0.574, so the pixel samples from 0.144 away from
		// the centre.
		return "#extension GL_OES_EGL_image_external : require\n" + 
				"precision mediump float;\n" +
				"uniform samplerExternalOES tex_sampler;\n" +
				"uniform float strength;\n" +
				"uniform float zoom;\n" +
				"uniform float center_x;\n" +
				"uniform float center_y;\n" +
				"varying vec2 v_texcoord;\n" +
				"void main() {\n" +
				"  float dx = v_texcoord.x - center_x;\n" +
				"  float dy = v_texcoord.y - center_y;\n" +
                "  float dist = dx * dx + dy * dy;\n" +
				"  float factor = pow(dist, strength) * zoom;\n" +
				"  vec2 v_texcoord2 = vec2(dx * factor + center_x, dy * factor + center_y);\n" +
				"  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n" +
				"}\n";
	}
}
