/*
 * Makes filters by simple class name using reflection, keeps one instance per name in a map and
 * tracks which one is current. It holds one shared texture-coordinate array. setTextureVertices
 * pushes it to every cached filter, and setFilter pushes it to a filter when it is first made.
 * Process sends work to the current filter.
 */
package com.meizu.media.common.filters;

import android.text.TextUtils;

import com.meizu.media.common.filters.imageproc.NoneFilter;

import java.util.HashMap;

public class FilterManager {
	/**
	 * Filter names are resolved inside NoneFilter's package, so each name must be a class there
	 * with a public no-argument constructor.
	 */
	private static final String packageName = NoneFilter.class.getPackage().getName();
	protected final HashMap<String, Filter> mFilters = new HashMap<String, Filter>();
	protected Filter mCurrentFilter = null;

	public static final String	FILTER_COLOR_CLOUD	= "ColorCloudFilter";
	public static final String	FILTER_CLOUD		= "CloudFilter";
	public static final String	FILTER_MOONLIGHT	= "MoonlightFilter";
	public static final String	FILTER_SUNNY		= "SunnyFilter";
	public static final String	FILTER_PRINT		= "PrintFilter";
	public static final String	FILTER_TIME			= "TimeFilter";
	public static final String	FILTER_TOY			= "ToyFilter";
	public static final String	FILTER_REMINISENCE	= "ReminisenceFilter";
	public static final String	FILTER_LOMO			= "LomoFilter";
	public static final String	FILTER_FILLLIGHT	= "FillLightFilter";
	public static final String	FILTER_SHIFTCOLOR	= "ShiftColorFilter";
	public static final String	FILTER_GREENHOUSE	= "GreenHouseFilter";
	public static final String	FILTER_VIGNETTE		= "VignetteFilter";
	public static final String	FILTER_PRO			= "PROFilter";
	public static final String	FILTER_NONE			= "NoneFilter";
	public static final String 	FILTER_MULTIPLY		= "MultiplyFilter";
	public static final String 	FILTER_EXPOSURE 	= "ExposureFilter";
	public static final String 	FILTER_BRIGHTNESS	= "BrightnessFilter";

	/**
	 * This is eight floats, which is four 2D texture coordinates. It is static, so every manager
	 * instance shares it.
	 */
	private static final float[] textureVertices = new float[8];

	public Filter createFilter(String filterName) {
		Filter filter = null;
		if (!TextUtils.isEmpty(filterName)) {
			if (mFilters.containsKey(filterName)) {
				filter = mFilters.get(filterName);
			} else {
				try {
					// For example, "LomoFilter" loads packageName + ".LomoFilter". If loading
					// fails, the stack trace is printed and null is returned, and nothing is
					// cached, so the next call tries again.
					filter = (Filter) Class.forName(packageName + "." + filterName).newInstance();
					if (filter != null) {
						mFilters.put(filterName, filter);
					}
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return filter;
	}

	public boolean isExist(String filterName) {
		// This looks only at the cache. A name counts as existing only once createFilter has built
		// it.
		boolean exist = !TextUtils.isEmpty(filterName) && !mFilters.isEmpty();
		if (exist) {
			exist = mFilters.containsKey(filterName);
		}
		return exist;
	}
	
	public void setFilter(String filterName) {
		// The check comes before createFilter, because createFilter adds to the cache. Only a
		// newly made filter needs the coordinates now; cached filters got them from
		// setTextureVertices.
		boolean isExist = isExist(filterName);
		Filter filter = createFilter(filterName);
		if (filter != null) {
			mCurrentFilter = filter;
			if (!isExist) {
				mCurrentFilter.setTexVertices(textureVertices);
			}
		}
	}
	
	public void setTextureVertices(float[] texVertices) {
		if (texVertices != null) {
			// Exactly eight floats are copied, so a shorter array makes arraycopy throw and any
			// extra values are ignored.
			System.arraycopy(texVertices, 0, textureVertices, 0, textureVertices.length);
			for (Filter filter : mFilters.values()) {
				filter.setTexVertices(textureVertices);
			}
		}
	}
	
	public void Process(RenderTexture input, RenderTexture output, int x, int y, int width, int height) {
		if (mCurrentFilter != null) {
			// With no filter set, this does nothing.
			mCurrentFilter.process(input, output, x, y, width, height);
		}
	}
}
