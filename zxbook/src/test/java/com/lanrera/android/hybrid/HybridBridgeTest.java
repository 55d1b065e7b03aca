package com.lanrera.android.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.hybrid.app.WebSitePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web page calls native code through the bridge by loading a hybrid:// URL and gets the answer in
 * its callback; ordinary links stay in the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HybridBridgeTest {
    @Test
    public void aPageCallReachesItsHandlerAndTheAnswerGoesToTheCallback() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The WebView is placed inside a FrameLayout that becomes the activity's content.
        FrameLayout parent = new FrameLayout(activity);
        WebView webView = new WebView(activity);
        parent.addView(webView);
        activity.setContentView(parent);
        WebSitePresenter presenter = new WebSitePresenter(activity, webView);
        presenter.initialize(new Intent().putExtras(new BundleBuilder().setUrl("http://127.0.0.1/welfare.html").create()));
        // Initialising loads the url carried in the bundle.
        assertEquals("http://127.0.0.1/welfare.html", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A return of true means the client consumed the url; the answer is posted to the main
        // looper, hence the idle before checking.
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "hybrid://com.lanrera.zxbook.common.hybrid.handler.SdkInfoUrlHandler/getSdkVersionName?callback=onVersion"));
        ShadowLooper.idleMainLooper();
        // The answer is loaded as a call to the function named by the callback parameter, with the
        // result as a quoted string argument.
        assertEquals("javascript:onVersion(\"2.0.1\")", shadowOf(webView).getLastLoadedUrl());

        // A return of false leaves an ordinary http link for the WebView to load itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/next.html"));
        assertTrue("a call to a handler nobody registered stays out of the page",
                client.shouldOverrideUrlLoading(webView, "hybrid://no.such.Handler/run?callback=x"));
        ShadowLooper.idleMainLooper();
        // After idling, the unknown handler call has not started any activity either.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The page hides the status bar and then asks for it: the window takes full screen and then leaves it. */
    @Test
    public void aPageShowsAndHidesTheStatusBar() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        new WebSitePresenter(activity, webView).initialize(new Intent().putExtras(new BundleBuilder().setUrl("http://127.0.0.1/welfare.html").create()));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The value of on is appended per call: false hides the status bar and true shows it.
        String call = "hybrid://com.lanrera.zxbook.common.hybrid.handler.CommonUIUrlHandler/showStatusBar?on=";
        client.shouldOverrideUrlLoading(webView, call + "false");
        ShadowLooper.idleMainLooper();
        // Hiding the status bar sets FLAG_FULLSCREEN on the activity window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        client.shouldOverrideUrlLoading(webView, call + "true");
        ShadowLooper.idleMainLooper();
        // Showing it again clears the flag.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** A page that listens to network changes hears them while its screen lives, and no more once it is destroyed. */
    @Test
    public void aDestroyedPageHearsNoMoreNetworkChanges() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> calls = new ArrayList<>();
        // Records every url passed to loadUrl, including the javascript: callbacks, so callbacks
        // can be counted.
        WebView webView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                calls.add(url);
                super.loadUrl(url);
            }
        };
        activity.setContentView(webView);
        WebSitePresenter presenter = new WebSitePresenter(activity, webView);
        presenter.initialize(new Intent().putExtras(new BundleBuilder().setUrl("http://127.0.0.1/welfare.html").create()));
        // Registers the page for network events with onNetwork as its callback name.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "hybrid://com.lanrera.zxbook.common.hybrid.event.NetworkEvent/listen?event=onNetwork");
        ShadowLooper.idleMainLooper();
        // Clears anything loaded during setup, so only loads caused by the broadcast are counted.
        calls.clear();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // Exactly one callback is expected for one connectivity broadcast.
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("javascript:onNetwork("));

        // After onDestroy, the same broadcast must cause no loadUrl at all.
        presenter.onDestroy();
        calls.clear();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("a destroyed page is told nothing", new ArrayList<String>(), calls);
    }
}
