/*
 * Recolors each frame through a 64-level lookup table loaded from a bitmap resource, then blends
 * the result with the original by a strength factor. setParameters stores the strength, and
 * updateParameters uploads the table as a texture on first use and binds it beside the frame on
 * every draw. release frees the table so the next draw loads it again. Both shader builders emit
 * the same lookup.
 */
package com.meizu.media.effect.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.meizu.media.effect.gles.GLShaderProgram;
import com.meizu.media.effect.gles.GLTexture;

public class ColorTableRender extends BaseRender{

    /**
     * Blend weight in the shader: 1 gives the pure table color, 0 the untouched frame, and 0.25
     * moves a quarter of the way toward the table color.
     */
    private float strength = 1.0f;
    /**
     * Created on the first draw after construction or release, and owned here until release
     * recycles it.
     */
    private GLTexture lutTexture;

    @Override
    public void setParameters(String key, Object value) {
        super.setParameters(key, value);

        if(TextUtils.equals(key,"strength")) {
            // The cast unboxes a Float, so another value type throws ClassCastException and null
            // throws NullPointerException.
            strength = (float) value;
        }
    }

    @Override
    protected void updateParameters(GLShaderProgram shaderProgram, GLTexture texture, int x, int y, int width, int height) {
        super.updateParameters(shaderProgram, texture, x, y, width, height);

        if(lutTexture == null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Turns off density scaling so the bitmap keeps the resource's exact pixel size, which
            // the shader's fixed 64-step addressing relies on.
            opt.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),mResourceID,opt);
            if(bitmap != null) {
                lutTexture = GLTexture.createTextureFromBitmap(bitmap);
                // The pixels now live in the GL texture, so the bitmap's memory can be freed at
                // once.
                bitmap.recycle();
            }
        }

        // Binds the table to texture unit 1, so it sits beside the frame sampler instead of
        // replacing it.
        shaderProgram.setRenderTarget("tex_frame",1,lutTexture.getTextureID(),lutTexture.getTextureTarget());
        shaderProgram.setHostValue("strength",strength);
    }

    @Override
    public void release() {
        super.release();
        if(lutTexture != null) {
            lutTexture.recycle();
            lutTexture = null;
        }
    }

    @Override
    protected String getFragmentShader() {
        StringBuilder shader = new StringBuilder();

        shader.append("precision mediump float;\n");
        shader.append("uniform sampler2D tex_sampler;\n");
        shader.append("uniform sampler2D tex_frame;\n");
        shader.append("uniform float strength;\n");
        shader.append("varying vec2 v_texcoord;\n");

        shader.append("void main() {\n");
        shader.append("  vec4 color = texture2D(tex_sampler, v_texcoord);\n");

        shader.append("  float dstep = 64.0;\n");
        shader.append("  float d1 = dstep - 1.0;\n");
        // total is 4095, the last x index of a row holding 64 blocks of 64 entries.
        shader.append("  float total = dstep * dstep - 1.0;\n");

        //compensation the error
        shader.append("  float scale = d1 * 255.0 / 256.0;\n");
        shader.append("  float th0 = 1.0;\n");

        //get the integer and float of g
        shader.append("  float g = color.g * scale;\n");
        // Example: color.g 0.5 times scale (63 × 255/256 ≈ 62.75) gives g ≈ 31.38, so g0 = 31, g1
        // = 32 and dg ≈ 0.38.
        shader.append("  float g0 = floor(g);\n");
        shader.append("  float g1 = g0 + 1.0;\n");
        shader.append("  float dg = g - g0;\n");

        //get b and clamp it
        shader.append("  float b = color.b * scale;\n");
        // Adds a fifth of the green block index to b, then keeps b at least one entry from either
        // end of the 64-entry block.
        shader.append("  b = b + g0 / 5.0 ;\n");
        shader.append("  if(b < th0) b = th0;\n");
        shader.append("  if(b > d1 - th0) b = d1 - th0;\n");

        //get blue texture coordiante
        shader.append("  float off0 =  (b + g0 * dstep) / total;\n");
        shader.append("  float off1 =  (b + g1 * dstep) / total;\n");

        //get red texture coordiante
        shader.append("  vec2 p0 = vec2(off0, color.r);\n");
        shader.append("  vec2 p1 = vec2(off1, color.r);\n");

        shader.append("  vec4 dcolor0 = texture2D(tex_frame, p0);\n");
        shader.append("  vec4 dcolor1 = texture2D(tex_frame, p1);\n");

        shader.append("  vec4 colordst = dcolor0 * (1.0 - dg) + dcolor1 * dg;\n");
        shader.append("  colordst = color * (1.0 - strength) + colordst * strength;\n");
        // Alpha is forced to 1, so any source transparency is dropped.
        shader.append("  gl_FragColor = vec4(colordst.rgb, 1.0);\n");
        shader.append("}\n");

        return shader.toString();
    }

    @Override
    protected String getFragmentShaderOES() {
        StringBuilder shader = new StringBuilder();
        // The external sampler type needs this extension directive first; the rest matches
        // getFragmentShader.
        shader.append("#extension GL_OES_EGL_image_external : require\n");
        shader.append("precision mediump float;\n");
        shader.append("uniform samplerExternalOES tex_sampler;\n");
        shader.append("uniform sampler2D tex_frame;\n");
        shader.append("uniform float strength;\n");
        shader.append("varying vec2 v_texcoord;\n");

        shader.append("void main() {\n");
        shader.append("  vec4 color = texture2D(tex_sampler, v_texcoord);\n");

        shader.append("  float dstep = 64.0;\n");
        shader.append("  float d1 = dstep - 1.0;\n");
        shader.append("  float total = dstep * dstep - 1.0;\n");

        //compensation the error
        shader.append("  float scale = d1 * 255.0 / 256.0;\n");
        shader.append("  float th0 = 1.0;\n");

        //get the integer and float of g
        shader.append("  float g = color.g * scale;\n");
        shader.append("  float g0 = floor(g);\n");
        shader.append("  float g1 = g0 + 1.0;\n");
        shader.append("  float dg = g - g0;\n");

        //get b and clamp it
        shader.append("  float b = color.b * scale;\n");
        shader.append("  b = b + g0 / 5.0 ;\n");
        shader.append("  if(b < th0) b = th0;\n");
        shader.append("  if(b > d1 - th0) b = d1 - th0;\n");

        //get blue texture coordiante
        shader.append("  float off0 =  (b + g0 * dstep) / total;\n");
        shader.append("  float off1 =  (b + g1 * dstep) / total;\n");

        //get red texture coordiante
        shader.append("  vec2 p0 = vec2(off0, color.r);\n");
        shader.append("  vec2 p1 = vec2(off1, color.r);\n");

        shader.append("  vec4 dcolor0 = texture2D(tex_frame, p0);\n");
        shader.append("  vec4 dcolor1 = texture2D(tex_frame, p1);\n");

        shader.append("  vec4 colordst = dcolor0 * (1.0 - dg) + dcolor1 * dg;\n");
        shader.append("  colordst = color * (1.0 - strength) + colordst * strength;\n");
        shader.append("  gl_FragColor = vec4(colordst.rgb, 1.0);\n");
        shader.append("}\n");

        return shader.toString();
    }
}
