/*
 * Recolours a frame through a colour lookup table decoded from an image resource, then blends the
 * result with the input by a strength factor. init compiles two programs that share one vertex
 * shader and differ only in the input's sampler type: one for GL_TEXTURE_2D and one for external
 * OES textures. render picks a program by the input's target and calls prepare, which uploads the
 * table once and keeps it until release. init must run before render can draw anything.
 */
package com.meizu.media.renderer.filter.imageproc;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.gles.GLShaderProgram;
import com.meizu.media.renderer.gles.GLTexture;

public class ColorTableFilter implements Filter{
    private GLTexture colorTableTexture;
    private GLShaderProgram shaderProgram2D;
    private GLShaderProgram shaderProgramExternal;
    /**
     * The lookup image is decoded from these only when prepare finds no table texture.
     */
    private Resources resources;
    /**
     * Mix weight: 1.0 gives the table colour, 0.0 leaves the input unchanged, and values between
     * blend linearly. It is not clamped.
     */
    private float strength = 1.0f;
    private float[] texVertices;
    private int resourceId;

    public ColorTableFilter(Resources r, int rid){
        resources = r;
        resourceId = rid;
    }
    @Override
    public void init() {
        if(shaderProgram2D == null || shaderProgramExternal == null) {
            // s and t are each sent through the texture matrix on a separate plane. Output s
            // depends only on input s, and output t only on input t, so cross terms of utexMatrix
            // never reach the fragment shader.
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
            // The table is read as 64 green slices of 64 blue steps along x, with red along y, at
            // x = (b + g0*64)/4095. Example: g=0.5 scales to 31.38, giving g0=31, g1=32 and
            // dg=0.38. b=0.25 scales to 15.69, plus 31/5 gives 21.89, which is inside the clamp
            // range 1..62. So off0=(21.89+1984)/4095≈0.490. The two slice samples are mixed by dg,
            // then by strength, and alpha is forced to 1.
            shaderProgram2D = new GLShaderProgram(
                vertexShaderStr,
                    "precision mediump float;\n" +
                            "uniform sampler2D tex_sampler;\n" +
                            "uniform sampler2D tex_frame;\n" +
                            "uniform float strength;\n" +
                            "varying vec2 v_texcoord;\n" +
                            "void main() {\n" +
                            "  vec4 color = texture2D(tex_sampler, v_texcoord);\n" +
                            "  float dstep = 64.0;\n" +
                            "  float d1 = dstep - 1.0;\n" +
                            "  float total = dstep * dstep - 1.0;\n" +
                            "  float scale = d1 * 255.0 / 256.0;\n" +
                            "  float th0 = 1.0;\n" +
                            "  float g = color.g * scale;\n" +
                            "  float g0 = floor(g);\n" +
                            "  float g1 = g0 + 1.0;\n" +
                            "  float dg = g - g0;\n" +
                            "  float b = color.b * scale;\n" +
                            "  b = b + g0 / 5.0 ;\n" +
                            "  if(b < th0) b = th0;\n" +
                            "  if(b > d1 - th0) b = d1 - th0;\n" +
                            "  float off0 =  (b + g0 * dstep) / total;\n" +
                            "  float off1 =  (b + g1 * dstep) / total;\n" +
                            "  vec2 p0 = vec2(off0, color.r);\n" +
                            "  vec2 p1 = vec2(off1, color.r);\n" +
                            "  vec4 dcolor0 = texture2D(tex_frame, p0);\n" +
                            "  vec4 dcolor1 = texture2D(tex_frame, p1);\n" +
                            "  vec4 colordst = dcolor0 * (1.0 - dg) + dcolor1 * dg;\n" +
                            "  colordst = color * (1.0 - strength) + colordst * strength;\n" +
                            "  gl_FragColor = vec4(colordst.rgb, 1.0);\n" +
                            "}\n");

            // Same lookup as the 2D program with an external sampler, so any change to the table
            // math must be made in both strings.
            shaderProgramExternal = new GLShaderProgram(
                    vertexShaderStr,
                    "#extension GL_OES_EGL_image_external : require\n" +
                            "precision mediump float;\n" +
                            "uniform samplerExternalOES tex_sampler;\n" +
                            "uniform sampler2D tex_frame;\n" +
                            "uniform float strength;\n" +
                            "varying vec2 v_texcoord;\n" +
                            "void main() {\n" +
                            "  vec4 color = texture2D(tex_sampler, v_texcoord);\n" +
                            "  float dstep = 64.0;\n" +
                            "  float d1 = dstep - 1.0;\n" +
                            "  float total = dstep * dstep - 1.0;\n" +
                            "  float scale = d1 * 255.0 / 256.0;\n" +
                            "  float th0 = 1.0;\n" +
                            "  float g = color.g * scale;\n" +
                            "  float g0 = floor(g);\n" +
                            "  float g1 = g0 + 1.0;\n" +
                            "  float dg = g - g0;\n" +
                            "  float b = color.b * scale;\n" +
                            "  b = b + g0 / 5.0 ;\n" +
                            "  if(b < th0) b = th0;\n" +
                            "  if(b > d1 - th0) b = d1 - th0;\n" +
                            "  float off0 =  (b + g0 * dstep) / total;\n" +
                            "  float off1 =  (b + g1 * dstep) / total;\n" +
                            "  vec2 p0 = vec2(off0, color.r);\n" +
                            "  vec2 p1 = vec2(off1, color.r);\n" +
                            "  vec4 dcolor0 = texture2D(tex_frame, p0);\n" +
                            "  vec4 dcolor1 = texture2D(tex_frame, p1);\n" +
                            "  vec4 colordst = dcolor0 * (1.0 - dg) + dcolor1 * dg;\n" +
                            "  colordst = color * (1.0 - strength) + colordst * strength;\n" +
                            "  gl_FragColor = vec4(colordst.rgb, 1.0);\n" +
                            "}\n");

        }
    }

