// Missing piece of the in-tree Meizu campaign hybrid library: a web page in an activity, with its
// action bar set up from the link's parameters.
package com.meizu.compaign.hybrid;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;

public abstract class AbsHybrid implements IHybridLifeCycle {
    protected final Activity mActivity;
    protected final WebView mWebView;

    protected AbsHybrid(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /** actionBar "false" hides the bar; color is a colour text such as "#FF8800". */
    public void configActionBar(String actionBar, String title, String subTitle, String color) {
        if (!(mActivity instanceof AppCompatActivity)) return;
        ActionBar bar = ((AppCompatActivity) mActivity).getSupportActionBar();
        if (bar == null) return;
        if ("false".equalsIgnoreCase(actionBar)) {
            bar.hide();
            return;
        }
        bar.setDisplayHomeAsUpEnabled(true);
        if (title != null) bar.setTitle(title);
        if (subTitle != null) bar.setSubtitle(subTitle);
        if (!TextUtils.isEmpty(color)) {
            try {
                bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
            } catch (IllegalArgumentException ignored) {
                // an unreadable colour keeps the theme's bar
            }
        }
    }
}
