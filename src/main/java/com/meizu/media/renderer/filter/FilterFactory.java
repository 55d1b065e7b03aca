/*
 * Builds Filter objects from a FilterType through one shared FilterFactory. getFilter maps each
 * type to a new instance of the matching imageproc filter class. Only the color-table case reads
 * the Resources and the color-table preset, using the preset's drawable id.
 */
package com.meizu.media.renderer.filter;

import android.content.res.Resources;

import com.meizu.media.renderer.filter.imageproc.ColorTableFilter;
import com.meizu.media.renderer.filter.imageproc.DistortedFilter;
import com.meizu.media.renderer.filter.imageproc.ExtrusionFilter;
import com.meizu.media.renderer.filter.imageproc.MirrorFilter;
import com.meizu.media.renderer.filter.imageproc.NoneFilter;
import com.meizu.media.renderer.filter.imageproc.TemperatureFilter;
import com.meizu.media.renderer.filter.imageproc.TimetunnelFilter;
import com.meizu.media.renderer.filter.imageproc.XrayFilter;

public class FilterFactory {

    private static FilterFactory instance = null;

    private FilterFactory() {}

    /**
     * Created on the first call; later calls return the same object.
     */
    static public FilterFactory getInstance()
    {
        if(instance == null) instance = new FilterFactory();
        return instance;
    }

    /**
     * Returns a new Filter on every call. r and fc are read only for FILTER_COLORTABLE, so other
     * types may pass null for them. A null type makes the switch throw NullPointerException.
     */
    public Filter getFilter(Resources r, FilterFactory$FilterType type, FilterFactory$FilterColorTableType fc)
    {
        Filter f = null;
        switch(type)
        {
            case FILTER_NONE:
                f = new NoneFilter();
                break;
            case FILTER_DISTORTED:
                f = new DistortedFilter();
                break;
            case FILTER_EXTRUSION:
                f = new ExtrusionFilter();
                break;
            case FILTER_MIRROR:
                f = new MirrorFilter();
                break;
            case FILTER_TEMPERATURE:
                f = new TemperatureFilter();
                break;
            case FILTER_TIMETUNNEL:
                f = new TimetunnelFilter();
                break;
            case FILTER_XRAY:
                f = new XrayFilter();
                break;
            case FILTER_COLORTABLE:
                // fc must be non-null here, since its drawable id is read directly.
                f = new ColorTableFilter(r, fc.getResource());
                break;
        }

        // Every FilterType constant has a case, so f is null only if the switch matches nothing.
        return f;
    }
}
