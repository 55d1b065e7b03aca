/*
 * Keeps a disc of the given radius around the texture centre as it is. Outside the disc, each
 * coordinate is pulled back onto the disc edge, so the border repeats rim pixels outward.
 */
package com.meizu.imageproc.effects.renders;

import android.text.TextUtils;

import com.meizu.imageproc.effects.gles.GLShaderProgram;
import com.meizu.imageproc.effects.gles.GLTexture;

public class TimetunnelRender extends BaseRender {
	private float radiusSquared = 0.2f;  

	@Override
	public void setParameters(String key, Object value) {
		super.setParameters(key, value);
    	if (TextUtils.equals(key, "radius")) {
    		float r = (Float) value    ;
    		// The radius is squared here because the shader compares it against the squared
    		// distance and never takes a root of the distance itself.
    		radiusSquared = r * r;
    	} 
	}
	@Override
	protected void updateParameters(GLShaderProgram program, GLTexture texture, int x, int y, int width, int height) {
		program.setHostValue("radius", radiusSquared);
	}
	
	@Override
	protected String getFragmentShader() {
		// The factor is sqrt(radius² / dist²). Example: radius 0.3 is sent as 0.09; an offset of
		// (0.4, 0) has 0.16, so the factor is 0.75 and the pixel samples 0.3 from the centre.
		return "#extension GL_OES_EGL_image_external : require\n" + 
				"precision mediump float;\n" +
				"uniform samplerExternalOES tex_sampler;\n" +
				"uniform float radius;\n" +
				"varying vec2 v_texcoord;\n" +
				"void main() {\n" +
				"  vec2 v_texcoord2 = v_texcoord;\n" +
				"  float dx = v_texcoord.x - 0.5;\n" +
				"  float dy = v_texcoord.y - 0.5;\n" +
				"  float dist = dx * dx + dy * dy;\n" +
				"  if(dist > radius) {\n" +
				"    float factor = sqrt(radius / dist);\n" +
				"    v_texcoord2.x = factor * dx + 0.5;\n" +
				"    v_texcoord2.y = factor * dy + 0.5;\n" +
				"  }\n" +
				"  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n" +
				"}\n";
	}
}
