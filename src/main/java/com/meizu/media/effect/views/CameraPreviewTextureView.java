/*
 * A view group that hosts a TextureView as its display and drives a camera preview drawn with
 * OpenGL ES. The TextureView's surface becomes an EGL window on a dedicated thread, while the draw
 * functor creates the SurfaceTexture that receives camera frames; both paths request the EGL
 * thread's init, which succeeds once both exist. Each refresh() renders one frame through the
 * selected render and notifies the listener, and destroying the surface releases all GL state
 * synchronously.
 */
package com.meizu.media.effect.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.media.effect.gles.GLFramebuffer;
import com.meizu.media.effect.gles.GLTexture;
import com.meizu.media.effect.render.BaseRender;
import com.meizu.media.effect.render.RenderFactory;
import com.meizu.media.effect.render.RenderFactory$RenderType;

import javax.microedition.khronos.egl.EGLContext;

public class CameraPreviewTextureView extends ViewGroup implements TextureView.SurfaceTextureListener {
    /**
     * Receives events relayed from the main handler, which report the camera SurfaceTexture rather
     * than the TextureView's own.
     */
    TextureView.SurfaceTextureListener surfaceTextureListener;
    /**
     * Camera frame target created by the draw functor; null until the first GL draw and again
     * after release.
     */
    SurfaceTexture surfaceTexture;
    GLTexture previewTexture;
    int surfaceWidth, surfaceHeight;
    HandlerThread eglThread;
    GLFramebuffer framebuffer;
    BaseRender defaultRender;
    CameraPreviewTextureView$CameraPreviewTextureViewEGLHandler eglHandler;
    CameraPreviewTextureView$CameraPreviewTextureViewHandler handler;
    EGLContext eglContext;
    boolean needSubEffect;
    /**
     * Ring of three quarter-size textures the EGL thread copies frames into for the effect
     * preview; textureIndex is the next slot to write.
     */
    GLTexture[] subEffectTextures = new GLTexture[3];
    int textureIndex = 0;
    float[] texMatrix = new float[16];

    static final float[] POS_VERTICES = {
            -1.0f, -1.0f, 1.0f, -1.0f,
            -1.0f, 1.0f, 1.0f, 1.0f
    };

    static final float[] TEX_VERTICES = {
            0.0F, 0.0F, 1.0F, 0.0F,
            0.0F, 1.0F, 1.0F, 1.0F
    };

    private String deviceType;
    private TextureView textureView;
    /**
     * selectedRender is what setRender chose; activeRender is what the EGL thread last drew with,
     * and it switches to selectedRender before a frame.
     */
    BaseRender selectedRender;
    BaseRender activeRender;
    private CameraPreviewTextureView$CameraPreviewTextureViewDrawFunctor drawFunctor;

    public CameraPreviewTextureView(Context context) {
        super(context);
        initCameraPreviewTextureView();
    }

    public CameraPreviewTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCameraPreviewTextureView();
    }

    public CameraPreviewTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCameraPreviewTextureView();
    }

    protected void initCameraPreviewTextureView() {
        drawFunctor = new CameraPreviewTextureView$CameraPreviewTextureViewDrawFunctor(this);
        handler = new CameraPreviewTextureView$CameraPreviewTextureViewHandler(this, this);
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        addView(textureView);
        // Plain render used for the sub-effect copy regardless of the selected one.
        defaultRender = RenderFactory.getInstance().getRender(getContext(), RenderFactory$RenderType.NONE, "");
    }

    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        surfaceTextureListener = listener;
    }

    public void setDeviceType(String type) {
        deviceType = type;
    }

    public void setRender(RenderFactory$RenderType type) {
        // Only records the choice; the EGL thread adopts it on its next frame. The device type set
        // earlier is passed along, so call setDeviceType first.
        selectedRender = RenderFactory.getInstance().getRender(getContext(), type, deviceType);
    }

    public void setNeedDoSubEffect(boolean need) {
        needSubEffect = need;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Children are placed left to right from the left edge, wrapping to a new row when the next child would
     * pass the measured width. The row advances by that child's height.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int measuredWidth = getMeasuredWidth();
        int childCount = getChildCount();
        int top = 0;
        for (int i = 0 ,j = 0; j < childCount; j++) {
            View view = getChildAt(j);
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            if (i + w > measuredWidth) {
                top += h;
                i = 0;
            }
            view.layout(i, top, i + w, top + h);
            i += w;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The functor draws after the children; its first draw creates the camera SurfaceTexture
        // and may trigger EGL init.
        drawFunctor.draw(canvas);
    }

    public SurfaceTexture getSurfaceTexture() {
        // Before the first GL draw this falls back to the TextureView's own SurfaceTexture.
        return surfaceTexture == null ? textureView.getSurfaceTexture() : surfaceTexture;
    }

    public void setTransform(Matrix m) {
        textureView.setTransform(m);
    }

    public Matrix getTransform(Matrix m) {
        return textureView.getTransform(m);
    }

    public Bitmap getBitmap() {
        return textureView.getBitmap();
    }

    public Bitmap getBitmap(int width, int height) {
        return textureView.getBitmap(width, height);
    }

    public Bitmap getBitmap(Bitmap bitmap) {
        return textureView.getBitmap(bitmap);
    }

    public BaseRender getRender() {
        return selectedRender;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Orders the size as portrait, e.g. 1920x1080 becomes surfaceWidth 1080, surfaceHeight
        // 1920.
        if(width < height){
            surfaceWidth = width;
            surfaceHeight = height;
        }else {
            surfaceWidth = height;
            surfaceHeight = width;
        }
        eglThread = new HandlerThread("CameraPreviewTextureView");
        eglThread.start();
        eglHandler = new CameraPreviewTextureView$CameraPreviewTextureViewEGLHandler(this, eglThread.getLooper());
        if (eglHandler != null) {
            // Hands over the window target first and waits, since the EGL surface is built on it
            // during init.
            eglHandler.sendMessageSync(CameraPreviewTextureView$CameraPreviewTextureViewEGLHandler.MSG_INIT_SURFACE_EGL, surface);
            // If the draw functor already ran, init happens here; otherwise the functor triggers
            // it on its first draw.
            if (surfaceTexture != null) {
                eglHandler.sendMessageSync(CameraPreviewTextureView$CameraPreviewTextureViewEGLHandler.MSG_INIT_EGL, eglContext);
            }
        }
        EffectRenderContext.getInstance().setViewSize(surfaceWidth, surfaceHeight);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Clearing eglHandler first stops refresh() and the draw functor from queuing more work;
        // pending refreshes are dropped before the blocking release.
        CameraPreviewTextureView$CameraPreviewTextureViewEGLHandler temp = eglHandler;
        eglHandler = null;
        if (temp != null) {
            temp.removeMessages(CameraPreviewTextureView$CameraPreviewTextureViewEGLHandler.MSG_REFRESH);
            temp.sendMessageSync(CameraPreviewTextureView$CameraPreviewTextureViewEGLHandler.MSG_RELEASE_EGL);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

    public void refresh() {
        if (eglHandler != null) {
            // Asynchronous; each refresh renders one frame and posts one frame-available event.
            // Does nothing before the surface exists or after it is destroyed.
            eglHandler.sendEmptyMessage(CameraPreviewTextureView$CameraPreviewTextureViewEGLHandler.MSG_REFRESH);
        }
    }
}
