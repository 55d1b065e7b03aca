/*
 * Draws the external preview texture across the given viewport with each pixel tinted halfway
 * toward opaque blue. The constructor compiles one shader pair into a GLShaderProgram. render
 * checks its inputs and then calls beginScene, viewport, sampler binding on unit 0, texture
 * coordinates, texture matrix and endScene, in that order. release deletes the program, so later
 * render calls return early.
 */
package com.meizu.media.effects.render.tests;

public class BlurFilter extends Filter {
    private GLShaderProgram shaderProgram;
    /**
     * Texture coordinates for GLShaderProgram's quad, whose corners run bottom-left, bottom-right,
     * top-left, top-right. Bottom-left samples (1,1) and top-right samples (0,0), so screen height
     * drives s and screen width drives t.
     */
    public static final float[] TEX_VERTICES = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    public BlurFilter() {
        super();

        final String vertexShader = "attribute vec4 a_position;\n"
                + "attribute vec2 a_texcoord;\n"
                + "varying vec2 v_texcoord;\n"
                + "uniform mat4 utexMatrix;\n"
                + "uniform mat4 uMVPMatrix;\n"
                + "void main() {\n"
                + "\tgl_Position = uMVPMatrix * a_position;\n"
                + "  vec4 sPlane = vec4(a_texcoord.s, 0.0, 0.0, 1.0);\n"
                + "  vec4 tPlane = vec4(0.0, a_texcoord.t, 0.0, 1.0);\n"
                + "  v_texcoord.s = (utexMatrix * sPlane).s;\n"
                + "  v_texcoord.t = (utexMatrix * tPlane).t;\n"
                + "}\n";

        // Samples the external texture and averages the result with opaque blue, so a sample of
        // (0.2, 0.4, 0.6, 1.0) becomes (0.1, 0.2, 0.8, 1.0).
        final String fragmentShader = "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES tex_sampler;\n"
                + "varying vec2 v_texcoord;\n"
                + "void main() {\n"
                + "\tgl_FragColor = texture2D(tex_sampler,v_texcoord);\n"
                + "  vec4 color = vec4(0.0, 0.0, 1.0, 1.0);\n"
                + "  gl_FragColor = (gl_FragColor + color) * 0.5;\n"
                + "}\n";

        shaderProgram = new GLShaderProgram(vertexShader, fragmentShader);
    }

    @Override
    public void render(GLTexture tex, float[] texMat, int x, int y, int width, int height) {
        if(tex == null || texMat == null || shaderProgram == null) {
            return;
        }

        GLES20Utils.setFramebuffer(0, 0);
        if(shaderProgram.beginScene()) {
            shaderProgram.setViewport(x, y, width, height);
            shaderProgram.setRenderTarget("tex_sampler", 0, tex.getTexture(), tex.getTarget());
            shaderProgram.setTexVertices(TEX_VERTICES);
            shaderProgram.setTexMatrix(texMat);
            shaderProgram.endScene();
        }
    }

    @Override
    public void release() {
        if(shaderProgram != null) {
            shaderProgram.release();
            shaderProgram = null;
        }
    }
}