    @Override
    public void prepare() {
        if(colorTableTexture == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Keeps the decoded bitmap at the resource's own pixel size instead of rescaling it
            // for screen density, which would resample the table's cells.
            opts.inScaled = false;
            Bitmap bmp = BitmapFactory.decodeResource(resources, resourceId, opts);
            // A failed decode leaves colorTableTexture null, so render draws nothing and the next
            // prepare tries again.
            if(bmp != null) {
                colorTableTexture = GLTexture.createTextureFromBitmap(bmp);
                // The bitmap is recycled as soon as the texture exists, so createTextureFromBitmap
                // must be finished with its pixels when it returns.
                bmp.recycle();
            }
        }
    }

    @Override
    public void setParameters(String key, Object param) {
        // A null or unknown key matches no branch and is ignored. For "strength" the param must be
        // a Float: null fails unboxing with a NullPointerException, and other types throw
        // ClassCastException.
        if(TextUtils.equals(key, "tex_vertices")){
            texVertices = (float[]) param;
        }else if(TextUtils.equals(key,"strength")){
            strength = (float)param;
        }
    }

    @Override
    public void render(GLTexture tex, int x, int y, int width, int height) {
        // Only external OES and GL_TEXTURE_2D inputs get a program. Any other target, a null
        // texture, or a call before init leaves p null, and the frame is skipped.
        GLShaderProgram p = tex != null ? selectShaderProgramByTarget(tex.getTextureTarget()) : null;
        if(tex != null && p != null) {
            prepare();
            // The input is bound to unit 0 and the table to unit 1. If the table could not be
            // loaded or beginScene fails, nothing is drawn.
            if(colorTableTexture != null && p.beginScene()) {
                p.setViewport(x, y, width, height);
                p.setRenderTarget("tex_sampler", 0, tex.getTextureID(),tex.getTextureTarget());
                p.setRenderTarget("tex_frame", 1, colorTableTexture.getTextureID(), colorTableTexture.getTextureTarget());
                p.setHostValue("strength", strength);
                p.setTexVertices(texVertices);
                p.endScene();
            }
        }
    }

    @Override
    public void release() {
        // After release, init must run again before render draws, and the next prepare reloads the
        // table.
        if(colorTableTexture != null) {
            colorTableTexture.recyle();
            colorTableTexture = null;
        }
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
