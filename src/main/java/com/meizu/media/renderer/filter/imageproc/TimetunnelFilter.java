/*
 * Draws a texture with a tunnel effect: the inside of a circle centred at (0.5, 0.5) in texture
 * coordinates is shown unchanged, and every point outside it repeats the colour found on the
 * circle's edge along the same direction. The radius arrives through setParameters, is stored
 * squared, and is uploaded on each render() as the "radius" uniform. Separate programs serve 2D
 * and external OES textures and are selected by the texture's target. init() must run before
 * render(), and release() frees both programs.
 */
package com.meizu.media.renderer.filter.imageproc;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.gles.GLShaderProgram;
import com.meizu.media.renderer.gles.GLTexture;

public class TimetunnelFilter implements Filter {

    /**
     * Holds the squared radius, because the shaders compare it against squared distance and so
     * avoid a square root per pixel. The default 0.2 is a radius of about 0.447.
     */
    private float radiusSquared = 0.2f;
    private GLShaderProgram texture2DProgram = null;
    private GLShaderProgram externalOesProgram = null;

    private float[] texVertices;

    /**
     * Remaps s and t independently through utexMatrix. The circle centre is therefore at 0.5 in
     * these remapped coordinates.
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
     * Beyond the circle, factor = sqrt(r² / d²) = r / d scales the offset from the centre to
     * length r, pulling the sample onto the edge. For example, with radius 0.25 the uniform holds
     * 0.0625. A fragment at (1.0, 0.5) has dist = 0.25 and factor 0.5, so it samples (0.75, 0.5).
     * A radius of 0 sends every fragment to the centre, filling the output with one colour.
     */
    private static final String TIMETUNNEL_2D_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D tex_sampler;\n" +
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

    private static final String TIMETUNNEL_OES_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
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

    @Override
    public void init() {
        if (texture2DProgram == null || externalOesProgram == null) {
            texture2DProgram = new GLShaderProgram(VERTEX_SHADER,
                    TIMETUNNEL_2D_FRAGMENT_SHADER);
            externalOesProgram = new GLShaderProgram(VERTEX_SHADER,
                    TIMETUNNEL_OES_FRAGMENT_SHADER);
        }
    }

    @Override
    public void prepare() {
    }

    @Override
    public void setParameters(String key, Object value) {
        if (TextUtils.equals(key, "tex_vertices")) {
            texVertices = (float[]) value;
        } else if (TextUtils.equals(key, "radius")) {
            // The value must be a Float. Any other type throws ClassCastException, and null throws
            // NullPointerException during unboxing.
            float radius = (Float)value;
            radiusSquared = radius * radius;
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

            // Uploads the squared value, so the uniform named radius actually holds r².
            shaderProgram.setHostValue("radius", radiusSquared);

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
     * Any other target, or a call before init() or after release(), yields null, and render() then
     * skips the draw.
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
