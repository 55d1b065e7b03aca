/*
 * A TextureView that draws through its own RendererCore and can share another core passed to init.
 * When its surface appears it registers with RenderManager as an observer, initialises the core
 * with the surface and, in dynamic mode, starts it. When the surface goes it unregisters, stops
 * the core in dynamic mode and releases it. In dynamic mode each observer update call redraws the
 * core while the view is marked active.
 */
package com.meizu.media.renderer.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.meizu.media.renderer.core.RenderManager;
import com.meizu.media.renderer.core.RenderManager.IRenderObserver;
import com.meizu.media.renderer.core.RendererCore;
import com.meizu.media.renderer.render.BaseRender;

public class RenderView extends TextureView implements TextureView.SurfaceTextureListener, IRenderObserver{
    public static final int RENDER_MODE_TYPE_NORMAL = 1; //不重复刷新模式
    public static final int RENDER_MODE_TYPE_DYNAMIC = 2;//重复刷新模式

    protected final RendererCore mRendererCore = new RendererCore();
    protected RendererCore mSharedCore;
    protected RenderViewListener mListener;
    protected int mRenderModeType = RENDER_MODE_TYPE_NORMAL;
    protected boolean mIsActivateRender;

    public RenderView(Context context) {
        super(context);
    }

    public RenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before the surface exists. It installs this view as its own surface listener,
     * and without that none of the callbacks below run. It also marks rendering active.
     */
    public void init(RendererCore sharedCore) {
        mSharedCore = sharedCore;
        setSurfaceTextureListener(this);
        mIsActivateRender = true;
    }

    public void setRender(BaseRender render) {
        mRendererCore.setRender(render);
    }

    public void setRenderViewListener(RenderViewListener listener) {
        mListener = listener;
    }

    /**
     * Starts or stops the core only when it is already running. Otherwise the new mode is just
     * stored and applied by onSurfaceTextureAvailable.
     */
    public void setRenderModeType(int type) {
        if (mRenderModeType != type) {
            mRenderModeType = type;
            if (mRendererCore.isRunning()) {
                switch (mRenderModeType) {
                    case RENDER_MODE_TYPE_NORMAL:
                        mRendererCore.stop();
                        break;
                    case RENDER_MODE_TYPE_DYNAMIC:
                        mRendererCore.startup(mSharedCore);
                        break;
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        RenderManager.getInstance().addObserver(this);
        mRendererCore.init(surface, width, height);
        if (mRenderModeType == RENDER_MODE_TYPE_DYNAMIC) {
            mRendererCore.startup(mSharedCore);
        }
        if (mListener != null) {
            mListener.onRenderViewCreated();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        RenderManager.getInstance().removeObserver(this);
        if (mListener != null) {
            mListener.onRenderViewDestroy();
        }
        if(mRenderModeType == RENDER_MODE_TYPE_DYNAMIC) {
            mRendererCore.stop();
        }
        mRendererCore.release();
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mRendererCore.setSceneSize(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Overrides TextureView's getter, so callers receive the texture the core holds.
     */
    public SurfaceTexture getSurfaceTexture() {
        return mRendererCore.getSurfaceTexture();
    }
    public RendererCore getRendererCore(){
        return mRendererCore;
    }

    /**
     * Only the render flag changes; View's own activated state is not updated.
     */
    @Override
    public void setActivated(boolean activated) {
        mIsActivateRender = activated;
    }

    /**
     * Called through RenderManager's observer list; it redraws only in dynamic mode and while
     * active.
     */
    @Override
    public void update() {
        if(mRenderModeType == RENDER_MODE_TYPE_DYNAMIC) {
            if (mIsActivateRender) {
                mRendererCore.update();
            }
        }
    }

    public interface RenderViewListener {
        void onRenderViewCreated();
        void onRenderViewDestroy();
    }
}
