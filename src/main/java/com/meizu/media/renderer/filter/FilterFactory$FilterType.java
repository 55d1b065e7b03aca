/*
 * Lists the image filter kinds FilterFactory can build, each with a filter name and a parameter
 * descriptor string. Each descriptor entry reads "type field = default[min, max];", e.g. mRadius
 * defaults to 0.45 within 0.0 to 1.0; an empty string means no tunable parameters.
 */
package com.meizu.media.renderer.filter;

public enum FilterFactory$FilterType {
    FILTER_NONE("ImageFilterNone", ""),
    FILTER_DISTORTED("ImageFilterDistorted", "float mRadius = 0.45[0.0, 1.0]; float mStrength = 4.0[0.0,10.0]; float mCenterx = 0.5[0.0, 1.0];  float mCentery = 0.5[0.0, 1.0];"),
    FILTER_EXTRUSION("ImageFilterExtrusion", "float mStrength = 0.2[-1.0,1.0]; float mCenterx = 0.5[0.0, 1.0]; float mCentery = 0.5[0.0, 1.0];"),
    FILTER_MIRROR("ImageFilterMirror", "float mCenterx = 1.0[0.0, 1.0]; float mCentery = 0.5[0.0, 1.0];"),
    FILTER_TEMPERATURE("ImageFilterTemperature", ""),
    FILTER_TIMETUNNEL("ImageFilterTimetunnel", "float mRadius = 0.45[0.0, 1.0]; "),
    FILTER_XRAY("ImageFilterXray", ""),
    /**
     * The Bitmap entry has no default or range, unlike the float entries.
     */
    FILTER_COLORTABLE("ImageFilterTable", "Bitmap mFilterBitmap; float mStrength = 1.0[0.0,1.0];");

    private String filterName;
    private String parameters;
    FilterFactory$FilterType(String name, String parameters) {
        this.filterName = name;
        this.parameters = parameters;
    }

    /**
     * Returns the raw descriptor text unparsed.
     */
    public String showParameter() {
        return parameters;
    }
}
