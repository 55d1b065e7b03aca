/*
 * Holds one process-wide state shared by the preview view, the renders and the factory: view and
 * preview sizes, the preview texture and its transform, two enable flags, every render the factory
 * creates and textures waiting to be deleted. Most accessors synchronize on the instance.
 * freeAllResource releases all registered renders and recycles and empties the deletion queue; the
 * preview view calls it from its draw path or trimMemory.
 */
package com.meizu.imageproc.effects.views;

import com.meizu.imageproc.effects.gles.GLTexture;
import com.meizu.imageproc.effects.renders.BaseRender;

import java.util.ArrayList;
import java.util.List;

public class EffectRenderContext {
    /**
     * Created lazily by getInstance under the class lock; being public, it can also be read or
     * replaced directly.
     */
    public static EffectRenderContext sInstance = null;
    private int viewWidth;
    private int viewHeight;
    private int previewWidth;
    private int previewHeight;
    private boolean renderEnable = false;
    private boolean screenCaptureEnable = false;
    private GLTexture previewTexture;
    private GLTexture bitmapTexture;
    private float[] texMatrix = new float[16];
    /**
     * Only handed out by getReleaseFence for callers to synchronize on; nothing here locks it.
     */
    private final Object releaseFence = new Object();
    private final List<BaseRender> baseRenders = new ArrayList<BaseRender>();
    private final List<GLTexture> deleteTextures =  new ArrayList<GLTexture>();

    private EffectRenderContext(){}
    public static synchronized EffectRenderContext getInstance(){
        if(sInstance == null){
            sInstance = new EffectRenderContext();
        }
        return sInstance;
    }

    public synchronized void setPreviewTexture(GLTexture texture){
        previewTexture = texture;
    }

    public synchronized void setPreviewSize(int width,int height){
        previewWidth = width;
        previewHeight = height;
    }

    public synchronized void setViewSize(int width,int height){
        viewWidth = width;
        viewHeight = height;
    }


    public synchronized void setBitmapTexture(GLTexture texture){
        bitmapTexture = texture;
    }

    public synchronized GLTexture getBitmapTexture(){
        return bitmapTexture;
    }

    /**
     * The two flags are read and written without the instance lock.
     */
    public void setRenderEnable(boolean enable){
        renderEnable = enable;
    }

    public boolean getRenderEnable(){
        return renderEnable;
    }

    public void setScreenCaptureEnable(boolean enable){
        screenCaptureEnable = enable;
    }

    public boolean getScreenCaptureEnable(){
        return screenCaptureEnable;
    }

    /**
     * Copies 16 values into the held array; null is ignored and a shorter array throws.
     */
    public synchronized void setTexMatrix(float[] value){
        if(value != null)
            System.arraycopy(value,0,texMatrix,0,texMatrix.length);
    }

    public synchronized int getPreviewSizeWidth(){
        return previewWidth;
    }

    public synchronized int getPreviewSizeHeight(){
        return previewHeight;
    }

    public synchronized int getViewWidth(){
        return viewWidth;
    }

    public synchronized int getViewHeight(){
        return viewHeight;
    }

    public synchronized GLTexture getPreviewTexture(){
        return previewTexture;
    }

    /**
     * Returns the held array itself, so later setTexMatrix calls show through to the caller.
     */
    public synchronized float[] getTexMatrix(){
        return texMatrix;
    }

    public Object getReleaseFence(){
        return releaseFence;
    }

    public synchronized void addBaseRender(BaseRender render){
        if(render != null)
            baseRenders.add(render);
    }

    public synchronized void addDeleteTextures(GLTexture texture){
        if(texture != null)
            deleteTextures.add(texture);
    }

    /**
     * Releases each registered render but keeps the list, so renders stay registered; queued
     * textures are recycled and then that queue is emptied.
     */
    public synchronized void freeAllResource(){
        BaseRender render;
        for (int i = 0; i < baseRenders.size(); i++) {
            render = baseRenders.get(i);
            if(render != null)
                render.release();
        }

        GLTexture texture;
        for (int i = 0; i < deleteTextures.size(); i++) {
            texture = deleteTextures.get(i);
            if(texture != null)
                texture.recycle();
        }
        deleteTextures.clear();
    }

}
