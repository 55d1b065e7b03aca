/*
 * Warps a frame radially about a movable centre by scaling each sample offset by a power of its
 * squared distance, which pulls content inward or pushes it outward. init builds a 2D and an
 * external OES program with the same math. render picks one by the input's texture target and
 * uploads strength, zoom and centre on each draw. A negative strength makes render derive zoom
 * from the viewport's aspect ratio the first time it draws.
 */
package com.meizu.media.renderer.filter.imageproc;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.gles.GLShaderProgram;
import com.meizu.media.renderer.gles.GLTexture;

public class ExtrusionFilter implements Filter {
    private GLShaderProgram shaderProgram2D;
    private GLShaderProgram shaderProgramExternal;

    //strength将影响扭曲和缩放
    private float strength = 0.2f;
    /**
     * Multiplier on the warp factor. setParameters sets it to 0 for a negative strength and to 1.0
     * otherwise, and render replaces 0 with an aspect-derived value.
     */
    private float zoom = 1.0f; //缩放率
    private float centerX = 0.5f;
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
            // dist is the squared distance, so factor = (dx²+dy²)^strength * zoom. With strength
            // 0.2, dx 0.3 and dy 0.4, dist is 0.25 and factor ≈0.758, so the pixel samples 0.227,
            // 0.303 from the centre and the area looks magnified. With a negative exponent the
            // power exceeds 1 for dist below 1, and zoom scales it back down.
            shaderProgram2D = new GLShaderProgram(
                    vertexShaderStr,
                    "precision mediump float;\n" +
                            "uniform sampler2D tex_sampler;\n" +
                            "uniform float strength;\n" +
                            "uniform float zoom;\n" +
                            "uniform float center_x;\n" +
                            "uniform float center_y;\n" +
                            "varying vec2 v_texcoord;\n" +
                            "void main() {\n" +
                            "  float dx = v_texcoord.x - center_x;\n" +
                            "  float dy = v_texcoord.y - center_y;\n" +
                            "  float dist = dx * dx + dy * dy;\n" +
                            "  float factor = pow(dist, strength) * zoom;\n" +
                            "  vec2 v_texcoord2 = vec2(dx * factor + center_x, dy * factor + center_y);\n" +
                            "  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n" +
                            "}\n");

            // Same warp with an external sampler; both shader strings must change together.
            shaderProgramExternal = new GLShaderProgram(
                    vertexShaderStr,
                    "#extension GL_OES_EGL_image_external : require\n" +
                            "precision mediump float;\n" +
                            "uniform samplerExternalOES tex_sampler;\n" +
                            "uniform float strength;\n" +
                            "uniform float zoom;\n" +
                            "uniform float center_x;\n" +
                            "uniform float center_y;\n" +
                            "varying vec2 v_texcoord;\n" +
                            "void main() {\n" +
                            "  float dx = v_texcoord.x - center_x;\n" +
                            "  float dy = v_texcoord.y - center_y;\n" +
                            "  float dist = dx * dx + dy * dy;\n" +
                            "  float factor = pow(dist, strength) * zoom;\n" +
                            "  vec2 v_texcoord2 = vec2(dx * factor + center_x, dy * factor + center_y);\n" +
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
       else if(TextUtils.equals(key,"strength")){
            strength = (float)param;
            // A negative strength flags zoom for recomputation in render. Any other value resets
            // zoom to 1.0, discarding an earlier aspect-derived zoom.
            zoom = strength < 0 ? 0 : 1.0f;
        }else if(TextUtils.equals(key, "center_x")){
            float x = (float)param;
            // Centre coordinates are clamped to 0..1, and each param must be a Float or the cast
            // throws.
            centerX = x < 0.0f ? 0.0f : (x > 1.0f ? 1.0f : x);
        }else if(TextUtils.equals(key, "center_y")){
            float y = (float)param;
            centerY = y < 0.0f ? 0.0f : (y > 1.0f ? 1.0f : y);
        }
    }

    @Override
    public void render(GLTexture tex, int x, int y ,int width , int height) {
        GLShaderProgram p = tex == null ? null : selectShaderProgramByTarget(tex.getTextureTarget());
        if (tex != null && p!= null) {
            prepare();
            if (p.beginScene()) {
                p.setViewport(x, y, width, height);
                p.setRenderTarget("tex_sampler", 0, tex.getTextureID(),tex.getTextureTarget());
                p.setHostValue("strength",strength);
                // Zoom is computed once and then kept until strength is set again. It is the
                // smaller of width/height and height/width: 1080x1920 and 1920x1080 both give
                // 0.5625. The zero-area check keeps a zero height from producing an infinite or
                // NaN zoom.
                if(zoom == 0 && width * height != 0) {
                    //zoom基于视口宽高高比
                    zoom = (float)width / height;
                    if(zoom > 1.0f) {
                        zoom = (float)height / width;
                    }
                }
                p.setHostValue("zoom", zoom);
                p.setHostValue("center_x", centerX);
                p.setHostValue("center_y", centerY);

                p.setTexVertices(texVertices);

                p.endScene();
            }
        }
    }

    @Override
    public void release() {

        if(shaderProgram2D != null) {
            shaderProgram2D.release();
            shaderProgram2D = null;
        }
        if(shaderProgramExternal != null) {
            shaderProgramExternal.release();
            shaderProgramExternal = null;
        }
    }
    /**
     * Returns the program whose sampler type matches the target, or null.
     */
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
