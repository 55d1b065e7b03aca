package com.meizu.media.ebook.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

/**
 * Lazily loads typefaces from assets/fonts/ and caches them by file name.
 */
public class FontFactory {
	
	private static FontFactory instance;
	private Context appContext;

	private HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

	private FontFactory(Context context) {
		// Keeps only the application context, so the singleton does not hold an activity.
		this.appContext = context.getApplicationContext();
	}

	/**
	 * Retrieves the singleton instance of the {@link FontFactory} <br/>
	 * The first time this is called, a {@link android.content.Context} MUST be supplied
	 * 
	 * @param context
	 *            the application {@link android.content.Context}
	 * @return the singleton instance of the {@link FontFactory}
	 */
	public static FontFactory getInstance(Context context) {
		// Not synchronized. Only the first caller's context is kept; later contexts are ignored.
		if (instance == null) {
			instance = new FontFactory(context);
		}
		return instance;
	}

	/**
	 * Retrieve a Typeface on demand.
	 * 
	 * @param name
	 *            the name of the Typeface to retrieve
	 * @return the requested Typeface
	 */
	public Typeface getFont(String name) {
		Typeface typeface = fontCache.get(name);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(appContext.getResources().getAssets(), "fonts/" + name);
				fontCache.put(name, typeface);
			} catch (Exception e) {
				Log.e("FontFactory", "Could not get typeface: " + e.getMessage() + " with name: " + name);
				return null;
			}
		}
		return typeface;
	}
}
