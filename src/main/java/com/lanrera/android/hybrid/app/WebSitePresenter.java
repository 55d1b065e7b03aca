/*
 * Owns the bridge object and the WebView clients for one page. initialize must run once before any
 * other method: it creates the hybrid, configures the WebView, adds the overlay, installs the
 * chrome and page clients and starts the load. The lifecycle methods then forward to both the
 * hybrid and the WebView. PageClient shares the failed flag and the overlay with initialize, so a
 * main-frame error keeps the overlay visible after the page finishes.
 */
package com.lanrera.android.hybrid.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrera.android.hybrid.AbsHybrid;
import com.lanrera.android.hybrid.DebugUtils;
import com.lanrera.android.hybrid.Hybrid;
import com.lanrera.android.hybrid.HybridExtraView;
import com.lanrera.android.hybrid.support.theme.ThemeSupport;
import com.lanrera.android.hybrid.support.theme.actionbar.IActionBar;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.NetworkUtils;

/**
 * Runs one web page in a WebView: makes its Hybrid (the class the arguments name, Hybrid by
 * default), loads the URL, hands the page's calls to the bridge, opens other schemes as VIEW
 * intents, shows the loading overlay and passes the page title to the action bar.
 */
public class WebSitePresenter {
    private static final String TAG = "WebSitePresenter";
    private final Activity activity;
    private final WebView webView;
    /**
     * Null until initialize runs; every forwarding method below dereferences it.
     */
    private AbsHybrid hybrid;
    /**
     * Stays null when the loading view is switched off, when the chosen parent is not a ViewGroup
     * or when the hybrid offers no extra view, so PageClient checks it on each callback.
     */
    private HybridExtraView extraView;
    /**
     * Set by a main-frame error and cleared at each page start, so onPageFinished leaves the error
     * overlay in place.
     */
    private boolean failed;

    public WebSitePresenter(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public AbsHybrid getHybrid() {
        return hybrid;
    }

    public void initialize(Intent intent) {
        // Missing extras act as an empty Bundle; a missing URL leaves the base URL null and loads
        // nothing.
        Bundle args = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String url = args.getString(BundleBuilder.URL);
        DebugUtils.setDebugEnabled(webView, args.getBoolean(BundleBuilder.WEB_CONTENTS_DEBUG, false));
        hybrid = createHybrid(args.getString(BundleBuilder.HYBRID_CLASS_NAME));
        hybrid.setBaseUrl(url);
        hybrid.configWebView(args.getInt(BundleBuilder.SUPPORT_FLAG, 0xFFFF), true, true);
        // A pull-to-refresh container lays out its page alone, so the overlay goes beside it instead.
        ViewParent parent = webView.getParent() instanceof SwipeRefreshLayout ? webView.getParent().getParent() : webView.getParent();
        // The overlay is added only when requested (true by default) and the chosen parent can
        // hold children; it is sized to fill that parent.
        if (args.getBoolean(BundleBuilder.SHOW_LOADING_VIEW, true) && parent instanceof ViewGroup) {
            extraView = hybrid.getExtraView(activity);
            if (extraView != null) {
                ((ViewGroup) parent).addView(extraView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        final boolean setActionBar = args.getBoolean(BundleBuilder.SET_ACTION_BAR, true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The action bar is looked up at every title change, so a provider set after
                // initialize is still used.
                IActionBar actionBar = setActionBar ? ThemeSupport.getActionBarFromActivity(activity) : null;
                if (actionBar != null) {
                    actionBar.setTitle(title);
                }
            }
        });
        webView.setWebViewClient(new PageClient());
        // Both clients are installed before loadUrl, so the first load already drives the overlay
        // and the title.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Builds the named class by reflection through its public (Activity, WebView) constructor. A
     * null name, a missing class or constructor, a constructor that throws or a class that is not
     * an AbsHybrid is logged and replaced by a plain Hybrid.
     */
    private AbsHybrid createHybrid(String className) {
        if (className != null) {
            try {
                return (AbsHybrid) Class.forName(className).getConstructor(Activity.class, WebView.class)
                        .newInstance(activity, webView);
            } catch (ReflectiveOperationException | ClassCastException e) {
                Logger.e(TAG, "cannot make " + className, e);
            }
        }
        return new Hybrid(activity, webView);
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String scheme = Uri.parse(url).getScheme();
            // handleUrl runs first. Any URL with the platform-marker scheme is then consumed even
            // if no handler took it, so bridge calls never reach the WebView as navigation.
            if (hybrid.handleUrl(url, hybrid.getPlatformMarker()) || hybrid.getPlatformMarker().equals(scheme)) {
                return true;
            }
            // Returning false lets the WebView load web links in place.
            if ("http".equals(scheme) || "https".equals(scheme)) {
                return false;
            }
            // Any other scheme, such as tel: or mailto:, goes to another app. With no app
            // installed the failure is logged and the URL still counts as handled, so the page
            // stays where it is.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (RuntimeException e) {
                Logger.w(TAG, "no app for " + url, e);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new load clears the error state and shows the overlay in its loading state.
            failed = false;
            if (extraView != null) {
                extraView.setVisibility(View.VISIBLE);
                extraView.onLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (extraView != null && !failed) {
                extraView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors from subresources such as images are ignored; only a failed main document
            // marks the page as failed.
            if (request.isForMainFrame()) {
                failed = true;
                if (extraView != null) {
                    extraView.setVisibility(View.VISIBLE);
                    // When the device is online the load itself failed; when offline, the
                    // no-network state is shown instead.
                    if (NetworkUtils.isOnline(activity)) {
                        extraView.onFail();
                    } else {
                        extraView.onNoNetwork();
                    }
                }
            }
        }
    }

    public void reload() {
        webView.reload();
    }

    public void onBackPressed() {
        hybrid.onBackPressed();
    }

    public void onResume() {
        // The WebView resumes before the hybrid; onPause uses the reverse order.
        webView.onResume();
        hybrid.onResume();
    }

    public void onPause() {
        hybrid.onPause();
        webView.onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        hybrid.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        // The hybrid is told first, while the WebView it holds is still alive; after destroy the
        // WebView must not be used again.
        hybrid.onDestroy();
        webView.destroy();
    }
}
