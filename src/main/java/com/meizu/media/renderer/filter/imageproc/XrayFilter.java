/*
 * Draws a texture as an inverted greyscale image, so that dark areas turn light and light areas
 * turn dark. Separate programs handle GL_TEXTURE_2D and external OES textures; render() chooses
 * one by the texture's target and draws with the vertex array stored by setParameters. init()
 * builds the programs and must run before render(), and release() frees them so that a later
 * init() can rebuild them.
 */
package com.meizu.media.renderer.filter.imageproc;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.gles.GLShaderProgram;
import com.meizu.media.renderer.gles.GLTexture;

public class XrayFilter implements Filter {

    private GLShaderProgram texture2DProgram = null;
    private GLShaderProgram externalOesProgram = null;

    private float[] texVertices;

    /**
     * Each texture coordinate is remapped on its own through utexMatrix, using only its own scale
     * and translation terms.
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

    /**
     * Grey is one minus the plain average of the three channels, with no luma weighting. For
     * example, (0.9, 0.6, 0.3) averages 0.6 and becomes grey 0.4; white becomes black, and black
     * becomes white. Source alpha is discarded and output alpha is always 1.
     */
    private static final String XRAY_2D_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  vec4 color = texture2D(tex_sampler,v_texcoord);\n" +
            "  float gray = 1.0 - (color.r + color.g + color.b) / 3.0;\n" +
            "  gl_FragColor = vec4 (gray,gray, gray, 1.0);\n" +
            "}\n";

    /**
     * Identical maths to the 2D shader, but it reads through samplerExternalOES under the required
     * OES extension.
     */
    private static final String XRAY_OES_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  vec4 color = texture2D(tex_sampler,v_texcoord);\n" +
            "  float gray = 1.0 - (color.r + color.g + color.b) / 3.0;\n" +
            "  gl_FragColor = vec4 (gray,gray, gray, 1.0);\n" +
            "}\n";

    @Override
    public void init() {
        // Rebuilds both programs when at least one is null; otherwise the existing pair is reused.
        if (texture2DProgram == null || externalOesProgram == null) {
            texture2DProgram = new GLShaderProgram(VERTEX_SHADER, XRAY_2D_FRAGMENT_SHADER);
            externalOesProgram = new GLShaderProgram(VERTEX_SHADER,
                    XRAY_OES_FRAGMENT_SHADER);
        }
    }

    @Override
    public void prepare() {
    }

    @Override
    public void setParameters(String key, Object value) {
        // Keys other than "tex_vertices" are ignored. A value of another type throws
        // ClassCastException, and null is stored as-is.
        if (TextUtils.equals(key, "tex_vertices")) {
            texVertices = (float[]) value;
        }
    }

    @Override
    public void render(GLTexture texture, int l, int t, int r, int b) {
        // A null texture, an unsupported target or programs that have not been built all return
        // without drawing. prepare() runs before the scene begins.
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
