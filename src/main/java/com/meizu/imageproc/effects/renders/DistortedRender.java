/*
 * Twists the image around a centre point. Inside the radius, each texture coordinate is rotated
 * about the centre by an angle that grows towards the centre; outside it, pixels are sampled
 * unchanged. Values from setParameters are held in fields and sent as uniforms on every render.
 */
package com.meizu.imageproc.effects.renders;

import android.text.TextUtils;

import com.meizu.imageproc.effects.gles.GLShaderProgram;
import com.meizu.imageproc.effects.gles.GLTexture;

public class DistortedRender extends BaseRender {
	private float radiusSquared = 0.2f;  
    private float strength = 4.0f;
    private float centerX = 0.5f;
    private float centerY = 0.5f;

    @Override
    public void setParameters(String key, Object value) {
    	super.setParameters(key, value);
    	if (TextUtils.equals(key, "radius")) {
    		// The value must be a Float, or the cast throws.
    		float r = (Float) value    ;
    		// The given value is kept and sent as the radius uniform.
    		radiusSquared = r;
    	} else if (TextUtils.equals(key, "strength")) {
    		strength = (Float) value;
    	} else if (TextUtils.equals(key, "center_x")) {
    		float cx = (Float) value;
    		// The centre is clamped to texture space 0..1; for example, 1.3 becomes 1.
    		centerX = cx < 0 ? 0 : (cx > 1 ? 1 : cx);
    	} else if (TextUtils.equals(key, "center_y")) {
    		float cy = (Float) value;
    		centerY = cy < 0 ? 0 : (cy > 1 ? 1 : cy);
    	}
    }
    
    @Override
	protected void updateParameters(GLShaderProgram program, GLTexture texture, int x, int y, int width, int height) {
		// The shader compares this value against the plain, unsquared distance from the centre.
		program.setHostValue("radius", radiusSquared);
		program.setHostValue("strength", strength);
		program.setHostValue("center_x", centerX);
		program.setHostValue("center_y", centerY);
	}
	
	@Override
	protected String getFragmentShader() {
		// The angle is strength × ((radius − dist) / radius)². With the defaults of 0.2 and 4, a
		// point 0.1 from the centre turns 4 × 0.25 = 1 radian, the centre itself turns 4 radians,
		// and the edge does not turn.
		return "#extension GL_OES_EGL_image_external : require\n" + 
				"precision mediump float;\n" +
				"uniform samplerExternalOES tex_sampler;\n" +
				"uniform float radius;\n" +
				"uniform float strength;\n" +
				"uniform float center_x;\n" +
				"uniform float center_y;\n" +
				"varying vec2 v_texcoord;\n" +
				"void main() {\n" +
				"  vec2 v_texcoord2 = v_texcoord;\n" +
				"   float dx = v_texcoord.x - center_x;\n" +
				"  float dy = v_texcoord.y - center_y;\n" +
				"  float dist = sqrt(dx * dx + dy * dy);\n" +
				"  if(dist < radius) {\n" +
				"    float angle = (radius - dist) / radius;\n" +
				"    angle = strength * angle * angle;\n" +
				"    float fsin = sin(angle);\n" +
				"    float fcos = cos(angle);\n" +
				"    v_texcoord2 = vec2(dx * fcos + dy * fsin + center_x, -dx * fsin + dy * fcos + center_y);\n" +
				"  }\n" +
				"   gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n" +
				"}\n";
	}
}
