/*
 * Produces an inverted greyscale image. The shader averages red, green and blue, subtracts the
 * result from 1 and writes it to all three channels with alpha 1, so the colour (0.2, 0.4, 0.6)
 * becomes grey 0.6.
 */
package com.meizu.media.renders.filter;

import android.content.Context;

import com.meizu.common.renderer.effect.GLCanvas;

public class XrayEffectRender extends EffectRender {

    public XrayEffectRender(Context context, GLCanvas glCanvas, String type) {
        super(context, glCanvas, type);
        mKey = type;
    }

    @Override
    public String getFragmentShader() {
        return "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "varying vec2 vTexCoord;\n" +
                                "void main() {\n" +
                                "  vec4 color = texture2D(sTexture,vTexCoord);\n" +
                                "  float gray = 1.0 - (color.r + color.g + color.b) / 3.0;\n" +
                                "  gl_FragColor = vec4 (gray,gray, gray, 1.0);\n" +
                                "}\n";
    }
}
