/*
 * Shows an http or https page, passed in the launch extras, inside a WebView with a delayed
 * progress overlay and a Back key that walks a URL list kept by hand. onCreate reads the start URI
 * and the title, blanks any URI that is not a web URI, builds the view, and wires a WebViewClient
 * and a WebChromeClient. Both clients share the history list, lastUrlTime, the handler and its
 * delayed runnable. shouldOverrideUrlLoading appends web URLs to history and rearms the 500 ms
 * timer that shows the overlay, and page finish or progress 100 cancels that timer and hides the
 * overlay through stopInternal. Links that are not web links leave the WebView as a VIEW intent,
 * and onKeyDown pops history to load the previous URL.
 */
package com.meizu.media.ebook.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.util.EBookUtils;

import flyme.support.v7.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class SearchExternalActivity extends BaseActivity {

    /**
     * Extra keys read in onCreate as strings, taken from the saved-state bundle when one exists
     * and otherwise from the launch intent.
     */
    public static final String ACTIONBAR_TITLE = "actionbar_title";
    public static final String START_URI = "start_uri";
    private static final String TAG = SearchExternalActivity.class.getSimpleName();
    /**
     * Time in ms of the last accepted web navigation. A new one arriving within 200 ms of it
     * replaces the newest history entry instead of adding one.
     */
    private long lastUrlTime ;
    private WebView webView;
    /**
     * URLs of accepted web navigations, newest last; onKeyDown uses this list as the back stack.
     */
    private List<String> history = new ArrayList<String>();
    /**
     * After onCreate this is an http or https URI, an empty string, or null when there was no
     * bundle at all.
     */
    private String startUri;
    private Handler handler;
    /**
     * Running it makes the progress container visible, so a load that ends within the 500 ms delay
     * never shows the overlay.
     */
    private Runnable hideProgressRunnable;
    private String actionBarTitle;
    private View progressContainer;
    private View rootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If a saved bundle exists the intent extras are not read at all, and keys missing from it
        // fall back to an empty string.
        Bundle bundle = savedInstanceState;

        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            startUri = bundle.getString(START_URI, "");
            actionBarTitle = bundle.getString(ACTIONBAR_TITLE, "");
        }
        if (startUri != null && !isWebUrl(startUri)) {
            Log.d(TAG, "unsupported start uri: " + startUri);
            startUri = "";
        }

        // getSupportActionBar is configured while this first layout is set; rootView replaces it
        // at the later setContentView.
        setContentView(R.layout.activity_ebook);
        rootView = getLayoutInflater().inflate(R.layout.search_external_webview_layout, null);
        progressContainer = rootView.findViewById(R.id.progress_container);
        progressContainer.setVisibility(View.GONE);
        webView = (WebView) rootView.findViewById(R.id.search_webview);
        // A full-size RelativeLayout param set with a top margin of the height EBookUtils reports
        // moves the WebView down by that amount.
        final int statusHeight = EBookUtils.getFakeTitleHeight(this);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = statusHeight;
        webView.setLayoutParams(params);
        handler = new Handler();
        final ActionBar actionBar = getSupportActionBar();
        actionBar.removeAllTabs();
        actionBar.setTitle(actionBarTitle);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.go_back);
        setContentView(rootView);
        hideProgressRunnable = new Runnable() {
            @Override
            public void run() {
                if (progressContainer != null) {
                    progressContainer.setVisibility(View.VISIBLE);
                }
            }
        };
        // Arms the overlay for the first load; calling removeCallbacks first keeps at most one
        // post pending.
        handler.removeCallbacks(hideProgressRunnable);
        handler.postDelayed(hideProgressRunnable, 500);

        // The load starts before the WebViewClient, the WebChromeClient, JavaScript and the cache
        // mode below are applied.
        webView.loadUrl(startUri);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d(TAG, "uri load fail" + failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Either this or progress 100 in the chrome client hides the overlay; calling
                // stopInternal twice leaves the same hidden state.
                stopInternal();
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http and https stay in the WebView, since returning false lets it load
                // them; every other scheme is handed to the system.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Log.d(TAG, "url: " + url);
                    // 用于去除重复的项
                    long curTime = System.currentTimeMillis();
                    if (history != null && history.size() != 0) {
                        // Two web navigations within 200 ms count as one: history [A, B] plus C
                        // arriving 50 ms after B becomes [A, C], so Back skips B.
                        if ((curTime - lastUrlTime) < 200) {
                            history.remove(history.size() - 1);
                            Log.d(TAG, "url: " + url + "has overrider");
                        }
                    }
                    // 保留每次跳转的url
                    if (history != null) {
                        history.add(url);
                    }

                    // Each accepted navigation restarts the 500 ms overlay timer for the new page.
                    if (handler != null && hideProgressRunnable != null) {
                        handler.removeCallbacks(hideProgressRunnable);
                        handler.postDelayed(hideProgressRunnable, 500);
                    }

                    // The timestamp is taken after the list update, so the next 200 ms comparison
                    // measures from this navigation.
                    lastUrlTime = System.currentTimeMillis();
                    return false;
                } else {
                    try {
                        // Builds a browsable VIEW intent for the raw URL, with component and
                        // selector cleared so the URI alone picks the target. Any exception, such
                        // as no app to handle it, is swallowed, and the WebView still does not
                        // load the URL.
                        Uri testUri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(testUri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                    return true;
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on, all file-scheme access is off, and pages use a wide
        // viewport and overview mode with pinch zoom.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it is stale, and goes to the
        // network only on a cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // A second route to hiding the overlay, independent of onPageFinished.
                if (newProgress == 100) {
                    stopInternal();
                }
            }


        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopInternal drops the pending overlay post first; the WebView is then detached from its
        // parent, destroyed, and the field is nulled.
        if (webView != null) {
            stopInternal();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history [A, B, C], Back drops C and loads B. With just [A] it loads startUri and
        // empties the list. When the WebView cannot go back, or the list is empty, super handles
        // the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack() && history != null && history.size() > 1) {
                history.remove(history.size() - 1);
                webView.loadUrl(history.get(history.size() - 1));
                return true;
            } else if (webView.canGoBack() && history != null && history.size() == 1) {
                webView.loadUrl(startUri);
                history.remove(0);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * The network-permission hooks from BaseActivity do nothing on this screen.
     */
    @Override
    protected void createWithNetworkPermission(Bundle bundle, boolean isFirstStart) {

    }

    @Override
    protected void startWithNetworkPermission() {

    }

    @Override
    protected void stopWithNetworkPermission() {

    }

    /**
     * The scheme check ignores case; a string without a scheme gives a null scheme and returns
     * false.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Does nothing until onCreate has set the handler and the runnable; it cancels the pending
     * show and hides the overlay, and repeated calls keep it hidden.
     */
    private void stopInternal() {
        if (handler != null && hideProgressRunnable != null) {
            handler.removeCallbacks(hideProgressRunnable);
            if (progressContainer != null) {
                progressContainer.setVisibility(View.GONE);
            }
        }
    }
}
