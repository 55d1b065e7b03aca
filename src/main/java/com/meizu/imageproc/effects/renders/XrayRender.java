/*
 * Outputs the inverted grey level of each pixel, one minus the mean of red, green and blue, with
 * full alpha.
 */
package com.meizu.imageproc.effects.renders;

public class XrayRender extends BaseRender {
	@Override
	protected String getFragmentShader() {
		return 	"#extension GL_OES_EGL_image_external : require\n" + 
				"precision mediump float;\n" +
				"uniform samplerExternalOES tex_sampler;\n" +
				"varying vec2 v_texcoord;\n" +
				"void main() {\n" +
				"  vec4 color = texture2D(tex_sampler,v_texcoord);\n" +
				"  float gray = 1.0 - (color.r + color.g + color.b) / 3.0;\n" +
				"  gl_FragColor = vec4 (gray,gray, gray, 1.0);\n" +
				"}\n";
	}
}
