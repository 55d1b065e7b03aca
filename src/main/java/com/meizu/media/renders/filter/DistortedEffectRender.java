/*
 * A swirl filter. Pixels within radius of a centre point, in texture coordinates, are sampled from
 * a position rotated about that centre, and the rotation grows toward the centre. setParameters
 * stores and clamps the values, and initShader copies them into the shader's uniforms.
 */
package com.meizu.media.renders.filter;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.effect.RenderInfo;

public class DistortedEffectRender extends EffectRender {
    private float radiusSquared = 0.2f;
    /**
     * Peak rotation in radians, reached at the centre.
     */
    private float strength = 4.0f;
    private float centerX = 0.5f;
    private float centerY = 0.5f;

    public DistortedEffectRender(Context context, GLCanvas canvas, String key) {
        super(context, canvas, key);
        mKey = key;
    }

    @Override
    public void setParameters(String key, Object value) {
        // The given value reaches the shader's radius uniform, where it is compared with the
        // distance. For example, 0.5 gives an effect radius of 0.5 in texture units.
        if(TextUtils.equals(key, "radius")) {
            float radius = (Float)value;
            radiusSquared = radius;
        } else if(TextUtils.equals(key, "strength")) {
            strength = (Float)value;
        } else if(TextUtils.equals(key, "center_x")) {
            // The centre is clamped to 0..1, the texture coordinate range; radius and strength are
            // not limited.
            centerX = (Float)value;
            if(centerX < 0){
                centerX = 0;
            }
            if(centerX > 1.0f) {
                centerX = 1.0f;
            }
        } else if(TextUtils.equals(key, "center_y")) {
            centerY = (Float)value;
            if(centerY < 0){
                centerY = 0;
            }
            if(centerY > 1.0f) {
                centerY = 1.0f;
            }
        }
        super.setParameters(key,value);
    }
    @Override
    protected void initShader(RenderInfo info){
        super.initShader(info);
        setHostValue("radius", radiusSquared );
        setHostValue("strength",strength);
        setHostValue("center_x",centerX);
        setHostValue("center_y",centerY);
    }
    public String getFragmentShader() {
        // Inside the radius the angle is strength * ((radius - dist) / radius)^2 radians. It falls
        // to zero at the edge, so the swirl joins the untouched area. Example with the defaults
        // radius 0.2 and strength 4: a pixel 0.1 from the centre turns by 4 * 0.5^2 = 1 radian,
        // and one at the centre by 4 radians. Outside the radius the coordinate passes through
        // unchanged.
        return  "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "uniform float radius;\n" +
                "uniform float strength;\n" +
                "uniform float center_x;\n" +
                "uniform float center_y;\n" +
                "varying vec2 vTexCoord;\n" +
                "void main() {\n" +
                "  vec2 v_texcoord2 = vTexCoord;\n" +
                "   float dx = vTexCoord.x - center_x;\n" +
                "  float dy = vTexCoord.y - center_y;\n" +
                "  float dist = sqrt(dx * dx + dy * dy);\n" +
                "  if(dist < radius) {\n" +
                "    float angle = (radius - dist) / radius;\n" +
                "    angle = strength * angle * angle;\n" +
                "    float fsin = sin(angle);\n" +
                "    float fcos = cos(angle);\n" +
                "    v_texcoord2 = vec2(dx * fcos + dy * fsin + center_x, -dx * fsin + dy * fcos + center_y);\n" +
                "  }\n" +
                "   gl_FragColor = texture2D(sTexture,v_texcoord2);\n" +
                "}\n";
    }
}
