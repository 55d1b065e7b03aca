/*
 * Draws a GL texture into a viewport rectangle with its colours unchanged, for either an ordinary
 * 2D texture or an external OES texture. init() builds one shader program per texture target, both
 * sharing one vertex shader. render() picks the program matching the texture's target and draws
 * with it, and release() frees both. init() must run before render(), which draws nothing while
 * the programs are null, and it may run again after release().
 */
package com.meizu.media.renderer.filter.imageproc;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.gles.GLShaderProgram;
import com.meizu.media.renderer.gles.GLTexture;

public class NoneFilter implements Filter {

    private GLShaderProgram texture2DProgram = null;
    private GLShaderProgram externalOesProgram = null;
    /**
     * Passed as-is to every draw; it stays null until setParameters supplies it under
     * "tex_vertices".
     */
    private float[] texVertices;

    /**
     * Applies utexMatrix to s and t separately, each placed in its own vector with w = 1. The
     * output s therefore depends only on the input s plus the matrix translation, and likewise for
     * t. For example, a t scale of -1 with a t translation of 1 maps t to 1 - t, a vertical flip,
     * while cross terms such as a rotation have no effect.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texcoord;\n" +
            "varying vec2 v_texcoord;\n" +
            "uniform mat4 utexMatrix;\n" +
            "uniform mat4 uMVPMatrix;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * a_position;\n" +
            "  vec4 sPlane = vec4(a_texcoord.s, 0.0, 0.0, 1.0);\n" +
            "  vec4 tPlane = vec4(0.0, a_texcoord.t, 0.0, 1.0);\n" +
            "  v_texcoord.s = (utexMatrix * sPlane).s;\n" +
            "  v_texcoord.t = (utexMatrix * tPlane).t;\n" +
            "}\n";

    private static final String TEXTURE_2D_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(tex_sampler,v_texcoord);\n" +
            "}\n";

    private static final String EXTERNAL_OES_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(tex_sampler,v_texcoord);\n" +
            "}\n";

    @Override
    public void init() {
        // Both programs are built when at least one is missing, so repeated init() calls reuse the
        // existing pair.
        if (texture2DProgram == null || externalOesProgram == null) {
            texture2DProgram = new GLShaderProgram(VERTEX_SHADER, TEXTURE_2D_FRAGMENT_SHADER);
            externalOesProgram = new GLShaderProgram(VERTEX_SHADER,
                    EXTERNAL_OES_FRAGMENT_SHADER);
        }
    }

    @Override
    public void prepare() {

    }

    @Override
    public void setParameters(String key, Object value) {
        if (TextUtils.equals(key, "tex_vertices")) {
            texVertices = (float[]) value;
        }
    }

    @Override
    public void render(GLTexture texture, int l, int t, int r, int b) {
        GLShaderProgram shaderProgram = texture != null
                ? selectShaderProgramByTarget(texture.getTextureTarget()) : null;
        if (texture == null || shaderProgram == null)
            return;
        prepare();
        if (shaderProgram.beginScene()) {
            shaderProgram.setViewport(l, t, r, b);
            shaderProgram.setRenderTarget("tex_sampler", 0,
                    texture.getTextureID(), texture.getTextureTarget());
            shaderProgram.setTexVertices(texVertices);
            shaderProgram.endScene();
        }
    }

    @Override
    public void release() {
        if (texture2DProgram != null) {
            texture2DProgram.release();
            texture2DProgram = null;
        }

        if (externalOesProgram != null) {
            externalOesProgram.release();
            externalOesProgram = null;
        }
    }

    /**
     * Returns null for any target other than GL_TEXTURE_2D and GL_TEXTURE_EXTERNAL_OES, and also
     * before init() or after release(); in each case render() skips the draw.
     */
    protected GLShaderProgram selectShaderProgramByTarget(int targetId) {
        GLShaderProgram shaderProgram = null;

        switch (targetId) {
            case GLES20.GL_TEXTURE_2D:
                shaderProgram = texture2DProgram;
                break;
            case GLES11Ext.GL_TEXTURE_EXTERNAL_OES:
                shaderProgram = externalOesProgram;
                break;
        }

        return shaderProgram;
    }
}
