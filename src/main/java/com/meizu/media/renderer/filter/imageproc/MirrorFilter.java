/*
 * Mirrors one part of a frame onto another by reflecting texture coordinates that lie past a fold
 * line. By default only the t axis folds at 0.5, so the half with t above 0.5 shows the other half
 * reflected. Setting center_x or center_y moves one fold line and disables the other. init builds
 * a 2D and an external OES program with the same math, and render picks one by the input's texture
 * target.
 */
package com.meizu.media.renderer.filter.imageproc;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.gles.GLShaderProgram;
import com.meizu.media.renderer.gles.GLTexture;

public class MirrorFilter implements Filter {
    private GLShaderProgram shaderProgram2D;
    private GLShaderProgram shaderProgramExternal;

    /**
     * Fold positions in texture units. A value of 1.0 turns off folding on that axis, because
     * coordinates within 0..1 never exceed it.
     */
    private float centerX = 1.0f;
    private float centerY = 0.5f;
    private float[] texVertices;
    @Override
    public void init() {
        if(shaderProgram2D == null || shaderProgramExternal == null) {
            String vertexShaderStr = "attribute vec4 a_position;\n" +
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
            // Each coordinate past its fold is reflected as 2*center - v, so with center_x 0.5, x
            // 0.8 samples 0.2. A fold below 0.5 can reflect past 0: center_x 0.3 maps x 0.9 to
            // -0.3, and what is read there depends on the texture's wrap mode.
            shaderProgram2D = new GLShaderProgram(
                    vertexShaderStr,
                    "precision mediump float;\n" +
                            "uniform sampler2D tex_sampler;\n" +
                            "uniform float center_x;\n" +
                            "uniform float center_y;\n" +
                            "varying vec2 v_texcoord;\n" +
                            "void main() {\n" +
                            "  vec2 v_texcoord2 = v_texcoord;\n" +
                            "  if(v_texcoord2.x > center_x) {\n" +
                            "    v_texcoord2.x = 2.0 * center_x - v_texcoord2.x;\n"+
                            "  }\n" +
                            "  if(v_texcoord2.y > center_y) {\n" +
                            "    v_texcoord2.y = 2.0 * center_y - v_texcoord2.y;\n"+
                            "  }\n" +
                            "  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n" +
                            "}\n");

            // Same reflection with an external sampler; both shader strings must change together.
            shaderProgramExternal = new GLShaderProgram(
                    vertexShaderStr,
                    "#extension GL_OES_EGL_image_external : require\n" +
                            "precision mediump float;\n" +
                            "uniform samplerExternalOES tex_sampler;\n" +
                            "uniform float center_x;\n" +
                            "uniform float center_y;\n" +
                            "varying vec2 v_texcoord;\n" +
                            "void main() {\n" +
                            "  vec2 v_texcoord2 = v_texcoord;\n" +
                            "  if(v_texcoord2.x > center_x) {\n" +
                            "    v_texcoord2.x = 2.0 * center_x - v_texcoord2.x;\n"+
                            "  }\n" +
                            "  if(v_texcoord2.y > center_y) {\n" +
                            "    v_texcoord2.y = 2.0 * center_y - v_texcoord2.y;\n"+
                            "  }\n" +
                            "  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n" +
                            "}\n");
        }
    }

    @Override
    public void prepare() {

    }

    @Override
    public void setParameters(String key, Object param) {
        if(TextUtils.equals(key, "tex_vertices")){
            texVertices = (float[]) param;
        }
        else if(TextUtils.equals(key, "center_x")){
            float x = (float)param;
            centerX = x < 0.0f ? 0.0f : (x > 1.0f ? 1.0f : x);
            // Setting one axis resets the other to 1.0, so only the most recently set axis
            // mirrors. Both centres are clamped to 0..1, and each param must be a Float.
            centerY = 1.0f;
        }else if(TextUtils.equals(key, "center_y")){
            float y = (float)param;
            centerY = y < 0.0f ? 0.0f : (y > 1.0f ? 1.0f : y);
            centerX = 1.0f;
        }
    }

    @Override
    public void render(GLTexture tex, int x, int y ,int width , int height) {
        GLShaderProgram p = tex != null ? selectShaderProgramByTarget(tex.getTextureTarget()) : null;
        // A null texture, an unmatched target or a call before init skips the draw. Both centres
        // are sent on every draw, so changes show on the next render.
        if (tex != null && p!= null) {
            prepare();
            if (p.beginScene()) {
                p.setViewport(x, y, width, height);
                p.setRenderTarget("tex_sampler", 0, tex.getTextureID(),tex.getTextureTarget());
                p.setHostValue("center_x", centerX);
                p.setHostValue("center_y", centerY);
                p.setTexVertices(texVertices);

                p.endScene();
            }
        }
    }

    @Override
    public void release() {

        // After release, init must run again before render can draw.
        if(shaderProgram2D != null) {
            shaderProgram2D.release();
            shaderProgram2D = null;
        }
        if(shaderProgramExternal != null) {
            shaderProgramExternal.release();
            shaderProgramExternal = null;
        }
    }
    protected GLShaderProgram selectShaderProgramByTarget(int target) {
        GLShaderProgram p;
        switch (target) {
            case GLES11Ext.GL_TEXTURE_EXTERNAL_OES:
                p = shaderProgramExternal;
                break;
            case GLES20.GL_TEXTURE_2D:
                p = shaderProgram2D;
                break;
            default:
                p = null;
                break;
        }
        return p;
    }
}
