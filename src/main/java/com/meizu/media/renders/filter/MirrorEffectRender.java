/*
 * Mirrors the image across a vertical or a horizontal line. The shader reflects any texture
 * coordinate beyond center_x or center_y back across it; for example, x 0.8 with center_x 0.5
 * samples x 0.2. Values from setParameters are clamped to 0..1 and handed to the shader in
 * initShader.
 */
package com.meizu.media.renders.filter;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.effect.RenderInfo;

public class MirrorEffectRender extends EffectRender {

    private float centerX = 1.0f, centerY = 0.5f;

    public MirrorEffectRender(Context context, GLCanvas glCanvas, String type) {
        super(context, glCanvas, type);
        mKey = type;
    }

    @Override
    public void setParameters(String key, Object value) {
        if (TextUtils.equals(key, "center_x")) {
            float x = (Float) value;
            centerX = x < 0 ? 0 : ((x > 1) ? 1 : x);
            // Setting one axis moves the other to 1.0, which no coordinate in 0..1 exceeds, so
            // only the chosen axis is reflected. The defaults reflect only y above 0.5.
            centerY = 1.0f;
        } else if (TextUtils.equals(key, "center_y")) {
            float y = (Float) value;
            centerY = y < 0 ? 0 : ((y > 1) ? 1 : y);
            centerX = 1.0f;
        }
        super.setParameters(key,value);
    }

    @Override
    protected void initShader(RenderInfo meshMap) {
        super.initShader(meshMap);
        setHostValue("center_x", centerX);
        setHostValue("center_y", centerY);
    }

    @Override
    public String getFragmentShader() {
        return "#extension GL_OES_EGL_image_external : require\n" +
		              	"precision mediump float;\n" +
		              	"uniform samplerExternalOES sTexture;\n" +
		              	"uniform float center_x;\n" +
		              	"uniform float center_y;\n" +
		              	"varying vec2 vTexCoord;\n" +
							"void main() {\n" +
					  	"  vec2 v_texcoord2 = vTexCoord;\n" +
					  	"  if(v_texcoord2.x > center_x) {\n" +
					  	"    v_texcoord2.x = 2.0 * center_x - v_texcoord2.x;\n" +
					  	"  }\n" +
					  	"  if(v_texcoord2.y > center_y) {\n" +
					  	"    v_texcoord2.y = 2.0 * center_y - v_texcoord2.y;\n" +
					  	"  }\n" +
					  	"  gl_FragColor = texture2D(sTexture,v_texcoord2);\n" +
					  	"}\n";
    }
}
