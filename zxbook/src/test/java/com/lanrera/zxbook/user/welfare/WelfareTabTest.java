/*
 * Checks the welfare tab inside a bare FragmentActivity with a plain Application, so only the
 * fragment and the stub server take part. Both tests add WelfareFragment to the content view and
 * wait until it has placed a WebFragment in its fl_content container. They then find the WebView
 * by walking that fragment's view tree. One test compares the loaded URL with the stub host, and
 * the other triggers the page-start callback and checks the loading label's text and layout.
 */
package com.lanrera.zxbook.user.welfare;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ZxTestBase;
import com.lanrera.zxbook.base.arch.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The welfare tab asks the server (through the program's client) for today's sign-in page and
 * shows it in the web bridge, marked as opened from the tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WelfareTabTest extends ZxTestBase {
    @Test
    public void theTabShowsTheSignInPageTheServerNames() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow adds the fragment synchronously, so its view exists before the polling starts.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new WelfareFragment()).commitNow();

        // The WebFragment appears only after the server's answer, so idleUntil polls instead of
        // checking once.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof WebFragment);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        WebView webView = findWebView(page.getView());
        // The host property is joined to the path with no separator added, so its value has to end
        // with a slash for the comparison to hold.
        assertEquals(System.getProperty(ZxServer.HOST_PROPERTY) + "h5/signin.html?source=1",
                shadowOf(webView).getLastLoadedUrl());
    }

    /** While the page loads, its loading words show laid out over it. */
    @Test
    public void thePageShowsItIsLoadingOverIt() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new WelfareFragment()).commitNow();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof WebFragment);
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView();
        WebView webView = findWebView(page);
        // the WebView tells its client that the page started loading
        shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        // Runs anything the callback posted to the main thread before the label is read.
        ShadowLooper.idleMainLooper();
        TextView state = page.findViewById(R.id.tv_state);
        assertEquals(activity.getString(R.string.zx_loading_to_load), state.getText().toString());
        // isShown alone would pass for a zero-sized view, so width and height are checked to prove
        // layout.
        assertTrue("the loading words are laid out", state.isShown() && state.getWidth() > 0 && state.getHeight() > 0);
    }

    /**
     * Searches depth-first in child order and returns the first WebView found, which may be the
     * given view itself. It returns null when the subtree holds no WebView.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
