/*
 * Holds a fixed table from device type codes to the names of one or more engine libraries, filled
 * once in the constructor and read through getLibaryPath. Lookups are exact, case-sensitive key
 * matches, and several codes share the same names: m88 reuses m81's entry and u10 reuses u15's.
 */
package com.ralritia.vfb;

import android.util.Log;

import java.util.HashMap;

public class VFBConfig {
	private final HashMap<String, String[]> libraryPathsByDevice = new HashMap<>();

	public VFBConfig() {
		libraryPathsByDevice.put("m71", new String[] { "DocVfbEngineLib_MTK6752", "FNVfbEngineLib_8939" });
		libraryPathsByDevice.put("m75", new String[] { "DocVfbEngineLib_App_MTK_new" });
		libraryPathsByDevice.put("m76", new String[] { "DocVfbEngineLib_App_Normal" });
		libraryPathsByDevice.put("m79", new String[] { "DocVfbEngineLib_MTK6752" });
		libraryPathsByDevice.put("m80", new String[] { "FNVfbEngineLib_m80" });
		libraryPathsByDevice.put("m81", new String[] { "DocVfbEngineLib_m81" });
		libraryPathsByDevice.put("m85", new String[] { "DocVfbEngineLib_App_m85" });
		libraryPathsByDevice.put("m86", new String[] { "DocVfbEngineLib_m86" });
		libraryPathsByDevice.put("m88", new String[] { "DocVfbEngineLib_m81" });
		libraryPathsByDevice.put("m91", new String[] { "vfb_m91", "vfb_m91c" });
		libraryPathsByDevice.put("m98", new String[] { "vfb_m98" });
		libraryPathsByDevice.put("ma01", new String[] { "DocVfbEngineLib_App_m85", "DocVfbEngineLib_ma01c" });
		libraryPathsByDevice.put("mx3", new String[] { "DocVfbEngineLib_MX3" });
		libraryPathsByDevice.put("m95", new String[] { "FNVfbEngineLib_m80" });
		libraryPathsByDevice.put("ma02", new String[] { "vfb_ma02" });
		libraryPathsByDevice.put("u15", new String[] { "vfb_u15" });
		libraryPathsByDevice.put("u10", new String[] { "vfb_u15" });
	}

	/**
	 * Returns the stored array itself, so a caller that changes it changes what later lookups see.
	 * An unknown code or null yields null. Every call logs the requested code at error level under
	 * the tag vfb_test.
	 */
	public String[] getLibaryPath(String deviceType) {
		Log.e("vfb_test", "getLibaryPath deviceType:" + deviceType);
		return this.libraryPathsByDevice.get(deviceType);
	}
}
