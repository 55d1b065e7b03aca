/*
 * Clamps every pixel outside a circle around the image centre onto the circle's edge along the
 * same ray, which stretches the rim pixels outward. The radius comes from setParameters and is
 * handed to the shader in initShader.
 */
package com.meizu.media.renders.filter;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.effect.RenderInfo;

public class TimetunnelEffectRender extends EffectRender {

    /**
     * Stored already squared, so the shader compares it with the squared distance without taking a
     * root; the default of 0.2 corresponds to a radius near 0.45.
     */
    private float squaredRadius = 0.2f; // default to 0.2f

    public TimetunnelEffectRender(Context context, GLCanvas glCanvas, String type) {
        super(context, glCanvas, type);
        mKey = type;
    }

    @Override
    public void setParameters(String key, Object value) {
        if(TextUtils.equals(key,"radius")) {
            float radius = (Float)value;
            // A radius of 0.3 stores 0.09. A pixel at dx 0.4, dy 0 then has dist 0.16 and factor
            // 0.75, so it samples x 0.8, which lies on the circle.
            squaredRadius = radius * radius;
        }
        super.setParameters(key, value);
    }

    @Override
    protected void initShader(RenderInfo meshMap) {
        super.initShader(meshMap);
        setHostValue("radius", squaredRadius);
    }

    @Override
    public String getFragmentShader() {
        return
            "#extension GL_OES_EGL_image_external : require\n" +
        	"precision mediump float;\n" +
        	"uniform samplerExternalOES sTexture;\n" +
        	"uniform float radius;\n" +
        	"varying vec2 vTexCoord;\n" +
			"void main() {\n" +
			"  vec2 v_texcoord2 = vTexCoord;\n" +
			"  float dx = vTexCoord.x - 0.5;\n" +
			"  float dy = vTexCoord.y - 0.5;\n" +
			"  float dist = dx * dx + dy * dy;\n" +
			"  if(dist > radius) {\n" +
			"    float factor = sqrt(radius / dist);\n" +
			"    v_texcoord2.x = factor * dx + 0.5;\n" +
			"    v_texcoord2.y = factor * dy + 0.5;\n" +
			"  }\n" +
			"  gl_FragColor = texture2D(sTexture,v_texcoord2);\n" +
			"}\n";
    }
}
