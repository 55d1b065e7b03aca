/*
 * Swirls the pixels inside a circle around a movable centre. Each sample point is rotated by an
 * angle that is largest at the centre and falls to zero at the circle's edge. init builds a 2D and
 * an external OES program with the same math. render chooses one by the input's texture target and
 * uploads radius, strength and centre on every draw, while setParameters only changes the stored
 * values. init must run before render draws anything.
 */
package com.meizu.media.renderer.filter.imageproc;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.gles.GLShaderProgram;
import com.meizu.media.renderer.gles.GLTexture;

public class DistortedFilter implements Filter{
    private GLShaderProgram shaderProgram2D;
    private GLShaderProgram shaderProgramExternal;

    /**
     * Holds the value uploaded as the "radius" uniform. setParameters stores the radius it is
     * given, and this default is uploaded as it stands.
     */
    private float radiusSquared = 0.2f;
    /**
     * Rotation in radians at the centre itself. It is not clamped, and negative values turn the
     * swirl the other way.
     */
    private float strength = 4.0f;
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
            // Inside the radius the angle is strength*((radius-dist)/radius)^2. With radius 0.2,
            // strength 4 and dist 0.1, (0.1/0.2)^2=0.25 gives 1.0 radian, and dist 0 gives the
            // full 4 radians. Distance is measured in texture units on both axes, so the circle
            // stretches with the frame's aspect ratio. A radius of 0 or less never passes dist <
            // radius, so the division by radius is never reached.
            shaderProgram2D = new GLShaderProgram(
                    vertexShaderStr,
                    "precision mediump float;\n" +
                            "uniform sampler2D tex_sampler;\n" +
                            "uniform float radius;\n" +
                            "uniform float strength;\n" +
                            "uniform float center_x;\n" +
                            "uniform float center_y;\n" +
                            "varying vec2 v_texcoord;\n" +
                            "void main() {\n" +
                            "  vec2 v_texcoord2 = v_texcoord;\n" +
                            "  float dx = v_texcoord.x - center_x;\n" +
                            "  float dy = v_texcoord.y - center_y;\n" +
                            "  float dist = sqrt(dx * dx + dy * dy);\n" +
                            "  if(dist < radius) {\n" +
                            "    float angle = (radius - dist) / radius;\n" +
                            "    angle = strength * angle * angle;\n" +
                            "    float fsin = sin(angle);\n" +
                            "    float fcos = cos(angle);\n" +
                            "    v_texcoord2 = vec2(dx * fcos + dy * fsin + center_x, -dx * fsin + dy * fcos + center_y);\n" +
                            "  }\n" +
                            "   gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n" +
                            "}\n");

            // Same swirl with an external sampler; both shader strings must change together.
            shaderProgramExternal = new GLShaderProgram(
                    vertexShaderStr,
                    "#extension GL_OES_EGL_image_external : require\n" +
                            "precision mediump float;\n" +
                            "uniform samplerExternalOES tex_sampler;\n" +
                            "uniform float radius;\n" +
                            "uniform float strength;\n" +
                            "uniform float center_x;\n" +
                            "uniform float center_y;\n" +
                            "varying vec2 v_texcoord;\n" +
                            "void main() {\n" +
                            "  vec2 v_texcoord2 = v_texcoord;\n" +
                            "   float dx = v_texcoord.x - center_x;\n" +
                            "  float dy = v_texcoord.y - center_y;\n" +
                            "  float dist = sqrt(dx * dx + dy * dy);\n" +
                            "  if(dist < radius) {\n" +
                            "    float angle = (radius - dist) / radius;\n" +
                            "    angle = strength * angle * angle;\n" +
                            "    float fsin = sin(angle);\n" +
                            "    float fcos = cos(angle);\n" +
                            "    v_texcoord2 = vec2(dx * fcos + dy * fsin + center_x, -dx * fsin + dy * fcos + center_y);\n" +
                            "  }\n" +
                            "   gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n" +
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
       else if(TextUtils.equals(key, "radius")){
            // The param must be a Float; any other type throws.
            radiusSquared = (float)param;
        }else if(TextUtils.equals(key,"strength")){
            strength = (float)param; //用角度来计算
        }else if(TextUtils.equals(key, "center_x")){
            // Centre coordinates are clamped to 0..1, so the swirl centre stays within the frame.
            // Radius and strength are stored unclamped, and each param must be a Float or the cast
            // throws.
            float x = (float)param;
            centerX = x < 0.0f ? 0.0f : (x > 1.0f ? 1.0f : x);
        }else if(TextUtils.equals(key, "center_y")){
            float y = (float)param;
            centerY = y < 0.0f ? 0.0f : (y > 1.0f ? 1.0f : y);
        }
    }

    @Override
    public void render(GLTexture tex, int x, int y ,int width , int height) {
        // A null texture, a target other than external OES or 2D, or a call before init leaves p
        // null, and the draw is skipped.
        GLShaderProgram p = tex != null ? selectShaderProgramByTarget(tex.getTextureTarget()) : null;
        if (tex != null && p!= null) {
            prepare();
            // Every uniform is sent on each draw, so a setParameters call takes effect on the next
            // render.
            if (p.beginScene()) {
                p.setViewport(x, y, width, height);
                p.setRenderTarget("tex_sampler", 0, tex.getTextureID(),tex.getTextureTarget());
                p.setTexVertices(texVertices);
                p.setHostValue("radius", radiusSquared);
                p.setHostValue("strength",strength);
                p.setHostValue("center_x", centerX);
                p.setHostValue("center_y", centerY);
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
