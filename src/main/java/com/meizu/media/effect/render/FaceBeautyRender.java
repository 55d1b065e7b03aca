/*
 * Passes each frame to an external engine that applies smoothing, toning, slimming,
 * eye-enlargement and eye-circle settings, then draws the engine's output texture into the
 * viewport. On each render, initFaceBeautyRender creates the engine on first use, with preview and
 * view sizes read from EffectRenderContext, or sends it later size changes. The strengths stored
 * by setParameters are sent to the engine on every frame before processing. release destroys the
 * engine and its output texture, so the next render builds them again.
 */
package com.meizu.media.effect.render;

import android.opengl.Matrix;

import com.ralritia.vfb.VFBConfig;
import com.talrevik.vfb.VfbEngineCtx;
import com.meizu.media.effect.gles.GLTexture;
import com.meizu.media.effect.views.EffectRenderContext;

public class FaceBeautyRender extends BaseRender{

    public static final int FB_SMOOTH = 0x01;
    public static final int FB_TONE = 0x02;
    public static final int FB_SLIM = 0x03;
    public static final int FB_EYE_ENLARGE = 0x04;
    public static final int FB_EYE_CIRCLE = 0x05;

    //Parameter keys
    public static final String KEY_SMOOTH = "smoothing-Strength";
    public static final String KEY_TONE = "toning-Strength";
    public static final String KEY_SLIME = "slimming-Strength";
    public static final String KEY_EYE = "eyeEnlargement-Strength";

    /**
     * True only after engine.create succeeds. If creation fails, engine stays non-null, so there
     * is no retry until release clears it.
     */
    private boolean engineReady = false;

    private int previewWidth;
    private int previewHeight;

    private int viewWidth;
    private int viewHeight;

    private int smoothingStrength;
    private int toningStrength;
    private int slimmingStrength;
    private int eyeEnlargementStrength;
    private int eyeCirclesStrength;

    private VfbEngineCtx engine;

    private GLTexture outputTexture;

    /**
     * Fixed u,v pairs for the four vertices, used with the identity matrix because the frame's
     * texture matrix has already been handed to engine.process.
     */
    private static final float[] texCoords = {0.0f, 1.0f, 1.0f, 1.0f,0.0f, 0.0f, 1.0f, 0.0f};

    private final float[] matrix = new float[16];

    public FaceBeautyRender() {
        super();

        Matrix.setIdentityM(matrix,0);

        // These four strengths start at the 255 maximum; eye-circle strength starts at 0.
        smoothingStrength = 0xFF;
        toningStrength = 0xFF;
        slimmingStrength = 0xFF;
        eyeEnlargementStrength = 0xFF;
    }

    protected void initFaceBeautyRender() {

        EffectRenderContext renderContext = EffectRenderContext.getInstance();
        if(engine == null) {

            String libPaths = new VFBConfig().getLibaryPath(mDeviceType);
            // The library path for the device type is set up before the engine is constructed.
            VfbEngineCtx.initVFBConfig(libPaths);
            engine = new VfbEngineCtx();
            if(engine != null) {

                previewWidth = renderContext.getPreviewSizeWidth();
                previewHeight = renderContext.getPreviewSizeHeight();

                viewWidth = renderContext.getViewWidth();
                viewHeight = renderContext.getViewHeight();

                engineReady = engine.create(previewWidth,previewHeight,viewWidth,viewHeight);

                if(engineReady) {
                    // The output texture matches the view size, not the preview size.
                    outputTexture = GLTexture.createTexture(viewWidth,viewHeight);
                }
            }

        } else if(engineReady) {

            // Size changes reach the engine only while it is ready, and only for the pair of
            // dimensions that changed.
            if(previewWidth != renderContext.getPreviewSizeWidth() || previewHeight != renderContext.getPreviewSizeHeight()) {
                previewWidth = renderContext.getPreviewSizeWidth();
                previewHeight = renderContext.getPreviewSizeHeight();
                engine.setPreviewSize(previewWidth,previewHeight);
            }

            if(viewWidth != renderContext.getViewWidth() || viewHeight != renderContext.getViewHeight()) {
                viewWidth = renderContext.getViewWidth();
                viewHeight = renderContext.getViewHeight();

                engine.setViewSize(viewWidth, viewHeight);
                if(outputTexture != null) {
                    outputTexture.setSize(viewWidth,viewHeight);
                }
            }
        }
    }

    @Override
    public void setParameters(String key, Object value) {

        super.setParameters(key, value);

        // The cast runs before any key check, so every value passed here must be an Integer,
        // whatever the key.
        int params = (int) value;

        if(KEY_EYE.equals(key)) {
            // Clamps to [0, 255]: 300 becomes 255 and -5 becomes 0.
            int strength = params < 0 ? 0 : (params > 255 ? 255 : params);
            eyeEnlargementStrength = strength;
        } else if(KEY_SLIME.equals(key)) {
            int strength = params < 0 ? 0 : (params > 255 ? 255 : params);
            slimmingStrength = strength;
        } else if(KEY_SMOOTH.equals(key)) {
            int strength = params < 0 ? 0 : (params > 255 ? 255 : params);
            smoothingStrength = strength;
        } else if(KEY_TONE.equals(key)) {
            int strength = params < 0 ? 0 : (params > 255 ? 255 : params);
            toningStrength = strength;
        }
    }

    @Override
    public void render(GLTexture texture, int x, int y, int width, int height) {
        setupGraphics();
        initFaceBeautyRender();

        // When the engine is not ready, nothing is drawn for this frame.
        if(engineReady) {
            EffectRenderContext renderContext = EffectRenderContext.getInstance();
            engine.setSmoothingStrength(smoothingStrength);
            engine.setToningStrength(toningStrength);
            engine.setSlimmingStrength(slimmingStrength);
            engine.setEyeEnlargementStrength(eyeEnlargementStrength);
            engine.setEyeCirclesRemovalStrength(eyeCirclesStrength);
            engine.setShowFaceRectangles(false,false);
            // The engine writes its result into outputTexture, using the texture matrix from the
            // shared render context.
            engine.process(renderContext.getTexMatrix(),outputTexture.getTextureID());

            // Draws the processed texture into the requested viewport only if beginScene reports
            // success.
            if (mShaderProgram.beginScene()) {

                mShaderProgram.setViewport(x, y, width, height);
                mShaderProgram.setRenderTarget("tex_sampler", 0,
                        outputTexture.getTextureID(), outputTexture.getTextureTarget());
                mShaderProgram.setPosVertices(mPosVertices);
                mShaderProgram.setTexVertices(texCoords);
                mShaderProgram.setMvpMatrix(matrix);
                mShaderProgram.setTexMatrix(matrix);
                mShaderProgram.endScene();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        if(engine != null) {
            engine.destroy();
            // Both engine and output texture are nulled, so the next render creates them again.
            engine = null;
        }

        if(outputTexture != null) {
            outputTexture.recycle();
            outputTexture = null;
        }
    }
}
