/*
 * Callback that receives the showing activity, a size and an Option, which has no members.
 */
package com.velrizo.sdk.ad.impl.model;

import android.app.Activity;

public interface AdShowCallback {

	void onShow(Activity activity, int size, Option option);

	interface Option {

	}
}
