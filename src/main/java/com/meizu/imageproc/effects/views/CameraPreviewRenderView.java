/*
 * Shows a camera preview through an effect shader inside an ordinary View. A detached
 * SurfaceTexture receives frames, and the view's DrawGLFunctor, run from onDraw, attaches it to a
 * texture in the GL context and draws it with the current BaseRender. Each drawn frame, under
 * surfaceLock, runs at most one queued task, latches the newest image and copies a non-identity
 * transform into texMatrix. It then renders to the view and, at most every 100 ms, renders a
 * quarter-size copy into a bitmap texture that getBitmap reads. setEffectRenderFactory and
 * setRenderType must be called before anything is drawn, and the listener hears of creation,
 * resize, release and each drawn frame.
 */
package com.meizu.imageproc.effects.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.functor.DrawGLFunctor;
import com.meizu.common.renderer.functor.DrawGLFunctor.GLInfo;
import com.meizu.imageproc.effects.gles.GLBitmapTexture;
import com.meizu.imageproc.effects.gles.GLES20Utils;
import com.meizu.imageproc.effects.gles.GLFramebuffer;
import com.meizu.imageproc.effects.gles.GLTexture;
import com.meizu.imageproc.effects.renders.BaseRender;
import com.meizu.imageproc.effects.views.EffectRenderFactory.RenderType;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class CameraPreviewRenderView extends View {
    /**
     * Receives camera frames; it is created detached in init() and attached to previewTexture's GL
     * name on the first frame drawn after creation or after a trim.
     */
    SurfaceTexture surfaceTexture;
    SurfaceTextureListener surfaceTextureListener;
    private CameraPreviewRenderViewGLRenderer glRenderer;
    /**
     * True once surfaceTexture is bound to previewTexture in the GL context; every path that
     * releases or detaches resets it, so the next frame attaches again.
     */
    boolean textureAttached = false;
    GLTexture previewTexture ;
    GLBitmapTexture bitmapTexture;
    GLFramebuffer framebuffer;
    /**
     * Work queued to run in the GL draw callback; onDraw takes one task per frame, so n queued
     * tasks need n frames.
     */
    final Vector<Runnable> pendingTasks = new Vector<Runnable>();
    int viewWidth;
    int viewHeight;

    /**
     * Position transform handed to the render; identity until setTransform replaces it.
     */
    final float[] mvpMatrix = new float[16];
    /**
     * Texture transform for the preview; it keeps its last value whenever the SurfaceTexture
     * reports an identity transform.
     */
    final float[] texMatrix = new float[16];
    final float[] transformMatrix = new float[16];
    /**
     * Guards the surface texture, the GL textures and pendingTasks between the UI thread, the draw
     * callback and trimMemory.
     */
    final Object surfaceLock = new Object();
    CameraPreviewRenderViewHandler handler;

    EffectRenderFactory renderFactory;
    BaseRender render;
    long lastCaptureTime = 0;
    private long lastFrameTime = 0L;

    /**
     * Full-view quad corners in the order bottom-left, bottom-right, top-left, top-right.
     */
    static final float[] positionVertices = new float[] {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    static final float[] texVertices = new float[] {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    /**
     * Same corners with v swapped top to bottom; used only in the quarter-size capture pass.
     */
    static final float[] flippedTexVertices = new float[] {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, };

    /**
     * Same values as texVertices, passed only to FACE_BEAUTY renders in the capture pass.
     */
    static final float[] otherTexVertices = new float[] {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    public CameraPreviewRenderView(Context context) {
        super(context);
        initCameraPreviewRenderView();
    }

    public CameraPreviewRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCameraPreviewRenderView();
    }

    public CameraPreviewRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCameraPreviewRenderView();
    }

    /**
     * Every constructor ends here, and init() runs before any listener can be set, so the
     * SurfaceTexture is created without a callback; a caller must call init() again after
     * setSurfaceTextureListener to receive onSurfaceTextureAvailable.
     */
    protected void initCameraPreviewRenderView() {
        glRenderer = new CameraPreviewRenderViewGLRenderer();
        handler = new CameraPreviewRenderViewHandler(this);
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(texMatrix,0);
        init();
    }

    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        surfaceTextureListener = listener;
    }

    public void setEffectRenderFactory(EffectRenderFactory factory){
        this.renderFactory = factory;
    }

    /**
     * Keeps the current render when the type matches, else asks the factory for a new instance;
     * setEffectRenderFactory must have been called first.
     */
    public void setRenderType(RenderType type){
        if(render == null || render.getType() != type)
            render = renderFactory.getRender(type);
    }

    /**
     * Creates the SurfaceTexture through a reflected constructor given false, and on failure logs
     * and leaves it null; if it already exists, only the available callback is repeated, with the
     * current view size (0 x 0 before the first layout).
     */
    public void init(){
        synchronized (surfaceLock){
            if(surfaceTexture == null){
                try {
                    surfaceTexture = (SurfaceTexture) GLES20Utils.getSurfaceTextureCtor().newInstance(false);
                    if(surfaceTextureListener != null)
                        surfaceTextureListener.onSurfaceTextureAvailable(surfaceTexture,viewWidth,viewHeight);
                }catch (Exception e){
                    Log.e("@@@","error:"+e.getMessage());
                }
            }else {
                if(surfaceTextureListener != null)
                    surfaceTextureListener.onSurfaceTextureAvailable(surfaceTexture,viewWidth,viewHeight);
            }
        }
    }

    /**
     * Releases the SurfaceTexture and clears the attach flag; the GL textures stay until
     * trimMemory, and a later init() creates a new SurfaceTexture.
     */
    public void release(){
        synchronized (surfaceLock){
            if(surfaceTexture != null){
                surfaceTexture.release();
                textureAttached = false;
                if(surfaceTextureListener != null)
                    surfaceTextureListener.onSurfaceTextureDestroyed(surfaceTexture);
                surfaceTexture = null;
            }
        }
    }

    /**
     * Runs on every layout pass: records the size, shares it through EffectRenderContext, resizes
     * the SurfaceTexture buffer to the view size, notifies the listener, then redraws.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        viewWidth = getWidth();
        viewHeight = getHeight();
        EffectRenderContext.getInstance().setViewSize(viewWidth, viewHeight);
        if(surfaceTexture != null){
            surfaceTexture.setDefaultBufferSize(viewWidth,viewHeight);
            if(surfaceTextureListener != null)
                surfaceTextureListener.onSurfaceTextureSizeChanged(surfaceTexture,viewWidth,viewHeight);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All drawing goes through the GL functor, which is handed the Canvas.
        glRenderer.draw(canvas);
    }

    public void refresh(){
        super.invalidate();
    }

    public SurfaceTexture getSurfaceTexture(){
        return surfaceTexture;
    }

    /**
     * Copies the first 16 values; a null or shorter array is ignored and the old matrix stays.
     */
    public void setTransform(float[] matrix){
        if(matrix == null || matrix.length < mvpMatrix.length)
            return;
        System.arraycopy(matrix,0,mvpMatrix,0,mvpMatrix.length);
    }

    public void getTransform(float[] matrix){
        if(matrix == null || matrix.length < mvpMatrix.length)
            return;
        System.arraycopy(mvpMatrix,0,matrix,0,mvpMatrix.length);
    }

    public BaseRender getRender(){
        return render;
    }

    /**
     * Reads the latest quarter-size capture; null until the first capture frame has created
     * bitmapTexture, or after a trim dropped it.
     */
    public Bitmap getBitmap(){
        synchronized (surfaceLock){
            Bitmap bmp = null;
            if(bitmapTexture != null)
                bmp = bitmapTexture.getBitmap();
            return bmp;
        }
    }

    /**
     * Scales the capture to the given size without filtering and recycles the unscaled bitmap;
     * returns null when no capture exists.
     */
    public Bitmap getBitmap(int widht,int height){
        Bitmap bmp = getBitmap();
        Bitmap bitmap = null;
        if(bmp != null){
            bitmap = Bitmap.createScaledBitmap(bmp,widht,height,false);
            bmp.recycle();
        }
        return bitmap;
    }

    public static interface  SurfaceTextureListener{
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);

        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface);

        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height);

        public void onSurfaceTextureUpdated(SurfaceTexture surface);
    }

    @SuppressLint("HandlerLeak")
    public class CameraPreviewRenderViewHandler extends Handler {
        private WeakReference<CameraPreviewRenderView> viewRef;
        public CameraPreviewRenderViewHandler(CameraPreviewRenderView view) {
            viewRef = new WeakReference<CameraPreviewRenderView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraPreviewRenderView crView = viewRef.get();
            if(crView == null || crView.surfaceTextureListener == null)
                return;
            switch (msg.what){
                case 0:
                    crView.surfaceTextureListener.onSurfaceTextureAvailable(crView.surfaceTexture,crView.viewWidth,crView.viewHeight);
                    break;
                case 1:
                    crView.surfaceTextureListener.onSurfaceTextureUpdated(crView.surfaceTexture);
                    break;
                case 2:
                    crView.surfaceTextureListener.onSurfaceTextureDestroyed((SurfaceTexture) msg.obj);
                    break;
            }
        }
    }

    public class CameraPreviewRenderViewGLRenderer extends DrawGLFunctor{
        protected CameraPreviewRenderViewGLRenderer() {
            super();
        }
        @Override
        protected void onDraw(GLInfo info) {
            // Takes at most one queued task and runs it under the lock before any drawing.
            Runnable runnable = null;
            synchronized (surfaceLock){
                if(pendingTasks != null && !pendingTasks.isEmpty())
                    runnable = pendingTasks.remove(0);
                if(runnable != null)
                    runnable.run();
                // Without a factory nothing is set up or drawn, not even the textures.
                if(renderFactory == null)
                    return;
                if(surfaceTexture != null){
                    // Lazily creates two GL names: an external OES texture for the camera stream,
                    // shared through EffectRenderContext, and a 2D texture for captures.
                    if(previewTexture == null){
                        int[] textures = new int[1];
                        GLES20.glGenTextures(textures.length, textures, 0);
                        previewTexture = new GLTexture(textures[0], GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                        EffectRenderContext.getInstance().setPreviewTexture(previewTexture);

                        GLES20.glGenTextures(textures.length, textures, 0);
                        bitmapTexture = new GLBitmapTexture(textures[0], GLES20.GL_TEXTURE_2D);
                    }
                    // The frame that attaches only latches an image and returns, so that image is
                    // never drawn.
                    if(!textureAttached){
                        surfaceTexture.attachToGLContext(previewTexture.getTextureID());
                        surfaceTexture.updateTexImage();
                        textureAttached = true;
                        return;
                    }
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(transformMatrix);
                    // An identity transform leaves texMatrix unchanged, so the last real transform
                    // stays in use.
                    if(!GLES20Utils.isIdentityMatrix(transformMatrix)){
                        System.arraycopy(transformMatrix, 0, texMatrix, 0, texMatrix.length);
                        EffectRenderContext.getInstance().setTexMatrix(texMatrix);
                    }

                }
                // A null render, as before setRenderType or after a trim without canvas, skips
                // drawing, the capture and the frame-update message.
                if(previewTexture == null || render == null)
                    return ;
                render.setPosVertices(positionVertices);
                render.setTexVertices(texVertices);
                render.setMvpMatrix(mvpMatrix);
                render.setTexMatrix(texMatrix);
                render.render(previewTexture, 0, 0, viewWidth, viewHeight);

                // at most every 100 ms, render a quarter-size copy of the frame into the bitmap texture
                long curTime = System.currentTimeMillis();
                if((curTime - lastCaptureTime) > (1000/10) && bitmapTexture != null){
                    lastCaptureTime = curTime;
                    // Keeps the capture at a quarter of the view: a 1080 x 1920 view gives 270 x
                    // 480, and the texture is resized only when the view size changes.
                    if(bitmapTexture.getTextureWidth() != viewWidth/4 || bitmapTexture.getTextureHeight() != viewHeight/4)
                        bitmapTexture.setSize(viewWidth/4, viewHeight/4);
                    if(framebuffer == null)
                        framebuffer = new GLFramebuffer();
                    if(bitmapTexture != null && framebuffer != null){
                        GLFramebuffer.setFramebuffer(framebuffer, bitmapTexture);
                        // Clears the render's state before drawing into the framebuffer with the
                        // flipped coordinates; the next frame sets its vertices and matrices
                        // again.
                        render.reset();
                        render.setPosVertices(positionVertices);
                        if(render.getType() == RenderType.FACE_BEAUTY)
                            render.setParameters("other_texvertices", otherTexVertices);
                        render.setTexVertices(flippedTexVertices);
                        render.setTexMatrix(texMatrix);
                        render.render(previewTexture, 0, 0, bitmapTexture.getTextureWidth(), bitmapTexture.getTextureHeight());
                        // Restores the default framebuffer so later drawing goes to the view.
                        GLFramebuffer.setFramebuffer(null, null);
                        Log.d("CameraPreviewRenderView","ScreenCapture....");
                    }
                }
                // Message 1 makes the listener's onSurfaceTextureUpdated run on the handler's
                // thread after each drawn frame.
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void trimMemory(GLCanvas canvas, int level) {
            super.trimMemory(canvas, level);
            if(level >= 20){
                if(canvas != null){
                    synchronized (surfaceLock){
                        EffectRenderContext.getInstance().freeAllResource();
                        if(bitmapTexture != null) {
                            bitmapTexture.recycle();
                            bitmapTexture = null;
                        }
                        if(previewTexture != null) {
                            // Detaching keeps the SurfaceTexture usable; the next frame recreates
                            // previewTexture and attaches again.
                            if(surfaceTexture != null && textureAttached)
                                surfaceTexture.detachFromGLContext();
                            textureAttached = false;
                            previewTexture.recycle();
                            previewTexture = null;
                        }
                    }
                }else {
                    synchronized (surfaceLock){
                    if(surfaceTexture != null){
                        surfaceTexture.release();
                        textureAttached = false;
                        if(surfaceTextureListener != null)
                            surfaceTextureListener.onSurfaceTextureDestroyed(surfaceTexture);
                        surfaceTexture = null;
                    }
                    // Drops the render so drawing stops until setRenderType is called again, and
                    // init() is needed for a new SurfaceTexture.
                    render = null;
                    if(bitmapTexture != null){
                        EffectRenderContext.getInstance().addDeleteTextures(bitmapTexture);
                        bitmapTexture = null;
                    }
                    if(previewTexture != null){
                        EffectRenderContext.getInstance().addDeleteTextures(previewTexture);
                        previewTexture = null;
                    }
                    // Deletion waits for the next draw callback, which runs this task before its
                    // factory check.
                    pendingTasks.add(new Runnable() {
                        @Override
                        public void run() {
                            EffectRenderContext.getInstance().freeAllResource();
                        }
                    });
                    }
                }

            }
        }
    }

}
