/*
 * Wraps a native render engine and tracks the filters and render objects created through it, so
 * one release() call frees them all. The constructor registers the engine in native code with a
 * library name and render type, and the base class holds the resulting handle. Filters are looked
 * up by the string constants declared here and created lazily, one per name. Render objects are
 * built from a bitmap, an existing texture or a plain size and added to a shared list. A single
 * lock object guards additions to both collections and the teardown in release().
 */
package com.meizu.media.effects.filters;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RenderEngine extends NativeObjectHandle {

    /**
     * Render type values passed to nativeRegisterRenderEngine and returned by getRenderType().
     */
    public static final int RENDER_TYPE_GPU = 1;
    public static final int RENDER_TYPE_RS = 2;

    /**
     * Filter names accepted by getFilter(); each distinct string gets its own cached Filter.
     */
    public static final String FILTER_NONE = "NoneFilter";
    public static final String FILTER_TABLE = "FilterTable";
    public static final String FILTER_FX = "FxFilter";

    // 照片夹滤镜
    public static final String FILTER_MAROON = "Multiple1Filter";
    public static final String FILTER_BW = "Multiple2Filter";
    public static final String FILTER_FILM = "Multiple3Filter";
    public static final String FILTER_OXIDIZE = "Multiple4Filter";
    public static final String FILTER_LEAF = "Multiple5Filter";
    public static final String FILTER_VIOLET = "Multiple6Filter";
    public static final String FILTER_LIGHT_YELLOW = "Multiple7Filter";
    public static final String FILTER_AZURE = "Multiple8Filter";
    public static final String FILTER_VIRIDITY = "Multiple9Filter";
    public static final String FILTER_WOOD = "Multiple10Filter";
    public static final String FILTER_PALE_GREEN = "Multiple11Filter";
    public static final String FILTER_FADING = "Multiple12Filter";
    public static final String FILTER_CORN_FIELD = "Multiple13Filter";
    public static final String FILTER_OLIVE_YELLOW = "Multiple14Filter";
    public static final String FILTER_TOY = "Multiple15Filter";
    public static final String FILTER_PALE_BLUE = "Multiple16Filter";
    public static final String FILTER_CLAY_BANK = "Multiple17Filter";
    public static final String FILTER_SUNNY = "Multiple18Filter";

    // 照片效果

    public static final String XRAY_FLITER = "XrayFilter";
    public static final String HALATION_FILTER = "HalationFilter";
    public static final String EXTRUSION_FILTER = "ExtrusionFilter";
    public static final String HEAT_FILTER = "HeatFilter";
    public static final String DISTORTED_FILTER = "DistortedFilter";

    public static final String TIME_TUNNEL_FILTER = "TimeTunnelFilter";

    // 调整

    public static final String BACKGROUND_BLUR_FILTER = "BackgroundBlurFilter";
    public static final String UPDOWN_BLUR_FILTER = "UpdownBlurFilter";
    public static final String MIRROR_FILTER = "MirrorFilter";
    public static final String BRIGHTNESS_FILTER = "BrightnessFilter";
    public static final String COLOR_BANLANCE_FILTER = "ColorBanlanceFilter";
    public static final String TEMPERATURE_FILTER = "TemperatureFilter";
    public static final String CONTRAST_FILTER = "ContrastFilter";
    public static final String SATURATION_FILTER = "SaturationFilter";

    // Mx3 Filter
    public static final String FILTER_BLACK_WHITE_MX3 = "Mx3BlackWhiteFilterGL";
    public static final String FILTER_PRINT_MX3 = "Mx3PrintFilterGL";
    public static final String FILTER_LOMO_MX3 = "Mx3LomoFilterGL";
    public static final String FILTER_MULTIPLY_MX3 = "Mx3MultiplyFilterGL";
    public static final String FILTER_REMINISENCE_MX3 = "Mx3ReminisenceFilterGL";
    public static final String FILTER_SUNNY_MX3 = "Mx3SunnyFilterGL";
    public static final String FILTER_GREEN_HOUSE_MX3 = "Mx3GreenHouseFilterGL";
    public static final String FILTER_VIGNETTE_MX3 = "Mx3VignetteFilterGL";
    public static final String FILTER_TOY_MX3 = "Mx3ToyFilterGL";
    public static final String FILTER_FILLLIGHT_MX3 = "Mx3FilllightFilterGL";
    public static final String FILTER_SHIFT_MX3 = "Mx3ShiftFilterGL";
    public static final String FILTER_TIME_MX3 = "Mx3TimeFilterGL";
    public static final String FILTER_MOONLIGHT_MX3 = "Mx3MoonlightFilterGL";
    public static final String FILTER_BRIGHTNESS_MX3 = "Mx3BrightnessFilterGL";
    public static final String FILTER_PRO_MX3 = "Mx3PROFilterGL";

    // RS
    public static final int FX_FILTER_TYPE_VINTAGE = 0;
    public static final int FX_FILTER_TYPE_INSTANT = 1;
    public static final int FX_FILTER_TYPE_BLEACH = 2;
    public static final int FX_FILTRE_TYPE_BLUE_CRUSH = 3;
    public static final int FX_FILTER_TYPE_BW_CONTRAST = 4;
    public static final int FX_FILTER_TYPE_PUNCH = 5;
    public static final int FX_FITER_TYPE_X_PROCESS = 6;
    public static final int FX_FILTER_TYPE_WASHOUT = 7;
    public static final int FX_FILTER_TYPE_WASHOUT_COLOR = 8;

    static {
        // Loaded when the class initializes, before the constructor's native registration call can
        // run.
        System.loadLibrary("render_engine");
    }

    private static native long nativeRegisterRenderEngine(String library,
            int type);

    private native void nativeUnregisterRenderEngine(long handle);

    /**
     * Protected so a subclass can supply its own Filter type; a null or empty name yields null.
     */
    protected Filter createFilter(String name) {
        return !TextUtils.isEmpty(name) ? new FilterEntry(this, name) : null;
    }

    /**
     * Holds one Filter per name; getFilter() fills it and release() empties it.
     */
    private final Map<String, Filter> filters = new HashMap<String, Filter>();
    /**
     * Every render object made by the create methods, kept so release() can free them together
     * with the engine.
     */
    private final ArrayList<RenderObject> renderObjects = new ArrayList<RenderObject>();
    private final Object lock = new Object();
    private int renderType;

    public RenderEngine(String library, int renderType) {
        // Registration runs inside the super call, so the base class receives the native handle as
        // soon as the object exists.
        super(nativeRegisterRenderEngine(library, renderType));
        this.renderType = renderType;
    }

    /**
     * Each create method builds the object through its native constructor and records it under the
     * lock; the caller receives it, but the engine still releases it in release().
     */
    public RenderObject createRenderObjectFromBitmap(Bitmap source) {
        RenderObject renderObject = new RenderObject(this, source);
        if (renderObject != null) {
            synchronized (lock) {
                renderObjects.add(renderObject);
            }
        }
        return renderObject;
    }

    public RenderObject createRenderObjectFromTexture(int textureID,
            int textureTarget, int width, int height) {
        RenderObject renderObject = new RenderObject(this, textureID,
                textureTarget, width, height);
        if (renderObject != null) {
            synchronized (lock) {
                renderObjects.add(renderObject);
            }
        }
        return renderObject;
    }

    public RenderObject createRenderObject(int width, int height) {
        RenderObject renderObject = new RenderObject(this, width, height);
        if (renderObject != null) {
            synchronized (lock) {
                renderObjects.add(renderObject);
            }
        }
        return renderObject;
    }

    /**
     * Returns the cached filter for a name, or creates and caches it on first use; a null or empty
     * name returns null and caches nothing. Requesting FILTER_BW twice returns the same instance.
     */
    public Filter getFilter(String name) {
        Filter filter = null;
        if (!TextUtils.isEmpty(name)) {
            if (filters.containsKey(name)) {
                filter = filters.get(name);
            } else {
                filter = createFilter(name);
                synchronized (lock) {
                    filters.put(name, filter);
                }
            }
        }
        return filter;
    }

    public int getRenderType() {
        return this.renderType;
    }

    public void release() {

        // Zeroing the handle after unregistering keeps a second release() from unregistering it
        // again.
        if (mHandle != 0) {
            nativeUnregisterRenderEngine(mHandle);
            mHandle = 0;
        }

        // Each tracked filter and render object gets release() before the collections are cleared,
        // so a later release() finds nothing left to free.
        synchronized (lock) {
            for (Iterator<Filter> iter = filters.values().iterator(); iter
                    .hasNext();) {
                Filter filter = iter.next();
                filter.release();
            }

            for (Iterator<RenderObject> iter = renderObjects.iterator(); iter
                    .hasNext();) {
                RenderObject renderObject = iter.next();
                renderObject.release();
            }

            filters.clear();
            renderObjects.clear();
        }
    }
}
