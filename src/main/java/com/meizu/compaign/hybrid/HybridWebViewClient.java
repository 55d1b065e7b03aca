/*
 * Puts a status overlay on top of a WebView and routes link clicks to the hybrid. onReceivedError
 * records each failing URL in a set. onPageStarted removes the starting URL from that set and
 * shows the overlay. onPageFinished reads the set: on success it removes the overlay and calls
 * onSuccess, and on failure it shows a view whose tap reloads the page or opens system settings.
 * The overlay views are inflated once per client and reused across loads, and bits of supportFlag
 * choose what appears.
 */
package com.meizu.compaign.hybrid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.compaign.sdkcommon.utils.NetworkUtil;
import com.meizu.flyme.media.lib.compaign.R;

import java.util.HashSet;

public class HybridWebViewClient extends WebViewClient {
	private static final String TAG = "HybridWebViewClient";

	/**
	 * Hybrid that decides how URLs are handled and supplies the activity used to open the settings
	 * screen.
	 */
	protected AbsHybrid mHybrid;
	
	public static final int SUPPORT_FLAG_ALL       = 0xffff;
	public static final int SUPPORT_FLAG_NONE      = 0;
	
	// can display loading view
	public static final int SUPPORT_FLAG_LOADING = 0x1;
	// can use network, i.e. if network is not available, can start network setting activity
	public static final int SUPPORT_FLAG_NETWORK = 0x1<<1;
	// controls which extra views are shown while loading and after a failed load
	private int supportFlag = SUPPORT_FLAG_ALL;
	/**
	 * Inflated lazily in the first onPageStarted that has a nonzero flag; the three views below
	 * are looked up at the same time and stay null until then.
	 */
	protected View extraView = null;
	protected View progressView = null;
	protected ImageView imageView = null;
	protected TextView textView = null;
	/**
	 * URLs whose load reported an error, matched by exact string; an error recorded under a
	 * different string than the page URL leaves the page counted as a success.
	 */
	private HashSet<String>failedUrlList = new HashSet<>();

	public HybridWebViewClient(AbsHybrid hybrid, int supportFlag) {
		mHybrid = hybrid;
		this.supportFlag = supportFlag;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		DebugHybrid.log(mHybrid.getWebView(), "[<<] " + Uri.decode(url));
		// A true result stops the WebView from loading the URL itself; the scheme is passed
		// separately so the hybrid can branch on it.
		return mHybrid.handleUrl(Uri.parse(url).getScheme(), url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Clears a failure left by an earlier attempt at the same URL, so a reload that succeeds
		// is not reported as failed.
		failedUrlList.remove(url);
		// Zero (SUPPORT_FLAG_NONE) turns the overlay off entirely, and negative values also skip
		// it.
		if (supportFlag > 0) {
			// Drops every child of the WebView, including a failure overlay left from the previous
			// page.
			view.removeAllViews();

			if (extraView == null) {
				extraView = LayoutInflater.from(view.getContext()).inflate(R.layout
						.web_extra_layout, null);
				progressView = extraView.findViewById(R.id.web_progress);
				imageView = (ImageView) extraView.findViewById(R.id.web_image);
				textView = (TextView) extraView.findViewById(R.id.web_text);
			}
			// Re-adds the overlay after removeAllViews dropped it; it fills the WebView from the
			// top-left corner.
			if (view.indexOfChild(extraView) < 0) {
				AbsoluteLayout.LayoutParams layoutParam = new AbsoluteLayout.LayoutParams
						(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
								.MATCH_PARENT, 0, 0);
				view.addView(extraView,layoutParam);
			}

			imageView.setVisibility(View.GONE);
			textView.setText(R.string.web_extra_loading);
			// A no-op listener still makes the overlay clickable, so taps during loading are
			// consumed; it also replaces the reload listener left by an earlier failure.
			extraView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
				}
			});

			// For example, SUPPORT_FLAG_ALL is 0xffff and 0xffff & 0x1 is 1, so the text and
			// spinner show; with flag 0x2 the overlay is added but stays blank.
			if ((supportFlag & SUPPORT_FLAG_LOADING) > 0) {
				textView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.d(TAG, "onPageFinished-"+url);
		// Relies on onReceivedError for this URL arriving before this call.
		boolean success = !failedUrlList.contains(url);
		if (success) {
			// Called whatever supportFlag is, and before the overlay is updated.
			onSuccess(view,url);
		}
		if (supportFlag > 0) {
			// With only the loading bit (0x1), a failure takes the else branch, so the overlay is
			// removed just as on success.
			if (!success && (supportFlag & SUPPORT_FLAG_NETWORK) != 0) {
				// Null only if onPageStarted never ran with a nonzero flag on this client.
				if (extraView != null) {
					progressView.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					textView.setVisibility(View.VISIBLE);
					boolean available = NetworkUtil.checkNetworkAvailable(view.getContext());
					imageView.setImageResource(available ? R.drawable.mz_ic_empty_view_refresh : R
							.drawable.mz_ic_empty_view_no_network);
					textView.setText(available ? R.string.web_extra_need_reload : R.string
							.web_extra_no_network);
					extraView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							// Network is checked again at tap time, since it may have changed
							// after the failure view was shown.
							if (NetworkUtil.checkNetworkAvailable(view.getContext())) {
								view.reload();
							} else {
								// This action string opens the system Settings screen.
								Intent intent = new Intent("android.settings.SETTINGS");
								mHybrid.getActivity().startActivity(intent);
							}
						}
					});
				}
			} else {
				view.removeAllViews();
			}
		}
	}

	/**
	 * Hook for subclasses, run only for loads with no recorded error; it does nothing here.
	 */
	public void onSuccess(WebView view, String url) {

	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String
			failingUrl) {
		Log.e(TAG, "onReceivedError-"+errorCode+"-"+description+"-" + failingUrl);
		failedUrlList.add(failingUrl);
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		// This overload records the failure only on M and later, and it does not call super.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final String failingUrl = request.getUrl().toString();
			Log.e(TAG, "onReceivedError-" + error.getErrorCode() + "-" + error.getDescription() +
					"-" + failingUrl);
			failedUrlList.add(failingUrl);
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Cancelling makes the WebView abandon the load on any certificate error instead of
		// proceeding.
		handler.cancel();
	}

}
