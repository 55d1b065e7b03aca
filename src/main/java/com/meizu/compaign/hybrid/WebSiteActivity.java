/*
 * Trampoline activity that applies full-screen window settings, then forwards its launch intent to
 * the activity class ThemeSupport reports as supported and finishes itself. The static actionMe
 * helpers pack page parameters into extras under the same keys the target activities read.
 */
package com.meizu.compaign.hybrid;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meizu.compaign.hybrid.support.theme.ThemeSupport;
import com.meizu.compaign.sdkcommon.utils.UiUtils;

public class WebSiteActivity extends Activity {
	public static void actionMe(Context context, String url, String actionBar, String title,
								String subTitle, String color, int supportFlag,String
			hybridClassName) {
		Intent intent = new Intent(context, WebSiteActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("actionBar", actionBar);
		intent.putExtra("title", title);
		intent.putExtra("subTitle", subTitle);
		intent.putExtra("color", color);
		intent.putExtra("hybridClassName", hybridClassName);
		intent.putExtra("supportFlag", supportFlag);
		// Required so that a non-Activity context can start this activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void actionMe(Context context, String url, String actionBar, String title,
								String subTitle, String color, String hybridClassName) {
		// Defaults the support flags to SUPPORT_FLAG_ALL.
		actionMe(context, url, actionBar, title, subTitle, color, HybridWebViewClient.SUPPORT_FLAG_ALL, hybridClassName);
	}

	public static void actionMe(Context context, String url, String actionBar, String title,
								String subTitle, String color) {
		// Also passes a null hybridClassName.
		actionMe(context, url, actionBar, title, subTitle, color, HybridWebViewClient
				.SUPPORT_FLAG_ALL, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View
				.SYSTEM_UI_FLAG_IMMERSIVE);
		UiUtils.initWindowAttribute(this);
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.hide();
		}
		// forward to the activity matching the available theme support
		Intent intent = getIntent();
		// Reuses the same intent, so every extra and any data URI reach the target unchanged.
		intent.setClass(this, ThemeSupport.getSupportedAppCompatActivity());
		startActivity(intent);
		// Finished right away so this activity does not stay on the back stack.
		finish();
	}
}
