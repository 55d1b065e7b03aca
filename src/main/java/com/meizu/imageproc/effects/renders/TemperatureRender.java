/*
 * Replaces each pixel with a false-colour map of its luma, weighted 0.299, 0.587 and 0.114. Going
 * from dark to bright, the colour runs from blue through cyan, green and yellow to red.
 */
package com.meizu.imageproc.effects.renders;

public class TemperatureRender extends BaseRender {
	@Override
	protected String getFragmentShader() {
		// Each quarter of the luma range ramps one channel with a quadratic. Example: luma 0.625
		// gives f = 16 × 0.0156 = 0.25, so the output is (0.25, 1, 0).
		return 	"#extension GL_OES_EGL_image_external : require\n" + 
				"precision mediump float;\n" +
				"uniform samplerExternalOES tex_sampler;\n" +
				"varying vec2 v_texcoord;\n" +
				"void main() {\n" +
				"  vec4 color = texture2D(tex_sampler,v_texcoord);\n" +
				"  float y = color.r * 0.299 + color.g * 0.587 + color.b * 0.114;\n" +
				"  float f = 16.0 * (y - 0.5) * (y - 0.5);\n" +
				"  if (y > 0.75) {\n" +
				"    f = -16.0 * (y - 0.75) * (y - 0.75) + 1.0;\n" +
				"    gl_FragColor = vec4(1.0, f, 0.0, 1.0);\n" +
				"  } else if (y > 0.5) {\n" +
				"    gl_FragColor = vec4(f, 1.0, 0.0, 1.0);\n" +
				"  } else if (y > 0.25) {\n" +
				"    gl_FragColor = vec4(0.0 , 1.0, f, 1.0);\n" +
				"  } else {\n" +
				"    f = -16.0 * (y - 0.25) * (y - 0.25) + 1.0;\n" +
				"    gl_FragColor = vec4(0.0, f, 1.0, 1.0);\n" +
				"  }\n" +
				"}\n";
	}
}
