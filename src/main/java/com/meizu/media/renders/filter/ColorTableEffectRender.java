/*
 * A colour filter that remaps each camera pixel through a lookup image loaded from a drawable
 * resource, then blends the result with the original by strength. The constructor decodes the
 * resource into lutTexture, initShader binds it to texture unit 1 as tex_frame and sets strength,
 * and release frees the texture.
 */
package com.meizu.media.renders.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.effect.RenderInfo;

public class ColorTableEffectRender extends EffectRender {
    private GLTexture lutTexture;
    private float strength = 1.0f;

    public ColorTableEffectRender(Context context, GLCanvas canvas, String key, int colormap) {
        super(context, canvas, key);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the lookup image at its stored pixel size, since the shader
        // addresses it by exact offsets.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), colormap, options);
        if (bitmap != null) {
            lutTexture = GLTexture.createTextureFromBitmap(bitmap);
            bitmap.recycle();
        }
    }

    @Override
    public void setParameters(String key, Object value) {
        if(TextUtils.equals(key, "strength")) {
            // The value must be a Float; any other type throws ClassCastException. Passing the
            // call on to super lets the base class handle shared keys such as tex_vertices.
            strength = (Float)value;
        }
        super.setParameters(key, value);
    }

    @Override
    protected void initShader(RenderInfo info) {
        super.initShader(info);
        setRenderTarget("tex_frame", 1, lutTexture.getTextureID(), lutTexture.getTextureTarget());
        setHostValue("strength", strength);
    }

    @Override
    public void release() {
        if (lutTexture != null) {
            lutTexture.recyle();
            lutTexture = null;
        }
    }

    @Override
    public String getFragmentShader() {
        // Green picks two neighbouring 64-wide blocks along the table's x axis. Blue picks the
        // column inside them, shifted by g0/5 and clamped to 1..62. Red gives the y coordinate,
        // and the two samples are blended by green's fraction. Example: g = 0.5 gives 0.5 * 62.754
        // = 31.377, so g0 = 31 and dg = 0.377. With b = 0.5 the column is 31.377 + 6.2 = 37.577,
        // and off0 = (37.577 + 1984) / 4095 ≈ 0.494.
        return  "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "uniform sampler2D tex_frame;\n" +
                "uniform float strength;\n" +
                "varying vec2 vTexCoord;\n" +
                "void main() {\n" +
                "  vec4 color = texture2D(sTexture, vTexCoord);\n" +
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
                "}\n";
    }
}
