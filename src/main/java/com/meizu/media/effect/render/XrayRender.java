/*
 * Renders an inverted greyscale image from the averaged colour channels, for both regular and
 * external OES textures.
 */
package com.meizu.media.effect.render;

public class XrayRender extends BaseRender {
    @Override
    protected String getFragmentShader() {
        // gray is one minus the unweighted mean of r, g and b, so (0.9, 0.6, 0.3) gives 0.4. The
        // source alpha is discarded and the output is opaque.
        return  "precision mediump float;\n" +
                "uniform sampler2D tex_sampler;\n" +
                "varying vec2 v_texcoord;\n" +
                "void main() {\n" +
                "  vec4 color = texture2D(tex_sampler,v_texcoord);\n" +
                "  float gray = 1.0 - (color.r + color.g + color.b) / 3.0;\n" +
                "  gl_FragColor = vec4 (gray,gray, gray, 1.0);\n" +
                "}\n";
    }

    @Override
    protected String getFragmentShaderOES() {
        // Same computation, reading through samplerExternalOES.
        return  "#extension GL_OES_EGL_image_external : require\n" +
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
