/*
 * Renders a radial bulge or pinch around an adjustable centre. Each output pixel samples the
 * source at its offset from the centre, scaled by the squared distance raised to strength and then
 * by zoom. setParameters records strength, centre and size, and initShader passes them to
 * setHostValue under the same names as the shader's uniforms.
 */
package com.meizu.media.renders.filter;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.effect.RenderInfo;

public class ExtrusionEffectRender extends EffectRender {
    private float strength = 0.2f;
    private float zoom = 1.0f;
    private float centerX = 0.5f, centerY = 0.5f;
    private int width, height;

    public ExtrusionEffectRender(Context context, GLCanvas glCanvas, String type) {
        super(context, glCanvas, type);
        mKey = type;
    }

    /**
     * Each known key expects a boxed Float, or an Integer for width and height, and a value of
     * another type throws ClassCastException. Every key, known or not, is then forwarded to the
     * base class.
     */
    @Override
    public void setParameters(String key, Object value) {
        if (TextUtils.equals(key, "strength")) {
            strength = (Float) value;
            // A negative strength sets zoom to 0, which tells initShader to derive zoom from width
            // and height; any other strength resets zoom to 1.
            zoom = (strength < 0f) ? 0f : 1.0f;
        } else if (TextUtils.equals(key, "center_x")) {
            float x = (Float) value;
            centerX = x < 0 ? 0 : ((x > 1) ? 1 : x);
        } else if (TextUtils.equals(key, "center_y")) {
            float y = (Float) value;
            centerY = y < 0 ? 0 : ((y > 1) ? 1 : y);
        } else if (TextUtils.equals(key, "width")) {
            width = (Integer) value;
        } else if (TextUtils.equals(key, "height")) {
            height = (Integer) value;
        }
        super.setParameters(key,value);
    }

    @Override
    protected void initShader(RenderInfo meshMap) {
        super.initShader(meshMap);
        setHostValue("strength", strength);
        // Width 1080 and height 1920 give 0.5625; 1920 by 1080 first gives 1.78, which is above 1,
        // so it is inverted to 0.5625. Once set, zoom stays until strength is set again. If the
        // size is zero, zoom stays 0 and every pixel samples the centre.
        if(zoom == 0 && width * height != 0) {
            zoom = ((float) width) / ((float) height);
            if(zoom  > 1) {
                zoom = ((float) height) / ((float) width);
            }
        }
        setHostValue("zoom", zoom);
        setHostValue("center_x", centerX);
        setHostValue("center_y", centerY);
    }

    @Override
    public String getFragmentShader() {
        return "#extension GL_OES_EGL_image_external : require\n" +
		              	"precision mediump float;\n" +
		              	"uniform samplerExternalOES sTexture;\n" +
		              	"uniform float strength;\n" +
		              	"uniform float zoom;\n" +
		              	"uniform float center_x;\n" +
		              	"uniform float center_y;\n" +
		              	"varying vec2 vTexCoord;\n" +
							"void main() {\n" +
					  	"  float dx = vTexCoord.x - center_x;\n" +
					  	"  float dy = vTexCoord.y - center_y;\n" +
					  	"  float dist = dx * dx + dy * dy;\n" +
					  	"  float factor = pow(dist, strength) * zoom;\n" +
					  	"  vec2 v_texcoord2 = vec2(dx * factor + center_x, dy * factor + center_y);\n" +
					  	"  gl_FragColor = texture2D(sTexture,v_texcoord2);\n" +
					  	"}\n";
    }

}
