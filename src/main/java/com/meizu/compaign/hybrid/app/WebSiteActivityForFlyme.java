/*
 * Flyme AppCompat host activity with the same flow as the Android variant. Page parameters come
 * either from query parameters of a website-scheme URI or from intent extras, then go to a
 * WebSitePresenter that loads the page. Lifecycle, home-button and result callbacks are forwarded
 * to the presenter.
 */
package com.meizu.compaign.hybrid.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.meizu.compaign.hybrid.HybridWebViewClient;
import com.meizu.flyme.media.lib.compaign.R;

import flyme.support.v7.app.AppCompatActivity;

public class WebSiteActivityForFlyme extends AppCompatActivity {
	protected WebSitePresenter mPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Immersive mode with the navigation bar hidden is set before the content view.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View
                .SYSTEM_UI_FLAG_IMMERSIVE);
        setContentView(R.layout.web_site_layout);
        WebView webView = (WebView) findViewById(R.id.web_container);
        mPresenter = new WebSitePresenter(this, webView);

        // Always true, so the hybrid always configures the action bar for this activity.
        boolean setActionBar = true;
		String actionBar = null;
		String title = null;
		String subTitle = null;
		String color = null;
		String url = null;
		// Remains 0 when a URI supportFlag fails to parse.
		int supportFlag = HybridWebViewClient.SUPPORT_FLAG_NONE;
		String hybridClassName = null;

		Intent intent = getIntent();
		// A matching scheme is read from the intent data, so uri below is non-null.
		if (WebSitePresenter.WEBSITE_SCHEME.equals(intent.getScheme())) {
			Uri uri = intent.getData();
			url = uri.getQueryParameter("url");
			actionBar = uri.getQueryParameter("actionBar");
			title = uri.getQueryParameter("title");
			subTitle = uri.getQueryParameter("subTitle");
			color = uri.getQueryParameter("color");
			hybridClassName = uri.getQueryParameter("hybridClassName");
			String sSupportFlag = uri.getQueryParameter("supportFlag");
			// An absent or empty parameter enables every feature.
			if (TextUtils.isEmpty(sSupportFlag)) {
				supportFlag = HybridWebViewClient.SUPPORT_FLAG_ALL;
			} else {
				try {
					// For example, "supportFlag=1" gives the loading bit only, so a failed page
					// just clears the overlay; an unparsable value leaves 0 and disables it.
					supportFlag = Integer.parseInt(sSupportFlag);
				} catch (Exception ignore) {

				}
			}
		} else {
			url = intent.getStringExtra("url");
			actionBar = intent.getStringExtra("actionBar");
			title = intent.getStringExtra("title");
			subTitle = intent.getStringExtra("subTitle");
			color = intent.getStringExtra("color");
			hybridClassName = intent.getStringExtra("hybridClassName");
			// When the extra is missing, every feature is enabled.
			supportFlag = intent.getIntExtra("supportFlag", HybridWebViewClient.SUPPORT_FLAG_ALL);
		}

		mPresenter.initialize(setActionBar, actionBar, title, subTitle, color, url, supportFlag,
				hybridClassName);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		// state is intentionally not saved
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPresenter.onResume();
	}

	@Override
	protected void onPause() {
		mPresenter.onPause();
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up navigation is handled as a back press inside the hybrid.
			mPresenter.onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
        // Here the presenter is torn down after the activity's own destroy handling.
        mPresenter.onDestroy();
	}
}
