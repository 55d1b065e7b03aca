/*
 * Shows a camera preview through the render core's SurfaceTexture in one of two modes. In normal
 * mode the camera writes straight to that texture with display orientation 90. In dynamic mode the
 * core is started, the texture's frame callback comes to this view, and orientation is 0.
 * onSurfaceTextureAvailable sets preview and picture sizes and starts the first preview;
 * resumeView and pauseView restart and stop it; changeRenderMode swaps modes while preview is
 * stopped. setCameraDevice must be called before the surface appears, since that callback uses the
 * camera without a null check.
 */
package com.meizu.media.renderer.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.meizu.media.effects.camera.CameraDevice;
import com.meizu.media.renderer.core.RenderManager;
import com.meizu.media.renderer.utils.Utils;

import java.util.List;

public class CameraPreviewRenderView extends RenderView implements SurfaceTexture.OnFrameAvailableListener{
    private List<Camera.Size> supportedPreviewSizes;
    private List<Camera.Size> supportedPictureSizes;
    private CameraDevice cameraDevice;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;


    public CameraPreviewRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CameraPreviewRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreviewRenderView(Context context) {
        super(context);
    }

    public void setCameraDevice(CameraDevice device){
        cameraDevice = device;
    }

    /**
     * Acts only when a camera is set and the core reports running. Dynamic mode restarts the core
     * and registers the frame listener before attaching the texture, while normal mode just
     * reattaches it.
     */
    public void resumeView() {
        if(cameraDevice == null || !mRendererCore.isRunning()) return;
        switch (mRenderModeType) {
            case RENDER_MODE_TYPE_DYNAMIC:
                mRendererCore.startup(mSharedCore);
                SurfaceTexture st = getSurfaceTexture();
                if(mRenderModeType == RENDER_MODE_TYPE_DYNAMIC){
                    st.setOnFrameAvailableListener(this);
                }
                cameraDevice.setDisplayOrientation(0);
                cameraDevice.setPreviewTexture(st);
                break;
            case RENDER_MODE_TYPE_NORMAL:
                cameraDevice.setPreviewTexture(getSurfaceTexture());
                cameraDevice.setDisplayOrientation(90);
                break;
        }
        cameraDevice.startPreview();
    }

    /**
     * Stops the core only if it is running, then stops preview and detaches the texture so the
     * camera no longer writes to it.
     */
    public void pauseView() {
        if (cameraDevice == null) return;
        if (mRendererCore.isRunning()) {
            mRendererCore.stop();
        }
        cameraDevice.stopPreview();
        cameraDevice.setPreviewTexture(null);
    }

    /**
     * Toggles between the two modes and records the new one. Preview is stopped and detached
     * first, so the camera is not writing to the texture while the core starts or stops, and it is
     * restarted once the new binding is set.
     */
    public void changeRenderMode() {
        if (cameraDevice == null) return;
        cameraDevice.stopPreview();
        cameraDevice.setPreviewTexture(null);
        switch (mRenderModeType) {
            case RENDER_MODE_TYPE_NORMAL:
                mRendererCore.startup(mSharedCore);
                SurfaceTexture st = getSurfaceTexture();
                st.setOnFrameAvailableListener(this);
                cameraDevice.setPreviewTexture(st);
                cameraDevice.setDisplayOrientation(0);
                mRenderModeType = RENDER_MODE_TYPE_DYNAMIC;
                break;
            case RENDER_MODE_TYPE_DYNAMIC:
                mRendererCore.stop();
                cameraDevice.setPreviewTexture(getSurfaceTexture());
                cameraDevice.setDisplayOrientation(90);
                mRenderModeType = RENDER_MODE_TYPE_NORMAL;
                break;
        }
        cameraDevice.startPreview();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // super runs first so the core has been given the surface before getSurfaceTexture is read
        // below.
        super.onSurfaceTextureAvailable(surface, width, height);
        Camera.Parameters param = cameraDevice.getParameters();
        supportedPreviewSizes = param.getSupportedPreviewSizes();
        // The camera's sizes are landscape, so the view's long side is matched to their width.
        previewSize = Utils.getOptimalPreviewSize(supportedPreviewSizes, Math.max(width, height), Math.min(width, height));
        param.setPreviewSize(previewSize.width, previewSize.height);
        supportedPictureSizes = param.getSupportedPictureSizes();
        pictureSize = Utils.getOptimalPreviewSize(supportedPictureSizes, Math.max(width, height), Math.min(width, height));
        param.setPictureSize(pictureSize.width, pictureSize.height);
        cameraDevice.setParameters(param);
        RenderManager.getInstance().getRendererContext().setCameraPreviewSize(previewSize.width, previewSize.height);
        switch (mRenderModeType) {
            case RENDER_MODE_TYPE_NORMAL:
                cameraDevice.setPreviewTexture(getSurfaceTexture());
                cameraDevice.setDisplayOrientation(90);
                break;
            case RENDER_MODE_TYPE_DYNAMIC:
                SurfaceTexture st = getSurfaceTexture();
                st.setOnFrameAvailableListener(this);
                cameraDevice.setPreviewTexture(st);
                cameraDevice.setDisplayOrientation(0);
                break;
        }
        cameraDevice.startPreview();
    }

    /**
     * In dynamic mode each new camera frame makes RenderManager notify its observers, and views
     * registered in RenderView.onSurfaceTextureAvailable then redraw in update. Frames in normal
     * mode are ignored.
     */
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if(mRenderModeType == RENDER_MODE_TYPE_DYNAMIC){
            RenderManager.getInstance().notifyAllObservers();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The frame listener is cleared before super releases the core, so later frames from this
        // texture no longer call back into the view.
        SurfaceTexture st = getSurfaceTexture();
        if(st != null) {
            st.setOnFrameAvailableListener(null);
        }
        return super.onSurfaceTextureDestroyed(surface);
    }
}
