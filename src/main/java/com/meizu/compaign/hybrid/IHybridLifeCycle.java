/*
 * Callbacks for configuring a WebView by support flags, routing URLs by scheme, and following host
 * lifecycle events.
 */
package com.meizu.compaign.hybrid;

import android.content.Intent;

public interface IHybridLifeCycle {
	void configWebView(int supportFlag);

	boolean handleUrl(String scheme, String url);

	void onResume();
	void onBackPressed();
	void onActivityResult(int requestCode,int resultCode,Intent data);
	void onPause();
	void onDestroy();
}
